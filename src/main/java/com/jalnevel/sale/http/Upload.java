/*
 * Uploads the local log file once and then marks it as sent. upload() reads log.txt from the sale
 * directory. If the first line is the marker, it returns at once. Otherwise it posts the file as a
 * multipart part and, only after a successful HTTP response, rewrites the file as the marker
 * followed by the content it read, so later calls skip a log that is already uploaded and
 * unchanged.
 */
package com.jalnevel.sale.http;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.ui.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Upload {

    public static void upload() {
        // Builds a new Retrofit client on each call, using the stored server URL or the built-in
        // default when none is saved.
        RegisterSerivce service = new Retrofit.Builder()
                .baseUrl(BaseApplication.getInstance().getSettings().getStringOr("SP_SERVER_URL", "http://203.0.113.10:8080/invoice/"))
                .build()
                .create(RegisterSerivce.class);

        String path = AppConfig.saleDirPath + "/log/";
        final File file = new File(path, "log.txt");
        if (file.exists()) {
            String content = "";
            try {
                //设置读取流
                InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(reader);

                int lineNo = 0;
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Only the first line is checked; a log that starts with the marker has
                    // already been sent, so nothing is uploaded.
                    if (lineNo == 0 && "****//****".equals(line)) {
                        bufferedReader.close();
                        return;
                    }
                    content += line + "\n";
                    lineNo++;
                }

                reader.close();
                bufferedReader.close();

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The part is named txt and its file name is the current date-time plus .txt; the body
            // is the file itself, not the content string.
            MultipartBody.Part part = MultipartBody.Part.createFormData("txt", DateUtils.currentDateTime() + ".txt", requestBody);

            // Example: a log with lines a and b is later rewritten as the marker, a and b, so the
            // next call stops at its first line.
            final String finalData = "****//****\n" + content;
            service.upload(part).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-2xx reply leaves the file unchanged, so the next call tries the upload
                    // again.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write(finalData.getBytes());
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

}
