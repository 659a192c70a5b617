/*
 * Declares generic Retrofit endpoints that take a full or base-relative URL plus a header map. The
 * overloads differ only in how parameters travel: as a query string, form fields, a raw body or
 * multipart parts. String results rely on a scalars converter, and Observable results rely on the
 * RxJava2 call adapter, both of which ApiServiceFactory registers.
 */
package com.calsalia.app.maia.network.biz.core;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Observable<Response<String>> get(@Url String url, @HeaderMap Map<String, Object> headers);

    @GET
    Observable<Response<String>> get(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> params);

    @GET
    @Streaming
    Observable<Response<ResponseBody>> download(@Url String url, @HeaderMap Map<String, Object> headers);


    @DELETE
    Observable<Response<String>> delete(@Url String url, @HeaderMap Map<String, Object> headers);

    @HTTP(method = "DELETE", hasBody = true)
    @FormUrlEncoded
    Observable<Response<String>> delete(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @HTTP(method = "DELETE", hasBody = true)
    Observable<Response<String>> delete(@Url String url, @HeaderMap Map<String, Object> headers, @Body RequestBody requestBody);


    @POST
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, Object> headers);

    @POST
    @FormUrlEncoded
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @POST
    Observable<Response<String>> post(@Url String url, @HeaderMap Map<String, Object> headers, @Body RequestBody requestBody);

    @PUT
    Observable<Response<String>> put(@Url String url, @HeaderMap Map<String, Object> headers);

    @PUT
    @FormUrlEncoded
    Observable<Response<String>> put(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @PUT
    Observable<Response<String>> put(@Url String url, @HeaderMap Map<String, Object> headers, @Body RequestBody requestBody);


    //obsevable的文件
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @HeaderMap Map<String, Object> headers, @Part List<MultipartBody.Part> parts);

    /**
     * The upload variants emit the bare body instead of a Response, so a non-2xx status arrives as
     * an error on the Observable. This variant sends the named text parts from the map ahead of
     * the file parts.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upload(
            @Url String url,
            @HeaderMap Map<String, Object> headers,
            @PartMap Map<String, RequestBody> params,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * Returns a plain Call, meant for execute() on the caller's thread, outside the Rx pipeline.
     */
    @GET
    Call<ResponseBody> synDownload(@Url String url, @HeaderMap Map<String, Object> headers);

}
