package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in and registering from LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    private View step(int index) {
        Fragment f = login.getSupportFragmentManager().findFragmentByTag("step" + index);
        return f == null || f.isHidden() ? null : f.getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The latest toast's text; ToastUtil shows a toast 100 ms after it is asked. */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return login.getString(id);
    }

    /** Opens LoginActivity as its callers do. */
    private View open() {
        controller = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        login = controller.get();
        return step(0);
    }

    /** Opens LoginActivity and presses Next on {@code account}. */
    private View next(String account, boolean agree) {
        View input = open();
        type(input, R.id.et_input_account, account);
        ((android.widget.CheckBox) input.findViewById(R.id.check_box_protocol)).setChecked(agree);
        click(input, R.id.btn_next_step);
        return input;
    }

    private static void registerOnServer(String name, String pwd) throws Exception {
        String body = AesUtil.encrypt(new JSONObject().put("userName", name).put("pwd", pwd).toString());
        assertEquals(1, new JSONObject(HttpUtil.post(CommonData.registerUrl, body, 5000, 5000)).getInt("flag"));
    }

    private void assertSignedIn(String name) {
        SharedPreferences user = prefs(CommonData.USER_INFO);
        assertTrue(user.getBoolean(CommonData.USER_STATUS, false));
        assertTrue(user.getInt(CommonData.USER_ID, 0) > 0);
        assertEquals(name, user.getString(CommonData.USER_NAME, ""));
        assertEquals(0, user.getInt(CommonData.USER_VIP, -1));
        assertEquals(login.getString(R.string.user_login_success, name), toast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void unknownPhoneRegistersWithSmsCodeAndSignsIn() throws Exception {
        String phone = "13900000001";
        next(phone, true);
        waitFor(() -> step(2) != null);
        View register = step(2);
        click(register, R.id.tv_get_indentify_code);
        assertEquals(string(R.string.user_get_code_has_send), toast());
        SharedPreferences codes = prefs(CommonData.MSG_INDENTIFY_CODE);
        waitFor(() -> codes.contains(CommonData.MSG_CODE + phone));
        type(register, R.id.et_input_identify_code, codes.getString(CommonData.MSG_CODE + phone, ""));
        type(register, R.id.et_set_password, "secret12");
        click(register, R.id.tv_register);
        waitFor(() -> login.isFinishing());
        assertSignedIn(phone);
        assertEquals(phone, prefs(CommonData.USER_INFO).getString(CommonData.USER_PHONENUMBER, ""));
    }

    @Test
    public void knownAccountRefusesWrongPasswordAndSignsInWithRightOne() throws Exception {
        registerOnServer("knownuser1", "right123");
        next("knownuser1", true);
        waitFor(() -> step(1) != null);
        View password = step(1);
        assertEquals("knownuser1", ((TextView) password.findViewById(R.id.tv_account)).getText().toString());
        type(password, R.id.et_input_password, "wrong123");
        click(password, R.id.btn_login);
        waitFor(() -> "Wrong password".equals(toast()));
        assertFalse(prefs(CommonData.USER_INFO).getBoolean(CommonData.USER_STATUS, false));
        type(password, R.id.et_input_password, "right123");
        click(password, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertSignedIn("knownuser1");
    }

    @Test
    public void passwordStepOutlivesTheScreenBeingRecreated() throws Exception {
        registerOnServer("knownuser3", "right123");
        next("knownuser3", true);
        waitFor(() -> step(1) != null);
        login = controller.recreate().get();
        assertNull(step(0));
        View password = step(1);
        assertEquals("knownuser3", ((TextView) password.findViewById(R.id.tv_account)).getText().toString());
        type(password, R.id.et_input_password, "right123");
        click(password, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertSignedIn("knownuser3");
    }

    @Test
    public void checksBeforeTheAccountRequest() {
        // Privacy box unticked: the tip pops up, nothing is sent.
        next("knownuser2", false);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // A bad account format.
        next("ab_12", true);
        assertEquals(string(R.string.user_account_error), toast());
        // No network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        next("knownuser2", true);
        assertEquals(string(R.string.network_unavailable), toast());
        assertTrue(step(0) != null && step(1) == null && step(2) == null);
    }

    @Test
    public void failedAccountCheckShowsServerError() throws Exception {
        String url = CommonData.switchDeviceUrl;
        CommonData.switchDeviceUrl = url.replace("difflogin.php", "missing.php");
        try {
            next("knownuser3", true);
            waitFor(() -> string(R.string.server_exception).equals(toast()));
            assertTrue(step(1) == null && step(2) == null);
        } finally {
            CommonData.switchDeviceUrl = url;
        }
    }

    @Test
    public void checksBeforeRegistering() throws Exception {
        String phone = "13900000002";
        next(phone, true);
        waitFor(() -> step(2) != null);
        View register = step(2);
        SharedPreferences codes = prefs(CommonData.MSG_INDENTIFY_CODE);
        click(register, R.id.tv_get_indentify_code);
        waitFor(() -> codes.contains(CommonData.MSG_CODE + phone));
        String code = codes.getString(CommonData.MSG_CODE + phone, "");
        type(register, R.id.et_set_password, "bad pw!");
        type(register, R.id.et_input_identify_code, code);
        click(register, R.id.tv_register);
        assertEquals(string(R.string.password_group), toast());
        type(register, R.id.et_set_password, "secret12");
        type(register, R.id.et_input_identify_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.tv_register);
        assertEquals(string(R.string.user_get_code_error), toast());
        codes.edit().putLong(CommonData.MSG_TIME + phone, System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        type(register, R.id.et_input_identify_code, code);
        click(register, R.id.tv_register);
        assertEquals(string(R.string.user_get_code_has_died), toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverRefusesCodesPastTheDailyLimitAndForRegisteredPhones() throws Exception {
        registerOnServer("13900000003", "secret12");
        String[] replies = new String[2];
        SmsCodeSender.SmsCallback keep = new SmsCodeSender.SmsCallback() {
            @Override
            public void onSuccess(String response) {
                replies[0] = response;
            }

            @Override
            public void onFailed(String error) {
                replies[0] = error;
            }
        };
        Context ctx = RuntimeEnvironment.getApplication();
        SmsCodeSender.getInstance().sendCode("13900000003", 1, keep, ctx);
        waitFor(() -> replies[0] != null);
        assertEquals(2, new JSONObject(AesUtil.decrypt(replies[0], CommonData.AESKey)).getInt("flag"));
        for (int i = 0; i <= 5; i++) {
            replies[0] = null;
            SmsCodeSender.getInstance().sendCode("13900000004", 1, keep, ctx);
            waitFor(() -> replies[0] != null);
            JSONObject reply = new JSONObject(AesUtil.decrypt(replies[0], CommonData.AESKey));
            assertEquals(i < 5 ? 0 : 1, reply.getInt("flag"));
            assertEquals(i < 5, reply.optString("code").matches("\\d{6}"));
        }
    }

    @Test
    public void protocolLinksOpenPrivacyAndAgreementPages() {
        TextView protocol = open().findViewById(R.id.tv_protocol);
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {CommonData.PRIVACY_URL, CommonData.APP_SERVICE_PROTOCOL_URL};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(protocol);
            Intent page = shadowOf((Activity) login).getNextStartedActivity();
            assertEquals(AliWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("click_url"));
        }
    }
}
