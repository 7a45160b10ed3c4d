package com.galtenor.kxqp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.AdAwardUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP pay page from the grid's private-space tile, tickets, the offer, paying, the ad award and the VIP gates. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static int nextRid = 30000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true)
                .putBoolean("guide_add_shown", true).commit();
        // Each test is its own device to the stand-in server's ad-award counts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid" + System.nanoTime());
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs a fresh account in locally, unpaid; the stand-in server gives it a new user's ticket. */
    private void signIn() {
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(CommonData.USER_STATUS, true)
                .putInt(CommonData.USER_ID, ++nextRid).putString(CommonData.USER_NAME, "u" + nextRid).commit();
    }

    /** The VIP state that the server's user info would bring; set by test code only. */
    private void setVip(int type) {
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit().putInt(CommonData.USER_VIP, type).commit();
    }

    /** From the app's start: the grid's private-space tile opens the pay page for an unpaid user. */
    private Intent payIntentFromGrid() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView grid = main.findViewById(R.id.app_grid);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private ActivityController<NewPayVipActivity> openPayPage() {
        Intent intent = payIntentFromGrid();
        assertEquals(NewPayVipActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewPayVipActivity> page = Robolectric.buildActivity(NewPayVipActivity.class, intent).setup();
        RecyclerView cards = page.get().findViewById(R.id.order_list);
        await(() -> cards.getAdapter().getItemCount() == 3);
        layout(cards);
        return page;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void priceCardsLoadAndPickingOneUpdatesThePayInfo() {
        NewPayVipActivity page = openPayPage().get();
        RecyclerView cards = page.findViewById(R.id.order_list);
        View lifetime = cards.getChildAt(0);
        View yearly = cards.getChildAt(1);
        assertEquals("98", text(lifetime, R.id.tv_new_order_price));
        TextView old = lifetime.findViewById(R.id.tv_new_order_old_price);
        assertEquals("￥198", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("¥0.13/day", text(yearly, R.id.price_per_day));
        assertEquals(View.VISIBLE, yearly.findViewById(R.id.price_per_day).getVisibility());
        assertEquals("Lifetime VIP: ¥98", text(page.getWindow().getDecorView(), R.id.pay_info));

        yearly.performClick();
        layout(cards);
        assertEquals("Yearly VIP: ¥48", text(page.getWindow().getDecorView(), R.id.pay_info));
        assertTrue(cards.getChildAt(1).isSelected());
        assertFalse(cards.getChildAt(0).isSelected());
    }

    @Test
    public void paySumStyleShowsTheTotalAndTheLifetimeCardsPrice() {
        app.getSharedPreferences("swipe_config", 0).edit().putBoolean("pay_sum_style", true).commit();
        RecyclerView cards = openPayPage().get().findViewById(R.id.order_list);
        assertEquals("98", text(cards.getChildAt(0), R.id.tv_new_order_price));
        assertEquals("Total ¥98", text(cards.getChildAt(0), R.id.tv_new_order_old_price));
        assertEquals("¥0.13/day", text(cards.getChildAt(1), R.id.tv_new_order_price));
    }

    @Test
    public void theTileOffersInvitesAndTheUserCentreGivesTheTitle() {
        NewPayVipActivity fromTile = openPayPage().get();
        View share = fromTile.findViewById(R.id.pay_share_entry);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertEquals(ShareForPay.class.getName(), shadowOf(fromTile).getNextStartedActivity().getComponent().getClassName());
        NewPayVipActivity mine = Robolectric.buildActivity(NewPayVipActivity.class, new Intent(app, NewPayVipActivity.class).putExtra("title", "My VIP")).setup().get();
        assertEquals("My VIP", text(mine.getWindow().getDecorView(), R.id.pay_title));
        assertEquals(View.GONE, mine.findViewById(R.id.pay_share_entry).getVisibility());
    }

    @Test
    public void channelsWithTheOlderPageOpenTheCountsPage() {
        app.getSharedPreferences("swipe_config", 0).edit().putBoolean("new_pay_vip", false).commit();
        Intent intent = payIntentFromGrid();
        assertEquals(com.galtenor.kxqp.pay.ali.PayMoreCountsActivity.class.getName(), intent.getComponent().getClassName());
        RecyclerView cards = Robolectric.buildActivity(com.galtenor.kxqp.pay.ali.PayMoreCountsActivity.class, intent).setup().get().findViewById(R.id.order_list);
        await(() -> cards.getAdapter().getItemCount() == 3);
    }

    @Test
    public void acceptedTicketPicksItsCardAndDeclinedTicketClosesThePage() {
        signIn();
        NewPayVipActivity page = openPayPage().get();
        RecyclerView cards = page.findViewById(R.id.order_list);
        cards.getChildAt(2).performClick();
        page.onBackPressed();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ticket = ShadowDialog.getLatestDialog();
        assertTrue(hasText(ticket.findViewById(R.id.fl_content), app.getString(R.string.ticket_offer, "New user ticket", "10")));
        ticket.findViewById(R.id.tv_right).performClick();
        // The monthly card takes no ticket: the first card that does is picked, less the ticket.
        assertEquals("Lifetime VIP: ¥88", text(page.getWindow().getDecorView(), R.id.pay_info));
        assertFalse(page.isFinishing());

        ShadowDialog.reset();
        NewPayVipActivity again = openPayPage().get();
        again.onBackPressed();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void signedOutLeavingClosesWithoutTicket() {
        NewPayVipActivity page = openPayPage().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void oneYuanCountdownShowsCountsDownAndOpensTheOffer() {
        NewPayVipActivity page = openPayPage().get();
        View entry = page.findViewById(R.id.countdown_layout);
        await(() -> entry.getVisibility() == View.VISIBLE);
        assertEquals("VIP for one yuan", text(entry, R.id.countdown_title_text));
        assertEquals(app.getString(R.string.time_remaining), text(entry, R.id.countdown_title));
        String first = text(entry, R.id.countdown_time);
        assertTrue(first, first.matches("0[01]:[0-5]\\d:[0-5]\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(entry, R.id.countdown_time).compareTo(first) < 0);

        entry.performClick();
        Intent offer = shadowOf(page).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getStringExtra("click_url").startsWith(System.getProperty("kxqp.server") + "one_get_vip.php"));
    }

    @Test
    public void payingEndsUnpaidAndEveryGateStillRefuses() {
        signIn();
        NewPayVipActivity page = openPayPage().get();
        page.findViewById(R.id.pay_button).performClick();
        await(() -> app.getString(R.string.pay_not_done, "Payment cancelled").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertFalse(AesUtil.isPaid(app));
        assertFalse(AesUtil.hasLockAccess(app));
        assertFalse(AesUtil.hasLockTrial(app));
        assertFalse(CyclePayUtil.isVip(app));
        assertFalse(com.galtenor.kxqp.util.PrefsHelper.getInstance().isVip(app));
        // The grid still sends the user to the pay page.
        assertEquals(NewPayVipActivity.class.getName(), payIntentFromGrid().getComponent().getClassName());
    }

    @Test
    public void payingSignedOutAsksToSignIn() {
        NewPayVipActivity page = openPayPage().get();
        page.findViewById(R.id.pay_button).performClick();
        assertEquals(app.getString(R.string.pay_login_first), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myTicketsListsTheUsersTickets() {
        signIn();
        MyTicketActivity screen = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.ticket_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals(app.getString(R.string.ticket_item, "New user ticket", "10"), text(list.getChildAt(0), R.id.ticket_name));
        assertEquals(View.GONE, screen.findViewById(R.id.ticket_empty).getVisibility());
    }

    @Test
    public void myTicketsSignedOutIsEmpty() {
        MyTicketActivity screen = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        View empty = screen.findViewById(R.id.ticket_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void adAwardIsOfferedWhileItsLimitsAllow() throws Exception {
        NewPayVipActivity page = openPayPage().get();
        View entry = page.findViewById(R.id.ad_award_entry);
        await(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        assertEquals(AdAwardActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The day's videos watched: the server's count reaches its maximum and the reward goes.
        for (int i = 0; i < 5; i++) {
            HttpUtil.post(CommonData.AD_AWARD_URL, AdAwardUtil.buildAdParams(app, "1"), 5000, 5000);
        }
        View gone = openPayPage().get().findViewById(R.id.ad_award_entry);
        await(() -> AdAwardUtil.getVideoCounts(app) == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, gone.getVisibility());
    }

    @Test
    public void adAwardLimitRules() {
        android.content.SharedPreferences p = app.getSharedPreferences("gdt_splash", 0);
        p.edit().putInt("max_videos", 5).putInt("video_counts", 5).putInt("pending_days", 0).commit();
        assertFalse(AdAwardUtil.isAdAwardAvailable(app));
        p.edit().putInt("pending_days", 1).commit();
        assertTrue(AdAwardUtil.isAdAwardAvailable(app));
        p.edit().putInt("max_videos", 0).commit();
        assertTrue(AdAwardUtil.isAdAwardAvailable(app));
        p.edit().putInt("max_videos", -1).commit();
        assertFalse(AdAwardUtil.isAdAwardAvailable(app));
    }

    @Test
    public void independentEnginesArePagedWithTheirApps() throws Exception {
        java.lang.reflect.Field f = com.galtenor.kxqp.ui.InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        com.galtenor.kxqp.VersionManager vm = com.galtenor.kxqp.VersionManager.getInstance();
        vm.init(app);
        com.galtenor.kxqp.AppInfo info = new com.galtenor.kxqp.AppInfo("7", "1.0", "0", "Notes", "com.example.notes", 1, 1, 0, 1);
        info.versionCode = "1";
        info.iconPath = vm.getIconPath(info);
        info.savePath = "";
        vm.addGame(info, false);
        vm.updateAppAttributes("7", "com.example.notes", java.util.Collections.singletonMap("ffhpkg", "com.example.engine"), 0, false);

        com.galtenor.kxqp.pay.multi.FfhManagerActivity screen = Robolectric.buildActivity(com.galtenor.kxqp.pay.multi.FfhManagerActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.ffh_pager);
        assertEquals(1, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(pager, "com.example.engine\n\nNotes"));
        assertEquals(View.GONE, screen.findViewById(R.id.ffh_empty).getVisibility());
    }

    @Test
    public void gatesOpenOnlyForTheStateThatTestCodeSets() {
        assertFalse(AesUtil.isPaid(app));
        setVip(CommonData.VIP_TYPE_YEAR);
        assertTrue(AesUtil.isPaid(app));
        assertTrue(AesUtil.hasLockAccess(app));
        setVip(CommonData.VIP_TYPE_OVERDUE);
        assertFalse(AesUtil.isPaid(app));
        assertFalse(AesUtil.hasLockAccess(app));
        assertTrue(CyclePayUtil.needsUpgrade(app, false));

        android.content.SharedPreferences user = app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
        user.edit().putInt(CommonData.USER_SUPER_VIP, CommonData.SUPER_VIP_TYPE).putInt("cycle_payment_status", 1)
                .putLong(CommonData.VIP_CLOSE_TIME, System.currentTimeMillis() + 60000).commit();
        assertTrue(AesUtil.hasLockAccess(app));
        assertTrue(AesUtil.isCyclePaying(app));
        assertTrue(AesUtil.hasLockTrial(app));
        user.edit().putLong(CommonData.VIP_CLOSE_TIME, System.currentTimeMillis() - 1).commit();
        assertFalse(AesUtil.isInTrial(app));

        // A new account starts unpaid.
        AesUtil.onUserRegistered(app);
        assertFalse(AesUtil.hasLockAccess(app));
        assertFalse(AesUtil.isCyclePaying(app));
    }
}
