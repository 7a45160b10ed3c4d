/*
 * Shows a four-digit PIN pad that either sets a new PIN, when the current user has none stored, or
 * checks the stored one. After success it launches a guarded cloned app named by the "path" extra,
 * or opens the activity named by "targetActivity". onCreate and onNewIntent read the extras, set
 * the title and icon, and call initViews, which picks the mode and wires the grid. Grid taps fill
 * inputDigits; at four digits they are compared, and success runs finishWithAnimation, which
 * starts the app through startApp and launchAppAnimation, then slides the panels away. The busy,
 * verified and launching flags are shared across these steps, the animations and the lifecycle
 * callbacks, and they gate input, launching and finishing.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.EditState;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.photo_selector.util.PhotoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.kxqp.ui.multiple.MultiAccountManager;
import com.galtenor.kxqp.user.SecretPwdResetActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.StartCheckUtil;
import com.galtenor.kxqp.util.StoreUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 锁定APP Activity
 *
 */
public class LockAppActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Preferences file "lock_app": holds each user's PIN under "lockPass_" plus userName, and the
	 * older single key "lock_password" that getStoredPassword migrates.
	 */
	private SharedPreferences lockPrefs;
	private SharedPreferences userPrefs;
	/**
	 * Read from USERINFO with the default "no_username", so every session without a stored name
	 * shares one PIN key.
	 */
	private String userName;
	private LinearLayout pwdRow;
	private View rootLayout;
	/**
	 * Stays -1 until initViews runs. 0 means a new PIN is being set (entered twice); 1 means the
	 * stored PIN is being checked.
	 */
	private int mode = -1;
	/**
	 * While true the keypad listener drops every tap. Slide-in and shake clear it when they end;
	 * finishWithAnimation and onPasswordUnlocked leave it set, so the pad stays locked until the
	 * screen closes.
	 */
	private boolean busy = false;
	public LockKeypad keypad;
	private TextView hintText;
	private GridView keypadGrid;
	/**
	 * Digits of the entry in progress, at most four.
	 */
	private ArrayList<Integer> inputDigits;
	/**
	 * In mode 0, holds the first of the two matching entries until the second one is compared.
	 */
	private ArrayList<Integer> firstInputDigits;
	private ImageView backButton;
	private TextView forgetText;
	private TextView resetPwdText;
	/**
	 * Scratch buffer shared by digitsToString, slideOutPad and the keypad listener; each use
	 * clears it first.
	 */
	private StringBuffer digitBuffer;
	private TextView titleText;
	private PreviewImageView iconView;
	/**
	 * Set when the PIN matches, or when a new PIN is saved for a guarded launch.
	 * finishWithAnimation only launches when it is true, and it is returned as "hasChecked".
	 */
	private boolean verified = false;
	/**
	 * Value of the "from" extra. 1 selects the round icon and the priv_sz title, and it is
	 * forwarded to the forgot and reset screens.
	 */
	private int fromType = 0;
	private boolean arm64;
	/**
	 * When true, startApp hands the launch to the companion package through startArm64Activity.
	 */
	private boolean ralArm64;
	/**
	 * Set by startApp. When true, onResume and onStop finish this screen, and the exit animation
	 * does not call finish itself.
	 */
	private boolean launching;
	/**
	 * Cached result of getAppInfo; onNewIntent clears it for a new guarded launch.
	 */
	private GaltenorAppInfo appInfo;
	private LinearLayout pointLayout;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private Context context;
	private ArrayList<ImageView> pointViews;
	/**
	 * Receives each resource id that is assigned inline; finishWithAnimation reads it right after
	 * setting it.
	 */
	private int tmpId = 0;
	private final String logTag = "LockAppActivity";
	/**
	 * what 0 retries a deferred arm64 launch, what 1 hides the MultiAccountManager overlay, and
	 * what 2 finishes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 0: {
					GaltenorAppInfo appInfo = (GaltenorAppInfo) msg.obj;
					if (appInfo != null) {
						boolean useChannel = ChannelInfo.isDownloadBottom(appInfo.getPath());
						// 未就绪时延迟重试
						if (useChannel) {
							// Dropping the pending message first keeps at most one retry queued,
							// so the check repeats every 2500 ms until isDownloadBottom returns
							// false.
							handler.removeMessages(0);
							Message msg1 = handler.obtainMessage(0);
							msg1.obj = appInfo;
							handler.sendMessageDelayed(msg1, 2500);
						} else {
							// The retried launch goes through startApp64 with the path, package
							// and uid carried in the message object.
							PlatSdk.getInstance().startApp64(context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid());
						}
					}
				}
				break;
				case 1:
					MultiAccountManager.getInstance().hide();
				break;
				case 2:
					finish();
				break;
			}
		}
	};
	/**
	 * The two newest back-press times in ms; [1] is the latest. Both start at 0, so the first
	 * press always gets past the 1000 ms check.
	 */
	private long[] backPressTimes = new long[2];

	/**
	 * Returns null when the drawable can't be made into a bitmap. Otherwise it scales the image to
	 * the launcher icon size and clips it to a rounded square with a 12 px radius. When icon_front
	 * decodes, the result is replaced by combineBitmaps of the scaled square bitmap and that
	 * overlay.
	 */
	private Bitmap makeRoundIcon(Drawable drawable) {
		Bitmap bmp = null;
		Bitmap oriBmp = ChannelInfo.drawableToBitmap(drawable);
			if (oriBmp != null) {
				// 72 px is used on SDK 10 and below, because getLauncherLargeIconSize exists only
				// from API 11.
				int iconSize = 72;
				if (Build.VERSION.SDK_INT > 10) {
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					iconSize = activityManager.getLauncherLargeIconSize();
				}
				int icon = R.drawable.icon;
				Drawable d = getResources().getDrawable(icon);
				int w1 = d.getIntrinsicWidth();
				// The size is shrunk only when this app's own icon is wider than the launcher
				// size. Example: launcher size 96, own icon 144, source 192 gives min(144, 192) =
				// 144.
				if (w1 > iconSize && oriBmp.getWidth() != iconSize) {
					iconSize = (w1 < oriBmp.getWidth() ? w1 : oriBmp.getWidth());
				}

				oriBmp = Bitmap.createScaledBitmap(oriBmp, iconSize, iconSize, true);
				bmp = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				final int color = 0xff424242;
				Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, iconSize, iconSize);
				final RectF rectF = new RectF(rect);
				final float roundPx = 12;

				paint.setAntiAlias(true);
				// Clear to transparent, draw the opaque rounded mask, then draw with SRC_IN so
				// source pixels survive only inside the mask.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(oriBmp, rect, rect, paint);

				int icon_front = R.drawable.icon_front;
				if (icon_front != 0) {
					Bitmap bgBmp = BitmapFactory.decodeResource(this.getResources(), icon_front);
					if (bgBmp != null) {
						bmp = ChannelInfo.getInstance().combineBitmaps(oriBmp, bgBmp);
					}
				}
			}
		return bmp;
	}

	/**
	 * Sends an explicit intent to PermissionRequestActivity in the companion package, named as
	 * this package plus ".b64". NEW_TASK is set because the target lives in another package. type
	 * is 2 for an arm64 app; otherwise the VersionManager record is updated when needed and type
	 * is 4.
	 */
	private void startArm64Activity(GaltenorAppInfo appInfo) {
		Log.d(logTag, "startActivity64 path=" + appInfo.getPath()
				+ ", pkg=" + appInfo.getAppPackageName()
				+ ", uid=" + appInfo.getUid());
		Intent startIntent = new Intent();
		String packageName = context.getPackageName() + ".b64";
		ComponentName compName = new ComponentName(packageName, "com.galtenor.kxqp.sdk.PermissionRequestActivity");
		startIntent.setComponent(compName);
		startIntent.setPackage(packageName);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int type = 2;
		if (!appInfo.isArm64()) {
			VersionManager versionManager = VersionManager.getInstance();
			boolean has = versionManager.needsUpdate(appInfo.getAppPackageName(), -1, 0, appInfo.getUid());
			if(has){
				versionManager.update(appInfo.getAppPackageName(), appInfo.getUid());
			}
			type = 4;
		}
		startIntent.putExtra("type", type);
		startIntent.putExtra("path", appInfo.getPath());
		startIntent.putExtra("pkg", appInfo.getAppPackageName());
		startIntent.putExtra("user", appInfo.getUid());
		context.startActivity(startIntent);
	}

	/**
	 * 开启APP
	 * @param appInfo
	 */
	private void startApp(GaltenorAppInfo appInfo, boolean ralArm64, boolean withPlugin) {
		if (appInfo == null) {
			return;
		}

		Log.d(logTag, "startApp " + "arm64=" + appInfo.isArm64() + ", ralArm64=" + ralArm64);
		launching = true;
		{
			if (ralArm64) {
				startArm64Activity(appInfo);
			} else {
				if (appInfo.isArm64()) {
					boolean useChannel = ChannelInfo.isDownloadBottom(appInfo.getPath());
					if (ChannelInfo.isArm64Available() && !useChannel) {
						VersionManager versionManager = VersionManager.getInstance();
						// The per-architecture record is refreshed first, so the apkPath read next
						// reflects the update.
						boolean has = versionManager.needsUpdateForArch(appInfo.getAppPackageName(), -1, 0, appInfo.getUid(), appInfo.isArm64());
						if(has){
							versionManager.updateForArch(appInfo.getAppPackageName(), appInfo.getUid(), appInfo.isArm64());
						}
						AppInfo data = versionManager.getAppInfo(appInfo.getAppPackageName(), appInfo.getUid());
						PlatSdk.getInstance().startApp(context, data.apkPath,
								appInfo.getAppPackageName(), appInfo.getUid(), withPlugin);
					} else {
						// The arm64 start is not possible yet, so handler message 0 re-checks it
						// every 2500 ms.
						handler.removeMessages(0);
						Message msg = handler.obtainMessage(0);
						msg.obj = appInfo;
						handler.sendMessageDelayed(msg,2500);
					}
				} else {
					PlatSdk.getInstance().startApp(context, appInfo.getPath(), appInfo.getAppPackageName(),
							appInfo.getUid(), withPlugin);
				}
			}
		}
	}

	/**
	 * Reached in mode 0 once both entries match; busy stays true.
	 */
	private void onPasswordUnlocked(String digits) {
		busy = true;
		if (!TextUtils.isEmpty(digits)) {
			// commit writes synchronously, so a later getStoredPassword sees the new PIN at once.
			lockPrefs.edit().putString("lockPass_" + userName, digits).commit();
		}
		// A new PIN opens the app that the screen guards, as a right PIN does.
		if (getIntent().getStringExtra("path") != null) {
			verified = true;
			finishWithAnimation();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		lockPrefs.getString("lock_email", null);
		if (bundle != null) {
			String targetActivity = bundle.getString("targetActivity", null);
			if (targetActivity != null) {
				try {
					Intent intent = new Intent();
					// The target is resolved in this package, and any launch failure is swallowed,
					// so an unknown class name just closes the screen.
					ComponentName comp = new ComponentName(this.getPackageName(), targetActivity);
					intent.setComponent(comp);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		}
		finish();
	}

	/**
	 * Does nothing on null or empty, so pressing delete on an empty pad is harmless.
	 */
	private void removeLastDigit(List<Integer> list) {
		if (list != null && list.size() > 0) {
			list.remove(list.size() - 1);
		}
	}

	/**
	 * Null or empty strings never match, so an unset stored PIN can't be matched.
	 */
	private boolean isSamePassword(String password1, String password2) {
		return !TextUtils.isEmpty(password1)
				&& !TextUtils.isEmpty(password2)
				&& password1.equals(password2);
	}

	/**
	 * Concatenates the digits, e.g. [1,0,2,9] gives "1029". Returns null for a null or empty list.
	 */
	private String digitsToString(List<Integer> digits) {
		digitBuffer.delete(0, digitBuffer.length());

		String str = null;

		if (digits != null && digits.size() > 0) {
			for (Integer val : digits) {
				digitBuffer.append(val + "");
			}
			str = digitBuffer.toString();
		}
		return str;
	}

	/**
	 * Runs from both onCreate and onNewIntent, so it recreates the digit lists and rebinds the
	 * grid, dropping any partial entry. forgetText, resetPwdText, the prefs and userName must
	 * already be set.
	 */
	private void initViews() {
		// mode must be set before initHintText, because keypad.initHint reads it.
		mode = TextUtils.isEmpty(getStoredPassword()) ? 0 : 1;
		if (mode == 1) {
			keypad.showForgetText();
			resetPwdText.setVisibility(View.VISIBLE);
			keypad.underlineResetText();
			resetPwdText.getPaint().setAntiAlias(true);
		}

		inputDigits = new ArrayList<Integer>();
		firstInputDigits = new ArrayList<Integer>();
		digitBuffer = new StringBuffer();

		keypadGrid = (GridView) findViewById(tmpId = R.id.gridview_num);

		topLayout = (RelativeLayout) findViewById(tmpId = R.id.top_layout);
		bottomLayout = (RelativeLayout) findViewById(tmpId = R.id.bottom_layout);
		pwdRow = (LinearLayout) findViewById(tmpId = R.id.middle_layout);
		backButton = (ImageView) findViewById(tmpId = R.id.ib_back);
		backButton.setImageResource(tmpId = R.drawable.button_back_normal);
		backButton.setOnClickListener(this);
		backButton.setTag("LockAppActivity_back");

		initHintText();
		setKeypadAdapter();

		pointLayout = (LinearLayout) findViewById(tmpId = R.id.point_layout);
		View tvNote = findViewById(tmpId = R.id.logout_note);
		if (tvNote != null) {
			// The logout note appears only when the "action" extra is "logout_check".
			tvNote.setVisibility("logout_check".equals(getIntent().getStringExtra("action"))
					? View.VISIBLE : View.GONE);
		}
		initPointDots();
		setKeypadListener();

		setClickListeners();
	}

	/**
	 * Off the UI thread, it checks StartCheckUtil.needsUpdate and whether the clone is running.
	 * The overlay is shown on the UI thread only when an update is needed or the app is not
	 * running, and message 1 hides it after 60 s.
	 */
	private void launchAppAnimation(final GaltenorAppInfo info) {
		if (info == null) {
			return;
		}

		final MultiAccountManager manager = MultiAccountManager.getInstance();
		Log.d(logTag, "launchAppAnimation instance = " + manager);
		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				StartCheckUtil startCheckUtil = StartCheckUtil.getInstance();
				boolean rst = startCheckUtil.needsUpdate(context, info);
				if (rst || !PlatSdk.getInstance().isAppRunning(context, info.getAppPackageName(), info.getUid())) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							manager.show(context, rootLayout, info.getAppName());
							manager.setAppInfo(info);
							Drawable logoDrawable = new BitmapDrawable(StoreUtil.getAppIcon(appInfo, context));
							manager.setIcon(context, logoDrawable);
							// Removing pending hides first means a repeated show gets a full fresh
							// 60 s.
							handler.removeMessages(1);
							handler.sendEmptyMessageDelayed(1, 60000);
						}
					});
				}
			}
		});
	}

	/**
	 * Locks input and moves the PIN row left by the screen width over 500 ms; slideInPad then
	 * brings it back with the new hint.
	 */
	private void slideOutPad(final String hint) {
		busy = true;
		digitBuffer.delete(0, digitBuffer.length());
		for (Integer val : inputDigits) {
			digitBuffer.append(val + "");
		}
		ObjectAnimator outAnim = ObjectAnimator.ofFloat(pwdRow, "translationX", 0f, -getScreenSize(0));
		outAnim.setInterpolator(new AccelerateInterpolator(3));
		outAnim.setDuration(500);
		outAnim.start();
		outAnim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				slideInPad(hint);
			}
		});
	}

	/**
	 * An empty hint keeps the current text. Dots and digits are cleared before the row slides in
	 * from the right edge, and input is unlocked only when the slide ends.
	 */
	private void slideInPad(String hint) {
		if (!TextUtils.isEmpty(hint)) {
			hintText.setText(hint);
		}

		resetPointDots();

		inputDigits.clear();

		ObjectAnimator inAnim1 = ObjectAnimator.ofFloat(pwdRow, "translationX", getScreenSize(0), 0f);
		inAnim1.setInterpolator(new AccelerateInterpolator(3));
		inAnim1.setDuration(500);
		inAnim1.start();
		inAnim1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				busy = false;
			}
		});
	}

	/**
	 * The forgot link sends from, the phone number, editable=false and the launch extras.
	 */
	private void setClickListeners() {
		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LockAppActivity.this, ForgetSecretPwdActivity.class);
				intent.putExtra("from", fromType);
				intent.putExtra("phone_number", PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER));
				intent.putExtra("editable",false);
                Bundle bun = getIntent().getExtras();

				if(bun != null) {
                    // getExtras returns a copy, so removing "path" here leaves this activity's own
                    // intent and its pending launch unchanged.
                    bun.remove("path");
                    intent.putExtras(bun);
                }
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		resetPwdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openResetPassword();
			}
		});
	}

	/**
	 * Only "from" is passed to the reset screen; the launch extras stay with this activity.
	 */
	private void openResetPassword() {
		int transitionLeftOut = R.anim.slide_left_out;
		int transitionLeftIn = R.anim.slide_left_in;

		Intent intent = new Intent(this, SecretPwdResetActivity.class);
		intent.putExtra("from", fromType);
		startActivity(intent);
		overridePendingTransition(transitionLeftIn, transitionLeftOut);
	}

	/**
	 * Grid positions 0–8 are digits 1–9, 9 is the left key, 10 is digit 0 and 11 is delete.
	 */
	private void setKeypadListener() {
		keypadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (busy) {
					return;
				}

				if (position < 9 || position == 10) {
					inputDigits.add(inputDigits.size(),
										position < 9 ? (position + 1) : 0);

					// A fifth digit is removed again and ignored; input is only accepted in groups
					// of four.
					if (inputDigits.size() > 4) {
						inputDigits.remove(inputDigits.size() - 1);
						return;
					}

					updatePointDots();

					if (inputDigits.size() == 4) {
						digitBuffer.delete(0, digitBuffer.length());
						for (Integer val : inputDigits) {
							digitBuffer.append(val + "");
						}

						if (mode == 0) {
							// First pass in mode 0: the four digits move into firstInputDigits and
							// the entry is cleared, so the size check below shows the "enter
							// again" prompt. Second pass: both hold four digits and are compared.
							// Example: 1234 then 1234 saves "1234"; 1234 then 1243 clears the
							// first entry and restarts with the error hint.
							if (firstInputDigits.size() != 4) {
								int index = 0;
								for (Integer val : inputDigits) {
									firstInputDigits.add(index++, val);
								}
								inputDigits.clear();
							}
							if (inputDigits.size() != 4) {
								slideOutPad(getResources().getString(R.string.setting_pwd_two));
							} else {
								String firstStr = digitsToString(firstInputDigits);
								String secondStr = digitsToString(inputDigits);
								if (isSamePassword(firstStr, secondStr)) {
									onPasswordUnlocked(digitsToString(inputDigits));
								} else {
									firstInputDigits.clear();
									slideOutPad(getResources().getString(R.string.setting_error));
								}
							}
						} else if (mode == 1) {
							// Mode 1: a match marks verified and exits through the launch path; a
							// mismatch shakes the row and clears it.
							String pwd = getStoredPassword();
							if (isSamePassword(pwd, digitsToString(inputDigits))) {
								verified = true;
								finishWithAnimation();
							} else {
								shakeAndReset();
							}
						}
					}
				}

				// Positions 9 and 11 fall through the digit branch without adding a digit.
				if (position == 9) {
					keypad.onLeftKeyClick();
				}

				if (position == 11) {
					onDeleteDigit();
				}
			}
		});
	}

	/**
	 * Trims only the current entry; in mode 0 a finished first entry is kept.
	 */
	private void onDeleteDigit() {
		if (mode == 0) {
			firstInputDigits.size();
		}

		removeLastDigit(inputDigits);
		updatePointDots();
	}

	/**
	 * Returns "" when no PIN exists. If the per-user key is empty but the older "lock_password"
	 * holds a value, that value moves to the current userName and the old key is blanked.
	 */
	private String getStoredPassword() {
		String pwd = lockPrefs.getString("lockPass_" + userName,"");
		if (TextUtils.isEmpty(pwd)) {
			String oldPwd = lockPrefs.getString("lock_password", "");
			if (!TextUtils.isEmpty(oldPwd)) {
				SharedPreferences.Editor editor = lockPrefs.edit();
				editor.putString("lockPass_" + userName, oldPwd);
				editor.putString("lock_password", "");
				editor.commit();
				pwd = oldPwd;
			}
		}

		return pwd;
	}

	/**
	 * Reached on a correct PIN, on a new PIN for a guarded launch, and on back while unverified.
	 * When verified with a "path", it resolves appInfo and either shows GmsDialog or launches
	 * directly; without a "path" it opens targetActivity. The exit animation always runs.
	 */
	private void finishWithAnimation() {
		boolean handledByDialog = false;
		if (verified) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String path = bundle.getString("path");
				String packageName = bundle.getString("packageName");
				final int uid = bundle.getInt("uid");
				final boolean withPlugin = bundle.getBoolean("withPlugin", false);
				final String targetActivity = bundle.getString("targetActivity");
				if (path != null) {
					getAppInfo(context, bundle);
					// In the "settings" prefs, the dialog is considered only when speed_mode_on is
					// set and packageName + "_never_remind" is not.
					final SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
					final boolean speedModeOn = sp.getBoolean("speed_mode_on", false);
					final boolean notRemindSpeedMode = sp.getBoolean(packageName + "_never_remind", false);
					if (speedModeOn && !notRemindSpeedMode) {
						boolean needShowGms = ChannelInfo.getInstance().needsGms(packageName, context);
						if (ChannelInfo.getInstance().isGmsEnabled(context) && needShowGms) {
							GmsDialog gmsDialog = new GmsDialog();
							gmsDialog.init(context);
							// Cancel closes the screen; confirm launches whatever option is
							// chosen. handledByDialog stops the animation end from finishing while
							// the dialog is up.
							gmsDialog.show(packageName, uid, new GmsDialog.GmsDialogCallback() {
								@Override
								public void onCancel() {
									finish();
								}

								@Override
								public void onConfirm(int option) {
									//增加动画
									launchAppAnimation(appInfo);
									startApp(appInfo, ralArm64, withPlugin);
								}
							});
							handledByDialog = true;
						} else {
							launchAppAnimation(appInfo);
							startApp(appInfo, ralArm64, withPlugin);
						}
					} else {
						launchAppAnimation(appInfo);
						startApp(appInfo, ralArm64, withPlugin);
					}

				}
				else {
					if (targetActivity != null) {
						try {
							Intent intent = new Intent();
							ComponentName comp = new ComponentName(context.getPackageName(), targetActivity);
							intent.setComponent(comp);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception ex) {
						}
					}
				}
			}
		}

		busy = true;

		// The top panel rises by half the screen height while the bottom panel drops and the row
		// fades, all over 550 ms.
		ObjectAnimator translateAnim = ObjectAnimator.ofFloat(topLayout, "translationY", 0f, -getScreenSize(1) / 2);
		translateAnim.setDuration(550);

		int[] location = new int[2];
		bottomLayout.getLocationOnScreen(location);
		int bottomHeight = getScreenSize(1) / 2;
		int allHeight = getScreenSize(1);
		// The bottom panel moves by the larger of the distance from its top to the screen bottom
		// and half the height. Example: height 1920 with the top at 1200 gives max(720, 960) =
		// 960.
		int bottomLocation = (allHeight - location[1]) > bottomHeight ? (allHeight - location[1]) : bottomHeight;
		ObjectAnimator translateAnim2 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, bottomLocation);
		translateAnim2.setDuration(550);

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pwdRow, "alpha", 1f, 0f);
		alphaAnim.setDuration(550);

		AnimatorSet set = new AnimatorSet();
		set.play(translateAnim).with(translateAnim2).with(alphaAnim);
		final boolean showingDialog = handledByDialog;
		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// When a launch or the dialog is pending, finishing is left to onResume, onStop or
				// the dialog callback.
				if (!showingDialog && !launching) {
					// For a logout check, result code 1 reports hasChecked; after an unverified
					// back press it is false.
					if ("logout_check".equals(getIntent().getStringExtra("action"))) {
						Intent data = new Intent();
						data.putExtra("hasChecked", verified);
						setResult(1, data);
					}
					finish();
				}
			}
		});
		set.start();

		tmpId = R.anim.lock_alpha;
		// lock_alpha is the exit transition; there is no enter animation.
		overridePendingTransition(0, tmpId);
	}

	/**
	 * Marks the entered dots as errors and shakes the row through 0, -14, 10, -14 and back to 0 px
	 * in four chained 80 ms steps. At the end the entry and dots are cleared and input is
	 * unlocked.
	 */
	private void shakeAndReset() {
		busy = true;

		showErrorDots();

		ObjectAnimator anim0 = ObjectAnimator.ofFloat(pwdRow, "translationX", 0, -14f);
		anim0.setDuration(80);

		ObjectAnimator anim1 = ObjectAnimator.ofFloat(pwdRow, "translationX", -14, 10f);
		anim1.setDuration(80);

		ObjectAnimator anim2 = ObjectAnimator.ofFloat(pwdRow, "translationX", 10, -14f);
		anim2.setDuration(80);

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(pwdRow, "translationX", -14, 0f);
		anim3.setDuration(80);

		AnimatorSet set = new AnimatorSet();
		set.play(anim1).after(anim0);
		set.play(anim2).after(anim1);
		set.play(anim3).after(anim2);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				inputDigits.clear();
				resetPointDots();
				busy = false;
			}
		});
	}

	/**
	 * Enabling the first n dots marks how many digits are entered; this needs the four children
	 * made by initPointDots.
	 */
	private void updatePointDots() {
		resetPointDots();
		for (int i = 0; i < inputDigits.size(); i++) {
			pointLayout.getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * Re-applies the theme drawable to all four dots and disables them, which also undoes the
	 * error marks.
	 */
	private void resetPointDots() {
		if (pointLayout == null) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			View pointView = pointLayout.getChildAt(i);
			ViewUtil.applyDrawable(pointView, BlueThemeUtil.getDrawable(context, "little_circle_select"), "point");
			pointLayout.getChildAt(i).setEnabled(false);
		}
	}

	/**
	 * Builds four dots; each after the first gets a 36 px left margin.
	 */
	private void initPointDots() {
		if (pointLayout == null) {
			return;
		}
		pointLayout.removeAllViews();
		pointViews = new ArrayList<ImageView>();

		for (int i = 0; i < 4; i++) {
			ImageView pointView = new ImageView(this);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(36,0,0,0);
			}
			pointView.setLayoutParams(lp);
			ViewUtil.applyDrawable((View) pointView, BlueThemeUtil.getDrawable(context, "little_circle_select"), "point");
			pointView.setEnabled(false);
			pointLayout.addView(pointView);
		}
	}

	/**
	 * hintText must be assigned before keypad.initHint, which writes to it.
	 */
	private void initHintText() {
		hintText = (TextView) findViewById(tmpId = R.id.textview_hint);
		keypad.initHint();
	}

	private void setKeypadAdapter() {
		// Each cell is inflated fresh and convertView is ignored. Position 9 gets no key
		// background.
		keypadGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return keypad.getKeyCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = BlueThemeUtil.inflateView(context, "pwd_item");

				TextView keyText = (TextView) convertView.findViewById(tmpId = R.id.locker_pwd_number_fg);
				keypad.styleKey(keyText);

				ImageView bkView = (ImageView) convertView.findViewById(tmpId = R.id.locker_pwd_number_bg);
				if (position != 9) {
					ViewUtil.applyDrawable((View) bkView, BlueThemeUtil.getDrawable(context, "lock_bg_name"), "img");
				}

				if (position < 9) {
					keyText.setText("" + (position + 1));
				}

				if (position == 9) {
					keypad.setupLeftKey(keyText);
				}

				if (position == 10) {
					keyText.setText("0");
				}

				if (position == 11) {
					keypad.setupDeleteKey(keyText, bkView);
				}

				return convertView;
			}

		});
	}

	/**
	 * 0 returns the width in pixels; any other value returns the height.
	 */
	public int getScreenSize(int type) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (type == 0) {
			return screenWidth;
		} else {
			return screenHeight;
		}
	}

    /**
     * The result is cached after the first non-null lookup, until a new guarded launch. The bundle
     * must not be null, and the lookup uses the uid and packageName extras with the arm64 flag.
     * ralArm64 is copied onto the found info.
     */
    GaltenorAppInfo getAppInfo(Context context, Bundle bundle) {
		if (appInfo == null) {
			GaltenorAppInfo info = InitialData.getInstance(context)
					.getGaltenorAppInfoArch(-1, bundle.getInt("uid"), bundle.getString("packageName"), arm64);
			// Type -1 finds only the type-5 apps; a clone added from the device is type 1.
			if (info == null) {
				info = InitialData.getInstance(context)
						.getGaltenorAppInfoArch(1, bundle.getInt("uid"), bundle.getString("packageName"), arm64);
			}
			appInfo = info;
			if (info != null) {
				info.setRalArm64(ralArm64);
			}
		}
		return appInfo;
	}

	/**
	 * Only the dots for digits already entered are marked.
	 */
	public void showErrorDots() {
		for (int i = 0; i < inputDigits.size(); i++) {
			tmpId = R.drawable.little_circle_error;
			pointLayout.getChildAt(i).setBackgroundResource(tmpId);
		}
	}

	/**
	 * A second press within 1000 ms of the previous one is ignored. An unverified screen exits
	 * through the animation without launching; once verified, back does nothing, because super is
	 * never called.
	 */
	@Override
	public void onBackPressed() {
		backPressTimes[0] = backPressTimes[1];
		backPressTimes[1] = System.currentTimeMillis();
		if (backPressTimes[1] - backPressTimes[0] < 1000) { //短时间内按了多次返回键
			return;
		}
		if (!verified) {
			finishWithAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button carries this tag.
		String tag = (String) v.getTag();
		if ("LockAppActivity_back".equals(tag)) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keypad is created before any views, because initViews and the adapter call into it.
		context = this;
		keypad = new DefaultLockKeypad();
		setContentView(BlueThemeUtil.inflateView(context, "activity_lock"));
		fromType = getIntent().getIntExtra("from", 0);
		arm64 = getIntent().getBooleanExtra("arm64", false);
		ralArm64 = getIntent().getBooleanExtra("ralArm64", false);
		rootLayout = (View) findViewById(R.id.lock_RelativeLayout1);
		keypad.onRootView(rootLayout);
		ViewUtil.applyDrawable(rootLayout, BlueThemeUtil.getDrawable(context, "lock_bg"), "lock_RelativeLayout1");

		titleText = (TextView) findViewById(tmpId = R.id.title);

		Bundle bundle = getIntent().getExtras();
		String str = null;
		if (bundle != null) {
			str = bundle.getString("path");
		}

		if (str != null) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			titleText.setText(fromType == 1 ? R.string.priv_sz
					: R.string.security_lock);
		}

		iconView = (PreviewImageView) findViewById(R.id.iv_lock_app_img);
		// An iconPath containing a separator is decoded as a 72×72 file; otherwise it is parsed as
		// a resource id. A null bitmap, a bad number or any other failure falls back to
		// default_icon.
		if (str != null) {
			String iconPath = bundle.getString("iconPath");
			Drawable drawable = null;
			if (!TextUtils.isEmpty(iconPath)) {
				try {
					if (iconPath != null && iconPath.contains(File.separator)) {
						Bitmap bitmap = PhotoHelper.decodeBitmap(iconPath, 72, 72);
						if (bitmap != null) {
							drawable = new BitmapDrawable(bitmap);
						}
						else {
							throw new NullPointerException();
						}
					} else {
						drawable = context.getResources().getDrawable(Integer.valueOf(iconPath));
					}
				} catch (Exception e) {
				}
			}
			if (drawable == null) {
				drawable = context.getResources().getDrawable(R.drawable.default_icon);
			}
			if (fromType == 1) {
				Bitmap bitmapRound = makeRoundIcon(drawable);
				iconView.setImageDrawable(new BitmapDrawable(bitmapRound));
			} else {
				// For fromType other than 1, the icon view is fed the resolved app info instead of
				// a drawable.
				iconView.setImageDrawable(null);
				ArrayList<GaltenorAppInfo> list = new ArrayList<>(1);
				GaltenorAppInfo appInfo = getAppInfo(context, getIntent().getExtras());
				list.add(appInfo);
                iconView.setmDatas(list);
            }
		} else {
			if (fromType == 1) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.lock_window));
            } else {
				ViewUtil.applyDrawable(iconView, BlueThemeUtil.getDrawable(context, "lock_lock"), "lock_lock");
			}
		}

		// The prefs and userName are loaded before initViews, because getStoredPassword needs
		// them.
		lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
		userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
		userName = userPrefs.getString("USER_NAME", "no_username");
		forgetText = (TextView) findViewById(tmpId = R.id.forget_text);

		resetPwdText = (TextView) findViewById(tmpId = R.id.reset_secret_pwd);

        initViews();
	}

	/**
	 * Clears the digit lists, dots and buffer, and resets verified.
	 */
	@Override
	protected void onDestroy() {
		if (pointLayout != null) {
			pointLayout.removeAllViews();
		}

		if (inputDigits != null) {
			inputDigits.clear();
		}

		if (firstInputDigits != null) {
			firstInputDigits.clear();
		}

		if (digitBuffer != null) {
			digitBuffer.delete(0, digitBuffer.length());
		}

		verified = false;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new guarded launch replaces the one this screen was opened for. The forgotten-PIN
		// screen's return carries no "path", so the launch it came from stays.
		if (intent != null && intent.getStringExtra("path") != null) {
			setIntent(intent);
			appInfo = null;
		}

		String str = null;
		if (intent != null) {
			// When the new intent has no "path", getIntent is still the earlier one, so these
			// flags are re-read from it.
			fromType = getIntent().getIntExtra("from", 0);
			arm64 = getIntent().getBooleanExtra("arm64", false);
			ralArm64 = getIntent().getBooleanExtra("ralArm64", false);

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				str = bundle.getString("path");
			}
		}

		if (str != null) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			titleText.setText(tmpId = fromType == 1 ? R.string.priv_sz
					: R.string.security_lock);
		}

		// The icon comes from the APK file itself; sourceDir and publicSourceDir are pointed at it
		// so loadIcon can read the archive's resources.
		if (str != null) {
			PackageManager pm = getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageArchiveInfo(str, PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				if (Build.VERSION.SDK_INT >= 8) {
					appInfo.sourceDir = str;
					appInfo.publicSourceDir = str;
				}
				try {
					Drawable drawable = appInfo.loadIcon(pm);
					if (fromType == 1) {
						Bitmap bitmapRound = makeRoundIcon(drawable);
						iconView.setImageDrawable(new BitmapDrawable(bitmapRound));
					} else {
                        iconView.setImageDrawable(null);
                        ArrayList<GaltenorAppInfo> list = new ArrayList<>(1);
                        GaltenorAppInfo appInfo1 = getAppInfo(context, getIntent().getExtras());
                        list.add(appInfo1);
                        iconView.setmDatas(list);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (fromType == 1) {
                iconView.setImageDrawable(getResources().getDrawable(tmpId = R.drawable.lock_window));
            } else {
                ViewUtil.applyDrawable(iconView, BlueThemeUtil.getDrawable(context, "lock_lock"), "lock_lock");
            }
		}

		// Re-evaluates the mode and clears the entry for the new launch.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A launch has started and the user returned here, so the lock screen is closed.
		if (launching) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a launch, or when opened from a shortcut, leaving the screen closes it. If
		// EditState.active, the overlay is hidden at once.
		if (launching || getIntent().getBooleanExtra("fromShortCut", false)) {
			if (EditState.active) {
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			}
			finish();
		}
	}

	/**
	 * Uses every default hook unchanged.
	 */
	public class DefaultLockKeypad extends LockKeypad {

	}

	/**
	 * Inner, non-static hook set that reads the activity's fields; a subclass can change the key
	 * layout, hint and styling.
	 */
	public abstract class LockKeypad {
		/**
		 * 显示忘记密码
		 */
		public void showForgetText() {
			forgetText.setVisibility(View.VISIBLE);
		}

		/**
		 * 重置密码文本加下划线
		 */
		public void underlineResetText() {
			resetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		/**
		 * Clears the label and puts lock_back at its minimum size as the left compound drawable.
		 */
		public void setupDeleteKey(final TextView keyView, ImageView bkView)  {
			keyView.setText("");
			Drawable d = BlueThemeUtil.getDrawable(context, "lock_back");
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			keyView.setCompoundDrawables(d, null, null, null);
		}

		public void setupLeftKey(TextView keyView) {
			keyView.setText("");
		}

		/**
		 * Called for grid position 9; empty by default.
		 */
		public void onLeftKeyClick() {

		}

		/**
		 * Mode 1: the hint is blank, and it is hidden when the screen height is at least 360 dp in
		 * pixels. Mode 0: the hint shows the setting_pwd prompt.
		 */
		public void initHint() {
			if(mode == 1){
				hintText.setText("");
                if(DisplayUtil.dipToPx(context, 360) <= DisplayUtil.getScreenSize(context).y){
                    hintText.setVisibility(View.GONE);
                }
			}else{
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(tmpId = R.string.setting_pwd);
			}
		}

		public void styleKey(TextView keyView) {
			// 28 is read as sp, the default unit of setTextSize.
			keyView.setTextSize(28);
			ViewUtil.applyTextColor(keyView, BlueThemeUtil.getColor(context, "app_title_white"), "tv");
		}

		/**
		 * Must stay 12 to match the positions handled by the adapter and the listener.
		 */
		public int getKeyCount() {
			return 12;
		}

		/**
		 * Called from onCreate with the root layout; empty by default.
		 */
		public void onRootView(View v){

		}
	}
}
