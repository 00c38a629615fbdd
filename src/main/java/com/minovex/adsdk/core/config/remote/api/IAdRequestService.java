/*
 * Retrofit declaration of three GET endpoints under the configured base URL. Each takes the
 * production id as a path segment, plus headers and query parameters from the caller, and emits
 * the raw response body as one String.
 */
package com.minovex.adsdk.core.config.remote.api;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IAdRequestService {

    @GET("adconfig/v5/adprice/production/{productionId}") Observable<String> getAdPrice(
            @Path("productionId") String productionId,
            @HeaderMap Map<String, String> header,
            @QueryMap Map<String, String> params
    );

    @GET("adconfig/v5/adconfig/production/{productionId}") Observable<String> getAdConfig(
            @Path("productionId") String productionId,
            @HeaderMap Map<String, String> header,
            @QueryMap Map<String, String> params
    );

    @GET("adconfig/v5/uac-info/production/{productionId}") Observable<String> getAdUac(
            @Path("productionId") String productionId,
            @HeaderMap Map<String, String> header,
            @QueryMap Map<String, String> params
    );
}
