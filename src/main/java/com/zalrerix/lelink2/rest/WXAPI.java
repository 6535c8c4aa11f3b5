/*
 * Posts version and type form fields to the same path as AccountAPI.sdcardStatus, declaring the
 * body as a String.
 */
package com.zalrerix.lelink2.rest;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface WXAPI {


    //Test the sd card
    @FormUrlEncoded
    @POST(value = "wxbuy/appleonline")
    Observable<String> sdStatusResp(@Field("version")String version,@Field("type")String type);


}
