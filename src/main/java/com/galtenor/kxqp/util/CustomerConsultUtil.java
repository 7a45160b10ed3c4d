/*
 * Opens a support contact in the QQ app through deep-link intents. joinQQGroup picks
 * "vip_"-prefixed config keys when the user counts as VIP, reads the group key and group number
 * from "appsConfig", and falls back to a string resource only for the key. It copies the number to
 * the clipboard, then opens the group QR page when the network is available, or shows a toast when
 * it is not. consultByType chooses between that flow, a direct chat, and a QR page for a given
 * key.
 */
package com.galtenor.kxqp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.ToastUtil;

/**
 * 用于客服咨询的工具类。如QQ群
 */

public class CustomerConsultUtil {

    /**
     * 将QQ群号复制到剪切板，有网络时打开QQ群二维码页面
     */
    public static void joinQQGroup(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SharedPreferences config = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        // isVip is true only when the USER_STATUS flag read from USERINFO and PrefsHelper.isVip
        // both return true.
        boolean isVip = PrefsHelper.getInstance().getBoolean(userInfo, CommonData.USER_STATUS)
                && PrefsHelper.getInstance().isVip(context);
        String qqGroupKeyTag;
        String qqGroupTag;

        qqGroupKeyTag = "qgk";
        qqGroupTag = "qg";

        if (isVip) {
            qqGroupKeyTag = "vip_qgk";
            qqGroupTag = "vip_qg";
        }

        String qqGroupKey = config.getString(qqGroupKeyTag, null);

        // Only the key has a resource fallback. A missing "qg"/"vip_qg" entry leaves qqGroup null,
        // and copyToClipboard then does nothing.
        if (TextUtils.isEmpty(qqGroupKey)) {
            int id = isVip ? R.string.vip_qq_group_key : R.string.qq_group_key;
            if (id > 0) {
                qqGroupKey = context.getResources().getString(id);
            }
        }

        String qqGroup = config.getString(qqGroupTag, null);

        Log.d("CustomerConsultUtil", "joinQQLocal:qq_group_key=" + qqGroupKey + ", qq_group=" + qqGroup);
        // 将QQ群号复制到剪切板
        copyToClipboard(context, qqGroup);
        if(DeviceInfo.isNetworkAvailable(context)){
            // 打开QQ群二维码
            openQQQrCode(context, qqGroupKey);
        }else{
            int id = R.string.check_network;
            if (id != 0) {
                Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void consultByType(Context context, int type, String qq, String encryptQqGroupKey) {
        // Type 2 opens the QR page with the given key, and type 1 opens a chat with the given qq.
        // Any other value, such as 0, runs joinQQGroup and ignores both string arguments.
        switch (type) {
            case 2:
                openQQQrCode(context, encryptQqGroupKey);
                break;
            case 1:
                openQQChat(context, qq);
                break;
            default:
                joinQQGroup(context);
                break;
        }
    }

    /**
     * 复制内容到剪切板
     */
    public static void copyToClipboard(Context context, String content) {
        // Null or empty content returns with no toast. Otherwise the toast is shown even when the
        // clipboard service is null.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Label", content);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        // 提示用户已复制到剪切板
        ToastUtil.showToast(context, R.string.copy_to_clipboard);
    }

    private static void openQQChat(Context context, String qq) {
        try {
            // 跳转QQ聊天界面
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Failures such as
            // having no app for the scheme are printed and swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openQQQrCode(Context context, String encryptQqGroupKey) {
        // 跳转QQ群二维码界面
        Intent intent = new Intent();
        // The key is appended as-is to the end of the fixed URI and is not encoded here.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + encryptQqGroupKey));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
