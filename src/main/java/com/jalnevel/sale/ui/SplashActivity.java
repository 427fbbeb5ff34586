/*
 * Starts the app: checks runtime permissions, requests any that are missing, and then runs
 * enterApp. enterApp initialises the database on a background thread and fades in the layout while
 * two images slide in. When the fade ends, it matches the device by model, release and
 * manufacturer. An unmatched device gets a message dialog whose button finishes the activity. A
 * matched device is recorded in AppConfig and either skips activation or must pass a key-file
 * check. It then goes to database setup, login or registration.
 */
package com.jalnevel.sale.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.bean.FileFormat;
import com.jalnevel.sale.util.ActivationUtil;
import com.jalnevel.sale.util.CryptoUtil;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
	/**
	 * These two images slide in through playAnimation when the fade starts.
	 */
	ImageView ivTop, ivBottom;
	View rootView;
    AlertDialog permissionDialog;
    /**
     * Only checked on API M and above; on older versions nothing is added, so the app goes
     * straight to enterApp.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };
    /**
     * Rebuilt on each check, in the order of the array above. onRequestPermissionsResult reads it
     * by the same index as the result arrays.
     */
    List<String> deniedPermissions = new ArrayList<>();

	/**
	 * Handles message 8008 with an upgrade dialog. pageIndex 0 or 1 picks the wording with the
	 * remaining-day count; any other value leaves msgTip empty, so only the question is shown. The
	 * first button opens registration with type 0. The second finishes this activity and exits the
	 * app.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String msgTip = "";
			switch (msg.what) {
			case 8008:
				switch (AppConfig.pageIndex) {
				case 0:
					msgTip = "试用注册码还剩下" + AppConfig.retryCount + "天，可申请正式注册码。";
					break;
				case 1:
					msgTip = "注册码还剩下" + AppConfig.retryCount + "天，可延长期限或者申请终身注册码。";
					break;
				default:
					break;
				}

				DialogHelper.showTwoButtonDialog(SplashActivity.this, "注册升级", msgTip + "马上升级？", new DialogHelper.OkCallback() {
					@Override
					public void onSure() {
						openRegistCode(0);
					}
				}, new DialogHelper.OkCallback() {

					@Override
					public void onSure() {
						finish();
						AppManager.getInstance().exitApp(getApplicationContext(), false);
					}
				});

				break;
			default:
				break;
			}
		}
	};

	/**
	 * The type is passed in a bundle. Finishing here keeps back navigation from returning to the
	 * splash.
	 */
	public void openRegistCode(int type) {
		Intent intent = new Intent(SplashActivity.this, RegistCode2Activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because enterApp animates this view later, including when it is called
		// from the permission callback.
		rootView = View.inflate(this, R.layout.activity_splash, null);
		TextView tvVersionInfo = ((TextView) rootView.findViewById(R.id.tv_version));
		tvVersionInfo.setText("V" + GoodsDialogUtil.getVersionName(this));
		ivTop = (ImageView) rootView.findViewById(R.id.iv_top);
		ivBottom = (ImageView) rootView.findViewById(R.id.iv_bottom);
		setContentView(rootView);
        checkPermissions();
	}

	boolean firstRun = true;


	/**
	 * Runs for 1300 ms, which ends inside the 1500 ms fade of the root view.
	 */
	public void playAnimation(Techniques animation, View target) {
		YoYo.with(animation).duration(1300).interpolate(new AccelerateDecelerateInterpolator()).withListener(new android.animation.AnimatorListenerAdapter() {

			@Override
			public void onAnimationCancel(android.animation.Animator animator) {

			}

			@Override
			public void onAnimationStart(android.animation.Animator animator) {

			}

			@Override
			public void onAnimationEnd(android.animation.Animator animator) {

			}
		}).playOn(target);
	}

    private void checkPermissions() {
        deniedPermissions.clear();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断是否已经授权，若未授权则加入数组
                int granted = android.support.v4.content.ContextCompat.checkSelfPermission(this, permission);
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }else{
                    // Even a permission the system reports as granted is counted as denied when
                    // the fine-location app-op is ignored for this app.
                    AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    int mode = ops.checkOp("android:fine_location", Process.myUid(), getPackageName());
                    //拒绝了权限
                    if (mode == AppOpsManager.MODE_IGNORED) {
                        deniedPermissions.add(permission);
                    }
                }
            }
        }
        if (deniedPermissions.isEmpty()) {
            //已授权，进行后续操作
            enterApp(rootView);
        } else {
            //未授权，申请权限
            ActivityCompat.requestPermissions(this,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]), 11);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11:
                // If any refused permission may still show a rationale, the whole check repeats.
                // Otherwise enterApp runs even when some permissions stay refused, while the
                // settings dialog is shown.
                boolean isCheckAgain = false;	//在此回调判断是否是再次检测
                //判断是否同意授予权限
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //未授权则弹出对话框
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            //如果没有勾选“不再询问”选项则重新检测
                            showToast("权限未申请");
                            isCheckAgain = true;
                        } else if (i < deniedPermissions.size()) {
                            //勾选“不再询问”选项则跳转到权限设置界面
                            showPermissionDialog(deniedPermissions.get(i));
                        }
                    }
                }
                if (isCheckAgain) {
                    checkPermissions();
                } else {
                    enterApp(rootView);
                }
                break;
        }
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void enterApp(final View view) {

        // Seeding runs only while the "FISRT_ENTER" flag is unset or true. The table is cleared,
        // then refilled in one transaction with the rows from addExportData. Setting the flag to
        // false makes later launches skip this step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getInstance().initDatabase();
                if (BaseApplication.getInstance().getSettings().getBoolean("FISRT_ENTER", true)) {
                    List<FileFormat> data = BaseApplication.getInstance().getDaoSession().getFileFormatDao().addExportData();
                    BaseApplication.getInstance().getDaoSession().getFileFormatDao().deleteAll();
                    BaseApplication.getInstance().getDaoSession().getFileFormatDao().insertInTx(data);
                    BaseApplication.getInstance().getSettings().putBoolean("FISRT_ENTER", false);
                }
            }
        }).start();


        // Fades the whole layout from transparent to opaque over 1500 ms; the routing below waits
        // for its end.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1500);
        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playAnimation(Techniques.SlideInDown, ivTop);
                playAnimation(Techniques.SlideInUp, ivBottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                File dir = new File(AppConfig.saleDirPath);
                if (!dir.exists()) {
                    // mkdir creates only the last directory of the path.
                    dir.mkdir();
                }

                SharedPreferences sp = getSharedPreferences(AppConfig.packageTag, Context.MODE_PRIVATE);

                sp.getBoolean("SP_FIRST_START", true);
                String sqlIp = sp.getString("SP_SQL_IP","");

                // Each flag is true only for the exact model, release and manufacturer
                // combinations written here. Android7s becomes AppConfig.updated and Android90A9
                // becomes AppConfig.printEnabled.
                boolean Android7s = Build.MODEL.equals("8610") && Build.VERSION.RELEASE.equals("4.4.2") && Build.MANUFACTURER.equals("SW")
                || Build.MODEL.equals("msm8909_512") && Build.VERSION.RELEASE.equals("5.1.1") && Build.MANUFACTURER.equals("unknown");
                boolean Android8a = Build.MODEL.equals("fars82_wet_v113_jb5") && Build.VERSION.RELEASE.equals("4.2.2") && Build.MANUFACTURER.equals("alps")
                		|| Build.MODEL.equals("A8") && Build.VERSION.RELEASE.equals("6.0") && Build.MANUFACTURER.equals("wwzl");
                boolean Android90A9 = Build.MODEL.equals("A9") && Build.VERSION.RELEASE.equals("8.1.0") && Build.MANUFACTURER.equals("basewin")||
                		Build.MODEL.equals("A9") && Build.VERSION.RELEASE.equals("5.1.1") && Build.MANUFACTURER.equals("BASEWIN");
                String model = Build.MODEL;
                AppConfig.updated = Android7s;
                AppConfig.printEnabled = Android90A9;
                SharedPreferences.Editor editor = sp.edit();
                // A device matching none of the three flags goes no further. The dialog shows only
                // its message, and its left-button handler finishes the activity.
                if (!Android7s && !Android8a && ! Android90A9) {
                    final Dialog dialog = new Dialog(SplashActivity.this, R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_message);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
                    tvTitle.setVisibility(View.GONE);
                    TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
                    tvMessage.setText(getString(R.string.main_criterion));
                    dialog.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                    dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    (dialog.findViewById(R.id.btn_right)).setVisibility(View.GONE);
                    dialog.show();
                } else {
                    AppConfig.pageSize = 4;
                    // The flags are tested in order 7S, then A8. The "A9" branch is reached only
                    // when Android90A9 is true.
                    String deviceModel = Android7s ? "7S" : (Android8a ? "A8" : "A9");
                    editor.putString("SP_TYPE", deviceModel);
                    editor.apply();
                    AppConfig.setAppTag("obm");
                    AppConfig.setDeviceModel(deviceModel);
                    boolean valid = false;
                    String key = "";
                    // With printEnabled false (7S or A8 devices), activation is skipped: pageIndex
                    // becomes 2 and the device counts as valid.
                    if (!AppConfig.printEnabled) {
                    	AppConfig.pageIndex = 2;
						valid = true;
					} else {
						// Without a key file the user is sent to registration and the rest of the
						// routing stops.
						File f = new File(AppConfig.keyFilePath);
                        if (!f.exists()) {
                            // 跳转到注册码页面，要求注册
                            Intent intent = new Intent(SplashActivity.this, RegistCodeActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        try {

                            // The file text is decoded through CryptoUtil. If reading or decoding
                            // throws, key keeps its initial value and checkActivation makes the
                            // decision.
                            key = CryptoUtil.decodeToString(GoodsDialogUtil.readFileToString(AppConfig.keyFilePath).getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
						
						valid = ActivationUtil.checkActivation(SplashActivity.this, key, false);
					}
                     if (valid) {
                         // With no saved SQL address, the user goes to the connection screen with
                         // "forget" set to true. Otherwise the user goes straight to login.
                         if (TextUtils.isEmpty(sqlIp)) {
                             Intent intent = new Intent(SplashActivity.this,
                                     SQLConnectActivity.class);
                             Bundle bundle = new Bundle();
                             bundle.putBoolean("forget", true);
                             intent.putExtras(bundle);
                             startActivity(intent);
                             finish();
                         } else {
                             Intent intent = new Intent(SplashActivity.this,
                                     LoginActivity.class);
                             startActivity(intent);
                             finish();
                         }
                     } else {
                         // Unlike the other routes, this one does not finish the splash, so it
                         // stays on the back stack.
                         Intent intent = new Intent(SplashActivity.this,
                                 RegistCodeActivity.class);
                         startActivity(intent);
                     }
                }
            }
        });
    }

    private void showPermissionDialog(String permissionName) {
        // Built only once, so the message keeps the permission name from the first call even when
        // later calls pass another name.
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用" + permissionName + "权限，请手动授予,否则应用无法正常使用")
                    .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转到应用设置界面
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves the app by finishing the splash.
                            finish();
                        }
                    }).create();
        }

        permissionDialog.show();
    }
}
