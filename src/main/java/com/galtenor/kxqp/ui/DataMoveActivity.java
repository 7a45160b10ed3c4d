/*
 * Runs a two-phone app data transfer screen in which this device takes one of two roles. In the
 * old role, DeviceSearcher finds peers, the user picks one, and zipMoveData packs APKs, icons and
 * preference files into movedata.zip before ClientCharTcp and ClientTcp connect to the peer. In
 * the new role, startMatching opens ServerTcp and ServerCharTcp, records both ports in portMap,
 * and once both are known starts a TcpSearchTask with this device's name, model, package list and
 * ports. After a file is received, stageMoveFiles unpacks it, importLeadingData restores
 * preference files and offers APK installs, and restoreMultiApps with installNextMultiApp re-adds
 * apps one uid at a time. Background threads and network helpers report only through the single
 * handler, so all UI changes and shared state (deviceRole, portMap, deviceList, multiAppQueue) are
 * touched on the thread that created the activity.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.GameJNI;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.adapter.ApkListAdapter;
import com.galtenor.kxqp.adapter.DeviceListAdapter;
import com.galtenor.kxqp.bean.ApkBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.appmanager.AppInfoManager;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.server.ClientCharTcp;
import com.galtenor.kxqp.server.ClientTcp;
import com.galtenor.kxqp.server.DeviceSearcher;
import com.galtenor.kxqp.server.ServerCharTcp;
import com.galtenor.kxqp.server.ServerDialogUtil;
import com.galtenor.kxqp.server.ServerTcp;
import com.galtenor.kxqp.server.TcpSearchTask;
import com.galtenor.kxqp.swipe.CacheAppUtils;
import com.galtenor.kxqp.util.ApkInstaller;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.DirUtil;
import com.galtenor.kxqp.util.FileCopier;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ZipUtil;
import com.galtenor.kxqp.widget.CustomProgressGzp;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click and list-item listener; onClick dispatches on the integer tag each
 * clickable view carries, not on view ids, so setOldDeviceButton and setNewDeviceButton change
 * what a button does by changing its tag.
 */
