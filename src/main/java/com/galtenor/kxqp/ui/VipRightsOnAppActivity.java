/*
 * Hosts the free-flag/VIP dialog for one app, identified by the "package" and "uid" intent extras,
 * and keeps it up until the user is a VIP. onCreate registers a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS and shows the dialog. When that broadcast carries the reason
 * "homekey" or "recentapps", the receiver clears that app's data in the background, reloads the
 * white list and finishes; for "homekey" it also relaunches MainActivity. While not VIP, onPause
 * schedules a relaunch of this activity three seconds later if the channel enables the page.
 * onResume broadcasts the current VIP status, then finishes for a VIP or re-shows a dialog that is
 * no longer showing. onDestroy dismisses the dialog, unregisters the receiver and drops pending
 * handler work.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.ui.dialog.DialogManager;
import com.galtenor.kxqp.util.FreeFlagChecker.DialogClickListener;
import com.galtenor.kxqp.util.FreeFlagChecker.FreeFlagCallback;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.WhiteListManager;

import java.util.List;

public class VipRightsOnAppActivity extends Activity {

    private Context context;
    private String pkgName;
    /**
     * This is -1 when the launching intent carries no "uid" extra.
     */
    private int uid;

    private Dialog dialog;

    private VipStatusReceiver receiver;
    /**
     * Main-thread handler that runs the delayed relaunch posted in onPause; its queue is cleared
     * in onDestroy.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Extra key and values of ACTION_CLOSE_SYSTEM_DIALOGS that this activity both sends and
     * matches in VipStatusReceiver.
     */
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        pkgName = intent.getStringExtra("package");
        uid = intent.getIntExtra("uid", -1);
        Log.d("VipRightsOnAppActivity", "onCreate: mPackage=" + pkgName + "_" + uid);

        if(receiver == null){
            receiver = new VipStatusReceiver();
        }
        // Registered here and unregistered in onDestroy inside a try, so a failed unregister is
        // only logged.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        showVipDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VipRightsOnAppActivity", "onDestroy: ");

        if(dialog != null){
            dialog.dismiss();
        }
        try {
            if(receiver != null){
                unregisterReceiver(receiver);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Cancels a relaunch still pending from onPause, so the 3-second timer cannot fire after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the returned dialog so onDestroy can dismiss it and onResume can replace it with
     * DialogManager's current one.
     */
    private void showVipDialog(){
        dialog = DialogManager.getInstance(context).showFreeFlagDialog((Activity) context,  null, new FreeFlagCallback() {

            @Override
            public void onSuccess(boolean freeFlag) {
                Log.d("VipRightsOnAppActivity", "onSuccess: freeFlag=" + freeFlag);

                //通知vip状态改变
                if(freeFlag){
                    // Only a true free flag broadcasts "<package>.update_vip_status" with the
                    // current VIP state; the activity finishes in both cases.
                    String packageName = context.getPackageName();
                    String action = packageName + ".update_vip_status";
                    boolean superVIP = CyclePayUtil.isVip(context);
                    Intent intent = new Intent(action);
                    intent.putExtra("vip_status", superVIP);
                    sendBroadcast(intent);
                }
                finish();
            }

            @Override
            public void onComplete() {
                Log.d("VipRightsOnAppActivity", "onComplete: ");
                // Passing true skips the class-prefix test in moveAppToFront.
                moveAppToFront(true);
            }
        }, new DialogClickListener() {
            @Override
            public void onLeftClick() {
                Log.d("VipRightsOnAppActivity", "onLeftClick: ");
            }

            @Override
            public void onCloseClick() {
                Log.d("VipRightsOnAppActivity", "onCloseClick: ");
                // Sends the ".removeAll" broadcast and a pop-window refresh broadcast, then goes
                // to the home screen.
                Intent intentAll = new Intent(context.getPackageName() + ".removeAll");
                sendBroadcast(intentAll);
                Intent vipintent = new Intent(context.getPackageName() + VersionManager.ACTION_POP_WINDOW);
                vipintent.putExtra("type", VersionManager.TYPE_REFRESH);
                vipintent.putExtra("refreshtype", 13);
                context.sendBroadcast(vipintent);
                //home键
                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent1);

                // This broadcast uses the action and "homekey" reason that VipStatusReceiver
                // matches, so closing runs the same data-clear-and-finish path as pressing Home.
                Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                intent.putExtra(reasonKey, homeKeyValue);
                sendBroadcast(intent);
            }
        });

    }

    /**
     * 将应用拉到前台
     */
    private void moveAppToFront(boolean move) {
        // Scans up to 30 running tasks, skipping the first one returned, and brings to front each
        // task whose top activity belongs to this package. When move starts false, it turns true
        // at the first scanned task whose top class lacks the gameplugin proxy prefix and stays
        // true afterwards. Any exception is only logged.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appList = activityManager.getRunningTasks(30);
            if (appList.size() > 0) {
                // getRunningTasks lists the most recent task first, which is dropped here.
                appList.remove(0);
                for (ActivityManager.RunningTaskInfo info : appList) {
                    ComponentName topActivity = info.topActivity;
                    String topClassName = topActivity.getClassName();
                    Log.d("VipRightsOnAppActivity", "moveAppToFront: topClassName=" + topClassName);
                    if (!move) {
                        if (topClassName.startsWith("com.galtenor.kxqp.platform.proxy.gameplugin")) {
                            move = false;
                        } else {
                            move = true;
                        }
                    }
                    if (topActivity.getPackageName().equals(context.getPackageName())) {
                        if(move){
                            Log.d("VipRightsOnAppActivity", "moveAppToFront: info.topActivity=" + topActivity);
                            activityManager.moveTaskToFront(info.id, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("VipRightsOnAppActivity", "dispatchTouchEvent: ");

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("VipRightsOnAppActivity", "onNewIntent: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VipRightsOnAppActivity", "onPause: ");

        // A non-VIP user leaving the screen gets it reopened after 3000 ms, but only if
        // ChannelInfo still enables the VIP page when the timer fires.
        boolean vip = CyclePayUtil.isVip(context);
        if(!vip){
            handler.postDelayed(new Runnable() {//延迟三秒后重新打开本页面
                @Override
                public void run() {
                    boolean vipPageEnabled = ChannelInfo.getInstance().isVipPageEnabled(context);
                    Log.d("VipRightsOnAppActivity", "onPause: VipRightsOnAppActivity =" + vipPageEnabled);
                    if(vipPageEnabled){
                        try {
                            Intent intent = new Intent(context, VipRightsOnAppActivity.class);
                            startActivity(intent);
                        } catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                }
            }, 3*1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isShowing;
        // The dialog is taken from DialogManager instead of the field, so the check below sees
        // whichever dialog DialogManager holds.
        dialog = DialogManager.getInstance(context).getCurrentDialog();
        Log.d("VipRightsOnAppActivity", "onResume: " + dialog);
        //发送vip状态广播
        String packageName = context.getPackageName();
        String action = packageName + ".update_vip_status";
        boolean superVIP = CyclePayUtil.isVip(context);
        Intent intent = new Intent(action);
        intent.putExtra("vip_status", superVIP);
        sendBroadcast(intent);

        if(dialog != null){
            isShowing = dialog.isShowing();
            Log.d("VipRightsOnAppActivity", "onResume: isShowing=" + isShowing +",isSuperVIP=" + superVIP);
            // A VIP closes the screen. A non-VIP with a hidden dialog gets a new one. No dialog at
            // all leads to neither branch.
            if(superVIP){//当用户已经是vip，finish本页面
                finish();
            } else if(!isShowing) {
                showVipDialog();
            }
        }
    }

    class VipStatusReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            // The reason extra is read only for ACTION_CLOSE_SYSTEM_DIALOGS; other actions and
            // other reasons are ignored.
            if(intent == null) return;
            Log.d("VipRightsOnAppActivity", "onReceive: intent.getAction()=" + intent.getAction());
            if(TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String currentReason = intent.getStringExtra(reasonKey);
                Log.d("VipRightsOnAppActivity", "onReceive: reason=" + currentReason);
                if(TextUtils.equals(currentReason, homeKeyValue) || TextUtils.equals(currentReason, recentAppsValue)){

                    // Data clearing and the white-list reload run off the main thread, and finish
                    // below does not wait for them.
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            PlatSdk.getInstance().clearAppData(context, pkgName, uid);
                            WhiteListManager.getInstance(context).reload();
                        }
                    });
                    // Only the home-key reason relaunches MainActivity through a PendingIntent
                    // with FLAG_ACTIVITY_NEW_TASK; a send failure is only logged.
                    if(TextUtils.equals(currentReason, homeKeyValue)){
                        Intent intent1 = new Intent(mcontext,MainActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pi = PendingIntent.getActivity(mcontext, 0, intent1, 0);
                        try {
                            pi.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                }
            }
        }
    }
}
