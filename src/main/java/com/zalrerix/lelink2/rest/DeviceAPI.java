/*
 * Retrofit declarations for reading, setting and sending preset and cruise data for a camera, plus
 * reading device base info.
 */
package com.zalrerix.lelink2.rest;

import com.zalrerix.lelink2.entity.PresetOrCuriseResponse;
import com.zalrerix.lelink2.entity.Response;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface DeviceAPI {
    //presetCruise
    @FormUrlEncoded
    @POST(value = "device/get/preset_cruise")
    Observable<PresetOrCuriseResponse> presetCruise(@Field("camera_id") String camera_id,@Field("types") String types);

    //cruiseMode
    @FormUrlEncoded
    @POST(value = "device/set/preset_cruise")
    Observable<Response> cruiseMode(@FieldMap Map<String, Object> params);


    /**
     * Declares the body as Object, so the converter produces an untyped result.
     */
    @FormUrlEncoded
    @POST(value = "device/send/preset_cruise")
    Observable<Object> backToPreset(@Field("camera_id")String camera_id,@Field("types") String types,@Field("id") String id);


    /**
     * Same path as AccountAPI.baseInfo, but the body is declared as Object instead of BaseInfo.
     */
    @GET(value = "device/get/baseinfo")
    Observable<Object> deviceBaseInfo();
}
