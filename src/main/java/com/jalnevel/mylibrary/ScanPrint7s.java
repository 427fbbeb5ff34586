/*
 * Copies the native scanner files out of the app's assets and sets up scanner and printer support
 * for a few exact device builds. init always mirrors the "scan" asset folder into the app's
 * private files directory first. Then, on either of two exact Build fingerprints, it sets
 * ScanConnect, PrintConnect, PrintUnits and PicFromPrintUtils to the mode of the matched device,
 * loads a native library from the copied files and calls ScanConnect.init. The copy has to come
 * before System.load, because the library is read from the files directory. initA9 is a separate
 * entry point that only passes a third fingerprint check on to ScanEvent.
 */
package com.jalnevel.mylibrary;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ScanPrint7s {
	public static void initA9(Context context) {
		// Model, release and manufacturer must all match exactly. On any other device
		// ScanEvent.setA9 receives false.
		boolean isA9 = Build.MODEL.equals("A9") && Build.VERSION.RELEASE.equals("8.1.0") && Build.MANUFACTURER.equals("basewin");
		ScanEvent.setA9(isA9, context);
	}
	public static void init(Context context) {
		// Runs on every device, before the fingerprint check, so the assets are copied even when
		// no library is loaded later.
		initAssetsFile(context, "scan");
		boolean b8610 = Build.MODEL.equals("8610") && Build.VERSION.RELEASE.equals("4.4.2") && Build.MANUFACTURER.equals("SW");
		boolean b7503 = (Build.MODEL.equals("msm8909") || Build.MODEL.equals("msm8909_512")) &&
				        Build.VERSION.RELEASE.equals("5.1.1") && Build.MANUFACTURER.equals("unknown");
		if(b8610 || b7503){
			// Both fingerprints enter this branch, and the flag tells each class which one
			// matched: false for the first fingerprint, true for the second.
			ScanConnect.setNew7s(b7503, context);
			PrintConnect.setNew7s(b7503);
			PrintUnits.setNew7s(b7503);
			PicFromPrintUtils.setNew7s(b7503);
			String path = context.getFilesDir().getPath();
			// The 64-bit file is used only when the primary ABI string is exactly "arm64-v8a";
			// every other ABI gets the other file. System.load needs an absolute path, so the
			// files-directory prefix is added.
			if("arm64-v8a".equals(Build.CPU_ABI)){
				System.load(path + "/scan/libsetGPIO64.obm");
			}else{
				System.load(path + "/scan/libsetGPIO.obm");
			}
			// Called last, after every mode flag is set and the native library is loaded.
			ScanConnect.init();
		}
	}
	
	@SuppressWarnings("unused")
    private static String getSystemProperty(String key, String defaultValue) {
        // The hidden SystemProperties class is reached by reflection. Any exception, during lookup
        // or during the call, is swallowed, and the method then returns defaultValue.
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(c, key, ""));
        } catch (Exception e) {
        }
        return value;
    }
	/**
	 * Compares the top-level asset names with files in the target folder, by name only. If any one
	 * name is missing, the whole folder is copied. If none are missing, the existing files are
	 * left alone, whatever their contents.
	 */
	private static void initAssetsFile(Context context, String foldName) {
		String appPath = context.getFilesDir().toString();
		String appPathFold = appPath + "/" + foldName + "/";
		boolean needCopy = false;
		// 遍历Assets所有文件名
		try {
			String assets_name[] = context.getAssets().list(foldName);
			for (int i = 0; assets_name != null && i < assets_name.length; i++) {
				File file = new File(appPathFold + assets_name[i]);
				if (!file.exists()) {// 若不存在,则需要拷贝
					needCopy = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (needCopy) {
			// The recursive copy overwrites files already present as well as creating the missing
			// ones.
			copyFilesFassets(context, foldName, appPathFold);
		}
	}
	  /**
     * 将assets下的文件拷贝到指定目录
     * 
     * @param oldPath
     *            assets目录下的路径
     * @param newPath
     *            指定目录
     */
    private static void copyFilesFassets(Context context, String oldPath,
            String newPath) {
        // An asset name with a non-empty listing is treated as a directory and entered
        // recursively; an empty listing means a file. For example, "scan" lists its entries, and
        // "scan/<name>" lists nothing, so it is copied to newPath + "/" + name.
        try {
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);
                file.mkdirs();// 如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath
                            + "/" + fileName);
                }
            } else {// 如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                // Copies in chunks of 1024 bytes. Each write uses only the byteCount bytes
                // actually read, and read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();// 刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written target is deleted on failure. Otherwise a truncated file would pass
            // the existence check in initAssetsFile on the next run.
            new File(newPath).delete();
        }
    }
    
}
