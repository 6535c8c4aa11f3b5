/*
 * Retrofit declarations for account and lookup endpoints, with relative paths resolved against the
 * base URL of the Retrofit instance that builds the proxy. The Observable methods send their
 * request when they are subscribed.
 */
package com.zalrerix.lelink2.rest;

import com.zalrerix.lelink2.entity.BaseInfo;
import com.zalrerix.lelink2.entity.CountryResponse;
import com.zalrerix.lelink2.entity.DomainInfo;
import com.zalrerix.lelink2.entity.LoginResponse;
import com.zalrerix.lelink2.entity.Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface AccountAPI {
    @GET(value = "domain/config")
    Observable<DomainInfo> domainInfo();

    @GET(value = "user/oversea/mobile/countrycode")
    Observable<CountryResponse> countryCodes();

    /**
     * Each entry of the map is sent as one form field.
     */
    @FormUrlEncoded
    @POST(value = "user/login")
    Observable<LoginResponse> login(@FieldMap Map<String, Object> params);

    /**
     * Same endpoint as login, returned as a Call so callers can execute or enqueue it directly
     * instead of subscribing.
     */
    @FormUrlEncoded
    @POST(value = "user/login")
    Call<LoginResponse> loginCall(@FieldMap Map<String, Object> params);

    /**
     * Declares no fields, so it carries no form encoding.
     */
    @POST(value = "user/logout")
    Observable<Response> logout();

    @GET(value = "device/get/baseinfo")
    Observable<BaseInfo> baseInfo();

    //check sd cardstatus
    @FormUrlEncoded
    @POST(value = "wxbuy/appleonline")
    Observable<Object> sdcardStatus(@Field("version")String version,@Field("type")String type);

}
