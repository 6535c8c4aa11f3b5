/*
 * Retrofit declarations for listing the user's own cameras and public cameras, their categories,
 * and saving recording settings, each returned as an RxJava Observable.
 */
package com.zalrerix.lelink2.rest;

import com.zalrerix.lelink2.entity.CamerasResponse;
import com.zalrerix.lelink2.entity.CategoryInfo;
import com.zalrerix.lelink2.entity.Response;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CameraAPI {
    @GET(value = "camera/self?")
    Observable<CamerasResponse> camerasPrivate();

    /**
     * Each argument is sent as a query parameter of the same name.
     */
    @GET(value = "camera/new/public")
    Observable<CamerasResponse> camerasPublic(@Query("category_id") String category_id,
                                              @Query("offset") Integer offset,
                                              @Query("limit") Integer limit);

    /**
     * Each entry of the map is posted as one form field.
     */
    @FormUrlEncoded
    @POST(value = "camera/setting_record")
    Observable<Response> settingRecord(@FieldMap Map<String, Object> params);

    @GET(value = "camera/categories")
    Observable<CategoryInfo> cameraCategories();
}