public class DataMoveActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "DataMoveActivity";
	/**
	 * Set to this in onCreate and read everywhere, including inside background Runnables, so no
	 * method that uses it may run before onCreate has assigned it.
	 */
	private Context activityContext;
	private View rootView = null;
	/**
	 * Time of the last click that onClick accepted; any click within 500 ms of it is dropped.
	 */
	private long lastClickTime;

	// 控件
	private View backButton;
	private View refreshButton;
	private TextView newDeviceTab;
	private TextView oldDeviceTab;
	/**
	 * The old/new tab row; animateHideToggle shrinks it to nothing and sets it GONE once sending
	 * or receiving begins.
	 */
	private View toggleButtonLayout;
	private TextView searchTitle;
	private ImageView searchAnimView;
	private FrameLayout roundCenterAnim;
	private View oldDeviceContent;
	private View newDeviceContent;
	/**
	 * Old-device send progress bar, made visible and updated from each MSG_FILE_SEND_PROGRESS
	 * message, hidden again on send success or failure.
	 */
	private CustomProgressGzp sendProgress;
	/**
	 * Made visible and clickable only when the launching intent's "from" extra equals "hello"; its
	 * click takes tag 120 in onClick.
	 */
	private View enterMainView;
	private View containerLayout;

	// 列表
	private ListView deviceListView;
	private View oldDeviceScroll;
	private View newDeviceScroll;
	private View wifiNotConnectedView;

	// 底部操作按钮
	private TextView newDeviceButton;
	private TextView oldDeviceButton;
	private View oldDeviceBottom;
	private View newDeviceBottom;

	// 进度
	private LoadingDialog importDialog;
	/**
	 * New-device receive progress bar; the first MSG_FILE_RECEIVE_PROGRESS that finds it GONE also
	 * hides the tabs and starts the pulse.
	 */
	private CustomProgressGzp receiveProgress;
	private LoadingDialog multiAppDialog;
	/**
	 * Value of the "from" intent extra, read in onCreate before initViews uses it.
	 */
	private String fromSource;
	/**
	 * Shown while zipMoveData runs and dismissed by handleZipOK or handleZipError.
	 */
	private LoadingDialog preparingDialog;

	/**
	 * Backs the list inside installDialog; it is built over apkList, and onResume calls
	 * notifyDataSetChanged after removing entries from apkList.
	 */
	private ApkListAdapter appListAdapter;
	private Dialog installDialog;

	/**
	 * Wraps deviceList for the device ListView; onClick and onItemClick read the selected entry
	 * through its getList.
	 */
	private DeviceListAdapter deviceAdapter;
	/**
	 * Either MSG_OLD_DEVICE_MODE or MSG_NEW_DEVICE_MODE; it picks which char channel gets
	 * "back_out_layout" in exitDataMove, which channel onResume re-binds, and how
	 * NetworkChangeReceiver reacts to connectivity changes.
	 */
	private String deviceRole;
	private TcpSearchTask tcpSearchTask;
	/**
	 * The '='-joined package list taken from the selected device entry in onClick; zipMoveData
	 * skips copying any package found in it and checks it for the ".b32" marker.
	 */
	private String oldDevicePkgs;
	/**
	 * The first CONNECTIVITY_CHANGE delivery after registration in onCreate is dropped, so that
	 * registration alone does not restart searching or matching.
	 */
	private boolean ignoreFirstConnectivity = true;

	/**
	 * Address and ports of the selected peer, copied from its DeviceEntry in onClick;
	 * newDevicePort feeds ClientTcp for the file, newDevicePort2 feeds ClientCharTcp, and a port
	 * of 0 or less means that channel is not opened.
	 */
	private String newDeviceIp;
	private int newDevicePort;
	private int newDevicePort2;
	private ClientTcp newDeviceClient;
	/**
	 * Current DeviceSearcher thread; every new search stops the previous one first.
	 */
	private DeviceSearcher deviceSearchThread;
	private ServerTcp tcpServer;
	/**
	 * Guards registerExtReceiver and unregisterExtReceiver so the receiver is registered at most
	 * once and never unregistered when not registered.
	 */
	private boolean extReceiverRegistered = false;

	/**
	 * Text-message server on the new device; used to send "next_step_01", "import_data_success"
	 * and "back_out_layout" to the peer.
	 */
	private ServerCharTcp tcpServerChar;
	/**
	 * Text-message client on the old device, created in handleZipOK when the peer advertised a
	 * second port.
	 */
	private ClientCharTcp sendSettingSender;
	/**
	 * Holds "port" from ServerTcp and "port2" from ServerCharTcp; allowPortNextStep starts the TCP
	 * search only when both keys are present, and startMatching clears it so a rematch waits for
	 * fresh ports.
	 */
	private Map<String, Integer> portMap = new HashMap<String, Integer>();

	/**
	 * Result of the last device search; onDevicesFound removes the entry carrying this device's
	 * own Wi-Fi address before showing it.
	 */
	private List<DeviceSearcher.DeviceEntry> deviceList = new ArrayList<DeviceSearcher.DeviceEntry>();
	/**
	 * Set when the prompt dialog starts installing the ext package, so onResume checks which
	 * offered APKs have become launchable even if installDialog is not showing.
	 */
	private boolean pendingInstall;
	/**
	 * APKs offered for install after an import; onResume removes each one whose package now has a
	 * launch intent.
	 */
	private ArrayList<ApkBean> apkList;

	/**
	 * Message codes for handler. The handler is private and only handed to the ServerTcp,
	 * ServerCharTcp, ClientTcp, ClientCharTcp and TcpSearchTask instances, so codes this class
	 * never sends, such as the progress and file result ones, can only arrive from those helpers.
	 */
	private static final int MSG_DEVICE_SEARCH_OK = 100;
	private static final int MSG_SEND_UDP_BROADCAST = 102;
	private static final int MSG_SEARCH_TCP_FINISH = 103;
	private static final int MSG_ZIP_OK = 104;
	private static final int MSG_ZIP_ERROR = 105;
	private static final int MSG_FILE_RECEIVE_OK = 107;
	private static final int MSG_FILE_RECEIVE_FAIL = 108;
	private static final int MSG_FILE_SEND_OK = 109;
	private static final int MSG_FILE_SEND_FAIL = 110;
	private static final int MSG_HOST_FOUND = 111;
	private static final int MSG_FILE_SEND_PROGRESS = 112;
	private static final int MSG_FILE_RECEIVE_PROGRESS = 113;
	private static final int MSG_UNZIP_OK = 114;
	private static final int MSG_UNZIP_ERROR = 115;
	private static final int MESSAGE_MULTI_APP = 116;
	private static final int MSG_APP_INSTALL_FINISH = 117;
	private static final int MSG_LOAD_SUCCESS = 118;
	private static final int MSG_SERVER_TCP_OK = 121;
	private static final int MSG_SERVER_PORT_IN_USE = 122;
	private static final int MSG_ZIP_EMPTY = 123;
	private static final int MSG_SERVER_CHAR_TCP_OK = 124;
	private static final int MSG_CHAR_MESSAGE = 125;

	/**
	 * Created with the no-argument constructor while the activity is being built, so handleMessage
	 * runs on that thread; every background Runnable and network helper posts here instead of
	 * touching views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_DEVICE_SEARCH_OK:
					onDevicesFound();
					break;
				// A connectivity change may request a new search while one is running; an alive
				// searcher is left alone rather than restarted.
				case MSG_SEND_UDP_BROADCAST:
					Log.d(TAG, "MSG_SEND_UDP_BROADCAST");
					if (deviceSearchThread != null && deviceSearchThread.isAlive()) {
						Log.d(TAG, "find thread start run");
						break;
					}
					startDeviceSearch();
					break;
				// Matching gave up: the search task is stopped, the pulse stops and the match
				// button is re-enabled with tag BTN_TAG_START_MATCH so a tap retries.
				case MSG_SEARCH_TCP_FINISH: {
					if (tcpSearchTask != null) {
						tcpSearchTask.stopTask();
					}
					ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.matching_failed));
					stopRoundAnim();
					setNewDeviceButton(BTN_TAG_START_MATCH, true, ResourceUtil2.getString(activityContext, R.string.matching));
				}
				break;
				case MSG_ZIP_OK:
					handleZipOK();
					break;
				case MSG_ZIP_ERROR:
					handleZipError();
					break;
				case MSG_FILE_RECEIVE_OK: {
					handleReceiveFileDone();
				}
				break;
				case MSG_FILE_RECEIVE_FAIL: {
					handleReceiveFileFailed();
				}
				break;
				case MSG_FILE_SEND_OK: {
					handleSendFileDone();
				}
				break;
				case MSG_FILE_SEND_FAIL: {
					handleSendFileFailed();
				}
				break;
				case MSG_FILE_SEND_PROGRESS: {
					handleFileSendProgress(msg);
				}
				break;
				case MSG_FILE_RECEIVE_PROGRESS: {
					handleFileReceiveProgress(msg);
				}
				break;
				case MSG_UNZIP_OK:
					handleUnzipOK();
					break;
				case MSG_UNZIP_ERROR:
					handleUnzipError();
					break;
				case MESSAGE_MULTI_APP: {
					handleMultiAppList(msg);
				}
				break;
				// Sent by addAppsToMulti when app info is not ready: AppInfoManager is initialised
				// on a background thread, then MSG_LOAD_SUCCESS runs restoreMultiApps; on failure
				// only the loading dialog is dismissed. isAddingApps is cleared on every path so a
				// later addAppsToMulti can schedule again.
				case MSG_APP_INSTALL_FINISH:
					try {
						if (!ChannelInfo.isAppInfoReady()) {
							ThreadUtil.runInBackground(new Runnable() {
								@Override
								public void run() {
									try {
										AppInfoManager appInfoManager = AppInfoManager.getInstance();
										appInfoManager.init((Application) getApplicationContext(), (Application) getApplicationContext());
										appInfoManager.attach((Application) getApplicationContext());
										ChannelInfo.setAppInfoReady(true);
										// Removing before sending collapses duplicates, so one
										// initialisation yields at most one queued
										// restoreMultiApps.
										handler.removeMessages(MSG_LOAD_SUCCESS);
										handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
									} catch (Throwable e) {
										e.printStackTrace();
										// The dismiss is posted back to the handler because this
										// catch runs on the background thread.
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (multiAppDialog != null) {
													multiAppDialog.dismiss();
												}
											}
										});
									}
									isAddingApps = false;
								}
							});
							break;
						}
						isAddingApps = false;
					} catch (Exception e) {
						e.printStackTrace();
						isAddingApps = false;
					}
					break;
				case MSG_LOAD_SUCCESS:
					Log.d(TAG, "MSG_LOAD_SUCCESS");
					restoreMultiApps();
					break;
				// The two server-ready messages can arrive in either order; each stores its port
				// and asks allowPortNextStep, which proceeds only after the second one.
				case MSG_SERVER_TCP_OK: {
					Log.d(TAG, "MSG_SERVER_TCP_OK");
					if (tcpServer != null) {
						portMap.put("port", tcpServer.port);
					}
					allowPortNextStep();
				}
				break;
				case MSG_SERVER_PORT_IN_USE: {
					handleAllowPortInUse();
				}
				break;
				case MSG_ZIP_EMPTY:
					handleZipEmpty();
					break;
				case MSG_SERVER_CHAR_TCP_OK: {
					Log.d(TAG, "MSG_SERVER_CHAR_TCP_OK = " + portMap.size());
					if (tcpServerChar != null) {
						portMap.put("port2", tcpServerChar.port);
					}
					allowPortNextStep();
				}
				break;
				// arg1 tells which side received the text: the 0 branch reacts as the old device
				// (opening its next step or enabling its next button on "import_data_success"),
				// the 1 branch as the new device. "next_step_01" is handled with action false so
				// the request is not echoed back to the peer.
				case MSG_CHAR_MESSAGE: {
					String info = String.valueOf(msg.obj);
					Log.d(TAG, "msg info = " + info);
					if (msg.arg1 == 0) {
						if (info.equals("back_out_layout")) {
							closeActivity();
						} else if (info.equals("next_step_01")) {
							oldDeviceNextStep(false);
						} else if (info.equals("import_data_success")) {
							setOldDeviceButton(BTN_TAG_NEXT_STEP, true, ResourceUtil2.getString(activityContext, R.string.next_step));
						}
					} else if (msg.arg1 == 1) {
						if (info.equals("back_out_layout")) {
							closeActivity();
						} else if (info.equals("next_step_01")) {
							newDeviceNextStep(false);
						}
					}
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Expects a list of "pkg=uid" items each ending in ';', for example "a=1;b=0;": the last ';'
	 * is cut, giving "a=1;b=0", split into "a=1" and "b=0", queued, and installNextMultiApp starts
	 * on "a=1". The queue is used only when the ext package stored in "ext_app_info" is installed;
	 * a null or empty object, or a missing ext package, goes straight to checkImportResult, while
	 * a non-empty list without a trailing ';' returns with nothing further.
	 */
	private void handleMultiAppList(Message msg) {
		Object obj = msg.obj;
		String multiAppList = null;
		if (obj != null && obj instanceof String) {
			multiAppList = (String) obj;
		}
		SharedPreferences extPkgPrefs = activityContext.getSharedPreferences("ext_app_info",
				Context.MODE_MULTI_PROCESS);
		String multiPkg = extPkgPrefs.getString("pkg", "");
		boolean exists = ChannelInfo.isInstalled(activityContext, multiPkg);

		if (!TextUtils.isEmpty(multiAppList) && exists) {
			if (!multiAppList.endsWith(";")) {
				return;
			}
			String substring = multiAppList.substring(0, multiAppList.length() - 1);
			Log.d(TAG, "handleMessage: multiAppList = " + substring);
			String[] split = substring.split(";");
			if (split.length > 0) {
				// The receiver must be registered before the first item starts, since its
				// broadcast is what advances the queue.
				registerExtReceiver();
				for (int i = 0; i < split.length; i++) {
					multiAppQueue.add(split[i]);
				}
				installNextMultiApp(multiAppQueue);
				return;
			}
		}
		checkImportResult();
	}

	private int enterAnimRes;
	private int exitAnimRes;

	/**
	 * Returns this device's non-system packages each prefixed by '=', so the string starts with
	 * '=' and its split yields an empty first item. The hard-coded special package is appended if
	 * missing but its sourceDir exists, and a ".b64" or ".b32" marker of it is always appended
	 * last, chosen by DirUtil.isInnerApp. Example: non-system packages a and b, the special one
	 * absent and isInnerApp false gives "=a=b=com.tencent.mm.b32". This string is passed to
	 * TcpSearchTask and read back by checkImportResult.
	 */
	private String buildInstallPackageList() {
		Log.d(TAG, "getInstallApk start");
		StringBuilder sb = new StringBuilder();
		List<ApplicationInfo> installApkList = CacheAppUtils.getInstalledApplications(activityContext);
		for (int i = 0; i < installApkList.size(); i++) {
			String pkg = installApkList.get(i).packageName;
			// FLAG_SYSTEM is a single bit, so the masked value is 0 for every app without it; only
			// those are listed.
			if ((installApkList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				sb.append("=").append(pkg);
			}
		}

		String pkgStr = sb.toString();
		Log.d(TAG, "install pkg = " + pkgStr);
		List<String> apkList = Arrays.asList(pkgStr.split("="));
		if (apkList != null) {
			Log.d(TAG, "apkList size = " + apkList.size());
			if (!apkList.contains("com.tencent.mm")) {
				try {
					String packageName = "com.tencent.mm";
					ApplicationInfo info = activityContext.getPackageManager().getApplicationInfo(packageName, 0);
					File file = new File(info.sourceDir);
					if (file.exists()) {
						pkgStr = pkgStr + "=" + packageName;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "exception " + e.getMessage());
				}
			}

			if (DirUtil.isInnerApp(activityContext, "com.tencent.mm")) {
				pkgStr = pkgStr + "=com.tencent.mm.b64";
			} else {
				pkgStr = pkgStr + "=com.tencent.mm.b32";
			}
		}
		Log.d(TAG, "install pkg = " + pkgStr);
		return pkgStr;
	}

	/**
	 * For each index 0 through the module count inclusive, stores that index's package names
	 * joined by '=' under "multi_app_list_string_" plus the index in "data_move" prefs, plus the
	 * count under "maxuid_int". An empty list, or one whose first entry's getSafe() is true,
	 * writes nothing for that index. Example: index 2 holding a, b, c stores "a=b=c" under
	 * "multi_app_list_string_2". restoreMultiApps reads these same keys on the receiving device.
	 */
	private void saveMultiAppInfo() {// 保存应用的分身信息
		int maxUid = PlatSdk.getModuleCount(activityContext);
		List<String> multiAppPackages = new ArrayList<String>();
		Log.d(TAG, "getMultiAppInfo: maxUid = " + maxUid);
		PrefsHelper.putInt(activityContext, "data_move", "maxuid_int", maxUid);
		for (int i = 0; i < maxUid + 1; i++) {
			ArrayList<GaltenorAppInfo> list = InitialData.getInstance(activityContext).getMDownloadedAppList(-1, i);
			if (list == null || list.size() == 0 || list.get(0).getSafe()) {
				continue;
			}
			String listString = "";
			for (int j = 0; j < list.size(); j++) {
				String pkg = list.get(j).getAppPackageName();
				int k = list.size() - 1;
				// Joins with '=' between items and none after the last, so the receiver's split
				// yields exactly the names.
				if (j != k) {// 不是最后一个
					listString += pkg + "=";
				} else {
					listString += pkg;
				}
			}
			PrefsHelper.putString(activityContext, "data_move", "multi_app_list_string_" + i, listString, true);
		}
	}

	/**
	 * Deletes the staging directory with a shell "rm -rf" and waits for it to end; VersionManager
	 * is initialised first so getDataMovePath has a context. Called before zipping, after zipping
	 * succeeds or fails, after an unzip error and in onDestroy.
	 */
	private void clearDataMoveDir() {
		VersionManager versionManager = VersionManager.getInstance();
		versionManager.init(activityContext);
		String dataMovePath = versionManager.getDataMovePath();
		File file = new File(dataMovePath);
		if (file.exists()) {
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec("rm -rf " + file.getAbsolutePath()).waitFor();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shown when a file has been received. It cannot be cancelled; the left button opens the back
	 * confirmation while this dialog stays showing, and the right button dismisses it and starts
	 * stageMoveFiles.
	 */
	private void showLeadingInDialog() {
		String message = ResourceUtil2.getString(activityContext, R.string.data_leading_in);
		String cancel = ResourceUtil2.getString(activityContext, R.string.sure_back);
		String confirm = ResourceUtil2.getString(activityContext, R.string.leading_in);
		Dialog dialog = CustomNoticeDialogUtil.createTextDialog(activityContext, message, false, cancel, confirm, new CustomNoticeDialogUtil.ClickListener() {
			@Override
			public void onClickLeft(Dialog dialog1) {
				if (dialog1 != null && dialog1.isShowing()) {
					//当前的状态，处于接受方
					showBackConfirm();
				}
			}

			@Override
			public void onClickRight(Dialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					stageMoveFiles();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * On a background thread, unpacks movedata.zip from the data path into the staging directory,
	 * then copies each top-level ".apk" into the public Downloads folder (or "downloadApk" under
	 * the data path when external storage is not mounted), where importLeadingData will look for
	 * it. For the special package, when isInnerApp is true and no inner copy exists yet, it also
	 * writes one and copies it to the outer location. A missing zip only shows a toast; success
	 * sends MSG_UNZIP_OK and deletes the zip; any exception sends MSG_UNZIP_ERROR and clears the
	 * staging directory.
	 */
	private void stageMoveFiles() {
		final VersionManager versionManager = VersionManager.getInstance();
		importDialog = LoadingDialog.getInstance();
		importDialog.init(activityContext);
		importDialog.show(R.string.please_waiting, false);
		ThreadUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				String dataMoveZipPath = versionManager.getDataPath() + "movedata.zip";
				String dataMovePath = versionManager.getDataMovePath();

				File file = new File(dataMoveZipPath);
				if (!file.exists()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (importDialog != null) {
								importDialog.dismiss();
							}
							ToastUtil.showToast(activityContext, "没有文件");
						}
					});
					return;
				}

				Log.d(TAG, "dataMovePath = " + dataMovePath);
				File uploadRoot = new File(dataMovePath);
				if (uploadRoot.exists()) {
					// File.delete removes a directory only if it is empty; the result is only
					// logged and unzipping continues either way.
					boolean delete = uploadRoot.delete();
					Log.d(TAG, "delete = " + delete);
				}

				try {
					ZipUtil.unzip(dataMoveZipPath, dataMovePath);
					//保存安装包
					String downloadDir;
					// This choice of folder must match the one importLeadingData makes, because it
					// rebuilds each APK path from the folder and the package name.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 获取外部存储目录，即 SDCard
						downloadDir = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
					} else {
						//没有外部存储时放在自己的软件路径下
						downloadDir = versionManager.getDataPath() + "/downloadApk/";
					}
					File dirFile = new File(downloadDir);
					dirFile.mkdirs();
					if (dirFile.exists()) {
						File dataMoveFile = new File(dataMovePath);
						if (dataMoveFile.exists() && dataMoveFile.isDirectory()) {
							File[] files = dataMoveFile.listFiles();
							// listFiles of the unpacked directory; only direct children are
							// checked, so APKs must sit at the top level of the archive, where
							// zipMoveData places them.
							for (int i = 0; i < files.length; i++) {
								String filepath = files[i].getAbsolutePath();
								Log.d(TAG, "file = " + filepath);
								if (filepath.endsWith(".apk")) {
									String fileName = files[i].getName();
									Log.d(TAG, "fileName = " + fileName);
									ChannelInfo.getInstance().copyFile(files[i], new File(downloadDir + fileName));

									// A file name starting with the special package's name
									// triggers the extra inner copy only when isInnerApp reports
									// that package as inner.
									if (fileName != null && fileName.startsWith("com.tencent.mm")
											&& DirUtil.isInnerApp(activityContext, "com.tencent.mm")) {
										//备份32位微信
										String lastInnerApkPath = DirUtil.getLastInnerApkPath(activityContext, "com.tencent.mm");
										Log.d(TAG, "lastInnerApkPath: " + lastInnerApkPath);
										if (!TextUtils.isEmpty(lastInnerApkPath)) {
											File file1 = new File(lastInnerApkPath);
											boolean exists = file1.getParentFile().exists();
											Log.d(TAG, "run: exits = " + exists);
											if (!exists) {
												file1.getParentFile().mkdirs();
											}
											// An existing inner copy is never overwritten; the
											// outer copy is made only when the inner copy
											// succeeds.
											if (!file1.exists()) {
												boolean copyWxFile = FileCopier.copyFile(files[i].getAbsolutePath(), lastInnerApkPath);
												String lastOuterApkPath = DirUtil.getLastOuterApkPath(activityContext, "com.tencent.mm");
												if (copyWxFile) {
													//copy 32位微信到sdcard
													DirUtil.copyApkToOuter(activityContext, lastInnerApkPath, lastOuterApkPath, "com.tencent.mm");
													Log.d(TAG, "备份32位微信到sdcard " + new File(lastOuterApkPath).exists());
												}
												Log.d(TAG, "copyFile wx = " + copyWxFile + ", "
														+ files[i].getAbsolutePath() + ", " + lastInnerApkPath + ", copyFile = " + copyWxFile);
											}
										}
									}
								}
							}
						}
					}
					// The success message is queued before the zip is deleted; handleUnzipOK runs
					// later on the handler thread and works only on the unpacked directory.
					handler.removeMessages(MSG_UNZIP_OK);
					handler.sendEmptyMessage(MSG_UNZIP_OK);
					deleteMoveZip();
				} catch (Exception e) {
					handler.removeMessages(MSG_UNZIP_ERROR);
					handler.sendEmptyMessage(MSG_UNZIP_ERROR);
					clearDataMoveDir();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes movedata.zip from the data path if present; used after a successful unpack and in
	 * onDestroy.
	 */
	private void deleteMoveZip() {
		String dataMoveZipPath = VersionManager.getInstance().getDataPath() + "movedata.zip";
		File file = new File(dataMoveZipPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Called on the handler thread once unpacking succeeds. It replaces USERINFO.xml,
	 * ext_app_info.xml and data_move.xml under shared_prefs with the unpacked copies, re-saves the
	 * login taken from USERINFO, then builds apkList from the "pkgfile" entry and either shows the
	 * install dialog or goes straight to addAppsToMulti. For VIP users with a multi-app count
	 * above 0 and no installed ext package, it also raises the install prompt and its companion
	 * tip dialog.
	 */
	private void importLeadingData() {
		VersionManager versionManager = VersionManager.getInstance();
		String dataMovePath = versionManager.getDataMovePath();
		String sp2 = dataMovePath + "USERINFO.xml";
		Log.d(TAG, "userInfoPath = " + sp2);
		File file = new File(sp2);
		if (file.exists()) {

			String filePath2 = activityContext.getApplicationInfo().dataDir + "/shared_prefs/USERINFO.xml";
			Log.d(TAG, "spFile = " + filePath2);
			File spFile = new File(filePath2);
			if (spFile.exists()) {
				spFile.delete();
			}

			try {
				ChannelInfo.getInstance().copyFile(file, spFile);
				SharedPreferences mPrefs = getSharedPreferences("USERINFO",
						Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				// The name and password are read after the copy, so they come from the sending
				// device; they are turned into a token and saved as the current login.
				String name = com.galtenor.kxqp.util.PrefsHelper.getInstance().getString(mPrefs, "USER_NAME");
				String pw = com.galtenor.kxqp.util.PrefsHelper.getInstance().getString(mPrefs, "USER_P002");
				String eMailToken = BaseParamsUtil.getInstance().getToken(activityContext, name, pw, 1);
				BaseParamsUtil.getInstance().saveLoginInfo(activityContext, eMailToken, name, pw);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "copy userINfoSp exception = " + e.getMessage());
			}
		} else {
			Log.d(TAG, "userInfo is not exists");
		}

		// Copied so that the ext package name read later from "ext_app_info" is the sender's.
		String sp3 = dataMovePath + "ext_app_info.xml";
		Log.d(TAG, "leadingData: multiSp = " + sp3);
		File file3 = new File(sp3);
		if (file3.exists()) {
			String filePath2 = activityContext.getApplicationInfo().dataDir + "/shared_prefs/ext_app_info.xml";
			File spFile = new File(filePath2);
			if (spFile.exists()) {
				spFile.delete();
			}

			try {
				ChannelInfo.getInstance().copyFile(file3, spFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// copy to shared_prefs
		String filePath2 = activityContext.getApplicationInfo().dataDir + "/shared_prefs/data_move.xml";
		Log.d(TAG, "spFile = " + filePath2);
		File spFile = new File(filePath2);
		if (spFile.exists()) {
			spFile.delete();
		}

		File file2 = new File(dataMovePath + "data_move.xml");
		Log.d(TAG, "moveDataSpFile = " + dataMovePath + "data_move.xml");
		if (file2.exists()) {
			try {
				ChannelInfo.getInstance().copyFile(file2, spFile);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "multi app exception = " + e.getMessage());
				// A failed copy ends the import here, before any dialog or app restore.
				return;
			}
		}

		//显示对话框
		final String pkglist = activityContext.getSharedPreferences("data_move",
				Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
				.getString("pkgfile", "");

		Log.d(TAG, "pkglist = " + pkglist + ", file2 = " + spFile.exists() + ", canRead = " + spFile.canRead());

		// apk, 图片路径, name
		apkList = new ArrayList<>();

		if (!TextUtils.isEmpty(pkglist)) {
			String[] split = pkglist.split("=");

			String excepPath = "";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 获取外部存储目录，即 SDCard
				excepPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
			} else {
				excepPath = versionManager.getDataPath() + "/downloadApk/";
			}
			Log.d(TAG, "appDir = " + excepPath);

			for (int i = 0; i < split.length; i++) {
				Log.d(TAG, "leadingData: " + split[i]);
				ApkBean apkBean = new ApkBean();
				String[] split1 = split[i].split("__");
				// The special package is not offered when it already has a launch intent on this
				// device.
				if (TextUtils.equals("com.tencent.mm", split1[0])) {
					boolean installed = activityContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") != null;
					if (installed) {
						//本机微信安装了，
						Log.d(TAG, "leadingData: 本机已经安装了微信，跳过");
						continue;
					}
				}

				apkBean.setIconPath(dataMovePath + split1[0] + ".png");
				// The APK path is set only when the download folder exists; otherwise it stays
				// unset.
				if (new File(excepPath).exists()) {
					apkBean.setApkPath(excepPath + split1[0] + ".apk");
				}

				// split1[1] requires every entry to contain "__"; collectInstalledApps builds each
				// entry as package + "__" + name.
				apkBean.setName(split1[1]);
				apkBean.setChecked(true);
				apkList.add(apkBean);
			}
		}

		if (apkList.size() > 0) {
			View customView = LayoutInflater.from(activityContext).inflate(R.layout.ly_install_apk, null);
			ListView lv = (ListView) customView.findViewById(R.id.lv_pkg);

			appListAdapter = new ApkListAdapter(activityContext, apkList);
			// Tapping a row flips its checked state; every row starts checked.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					ApkBean item = (ApkBean) appListAdapter.getList().get(i);
					((ApkBean) appListAdapter.getList().get(i)).setChecked(!item.isChecked());
					appListAdapter.notifyDataSetChanged();
				}
			});
			lv.setAdapter(appListAdapter);

			String negative = activityContext.getString(R.string.not_care);
			String positive = activityContext.getString(R.string.install);
			Dialog dialog = CustomNoticeDialogUtil.createCustomViewDialog(activityContext, customView, false,
					negative, positive, new CustomNoticeDialogUtil.ClickListener() {
						// The left button skips all installs and goes straight to re-adding apps.
						@Override
						public void onClickLeft(Dialog dialog) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								//不在意, 批量加入
								addAppsToMulti();
							}
						}

						// The right button starts an install for each checked APK that exists but
						// leaves the dialog open; onResume later removes installed entries and,
						// when none remain, dismisses it and shows showInstallOverDialog.
						@Override
						public void onClickRight(Dialog dialog) {
							if (dialog != null && dialog.isShowing() && appListAdapter != null) {
								List<ApkBean> list = appListAdapter.getList();
								Log.d(TAG, "list size = " + list.size());
								for (int i = 0; i < list.size(); i++) {
									boolean run = list.get(i).isChecked();
									if (run) {
										String apkPath = list.get(i).getApkPath();
										try {
											File apkFile = new File(apkPath);
											if (apkFile.exists()) {
												installApkFile(apkFile);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Log.d(TAG, "install exception = " + e.getMessage());
										}
									}
								}
							}
						}
					});

			installDialog = dialog;
			if (dialog != null && !dialog.isShowing()) {
				installDialog.setCancelable(false);
				installDialog.show();
			}
		} else {
			addAppsToMulti();
		}

		boolean vip = CyclePayUtil.isVip(activityContext);
		Log.d(TAG, "leadingData: vip = " + vip);
		if (vip) {
			int count = ChannelInfo.getMultiAppCount(activityContext);

			SharedPreferences extPkgPrefs = activityContext.getSharedPreferences("ext_app_info",
					Context.MODE_MULTI_PROCESS);
			final String multiPkg = extPkgPrefs.getString("pkg", "");
			boolean exists = ChannelInfo.isInstalled(activityContext, multiPkg);

			Log.d(TAG, "leadingData: currentCount = " + count);
			// The two dialogs point at each other: the prompt's left button opens vipTipDialog,
			// whose right button reopens the prompt. Only the prompt's right button installs,
			// choosing the first APK whose path ends with the ext package name plus ".apk" and
			// setting pendingInstall so onResume tracks it.
			if (count > 0 && !exists) {
				Log.d(TAG, "leadingData: 检测到老手机上使用了防封号，请先安装防封号的应用");
				Dialog promotDialog = ServerDialogUtil.createDialog(activityContext, 1,
						new CustomNoticeDialogUtil.ClickListener() {
							@Override
							public void onClickLeft(Dialog dialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								if (vipTipDialog != null && !vipTipDialog.isShowing()) {
									vipTipDialog.setCancelable(false);
									vipTipDialog.show();
								}
							}

							@Override
							public void onClickRight(Dialog dialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								Log.d(TAG, "onClickRight: multiPkg = " + multiPkg + ", apkBeenList = " + apkList);
								if (apkList != null && apkList.size() > 0 && !TextUtils.isEmpty(multiPkg)) {
									Log.d(TAG, "onClickRight: apkBeenList size = " + apkList.size());
									for (int i = 0; i < apkList.size(); i++) {
										ApkBean apkBean = apkList.get(i);
										Log.d(TAG, "onClickRight: apkBean = " + apkBean.toString());
										if (apkBean != null && apkBean.getApkPath().endsWith(multiPkg + ".apk")) {
											try {
												File apkFile = new File(apkBean.getApkPath());
												boolean exists = apkFile.exists();
												Log.d(TAG, "onClickRight: exists = " + exists);
												if (exists) {
													pendingInstall = true;
													installApkFile(apkFile);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Log.d(TAG, "install exception = " + e.getMessage());
											}
											break;
										}
									}
								}
							}
						});
				installPromptDialog = promotDialog;
				if (promotDialog != null && !promotDialog.isShowing()) {
					installPromptDialog.setCancelable(false);
					installPromptDialog.show();
				}

				vipTipDialog = ServerDialogUtil.createDialog(activityContext, 2, new CustomNoticeDialogUtil.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (installPromptDialog != null && !installPromptDialog.isShowing()) {
							installPromptDialog.show();
						}
					}
				});
			}
		}
	}

	/**
	 * True while a MSG_APP_INSTALL_FINISH initialisation is queued or running; stops
	 * addAppsToMulti from scheduling a second one.
	 */
	private boolean isAddingApps;
	private Dialog installPromptDialog;
	private Dialog vipTipDialog;

	/**
	 * Shown by onResume once every offered APK has a launch intent; its only button runs
	 * addAppsToMulti.
	 */
	private void showInstallOverDialog() {
		String message = activityContext.getString(R.string.install_over);
		String confirm = activityContext.getString(R.string.data_move_over);
		Dialog dialog = CustomNoticeDialogUtil.createTextDialog(activityContext, message, true, "", confirm,
				new CustomNoticeDialogUtil.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {

					}

					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							//批量加入
							addAppsToMulti();
						}
					}
				});
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Shows the loading dialog, then either schedules MSG_APP_INSTALL_FINISH after 10 ms (only
	 * when app info is not ready and no initialisation is pending) or calls restoreMultiApps at
	 * once. Both paths end in checkImportResult, which dismisses this dialog.
	 */
	private void addAppsToMulti() {
		Log.d(TAG, "addAppToMutiPre");
		multiAppDialog = LoadingDialog.getInstance();
		multiAppDialog.init(activityContext);
		multiAppDialog.show(R.string.please_waiting, false);
		ToastUtil.showToast(activityContext, activityContext.getString(R.string.multiing));
		if (!ChannelInfo.isAppInfoReady() && !isAddingApps) {
			isAddingApps = true;
			handler.removeMessages(MSG_APP_INSTALL_FINISH);
			handler.sendEmptyMessageDelayed(MSG_APP_INSTALL_FINISH, 10);
		} else {
			restoreMultiApps();
		}
	}

	/**
	 * On a background thread, reads "maxuid_int" (default -1, in which case nothing happens and no
	 * message is sent) and, for each index 0 through it, splits the stored list on '=' and calls
	 * addToMulti for each package that has a non-empty getSavePath, using the index as the uid. It
	 * then sends MESSAGE_MULTI_APP, which handleMultiAppList picks up.
	 */
	private void restoreMultiApps() {
		Log.d(TAG, "addAppToMulti: ");
		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = activityContext.getSharedPreferences("data_move",
						Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				int maxUid = preferences.getInt("maxuid_int", -1);
				Log.d(TAG, "addAppToMulti maxUid = " + maxUid);
				if (maxUid >= 0) {
					VersionManager versionManager = VersionManager.getInstance();
					StringBuilder errorAppSb = new StringBuilder();

					for (int i = 0; i < maxUid + 1; i++) {
						String multiAppStr = preferences.getString("multi_app_list_string_" + i, "");
						if (TextUtils.isEmpty(multiAppStr)) {
							continue;
						}
						SharedPreferences extPkgPrefs = activityContext.getSharedPreferences("ext_app_info",
								Context.MODE_MULTI_PROCESS);
						String multiPkg = extPkgPrefs.getString("pkg", "");
						boolean exists = ChannelInfo.isInstalled(activityContext, multiPkg);
						Log.d(TAG, "run: multiPkg = " + multiPkg + ", exists = " + exists);
						if (!exists && !TextUtils.isEmpty(multiPkg)) {
							activityContext.getPackageManager().getLaunchIntentForPackage(multiPkg);
						}

						String[] split = multiAppStr.split("=");
						Log.d(TAG, "run: multiArray = " + (split != null ? split.length : 0));
						for (int j = 0; j < split.length; j++) {
							String pathOld = ChannelInfo.getInstance().getSavePath(split[j]);
							String pkgName = split[j];
							Log.d(TAG, "run: appPkgName = " + pkgName);
							if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(pathOld)) {
								AppInfo appInfo = versionManager.addToMulti(split[j], i);
								int maxUid2 = PlatSdk.getModuleCount(activityContext);
								Log.d(TAG, "run: pkgName = " + split[j] + ", i = " + i);
								// Re-adding the special package at index 0 also sets the
								// "has_delete_recomm_mm" flag.
								if (TextUtils.equals("com.tencent.mm", split[j]) && i == 0) {
									PrefsHelper.putBoolean(activityContext, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
								}
								Log.d(TAG, "sg = " + appInfo + ", maxUidCurrent = " + maxUid2);
							}
						}
						Log.d(TAG, "run:  appSb = " + errorAppSb);
					}
					// Any pending MESSAGE_MULTI_APP is dropped first so only the latest list is
					// handled.
					handler.removeMessages(MESSAGE_MULTI_APP);
					Message message = handler.obtainMessage(MESSAGE_MULTI_APP);
					if (!TextUtils.isEmpty(errorAppSb.toString())) {
						message.obj = errorAppSb.toString();
					}
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Final dialog when the special package is not installed after import; its only button leaves
	 * through exitDataMove, which tells the peer to close too.
	 */
	private void showDataMoveOver2Dialog() {
		String message = activityContext.getString(R.string.data_move_over2);
		String confirm = activityContext.getString(R.string.data_move_over);
		Dialog dialog = CustomNoticeDialogUtil.createTextDialog(activityContext, message, true, "", confirm, new CustomNoticeDialogUtil.ClickListener() {
			@Override
			public void onClickLeft(Dialog dialog) {

			}

			@Override
			public void onClickRight(Dialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					exitDataMove();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * The pending 10-second fallback for the head of multiAppQueue; cancelled when extReceiver
	 * confirms that item, replaced each time installNextMultiApp runs.
	 */
	Runnable multiAppTimeoutTask = null;

	/**
	 * 待加入分身的应用队列，每项为 包名=uid
	 */
	private List<String> multiAppQueue = new ArrayList<>();
	/**
	 * 广播返回的已加入分身的应用包名与路径
	 */
	private String receivedPkg;
	/**
	 * Filled from the broadcast only for logging; the queue logic compares just the package and
	 * uid.
	 */
	private String receivedPath;
	/**
	 * 广播返回的已加入分身的应用uid
	 */
	private int receivedUid;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private FinishSelfReceiver finishReceiver;

	/**
	 * Returns "" when Wi-Fi is off or reading the address throws; onDevicesFound compares the
	 * result against each found IP to drop this device's own entry.
	 */
	private String getWifiIpAddress() {
		WifiManager wifiManager = (WifiManager) activityContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return "";
		} else {
			try {
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				Log.d(TAG, " current device IP=" + formatIp(ipAddress));
				return formatIp(ipAddress);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/**
	 * The two actions are built from the ext package name stored in "ext_app_info"; with no name
	 * stored, nothing is registered and the flag stays false.
	 */
	private void registerExtReceiver() {
		Log.d(TAG, "registerExtReceiver: ");
		try {
			if (!extReceiverRegistered) {
				SharedPreferences mPrefsExt = activityContext.getSharedPreferences(
						"ext_app_info", Context.MODE_MULTI_PROCESS);
				String pkg = mPrefsExt.getString("pkg", "");
				Log.d(TAG, "registerExtReceiver: pkg = " + pkg);
				if (!TextUtils.isEmpty(pkg)) {
					IntentFilter filter = new IntentFilter();
					filter.addAction(pkg + ".action.addList.done");
					filter.addAction(pkg + ".action.ext.done");
					activityContext.registerReceiver(extReceiver, filter);
					extReceiverRegistered = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterExtReceiver() {
		Log.d(TAG, "unregisterExtReceiver: ");
		try {
			if (extReceiver != null && extReceiverRegistered) {
				// The flag is cleared before unregistering, so a throwing unregister still leaves
				// it false.
				extReceiverRegistered = false;
				activityContext.unregisterReceiver(extReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatIp(int ipAddress) {
		return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	}

	/**
	 * Rebuilds the local package list: if the special package is now installed, the pulse stops,
	 * the new-device button becomes BTN_TAG_IMPORT_FINISH ("next step") and "import_data_success"
	 * is sent so the peer's arg1 0 branch enables its own next button; otherwise the final dialog
	 * is shown. The loading dialog from addAppsToMulti is dismissed in every case.
	 */
	private void checkImportResult() {
		String pkgStr = buildInstallPackageList();
		if (!TextUtils.isEmpty(pkgStr)) {
			List<String> apkList = Arrays.asList(pkgStr.split("="));
			if (apkList.contains("com.tencent.mm")) {
				stopRoundAnim();
				setNewDeviceButton(BTN_TAG_IMPORT_FINISH, true, ResourceUtil2.getString(activityContext, R.string.next_step));
				if (tcpServerChar != null) {
					tcpServerChar.sendMessage("import_data_success");
				}
			} else {
				showDataMoveOver2Dialog();
			}
		}

		if (multiAppDialog != null) {
			multiAppDialog.dismiss();
		}
	}

	/**
	 * Handles only the "addList.done" action: the broadcast's pkg and uid are stored, and if they
	 * match the item installNextMultiApp last started, its timeout is cancelled and the queue
	 * advances. Example: head "a=2" sets installedPkgName "a" and installedUidText "2"; a
	 * broadcast with pkg "a" and uid 2 matches, so "a=2" is removed and the next item starts.
	 */
	BroadcastReceiver extReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			context.getPackageName();
			SharedPreferences mPrefsExt = activityContext.getSharedPreferences(
					"ext_app_info", Context.MODE_MULTI_PROCESS);
			String apkg = mPrefsExt.getString("pkg", "");

			Log.d(TAG, "onReceive: action = " + action + ", apkg = " + apkg);

			if (action.equals(apkg + ".action.addList.done")) {
				Log.d(TAG, apkg + ".action.addList.done");
				receivedPkg = intent.getStringExtra("pkg");
				receivedPath = intent.getStringExtra("path");
				receivedUid = intent.getIntExtra("uid", 0);
				VersionManager.getInstance();
				Log.d(TAG, "onReceive:  uid = " + receivedUid + ", path = " + receivedPath + ", pkg = " + receivedPkg);
				Log.d(TAG, "onReceive: installPkgName = " + installedPkgName + ", installUid = " + installedUidText);

				if (TextUtils.equals(installedPkgName, receivedPkg) && TextUtils.equals(installedUidText, "" + receivedUid)) {
					if (multiAppTimeoutTask != null) {
						handler.removeCallbacks(multiAppTimeoutTask);
					}
					multiAppQueue.remove(0);
					installNextMultiApp(multiAppQueue);
				}
			}
		}
	};

	/**
	 * Takes the head "pkg=uid" without removing it, starts searchGame for it on a background
	 * thread and arms a 10-second fallback. The head is removed only by a matching broadcast, or
	 * by the fallback when the last broadcast matched; otherwise the fallback runs this method
	 * again on the same head. An empty queue ends the chain in checkImportResult.
	 */
	private void installNextMultiApp(final List<String> multiAppQueue) {
		Log.d(TAG, "installMulitApp: " + multiAppQueue.size());
		if (multiAppQueue == null || multiAppQueue.size() <= 0) {
			checkImportResult();
			return;
		}

		final String[] split = multiAppQueue.get(0).split("=");
		final String pkgName = split[0];
		// Each item must contain '=' and a uid that Integer.parseInt accepts, since both are used
		// without checks.
		final String uid = split[1];
		Log.d(TAG, "handleMessage: pkgName = " + pkgName + ", uid = " + uid + ", appInfo = " + split);

		if (multiAppTimeoutTask != null) {
			handler.removeCallbacks(multiAppTimeoutTask);
		}
		final VersionManager versionManager = VersionManager.getInstance();
		ThreadUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				// The expected package and uid are written here, on the background thread, and
				// read by extReceiver when the confirming broadcast arrives.
				installedPkgName = pkgName;
				installedUidText = uid;
				Log.d(TAG, "run: searchedGame = " + versionManager.searchGame(pkgName, Integer.parseInt(uid), false, true, true));
			}
		});
		multiAppTimeoutTask = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "run: mPkgFromMulti = " + receivedPkg + ", mUidFromMulti = " + receivedUid + ", pkgName = " + pkgName
						+ ", uid = " + uid);
				if (TextUtils.equals(receivedPkg, pkgName) && TextUtils.equals(uid, "" + receivedUid)) {
					multiAppQueue.remove(0);
				}
				installNextMultiApp(multiAppQueue);
			}
		};
		if (TextUtils.equals(pkgName, "com.tencent.mm")) {
			DirUtil.isInnerApp(activityContext, "com.tencent.mm");
		}
		// The fallback runs on the handler thread 10 000 ms after this call.
		handler.postDelayed(multiAppTimeoutTask, 10 * 1000);
	}

	/**
	 * Identify the item installNextMultiApp started last; extReceiver accepts a broadcast only if
	 * both match.
	 */
	String installedPkgName = null;
	String installedUidText = null;

	private void handleAllowPortInUse() {
		Log.d(TAG, "port alread in use");
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.data_move_port_in_use));
	}

	/**
	 * The archive came out with zero length; the send button is left disabled with its default
	 * text.
	 */
	private void handleZipEmpty() {
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.zip_is_empty));
		setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
	}

	/**
	 * mode true gives the enabled background and makes this activity the click listener; false
	 * gives the plain background and removes the listener. The tag is the value onClick will
	 * switch on. Does nothing if the button is not bound yet.
	 */
	private void setOldDeviceButton(int flag, boolean mode, String text) {
		if (oldDeviceButton == null) {
			return;
		}
		if (mode) {
			oldDeviceButton.setBackgroundResource(BlueThemeUtil.getDrawableId(activityContext, "bg_data_move_enable"));
			oldDeviceButton.setOnClickListener(this);
		} else {
			oldDeviceButton.setBackgroundResource(R.drawable.bg_data_move);
			oldDeviceButton.setOnClickListener(null);
		}
		oldDeviceButton.setText(text);
		oldDeviceButton.setTag(flag);
	}

	/**
	 * Example: MSG_SERVER_TCP_OK puts "port", size 1, nothing happens; MSG_SERVER_CHAR_TCP_OK puts
	 * "port2", size 2, the TCP search starts. A repeated ready message keeps the size at 2 and
	 * starts the search again.
	 */
	private void allowPortNextStep() {
		int listSize = portMap.size();
		Log.d(TAG, "list size = " + listSize);
		if (portMap.size() == 2) {
			//进入配对状态，开启搜索
			startTcpSearch();
		}
	}

	private void installApkFile(File apkFile) {
		Log.d(TAG, "installApk: file = " + apkFile);
		ApkInstaller.install(activityContext, apkFile);
	}

	/**
	 * Old mode: if the old content is already visible the method returns at once; otherwise it
	 * slides to the old layout, starts searching, restyles the tabs, and stops the pulse, the TCP
	 * search and both servers. New mode: stops the searcher and drops its pending result, closes
	 * both clients, and shows the new layout, which starts matching.
	 */
	private void switchDeviceMode(String deviceFlag) {
		if (TextUtils.equals(deviceFlag, MSG_OLD_DEVICE_MODE)) {
			deviceRole = MSG_OLD_DEVICE_MODE;
			if (oldDeviceContent != null && newDeviceContent != null) {
				if (oldDeviceContent.getVisibility() == View.VISIBLE) {
					return;
				}
				// 切换为旧设备布局，先播放动画，再搜索设备
				animateToOldDevice();
				startDeviceSearch();
			}

			if (oldDeviceTab != null && newDeviceTab != null) {
				oldDeviceTab.setTextColor(Color.parseColor("#353c4a"));
				oldDeviceTab.setBackgroundResource(R.drawable.old_devices_checked);
				newDeviceTab.setTextColor(Color.parseColor("#6699ff"));
				newDeviceTab.setBackgroundResource(R.drawable.new_devices_normal);
			}

			stopRoundAnim();
			if (tcpSearchTask != null) {
				tcpSearchTask.stopTask();
			}

			if (tcpServer != null) {
				tcpServer.release();
			}
			if (tcpServerChar != null) {
				tcpServerChar.release();
			}
		} else if (TextUtils.equals(deviceFlag, MSG_NEW_DEVICE_MODE)) {
			deviceRole = MSG_NEW_DEVICE_MODE;
			//先把搜索线程停止
			if (deviceSearchThread != null) {
				deviceSearchThread.stopSearch();
				if (handler != null) {
					handler.removeMessages(MSG_DEVICE_SEARCH_OK);
				}
			}

			// 如果tcp连接存在，先断开tcp连接
			if (newDeviceClient != null) {
				newDeviceClient.close();
			}
			if (sendSettingSender != null) {
				sendSettingSender.close();
			}
			showNewDeviceLayout(true);
		}
	}

	/**
	 * Removes the entry whose IP equals this device's own Wi-Fi address; if that empties the list,
	 * a new search starts and nothing else changes. Otherwise the list is shown, the first entry
	 * is preselected, and the send button is enabled. With no results at all, a toast says so. The
	 * refresh button is shown on both paths that do not restart the search.
	 */
	private void onDevicesFound() {
		Log.d(TAG, "mIv_search_anim visible = " + (searchAnimView.getVisibility() == View.VISIBLE));
		if (deviceList != null && deviceList.size() > 0) {
			Log.d(TAG, "MSG_SEARCH_FINISH > 0 " + (searchAnimView.getVisibility() == View.VISIBLE));

			String ownIp = getWifiIpAddress();
			Log.d(TAG, "ownWifiIp = " + ownIp);

			int position = -1;
			for (int i = 0; i < deviceList.size(); i++) {
				String ip = deviceList.get(i).getIp();
				if (TextUtils.equals(ownIp, ip)) {
					position = i;
					break;
				}
			}

			if (position >= 0) {
				deviceList.remove(position);
			}

			if (deviceList.size() == 0) {
				startDeviceSearch();
				return;
			}
			searchTitle.setText(ResourceUtil2.getString(activityContext, R.string.please_select_new_device));
			stopSearchAnim();
			if (deviceListView != null && wifiNotConnectedView != null) {
				deviceListView.setVisibility(View.VISIBLE);
			}

			// Preselecting the first entry lets the send button work without a tap, because
			// onClick sends to whichever entry is selected.
			deviceList.get(0).setSelected(true);

			int port2 = deviceList.get(0).getPort2();
			Log.d(TAG, "0 port2 = " + port2);
			// A peer that advertises no second port is treated as an older version;
			// handleSendFileDone then enables the old device's next button directly, since no
			// "import_data_success" can come back without that channel.
			if (port2 > 0) {
				VersionManager.newDeviceIsOldVersion = false;
			} else {
				VersionManager.newDeviceIsOldVersion = true;
			}

			deviceAdapter = new DeviceListAdapter(activityContext, deviceList);
			if (deviceListView != null) {
				deviceListView.setAdapter(deviceAdapter);
			}
			setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, true, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
		} else {
			searchTitle.setText(ResourceUtil2.getString(activityContext, R.string.please_select_new_device));
			stopSearchAnim();
			ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.searching_no_result));
			Log.d(TAG, "no devices");
		}

		if (refreshButton != null) {
			refreshButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When the new-device content is already visible, the method returns at once and no matching
	 * starts. Otherwise it switches to the new layout (sliding when animation is true), clears the
	 * device list, disables the send button, starts matching and restyles the tabs.
	 */
	private void showNewDeviceLayout(boolean animation) {
		Log.d(TAG, "setNewDeviceLayout");
		if (newDeviceContent != null && newDeviceContent != null) {
			if (newDeviceContent.getVisibility() == View.VISIBLE) {
				return;
			}
			if (animation) {
				animateToNewDevice();
			} else {
				oldDeviceContent.setVisibility(View.GONE);
				oldDeviceBottom.setVisibility(View.GONE);
				newDeviceContent.setVisibility(View.VISIBLE);
				newDeviceBottom.setVisibility(View.VISIBLE);
			}

			if (deviceList != null) {
				deviceList.clear();
				if (deviceAdapter != null) {
					deviceAdapter.setList(deviceList);
					deviceAdapter.notifyDataSetChanged();
				}
			}

			if (oldDeviceButton != null) {
				setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
			}
		}

		//配对
		startMatching();

		if (oldDeviceTab != null && newDeviceTab != null) {
			newDeviceTab.setTextColor(Color.parseColor("#353c4a"));
			newDeviceTab.setBackgroundResource(R.drawable.new_devices_checked);
			oldDeviceTab.setTextColor(Color.parseColor("#6699ff"));
			oldDeviceTab.setBackgroundResource(R.drawable.old_devices_normal);
		}

		stopSearchAnim();
	}

	/**
	 * Sets "guide_viewed" in the "hello" prefs the first time this screen opens; later calls write
	 * nothing.
	 */
	private void markGuideViewed() {
		SharedPreferences mPrefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		boolean viewed = mPrefs.getBoolean("guide_viewed", false);
		SharedPreferences.Editor editor;
		if (viewed == false) {
			editor = mPrefs.edit();
			editor.putBoolean("guide_viewed", true);
			editor.commit();
		}
	}

	private void initAnimations() {
		enterAnimRes = R.anim.slide_left_in;
		exitAnimRes = R.anim.slide_left_out;
	}

	/**
	 * The title falls back from title_name to app_name to a built-in string when each is empty.
	 * The third argument to ViewFinder.findView equals the tag value onClick switches on for that
	 * view: 1 back, 4 old tab, 5 new tab, 119 refresh, 120 enter main.
	 */
	private void initViews() {

		String title = ResourceUtil2.getString(activityContext, R.string.title_name);
		if (TextUtils.isEmpty(title)) {
			title = ResourceUtil2.getString(activityContext, R.string.app_name);
		}
		if (TextUtils.isEmpty(title)) {
			title = "双开助手";
		}

		ViewFinder viewFinder = ViewFinder.getInstance(activityContext);

		backButton = viewFinder.findView(rootView, R.id.iv_back, 1);
		backButton.setOnClickListener(this);
		enterMainView = viewFinder.findView(rootView, R.id.enter_main, 120);
		if (TextUtils.equals(fromSource, "hello")) {
			enterMainView.setVisibility(View.VISIBLE);
			enterMainView.setOnClickListener(this);
		}

		deviceListView = (ListView) findViewById(R.id.lv_phone);
		deviceListView.setOnItemClickListener(this);

		toggleButtonLayout = findViewById(R.id.ll_toggle_button);

		oldDeviceTab = (TextView) viewFinder.findView(rootView, R.id.tv_old_device, 4);
		oldDeviceTab.setOnClickListener(this);//旧设备
		newDeviceTab = (TextView) viewFinder.findView(rootView, R.id.tv_new_device, 5);
		newDeviceTab.setOnClickListener(this);//新设备
		searchTitle = (TextView) findViewById(R.id.tv_search_title);
		searchAnimView = (ImageView) findViewById(R.id.iv_search_anim);

		oldDeviceContent = findViewById(R.id.old_device_content);
		newDeviceContent = findViewById(R.id.new_device_content);

		roundCenterAnim = (FrameLayout) findViewById(R.id.fl_round_center_anim);

		oldDeviceButton = (TextView) findViewById(R.id.tv_old_device_handle_button);
		// The send button starts disabled; onDevicesFound enables it once a peer is listed.
		setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));

		newDeviceButton = (TextView) findViewById(R.id.tv_new_device_handle_button);
		setNewDeviceButton(BTN_TAG_START_MATCH, true, ResourceUtil2.getString(activityContext, R.string.matching));

		oldDeviceBottom = findViewById(R.id.rl_old_device_bottom);
		newDeviceBottom = findViewById(R.id.rl_new_device_bottom);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		titleTextView.setText(String.format(ResourceUtil2.getString(activityContext, R.string.data_move_title_new), title));

		containerLayout = findViewById(R.id.fl_container);
		oldDeviceScroll = findViewById(R.id.sv_old_device);
		newDeviceScroll = findViewById(R.id.sv_new_device);
		wifiNotConnectedView = findViewById(R.id.ll_wifi_not_connect);

		sendProgress = (CustomProgressGzp) findViewById(R.id.custom_progress_gzp_send);
		sendProgress.setHeight(DisplayUtil.dipToPx(activityContext, 20.0F));
		receiveProgress = (CustomProgressGzp) findViewById(R.id.custom_progress_gzp_receive);
		receiveProgress.setHeight(DisplayUtil.dipToPx(activityContext, 20.0F));

		refreshButton = viewFinder.findView(rootView, R.id.iv_refresh, 119);
		refreshButton.setOnClickListener(this);

		TextView tvManualOld = (TextView) findViewById(R.id.tv_manual_old_b);
		tvManualOld.setText(String.format(ResourceUtil2.getString(activityContext, R.string.operation_manual_old_b), title));

		TextView tvManualNew = (TextView) findViewById(R.id.tv_manual_new_c);
		tvManualNew.setText(String.format(ResourceUtil2.getString(activityContext, R.string.operation_manual_new_c), title));
	}

	/**
	 * Role values stored in deviceRole and passed to the next-step activity as the "device" extra.
	 */
	private static final String MSG_OLD_DEVICE_MODE = "old";
	private static final String MSG_NEW_DEVICE_MODE = "new";

	/**
	 * Button tags for the two action buttons. onClick also handles the raw tags 1, 4, 5, 119 and
	 * 120 set through initViews; the tag -1, used while the new-device button is disabled, falls
	 * to its default case.
	 */
	private static final int BTN_TAG_START_IMPORT_DATA = 6;
	private static final int BTN_TAG_NEXT_STEP = 7;

	private static final int BTN_TAG_START_MATCH = 13;
	private static final int BTN_TAG_IMPORT_FINISH = 14;

	/**
	 * Returns the value of GameJNI.b(), showing a "please connect Wi-Fi" toast when it is false.
	 */
	private boolean checkWifiConnected() {
		if (!GameJNI.b()) {
			ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.please_connect_wifi));
			return false;
		}
		return true;
	}

	/**
	 * 开始匹配
	 */
	private void startMatching() {
		if (!checkWifiConnected()) {
			return;
		}
		//修改文案，重新匹配
		setNewDeviceButton(BTN_TAG_START_MATCH, false, ResourceUtil2.getString(activityContext, R.string.matching_ing));
		if (tcpServer != null) {
			tcpServer.release();
		}
		if (tcpServerChar != null) {
			tcpServerChar.release();
		}
		if (tcpSearchTask != null) {
			tcpSearchTask.stopTask();
		}
		portMap.clear();
		startServerTcp();
	}

	/**
	 * Starts both servers on this handler; their ready messages fill portMap and lead to the TCP
	 * search. The button then shows a waiting text with tag -1, which onClick ignores.
	 */
	private void startServerTcp() {
		Log.d(TAG, "startServerTcp");
		tcpServer = ServerTcp.getInstance(handler);
		tcpServer.setMsgType(0);
		tcpServer.startReceive();
		tcpServerChar = ServerCharTcp.getInstance(handler);
		tcpServerChar.startServer();
		tcpServerChar.setReplyHandler(handler);
		tcpServerChar.setMsgType(0);
		setNewDeviceButton(-1, false, ResourceUtil2.getString(activityContext, R.string.waiting_for_receive));
	}

	/**
	 * Looks the button up again if it is not bound yet, so calls that come before initViews still
	 * find it.
	 */
	private void setNewDeviceButton(int flag, boolean mode, String text) {
		if (newDeviceButton == null) {
			ViewFinder.getInstance(activityContext);
			newDeviceButton = (TextView) findViewById(R.id.tv_new_device_handle_button);
		}

		if (mode) {
			newDeviceButton.setBackgroundResource(BlueThemeUtil.getDrawableId(activityContext, "bg_data_move_enable"));
			newDeviceButton.setOnClickListener(this);
		} else {
			newDeviceButton.setBackgroundResource(R.drawable.bg_data_move);
			newDeviceButton.setOnClickListener(null);
		}

		newDeviceButton.setText(text);
		newDeviceButton.setTag(flag);
	}

	/**
	 * 新设备进入微信、QQ数据迁移页面
	 *
	 * @param action 是否通知旧设备进入下一步
	 */
	private void newDeviceNextStep(boolean action) {
		Log.d(TAG, "newDeviceClickNextStep");
		// action is false when the request came from the peer as "next_step_01", so the message is
		// not sent back to it.
		if (action && tcpServerChar != null) {
			tcpServerChar.sendMessage("next_step_01");
		}
		Intent intent = new Intent(activityContext, WeChatDataMoveActivity.class);
		intent.putExtra("device", MSG_NEW_DEVICE_MODE);
		startActivity(intent);
		overridePendingTransition(enterAnimRes, exitAnimRes);
	}

	/**
	 * 旧设备进入微信、QQ数据迁移页面
	 *
	 * @param action 是否通知新设备进入下一步
	 */
	private void oldDeviceNextStep(boolean action) {
		Log.d(TAG, "oldDeviceClickNextStep");
		Intent intent = new Intent(activityContext, WeChatDataMoveActivity.class);
		intent.putExtra("device", MSG_OLD_DEVICE_MODE);
		startActivity(intent);
		overridePendingTransition(enterAnimRes, exitAnimRes);
		// The old device opens its next screen first and only then tells the peer; false when the
		// peer asked, to avoid echoing.
		if (action && sendSettingSender != null) {
			sendSettingSender.send("next_step_01");
		}
	}

	/**
	 * msg.obj must be a Long holding the percent; any other type fails the cast.
	 */
	private void handleFileSendProgress(Message msg) {
		if (sendProgress != null) {
			sendProgress.setVisibility(View.VISIBLE);
			long percent = (Long) msg.obj;
			sendProgress.setProgress(percent);
		}
	}

	/**
	 * The first progress message, found while the bar is still GONE, hides the tabs, starts the
	 * pulse and disables the button; later ones only move the bar.
	 */
	private void handleFileReceiveProgress(Message msg) {
		if (receiveProgress != null) {
			if (receiveProgress.getVisibility() == View.GONE) {
				animateHideToggle();
				receiveProgress.setVisibility(View.VISIBLE);
				setNewDeviceButton(-1, false, ResourceUtil2.getString(activityContext, R.string.receving));
			}
			long percent = (Long) msg.obj;
			receiveProgress.setProgress(percent);
		}
	}

	/**
	 * The import runs here on the handler thread, after the background unpack has finished.
	 */
	private void handleUnzipOK() {
		Log.d(TAG, "zip sucess, start import");
		if (importDialog != null) {
			importDialog.dismiss();
		}

		importLeadingData();
	}

	private void handleUnzipError() {
		Log.d(TAG, "unzip failed");
		if (importDialog != null) {
			importDialog.dismiss();
		}
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.data_move_uzip_failed));
	}

	//通过注册监听到finish的广播
	class FinishSelfReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// Closes this screen on the package-scoped ".finishSelf" action registered in
			// onCreate; any other action is ignored.
			String action = intent.getAction();
			Log.d(TAG, "action = " + action);
			if (TextUtils.equals(action, getPackageName() + ".finishSelf")) {
				finish();
			}
		}

	}

	/**
	 * Acts only while the old-device content is visible: without Wi-Fi it hides the search views
	 * and refresh button and shows the not-connected view; with Wi-Fi it shows the title and list
	 * again but leaves the spinner to startSearchAnim.
	 */
	private void updateWifiState() {
		Log.d(TAG, "");
		if (oldDeviceContent.getVisibility() != View.VISIBLE) {
			return;
		}

		if (!checkWifiConnected()) {
			if (searchTitle != null && searchAnimView != null && wifiNotConnectedView != null && deviceListView != null) {
				searchTitle.setVisibility(View.GONE);
				searchAnimView.setVisibility(View.GONE);
				wifiNotConnectedView.setVisibility(View.VISIBLE);
				deviceListView.setVisibility(View.GONE);
				stopSearchAnim();
			}

			if (refreshButton != null) {
				refreshButton.setVisibility(View.GONE);
			}
		} else {
			if (searchTitle != null && searchAnimView != null && wifiNotConnectedView != null && deviceListView != null) {
				searchTitle.setVisibility(View.VISIBLE);
				wifiNotConnectedView.setVisibility(View.GONE);
				deviceListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads the rotation animation afresh each time and shows the spinner.
	 */
	private void startSearchAnim() {
		if (searchAnimView != null) {
			int animId = R.anim.search_rotation_anim;
			Animation searchAnim = AnimationUtils.loadAnimation(activityContext, animId);
			searchAnimView.setVisibility(View.VISIBLE);
			searchAnimView.startAnimation(searchAnim);
		}
	}

	private void stopSearchAnim() {
		if (searchAnimView != null) {
			searchAnimView.clearAnimation();
			searchAnimView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the view animation together with an endless pulse scaling 1 to 0.9 to 1 on both axes
	 * every 2000 ms. The animator fields are replaced on each call, so stopRoundAnim can cancel
	 * only the latest set.
	 */
	private void startRoundAnim() {
		if (roundCenterAnim != null) {
			int animId = R.anim.round_center_anim;
			Animation roundAnim = AnimationUtils.loadAnimation(activityContext, animId);
			roundCenterAnim.startAnimation(roundAnim);
			scaleXAnimator = ObjectAnimator.ofFloat(roundCenterAnim, "scaleX", 1f, 0.9f, 1f);
			scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleYAnimator = ObjectAnimator.ofFloat(roundCenterAnim, "scaleY", 1f, 0.9f, 1f);
			scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);

			pulseAnimatorSet = new AnimatorSet();
			pulseAnimatorSet.setDuration(2000);
			pulseAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
			pulseAnimatorSet.start();
		}
	}

	/**
	 * Clears the view animation and cancels the pulse set only if it is running.
	 */
	private void stopRoundAnim() {
		if (roundCenterAnim != null) {
			roundCenterAnim.clearAnimation();
			if (pulseAnimatorSet != null && pulseAnimatorSet.isRunning()) {
				pulseAnimatorSet.cancel();
			}
		}
	}

	// 配对动画相关变量
	private ObjectAnimator scaleXAnimator;
	private ObjectAnimator scaleYAnimator;
	private AnimatorSet pulseAnimatorSet;

	/**
	 * Slides the old panes left off screen and the new panes in from the right over 500 ms; the
	 * new panes become visible when the slide starts and the old ones GONE when it ends, so both
	 * show during the slide.
	 */
	private void animateToNewDevice() {//新设备图标动画
		if (oldDeviceContent == null || newDeviceContent == null) {
			return;
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		ObjectAnimator oldContentAnimatorX = ObjectAnimator.ofFloat(oldDeviceContent, "translationX",
				0, -screenWidth);

		ObjectAnimator oldContentBottomAnimator = ObjectAnimator.ofFloat(oldDeviceBottom,
				"translationX", 0, -screenWidth);
		ObjectAnimator newContentAnimatorX = ObjectAnimator.ofFloat(newDeviceContent, "translationX",
				screenWidth, 0);
		ObjectAnimator newContentBottomAnimator = ObjectAnimator.ofFloat(newDeviceBottom,
				"translationX", screenWidth, 0);

		AnimatorSet set = new AnimatorSet();
		set.play(oldContentAnimatorX).with(oldContentBottomAnimator).with(newContentAnimatorX).with(newContentBottomAnimator);
		set.setDuration(500);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				newDeviceContent.setVisibility(View.VISIBLE);
				newDeviceBottom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				oldDeviceContent.setVisibility(View.GONE);
				oldDeviceBottom.setVisibility(View.GONE);

			}
		});
		set.start();
	}

	/**
	 * Mirror of animateToNewDevice: the new panes slide right off screen while the old ones come
	 * in from the left.
	 */
	private void animateToOldDevice() {
		if (oldDeviceContent == null || newDeviceContent == null) {
			return;
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		ObjectAnimator newDeviceContentAnimator = ObjectAnimator.ofFloat(newDeviceContent, "translationX", 0, width);
		ObjectAnimator newDeviceBottomAnimator = ObjectAnimator.ofFloat(newDeviceBottom, "translationX", 0, width);

		ObjectAnimator oldDeviceContentAnimator = ObjectAnimator.ofFloat(oldDeviceContent, "translationX", -width, 0);
		ObjectAnimator oldDeviceBottomAnimator = ObjectAnimator.ofFloat(oldDeviceBottom, "translationX", -width, 0);

		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.play(oldDeviceContentAnimator).with(newDeviceContentAnimator)
				.with(oldDeviceBottomAnimator).with(newDeviceBottomAnimator);
		animatorSet.setDuration(500);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				oldDeviceContent.setVisibility(View.VISIBLE);
				oldDeviceBottom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				newDeviceContent.setVisibility(View.GONE);
				newDeviceBottom.setVisibility(View.GONE);
			}
		});
		animatorSet.start();
	}

	// 隐藏切换按钮后开始配对动画
	private void animateHideToggle() {
		if (toggleButtonLayout == null || containerLayout == null) {
			return;
		}

		if (toggleButtonLayout.getVisibility() == View.VISIBLE) {
			ObjectAnimator toggleScaleXAnimator = ObjectAnimator.ofFloat(toggleButtonLayout, "scaleX", 1f, 0f);
			ObjectAnimator toggleScaleYAnimator = ObjectAnimator.ofFloat(toggleButtonLayout, "scaleY", 1f, 0f);

			ObjectAnimator containerScaleY = ObjectAnimator.ofFloat(containerLayout, "translationY",
					containerLayout.getTranslationY(), containerLayout.getTranslationY() - DisplayUtil.dipToPx(activityContext, 30.0F));

			AnimatorSet toggleScaleYAnimatorSet = new AnimatorSet();
			toggleScaleYAnimatorSet.play(toggleScaleXAnimator).with(toggleScaleYAnimator).with(containerScaleY);
			toggleScaleYAnimatorSet.setDuration(500);
			toggleScaleYAnimatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					toggleButtonLayout.setVisibility(View.GONE);
					startRoundAnim();

					ObjectAnimator containerScaleY = ObjectAnimator.ofFloat(containerLayout, "translationY",
							containerLayout.getTranslationY(), containerLayout.getTranslationY() + DisplayUtil.dipToPx(activityContext, 30.0F));
					AnimatorSet toggleScaleYAnimatorSet = new AnimatorSet();
					toggleScaleYAnimatorSet.play(containerScaleY);
					toggleScaleYAnimatorSet.setDuration(0);
					toggleScaleYAnimatorSet.start();
				}
			});
			toggleScaleYAnimatorSet.start();
		} else {
			startRoundAnim();
		}
	}

	/**
	 * Hides the send bar and re-enables the send button so the user can try again; the refresh
	 * button stays hidden.
	 */
	private void handleSendFileFailed() {
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.file_send_failed));
		Log.d(TAG, "file send failed");
		if (sendProgress != null) {
			sendProgress.setVisibility(View.GONE);
		}

		setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, true, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
		if (refreshButton != null) {
			refreshButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The next-step button is enabled only when newDeviceIsOldVersion is true, that is when the
	 * chosen peer had no second port; otherwise it stays disabled until the peer's
	 * "import_data_success" arrives on the char channel.
	 */
	private void handleSendFileDone() {
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.file_send_success));
		Log.d(TAG, "file send success");
		if (sendProgress != null) {
			sendProgress.setVisibility(View.GONE);
		}
		if (refreshButton != null) {
			refreshButton.setVisibility(View.GONE);
		}

		Log.d(TAG, "NEW_DEVICE_IS_OLD_VERSION = " + VersionManager.newDeviceIsOldVersion);
		setOldDeviceButton(BTN_TAG_NEXT_STEP, VersionManager.newDeviceIsOldVersion, ResourceUtil2.getString(activityContext, R.string.next_step));
	}

	/**
	 * Hides the receive bar, keeps the button disabled with tag BTN_TAG_IMPORT_FINISH, and asks
	 * whether to import.
	 */
	private void handleReceiveFileDone() {
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.file_receive_success));
		Log.d(TAG, "file receive success");
		if (receiveProgress != null) {
			receiveProgress.setVisibility(View.GONE);
		}
		setNewDeviceButton(BTN_TAG_IMPORT_FINISH, false, ResourceUtil2.getString(activityContext, R.string.next_step));
		showLeadingInDialog();
	}

	/**
	 * Stops the pulse and re-enables matching so a tap starts over.
	 */
	private void handleReceiveFileFailed() {
		ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.file_receive_failed));
		stopRoundAnim();
		setNewDeviceButton(BTN_TAG_START_MATCH, true, ResourceUtil2.getString(activityContext, R.string.matching));
		Log.d(TAG, "file receive failed");
		if (receiveProgress != null) {
			receiveProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the char channel first when the peer has a second port and announces
	 * "send_setting_file", then opens the file client. The peer address and ports are saved to
	 * "data_move" prefs here, after data_move.xml was already copied into the archive, so these
	 * keys are not sent.
	 */
	private void handleZipOK() {
		Log.d(TAG, "zip success，start tcp connect");
		if (preparingDialog != null) {
			preparingDialog.dismiss();
		}
		setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.sending));

		if (!TextUtils.isEmpty(newDeviceIp) && newDevicePort2 > 0) {
			// 先启动发送设置对象的client
			sendSettingSender = ClientCharTcp.getInstance(newDeviceIp, newDevicePort2, handler);
			sendSettingSender.connect();
			sendSettingSender.send("send_setting_file");
			sendSettingSender.setMode(0);
		}

		if (!TextUtils.isEmpty(newDeviceIp) && newDevicePort > 0) {
			newDeviceClient = ClientTcp.getInstance(newDeviceIp, newDevicePort, handler);
			PrefsHelper.putString(activityContext, "data_move", "newDeviceIp", newDeviceIp, true);
			PrefsHelper.putInt(activityContext, "data_move", "newDevicePort", newDevicePort);
			PrefsHelper.putInt(activityContext, "data_move", "newDevicePort2", newDevicePort2);
			newDeviceClient.connect();
		}
	}

	/**
	 * Dismisses the preparing dialog and leaves the send button disabled with its default text.
	 */
	private void handleZipError() {
		Log.d(TAG, "zip failed");
		if (preparingDialog != null) {
			preparingDialog.dismiss();
		}
		setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
	}

	/**
	 * On a background thread: clears the staging directory and any old movedata.zip, copies each
	 * app's APK and icon into staging while recording its "pkg__name" entry, saves the multi-app
	 * lists, copies data_move.xml and USERINFO.xml into staging, and zips staging into
	 * movedata.zip in the parent folder. Every failure sends MSG_ZIP_ERROR and clears staging; a
	 * zero-length archive sends MSG_ZIP_EMPTY; success sends MSG_ZIP_OK and then clears staging,
	 * leaving only the zip.
	 */
	private void zipMoveData() {
		final VersionManager versionManager = VersionManager.getInstance();
		ThreadUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "zipLocalFile run");
				versionManager.init(activityContext);
				String dataMovePath = versionManager.getDataMovePath();
				Log.d(TAG, "dataMovePath = " + dataMovePath);
				File uploadRoot = new File(dataMovePath);
				//zip之前删除掉文件夹里的所有文件
				clearDataMoveDir();

				String zipPath = uploadRoot.getParentFile().getAbsolutePath() + "/movedata.zip";
				File movedata = new File(zipPath);
				if (movedata.exists()) {
					movedata.delete();
				}

				uploadRoot.mkdirs();
				List<String> fileList = collectInstalledApps();
				List<String> oldDevicePkgList = new ArrayList<>();
				Log.d(TAG, "oldDevices pkg = " + oldDevicePkgs);
				if (!TextUtils.isEmpty(oldDevicePkgs)) {
					oldDevicePkgList = Arrays.asList(oldDevicePkgs.split("="));
				}
				//新手机上的微信是否为64位
				boolean wxAbiIs64 = !oldDevicePkgList.contains("com.tencent.mm.b32");
				Log.d(TAG, "run: wxAbiIs64 = " + wxAbiIs64);
				StringBuilder sb = new StringBuilder();
				Log.d(TAG, "allMultiAppPkgList size = " + fileList.size());
				for (int i = 0; i < fileList.size(); i++) {
					boolean copySuc = false;
					String split = fileList.get(i).split("__")[0];
					Log.d(TAG, "pkgName = " + split);
					if (TextUtils.equals(split, "com.tencent.mm")) {
						if (wxAbiIs64) {
							boolean appInstall = DirUtil.isInnerApp(activityContext, "com.tencent.mm");
							if (appInstall) {
								String lastInnerApkPath = DirUtil.getInnerApkPath(activityContext, "com.tencent.mm");
								if (!TextUtils.isEmpty(lastInnerApkPath) && new File(lastInnerApkPath).exists()) {
									Log.d(TAG, "新手机上微信是64位，需要copy 32位微信，内置");
									copySuc = FileCopier.copyFile(lastInnerApkPath, dataMovePath + split + ".apk");
								}
							} else {
								Log.d(TAG, "新手机上微信是64位，需要copy 32位微信，外置");
								copySuc = ChannelInfo.getInstance().copyApk(split, dataMovePath + split + ".apk");
							}
						} else {
							if (oldDevicePkgList != null && oldDevicePkgList.size() > 0) {
								if (oldDevicePkgList.contains(split)) {
									Log.d(TAG, "contain pkg = " + split);
									// Packages the peer already lists are skipped entirely, so
									// they get no APK, no icon and no "pkgfile" entry.
									continue;
								}
							}
							copySuc = ChannelInfo.getInstance().copyApk(split, dataMovePath + split + ".apk");
						}
					} else {
						if (oldDevicePkgList != null && oldDevicePkgList.size() > 0) {
							if (oldDevicePkgList.contains(split)) {
								Log.d(TAG, "contain pkg = " + split);
								continue;
							}
						}
						copySuc = ChannelInfo.getInstance().copyApk(split, dataMovePath + split + ".apk");
					}

					String srcPng = VersionManager.getInstance().getResPath()
							+ "game_res/3rd/icon/" + split + ".png";
					File file1 = new File(srcPng);
					if (file1.exists()) {
						try {
							ChannelInfo.getInstance().copyFile(file1, new File(dataMovePath + split + ".png"));
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, "cp png exception = " + e.getMessage());
							handler.removeMessages(MSG_ZIP_ERROR);
							handler.sendEmptyMessage(MSG_ZIP_ERROR);
							clearDataMoveDir();
							return;
						}
					}

					//记录下搬家过去的应用，在拷贝完成之后，保存起来
					if (i == fileList.size() - 1) {
						sb.append(fileList.get(i));
					} else {
						sb.append(fileList.get(i)).append("=");
					}
					Log.d(TAG, "copy result = " + copySuc + ", pkg = " + split);
				}
				Log.d(TAG, "pkg = " + sb.toString());
				// "pkgfile" and the multi-app lists go into data_move prefs before that file is
				// copied into staging, so both travel inside the archive.
				PrefsHelper.putString(activityContext, "data_move", "pkgfile", sb.toString(), true);

				saveMultiAppInfo();

				// copy xml
				String filePath2 = activityContext.getApplicationInfo().dataDir + "/shared_prefs/data_move.xml";
				Log.d(TAG, "spFile = " + filePath2);
				File spFile = new File(filePath2);
				try {
					if (spFile.exists()) {
						ChannelInfo.getInstance().copyFile(spFile, new File(dataMovePath + "data_move.xml"));
					}

					String filePath3 = activityContext.getApplicationInfo().dataDir + "/shared_prefs/USERINFO.xml";
					Log.d(TAG, "spFile = " + filePath3);
					File spFile3 = new File(filePath3);
					if (spFile3.exists()) {
						ChannelInfo.getInstance().copyFile(spFile3, new File(dataMovePath + "USERINFO.xml"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "copy sp file failed " + e.getMessage());
					handler.removeMessages(MSG_ZIP_ERROR);
					handler.sendEmptyMessage(MSG_ZIP_ERROR);
					clearDataMoveDir();
					return;
				}

				// zip files
				try {
					ZipUtil.zip(dataMovePath, uploadRoot.getParentFile().getAbsolutePath() + "/movedata.zip");
					File file = new File(uploadRoot.getParentFile().getAbsolutePath() + "/movedata.zip");
					if (file.exists()) {
						Log.d(TAG, "file1.length = " + file.length());
						if (file.length() == 0) {
							handler.removeMessages(MSG_ZIP_EMPTY);
							handler.sendEmptyMessage(MSG_ZIP_EMPTY);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "zipFile failed");
					handler.removeMessages(MSG_ZIP_ERROR);
					handler.sendEmptyMessage(MSG_ZIP_ERROR);
					clearDataMoveDir();
					return;
				}
				handler.removeMessages(MSG_ZIP_OK);
				handler.sendEmptyMessage(MSG_ZIP_OK);
				clearDataMoveDir();
			}
		});
	}

	/**
	 * Merges each index's downloaded apps from 0 through the module count and keeps each
	 * "pkg__name" string once. The same package under two names yields two entries, for example
	 * "a__A" and "a__A2".
	 */
	private List<String> collectInstalledApps() {
		int maxUid = PlatSdk.getModuleCount(activityContext);
		List<GaltenorAppInfo> allMultiAppPkgList = new ArrayList<>();

		for (int i = 0; i < maxUid + 1; i++) {
			allMultiAppPkgList.addAll(InitialData.getInstance(activityContext).getMDownloadedAppList(-1, i));
		}

		List<String> pkgList = new ArrayList<>();
		for (int i = 0; i < allMultiAppPkgList.size(); i++) {
			GaltenorAppInfo appInfo = allMultiAppPkgList.get(i);
			if (!pkgList.contains(appInfo.getAppPackageName() + "__" + appInfo.getAppName())) {
				pkgList.add(appInfo.getAppPackageName() + "__" + appInfo.getAppName());
			}
		}
		return pkgList;
	}

	private NetworkChangeReceiver connectivityReceiver;

	/**
	 * Back asks for confirmation instead of closing, so leaving always goes through exitDataMove
	 * and tells the peer.
	 */
	@Override
	public void onBackPressed() {
		showBackConfirm();
	}

	/**
	 * Clicks within 500 ms of the last accepted one are dropped, for example clicks at 1000 and
	 * 1400 ms keep only the first, while 1600 ms would pass. Math.abs also drops clicks if the
	 * clock moves backwards. Every view using this listener must carry a tag that Integer.parseInt
	 * accepts.
	 */
	@Override
	public void onClick(View v) {
		if (Math.abs(lastClickTime - System.currentTimeMillis()) <= 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		int flag = Integer.parseInt(v.getTag().toString());
		switch (flag) {
			case BTN_TAG_START_IMPORT_DATA: {
				animateHideToggle();
				// The address and first port are reset so a stale peer is never used when no entry
				// is selected; zipping starts only when the selected entry gave both.
				newDeviceIp = null;
				newDevicePort = 0;
				if (deviceAdapter != null) {
					for (int i = 0; i < deviceAdapter.getList().size(); i++) {
						if (((DeviceSearcher.DeviceEntry) deviceAdapter.getList().get(i)).isSelected()) {
							oldDevicePkgs = ((DeviceSearcher.DeviceEntry) deviceAdapter.getList().get(i)).getPkgList();
							newDeviceIp = ((DeviceSearcher.DeviceEntry) deviceAdapter.getList().get(i)).getIp();
							newDevicePort = ((DeviceSearcher.DeviceEntry) deviceAdapter.getList().get(i)).getPort();
							newDevicePort2 = ((DeviceSearcher.DeviceEntry) deviceAdapter.getList().get(i)).getPort2();
							Log.d(TAG, "newDevicePort2 = " + newDevicePort2);
							break;
						}
					}
				}
				if (!TextUtils.isEmpty(newDeviceIp) && newDevicePort > 0) {
					if (refreshButton != null) {
						refreshButton.setVisibility(View.GONE);
					}
					preparingDialog = LoadingDialog.getInstance();
					preparingDialog.init(activityContext);
					preparingDialog.show(R.string.preparing, false);

					setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
					zipMoveData();
				}
			}
			break;
			case BTN_TAG_NEXT_STEP: {
				oldDeviceNextStep(true);
			}
			break;
			// Refresh: empties the device list, disables sending and searches again.
			case 119: {
				Log.d(TAG, "刷新");
				if (deviceList != null) {
					deviceList.clear();
					if (deviceAdapter != null) {
						deviceAdapter.setList(deviceList);
						deviceAdapter.notifyDataSetChanged();
					}
				}

				if (oldDeviceButton != null) {
					setOldDeviceButton(BTN_TAG_START_IMPORT_DATA, false, ResourceUtil2.getString(activityContext, R.string.send_to_other_device));
				}
				startDeviceSearch();
			}
			break;
			case BTN_TAG_START_MATCH: {
				startMatching();
			}
			break;
			case BTN_TAG_IMPORT_FINISH: {
				newDeviceNextStep(true);
			}
			break;
			case 1://返回
				showBackConfirm();
				break;
			case 4://切换为老设备
				switchDeviceMode(MSG_OLD_DEVICE_MODE);
				break;
			case 5://切换为新设备
				switchDeviceMode(MSG_NEW_DEVICE_MODE);
				break;
			// Opens the main screen, shows a loading dialog, and 2000 ms later dismisses it and
			// leaves through exitDataMove.
			case 120:
				Intent intent = new Intent(activityContext, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(enterAnimRes, exitAnimRes);
				LoadingDialog.getInstance().init(activityContext);
				LoadingDialog.getInstance().show(R.string.loading2);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.getInstance().dismiss();
						exitDataMove();
					}
				}, 2000);
				break;
			default:
				break;
		}
	}

	/**
	 * Hands the task this device's name, model and buildInstallPackageList result together with
	 * portMap, which by now holds both ports.
	 */
	private void startTcpSearch() {
		Log.d(TAG, "waitingForSearch");
		if (tcpSearchTask != null) {
			tcpSearchTask.stopTask();   // a late port message may start it again: the earlier one would go on answering
		}
		tcpSearchTask = new TcpSearchTask(activityContext, DeviceInfo.getDeviceName(), DeviceInfo.getModel(),
				buildInstallPackageList(), portMap, handler) {
			@Override
			public void onHostFound(InetSocketAddress socketAddr) {
				Log.d(TAG, "主机ip" + socketAddr.getAddress().getHostAddress() + ":" + socketAddr.getPort());

				DataMoveActivity.this.handler.removeMessages(MSG_HOST_FOUND);
				DataMoveActivity.this.handler.sendEmptyMessage(MSG_HOST_FOUND);
			}
		};
		tcpSearchTask.start();
	}

	/**
	 * Without Wi-Fi, only the not-connected view is shown. Otherwise the refresh button is hidden,
	 * the spinner starts, and any previous searcher is stopped with its pending result message
	 * removed, so an old result cannot reach onDevicesFound after the new search begins.
	 */
	private void startDeviceSearch() {
		// 设备搜索，进入搜索状态
		if (!checkWifiConnected()) {
			updateWifiState();
			return;
		}

		if (refreshButton != null) {
			refreshButton.setVisibility(View.GONE);
		}
		if (searchTitle != null) {
			searchTitle.setText(ResourceUtil2.getString(activityContext, R.string.searching));
			updateWifiState();
			startSearchAnim();
		}

		if (deviceSearchThread != null) {
			deviceSearchThread.stopSearch();
			if (handler != null) {
				handler.removeMessages(MSG_DEVICE_SEARCH_OK);
			}
		}

		deviceSearchThread = new DeviceSearcher("deviceSearcher", activityContext.getApplicationContext()) {
			@Override
			public void onSearchResult(final Set result) {
				// The result arrives on the searcher's thread and is posted to the handler, which
				// replaces deviceList and then sends MSG_DEVICE_SEARCH_OK.
				DataMoveActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						deviceList.clear();
						if (!deviceList.contains(result)) {
							deviceList.addAll(result);
						}
						//收到数据直接进行下一步
						DataMoveActivity.this.handler.sendEmptyMessage(MSG_DEVICE_SEARCH_OK);
					}
				});
			}

			@Override
			public void onSearching() {
				DataMoveActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.searching));
					}
				});
			}
		};

		deviceSearchThread.start();
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Confirming leaves through exitDataMove, which notifies the peer; cancelling only closes the
	 * dialog.
	 */
	private void showBackConfirm() {
		String message = ResourceUtil2.getString(activityContext, R.string.sure_back_move_data_layout);
		String confirm = ResourceUtil2.getString(activityContext, R.string.sure_back);
		String cancel = ResourceUtil2.getString(activityContext, R.string.dialog_cancel);
		Dialog dialog = CustomNoticeDialogUtil.createTextDialog(activityContext, message, false, cancel, confirm, new CustomNoticeDialogUtil.ClickListener() {
			@Override
			public void onClickLeft(Dialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onClickRight(Dialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					exitDataMove();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * The theme is applied before super.onCreate and setContentView. The static flags
	 * PrefsHelper.SPECIAL_STATE_INNER, VersionManager.dataMoveFlag, dataMoveFinished and
	 * newDeviceIsOldVersion are set here; SPECIAL_STATE_INNER is cleared again in onDestroy. The
	 * role is chosen from the first APK version and the "is_old_device_boolean" pref, and two
	 * receivers are registered: connectivity changes and the finishSelf action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (BlueThemeUtil.getThemeName() == "") {
			applyTheme(false);
		}
		super.onCreate(savedInstanceState);
		PrefsHelper.SPECIAL_STATE_INNER = true;
		activityContext = this;
		VersionManager.dataMoveFlag = true;
		rootView = ResourceUtil2.inflate(activityContext, R.layout.activity_data_move);
		setContentView(rootView);

		VersionManager.dataMoveFinished = false;
		VersionManager.newDeviceIsOldVersion = false;

		markGuideViewed();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = this.getIntent();
		fromSource = intent.getStringExtra("from");

		if (rootView != null) {
			initViews();
			initAnimations();
		}

		int versionCode = DualaidApkInfoUser.getFirstApkVersion(activityContext);
		Boolean isOldDevice = PrefsHelper.getBoolean(activityContext, "data_move", "is_old_device_boolean", false);
		Log.d(TAG, "newUserVersion = " + versionCode);
		// 判断进入时是新设备模式还是老设备模式
		if (versionCode >= 559 && !isOldDevice) {
			showNewDeviceLayout(true);
			deviceRole = MSG_NEW_DEVICE_MODE;
			setNewDeviceButton(-1, false, ResourceUtil2.getString(activityContext, R.string.matching_ing));
		} else {
			deviceRole = MSG_OLD_DEVICE_MODE;
			// The old role searches only if its content is visible after inflation.
			if (oldDeviceContent != null && oldDeviceContent.getVisibility() == View.VISIBLE) {
				startDeviceSearch();
			}
		}

		connectivityReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, filter);
		IntentFilter finishIF = new IntentFilter();
		finishIF.addAction(getPackageName() + ".finishSelf");
		finishReceiver = new FinishSelfReceiver();
		registerReceiver(finishReceiver, finishIF);
	}

	/**
	 * The new role sends "back_out_layout" through its server channel and the old role through its
	 * client channel, so the peer's MSG_CHAR_MESSAGE handler closes its screen too; this screen
	 * then finishes whether or not a channel existed.
	 */
	private void exitDataMove() {
		if (TextUtils.equals(deviceRole, MSG_NEW_DEVICE_MODE) && tcpServerChar != null) {
			tcpServerChar.sendMessage("back_out_layout");
		} else if (TextUtils.equals(deviceRole, MSG_OLD_DEVICE_MODE) && sendSettingSender != null) {
			sendSettingSender.send("back_out_layout");
		}
		closeActivity();
	}

	/**
	 * Unregisters receivers, removes all queued handler work, closes every socket helper, stops
	 * searching and deletes the staging directory and movedata.zip on a background thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrefsHelper.SPECIAL_STATE_INNER = false;
		unregisterExtReceiver();
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (newDeviceClient != null) {
			newDeviceClient.close();
		}
		if (tcpServer != null) {
			tcpServer.release();
		}
		if (sendSettingSender != null) {
			sendSettingSender.close();
		}
		if (tcpServerChar != null) {
			tcpServerChar.release();
		}

		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				clearDataMoveDir();
				deleteMoveZip();
			}
		});

		if (deviceSearchThread != null) {
			deviceSearchThread.stopSearch();
			if (handler != null) {
				handler.removeMessages(MSG_DEVICE_SEARCH_OK);
			}
		}
		if (tcpSearchTask != null) {
			tcpSearchTask.stopTask();
		}

		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
	}

	/**
	 * Keeps exactly one entry selected and updates newDeviceIsOldVersion from the tapped peer's
	 * second port, the same rule onDevicesFound applies to the first entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (deviceAdapter != null) {
			List<DeviceSearcher.DeviceEntry> list = deviceAdapter.getList();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}

			DeviceSearcher.DeviceEntry device = list.get(position);
			if (device.getPort2() > 0) {
				VersionManager.newDeviceIsOldVersion = false;
			} else {
				VersionManager.newDeviceIsOldVersion = true;
			}

			device.setSelected(true);
			deviceAdapter.notifyDataSetChanged();
			DeviceSearcher.DeviceEntry deviceEntry = list.get(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaches this activity's handler to whichever char channel matches the current role.
		if (TextUtils.equals(deviceRole, MSG_NEW_DEVICE_MODE) && tcpServerChar != null) {
			tcpServerChar.setReplyHandler(handler);
			tcpServerChar.setMsgType(0);
		} else if (TextUtils.equals(deviceRole, MSG_OLD_DEVICE_MODE) && sendSettingSender != null) {
			sendSettingSender.setHandler(handler);
			sendSettingSender.setMode(0);
		}

		// While installs are pending or the install dialog shows, each APK's package name is taken
		// from its file name minus ".apk", for example ".../Download/a.apk" gives "a", and entries
		// whose package now has a launch intent are removed. When none remain, the install dialog
		// closes and the install-over dialog appears.
		if (pendingInstall || (installDialog != null && installDialog.isShowing())) {
			if (apkList != null && appListAdapter != null && apkList.size() > 0) {
				List<ApkBean> installedApkList = new ArrayList<>();
				for (int i = 0; i < apkList.size(); i++) {
					ApkBean apkBean = apkList.get(i);
					if (apkBean != null) {
						String pkgPath = apkBean.getApkPath();
						String[] split = pkgPath.split("/");
						if (split != null && split.length > 0) {
							String pkgName = split[split.length - 1];
							pkgName = pkgName.substring(0, pkgName.length() - 4);
							Log.d(TAG, "onResume: pkgName = " + pkgName);
							Intent launchIntent = activityContext.getPackageManager().getLaunchIntentForPackage(pkgName);
							if (launchIntent != null) {
								installedApkList.add(apkBean);
							}
						}
					}
				}
				int size = apkList.size();
				for (int i = 0; i < installedApkList.size(); i++) {
					apkList.remove(installedApkList.get(i));
				}

				if (apkList.size() != size) {
					appListAdapter.notifyDataSetChanged();
				}

				if (apkList.size() == 0) {
					if (installDialog != null && installDialog.isShowing()) {
						installDialog.dismiss();
					}
					//显示弹框
					showInstallOverDialog();
				}
			}
		}
	}

	/**
	 * After skipping the first delivery, a change with the network available and GameJNI.b() true
	 * makes the old role queue one search request (duplicates removed) and the new role restart
	 * matching. Otherwise the old role shows the not-connected view, and the new role shows a
	 * toast and re-enables its match button.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if (ignoreFirstConnectivity) {
					ignoreFirstConnectivity = false;
					return;
				}
				boolean res = DeviceInfo.isNetworkAvailable(context) && GameJNI.b();
				if (res) {
					handler.removeMessages(MSG_SERVER_PORT_IN_USE);
					if (TextUtils.equals(deviceRole, MSG_OLD_DEVICE_MODE)) {
						handler.removeMessages(MSG_SEND_UDP_BROADCAST);
						handler.sendEmptyMessage(MSG_SEND_UDP_BROADCAST);

					} else if (TextUtils.equals(deviceRole, MSG_NEW_DEVICE_MODE)) {
						startMatching();
					}
				} else {
					if (TextUtils.equals(deviceRole, MSG_OLD_DEVICE_MODE)) {
						updateWifiState();
					} else if (TextUtils.equals(deviceRole, MSG_NEW_DEVICE_MODE)) {
						ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, R.string.please_connect_wifi));
						setNewDeviceButton(BTN_TAG_START_MATCH, true, ResourceUtil2.getString(activityContext, R.string.matching));
					}
				}
			}
		}
	}
}
