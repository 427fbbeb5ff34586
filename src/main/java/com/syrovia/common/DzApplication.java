/*
 * Holds the process-wide Application instance and decides whether the app runs in a debug state.
 * The constructor records the instance. getApplication falls back to a reflective lookup when
 * nothing was recorded, and getContext simply returns that result. isDebuggable ORs three checks:
 * the manifest debuggable flag, a string resource read as a boolean, and a signing certificate
 * whose subject is the Android Debug principal. Each check returns false when instance is null or
 * when anything it calls throws.
 */
package com.syrovia.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * App入口类。
 */
public class DzApplication extends Application {
	public static final Logger LOG = Logger.getLogger("DzApplication");
	/** App全局状态对象 */
	public static final SessionState sessionState = new SessionState();
	/** App创建时的实例 */
	protected static Application instance = null;
	protected static volatile int initState = 0;

	/**
	 * 获取App创建时的实例
	 */
	public static Application getApplication() {
		// Lazy fallback. A found Application is cached in instance so later calls skip reflection.
		// If the lookup yields null, instance stays null and the next call tries again.
		if (instance == null) {
			try {
				Class<?> actThreadClazz = Class.forName("android.app.ActivityThread");
				Method method = ReflectUtils.getMethod(actThreadClazz, "currentApplication", null);
				if (method == null) {
					LOG.error("Get method android.app.ActivityThread.currentApplication failed!");
				} else {
					// currentApplication is static, so the receiver is null and no arguments are
					// passed.
					instance = (Application) method.invoke(null, (Object[]) null);
				}
			} catch (ClassNotFoundException e) {
				LOG.error("ClassNotFoundException: android.app.ActivityThread");
			} catch (Throwable t) {
				// Any other failure, such as an invocation error or a failed cast, is only logged
				// and null is returned.
				LOG.info("", "DzApplication.getApplication() failed for %s", t.toString());
			}
		}
		return instance;
	}

	/**
	 * 获取App类的全局上下文
	 */
	public static Context getContext() {
		return getApplication();
	}

	/**
	 * 判断是否为开发调试状态。<br>
	 * 1. 当无法获取DzApplication实例时，返回false。<br>
	 * 2. 认为满足下列任一条件则为开发调试状态： <br>
	 * （1）App创建时指定了android:debuggable="true"。<br>
	 * （2）自定义的debuggable字符串资源为true。<br>
	 * （3）用“Android Debug”签名。
	 * 
	 * @return boolean 若为开发调试状态，返回true，否则返回false。
	 */
	public static boolean isDebuggable() {
		// This reads instance directly instead of calling getApplication, so it is false until the
		// constructor ran or getApplication resolved an instance. Short-circuiting means the
		// certificate parsing runs only when both cheaper checks are false.
		return instance == null ? false : hasDebuggableFlag() || isDebuggableResource() || hasDebugSignature();
	}

	/**
	 * 是否指定了android:debuggable=\"true\"。
	 * 
	 * @return boolean
	 */
	public static boolean hasDebuggableFlag() {
		if (instance != null) {
			try {
				// For example, when FLAG_DEBUGGABLE is set in flags the masked value is non-zero
				// and the result is true.
				return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Throwable t) {
			}
		}
		return false;
	}

	/**
	 * 自定义的debuggable字符串资源是否为true。
	 * 
	 * @return boolean
	 */
	public static boolean isDebuggableResource() {
		if (instance != null) {
			try {
				// A missing resource or a parse failure falls through to false.
				return BoolUtils.toBoolean(instance.getResources().getString(com.jalnevel.tianmei.R.string.debuggable));
			} catch (Throwable e) {
			}
		}
		return false;
	}

	/** Debug用的签名的X500Principal */
	protected final static X500Principal debugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * 检查当前程序的签名是否为“Android Debug”的签名
	 * 
	 * @return boolean 若当前程序用的是“Android Debug”的签名，返回true，否则返回false。
	 */
	public static boolean hasDebugSignature() {
		if (instance != null) {
			try {
				// GET_SIGNATURES makes info.signatures carry the encoded signing certificates
				// parsed below.
				PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature[] signatures = info.signatures;
				for (int i = 0; i < signatures.length; ++i) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()));
					// A single matching certificate is enough to return true.
					if (cert.getSubjectX500Principal().equals(debugPrincipal)) {
						return true;
					}
				}
			} catch (Throwable t) {
			}
		}
		return false;
	}

	public DzApplication() {
		// The framework constructs the Application before onCreate, so instance is set early in
		// process start.
		instance = this;
	}

	/**
	 * 系统主线程函数：App创建时执行的函数
	 */
	@Override
	public void onCreate() {
		// Logger is initialised before any logging in this class's lifecycle callbacks.
		Logger.init();
		super.onCreate();
		LOG.info("Application onCreate()");
	}

	/**
	 * 系统主线程函数：当系统低内存时执行的函数
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LOG.info("Application onLowMemory()");
	}

	/**
	 * 系统主线程函数：当系统终止时执行的函数
	 */
	@Override
	public void onTerminate() {
		LOG.info("Application onTerminate()");
		super.onTerminate();
	}
}
