/*
 * Requests storage and phone-state runtime permissions and reacts to denial with notice dialogs
 * that either ask again or send the user to the app's settings. The request methods store the
 * caller's callback in a static field and pass a request code to ActivityCompat: 2 by default for
 * storage, 3 for phone state. onRequestPermissionsResult and showPermissionRationale take the
 * result arrays and that request code, and build their dialog from what was denied. The request
 * and rationale paths cast the context to Activity. A separate check shows an install-sources
 * notice for one package on API levels above 29.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.swipe.SwipeConfig;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestHelper {

    /**
     * Callback from the most recent request that actually asked the system. A later request
     * overwrites it, and the one-argument overloads store null.
     */
    public static PermissionResultCallback callback;
    public static String pendingPermission;
    public static int pendingPermissionType = 1;
    public static boolean rationaleShown = false;
    public static Bundle extras;

    private static boolean storageRequested;
    private static boolean phoneStateRequested;
    /**
     * Flag kept only through setHandled and isHandled; no other method here reads or writes it.
     */
    private static boolean handled;

    public interface PermissionResultCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Builds a bitmask of denied permissions: 1 for storage write and 2 for phone state. Example:
     * both denied gives 3 and picks the combined hint. Other permissions in the arrays, such as
     * storage read, leave the mask unchanged.
     */
    public static void onRequestPermissionsResult(final Context context, String[] permissions, int[] grantResults, final int requestCode) {
        int type = 0;
        boolean shouldShow = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            // OR-ed over all results, so rationale counts as allowed if it may be shown for any
            // permission. This decides whether the right button asks again or opens settings.
            shouldShow |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);

            Log.d("PermissionUtil", "onRequestPermissionsResult: permission = " + permission + ", result = " + shouldShow);

            if (TextUtils.equals(permission, android.Manifest.permission.READ_PHONE_STATE)) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    type += 0x2;
                }
            }
            if (TextUtils.equals(permission, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    type += 0x1;
                }
            }
        }

        // 根据被拒绝的权限选择提示文案
        String hint = "";
        // A mask of 0 means neither tracked permission was denied, so the method returns without
        // showing a dialog.
        if (type == 0x1) {
            hint = "permission_for_main_sd";
        } else if (type == 0x2) {
            hint = "permission_for_main_phone";
        } else if (type == 0x3) {
            hint = "permission_for_main_sd_phone";
        } else {
            Log.d("PermissionUtil", "onRequestPermissionsResult: has all permission");
            return;
        }

        String appName = ResourceUtil2.getStringById(context, R.string.app_name);
        hint = ResourceUtil2.getString(context, hint);
        // The hint resource is a format string with a slot for the app name.
        hint = String.format(hint, appName);

        final int finalType = type;
        final boolean finalShouldShow = shouldShow;
        Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                .setContent(hint)
                .setContentLeftAligned(true)
                .setLeftButtonText(context.getResources().getString(R.string.wont))
                .setRightButtonText(context.getResources().getString(R.string.permission_go_01))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Declining stores the current time under a key for the single denied
                        // permission; for mask 3 nothing is stored.
                        if (finalType == 0x1) {
                            PrefsHelper.putLong(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
                        } else if (finalType == 0x2) {
                            PrefsHelper.putLong(context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Log.d("PermissionUtil", "onClickRight: " + finalShouldShow + ", " + requestCode);
                        // When the system would still show its prompt, the request is repeated
                        // according to the original request code; codes other than 2, 3 or 4 do
                        // nothing. Otherwise the system will not prompt again, so the app's
                        // settings page is opened if an Intent is available.
                        if (finalShouldShow) {
                            if (requestCode == 0x2 || requestCode == 0x4) {
                                requestStoragePermission(context);
                            } else if (requestCode == 0x3) {
                                requestPhoneStatePermission(context);
                            }
                        } else {
                            Intent intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
                            if (null != intent) {
                                context.startActivity(intent);
                            }
                        }
                    }
                })
                .show(context);
        // When the builder returns a dialog that is not yet visible, outside touches are disabled
        // and the dialog is shown here.
        if (null != dialog && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public static void setHandled(boolean handled) {
        PermissionRequestHelper.handled = handled;
    }

    public static boolean isHandled() {
        return handled;
    }

    /**
     * 申请存储权限
     *
     * @return {@code true} 已有存储权限
     */
    public static boolean requestStoragePermission(Context context) {
        return requestStoragePermission(context, null);
    }

    /**
     * 申请存储权限
     *
     * @return {@code true} 已有存储权限
     */
    public static boolean requestStoragePermission(Context context, PermissionResultCallback callback) {
        return requestStoragePermission(context, 0x2, callback);
    }

    /**
     * 申请存储权限
     *
     * @return {@code true} 已有存储权限
     */
    public static boolean requestStoragePermission(Context context, int requestCode, PermissionResultCallback callback) {
        // Returns true at once when storage is already granted. Otherwise it stores the callback,
        // asks for both write and read storage, and returns false; the answer arrives later with
        // the given request code.
        boolean hasGranted = SwipeConfig.checkStoragePermission(context, false);
        if (!hasGranted) {
            PermissionRequestHelper.callback = callback;
            String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return hasGranted;
    }

    /**
     * Handles one permission's result. A grantResult of 0 is PERMISSION_GRANTED and returns true
     * without a dialog; any other value shows a one-button notice and returns false.
     */
    public static boolean showPermissionRationale(final Context context, final int requestCode, final String permission, int grantResult) {
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        Log.d("PermissionUtil", "shouldShow=" + shouldShow + ": permissions=" + permission + ", grantResults=" + grantResult);
        if (grantResult == 0) {
            return true;
        }
        // Text and button label depend on whether rationale may be shown: retry wording when it
        // may, and settings wording when the system has stopped prompting.
        Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                .setContent(ResourceUtil2.getStringById(context, shouldShow ? R.string.permission_sd_01 : R.string.permission_sd_02))
                .setHideLeftButton(true)
                .setContentLeftAligned(true)
                .setRightButtonText(ResourceUtil2.getStringById(context, shouldShow ? R.string.permission_go_01 : R.string.permission_go_02))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The retry asks only for this one permission, with the original request
                        // code.
                        if (shouldShow) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);

                        } else {
                            Intent intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
                            context.startActivity(intent);
                        }
                    }
                })
                .show(context);
        if (null != dialog && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return false;
    }

    /**
     * Same check without a dismiss listener.
     */
    public static boolean checkFreeFireInstallPermission(Context context, String packageName, CustomNoticeDialogUtil.CancelListener cancelListener) {
        return checkFreeFireInstallPermission(context, packageName, cancelListener, null);
    }

    public static boolean checkFreeFireInstallPermission(Context context, String packageName, CustomNoticeDialogUtil.CancelListener cancelListener,
                                                         CustomNoticeDialogUtil.CancelListener dismissListener) {
        // Runs only on API levels above 29. On older versions, or when no notice is needed, the
        // method returns false.
        if (Build.VERSION.SDK_INT > 29) {
            boolean ignore = PrefsHelper.getBoolean(context, "global_config_from_server", "freefire_install_permission_hint", false);
            boolean canRequestInstalls = context.getPackageManager().canRequestPackageInstalls();
            LogUtil.debug("PermissionUtil", "checkFreeFireInstallPermission: ignore=" + ignore + ", " + canRequestInstalls);
            // The notice is shown only for one fixed package, when the user has not ticked the
            // never-remind box and this app may not yet request package installs.
            if (TextUtils.equals("com.dts.freefireth", packageName) && !ignore && !canRequestInstalls) {
                // The dialog is built on the UI thread, while the method returns true at once to
                // tell the caller that a notice was scheduled.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                                .setContentLeftAligned(true)
                                .setTitle(context.getString(R.string.hint))
                                .setContent(context.getString(R.string.start_freefire_tips))
                                .setShowCheckbox(true)
                                .setCheckboxText(context.getString(R.string.remind_never))
                                .setCheckedChangeListener(new CustomNoticeDialogUtil.CheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(boolean checked) {
                                        // The checkbox state is saved immediately, so ticking it
                                        // suppresses the notice on later calls even if the dialog
                                        // is then closed through the settings button.
                                        PrefsHelper.putBoolean(context, "global_config_from_server", "freefire_install_permission_hint", checked);
                                    }
                                })
                                .setLeftButtonText(context.getString(R.string.not_care))
                                .setRightButtonText(context.getString(R.string.go_settings))
                                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The left button reports cancellation through
                                        // cancelListener; dismissListener is attached separately
                                        // as the dialog's cancel listener.
                                        cancelListener.onCanceled();
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                        // Opens the system screen for letting this app install
                                        // unknown apps, addressed by a package: URI built from
                                        // this app's package name.
                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                                        context.startActivity(intent);
                                    }
                                })
                                .setCancelListener(dismissListener)
                                .show(context);
                        Log.d("PermissionUtil", "run: mDialog=" + dialog + ", " + context);
                        if (null != dialog) {
                            dialog.show();
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 申请读取手机状态权限
     *
     * @return {@code true} 已发起权限申请
     */
    public static boolean requestPhoneStatePermission(Context context) {
        return requestPhoneStatePermission(context, null);
    }

    /**
     * 申请读取手机状态权限
     *
     * @return {@code true} 已发起权限申请
     */
    public static boolean requestPhoneStatePermission(Context context, PermissionResultCallback callback) {

        // Returns true only when a request was actually sent; it returns false both when the
        // permission is already held and when the request threw.
        String readPhoneStatePermission = android.Manifest.permission.READ_PHONE_STATE;
        boolean hasReadPhone = SwipeConfig.hasPhoneStatePermission(context);

        List<String> deniedPermissions = new ArrayList<>();
        if (!hasReadPhone) {
            deniedPermissions.add(readPhoneStatePermission);
        }

        // The list holds at most one entry, so this branch means phone state is missing. The
        // request uses code 3, which onRequestPermissionsResult maps back to another phone-state
        // request.
        if (deniedPermissions.size() > 0) {
            PermissionRequestHelper.callback = callback;
            String[] permissions = deniedPermissions.toArray(new String[0]);
            try {
                ActivityCompat.requestPermissions((Activity) context, permissions, 0x3);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PermissionUtil", "checkPhoneStatePermission: has exception = " + e.getMessage());
            }
            return false;
        }
        return false;
    }

}
