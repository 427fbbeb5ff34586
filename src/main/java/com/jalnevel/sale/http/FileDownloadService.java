/*
 * Retrofit endpoint that fetches a response body from whatever URL the caller passes in at call
 * time.
 */
package com.jalnevel.sale.http;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FileDownloadService {
    //下载文件
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
