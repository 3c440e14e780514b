/*
 * Retrofit interface for form-encoded POSTs about business categories; only getChildCategory and
 * getPossibleBusiness carry a userid.
 */
package com.garvirel.core.service;

import com.garvirel.core.model.GetBusinessCategoryResponse;
import com.garvirel.core.model.GetBusinessResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BusinessCategoryService {
	
	@FormUrlEncoded
	@POST("getchildbusiness")
	Call<GetBusinessCategoryResponse> getChildCategory (@Field("buz") String buz, @Field("userid") int userId, @Field("suggest") String suggest, @Field("from") String from);
	
	/**
	 * getbusiness and getpossiblebusiness share GetBusinessResponse, while the child and search
	 * calls share GetBusinessCategoryResponse.
	 */
	@FormUrlEncoded
	@POST("getbusiness")
    Call<GetBusinessResponse> getBusiness (@Field("buz") String buz);
	
	@FormUrlEncoded
	@POST("searchbusiness")
    Call<GetBusinessCategoryResponse> searchBusiness (@Field("keyword") String keyword);
	
	@FormUrlEncoded
	@POST("getpossiblebusiness")
    Call<GetBusinessResponse> getPossibleBusiness (@Field("userid") int userId);

}
