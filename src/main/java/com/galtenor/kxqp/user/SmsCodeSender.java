package com.galtenor.kxqp.user;

import android.content.Context;

import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;

import java.util.regex.Pattern;

/**
 * Asks the server to send an SMS code to a phone. The type says what the code is for (1 register,
 * 2 e-mail, 3 bind a phone). The callback gets the server's encrypted reply, which carries the
 * code for the caller to check locally.
 */
public class SmsCodeSender {

    public interface SmsCallback {
        void onSuccess(String response);

        void onFailed(String error);
    }

    private static final Pattern PHONE = Pattern.compile("\\d{11}");
    private static final Pattern PASSWORD = Pattern.compile("[0-9A-Za-z]{6,20}");
    private static final SmsCodeSender INSTANCE = new SmsCodeSender();

    public static SmsCodeSender getInstance() {
        return INSTANCE;
    }

    public void sendCode(String phone, int type, final SmsCallback callback, Context context) {
        String params = BaseParamsUtil.getInstance().buildParams(context, phone, type);
        HttpClient.getInstance().post(CommonData.INDENTIFY_URL, AesUtil.encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(String info) {
                callback.onFailed(info);
            }
        });
    }

    /** Exactly 11 digits. */
    public boolean isValidPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** 6 to 20 letters or digits. */
    public boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
