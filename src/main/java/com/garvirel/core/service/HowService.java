/*
 * Retrofit form-encoded endpoints that each return a GetChildHowResponse: by type, by parent how
 * with a from value, or by keyword.
 */
package com.garvirel.core.service;

import com.garvirel.core.model.GetChildHowResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HowService {
    @FormUrlEncoded
    @POST("gettypehow")
    Call<GetChildHowResponse> getTypeHow(@Field("type") String type, @Field("userid") int userId);

    @FormUrlEncoded
    @POST("getchildhow")
    Call<GetChildHowResponse> getChildHow(@Field("how") String how, @Field("userid") int userId, @Field("from") String from);

    /**
     * This is the only call here that sends no userid.
     */
    @FormUrlEncoded
    @POST("searchhow")
    Call<GetChildHowResponse> searchHow(@Field("keyword") String keyword);
}
