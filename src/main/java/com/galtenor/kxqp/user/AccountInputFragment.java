/*
 * Handles the first login step: the user enters an account, must tick the protocol checkbox, and
 * the account is checked with the server before the login flow moves on. A tap on the next button
 * checks the format locally and posts the AES-encrypted parameters. The response flag then tells
 * the hosting LoginActivity which step to show. Failures go through a handler message that closes
 * the loading dialog and shows a toast. onResume fills the input from saved preferences, and
 * onDestroy cancels pending work and closes any privacy tips still open.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.ui.view.TriangleDrawable;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountInputFragment extends Fragment{
    /**
     * Opened on the USERINFO file in onAttach; onResume reads the saved user name and phone number
     * from it.
     */
    private SharedPreferences preferences;
    private Context context;
    private EditText accountInput;
    private Button nextButton;
    private CheckBox protocolCheckBox;
    private FrameLayout noteLayout;
    private ImageView clearButton;

    /**
     * Time in ms of the last accepted next-button tap; a tap less than 500 ms after it is dropped.
     */
    private long lastClickTime;

    /**
     * Created on the first request and then reused, so every request shows and dismisses the same
     * dialog.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Privacy tips that are still open. Each tip removes itself after five seconds, and onDestroy
     * dismisses whatever remains.
     */
    private final List<PopupWindow> privacyTipWindows = new ArrayList<>();

    /**
     * Handles only message 10, which closes the loading dialog and shows the server error toast.
     * The request callback sends it on flag 0, on a parse error and on a failed request. The
     * tip-dismiss runnables are also posted here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //服务器无返回值
                case 10:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    final String string = ResourceUtil2.getStringById(context, R.string.server_exception);
                    ToastUtil.showToast(context, string);
                    break;
            }
        }
    };

    /**
     * Checks network, then account format, then the parameter build, in that order. Any failing
     * check ends the call without a request, and only the first two show a toast. The loading
     * dialog shown here is closed either in onSuccess or by message 10.
     */
    private void checkAccount(final Context context,final String account){
        ChannelInfo.getInstance();
        if(!DeviceInfo.isNetworkAvailable(context)){
            ToastUtil.showToast(context, ResourceUtil2.getStringById(context, R.string.network_unavailable));
            return;
        }
        //检测账号合法性
        if (!isValidAccount(account)) {
            ToastUtil.showToast(context, ResourceUtil2.getStringById(context, R.string.user_account_error));
            return;
        }
        // Mode 1 is passed to the parameter builder; an empty result aborts silently, with no
        // toast and no dialog.
        String requestParams = BaseParamsUtil.getInstance().buildParams(context, account, 1);
        if (TextUtils.isEmpty(requestParams)){
            return;
        }
        Log.d("AccountInputFragment", "checkAccount: requestParams:"+ requestParams);
        // The body sent is the AES-encrypted string, not the plain parameters logged above.
        requestParams =  AesUtil.encrypt( requestParams);
        if(loadingDialog == null){
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.init(context);
        }
        loadingDialog.show(R.string.checking);
        HttpClient.getInstance().post(CommonData.switchDeviceUrl, requestParams, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String responseString) {
                LogUtil.debug("AccountInputFragment", "onSuccess: response:" + responseString);
                try{
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // The dialog is dismissed before parsing, so it also closes when the JSON is
                    // malformed and the catch below posts message 10.
                    JSONObject jsonObject = new JSONObject(responseString);
                    int responseCode = jsonObject.optInt("flag");
                    int isVip = jsonObject.optInt("vip");
                    int cyclePaymentStatus = jsonObject.optInt("is_cycle");
                    int hasCyclePayment = jsonObject.optInt("cycled");
                    // The email and both cycle payment values are stored for every flag, 0
                    // included, before the flag is examined. Missing keys give 0 or an empty
                    // string through optInt and optString.
                    String email = jsonObject.optString("email");
                    int isSVip = jsonObject.optInt("svip");
                    ((LoginActivity)context).setEmail(email);
                    PrefsHelper.putInt(context, "USERINFO", "has_cycle_payment", hasCyclePayment);
                    PrefsHelper.putInt(context, "USERINFO", "cycle_payment_status", cyclePaymentStatus);
                    LogUtil.debug("AccountInputFragment", "flag: " + responseCode + "  vip:" + isVip + ", svip:" + isSVip);
                    // Flag 0 is treated like a server failure. Flags 1 and 2 both go to fragment
                    // 1, and 2 also marks 11-digit accounts as phone accounts. Flag 3 goes to
                    // fragment 2 only for phone numbers. Any other flag leaves the screen
                    // unchanged.
                    switch (responseCode){
                        case 0:
                            //json中缺少必要的参数没有上传
                            Log.d("AccountInputFragment", "缺少必要的参数没有上传");
                            // Removing a pending message 10 first keeps at most one error toast
                            // queued when several failures arrive close together.
                            handler.removeMessages(10);
                            handler.sendEmptyMessage(10);
                            break;
                        case 1:
                            ((LoginActivity)context).setPhoneAccount(false);
                            ((LoginActivity)context).setAccount(account);
                            ((LoginActivity)context).switchFragment(1);
                            break;
                        case 2:
                            if (isPhoneNumber(account)) {
                                ((LoginActivity)context).setPhoneAccount(true);
                            } else {
                                ((LoginActivity)context).setPhoneAccount(false);
                            }
                            ((LoginActivity)context).setAccount(account);
                            ((LoginActivity)context).switchFragment(1);
                            break;
                        case 3:
                            // Example with flag 3: 13800000000 goes to fragment 2, while abc123
                            // only gets the toast asking for a phone number.
                            if(isPhoneNumber(account)){
                                ((LoginActivity)context).setAccount(account);
                                ((LoginActivity)context).switchFragment(2);
                            }else {
                                final String string = ResourceUtil2.getStringById(context, R.string.user_input_legal_account_phone_number);
                                ToastUtil.showToast(context, string);
                            }
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("AccountInputFragment", "onFailed  info = " + info);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else. abc12 (five characters) and
     * user_name (underscore) fail, and an 11-digit phone number also passes.
     */
    private boolean isValidAccount(String account) {
        String pattern_account = "^[0-9A-Za-z]{6,20}$";
        Pattern p_account = Pattern.compile(pattern_account);
        Matcher m_account = p_account.matcher(account);
        return m_account.matches();
    }

    private boolean isPhoneNumber(String account) {
        return matchesPhonePattern(account);
    }

    /**
     * matches() needs the whole string to match, so this is true only for exactly 11 digits:
     * 12345678901 passes, while 1234567890 and +12345678901 fail.
     */
    private boolean matchesPhonePattern(String str) {
        String pattern = "\\d{11}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Shows a bubble above the protocol checkbox asking the user to agree, and closes it after
     * 5000 ms. Each call creates a new window, so repeated taps can stack several tips until their
     * timers fire.
     */
    public void showPrivacyTip() {
        PopupWindow window = new PopupWindow(context);
        privacyTipWindows.add(window);
        View tipView = LayoutInflater.from(context).inflate(R.layout.text_guide_optimized_layout, null);
        TextView textView = (TextView) tipView.findViewById(R.id.guide_text);
        View triangleView = (View) tipView.findViewById(R.id.guide_triangle_view);
        RelativeLayout.LayoutParams layoutParams;
        final int marginLeft = DisplayUtil.dipToPx(context, 5.0F);
        final int contentTextColor = context.getResources().getColor(R.color.color_3f3f3f);
        textView.setText(R.string.toast_for_agree_privacy);
        // A 12 by 6 dp triangle sits under the text, 5 dp from the left, filled with the text
        // colour and pointing down at the checkbox.
        layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(context, 12.0F), DisplayUtil.dipToPx(context, 6.0F));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_text);
        layoutParams.leftMargin = marginLeft;
        triangleView.setLayoutParams(layoutParams);
        ViewUtil.setBackground(triangleView,
                new TriangleDrawable(contentTextColor, Gravity.BOTTOM), "guide_triangle_view");
        window.setContentView(tipView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        // Measuring with unspecified specs gives the content height before the window is shown,
        // which the offset below needs.
        tipView.measure(0, 0);
        // A negative y offset of content height plus 20 dp lifts the popup from below the checkbox
        // to above it. For example, a 60 px tip at 3x density is moved up 60 + 60 = 120 px.
        window.showAsDropDown(protocolCheckBox, 0, -(tipView.getMeasuredHeight() + DisplayUtil.dipToPx(context, 20.0F)));

        // Posted on the handler that onDestroy clears, so a tip still pending at destroy is
        // dismissed there instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.dismiss();
                privacyTipWindows.remove(window);
            }
        }, 5000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("AccountInputFragment", "onActivityCreated()");
    }

    /**
     * Saves the activity as the context every other method uses and opens the USERINFO
     * preferences. Both must be set before onCreateView and onResume run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("AccountInputFragment", "onAttach()");
        this.context = activity;
        preferences = activity.getSharedPreferences("USERINFO", Activity.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates the layout and wires the input, clear and next buttons. It shows the note banner
     * when the launching intent carries show_note, and turns the bracketed titles in the protocol
     * text into links.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("AccountInputFragment", "onCreateView()");
        View view = ResourceUtil2.inflate(context, R.layout.fragment_account_input);
        accountInput = (EditText) view.findViewById(R.id.et_input_account);
        accountInput.requestFocus();
        // The watcher refers to nextButton and clearButton, which are assigned further down in
        // this method, so no text change may happen before they are set.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables the next button and greys its label. Any text, even only
                // spaces, enables it; trimming happens only on click.
                if (TextUtils.isEmpty(editable)) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(ResourceUtil2.getColor(context, R.color.image_item_text_color));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ResourceUtil2.getColor(context, R.color.app_title_white));
                }

                clearButton.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        clearButton = (ImageView) view.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        // Sets the starting visibility, because the watcher runs only on later changes.
        clearButton.setVisibility((accountInput.getText().toString().length() != 0) ? View.VISIBLE : View.GONE);

        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        ViewUtil.setBackground(nextButton,
                BlueThemeUtil.getDrawable(context, "user_button_bg_selector"), "btn_next_step");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is tested before the 500 ms guard. Every tap on an unticked box
                // therefore shows a tip and leaves lastClickTime unchanged.
                if (!protocolCheckBox.isChecked()) {
                    showPrivacyTip();
                    return;
                }
                // A tap 300 ms after the last accepted one is ignored, while one at 600 ms goes
                // through. Math.abs also drops a tap when the clock moved back by less than 500
                // ms.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) return;
                lastClickTime = System.currentTimeMillis();
                checkAccount(context, accountInput.getText().toString().trim());
            }
        });

        noteLayout = (FrameLayout) view.findViewById(R.id.login_note);
        Intent intent = getActivity().getIntent();
        boolean showBannerTip = intent.getBooleanExtra("show_note", false);
        if (showBannerTip) {
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
        TextView protocolTextView = (TextView) view.findViewById(R.id.tv_protocol);
        protocolCheckBox = (CheckBox) view.findViewById(R.id.check_box_protocol);
        String protocolNote = ResourceUtil2.getStringById(context, R.string.protocol_note);
        SpannableString spannableString = new SpannableString(protocolNote);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 = new Intent(context, AliWebViewActivity.class);
                intent1.putExtra("click_url", CommonData.PRIVACY_URL);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                // A transparent highlight keeps the tap from painting a coloured background behind
                // the link.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Both links are drawn in the same colour with no underline.
                ds.setColor(context.getResources().getColor(R.color.color_4b74c8));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 = new Intent(context, AliWebViewActivity.class);
                intent1.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.color_4b74c8));
                ds.setUnderlineText(false);
            }
        };
        // The first link runs from the first 《 through the first 》, and the second from the last 《
        // through the last 》. The +1 is needed because the span end is exclusive. With only one
        // bracketed title, both spans cover the same text.
        spannableString.setSpan(clickableSpan1, protocolNote.indexOf("《"), protocolNote.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, protocolNote.lastIndexOf("《"), protocolNote.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setText(spannableString);
        return view;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message and runnable, tip timers included, so none
        // runs after destroy. The open tips are then dismissed here instead.
        handler.removeCallbacksAndMessages(null);
        for (PopupWindow tipWindow : privacyTipWindows) {
            tipWindow.dismiss();
        }
        privacyTipWindows.clear();
        super.onDestroy();
    }

    /**
     * Fragments switched with hide and show get no pause or resume of their own. Hiding therefore
     * calls onPause to close the keyboard, and showing calls onResume to refill the account.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (hidden) onPause();
            else onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput != null) {
            im.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
    }

    /**
     * Leaves the input alone when the activity already holds an account, so an account set by
     * another step is kept. Otherwise it fills in the saved user name and then the saved phone
     * number. When both exist, the phone number wins in the field and in the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("AccountInputFragment", "onResume()");
        String accountFromActivity = ((LoginActivity) context).getAccount();
        if (!TextUtils.isEmpty(accountFromActivity)) {
            return;
        }
        String account = com.galtenor.kxqp.util.PrefsHelper.getInstance().getString(preferences, "USER_NAME");
        if (!TextUtils.isEmpty(account)) {
            if (accountInput != null) {
                accountInput.setText(account);
                accountInput.setSelection(account.length());
                ((LoginActivity) context).setAccount(account);
            }
        }
        String userPhoneNumber = com.galtenor.kxqp.util.PrefsHelper.getInstance().getString(preferences, CommonData.USER_PHONENUMBER);
        if (!TextUtils.isEmpty(userPhoneNumber)) {
            if (accountInput != null) {
                accountInput.setText(userPhoneNumber);
                ((LoginActivity)context).setAccount(userPhoneNumber);
                accountInput.setSelection(userPhoneNumber.length());
            }
        }

    }
}
