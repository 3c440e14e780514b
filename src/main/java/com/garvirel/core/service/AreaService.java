/*
 * Retrofit interface with one form-encoded POST to getchildlocation, where area is sent as
 * location and sugguest as suggest.
 */
package com.garvirel.core.service;

import com.garvirel.core.model.AreaResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AreaService {

	@FormUrlEncoded
	@POST("getchildlocation")
    Call<AreaResponse> getArea (@Field("location") String area, @Field("userid") int userId, @Field("suggest") String sugguest, @Field("from") String from);
	
}
