/*
 * Declares the account-side HTTP API as a Retrofit interface: each method maps to one POST path,
 * resolved against the base URL of the Retrofit instance that creates the proxy. Each @Field
 * argument becomes one form-encoded name=value pair, sent under the annotation name rather than
 * the Java parameter name. Calling a method only builds a Call; nothing is sent until the caller
 * executes or enqueues it, and each Call can run once. Replies are decoded into the declared
 * response type by that instance's converter, and most writes share BaseResponse. Retrofit leaves
 * out any @Field whose value is null, so boxed and String arguments are optional while primitive
 * ints are always sent.
 */
package com.garvirel.core.service;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetBalanceResponse;
import com.garvirel.core.model.GetChargeResponse;
import com.garvirel.core.model.GetChildCategoryResponse;
import com.garvirel.core.model.GetChildOccupationResponse;
import com.garvirel.core.model.GetChildTypeResponse;
import com.garvirel.core.model.GetCommentResponse;
import com.garvirel.core.model.GetConcensusResponse;
import com.garvirel.core.model.GetContactResponse;
import com.garvirel.core.model.GetDemandResponse;
import com.garvirel.core.model.GetMemberResponse;
import com.garvirel.core.model.GetMemberTypeResponse;
import com.garvirel.core.model.GetMessageResponse;
import com.garvirel.core.model.GetMoveResponse;
import com.garvirel.core.model.GetMyCommentResponse;
import com.garvirel.core.model.GetMyCompanyResponse;
import com.garvirel.core.model.GetMyContactResponse;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.GetMyInquiryResponse;
import com.garvirel.core.model.GetMyInterestResponse;
import com.garvirel.core.model.GetMyMarkResponse;
import com.garvirel.core.model.GetMyMemberResponse;
import com.garvirel.core.model.GetMyMessageResponse;
import com.garvirel.core.model.GetMyRelationResponse;
import com.garvirel.core.model.GetMyUserResponse;
import com.garvirel.core.model.GetOrgResponse;
import com.garvirel.core.model.GetOrganizationResponse;
import com.garvirel.core.model.GetPersonResponse;
import com.garvirel.core.model.GetRelationResponse;
import com.garvirel.core.model.GetSearchResponse;
import com.garvirel.core.model.GetSubjectsResponse;
import com.garvirel.core.model.LoginResponse;
import com.garvirel.core.model.PreferResponse;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.RegisterResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountService {

	/**
	 * Interface fields are implicitly public static final, so these four strings are shared
	 * compile-time constants; no method in this interface refers to them directly.
	 */
	String TYPE_APPLY = "apply";
	String TYPE_DEFER = "defer";
	String TYPE_ACCEPT = "accept";
	String TYPE_HISTORY = "history";

	/**
	 * Sends mobile and password with no userid, and decodes the reply into LoginResponse.
	 */
	@FormUrlEncoded
	@POST("login")
    Call<LoginResponse> login (@Field("mobile") String mobile, @Field("password") String password);
	
	@FormUrlEncoded
	@POST("sendcode")
    Call<BaseResponse> sendCode (@Field("mobile") String mobile);

	/**
	 * userid is an Integer, so passing null leaves the field out of the form entirely; lng and lat
	 * go as strings, in whatever format the caller supplies.
	 */
	@FormUrlEncoded
	@POST("register")
    Call<RegisterResponse> register (@Field("userid") Integer userid, @Field("mobile") String mobile, @Field("password") String password, @Field("rid") String rid, @Field("lng") String lng, @Field("lat") String lat, @Field("source") String source, @Field("code") String code);

	/**
	 * The Java parameter newPassword goes on the wire under the form name new.
	 */
	@FormUrlEncoded
	@POST("resetpassword")
    Call<BaseResponse> resetPassword (@Field("mobile") String mobile, @Field("new") String newPassword, @Field("code") String code);

	/**
	 * The set...attr calls share one pattern: id selects the record, attr names the attribute and
	 * content carries its new value as text; here mid is an extra Integer key, left out when null.
	 */
	@FormUrlEncoded
	@POST("setrelationattr")
    Call<BaseResponse> setRelationAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("mid") Integer mid, @Field("attr") String attr, @Field("content") String content);

	@FormUrlEncoded
	@POST("setmemberattr")
    Call<BaseResponse> setMemberAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("attr") String attr, @Field("content") String content);

	/**
	 * Unlike the integer-keyed setters, contact ids are Strings and are sent exactly as passed, as
	 * are appoint ids below.
	 */
	@FormUrlEncoded
	@POST("setcontactattr")
    Call<BaseResponse> setContactAttr (@Field("userid") int userId, @Field("id") String id, @Field("attr") String attr, @Field("content") String content);

	@FormUrlEncoded
	@POST("setconcensusattr")
    Call<BaseResponse> setConcensusAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("attr") String attr, @Field("content") String content);

	@FormUrlEncoded
	@POST("setcommentattr")
    Call<BaseResponse> setCommentAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("attr") String attr, @Field("content") String content);

	@FormUrlEncoded
	@POST("setinquiryattr")
    Call<BaseResponse> setInquiryAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("attr") String attr, @Field("content") String content);

	/**
	 * Every argument after userId is boxed or a String, so a call can send only the preferences it
	 * sets. For example, passing only types and matchAtLeast 2 sends userid, types and
	 * matchatleast=2.
	 */
	@FormUrlEncoded
	@POST("setprefer")
    Call<BaseResponse> setPrefer (@Field("userid") int userId, @Field("demand_id") Integer demandId, @Field("types") String types, @Field("relation") String relation, @Field("include") String include
			, @Field("how") String how, @Field("temporal") String temporal, @Field("category") String category, @Field("matchatleast") Integer matchAtLeast);

	/**
	 * Same attr/content pattern as the other setters, plus an act field sent as given.
	 */
	@FormUrlEncoded
	@POST("setdemandattr")
    Call<BaseResponse> setDemandAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("attr") String attr, @Field("content") String content, @Field("act") String act);

	@FormUrlEncoded
	@POST("setpassword")
    Call<BaseResponse> setPassword (@Field("userid") int userId, @Field("old") String oldPassword, @Field("new") String newPassword);

	@FormUrlEncoded
	@POST("setorgattr")
    Call<BaseResponse> setOrgAttr (@Field("userid") int userId, @Field("id") Integer id, @Field("attr") String attr, @Field("content") String content);

	@FormUrlEncoded
	@POST("setappointattr")
    Call<BaseResponse> setAppointAttr (@Field("userid") int userId, @Field("id") String id, @Field("attr") String attr, @Field("content") String content);

	/**
	 * No id is sent, so only userid selects the record.
	 */
	@FormUrlEncoded
	@POST("setprofileattr")
    Call<BaseResponse> setProfileAttr (@Field("userid") int userId, @Field("attr") String attr, @Field("content") String content);

	/**
	 * id is a primitive int, so it is always sent; 0 goes out as id=0 instead of being omitted.
	 */
	@FormUrlEncoded
	@POST("addvote")
    Call<BaseResponse> addVote (@Field("userid") int userId, @Field("id") int id, @Field("act") String act);

	/**
	 * orgId is boxed, so a null omits orgid, and only orgtitle and the other text fields identify
	 * the organization.
	 */
	@FormUrlEncoded
	@POST("addmember")
    Call<BaseResponse> addMember (@Field("userid") int userId, @Field("orgid") Integer orgId, @Field("orgtitle") String orgTitle, @Field("title") String title, @Field("status") String status, @Field("description") String description);

	@FormUrlEncoded
	@POST("addorg")
    Call<BaseResponse> addOrg (@Field("userid") int userId, @Field("title") String title);

	/**
	 * Float charge is written in its toString form, so 12.5f becomes charge=12.5; a null rate,
	 * charge or need_permit leaves that field out.
	 */
	@FormUrlEncoded
	@POST("addcomment")
    Call<BaseResponse> addComment (@Field("userid") int userId, @Field("partner_id") Integer partnerId, @Field("rate") Integer rate, @Field("description") String description, @Field("charge") Float charge, @Field("need_permit") Integer needPermit);

	/**
	 * mid is primitive and always sent; date and time travel as strings in the caller's format and
	 * are not checked here.
	 */
	@FormUrlEncoded
	@POST("addappoint")
    Call<BaseResponse> addAppoint (@Field("userid") int userId, @Field("mid") int mid, @Field("message") String message, @Field("mode") String mode, @Field("contact") String contact, @Field("address") String address, @Field("date") String date, @Field("time") String time);

	@FormUrlEncoded
	@POST("addconcensus")
    Call<BaseResponse> addConcensus (@Field("userid") int userId, @Field("id") Integer id);

	/**
	 * The widest form here, and several wire names differ from the Java ones: resource goes as
	 * resourcex, mainImage as main_image, endUse as enduse. memberId is the only primitive after
	 * userId, so every other null argument is dropped from the body.
	 */
	@FormUrlEncoded
	@POST("adddemand")
    Call<BaseResponse> addDemand (@Field("userid") int userId, @Field("member_id") int memberId, @Field("how") String how, @Field("type") String type, @Field("types") String types, @Field("title") String title
					, @Field("resourcex") String resource, @Field("main_image") String mainImage, @Field("image") String image, @Field("requirement") String requirement, @Field("include") String include, @Field("relation") String relation
					, @Field("access_right") String accessRight, @Field("intention_fee") String intentionFee
					, @Field("commentable") Integer commentable, @Field("refer_fee") Float referFee, @Field("enduse") String endUse, @Field("specification") String specification, @Field("processing") String processing, @Field("value") Integer value, @Field("quantity") Integer quantity);

	@FormUrlEncoded
	@POST("addmove")
    Call<BaseResponse> addMove (@Field("userid") int userId, @Field("demand_id") int demandId, @Field("subject") String subject, @Field("category") String category, @Field("description") String description, @Field("image") String image);

	@FormUrlEncoded
	@POST("addinquiry")
	Call<BaseResponse> addInquiry (@Field("userid") int userId, @Field("partner_id") Integer partnerId, @Field("content") String content);

	/**
	 * Deletes and reads keyed by a primitive int id always send the id field, even when it is 0.
	 */
	@FormUrlEncoded
	@POST("deletemember")
    Call<BaseResponse> deleteMember (@Field("userid") int userId, @Field("id") int id);
	
	@FormUrlEncoded
	@POST("deletemove")
    Call<BaseResponse> deleteMove (@Field("userid") int userId, @Field("id") int id);

	/**
	 * getmove has the same userid and id shape as the deletes, but its reply is decoded into
	 * GetMoveResponse.
	 */
	@FormUrlEncoded
	@POST("getmove")
    Call<GetMoveResponse> getMove (@Field("userid") int userId, @Field("id") int id);
	
	/**
	 * The method deleteDemand posts to the path deldemand.
	 */
	@FormUrlEncoded
	@POST("deldemand")
    Call<BaseResponse> deleteDemand (@Field("userid") int userId, @Field("id") int id);

	/**
	 * searchContent is sent under the name keyword; type is passed through unchanged.
	 */
	@FormUrlEncoded
	@POST("search")
    Call<GetSearchResponse> search (@Field("userid") int userId, @Field("type") String type, @Field("keyword") String searchContent);

	/**
	 * bid is a primitive int, so it is always sent alongside id and type.
	 */
	@FormUrlEncoded
	@POST("getmessage")
    Call<GetMessageResponse> getMessage (@Field("userid") int userId, @Field("id") int id, @Field("type") String type, @Field("bid") int bid);

	@FormUrlEncoded
	@POST("getcontact")
    Call<GetContactResponse> getContact (@Field("userid") int userId, @Field("id") String id);

	@FormUrlEncoded
	@POST("getmycontact")
    Call<GetMyContactResponse> getMyContacts (@Field("userid") int userId, @Field("keyword") String keyword);

	@FormUrlEncoded
	@POST("getcomment")
    Call<GetCommentResponse> getComment (@Field("userid") int userId, @Field("id") int id);

	/**
	 * demandId goes out as id, like the other single-record reads.
	 */
	@FormUrlEncoded
	@POST("getdemand")
    Call<GetDemandResponse> getDemand (@Field("userid") int userId, @Field("id") int demandId);

	/**
	 * orgId is boxed here, unlike getOrganization below, so a null orgId sends only userid.
	 */
	@FormUrlEncoded
	@POST("getorg")
    Call<GetOrgResponse> getOrg (@Field("userid") int userId, @Field("id") Integer orgId);

	@FormUrlEncoded
	@POST("getrelation")
    Call<GetRelationResponse> getRelation (@Field("userid") int userId, @Field("id") int id, @Field("mid") int mid);

	@FormUrlEncoded
	@POST("getconcensus")
    Call<GetConcensusResponse> getConcensus (@Field("userid") int userId, @Field("id") int id);

	/**
	 * num is a primitive int, so a count is always sent.
	 */
	@FormUrlEncoded
	@POST("getmyinterest")
    Call<GetMyInterestResponse> getMyInterest (@Field("userid") int userId, @Field("num") int num);

	/**
	 * Posts one message: type and content describe it and data carries extra text; any null string
	 * among them is omitted.
	 */
	@FormUrlEncoded
	@POST("talk")
    Call<BaseResponse> talk (@Field("userid") int userId, @Field("id") int id, @Field("type") String type, @Field("content") String content, @Field("data") String data);

	@FormUrlEncoded
	@POST("getmember")
    Call<GetMemberResponse> getMember (@Field("userid") int userId, @Field("id") int id);

	/**
	 * Declared to return the plain BaseResponse rather than a dedicated response type.
	 */
	@FormUrlEncoded
	@POST("getpartner")
    Call<BaseResponse> getPartner (@Field("userid") int userId, @Field("id") int id, @Field("attr") String attr);
	
	@FormUrlEncoded
	@POST("getorganization")
    Call<GetOrganizationResponse> getOrganization (@Field("userid") int userId, @Field("id") int id);

	@FormUrlEncoded
	@POST("getperson")
    Call<GetPersonResponse> getPerson (@Field("userid") int userId, @Field("id") int id);

	/**
	 * getmyreference and getmyrelation both decode into GetMyRelationResponse, so a single result
	 * handler can serve both.
	 */
	@FormUrlEncoded
	@POST("getmyreference")
    Call<GetMyRelationResponse> getMyReference (@Field("userid") int userId, @Field("content") String content);

	@FormUrlEncoded
	@POST("getmycomment")
    Call<GetMyCommentResponse> getMyComment (@Field("userid") int userId, @Field("partner_id") int partnerId);

	/**
	 * status and num are nullable, so the list can be requested without either filter.
	 */
	@FormUrlEncoded
	@POST("getmyrelation")
    Call<GetMyRelationResponse> getMyRelation (@Field("userid") int userId, @Field("status") String status, @Field("num") Integer num);

	/**
	 * relation_demand_id and demand_id are both boxed and are each omitted when null.
	 */
	@FormUrlEncoded
	@POST("addrelation")
    Call<BaseResponse> addRelation (@Field("userid") int userId, @Field("relation_demand_id") Integer relationDemandId, @Field("status") String status, @Field("demand_id") Integer demandId, @Field("memo") String memo);

	/**
	 * Carries the same status, demand_id and memo fields as addrelation, but keys the record by
	 * id.
	 */
	@FormUrlEncoded
	@POST("confirmrelation")
    Call<BaseResponse> confirmRelation (@Field("userid") int userId, @Field("id") Integer id, @Field("status") String status, @Field("demand_id") Integer demandId, @Field("memo") String memo);

	@FormUrlEncoded
	@POST("refuserelation")
    Call<BaseResponse> refuseRelation (@Field("userid") int userId, @Field("id") Integer id);

	/**
	 * quit and cancelquit take the same pid and mid pair, so a quit can be undone with the same
	 * arguments.
	 */
	@FormUrlEncoded
	@POST("quit")
    Call<BaseResponse> quit (@Field("userid") int userId, @Field("pid") Integer pid, @Field("mid") Integer mid);

	@FormUrlEncoded
	@POST("cancelquit")
    Call<BaseResponse> cancelquit (@Field("userid") int userId, @Field("pid") Integer pid, @Field("mid") Integer mid);

	@FormUrlEncoded
	@POST("applyorg")
    Call<BaseResponse> applyOrg (@Field("userid") int userId, @Field("orgid") Integer orgId);

	@FormUrlEncoded
	@POST("actconcensus")
    Call<BaseResponse> actConcensus (@Field("userid") int userId, @Field("id") Integer id, @Field("act") String act);

	@FormUrlEncoded
	@POST("getmymember")
    Call<GetMyMemberResponse> getMyMember (@Field("userid") int userId, @Field("status") String status, @Field("type") String type);

	/**
	 * getmyfollowers, getmymoves and getmymark all decode into GetMyMarkResponse.
	 */
	@FormUrlEncoded
	@POST("getmyfollowers")
    Call<GetMyMarkResponse> getMyFollowers (@Field("userid") int userId);

	@FormUrlEncoded
	@POST("getmymoves")
    Call<GetMyMarkResponse> getMyMoves (@Field("userid") int userId);

	@FormUrlEncoded
	@POST("getmytalk")
    Call<GetMyMessageResponse> getMyTalk (@Field("userid") int userId, @Field("status") String status, @Field("num") Integer num);

	@FormUrlEncoded
	@POST("getmydemand")
    Call<GetMyDemandResponse> getMyDemand (@Field("userid") int userId, @Field("all") String all);

	@FormUrlEncoded
	@POST("getmyinquiry")
    Call<GetMyInquiryResponse> getMyInquiry (@Field("userid") int userId, @Field("id") int id);

	@FormUrlEncoded
	@POST("getmymark")
	Call<GetMyMarkResponse> getMyMark (@Field("userid") int userId, @Field("content") String content);
	
	@FormUrlEncoded
	@POST("getprefer")
    Call<PreferResponse> getPrefer (@Field("userid") int userId);
	
	/**
	 * source and version travel with userid here, as they do in getuserid and checkversion.
	 */
	@FormUrlEncoded
	@POST("getprofile")
    Call<ProfileResponse> getProfile (@Field("userid") int userId, @Field("source") String source, @Field("version") String version);

	@FormUrlEncoded
	@POST("searchorg")
    Call<GetMyCompanyResponse> searchOrg (@Field("userid") int userId, @Field("keyword") String keyword);

	@FormUrlEncoded
	@POST("getmyuser")
    Call<GetMyUserResponse> getMyUser (@Field("userid") int userId, @Field("keyword") String keyword);

	@FormUrlEncoded
	@POST("getsubjects")
    Call<GetSubjectsResponse> getSubjects (@Field("userid") int userId, @Field("category") String category);

	/**
	 * category comes before userId in the signature; the server receives fields by name, so only
	 * the annotation names matter.
	 */
	@FormUrlEncoded
	@POST("getchildcategory")
    Call<GetChildCategoryResponse> getChildCategory (@Field("category") String category, @Field("userid") int userId, @Field("from") String from);

	@FormUrlEncoded
	@POST("getbalance")
    Call<GetBalanceResponse> getBalance (@Field("userid") int userId);

	/**
	 * amount is a String, so its formatting is the caller's choice: 10.00 is sent exactly as
	 * 10.00. withdraw below takes it the same way.
	 */
	@FormUrlEncoded
	@POST("getcharge")
    Call<GetChargeResponse> getCharge (@Field("userid") int userId, @Field("service") String service, @Field("amount") String amount, @Field("from") String from);

	@FormUrlEncoded
	@POST("withdraw")
    Call<BaseResponse> withdraw (@Field("userid") int userId, @Field("amount") String amount, @Field("channel") String channel, @Field("source") String source, @Field("account") String account);

	@FormUrlEncoded
	@POST("getmembertype")
    Call<GetMemberTypeResponse> getMemberType (@Field("userid") int userId);
	
	/**
	 * device, source and version are the only fields; no userid is sent.
	 */
	@FormUrlEncoded
	@POST("getuserid")
    Call<BaseResponse> getUserId (@Field("device") String device, @Field("source") String source, @Field("version") String version);
	
	@FormUrlEncoded
	@POST("authorize")
    Call<BaseResponse> authorize (@Field("userid") int userId, @Field("service") String service, @Field("trade") String trade, @Field("from") String from);

	/**
	 * The Java parameter types is sent under the singular name type.
	 */
	@FormUrlEncoded
	@POST("getchildtype")
    Call<GetChildTypeResponse> getChildType (@Field("type") String types, @Field("userid") int userId, @Field("from") String from);

	@FormUrlEncoded
	@POST("getchildoccupation")
	Call<GetChildOccupationResponse> getChildOccupation (@Field("userid") int userId, @Field("occupation") String occupation);

	@FormUrlEncoded
	@POST("checkversion")
    Call<BaseResponse> checkVersion (@Field("userid") int userId, @Field("version") String version);

	/**
	 * intentionFee is sent under the name fee.
	 */
	@FormUrlEncoded
	@POST("getorder")
    Call<BaseResponse> getOrder (@Field("userid") int userId, @Field("fee") String intentionFee, @Field("service") String service);

	@FormUrlEncoded
	@POST("reporterror")
    Call<BaseResponse> reportError (@Field("userid") int userId, @Field("category") String errorCategory, @Field("type") String errorType, @Field("title") String errorTitle, @Field("description") String errorDescription);
	
}
