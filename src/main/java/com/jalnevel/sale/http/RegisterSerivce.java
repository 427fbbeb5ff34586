/*
 * Retrofit endpoints for registration. Three form posts each send a type field and a datainfo
 * field and parse the reply into a Msg; a multipart upload returns the raw response body.
 */
package com.jalnevel.sale.http;

import com.jalnevel.sale.bean.Msg;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface RegisterSerivce {

    @POST("user/get_checkcode?")
    @FormUrlEncoded
    Call<Msg> getCheckCode(@Field("type") String type, @Field("datainfo") String datainfo);

    @POST("user/register?")
    @FormUrlEncoded
    Call<Msg> register(@Field("type") String type, @Field("datainfo") String datainfo);

    @POST("user/updateregmonthnum?")
    @FormUrlEncoded
    Call<Msg> updateregmonthnum(@Field("type") String type, @Field("datainfo") String datainfo);

    /**
     * Upload sends the log file through this call as a single part.
     */
    @POST("weixin/upload")
    @Multipart
    Call<ResponseBody> upload(@Part MultipartBody.Part part);

}
