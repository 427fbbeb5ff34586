package com.jalnevel.sale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app in its host, Robolectric, set up as a terminal is. Starts the
 * activity named by -Dactivity (default: the manifest's launcher, SplashActivity; another screen behind the
 * splash, with the database it opens) with the string extras of -Dextras (key=value,key=value; true/false
 * become booleans), runs the screen's frames until it settles and then its looper, prints the texts that the
 * screen, its dialogs and toasts show, and writes a PNG of the screen to -Dshot (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.Terminal.class)
public class StartApp {
	/**
	 * The manifest's Application on a host set up, before the app starts, as a terminal is: its SD card
	 * mounted, a Bluetooth adapter with an address, sounds that play, and the permissions the splash asks
	 * for granted by its user.
	 */
	public static class Terminal extends BaseApplication {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
			ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
			shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
			super.onCreate();
		}
	}

	@Test
	public void start() throws Exception {
		Class<?> cls = Class.forName(System.getProperty("activity", "com.jalnevel.sale.ui.SplashActivity"));
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		for (String pair : System.getProperty("extras", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) continue;
			if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
			else intent.putExtra(kv[0], kv[1]);
		}
		if (cls != SplashActivity.class) {
			BaseApplication.getInstance().initDatabase(); // as the splash does before it routes on to a screen
		}
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// a view's animation moves on as its frames are drawn: at most 10 s of 16 ms frames
		for (int frame = 0; frame < 625 && animating(decor); frame++) {
			decor.draw(new Canvas(bmp));
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		System.out.println("== " + cls.getSimpleName());
		print(decor);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/start.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static boolean animating(View v) {
		if (v.getAnimation() != null && !v.getAnimation().hasEnded()) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (animating(((ViewGroup) v).getChildAt(i))) return true;
			}
		}
		return false;
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
