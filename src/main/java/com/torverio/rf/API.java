/*
 * Declares the HTTP endpoints from which Retrofit builds the implementation. Methods returning
 * Call are run by the caller with execute or enqueue, and those returning Single run when
 * subscribed through RxJava. Bodies map onto the RF classes or come back as a raw String. Several
 * paths are shared by methods that differ only in parameter or return types, and paths with a
 * leading slash resolve from the base URL's host root.
 */
package com.torverio.rf;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface API
{
    /**
     * Form-encoded login sending fields usr and pwd. The RFLogin result's isOK tells whether the
     * answer was success, ignoring case.
     */
    @FormUrlEncoded
    @POST("/auth/autologin/")
    Call<RFLogin> postLogin(@Field("usr") String usr,
                            @Field("pwd") String pwd);

    @GET("/auth/autologin/")
    Call<String> getLoginCookie();

    /**
     * Sends the push registration id together with the device id and app as query parameters;
     * fcmLogout sends only the registration id.
     */
    @GET("/fcm/jknock/")
    Call<RFAnswer> fcmKnock(@Query("registration_id") String registration_id,
                            @Query("device_id") String device_id,
                            @Query("app") String app);

    @GET("/fcm/jlogout/")
    Call<RFAnswer> fcmLogout(@Query("registration_id") String registration_id);

    @GET("/fcm/dtest/")
    Single<RFAnswer> fcmDTest(@Query("message") String message);

    /**
     * A POST with no body; the response carries the value that RFSysParams.getReportDistance
     * returns.
     */
    @POST("/monitor/android/sys_params/")
    Call<RFSysParams> getSysParams();

    /**
     * The filter values are fixed in the path. getUsersRx requests the same URL but returns a
     * Single.
     */
    @GET("/system/sentry_user/ajax/search/?is_active=1&full_name=&username=&user_post=all")
    Call<RFUsers> getUsers();

    @GET("/system/sentry_user/ajax/search/?is_active=1&full_name=&username=&user_post=all")
    Single<RFUsers> getUsersRx();

    /**
     * Retrofit omits a query parameter whose value is null, so passing null leaves panel or prev
     * out of the request.
     */
    @GET("/manager/events/")
    Call<RFPCNHistory> getPCNv3(@Query("panel") Integer panel,
                                @Query("prev") Integer prev);

    /**
     * sendBindInfo and sendLocation share this path and differ only in their action value and
     * parameters; bindlonlat goes as one string.
     */
    @GET("/monitor/android/")
    Call<RFAnswer> sendBindInfo(@Query("action") String action,
                                @Query("bind_id") int bindID,
                                @Query("tech_name") String tech_name,
                                @Query("bindlonlat") String bindlonlat,
                                @Query("comment") String comment);

    @GET("/monitor/android/")
    Call<RFAnswer> sendLocation(@Query("action") String action,
                               @Query("tech_name") String tech_name,
                               @Query("lat") Double lat,
                               @Query("lon") Double lon);


    @GET("/system/sentry_user/ajax/person/")
    Call<RFUserData> getUserData();

    /**
     * getObject uses the same path with a String bind and returns the body unparsed. This one
     * parses it into RFBindInfo, whose nested RFBindObject yields a GeoPoint.
     */
    @GET("/system/client/bind/ajax/get/")
    Call<RFBindInfo> getBindInfo(@Query("bind") int bindID);

    @GET("/system/client/user/ajax/get/")
    Call<String> getClientUserList(@Query("client") String clientID,
                               @Query("contract") String contractID,
                               @Query("object") String objectID);

    @GET("/system/client/bind/ajax/get/")
    Call<String> getObject(@Query("bind") String objectID);

    /**
     * postTag and postTaskCreate post to the same create path. This one sends the ids as Strings
     * and returns RFTagResult, while the other sends Integers and returns a Single. Each carries
     * one file part, counted by task_file_count and described by file_description_0.
     */
    @Multipart
    @POST("/task/ajax/create/")
    Call<RFTagResult> postTag(@Part("bind") String bind,
                              @Part("complete_date") String complete_date,
                              @Part("task_type") String task_type,
                              @Part("warden") String warden,
                              @Part("doer") String doer,
                              @Part("comment") String comment,
                              @Part("task_file_count") String task_file_count,
                              @Part("file_description_0") String file_description_0,
                              @Part MultipartBody.Part filePart);

    @Multipart
    @POST("/task/ajax/create/")
    Single<RFTaskAddResult> postTaskCreate(@Part("bind") String bind,
                              @Part("complete_date") String complete_date,
                              @Part("task_type") Integer task_type,
                              @Part("warden") Integer warden,
                              @Part("doer") Integer doer,
                              @Part("comment") String comment,
                              @Part("task_file_count") String task_file_count,
                              @Part("file_description_0") String file_description_0,
                              @Part MultipartBody.Part filePart);

    @GET("/task/ajax/get_task_type/")
    Single<RFTaskTypes> getTaskTypesRx();

    @GET("/task/ajax/get/")
    Single<RFTaskDetails> getTaskRx(@Query("task") String taskID);

    @GET("/task/ajax/get/")
    Call<String> getTask(@Query("task") String taskID);

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path
     * instead of its host root.
     */
    @GET("system/sentry_user/ajax/get/")
    Call<String> getTaskUser(@Query("sentry_user") String userID);

    /**
     * The response nests clients, contracts and objects as maps, read through RFSearchData,
     * RFClient and RFContract down to RFObject.
     */
    @GET("/system/client/search/ajax/search/")
    Call<RFSearchData> getSearchData(@Query("console_number") String consoleNumber,
                                     @Query("object__name") String objectName);

    /**
     * Sends the csrfmiddlewaretoken as a form field next to the filters and returns the raw body.
     */
    @FormUrlEncoded
    @POST("/task/ajax/search/")
    Call<String> postSearchCompletedTask(@Field("csrfmiddlewaretoken") String csrft,
                                     @Field("console_number") String console_number,
                                     @Field("task_status") String task_status);

    /**
     * The tasks whose doer is userId. A null userId drops that field from the form.
     */
    @FormUrlEncoded
    @POST("/task/ajax/search_user/")
    Call<RFTaskData> postSearchTask(@Field("token") String token,
                                    @Field("email") String email,
                                    @Field("password") String password,
                                    @Field("user_id") String userId);

    /**
     * Creates a report with task and doer as ints and one file part counted by
     * task_report_file_count; the answer comes back in RFReportResult.
     */
    @Multipart
    @POST("/task/ajax/create_report/")
    Call<RFReportResult> postReport(@Part("task") int taskID,
                              @Part("status") String statusValue,
                              @Part("doer") int doer,
                              @Part("doer__text") String doerText, // это тоже исполнитель, но как строчка
                              @Part("comment") String comment,
                              @Part("task_report_file_count") String task_report_file_count,
                              @Part("file_description_0") String file_description_0,
                              @Part MultipartBody.Part filePart);
}
