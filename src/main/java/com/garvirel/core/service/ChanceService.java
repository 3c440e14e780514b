/*
 * Declares the Retrofit endpoints for fetching, viewing and acting on chances, persons and
 * organizations. Retrofit generates the implementation and resolves each path against its base
 * URL. Each method only returns an unsent Call, so nothing reaches the server until the caller
 * executes or enqueues it. Methods marked @FormUrlEncoded send their arguments as form fields. The
 * others put them in the query string. Every request carries the user id.
 */
package com.garvirel.core.service;

import com.garvirel.core.model.ApplyResponse;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetNextChanceResponse;
import com.garvirel.core.model.GetNextChanceSumaryResponse;
import com.garvirel.core.model.GetNextChancesResponse;
import com.garvirel.core.model.GetOrganizationResponse;
import com.garvirel.core.model.GetPersonResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChanceService {
    @FormUrlEncoded
    @POST("nexts")
    Call<GetNextChancesResponse> nexts(@Field("userid") int userId, @Field("act") String act,
                                       @Field("login") String login);

    @FormUrlEncoded
    @POST("next")
    Call<GetNextChanceSumaryResponse> next(@Field("userid") int userId, @Field("lng") String lng, @Field("lat") String lat, @Field("pid") Integer pid,
                                     @Field("mid") Integer mid, @Field("act") String act, @Field("direction") String direction,
                                     @Field("displaydate") String displaydate, @Field("login") String login);

    @POST("get")
    Call<GetNextChanceResponse> getChance(@Query("userid") int userId, @Query("bid") int bid, @Query("rid") String rid,
                                          @Query("pid") int pid);

    @FormUrlEncoded
    @POST("apply")
    Call<ApplyResponse> apply(@Field("userid") int userId, @Field("bid") int bid,
                              @Field("demandid") int demandid, @Field("pid") int pid, @Field("relation_user_id") int relationUserId);

    @FormUrlEncoded
    @POST("quit")
    Call<BaseResponse> quit(@Field("userid") int userId, @Field("mid") int mid, @Field("pid") int pid);

    @FormUrlEncoded
    @POST("getcommentcontent")
    Call<BaseResponse> getCommentContent(@Field("userid") int userId, @Field("id") int id);

    @FormUrlEncoded
    @POST("report")
    Call<BaseResponse> report(@Field("userid") int userId, @Field("id") int id,
                              @Field("pid") int pid, @Field("mid") int mid, @Field("content") String content);

    /**
     * Like getChance, this sends userid and id as query parameters, not form fields.
     */
    @POST("getperson")
    Call<GetPersonResponse> getPerson(@Query("userid") int userId, @Query("id") int id);

    @POST("getorganization")
    Call<GetOrganizationResponse> getOrganization(@Query("userid") int userId, @Query("id") int id);

    /**
     * A null relationDemandId drops the relation_demand_id field, so only userid and bid are sent.
     */
    @FormUrlEncoded
    @POST("refer")
    Call<BaseResponse> refer(@Field("userid") int userId, @Field("bid") int bid, @Field("relation_demand_id") Integer relationDemandId);

    @FormUrlEncoded
    @POST("invite")
    Call<BaseResponse> invite(@Field("userid") int userId, @Field("mobiles") String mobiles);

    @FormUrlEncoded
    @POST("mark")
    Call<BaseResponse> mark(@Field("userid") int userId, @Field("id") int id,
                            @Field("bid") int bid, @Field("status") String status);

    @FormUrlEncoded
    @POST("consult")
    Call<BaseResponse> consult(@Field("userid") int userid, @Field("id") int id,
                               @Field("bid") int bid);

    /**
     * Same null rule as next: a null pid sends userid alone.
     */
    @FormUrlEncoded
    @POST("view")
    Call<BaseResponse> view(@Field("userid") int userId, @Field("pid") Integer pid);

    @FormUrlEncoded
    @POST("dig")
    Call<BaseResponse> dig(@Field("userid") int userid, @Field("id") int id);

}
