package com.zalrerix.lelink2.rest;

import com.zalrerix.lelink2.entity.EventInfo;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;

import rx.Observable;

/**
 * All filters come from the params map.
 */
public interface EventAPI {
    @FormUrlEncoded
    @GET(value = "events")
    Observable<EventInfo> eventsList(@FieldMap Map<String, Object> params);
}
