/*
 * Copies an OkHttp response body into a file under AppConfig.saleDirPath on a newly started
 * thread, reporting whole-percent progress to a listener as bytes arrive. The listener runs on
 * that worker thread, not on the Handler's thread. Any exception stops the copy and is reported as
 * a Handler message with what = 4. Both streams are closed in the finally block whether or not the
 * copy finished.
 */
package com.jalnevel.sale.util;

import android.os.Handler;
import android.os.Message;

import com.jalnevel.sale.app.AppConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import okhttp3.ResponseBody;

public class FileDownloader {

    public interface ProgressListener{
        void onProgress(int progress);
    }

    /**
     * Returns at once, so the file may still be incomplete when the caller continues. The listener
     * is called only when the length is known, and a null listener then throws
     * NullPointerException, which the catch reports with the fixed error text.
     */
    public static void download(final Handler handler, final ResponseBody body, final String fileName, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    //保存路径
                    File file = new File(AppConfig.saleDirPath, fileName);
                    int lastProgress = 0;
                    byte[] buffer = new byte[1024 * 4];
                    int len = 0;
                    long finished = 0;
                    // contentLength() is -1 when the length is unknown; progress then comes out
                    // negative and the total > 0 check suppresses every report.
                    long total = body.contentLength();
                    is = body.byteStream();
                    os = new FileOutputStream(file);
                    NumberFormat percent = NumberFormat.getInstance();
                    percent.setMinimumFractionDigits(1);
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        finished += len;
                        // Example: total 8192 with 4096-byte reads gives 4096/8192*100 = 50, then
                        // 100. Only changed values are reported, so 0 is never sent because
                        // lastProgress starts at 0.
                        int progress = (int) Math.floor(finished / (double) total * 100);
                        if (total > 0 && progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                    os.flush();
                    // These explicit closes run only on success; the finally block closes again,
                    // and closeQuietly swallows any error from the repeated close.
                    is.close();
                    os.close();
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    // NullPointerException is reported with a fixed message; other exceptions send
                    // their own message, and the "" prefix turns a null message into "null".
                    msg.obj = "" + (e instanceof NullPointerException ? "下载出错" : e.getMessage());
                    handler.sendMessage(msg);
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                }
            }
        }).start();
    }

    /**
     * Ignores a null argument and swallows any exception from close().
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
