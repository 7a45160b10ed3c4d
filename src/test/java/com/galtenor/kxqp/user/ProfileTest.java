package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.photo_selector.util.PhotoHelper;
import com.galtenor.kxqp.ui.SetEmailActivity;
import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The profile screen (UserInfoEditActivity, opened as the user centre opens it) and the account screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<UserInfoEditActivity> controller;
    private UserInfoEditActivity profile;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The latest toast's text; ToastUtil shows a toast 100 ms after it is asked. */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return ShadowToast.getTextOfLatestToast();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        return new JSONObject(HttpUtil.post(url, AesUtil.encrypt(body.toString()), 5000, 5000));
    }

    /** Whether the stand-in server signs {@code account} in with {@code pwd}. */
    private static boolean signsIn(String account, String pwd) throws Exception {
        return post(CommonData.loginUrl, new JSONObject().put("userName", account).put("pwd", pwd)).getInt("flag") == 1;
    }

    /** Registers on the server and stores the state that signing in writes. */
    private int signIn(String name, String pwd) throws Exception {
        int rid = post(CommonData.registerUrl, new JSONObject().put("userName", name).put("pwd", pwd)).getInt("rid");
        prefs(CommonData.USER_INFO).edit().putInt(CommonData.USER_ID, rid).putString(CommonData.USER_NAME, name)
                .putString(CommonData.USER_PWD, pwd).putString(CommonData.USER_PHONENUMBER, name.matches("\\d{11}") ? name : "")
                .putBoolean(CommonData.USER_STATUS, true).commit();
        return rid;
    }

    /** Opens the profile screen as the user centre opens it. */
    private UserInfoEditActivity open() {
        controller = Robolectric.buildActivity(UserInfoEditActivity.class, new Intent(app, UserInfoEditActivity.class)).setup();
        return profile = controller.get();
    }

    /** Clicks a row of the profile screen and opens the screen it starts. */
    private <T extends Activity> T openFromProfile(int row, Class<T> screen) {
        click(profile, row);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Asks for a code at {@code button} and waits till the reply stores it for {@code to}. */
    private String code(Activity screen, int button, String to) throws InterruptedException {
        SharedPreferences codes = prefs(CommonData.MSG_INDENTIFY_CODE);
        codes.edit().remove(CommonData.MSG_CODE + to).commit();
        click(screen, button);
        waitFor(() -> codes.contains(CommonData.MSG_CODE + to));
        return codes.getString(CommonData.MSG_CODE + to, "");
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    private static List<WheelView> wheels(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Turns the wheels of the latest picker to the given rows, as a swipe does, and presses OK. */
    private static void pick(int... rows) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<WheelView> wheels = wheels(dialog.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < rows.length; i++) {
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, rows[i]), ClassParameter.from(boolean.class, true));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void editNickname(String nickname) {
        click(profile, R.id.rl_user_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_nickname)).setText(nickname);
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
    }

    @Test
    public void editedProfileIsSavedOnTheServerWhenLeaving() throws Exception {
        int rid = signIn("profileuser1", "secret12");
        open();
        editNickname("Ann \"Lee\"");
        assertEquals("Ann Lee", text(profile, R.id.tv_nickname));
        click(profile, R.id.rl_user_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        click(profile, R.id.rl_user_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990年5月20日", text(profile, R.id.tv_user_birthday));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(profile, R.id.tv_user_age));
        click(profile, R.id.rl_user_city);
        pick(1, 1);
        assertEquals("广东深圳", text(profile, R.id.tv_user_city));
        click(profile, R.id.rl_user_job);
        pick(2);
        assertEquals("工程师", text(profile, R.id.tv_user_job));
        click(profile, R.id.iv_back);
        waitFor(() -> profile.isFinishing());
        assertEquals(profile.getString(R.string.save_changed), toast());
        SharedPreferences user = prefs(CommonData.USER_INFO);
        assertEquals("Ann Lee", user.getString(CommonData.USER_NICKNAME, ""));
        assertEquals(2, user.getInt(CommonData.USER_SEX, 0));
        assertEquals("1990年5月20日", user.getString(CommonData.USER_BIRTHDAY, ""));
        assertEquals("广东深圳工程师", user.getString(CommonData.USER_PROVINCE, "") + user.getString(CommonData.USER_CITY, "") + user.getString(CommonData.USER_JOB, ""));
        JSONObject held = post(CommonData.userInfoUrl, new JSONObject().put("rid", rid));
        assertEquals("Ann Lee", held.getString("nickname"));
        assertEquals(2, held.getInt("sex"));
        assertEquals("202", held.getString("cid"));
        assertEquals("3", held.getString("jid"));
        // Shown again from the saved profile.
        open();
        assertEquals("Ann Lee", text(profile, R.id.tv_nickname));
        assertEquals("广东深圳", text(profile, R.id.tv_user_city));
    }

    @Test
    public void failedUploadKeepsTheOldProfile() throws Exception {
        signIn("profileuser2", "secret12");
        prefs(CommonData.USER_INFO).edit().putString(CommonData.USER_NICKNAME, "Old").commit();
        open();
        editNickname("abcdefghijklmn");
        assertEquals(profile.getString(R.string.nick_name_length), toast());
        ShadowDialog.getLatestDialog().dismiss();
        editNickname("New");
        String url = CommonData.userInfoUrl;
        CommonData.userInfoUrl = url.replace("userinfo.php", "missing.php");
        try {
            click(profile, R.id.iv_back);
            waitFor(() -> profile.isFinishing());
        } finally {
            CommonData.userInfoUrl = url;
        }
        assertEquals(profile.getString(R.string.server_exception), toast());
        assertEquals("Old", prefs(CommonData.USER_INFO).getString(CommonData.USER_NICKNAME, ""));
        assertEquals("Old", text(profile, R.id.tv_nickname));
    }

    @Test
    public void pickedAvatarIsScaledSavedAndShown() throws Exception {
        int rid = signIn("profileuser3", "secret12");
        open();
        click(profile, R.id.rl_user_icon);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop();
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Meanwhile a phone was bound: the refresh after the pick shows it too.
        prefs(CommonData.USER_INFO).edit().putString(CommonData.USER_PHONENUMBER, "13700000009").commit();
        controller.restart().resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_icon)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertEquals("137****0009", text(profile, R.id.tv_user_phon_number));
        click(profile, R.id.iv_back);
        assertTrue(profile.isFinishing());
        // The path that the user centre reads.
        String path = PhotoHelper.getPhotoDir(app) + File.separator + "usericon" + rid;
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(400, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(200, 200));
        open();
        Bitmap again = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_icon)).getDrawable()).getBitmap();
        assertEquals(Color.RED, again.getPixel(10, 10));
    }

    @Test
    public void bindsAPhoneWithItsCode() throws Exception {
        signIn("profileuser4", "secret12");
        String phone = "13700000001";
        open();
        assertEquals(profile.getString(R.string.user_phone_unbound), text(profile, R.id.tv_user_phon_number));
        BoundPhoneNumActivity bind = openFromProfile(R.id.rl_user_phone_number, BoundPhoneNumActivity.class);
        type(bind, R.id.et_input_phone_number, phone);
        String code = code(bind, R.id.tv_get_indentify_code, phone);
        type(bind, R.id.et_input_identify_code, code);
        click(bind, R.id.tv_bound_phone_num);
        waitFor(() -> bind.isFinishing());
        assertEquals(bind.getString(R.string.user_bound_success), toast());
        assertEquals(phone, prefs(CommonData.USER_INFO).getString(CommonData.USER_PHONENUMBER, ""));
        assertTrue(signsIn(phone, "secret12"));
        controller.pause().resume();
        assertEquals("137****0001", text(profile, R.id.tv_user_phon_number));
    }

    @Test
    public void bindingRefusesBadNumbersCodesAndPhonesOfOthers() throws Exception {
        post(CommonData.registerUrl, new JSONObject().put("userName", "13700000002").put("pwd", "other123"));
        signIn("profileuser5", "secret12");
        open();
        BoundPhoneNumActivity bind = openFromProfile(R.id.rl_user_phone_number, BoundPhoneNumActivity.class);
        type(bind, R.id.et_input_phone_number, "1370000");
        click(bind, R.id.tv_get_indentify_code);
        assertEquals(bind.getString(R.string.user_input_legal_phone_number), toast());
        // A phone of another account gets no code, and its binding is refused.
        type(bind, R.id.et_input_phone_number, "13700000002");
        click(bind, R.id.tv_get_indentify_code);
        waitFor(() -> bind.getString(R.string.user_phone_has_bound_other).equals(toast()));
        prefs(CommonData.MSG_INDENTIFY_CODE).edit().putString(CommonData.MSG_CODE + "13700000002", "123456")
                .putLong(CommonData.MSG_TIME + "13700000002", System.currentTimeMillis()).commit();
        type(bind, R.id.et_input_identify_code, "123456");
        ShadowToast.reset();
        click(bind, R.id.tv_bound_phone_num);
        waitFor(() -> bind.getString(R.string.user_phone_has_bound_other).equals(toast()));
        // A wrong code, then an expired one.
        String phone = "13700000003";
        type(bind, R.id.et_input_phone_number, phone);
        String code = code(bind, R.id.tv_get_indentify_code, phone);
        type(bind, R.id.et_input_identify_code, wrong(code));
        click(bind, R.id.tv_bound_phone_num);
        assertEquals(bind.getString(R.string.user_get_code_error), toast());
        prefs(CommonData.MSG_INDENTIFY_CODE).edit().putLong(CommonData.MSG_TIME + phone, System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        type(bind, R.id.et_input_identify_code, code);
        click(bind, R.id.tv_bound_phone_num);
        assertEquals(bind.getString(R.string.user_get_code_has_died), toast());
        // The code is kept for the number that it was sent to, though the field changes meanwhile.
        type(bind, R.id.et_input_phone_number, "13700000008");
        bind.findViewById(R.id.tv_get_indentify_code).performClick();
        type(bind, R.id.et_input_phone_number, "13700000012");
        SharedPreferences codes = prefs(CommonData.MSG_INDENTIFY_CODE);
        waitFor(() -> codes.contains(CommonData.MSG_CODE + "13700000008"));
        assertFalse(codes.contains(CommonData.MSG_CODE + "13700000012"));
        assertFalse(bind.isFinishing());
        assertEquals("", prefs(CommonData.USER_INFO).getString(CommonData.USER_PHONENUMBER, ""));
    }

    @Test
    public void bindsAndUnbindsAnEmailWithItsCodes() throws Exception {
        signIn("profileuser6", "secret12");
        String email = "ann.lee@mail.example";
        open();
        BoundEmailActivity bound = openFromProfile(R.id.rl_user_email, BoundEmailActivity.class);
        type(bound, R.id.et_input_email, "ann lee@mail.example");
        click(bound, R.id.tv_get_identify_code);
        assertEquals(bound.getString(R.string.email_format_wrong), toast());
        type(bound, R.id.et_input_email, email);
        String code = code(bound, R.id.tv_get_identify_code, email);
        type(bound, R.id.et_input_identify_code, wrong(code));
        click(bound, R.id.tv_sure);
        assertEquals(View.VISIBLE, bound.findViewById(R.id.tv_code_wrong).getVisibility());
        type(bound, R.id.et_input_identify_code, code);
        click(bound, R.id.tv_sure);
        waitFor(() -> bound.isFinishing());
        assertEquals(bound.getString(R.string.msg_bound_success), toast());
        assertEquals(email, prefs(CommonData.USER_INFO).getString(CommonData.USER_EMAIL, ""));
        assertTrue(signsIn(email, "secret12"));
        controller.pause().resume();
        assertEquals("an***e@mail.example", text(profile, R.id.tv_user_email));
        // Unbinding: confirm, then the code sent to the bound e-mail.
        BoundEmailActivity unbind = openFromProfile(R.id.rl_user_email, BoundEmailActivity.class);
        assertEquals("an***e@mail.example", text(unbind, R.id.tv_cur_email));
        click(unbind, R.id.tv_sure);
        SharedPreferences codes = prefs(CommonData.MSG_INDENTIFY_CODE);
        codes.edit().remove(CommonData.MSG_CODE + email).commit();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(() -> codes.contains(CommonData.MSG_CODE + email));
        type(unbind, R.id.et_input_identify_code, codes.getString(CommonData.MSG_CODE + email, ""));
        click(unbind, R.id.tv_sure);
        waitFor(() -> unbind.isFinishing());
        assertEquals(unbind.getString(R.string.msg_unbound_success), toast());
        assertEquals("", prefs(CommonData.USER_INFO).getString(CommonData.USER_EMAIL, ""));
        assertFalse(signsIn(email, "secret12"));
    }

    @Test
    public void emailOfAnotherAccountGetsNoCode() throws Exception {
        JSONObject other = new JSONObject().put("rid", signIn("profileuser8", "secret12")).put("bz", "email").put("data", "taken@mail.example");
        assertEquals(1, new JSONObject(HttpUtil.post(CommonData.BIND_EMAIL_PHONE_URL, other.toString(), 5000, 5000)).getInt("code"));
        signIn("profileuser7", "secret12");
        open();
        BoundEmailActivity bound = openFromProfile(R.id.rl_user_email, BoundEmailActivity.class);
        type(bound, R.id.et_input_email, "taken@mail.example");
        click(bound, R.id.tv_get_identify_code);
        waitFor(() -> "This e-mail is bound to another account".equals(toast()));
        assertFalse(prefs(CommonData.MSG_INDENTIFY_CODE).contains(CommonData.MSG_CODE + "taken@mail.example"));
    }

    @Test
    public void setEmailScreenOpensItsTargetAfterThePhoneCode() throws Exception {
        signIn("profileuser9", "secret12");
        String phone = "13700000004";
        SetEmailActivity check = Robolectric.buildActivity(SetEmailActivity.class, new Intent(app, SetEmailActivity.class)
                .putExtra("targetActivity", BoundEmailActivity.class.getName())).setup().get();
        click(check, R.id.btn_yes);
        assertEquals(View.VISIBLE, check.findViewById(R.id.step2Layout).getVisibility());
        type(check, R.id.et_input_phone_number, phone);
        String code = code(check, R.id.tv_get_indentify_code, phone);
        type(check, R.id.et_set_password, wrong(code));
        click(check, R.id.tv_next_step);
        assertEquals(check.getString(R.string.user_get_code_error), toast());
        type(check, R.id.et_set_password, code);
        click(check, R.id.tv_next_step);
        assertTrue(check.isFinishing());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(BoundEmailActivity.class.getName(), next.getComponent().getClassName());
        BoundEmailActivity bound = Robolectric.buildActivity(BoundEmailActivity.class, next).setup().get();
        String email = "set@mail.example";
        type(bound, R.id.et_input_email, email);
        type(bound, R.id.et_input_identify_code, code(bound, R.id.tv_get_identify_code, email));
        click(bound, R.id.tv_sure);
        waitFor(() -> bound.isFinishing());
        assertEquals(email, prefs(CommonData.USER_INFO).getString(CommonData.USER_EMAIL, ""));
    }

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
        signIn("profileuser10", "secret12");
        open();
        click(profile, R.id.reset_user_password);
        assertEquals(profile.getString(R.string.please_bind_phone_number), toast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        String phone = "13700000005";
        signIn(phone, "secret12");
        open();
        PasswordResetActivity reset = openFromProfile(R.id.reset_user_password, PasswordResetActivity.class);
        type(reset, R.id.edit_old_pwd, "wrong123");
        click(reset, R.id.send);
        assertEquals(reset.getString(R.string.user_pwd_be_error), toast());
        type(reset, R.id.edit_old_pwd, "secret12");
        click(reset, R.id.send);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.step2_layout).getVisibility());
        type(reset, R.id.new_pwd_input, "newpass1");
        type(reset, R.id.new_pwd_confirm, "newpass2");
        click(reset, R.id.btn_confirm_new_pwd);
        assertEquals(reset.getString(R.string.two_unlike), toast());
        type(reset, R.id.new_pwd_input, "secret12");
        type(reset, R.id.new_pwd_confirm, "secret12");
        click(reset, R.id.btn_confirm_new_pwd);
        waitFor(() -> reset.getString(R.string.user_pwd_reset_sample).equals(toast()));
        type(reset, R.id.new_pwd_input, "newpass1");
        type(reset, R.id.new_pwd_confirm, "newpass1");
        click(reset, R.id.btn_confirm_new_pwd);
        waitFor(() -> reset.isFinishing());
        assertEquals("newpass1", prefs(CommonData.USER_INFO).getString(CommonData.USER_PWD, ""));
        assertTrue(signsIn(phone, "newpass1"));
        assertFalse(signsIn(phone, "secret12"));
    }

    @Test
    public void recoversAForgottenPasswordWithAPhoneCode() throws Exception {
        String phone = "13700000006";
        signIn(phone, "secret12");
        open();
        PasswordResetActivity reset = openFromProfile(R.id.reset_user_password, PasswordResetActivity.class);
        click(reset, R.id.forget_pwd);
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(phone, next.getStringExtra("phone_number"));
        GetBackPwdActivity getBack = Robolectric.buildActivity(GetBackPwdActivity.class, next).setup().get();
        assertEquals(phone, text(getBack, R.id.et_input_phone_number));
        assertFalse(getBack.findViewById(R.id.et_input_phone_number).isEnabled());
        String code = code(getBack, R.id.tv_get_indentify_code, phone);
        type(getBack, R.id.new_pwd_input, "found123");
        type(getBack, R.id.et_input_identify_code, wrong(code));
        click(getBack, R.id.btn_confirm_new_pwd);
        assertEquals(getBack.getString(R.string.user_get_code_error), toast());
        type(getBack, R.id.et_input_identify_code, code);
        click(getBack, R.id.btn_confirm_new_pwd);
        waitFor(() -> getBack.isFinishing());
        assertEquals(getBack.getString(R.string.user_pwd_success_reset), toast());
        assertTrue(signsIn(phone, "found123"));
        assertFalse(signsIn(phone, "secret12"));
    }

    @Test
    public void forgottenPasswordOfAPhoneWithoutAccountIsRefused() throws Exception {
        String phone = "13700000007";
        GetBackPwdActivity getBack = Robolectric.buildActivity(GetBackPwdActivity.class, new Intent(app, GetBackPwdActivity.class)).setup().get();
        type(getBack, R.id.et_input_phone_number, phone);
        type(getBack, R.id.et_input_identify_code, code(getBack, R.id.tv_get_indentify_code, phone));
        type(getBack, R.id.new_pwd_input, "found123");
        click(getBack, R.id.btn_confirm_new_pwd);
        waitFor(() -> getBack.getString(R.string.user_phone_num_un_bound).equals(toast()));
        assertFalse(getBack.isFinishing());
    }

    @Test
    public void changesTheBoundPhoneAndCancelsTheAccount() throws Exception {
        String phone = "13700000010";
        String newPhone = "13700000011";
        signIn(phone, "secret12");
        open();
        ChangePhoneNumActivity change = openFromProfile(R.id.rl_user_phone_number, ChangePhoneNumActivity.class);
        assertEquals(change.getString(R.string.change_phone_number), text(change, R.id.title));
        type(change, R.id.et_input_phone_number, newPhone);
        type(change, R.id.et_input_identify_code, code(change, R.id.tv_get_indentify_code, newPhone));
        click(change, R.id.tv_bound_phone_num);
        waitFor(() -> change.isFinishing());
        assertEquals(newPhone, prefs(CommonData.USER_INFO).getString(CommonData.USER_PHONENUMBER, ""));
        assertTrue(signsIn(newPhone, "secret12"));
        assertFalse(signsIn(phone, "secret12"));
        // Cancelling: the server deletes the account, and the profile screen signs out.
        click(profile, R.id.cancellation_account);
        Intent cancelIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        UserCannelationAcountActivity cancel = Robolectric.buildActivity(UserCannelationAcountActivity.class, cancelIntent).setup().get();
        click(cancel, R.id.tv_sure);
        waitFor(() -> cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertFalse(signsIn(newPhone, "secret12"));
        shadowOf(profile).receiveResult(cancelIntent, Activity.RESULT_OK, null);
        assertFalse(prefs(CommonData.USER_INFO).getBoolean(CommonData.USER_STATUS, true));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingAnUnknownAccountIsRefused() throws Exception {
        signIn("profileuser11", "secret12");
        prefs(CommonData.USER_INFO).edit().putInt(CommonData.USER_ID, 1).commit();
        UserCannelationAcountActivity cancel = Robolectric.buildActivity(UserCannelationAcountActivity.class).setup().get();
        click(cancel, R.id.tv_sure);
        waitFor(() -> cancel.getString(R.string.server_exception).equals(toast()));
        assertFalse(cancel.isFinishing());
        assertTrue(signsIn("profileuser11", "secret12"));
    }

    @Test
    public void logoutClearsTheStateAndOpensSignIn() throws Exception {
        signIn("profileuser12", "secret12");
        prefs(CommonData.USER_INFO).edit().putString(CommonData.USER_NICKNAME, "Ann").putString(CommonData.USER_CITY, "广州").commit();
        prefs("lock_app").edit().putString("lockPass_profileuser12", "1234").commit();
        open();
        click(profile, R.id.tv_login_out);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.logoutDialog).getVisibility());
        click(profile, R.id.bt_sure);
        SharedPreferences user = prefs(CommonData.USER_INFO);
        assertFalse(user.getBoolean(CommonData.USER_STATUS, true));
        assertFalse(user.contains(CommonData.USER_ID));
        assertFalse(user.contains(CommonData.USER_PWD));
        assertFalse(user.contains(CommonData.USER_NICKNAME) || user.contains(CommonData.USER_CITY));
        assertEquals("profileuser12", user.getString(CommonData.USER_NAME, ""));
        assertTrue(prefs("lock_app").getAll().isEmpty());
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.contains(app.getPackageName() + ".update_vip_status"));
        assertTrue(sent.contains(app.getPackageName() + ".loginOut.multi"));
        assertTrue(profile.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipWithAnAppLockAsksTheLockScreenBeforeLoggingOut() throws Exception {
        signIn("profileuser13", "secret12");
        // VIP is set here by the test alone; every account of the server is unpaid.
        prefs(CommonData.USER_INFO).edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_YEAR).commit();
        prefs("lock_app").edit().putString("lockPass_profileuser13", "1234").putString("lock_app_package", "com.example.a").commit();
        open();
        click(profile, R.id.bt_sure);
        Intent lock = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("show_lock_app", lock.getAction());
        assertEquals("logout_check", lock.getStringExtra("action"));
        assertTrue(prefs(CommonData.USER_INFO).getBoolean(CommonData.USER_STATUS, false));
        shadowOf(profile).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("hasChecked", false));
        assertTrue(prefs(CommonData.USER_INFO).getBoolean(CommonData.USER_STATUS, false));
        shadowOf(profile).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("hasChecked", true));
        assertFalse(prefs(CommonData.USER_INFO).getBoolean(CommonData.USER_STATUS, true));
        assertNotNull(shadowOf(profile).getNextStartedActivity());
    }
}
