package com.galtenor.kxqp.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.bean.AppInfo;
import com.galtenor.kxqp.bean.DeviceInfo;
import com.galtenor.kxqp.bean.ReportInfo;
import com.galtenor.kxqp.bean.ExtraInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.pay.share.ShareManager;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.PushUtil;
import com.galtenor.kxqp.util.ViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener{

    private boolean passwordVisible = false;

    private View rootView;
    private TextView accountView;
    private EditText passwordEdit;
    private EditText identifyCodeEdit;
    private ImageView clearPasswordButton;
    private ImageView eyeSwitch;
    private TextView registerButton;
    private TextView getCodeButton;
    private TextView timeDownText;
    private Context context;
    private String account;
    private SharedPreferences userInfoPrefs;
    private SharedPreferences codePrefs;
    private int secondsLeft;

    private String buildRequestParams(String phoneNumber, String password, int requestType) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.appInfo = new AppInfo();
        reportInfo.deviceInfo = new DeviceInfo();
        reportInfo.extraInfo = new ExtraInfo();

        ChannelInfo channelInfo = ChannelInfo.getInstance();
        reportInfo.extraInfo.userName = phoneNumber;
        reportInfo.extraInfo.pwd = password;
        reportInfo.extraInfo.phoneNumber = "";

        reportInfo.appInfo.chid = channelInfo.getChannelId();
        reportInfo.appInfo.subchid = channelInfo.getSubChannelId();
        reportInfo.appInfo.pkgName = context.getPackageName();

        reportInfo.deviceInfo.aid = com.galtenor.kxqp.info.DeviceInfo.getAid(context);
        reportInfo.deviceInfo.andVer = com.galtenor.kxqp.info.DeviceInfo.getAndroidVersion();
        reportInfo.deviceInfo.sdkVer = com.galtenor.kxqp.info.DeviceInfo.getSdkVersion();
        reportInfo.deviceInfo.imei = com.galtenor.kxqp.info.DeviceInfo.getImei(context);
        reportInfo.deviceInfo.imsi = com.galtenor.kxqp.info.DeviceInfo.getImsi(context);
        reportInfo.deviceInfo.model = com.galtenor.kxqp.info.DeviceInfo.getModel();
        reportInfo.deviceInfo.screen = com.galtenor.kxqp.info.DeviceInfo.getScreen(context);
        reportInfo.deviceInfo.netType = com.galtenor.kxqp.info.DeviceInfo.getNetType(context);
        reportInfo.deviceInfo.memInfo = channelInfo.getMemInfo();

        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE  : Context.MODE_MULTI_PROCESS;
        SharedPreferences userInfoPrefs = context.getSharedPreferences("userInfo", mode);
        String userId = userInfoPrefs.getString("uid", null);
        JSONObject object= new JSONObject();
        try {
            object.put("userName", reportInfo.extraInfo.userName);
            object.put("pwd", reportInfo.extraInfo.pwd);
            object.put("phoneNumber", reportInfo.extraInfo.phoneNumber);
            object.put("chid", reportInfo.appInfo.chid);
            object.put("subchid", reportInfo.appInfo.subchid);
            object.put("pkgName", reportInfo.appInfo.pkgName);
            object.put("aid", reportInfo.deviceInfo.aid);
            object.put("andVer", reportInfo.deviceInfo.andVer);
            object.put("sdkVer", reportInfo.deviceInfo.sdkVer);
            object.put("imei", reportInfo.deviceInfo.imei);
            object.put("imsi", reportInfo.deviceInfo.imsi);
            object.put("model", reportInfo.deviceInfo.model);
            object.put("screen", reportInfo.deviceInfo.screen);
            object.put("netType", reportInfo.deviceInfo.netType);
            object.put("memInfo", reportInfo.deviceInfo.memInfo);
            JSONObject res = channelInfo.addCommonParams(context,object);
            res.put("rsn", requestType);
            res.put("issl", "0");
            res.put("vercode", DualaidApkInfoUser.getCurrentApkVersion(context));
            res.put("vername",DualaidApkInfoUser.getApkVersionName(context));
            if (!TextUtils.isEmpty(userId)){
                res.put("uid", userId);
            }
            return res.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "获取参数异常");
            return "";
        }
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        accountView = (TextView) viewFinder.findView(R.id.tv_account, rootView);
        passwordEdit = (EditText) viewFinder.findView(R.id.et_set_password, rootView);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0 && identifyCodeEdit.getText().length() != 0) {
                    registerButton.setEnabled(true);
                }
                else {
                    registerButton.setEnabled(false);
                }
                clearPasswordButton.setVisibility(passwordEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        // the third argument is the view's tag, read back in onClick
        clearPasswordButton = (ImageView) viewFinder.findView(rootView, R.id.iv_clear, 0);
        clearPasswordButton.setOnClickListener(this);
        clearPasswordButton.setVisibility(passwordEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);

        eyeSwitch = (ImageView) viewFinder.findView(rootView, R.id.iv_switch, 2);
        eyeSwitch.setOnClickListener(this);
        identifyCodeEdit = (EditText) viewFinder.findView(R.id.et_input_identify_code, rootView);
        identifyCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(v);
                    submitRegister();
                    return true;
                }
                return false;
            }
        });
        identifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                registerButton.setEnabled(s.length() != 0 && passwordEdit.getText().length() != 0);
            }
        });

        registerButton = (TextView) viewFinder.findView(rootView, R.id.tv_register, 1);
        ViewUtil.setBackground(registerButton, BlueThemeUtil.getDrawable(context, "user_button_bg_selector"), "tv_register");
        registerButton.setOnClickListener(this);
        registerButton.setEnabled(false);

        getCodeButton = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 3);
        getCodeButton.setOnClickListener(this);
        timeDownText = (TextView) viewFinder.findView(R.id.tv_time_down, rootView);
    }

    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void handleCodeResponse(String response) {
        String data = null;
        try {
            data = com.galtenor.kxqp.util.AesUtil.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.optString("status", "0");
                Log.d("RegisterFragment", "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    Log.d("RegisterFragment", "flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            codePrefs.edit().putString("MSG_CODE_" + accountView.getText().toString().trim(), code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + accountView.getText().toString().trim(), System.currentTimeMillis()).apply();
                        }
                        else {
                            Log.d("RegisterFragment", "code is empty");
                        }
                    }
                    else if (TextUtils.equals(flag, "1")) {
                        String toast = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, toast);
                    }
                    else if (TextUtils.equals(flag, "2")) {
                        String toast = ResourceUtil2.getString(context, R.string.has_register);
                        ToastUtil.show(context, toast);
                    }
                    else {
                        Log.d("RegisterFragment", "暂无处理");
                    }
                }
                else {
                    String toast = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("RegisterFragment", "exception = " + e.getMessage());
                ToastUtil.show(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
            }
        }
        else {
            Log.d("RegisterFragment", "data is empty");
            ToastUtil.show(context, ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed));
        }
    }

    private void registerAccount(String phoneNumber, String password) {
        Log.d("RegisterFragment", "toserver start");
        String requestParams = buildRequestParams(phoneNumber, password, 1);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("RegisterFragment", "requestParams is empty");
            String toast = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.show(context, toast);
            return;
        }
        showProgress(R.string.user_registering);
        String requestText = com.galtenor.kxqp.util.AesUtil.encrypt(requestParams);
        HttpClient.getInstance().post(CommonData.registerUrl, requestText, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                dismissProgress();
                Log.d("RegisterFragment", "onsuccess = " + s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int flag = object.optInt("flag");
                        Log.d("RegisterFragment", "flag = " + flag);
                        if (flag == 1) {
                            PushUtil.register(getContext(), PushUtil.getPushInfo(context), new PushUtil.PushCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.d("RegisterFragment", "pushRegist onSuccess: " + data);
                                }
                            });
                            AesUtil.onUserRegistered(context);
                            object.optInt("rid");
                            String toast = ResourceUtil2.getString(context, R.string.user_register_success);
                            ToastUtil.show(context, toast);
                            // 使用本地登记的账号注册并登陆
                            userInfoPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE  : Context.MODE_MULTI_PROCESS);
                            PrefsHelper prefsHelper = PrefsHelper.getInstance();
                            prefsHelper.putBoolean(userInfoPrefs, CommonData.USER_STATUS, false);
                            prefsHelper.putString(userInfoPrefs, "USER_P002", password);
                            prefsHelper.putString(userInfoPrefs, "USER_NAME", phoneNumber);
                            prefsHelper.putString(userInfoPrefs, CommonData.USER_PHONENUMBER, phoneNumber);
                            DataReporter.getInstance().newEvent().setEventName("完成注册").setCode(9000).build().send(context);
                            ((LoginActivity) context).setRegistered(true);
                            ((LoginActivity) context).switchFragment(1);
                        }
                        else if (flag == 2) {
                            String toast = ResourceUtil2.getString(context, R.string.has_register);
                            ToastUtil.show(context, toast);
                            passwordEdit.setText("");
                            identifyCodeEdit.setText("");
                        }
                        else {
                            String toast = ResourceUtil2.getString(context, R.string.server_exception);
                            ToastUtil.show(context, toast);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("RegisterFragment", "json exception");
                        String toast = ResourceUtil2.getString(context, R.string.server_exception);
                        ToastUtil.show(context, toast);
                    }
                }
                else{
                    Log.d("RegisterFragment", "服务器返回为空");
                    String toast = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.show(context, toast);
                }
            }

            @Override
            public void onFailed(String error) {
                dismissProgress();
                Log.d("RegisterFragment", "failed = " + error);
                String toast = ResourceUtil2.getString(context, R.string.server_exception);
                ToastUtil.show(context, toast);
            }
        });
    }

    private void requestIdentifyCode() {
        // 发送网络请求，获取短信验证码
        String account = accountView.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            String toast = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastUtil.show(context, toast);
            return;
        }
        if (!isValidPhone(account)) {
            String toast = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, toast);
            return;
        }
        ChannelInfo.getInstance();
        boolean networkAvailable = com.galtenor.kxqp.info.DeviceInfo.isNetworkAvailable(context);
        if (!networkAvailable) {
            String toast = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, toast);
            return;
        }
        SmsCodeSender.getInstance().sendCode(account, 1, new SmsCodeSender.SmsCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("RegisterFragment", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleCodeResponse(response);
                }
                else {
                    String toast = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, toast);
                    Log.d("RegisterFragment", "response is null");
                }
            }

            @Override
            public void onFailed(String error) {
                String toast = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("RegisterFragment", "msgFailed = " + error);
                ToastUtil.show(context, toast);
            }
        }, context);
        String toast = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.show(context, toast);
        if (getCodeButton != null && timeDownText != null) {
            getCodeButton.setVisibility(View.GONE);
            timeDownText.setVisibility(View.VISIBLE);
            secondsLeft = 60;
            String format = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            timeDownText.setText(secondsLeft + format);
            timerHandler.removeMessages(100);
            timerHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    private boolean isValidPassword(String password) {
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private void submitRegister() {
        ChannelInfo.getInstance();
        boolean networkAvailable = com.galtenor.kxqp.info.DeviceInfo.isNetworkAvailable(context);
        if (!networkAvailable) {
            String toast = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, toast);
            return;
        }
        String accountName = accountView.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            String toast = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastUtil.show(context, toast);
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            String toast = ResourceUtil2.getString(context, R.string.please_set_password);
            ToastUtil.show(context, toast);
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            String toast = ResourceUtil2.getString(context, R.string.account_password_length);
            ToastUtil.show(context, toast);
            return;
        }
        if (!isValidPhone(accountName)) {
            String toast = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, toast);
            return;
        }
        if (!isValidPassword(password)) {
            String toast = ResourceUtil2.getString(context, R.string.password_group);
            ToastUtil.show(context, toast);
            return;
        }
        if (TextUtils.isEmpty(identifyCodeEdit.getText().toString().trim())) {
            String toast = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, toast);
            return;
        }
        String etCode = identifyCodeEdit.getText().toString().trim();
        String msgCode = codePrefs.getString("MSG_CODE_" + accountView.getText().toString().trim(), "");
        long msgTime = codePrefs.getLong("MSG_TIME_" + accountView.getText().toString().trim(), 0);
        long currentTime = System.currentTimeMillis();
        int diffTime = (int) ((currentTime - msgTime) / (60 * 1000));
        Log.d("RegisterFragment", "diffTime = " + diffTime);
        // 大于 30 min 则过期
        if (diffTime > 30 && msgTime != 0) {
            String toast = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.show(context, toast);
            return;
        }
        if (!TextUtils.equals(etCode, msgCode)){
            String toast = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.show(context, toast);
            return;
        }
        boolean isForbidden = AesUtil.isImeiRequired(context);
        if (isForbidden && !ShareManager.getInstance().hasImei(context)){
            Log.d("RegisterFragment", "没有获取到imei");
            return;
        }
        // 注册并登陆
        registerAccount(accountName, password);
    }

    private boolean isValidPhone(String phoneNumber) {
        return matchesPhone(phoneNumber);
    }

    private Dialog progressDialog = null;

    private void dismissProgress() {
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private boolean matchesPhone(String phone) {
        String regex = "\\d{11}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public void showProgress(int resId){
        if(progressDialog == null){
            View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null, false);
            ImageView dialog_img = (ImageView) view.findViewById(R.id.custom_progress_dialog_img);
            dialog_img.setImageDrawable(getResources().getDrawable(R.drawable.spinner));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_animator);
            dialog_img.startAnimation(animation);

            TextView note = (TextView) view.findViewById(R.id.progress_note);
            note.setText(resId);

            progressDialog = new Dialog(context, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_transparent_bg));
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                    return false;
                }
            });
            LinearLayout moreInfoLayout = (LinearLayout) view.findViewById(R.id.ll_more_info);
            ImageView moreInfoImage = (ImageView) view.findViewById(R.id.iv_more_info);

        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    Handler timerHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 100 || getCodeButton == null || timeDownText == null){
                return;
            }
            if (secondsLeft > 0) {
                secondsLeft --;
                String str = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                timeDownText.setText(secondsLeft + str);
                timerHandler.removeMessages(100);
                timerHandler.sendEmptyMessageDelayed(100, 1000);
            } else {
                getCodeButton.setVisibility(View.VISIBLE);
                timeDownText.setVisibility(View.GONE);
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0:
                passwordEdit.setText("");
                break;
            case 1:
                // 提交注册
                hideKeyboard(registerButton);
                submitRegister();
                break;
            case 2:
                if (passwordEdit != null) {
                    passwordEdit.setTransformationMethod((!passwordVisible) ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                    passwordVisible = !passwordVisible;
                    passwordEdit.postInvalidate();
                    Editable etable = passwordEdit.getText();
                    if (etable instanceof Spannable) {
                        Selection.setSelection(etable, etable.length());
                    }
                    passwordEdit.setSelection(etable.length());
                }
                int eyeOpenResId = R.drawable.eye_open;
                int eyeCloseResId = R.drawable.eye_close;
                if (!passwordVisible) {
                    eyeSwitch.setImageDrawable(context.getResources().getDrawable(eyeCloseResId));
                }
                else {
                    eyeSwitch.setImageDrawable(context.getResources().getDrawable(eyeOpenResId));
                }
                break;
            case 3:
                requestIdentifyCode();
                break;
            case 4:
                Intent intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from", "protocol");
                startActivity(intent);
                int enterResId = R.anim.slide_left_in;
                int exitResId = R.anim.slide_left_out;
                ((Activity)context).overridePendingTransition(enterResId, exitResId);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE  : Context.MODE_MULTI_PROCESS;
        codePrefs = activity.getSharedPreferences("MSG_INDENTIFY_CODE", mode);
        account = ((LoginActivity)activity).getAccount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RegisterFragment", "onCreate: ");
        rootView = ResourceUtil2.inflate(context, R.layout.activity_register);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("RegisterFragment", "onCreateView: ");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!this.isAdded()){
            return;
        }
        if (hidden){
            onPause();
        }else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RegisterFragment", "onResume()");
        account = ((LoginActivity) context).getAccount();
        accountView.setText(account);
        passwordEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEdit, 0);
    }
}
