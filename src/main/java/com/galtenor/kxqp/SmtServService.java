package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * The app's background service. It adds the apps it is sent to the clone space and answers
 * {@code <pkg>.action.addList.done}; it keeps the statistics records sent with
 * {@code <pkg>.action.write.info}; it saves the icons that the app-list configs miss.
 */
public class SmtServService extends Service {

    private static final String TAG = "SmtServService";
    public static final String ACTION_ADD_LIST = ".action.addList";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String action = intent == null ? null : intent.getAction();
        final String pkg = getPackageName();
        if ((pkg + ACTION_ADD_LIST).equals(action)) {
            final ArrayList<String> pkgs = intent.getStringArrayListExtra("pkgs");
            ThreadUtil.runSerial(new Runnable() {
                @Override
                public void run() {
                    if (pkgs != null) {
                        for (String p : pkgs) {
                            addApp(p);
                        }
                    }
                    sendBroadcast(new Intent(pkg + ".action.addList.done").setPackage(pkg));
                }
            });
        } else if ((pkg + ".action.write.info").equals(action)) {
            writeInfo(intent.getIntExtra("type", 0), intent.getStringExtra("description"),
                    intent.getIntExtra("prikey1", 0), intent.getIntExtra("prikey2", 0));
        } else if ((pkg + ".action_check_cache_icon").equals(action)) {
            ThreadUtil.runSerial(new Runnable() {
                @Override
                public void run() {
                    saveMissingIcons();
                }
            });
        }
        return START_NOT_STICKY;
    }

    /** Adds an installed app as the add screen does: icon saved, entry written, engine told. */
    private void addApp(String p) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(p, 0);
            String label = pi.applicationInfo.loadLabel(pm).toString();
            VersionManager vm = VersionManager.getInstance();
            vm.init(this);
            AppInfo info = new AppInfo("" + (label + p).hashCode(), pi.versionName, "0", label, p, 1, 1, 0, 1);
            info.versionCode = String.valueOf(pi.versionCode);
            info.iconPath = vm.getIconPath(info);
            info.savePath = ChannelInfo.getInstance().getSavePath(p);
            ChannelInfo.saveBitmap(ChannelInfo.drawableToBitmap(pi.applicationInfo.loadIcon(pm)), info.iconPath);
            vm.addGame(info, true);
            ChannelInfo.getInstance().onGameAdded(this, p);
            vm.setGameState(p, VersionManager.STATE_ADDED);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug(TAG, "not installed: " + p);
        }
    }

    /** Appends one record to stats/records.txt, tab-separated. */
    private void writeInfo(int type, String description, int key1, int key2) {
        File file = new File(getFilesDir(), "stats/records.txt");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(System.currentTimeMillis() + "\t" + type + "\t" + description + "\t" + key1 + "\t" + key2 + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveMissingIcons() {
        VersionManager vm = VersionManager.getInstance();
        vm.init(this);
        PackageManager pm = getPackageManager();
        for (AppInfo app : vm.getGameList(false)) {
            File icon = new File(vm.getResPath() + "game_res/3rd/icon/" + app.packageName + ".png");
            try {
                if (!icon.exists()) {
                    ApplicationInfo ai = pm.getApplicationInfo(app.packageName, 0);
                    ChannelInfo.saveBitmap(ChannelInfo.drawableToBitmap(ai.loadIcon(pm)), icon.getPath());
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.debug(TAG, "no icon for " + app.packageName);
            }
        }
    }
}
