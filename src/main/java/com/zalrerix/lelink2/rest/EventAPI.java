/*
 * Retrofit declaration that fetches events, sending each entry of the map as a query parameter.
 */
package com.zalrerix.lelink2.rest;

import com.zalrerix.lelink2.entity.EventInfo;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface EventAPI {
    @GET(value = "events")
    Observable<EventInfo> eventsList(@QueryMap Map<String, Object> params);
}
