package com.jalnevel.sale.util;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.event.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 错误日志记录
 */

public class ErrorLogger {
    /**
     * Writes the stack trace of ex and each cause to AppConfig.saleDirPath/log/filename, replacing any
     * existing file. mkdir creates only the last directory, so saleDirPath must already exist. Write
     * failures are only printed.
     */
    public static void writeErrorLog(Exception ex, String filename) {
        StringBuilder sb = new StringBuilder();
        String time = DateUtils.currentDateTime();
        sb.append("异常堆栈：" + time + "\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Throwable.printStackTrace already prints the "Caused by" chain.
        ex.printStackTrace(pw);
        pw.close();// 记得关闭
        String result = sw.toString();
        sb.append(result);
        // 保存到文件
        String path = AppConfig.saleDirPath + "/log";
        FileOutputStream fos = null;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            fos = new FileOutputStream(path + "/" + filename);
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
