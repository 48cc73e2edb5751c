/*
 * Declares the Retrofit endpoints, each taking its full address through @Url per call; results
 * arrive as RxJava Observables, as text except file downloads, which yield the raw response body.
 */
package com.renvodex.lc.net;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface NetApi {

    @POST
    @FormUrlEncoded
    Observable<String> login(@Url String url, @Field("user_name") String username, @Field("password") String password);


    @GET
    Observable<String> doGet(@Url String url);


    @POST
    @FormUrlEncoded
    Observable<String> doPost(@Url String url, @FieldMap Map<String, String> fields);

    @POST
    @Multipart
    Observable<String> imagePost(@Url String url, @Part List<MultipartBody.Part> partLists);

    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

}
