/*
 * Lets a logged-in user enter and submit another user's invite code, after which the form is
 * locked. onCreate opens two preference files, reads a flag kept per user that records whether a
 * code was accepted, binds the views and calls refreshState to show either the input form or the
 * locked result. Tapping confirm with at least six characters starts submitCode, which shows a
 * progress overlay and sends an encrypted JSON request on a background thread. It passes the
 * parsed reply, or a failure, to handler on the main thread. handleShareResult then hides the
 * overlay, shows a toast for the status and, on success, stores the code and locks the form.
 * onClick acts on the tag of the tapped view: 1 goes back, 2 submits and 3 closes after success.
 */
package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrefsHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ShareForRegister extends BaseActivity implements View.OnClickListener{
    private String packageName;
    private Context context;
    private SharedPreferences sp_alipay;
    private SharedPreferences sp_user;

    private RelativeLayout progressLayout = null;
    private ShareCodeEdit codeEdit = null;
    private TextView introText = null;
    private Button sureButton = null;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity. what 1
     * means an HTTP 200 reply with the parsed ShareInfo in obj; what 2 means failure with no obj,
     * which leaves signCode 0 and otherCode null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int signCode = 0;
            String otherCode = null;
            ShareInfo shareInfo = (ShareInfo) msg.obj;
            if (shareInfo != null) {
                String signStr = shareInfo.getShareMsg();
                if (!TextUtils.isEmpty(signStr) && !signStr.equalsIgnoreCase("null")) {
                    // The server's msg text is read as a status number, so "3" gives 3; an empty
                    // text or "null" leaves 0.
                    signCode = Integer.parseInt(signStr);
                }
                otherCode = shareInfo.getOtherCode();
            }
            logDebug("message:" + signCode + " otherCode:" + otherCode);
            switch (msg.what) {
                case 1:
                    handleShareResult(signCode, otherCode);
                    // Status 3 also stores the flag and the code, like status 1, but refreshState
                    // is not called, so the form stays open.
                    if (signCode == 3 && !TextUtils.isEmpty(otherCode)) {
                        saveOtherCode(otherCode);
                    }
                    break;

                case 2:
                    handleShareResult(signCode, otherCode);
                    break;

                default:
                    break;
            }
        }
    };

    //查找绑定
    private View findAndBind(int resId, int tag) {
        View view = findViewById(resId);
        // Tag 0 only finds the view; other tags become the key that onClick switches on.
        if (tag == 0) {
            return view;
        }

        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        int in = R.anim.slide_left_in;
        int out = R.anim.slide_left_out;
        startActivity(intent);
        int tip = R.string.login_tip;
        if (tip > 0) {
            ToastUtil.showToastById(this, tip, ToastUtil.DEFAULT_DURATION);
        }
        // Set after startActivity, so the slide animation replaces the default transition.
        overridePendingTransition(in, out);
    }

    /**
     * 处理邀请码提交的响应
     */
    private void handleShareResult(final int status, final String otherCode) {
        try {
            if (progressLayout != null) {
                // The overlay is always hidden first, even when the status brings no toast, and it
                // is made unfocusable and unclickable so touches reach the form again.
                progressLayout.setVisibility(View.GONE);
                progressLayout.setFocusable(false);
                progressLayout.setClickable(false);
                View animView = progressLayout.getChildAt(0);
                if (animView != null) {
                    if (animView instanceof ImageView) {
                        ImageView view = (ImageView) animView;
                        // The overlay's first child is expected to show an AnimationDrawable; any
                        // other drawable makes the cast throw, and the outer catch logs it.
                        AnimationDrawable loadAnim = ((AnimationDrawable) view.getDrawable());
                        if (loadAnim != null) {
                            loadAnim.stop();
                        }
                    }
                }
            }

            if (status < 0 && status > 4) {
                return;
            }

            // Statuses 1 to 4 each map to one toast; 0, the failure default, shows none.
            int toastId = 0;
            if (status == 1) {
                toastId = R.string.shared_toast_code_1;
            } else if (status == 2) {
                toastId = R.string.shared_toast_code_2;
            } else if (status == 3) {
                toastId = R.string.shared_toast_code_3;
            } else if (status == 4) {
                toastId = R.string.shared_toast_code_4;
            }
            if (toastId > 0) {
                ToastUtil.showToastById(context, toastId, ToastUtil.DEFAULT_DURATION);
            }

            // Only status 1 with a known code stores the flag and the code and locks the form. The
            // key spellings, one with a trailing underscore and one without, must match the ones
            // refreshState and onCreate read.
            if (status == 1 && !TextUtils.isEmpty(otherCode)) {
                // commit writes to disk before it returns, so the flag is in place before
                // refreshState reads the code.
                sp_alipay.edit().putBoolean("share_is_input_" + PrefsHelper.getInstance().getUserId(context), true).commit();
                sp_alipay.edit().putString("share_other_code" + PrefsHelper.getInstance().getUserId(context), otherCode).commit();
                refreshState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("e:" + e, true);
        }
    }

    private void logDebug(Object info) {
        Log.d("lyl", "MSG:" + info);
    }

    /**
     * Only errors are logged; a call with isError false prints nothing.
     */
    private void logMessage(Object info, boolean isError) {
        if (isError) {
            Log.e("ShareForRegister", "MSG:" + info);
        }
    }

    /**
     * 保存邀请码
     */
    private void saveOtherCode(String otherCode) {
        sp_alipay.edit().putBoolean("share_is_input_" + PrefsHelper.getInstance().getUserId(context), true).commit();
        sp_alipay.edit().putString("share_other_code" + PrefsHelper.getInstance().getUserId(context), otherCode).commit();
    }

    private void submitCode() {
        // The overlay is shown before anything can fail, so every way out sends a handler message
        // that hides it: success sends what 1, and an exception on either thread sends what 2.
        showProgress();

        try {
            String otherCode = codeEdit.getText().toString();
            // The query carries the typed code and request type "3", the same type passed to
            // buildRequest below.
            final ShareInfo shareInfo = ShareManager.getInstance().createSubmitQuery(context, otherCode,
                    "3");
            logDebug("data:" + shareInfo.buildRequest("3") + "  isNet:" + shareInfo.getType());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection huc = null;
                    try {
                        // Network work runs on this thread, which reaches the UI only through
                        // handler.
                        huc = ShareManager.getInstance().openConnection(CommonData.SHARE_REGISTER_URL);
                        if (huc == null) {
                            throw new Exception("error connect...");
                        }
                        // The JSON body is encrypted with the key from ShareManager; if encryption
                        // returns null, nothing is written, but the response code is still read.
                        String encryptData = com.galtenor.kxqp.util.AesUtil.encrypt(shareInfo.buildRequest("3"),
                                ShareManager.getInstance().getKey());
                        if (encryptData != null) {
                            DataOutputStream wr = new DataOutputStream(huc.getOutputStream());
                            wr.writeBytes(encryptData);
                            wr.flush();
                            wr.close();
                        }

                        int rspCode = huc.getResponseCode();
                        // Any status other than 200 is thrown, and the catch below turns it into a
                        // what 2 message.
                        if (rspCode == HttpURLConnection.HTTP_OK) {
                            //解析返回数据
                            ShareInfo newInfo = new ShareInfo();
                            StringBuilder builder = new StringBuilder();
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(huc.getInputStream()));
                            String input = "";
                            try {
                                // readLine drops line breaks, so a reply spread over several lines
                                // is joined into one string before it is parsed as JSON.
                                while ((input = reader.readLine()) != null) {
                                    builder.append(input);
                                }
                            } finally {
                                reader.close();
                            }
                            String responseData = builder.toString();
                            if (!TextUtils.isEmpty(responseData)) {
                                JSONObject object = new JSONObject(responseData);
                                if (object.length() > 0) {
                                    String shareObjString = object.optString("sharepay");
                                    if (!TextUtils.isEmpty(shareObjString)) {
                                        // The reply nests a second JSON object, stored as a string
                                        // under sharepay, which holds code, isin and msg.
                                        object = new JSONObject(shareObjString);

                                        String code = object.optString("code");
                                        String isin = object.optString("isin");
                                        String msg = object.optString("msg");

                                        logDebug("shareMsg:" + msg);
                                        if (!TextUtils.isEmpty(code)) {
                                            newInfo.setShareCode(code);
                                        }
                                        if (!TextUtils.isEmpty(isin)) {
                                            // An isin of "1" sets the share flag; any other
                                            // non-empty value clears it, and an empty one leaves
                                            // the default false.
                                            if (isin.equals("1")) {
                                                newInfo.setShare(true);
                                            } else {
                                                newInfo.setShare(false);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(msg)) {
                                            newInfo.setShareMsg(msg);
                                        }
                                    }
                                }
                            }
                            Message message = handler.obtainMessage();
                            // The code the user typed, not a value from the server, is attached so
                            // that the handler can store it.
                            newInfo.setOtherCode(otherCode);
                            message.what = 1;
                            message.obj = newInfo;
                            handler.sendMessage(message);
                        } else {
                            throw new Exception("error connect...");
                        }

                        // Returning skips the failure message below; finally still disconnects.
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                        logMessage(e, true);
                    } finally {
                        if (huc != null) {
                            huc.disconnect();
                        }
                    }

                    // Reached only after an exception in the try block.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(e, true);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    private void hideKeyboard(View view) {
        // Hides the soft keyboard of the window that holds the given view; any error is printed
        // and ignored.
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Build.VERSION.SDK_INT >= 3) {
                mgr.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享状态
     */
    private void refreshState(boolean isShare) {
        // Does nothing until bindViews has found all three views.
        if (codeEdit != null && introText != null && sureButton != null) {
            if (isShare) {
                // "******" is shown when the flag is set but no code is stored for this user.
                String code = sp_alipay.getString("share_other_code" + PrefsHelper.getInstance().getUserId(context), "******");
                codeEdit.setText(code);
                codeEdit.setTouchMode(false);
                introText.setText(R.string.share_register_hint_succ);
                sureButton.setText(R.string.share_register_but_succ);
                // Tag 3 makes the next tap on the button close the screen instead of submitting
                // again.
                sureButton.setTag(3);
            } else {
                codeEdit.setText("");
                codeEdit.setHint(R.string.share_register_edit_hint);
                codeEdit.setTouchMode(true);
                introText.setText(R.string.share_register_hint);
                sureButton.setText(R.string.share_register_but);
                // Tag 2 makes the button submit the typed code.
                sureButton.setTag(2);
            }
        }
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        try {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
                // While it is focusable and clickable, the overlay takes the taps, so the form
                // beneath cannot be used during the request.
                progressLayout.setFocusable(true);
                progressLayout.setClickable(true);
                View animView = progressLayout.getChildAt(0);
                if (animView != null) {
                    if (animView instanceof ImageView) {
                        ImageView view = (ImageView) animView;
                        AnimationDrawable loadAnim = ((AnimationDrawable) view.getDrawable());
                        if (loadAnim != null) {
                            loadAnim.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("e:" + e, true);
        }
    }

    // 绑定数据
    private void bindViews() {
        try {
            ImageView ivBack = (ImageView) findAndBind(R.id.share_nav_back, 1);
            ivBack.setImageResource(R.drawable.button_back_normal);
            // Tag 0 binds no listener; only the back button (1) and the confirm button (2) react
            // to taps.
            codeEdit = (ShareCodeEdit) findAndBind(R.id.share_edit_code, 0);
            introText = (TextView) findAndBind(R.id.share_text_introduction, 0);
            sureButton = (Button) findAndBind(R.id.share_sure_but, 2);
            progressLayout = (RelativeLayout) findAndBind(R.id.progress_layout, 0);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(e, true);
        }
    }

    private void exitWithAnimation() {
        finish();
        // Set after finish, so the slide-out replaces the default closing transition.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitWithAnimation follows, so the slide-out transition is applied.
        exitWithAnimation();
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        int id;
        try {
            id = Integer.parseInt(v.getTag().toString());
        } catch (Exception e) {
            return;
        }

        // The login state is read before the switch, though only the submit case uses it.
        boolean isLogin = PrefsHelper.getInstance().getBoolean(sp_user, CommonData.USER_STATUS);

        switch (id) {
            case 1:
            case 3:
                hideKeyboard(v);
                exitWithAnimation();
                break;

            case 2:
                if (!isLogin) {
                    openLogin();
                    return;
                }
                hideKeyboard(v);

                // 发起注册请求之前先拦截
                if (codeEdit != null) {
                    Editable text = codeEdit.getText();
                    // Six characters is the least accepted. Shorter input clears the field and
                    // shows the same toast as the input filter; with no network the tap does
                    // nothing more.
                    if (text != null && text.length() >= 6) {
                        if (DeviceInfo.isNetworkAvailable(context)) {
                            submitCode();
                        }
                        return;
                    }
                    ToastUtil.showToastById(context, R.string.shared_toast_edit_fail, ToastUtil.DEFAULT_DURATION);
                    codeEdit.setText("");
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        context = this;
        int main;

        main = R.layout.share_for_register_layout;
        if (main > 0) {
            setContentView(main);
        }

        // MODE_MULTI_PROCESS exists only from API 11, so older devices fall back to MODE_PRIVATE.
        sp_alipay = context.getSharedPreferences("alipay",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        sp_user = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
        : Context.MODE_MULTI_PROCESS);

        // The key ends with the current user id, so each user on the device has a separate
        // accepted state.
        boolean isShare = sp_alipay.getBoolean("share_is_input_" + PrefsHelper.getInstance().getUserId(context), false);
        // bindViews must run before refreshState, which does nothing while its views are null.
        bindViews();
        refreshState(isShare);
    }
}
