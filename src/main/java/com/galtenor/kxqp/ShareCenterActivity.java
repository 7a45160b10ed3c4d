/*
 * Shows a bottom popup grid of activities that can take the incoming share intent, gathered across
 * the host sandbox uid and any extra clone uids, and relaunches the intent inside whichever uid's
 * entry is tapped. onCreate reads the extras, then on a background thread (initialising the plugin
 * first if it isn't ready) calls loadShareTargets. That method builds per-uid lists, wraps them in
 * a ShareAdapter, and then either toasts and finishes, launches a lone entry directly, or sends
 * message 1 so the main-thread handler calls showPopup. A tapped cell goes through onClick(View)
 * to ShareAdapter.launchItem, which starts the target through PlatSdk in the background before the
 * activity finishes.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.appmanager.AppInfoManager;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.multi.MultiPayHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.ui.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ShareCenterActivity extends Activity implements
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

	private static String TAG = "ShareCenterActivity";
	private static boolean DEBUG = false;
	/**
	 * The handler is created with the activity, so its runnables and messages run on the main
	 * thread. loadShareTargets runs off that thread and reaches the UI only through it. Message 1
	 * is sent after 100 ms on success and again after 200 ms whenever showing the popup throws.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showPopup();
			}
		}
	};

	private Intent buildShareIntent(Intent originIntent) {

		if (originIntent == null) {
			return null;
		}
		Intent intent = new Intent(originIntent);
		intent.setType("image/*");

		VersionManager manager = VersionManager.getInstance();
		manager.init(context);
		String path = manager.getRootPath() + "game_res/3rd/icon/share.jpg";
		File file = new File(path);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			int shareImage = R.drawable.adv_bg;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), shareImage);
			FileOutputStream fileOutputStream = null;
			try {
				file.createNewFile();
				fileOutputStream = new FileOutputStream(file);
			}catch(Exception e) {
				e.printStackTrace();
			}

			// Quality 100 has no effect for PNG, which is lossless.
			if (fileOutputStream != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			try {
				fileOutputStream.flush();
			}catch(Exception e) {
				e.printStackTrace();
			}
			try {
				fileOutputStream.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// EXTRA_TEXT is mirrored into the "Kdescription" extra, with an empty string when the text
		// is null or empty.
		String kDescription = intent.getStringExtra(Intent.EXTRA_TEXT);
		intent.putExtra("Kdescription", TextUtils.isEmpty(kDescription) ?
				"" : kDescription);
		// setFlags replaces every flag copied from originIntent rather than adding to them.
		int kFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
		intent.setFlags(kFlags);

		return intent;
	}

	/**
	 * Runs on a background thread. It first finishes the activity if the plugin still isn't ready.
	 * For each uid it queries activities for the intent, keeps only those whose package is a
	 * downloaded app, and labels them. When sPkg is the package set on wintent, it adds that
	 * package's own share activities in a fixed order. It then drops entries according to the
	 * "friend" extra and hands the result to a ShareAdapter.
	 */
	private void loadShareTargets(final Intent intent, final int type, final String sPkg) {
		if (!ChannelInfo.isPluginReady()) {
            finish();
            return;
        }

		// checkintent carries only the action and type, so sandbox queries match on those without
		// the original extras.
		Intent checkintent = new Intent(intent.getAction());
		checkintent.setType(intent.getType());


		// wintent matches any MIME type but is pinned to one package, so it finds that package's
		// share activities whatever the shared content is.
		Intent wintent = new Intent(intent.getAction());
		wintent.setType("*/*");
		wintent.setPackage("com.tencent.mm");
		itemLayoutId = R.layout.share_app_item;

		multiUids = AppInfoManager.getInstance().getUidList();
		List<List<DisplayResolveInfo>> listList = new ArrayList<List<DisplayResolveInfo>>();
		List<GaltenorAppInfo> dowedList = InitialData.getInstance(ShareCenterActivity.this).getAppList();

		int maxPlatNum = PlatSdk.getMaxPlatNum(this);
		// Extra clone uids are only considered when the user has paid, is on a cycle payment or
		// cycle trial, or is in a trial.
		boolean showMultiple = AesUtil.isPaid(context) || CyclePayUtil.isCyclePaying(context) || CyclePayUtil.isCycleTrial(context) || AesUtil.isInTrial(context);
		VersionManager manager = VersionManager.getInstance();
		manager.init(context);
		if (showMultiple) {
			// Visits uids 1 to maxPlatNum inclusive; for example, maxPlatNum 3 gives i = 1, 2, 3.
			// Each uid's downloaded apps are merged into dowedList, which the filters below match
			// against.
			for (int i = 1; i < maxPlatNum + 1; i++) {
				ArrayList<GaltenorAppInfo> list = InitialData.getInstance(ShareCenterActivity.this).getMDownloadedAppList(-1, i);
				dowedList.addAll(list);
				if (manager.getAppCount(ShareCenterActivity.this, i) > 0) {
					String onlineBelongPkg = null;
					int index;
					if (list.size() > 0) {
						// onlineBelongPkg comes from the first app in the list with download
						// status 1. It stays null if no app has that status.
						for (GaltenorAppInfo info : list) {
							if (info.getDownloadStatus() == 1) {
								onlineBelongPkg = info.getBelongFfhPkg();
							}
							if (!TextUtils.isEmpty(onlineBelongPkg)) {
								break;
							}
						}
					}

					// 已存在则放回原位置，否则追加到末尾
					int count = multiUids.size();
					// If i is already present, it is removed and reinserted at the same index. If
					// not, the loop ends with index == count, so it is appended. For example, [0,
					// 2] with i = 1 becomes [0, 2, 1]. If the multi slot is reported in use, the
					// uid is removed again, so it drops out even if it was listed before.
					for (index = 0; index < count; index++) {
						if (multiUids.get(index) == i) {
							multiUids.remove(index);
							break;
						}
					}
					multiUids.add(index, i);
					boolean isMultiInUse = MultiPayHelper.isMultiInUse(context, onlineBelongPkg);
					if (isMultiInUse) {
						multiUids.remove(index);
					}
				}
			}
		}

		// The order of multiUids decides the order of the uid groups in the grid.
		for (int uid: multiUids) {

        	//非购买及试用状态，非插件沙盒uid均忽略
            if (!showMultiple && uid > 0) {
                continue;
            }

			// A uid with apps known to VersionManager is resolved through the real PackageManager,
			// one downloaded package at a time. Other uids are resolved inside the sandbox through
			// AppInfoManager.
			boolean multi = manager.getAppCount(this, uid) > 0;
			Log.d(TAG, "onCreate: multi = " + multi);
			PackageManager pm = getPackageManager();
			ArrayList<GaltenorAppInfo> downList = InitialData.getInstance(ShareCenterActivity.this).getMDownloadedAppList(-1, uid);

			List<ResolveInfo> list = null;
			List<ResolveInfo> winfo = null;
			int flag = PackageManager.MATCH_ALL;
			if (multi) {
				Intent newIntent = new Intent(intent.getAction());
				newIntent.setType(intent.getType());
				for (GaltenorAppInfo info: downList) {

					if (info != null) {
						newIntent.setPackage(info.getAppPackageName());
						List<ResolveInfo> tmpinfo = getPackageManager().queryIntentActivities(newIntent, flag);
						Log.d(TAG, "onCreate: tmpinfo = " + tmpinfo);
						if (tmpinfo != null) {
							// The first non-null result list is adopted as list itself, and later
							// results are appended into it.
							if (list == null) {
								list = tmpinfo;
							} else {
								list.addAll(tmpinfo);
							}

						}
					}
				}
				winfo = getPackageManager().queryIntentActivities(wintent, flag);
				Log.d(TAG, "onCreate: wInfo = " + winfo);
			} else {
				if (ChannelInfo.isPluginReady()) {
					list = AppInfoManager.getInstance().queryIntentActivities(ShareCenterActivity.this, uid, checkintent);
					winfo = AppInfoManager.getInstance().queryIntentActivities(ShareCenterActivity.this, uid, wintent);
				}
			}
			List<DisplayResolveInfo> driList = new ArrayList<DisplayResolveInfo>();
			List<DisplayResolveInfo> driListW = new ArrayList<DisplayResolveInfo>();

			// When no activity resolved for this uid, the uid contributes no group at all, and the
			// wintent pass below is skipped for it too.
			if (list != null) {
				for (Iterator<ResolveInfo> it = list.iterator(); it.hasNext();) {
					ResolveInfo ri = it.next();
					// resolvePackageName is filled from activityInfo so the package comparisons
					// below can use one field.
					if (ri.resolvePackageName == null && ri.activityInfo != null) {
						ri.resolvePackageName = ri.activityInfo.packageName;
					}
					boolean launcherFlag = false;
					for (Iterator<GaltenorAppInfo> o = dowedList.iterator(); o.hasNext();) {
						GaltenorAppInfo o2 = o.next();
						int mVirtualId = -1;
						if (o2 != null) {
							mVirtualId = ChannelInfo.getVirtualId(o2.getAppPackageName());
						}
						if (o2 != null && ri.resolvePackageName.equals(o2.getAppPackageName())
								&& uid == o2.getUid()) {
							// An entry survives only if a downloaded app has the same package and
							// uid, and one of two cases holds. Either no target package was
							// requested and the app has no virtual id, or the requested package
							// matches and is not the wintent package. So a request for that
							// package removes every entry here and leaves only the wintent pass.
							if (sPkg == null && mVirtualId < 0 || (sPkg != null && sPkg.equals(ri.resolvePackageName) && !sPkg.equals("com.tencent.mm"))) {
								launcherFlag = true;
								// The first match sets the title to the app name plus the "mate"
								// string, or "mate" followed by uid+1 for clone uids (uid 2 gives
								// "mate3"). The suffix is added only when cid is 0 and the
								// resource exists. Any later match overwrites the title with the
								// bare app name.
								if (selectedTitle == null && sPkg != null && sPkg.equals(ri.resolvePackageName)) {
									int identifier = getResources().getIdentifier(o2.getUid() > 0 ? "mate" + (o2.getUid() + 1) : "mate", "string", getPackageName());
									String end = o2.cid == 0 && identifier != 0 ? context.getResources().getString(identifier) : "";
									selectedTitle = o2.getAppName() + end;
								} else if (sPkg != null && sPkg.equals(ri.resolvePackageName)) {
									selectedTitle = o2.getAppName();
								}
								break;
							}
						}
					}
					if (launcherFlag == false) {
						it.remove();
					} else {
						CharSequence driLabel;
						// Labels come from the real app label in multi mode, falling back to uid
						// 0's sandbox label if that lookup throws. Otherwise they come from the
						// sandbox label for this uid.
						if (multi) {
							try {
								driLabel = pm.getApplicationInfo(ri.resolvePackageName, 0).loadLabel(pm);
							} catch (Exception e) {
								driLabel = AppInfoManager.getInstance().loadLabel(0, ri);
							}
						} else {
							driLabel = AppInfoManager.getInstance().loadLabel(uid, ri);
						}

						DisplayResolveInfo dri = new DisplayResolveInfo(ri, uid, driLabel);
						Log.d(TAG, "onCreate: dri = " + dri);
						driList.add(dri);
					}
				}

				// Wintent results are filtered by package only, not uid, against every downloaded
				// app.
				if (winfo != null && sPkg != null && sPkg.equals("com.tencent.mm")) {
					for (Iterator<ResolveInfo> it = winfo.iterator(); it.hasNext();) {
						ResolveInfo ri = it.next();
						if (ri.resolvePackageName == null && ri.activityInfo != null) {
							ri.resolvePackageName = ri.activityInfo.packageName;
						}
						boolean launcherFlag = false;
						for (Iterator<GaltenorAppInfo> o = dowedList.iterator(); o.hasNext();) {
							GaltenorAppInfo o2 = o.next();
							if (o2 != null && ri.resolvePackageName.equals(o2.getAppPackageName())) {
								launcherFlag = true;
								break;
							}
						}
						if (launcherFlag == false) {
							it.remove();
						} else {
							CharSequence driLabel;
							if (multi) {
								try {
									driLabel = pm.getApplicationInfo(ri.resolvePackageName, 0).loadLabel(pm);
									String driLabelT = ri.activityInfo.name;
									Log.d(TAG, "onCreate: ri.xxx = " + driLabelT + ", ---- = " + ri.activityInfo);
									// In multi mode, the three known activities take the labels
									// cached by a sandbox pass, or the built-in fallback strings
									// if nothing was cached yet.
									switch (driLabelT) {
										case "com.tencent.mm.ui.tools.ShareImgUI":
											driLabel = !TextUtils.isEmpty(sendToFriendLabel) ? sendToFriendLabel : "发送给朋友";
											break;
										case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
											driLabel = !TextUtils.isEmpty(shareToTimelineLabel) ? shareToTimelineLabel : "发送到朋友圈";
											break;
										case "com.tencent.mm.ui.tools.AddFavoriteUI":
											driLabel = !TextUtils.isEmpty(addFavoriteLabel) ? addFavoriteLabel : "添加到微信收藏";
											break;
									}
								} catch (Exception e) {
									driLabel = AppInfoManager.getInstance().loadLabel(0, ri);
								}
							} else {
								driLabel = AppInfoManager.getInstance().loadLabel(uid, ri);
								String name = ri.activityInfo.name;
								Log.d(TAG, "onCreate: name1 = " + name);
								// The sandbox pass stores the three activity labels in static
								// fields, so later multi-mode passes and later instances of this
								// activity can reuse them.
								switch (name) {
									case "com.tencent.mm.ui.tools.ShareImgUI":
										sendToFriendLabel = driLabel;
										break;
									case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
										shareToTimelineLabel = driLabel;
										break;
									case "com.tencent.mm.ui.tools.AddFavoriteUI":
										addFavoriteLabel = driLabel;
										break;
								}
							}

							DisplayResolveInfo dir = new DisplayResolveInfo(ri, uid, driLabel);
							Log.d(TAG, "onCreate2: dri = " + dir);
							boolean found = false;
							// The entry is kept only if its package is also among this uid's own
							// downloaded apps, so each uid lists just its own copy.
							for (int i = 0; i < downList.size(); i++) {
								GaltenorAppInfo info = downList.get(i);
								if (TextUtils.equals(info.getAppPackageName(), ri.resolvePackageName)) {
									found = true;
									break;
								}
							}

							if (found) {
								driListW.add(dir);
							}
						}
					}
					Map<String, Object> outNums = new HashMap<String, Object>();
					// Entries without activityInfo are dropped. Wintent entries are then pushed to
					// the front, with ShareImgUI always at index 0 and the others at 1 once a
					// ShareImgUI is in. For example, [TimeLine, ShareImg, Favorite] yields
					// [ShareImg, Favorite, TimeLine, ...].
					List<DisplayResolveInfo> dris = new ArrayList<>();
					for (DisplayResolveInfo dir : driList) {
						if (dir.resolveInfo.activityInfo != null) {
							dris.add(dir);
						}
					}
					int init = 0;
					for (DisplayResolveInfo dir : driListW) {
						if (dir.resolveInfo.activityInfo != null) {
							if (dir.resolveInfo.activityInfo.name.endsWith(".ShareImgUI")) {
								dris.add(0, dir);
								init++;
							} else {
								if (init > 0) {
									dris.add(1, dir);
								} else {
									dris.add(0, dir);
								}
							}
						}
					}
					listList.add(dris);
				} else {
					listList.add(driList);
				}
			}
		}

		// "friend" defaults to 2, which keeps everything. 0 removes the timeline activity and 1
		// removes the ShareImgUI activity, across all groups.
		int friend = getIntent().getIntExtra("friend", 2);
		for (ListIterator<List<DisplayResolveInfo>> it = listList.listIterator();
			 it.hasNext();) {
			List<DisplayResolveInfo> list = it.next();

			for (ListIterator<DisplayResolveInfo> li = list.listIterator(); li.hasNext();) {
				DisplayResolveInfo dri = li.next();
				if (((friend == 0 && dri.resolveInfo.activityInfo.name.equals
						("com.tencent.mm.ui.tools.ShareToTimeLineUI")) ||
						((friend == 1 && dri.resolveInfo.activityInfo.name.equals
								("com.tencent.mm.ui.tools.ShareImgUI"))))) {
					li.remove();
				}
			}
		}

		adapter = new ShareAdapter(this, intent, listList);
		// With no entries, the toast and finish are posted to the main thread.
		if (adapter.getCount() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					int resId = R.string.not_support_share_type;
					if (resId == 0) resId = R.string.no_share_apps;
					if (resId != 0) {
						Toast.makeText(ShareCenterActivity.this, getResources().getString
								(resId), Toast.LENGTH_SHORT).
								show();
					}
					finish();
				}
			});
			return;
		}
		//仅有一个分享选项时直接启动
		if (adapter.getCount() == 1 && sPkg != null && ChannelInfo.getVirtualId(sPkg) >= 0) {
			// A single entry for a target package that has a virtual id is launched without
			// showing the popup.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.launchItem(0);
					finish();
				}
			});
			return;
		}
		// Otherwise message 1 makes the handler call showPopup on the main thread after 100 ms.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Pairs a resolved activity with the uid to start it in and its display label. getView loads
	 * the icon lazily and keeps it here for later binds.
	 */
	private final class DisplayResolveInfo {
		ResolveInfo resolveInfo;
		int uid;
		CharSequence label;
		Drawable icon;

		DisplayResolveInfo(ResolveInfo ri, int vuid, CharSequence displayLabel) {
			resolveInfo = ri;
			uid = vuid;
			label = displayLabel;
		}

		@Override
		public String toString() {
			return "DisplayResolveInfo{" +
					"ri=" + resolveInfo +
					", vuid=" + uid +
					", displayLabel=" + label +
					", displayIcon=" + icon +
					'}';
		}
	}

	/**
	 * Flattens the per-uid lists into one list in uid order. items stays null only when the outer
	 * list is null, and then getCount returns 0 and launchItem does nothing.
	 */
	private final class ShareAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final Intent intent;
		private List<DisplayResolveInfo> items;

		public ShareAdapter(Context context, Intent intent, List<List<DisplayResolveInfo> > driList) {
			this.intent = intent;
			inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			if (driList != null) {
				items = new ArrayList<DisplayResolveInfo>();
				int size = driList.size();
				for (int i = 0; i < size; i++) {
					List<DisplayResolveInfo> list = driList.get(i);
                    if (list != null) {
						for(DisplayResolveInfo info: list) {
							items.add(info);
						}
					}
				}
			}
		}

		/**
		 * Builds an explicit intent for the item's activity. A timeline activity gets the image
		 * built by buildShareIntent, but only when the "self_pkg" extra contains this app's
		 * package and selectShow is empty. Every other target gets a plain copy of the original
		 * intent. The start runs in the background in the item's uid, while the "starting" toast
		 * shows at once on the calling thread.
		 */
		public void launchItem(final int position) {
			Log.d(TAG, "launchIntent: position = " + position);
			if (this.items == null) return;

			final DisplayResolveInfo dri = items.get(position);
            ActivityInfo ai = dri.resolveInfo.activityInfo;
            Log.d(TAG, "launchIntent: ai = " + ai);
			Intent launch = null;
			String path = intent.getStringExtra("self_pkg");
			if (ai.name.endsWith(".ShareToTimeLineUI") && path != null &&
					path.contains(context.getPackageName()) &&
					TextUtils.isEmpty(selectShow)) {
				launch = new Intent(buildShareIntent(intent));
			} else {
				launch = new Intent(intent);
			}
			// The component uses activityInfo.applicationInfo.packageName, not resolvePackageName.
			launch.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
			int kFlags = Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP;
			launch.addFlags(kFlags);
			if (Build.VERSION.SDK_INT >= 14) {
				try {
					// setAllowFds(false) is called through reflection from API 14 up. If the call
					// fails, it is only logged and the launch goes ahead.
					launch.getClass().getDeclaredMethod("setAllowFds", boolean.class).invoke(launch, new Object[]
									{
											Boolean.valueOf(false)
									});
				} catch (Exception e) {
					Log.d(TAG, "launchIntent e:" + e);
				}
			}
            if (DEBUG) {
                Log.d(TAG, "new intent: " + launch + ", dri.vuid = " + dri.uid);
            }
			final Intent finalLaunch = launch;
			ThreadUtil.runInBackground(new Runnable() {
				@Override
				public void run() {

					// If the plugin isn't ready by the time this runs, the launch is silently
					// skipped.
					if (!ChannelInfo.isPluginReady()) {
                        return;
                    }

					PlatSdk.getInstance().startActivity(context, dri.uid, finalLaunch);
				}
			});

			ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.starting_please));
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			String selfPkgName = context.getPackageName();
			ViewHolder holder = null;
			if (convertView != null && (holder = (ViewHolder) convertView
					.getTag()) != null) {
				if (holder.position != position) {
					convertView = null;
					holder = null;
				}
			}

			DisplayResolveInfo dri = items.get(position);
			if (convertView == null || (holder = (ViewHolder) convertView.getTag()) == null) {
				convertView = inflater.inflate(itemLayoutId, parent, false);
				Versioning.setBackgroundDrawable(R.drawable.dr_light_bg, convertView, convertView.getContext());
				holder = new ViewHolder();
				holder.root = (LinearLayout) convertView.findViewById(R.id.share_root);
				holder.front = (ImageView) convertView.findViewById(R.id.share_item_front);

				int drid = R.drawable.front_share;
				if (drid != 0) {
					// The front image is watermarked with uid+1 (uid 0 shows "1"), but it is
					// hidden again on every bind.
					Bitmap waterBitmap = DisplayUtil.addWatermark(context, drid, "" + (dri.uid + 1));
					holder.front.setImageDrawable(new BitmapDrawable(waterBitmap));
				}

				drid = R.id.item_uid;
				if (drid != 0) {
					holder.uidBadge = (ImageView) convertView.findViewById(drid);
				}

				holder.appName = (TextView) convertView.findViewById(R.id
						.share_item_app_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.share_item_app_icon);
				holder.deleteMark = (ImageView) convertView.findViewById(R.id.share_delete_markView);
				holder.shortcutMark = (ImageView) convertView.findViewById(R.id.share_shortcut_markView);
				holder.notInstalledMark = (ImageView) convertView.findViewById(R.id.share_app_not_install);
				holder.newMark = (ImageView) convertView.findViewById(R.id.share_app_new_icon);
				holder.downloadMark = (ImageView) convertView.findViewById(R.id.share_app_download_icon);
				holder.position = position;
				holder.vuid = dri.uid;
				convertView.setTag(holder);
			}

			LinearLayout root = holder.root;
			TextView appName = holder.appName;
			ImageView logo = holder.front;
			logo.setVisibility(View.GONE);
			ImageView icon = holder.icon;
			ImageView deleteMark = holder.deleteMark;
			ImageView shortcutMark = holder.shortcutMark;
			root.setClickable(true);
			root.setLongClickable(true);
			BitmapDrawable tmpBit = (BitmapDrawable) dri.icon;
			if (dri.icon == null) {
				dri.icon = AppInfoManager.getInstance().loadIcon(dri.uid, dri.resolveInfo);
			}
			// The icon becomes a bitmap that decorateIcon marks for the uid. When uid is at least
			// 0 and the setting allows, a badge showing uid+1 is also drawn from it.
			Bitmap bmp = ChannelInfo.drawableToBitmap(dri.icon);

			ChannelInfo.decorateIcon(bmp, dri.uid, context);
			if (dri.uid >= 0 && holder.uidBadge != null) {
				if (AesUtil.isShowUidMark(context)) {
					Bitmap badgeBmp = ChannelInfo.addUidMark(bmp, dri.uid + 1, context);
					Drawable bitDrawable = new BitmapDrawable(badgeBmp);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						holder.uidBadge.setBackground(bitDrawable);
					} else {
						holder.uidBadge.setBackgroundDrawable(bitDrawable);
					}
					holder.uidBadge.setVisibility(View.VISIBLE);
				} else {
					holder.uidBadge.setVisibility(View.GONE);
				}
			} else {
				if (holder.uidBadge != null) {
					holder.uidBadge.setVisibility(View.GONE);
				}
			}
			// The decorated bitmap becomes the icon view's background, with the selector as its
			// foreground.
			BitmapDrawable tmpBitD = new BitmapDrawable(bmp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				icon.setBackground(tmpBitD);
			} else {
				icon.setBackgroundDrawable(tmpBitD);
			}
			int drid = R.drawable.app_category_item_selector;
			icon.setImageDrawable(context.getResources().getDrawable(drid));
			drid = R.drawable.app_operate_selector;
			deleteMark.setImageDrawable(context.getResources().getDrawable(drid));
			shortcutMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			shortcutMark.setImageDrawable(context.getResources().getDrawable(drid));

			TextView text = (TextView) convertView.findViewById(R.id.share_item_app_name);
			// This is the same view as holder.icon, so the setImageDrawable at the end replaces
			// the selector with the undecorated icon.
			ImageView image = (ImageView) convertView.findViewById(R.id.share_item_app_icon);
			View v = convertView.findViewById(R.id.share_root);
			v.setClickable(true);
			v.setLongClickable(false);
			// The activity handles the click. onClick(View) launches the item whose ViewHolder is
			// the clicked view's tag, and finishes either way.
			v.setOnClickListener(ShareCenterActivity.this);
			TextView showText = text;
			ImageView showImage = image;
			showText.setVisibility(View.VISIBLE);
			showImage.setVisibility(View.VISIBLE);
			drid = R.color.app_text_color;
			showText.setTextColor(context.getResources().getColor(drid));
			showText.setText(dri.label);
			// The icon is loaded once and kept on dri. It is already loaded before the badge code
			// above runs.
			if (dri.icon == null) {
				dri.icon = AppInfoManager.getInstance().loadIcon(dri.uid, dri.resolveInfo);
			}
			showImage.setImageDrawable(dri.icon);
			return convertView;
		}
	}

	/**
	 * position is the adapter position the views were built for. getView rebuilds when it differs,
	 * and onClick(View) launches by it.
	 */
	private class ViewHolder {
		LinearLayout root;
		TextView appName;
		ImageView deleteMark;
		ImageView icon;
		ImageView shortcutMark;
		int position;
		ImageView notInstalledMark;
		ImageView newMark;
		ImageView downloadMark;
		int vuid;
		ImageView front;
		ImageView uidBadge;
	}

    private ShareAdapter adapter;
	private GridView gridView;
	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	/**
	 * Uid groups to query, in display order. loadShareTargets may reorder, add or remove clone
	 * uids.
	 */
	List<Integer> multiUids = new ArrayList<Integer>();
	public int itemLayoutId;
	/**
	 * These are static, so labels cached by one instance carry over to later instances in the same
	 * process.
	 */
	private static CharSequence sendToFriendLabel;
	private static CharSequence shareToTimelineLabel;
	private static CharSequence addFavoriteLabel;
	/**
	 * Set by loadShareTargets and used by showPopup to fill the share_to title format. When null,
	 * the layout's default title stays.
	 */
	String selectedTitle;
    /**
     * A non-empty value stops launchItem from swapping in the image intent for timeline targets.
     */
    private String selectShow = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int res = R.layout.share_center_main;
		setContentView(res);
		final Intent origIntent = getIntent();
		final int type = origIntent.getIntExtra("type", -1);
		selectShow = origIntent.getStringExtra("selectShow");
		final String pkg = ChannelInfo.getPackageByType(type);
        if (DEBUG) {
            Log.d(TAG, "origIntent: " + origIntent + ", getType = " + origIntent.getType
					() + ", type = " + type + ", sPkg = " + pkg);
        }

		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (!ChannelInfo.isPluginReady()) {
					ThreadUtil.runSerial(new Runnable() {
						@Override
						public void run() {
							//初始化插件
							ChannelInfo.getInstance().initPlugin(ShareCenterActivity.this);
							ThreadUtil.runSerial(new Runnable() {
								@Override
								public void run() {
									loadShareTargets(origIntent, type, pkg);
								}
							});
						}
					});
				} else {
					loadShareTargets(origIntent, type, pkg);
				}
			}
		});
	}

	/**
	 * Runs on the main thread from message 1. Each call inflates a new content view and a new
	 * full-width, wrap-height popup. The popup's dismissal finishes the activity, and it is shown
	 * at the bottom of the activity's top view with a slide-in animation.
	 */
	private void showPopup() {
		int resId = R.layout.ly_share_center;

		contentView = LayoutInflater.from(this).inflate(resId, null, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);
		contentView.measure(0, 0);

		popupWindow = new PopupWindow(contentView,
				-1, -2, true);

		resId = R.id.share_center_title;
		final TextView title = ((TextView) contentView.findViewById(resId));
		if (selectedTitle != null && (resId = R.string.share_to) != 0) {
			resId = R.string.share_to;
			title.setText(String.format(getResources().getString
					(resId), selectedTitle));
		}

		resId = R.id.gv_share_center;
		gridView = ((GridView) contentView.findViewById(resId));
		gridView.setAdapter(adapter);
		// A transparent background drawable is set on the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);

		resId = R.id.top;
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.d(TAG, "onDismiss");
				finish();
			}
		});

		// 底部弹出动画显示窗口
		if (popupWindow != null && !popupWindow.isShowing()) {
			final View root = findViewById(R.id.share_center_root);
			try {
				popupWindow.showAtLocation((View) findViewById(R.id.share_center_main_top),
						Gravity.BOTTOM, 0, 0);
				resId = R.anim.bottom_ok_in;
				Animation anim = AnimationUtils
						.loadAnimation(context, resId);
				contentView.startAnimation(anim);
			} catch (Exception e) {
				// If showing throws, the whole popup is rebuilt on a retry 200 ms later.
				handler.sendEmptyMessageDelayed(1, 200);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onClick(DialogInterface ifaceInterface, int position) {
		adapter.launchItem(position);
		finish();
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder != null) {
			adapter.launchItem(holder.position);
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if ((event.getAction() & event.ACTION_MASK) == event.ACTION_DOWN) {
			if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
				int bottom_ok_out = R.anim.bottom_ok_out;
				final Animation anim = AnimationUtils
						.loadAnimation(context, bottom_ok_out);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
							popupWindow.dismiss();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				contentView.startAnimation(anim);
			}
		}
		return super.onTouchEvent(event);
	}
}
