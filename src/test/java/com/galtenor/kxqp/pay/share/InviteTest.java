package com.galtenor.kxqp.pay.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.ContactActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invites and rewards against the stand-in server: the code, submitting codes, coupons, sharing, the inviter's code screen. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private static int nextUser;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void await(BooleanSupplier done) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap, 600 ms after the last one (the screens drop taps that come sooner). */
    private static void tap(Activity screen, int id) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        screen.findViewById(id).performClick();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Registers a new account on the server and signs it in here; its rid. */
    private int signIn() throws Exception {
        String name = "invite" + System.nanoTime() + (++nextUser);
        String body = AesUtil.encrypt(new JSONObject().put("userName", name).put("pwd", "secret12").toString());
        int rid = new JSONObject(HttpUtil.post(CommonData.registerUrl, body, 5000, 5000)).getInt("rid");
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(CommonData.USER_STATUS, true)
                .putInt(CommonData.USER_ID, rid).putString(CommonData.USER_NAME, name).commit();
        return rid;
    }

    /** Account rid submits {@code code} on the server, as another phone would. */
    private static void submitOnServer(int rid, String code) throws Exception {
        String body = AesUtil.encrypt(new JSONObject().put("rid", rid).put("type", "2").put("ocode", code).toString());
        HttpUtil.post(CommonData.SHARE_URL, body, 5000, 5000);
    }

    /** Opens the invite screen as the user centre does and waits for the user's code. */
    private ShareForPay open() {
        ShareForPay screen = Robolectric.buildActivity(ShareForPay.class, new Intent(app, ShareForPay.class)).setup().get();
        await(() -> text(screen, R.id.invitation_code_tv).matches("[A-Z0-9]{6}"));
        return screen;
    }

    /** A new account's code, from its invite screen. */
    private String newUsersCode() throws Exception {
        signIn();
        return text(open(), R.id.invitation_code_tv);
    }

    @Test
    public void signedInScreenShowsTheCodeCountAndCouponsAndCopiesTheCode() throws Exception {
        int rid = signIn();
        String code = text(open(), R.id.invitation_code_tv);
        assertEquals(code, ShareManager.getInstance().getShareCode(app));
        int friend = signIn();
        submitOnServer(friend, code);
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putInt(CommonData.USER_ID, rid).commit();

        ShareForPay screen = open();
        assertEquals(code, text(screen, R.id.invitation_code_tv));
        assertEquals("1", text(screen, R.id.share_share_num));
        assertEquals("0", text(screen, R.id.tv_receive_coupon_num));
        assertEquals(1, app.getSharedPreferences("alipay", 0).getInt("share_num" + rid, -1));
        screen.findViewById(R.id.invitation_code_tv).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.shared_toast_cope), toast());
    }

    @Test
    public void submittedCodesGiveTheirAnswersAndAnAcceptedOneLocksTheField() throws Exception {
        String inviter = newUsersCode();
        int rid = signIn();
        ShareForPay screen = open();
        String own = text(screen, R.id.invitation_code_tv);
        TextView field = screen.findViewById(R.id.share_edit_code);

        field.setText("AB-1");
        assertEquals("AB1", field.getText().toString());
        assertEquals(app.getString(R.string.shared_toast_edit_fail), toast());
        assertFalse(screen.findViewById(R.id.share_sure_but).isEnabled());

        String[][] answers = {{own, "shared_toast_code_2"}, {"111111", "shared_toast_code_4"}, {inviter, "shared_toast_code_1"}};
        for (String[] answer : answers) {
            field.setText(answer[0]);
            assertTrue(screen.findViewById(R.id.share_sure_but).isEnabled());
            tap(screen, R.id.share_sure_but);
            int id = app.getResources().getIdentifier(answer[1], "string", app.getPackageName());
            await(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(field.isEnabled());
        assertEquals(app.getString(R.string.share_register_but_succ), text(screen, R.id.share_sure_but));
        assertTrue(screen.findViewById(R.id.share_sure_but).isEnabled());   // now Back, and it can be tapped
        assertEquals(inviter, app.getSharedPreferences("alipay", 0).getString("share_other_code" + rid, ""));

        // One who entered a code already is told so, and the field locks.
        int other = signIn();
        submitOnServer(other, inviter);
        screen = open();
        field = screen.findViewById(R.id.share_edit_code);
        field.setText(own);
        tap(screen, R.id.share_sure_but);
        await(() -> app.getString(R.string.shared_toast_code_3).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(field.isEnabled());
    }

    @Test
    public void aCouponIsClaimedWhenATierApplies() throws Exception {
        int rid = signIn();
        String code = text(open(), R.id.invitation_code_tv);
        for (int i = 0; i < 3; i++) {
            submitOnServer(signIn(), code);
        }
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putInt(CommonData.USER_ID, rid).commit();
        ShareForPay screen = open();
        TextView button = screen.findViewById(R.id.btn_receive_coupon);
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.share_receive_coupon_btn_text1, 8), button.getText().toString());

        tap(screen, R.id.btn_receive_coupon);
        await(() -> "1".equals(text(screen, R.id.tv_receive_coupon_num)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.share_dialog_receive_coupon_content, 8)));
        // The 3 shares are spent: no tier applies any more.
        assertFalse(button.isEnabled());
        assertEquals(app.getString(R.string.share_receive_coupon_btn_text), button.getText().toString());
    }

    private void installTarget(String pkg, String activity) {
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent share(Activity screen, int view) {
        tap(screen, view);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void invitesGoToWeChatQqQzoneAndTheChooserWithTextAndPicture() throws Exception {
        installTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        installTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        installTarget("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        installTarget("com.qzone", "com.qzone.publish.ui.activity.QZonePublishMoodActivity");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the data dir of the first test that used it; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        signIn();
        ShareForPay screen = open();
        String code = text(screen, R.id.invitation_code_tv);

        // The first share downloads the picture and goes on.
        Intent friend = share(screen, R.id.view_1);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertTrue(friend.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        Intent moments = share(screen, R.id.view_2);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertEquals("image/*", moments.getType());
        Uri picture = moments.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertTrue(moments.getStringExtra("Kdescription").contains(code));

        assertEquals("com.tencent.mobileqq.activity.JumpActivity", share(screen, R.id.view_3).getComponent().getClassName());
        assertEquals("com.qzone.publish.ui.activity.QZonePublishMoodActivity", share(screen, R.id.view_4).getComponent().getClassName());
        Intent chooser = share(screen, R.id.view_5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Signed out, sharing opens the sign-in first.
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(CommonData.USER_STATUS, false).commit();
        ShareForPay out = Robolectric.buildActivity(ShareForPay.class, new Intent(app, ShareForPay.class)).setup().get();
        assertEquals(LoginActivity.class.getName(), share(out, R.id.view_1).getComponent().getClassName());
    }

    @Test
    public void inviterCodeScreenFromTheShareScreenSubmitsAndRemembersTheCode() throws Exception {
        String inviter = newUsersCode();
        SharePreferredActivity preferred = Robolectric.buildActivity(SharePreferredActivity.class).setup().get();
        preferred.findViewById(R.id.btn_share_link).performClick();
        Intent chooser = shadowOf(preferred).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains(SharePreferredActivity.getShareUrl(app)));
        preferred.findViewById(R.id.btn_inviter_code).performClick();
        Intent intent = shadowOf(preferred).getNextStartedActivity();
        assertEquals(ShareForRegister.class.getName(), intent.getComponent().getClassName());

        // Signed out, submitting opens the sign-in.
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(CommonData.USER_STATUS, false).commit();
        ShareForRegister screen = Robolectric.buildActivity(ShareForRegister.class, intent).setup().get();
        screen.findViewById(R.id.share_sure_but).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        int rid = signIn();
        TextView field = screen.findViewById(R.id.share_edit_code);
        field.setText("AB12");
        screen.findViewById(R.id.share_sure_but).performClick();
        assertEquals(app.getString(R.string.shared_toast_edit_fail), toast());
        String[][] answers = {{"111111", "shared_toast_code_4"}, {inviter, "shared_toast_code_1"}};
        for (String[] answer : answers) {
            field.setText(answer[0]);
            screen.findViewById(R.id.share_sure_but).performClick();
            int id = app.getResources().getIdentifier(answer[1], "string", app.getPackageName());
            await(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(inviter, field.getText().toString());
        assertEquals(app.getString(R.string.share_register_but_succ), text(screen, R.id.share_sure_but));
        assertTrue(app.getSharedPreferences("alipay", 0).getBoolean("share_is_input_" + rid, false));

        // The invite screen sees the same state: its field is locked.
        assertFalse(open().findViewById(R.id.share_edit_code).isEnabled());
    }

    @Test
    public void rulesScreenShowsTheRulesAndOpensTheContactScreen() {
        SharePreferredActivity preferred = Robolectric.buildActivity(SharePreferredActivity.class).setup().get();
        preferred.findViewById(R.id.btn_share_rules).performClick();
        Intent intent = shadowOf(preferred).getNextStartedActivity();
        ShareForDetail rules = Robolectric.buildActivity(ShareForDetail.class, intent).setup().get();
        assertEquals(app.getString(R.string.share_detail_1, app.getString(R.string.app_name)), text(rules, R.id.share_detail_1));
        rules.findViewById(R.id.contact_us).performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
        rules.findViewById(R.id.share_nav_back).performClick();
        assertTrue(rules.isFinishing());
    }
}
