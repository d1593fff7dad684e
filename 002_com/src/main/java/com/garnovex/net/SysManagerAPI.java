/*
 * Declares, as a Retrofit service interface, the HTTP calls the client makes to the management
 * server. Most of them are form-encoded POSTs whose JSON reply is returned as a Gson JsonObject,
 * some upload multipart bodies, and file downloads hand back the raw ResponseBody. Most calls send
 * user_name and token together, so they need a token the server accepts. Each method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.garnovex.net;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface SysManagerAPI {
	
	//////////////////////////////////////////////////////////////////
	//Client
	
	@POST("common/server_info")
	Call<JsonObject> getCommonServerInfo();
	
	@FormUrlEncoded
	@POST("user/phone_code")
	Call<JsonObject> getUserPhoneCode(@Field("mobile")String mobile);
	
	@FormUrlEncoded
	@POST("user/register")
	Call<JsonObject> userRegister(@Field("user_name")String userName, @Field("password")String password, @Field("mobile")String mobile, @Field("mobile_verify_code")String code);
	
	/**
	 * Takes the same three fields as accessAuthMachine below, so only the path decides whether the
	 * device is checked or bound.
	 */
	@FormUrlEncoded
	@POST("device/auth_check_user_device")
	Call<JsonObject> checkAuthMachine(@Field("user_name")String userName, @Field("token")String token, @Field("identify_code")String identifyCode);

	@FormUrlEncoded
	@POST("device/auth_bind_user_device")
	Call<JsonObject> accessAuthMachine(@Field("user_name")String userName, @Field("token")String token, @Field("identify_code")String identifyCode);

	/**
	 * Latitude and longitude go as strings, so the caller chooses their number format and
	 * precision.
	 */
	@FormUrlEncoded
	@POST("user/update_location")
	Call<JsonObject> UploadLocation(@Field("user_name")String userName, @Field("token")String token, @Field("latitude")String latitude, @Field("longitude")String longtitude);
	
	@Multipart
	@POST("app/upload_feedback")
	Call<JsonObject> submitAppFeedback(@Part("app_name") RequestBody appName,  // 客户端标识
											@Part("version") RequestBody version,  // 版本号
											@Part("description") RequestBody description,  // 问题描述
											@Part("contract") RequestBody contract,  // 联系方式
											@PartMap() Map<String, RequestBody> files  // 日志文件
	);

	@FormUrlEncoded
	@POST("user/login")
	Call<JsonObject> ClientLogin(@Field("user_name")String userName, @Field("signature")String signature, @Field("domain")String domain);
	
	@FormUrlEncoded
	@POST("user/check_token")
	Call<JsonObject> UserCheckAccess(@Field("user_name")String userName, @Field("token")String token);

    /**
     * The status filter is sent as a long, while updateTaskInfo sends task ids and status as int.
     */
    @FormUrlEncoded
	@POST("task/list_page")
	Call<JsonObject> GetProjectTasksList(@Field("user_name") String userName, @Field("token") String token, @Field("filter_task_status") long filterTaskstatus);

    @FormUrlEncoded
    @POST("task/detail_info")
	Call<JsonObject> CheckTaskInfo(@Field("user_name") String userName, @Field("token") String token, @Field("task_id") long taskid);

	@FormUrlEncoded
	@POST("task/update_info")
	Call<JsonObject> updateTaskInfo(@Field("user_name") String userName, @Field("token") String token, @Field("task_id") int taskId, @Field("task_status") int taskStatu);

    /**
     * The body is returned unparsed, so the caller must read the file from the ResponseBody and
     * close it.
     */
    @FormUrlEncoded
    @POST("task/download_attached_file")
	Call<ResponseBody> TaskDownFile(@Field("user_name") String userName, @Field("token") String token, @Field("task_id") int taskid, @Field("file_id") int fileid);

	@FormUrlEncoded
	@POST("user/request_help")
	Call<JsonObject> requestHelp(@Field("user_name") String userName, @Field("token") String token);
	
	/**
	 * The text parts come from the map keyed by part name; the MultipartBody.Part is added as
	 * built, so it must already carry its own form-data name.
	 */
	@Multipart
	@POST("task/upload_achieve_file")
	Call<JsonObject> uploadAchieveFile(@PartMap() Map<String, RequestBody> userTtokenTaskidTaskstatus, @Part MultipartBody.Part file);
	
	@Multipart
	@POST("task/upload_task_log")
	Call<JsonObject> uploadTaskLog(@PartMap() Map<String, RequestBody> types);

	/**
	 * The int named page is sent in the num_per_page field.
	 */
	@FormUrlEncoded
	@POST("data/list_page")
	Call<JsonObject> ServerFileInfo(@Field("user_name")String userName, @Field("token")String token, @Field("parent_id")String parentId, @Field("num_per_page")int page);
	
	/**
	 * Each element of the list is added as its own part, so several files can go in one request.
	 */
	@Multipart
	@POST("data/upload")
	Call<JsonObject> UploadFile(@PartMap() Map<String, RequestBody> userToken, @Part() List<MultipartBody.Part> file);
	
	@FormUrlEncoded
	@POST("data/download")
	Call<ResponseBody> DownLoadfile(@Field("user_name")String userName, @Field("token")String token, @Field("file_id")String fileId);

	@FormUrlEncoded
	@POST("data/delete_files")
	Call<JsonObject> DeleteServerFile(@Field("user_name")String userName, @Field("token")String token, @Field("files_id")String filesId);
	
	@FormUrlEncoded
	@POST("device/list_page")
	Call<JsonObject> getDeviceList(@Field("user_name") String userName, @Field("token") String token, @Field("num_per_page") String num_per_page);

	@FormUrlEncoded
	@POST("app/latest_version")
	Call<JsonObject> listLatestAppInfo(@Field("app_name") String appName, @Field("local_version") String currentVerisonName);

	@Streaming
	@GET
	Call<ResponseBody> downLoadLatestVersion(@Header("Range") String bytesRange, @Url() String url);

	@FormUrlEncoded
	@POST("app/list_feedback")
	Call<JsonObject> listAppFeedback(@Field("app_name") String appName, @Field("machine_id") String machineId);

	/**
	 * The crash report travels as one form field of plain text, not as a multipart file.
	 */
	@FormUrlEncoded
	@POST("app/upload_crash_report")
	Call<JsonObject> uploadCrashReport(@Field("app_name") String appName, @Field("version") String version, @Field("description") String description, @Field("contract") String contract, @Field("crashrpt_text") String crashrpt_text);

	@FormUrlEncoded
	@POST("user/list_child_group_location")
	Call<JsonObject> getListChildGroupLocation(@Field("user_name") String userName, @Field("token") String token);

}
