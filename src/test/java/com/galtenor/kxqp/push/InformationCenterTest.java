package com.galtenor.kxqp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.FeedbackActivity;
import com.galtenor.kxqp.ui.InfoDetailActivity;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The information centre and pushed messages, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class InformationCenterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void agreed() {
        context.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true).commit();
    }

    /** The operator sends a message through the stand-in server; the newest are listed first. */
    private static JSONObject send(String type, String title, String... more) throws Exception {
        JSONObject message = new JSONObject().put("type", type).put("title", title).put("content", title + " text");
        for (int i = 0; i < more.length; i += 2) {
            message.put(more[i], more[i + 1]);
        }
        return new JSONObject(HttpUtil.post(CommonData.PUSH_MESS_URL, message.toString(), 5000, 5000));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The start, then the centre opened with the intent the user centre uses, its list loaded. */
    private ListView openCentre() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen that the start opened
        }
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class,
                new Intent(context, InformationCenterActivity.class)).setup().get();
        ListView list = centre.findViewById(R.id.lv_messages);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    private static Intent tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** ToastUtil shows its toast 100 ms after the call. */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_info_title)).getText().toString();
    }

    @Test
    public void listsServerMessagesDeletesOneAndBackLeaves() throws Exception {
        send("notice", "First");
        send("detail", "Second");
        ListView list = openCentre();
        Activity centre = (Activity) list.getContext();
        int count = list.getAdapter().getCount();
        assertEquals("Second", title(list, 0));
        assertEquals("First", title(list, 1));

        centre.findViewById(R.id.tv_manage).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals(centre.getString(R.string.info_deleted), toast());

        // The deleted message stays deleted when the centre loads again from the server.
        ListView again = openCentre();
        assertEquals(count - 1, again.getAdapter().getCount());
        shadowOf(again).populateItems();
        assertEquals("First", title(again, 0));

        // Back leaves delete mode first, then the screen.
        centre.onBackPressed();
        assertFalse(centre.isFinishing());
        centre.onBackPressed();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void tapOpensWhatEachTypeNames() throws Exception {
        send("detail", "Detail", "tail", "The team");
        send("pay", "Pay");
        send("stream", "Stream with page", "url", "http://example.test/page");
        send("stream", "Stream");
        send("target", "Target", "target", "com.galtenor.kxqp.ui.AdAwardActivity");
        send("official", "Encourage", "target", "1", "url", "http://example.test/encourage");
        send("official", "Pay offer", "target", "2");
        send("official", "Ad award", "target", "3");
        send("official", "Account", "accountType", "1", "url", "http://example.test/account");
        send("official", "Page", "openType", "1", "url", "http://example.test/open");
        ListView list = openCentre();
        // Newest first.
        Intent open = tap(list, 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.test/open", open.getDataString());
        assertNull(tap(list, 1));
        assertEquals(context.getString(R.string.jump_to_wechat_offical_account), toast());
        assertEquals("com.galtenor.kxqp.ui.AdAwardActivity", tap(list, 2).getComponent().getClassName());
        assertEquals("com.galtenor.kxqp.pay.ali.NewPayVipActivity", tap(list, 3).getComponent().getClassName());
        Intent encourage = tap(list, 4);
        assertEquals("com.galtenor.kxqp.ui.PayWebViewActivity", encourage.getComponent().getClassName());
        assertEquals("http://example.test/encourage?chid=1&subchid=0", encourage.getStringExtra("click_url"));
        assertEquals("com.galtenor.kxqp.ui.AdAwardActivity", tap(list, 5).getComponent().getClassName());
        assertEquals("com.galtenor.kxqp.stream.JrttContentActivity", tap(list, 6).getComponent().getClassName());
        Intent page = tap(list, 7);
        assertEquals("com.galtenor.kxqp.ui.PayWebViewActivity", page.getComponent().getClassName());
        assertEquals("http://example.test/page", page.getStringExtra("click_url"));
        assertEquals("com.galtenor.kxqp.pay.ali.NewPayVipActivity", tap(list, 8).getComponent().getClassName());
        assertEquals(2, context.getSharedPreferences("action_stats", 0).getInt("entrance", 0));

        Intent detail = tap(list, 9);
        assertEquals("com.galtenor.kxqp.ui.InfoDetailActivity", detail.getComponent().getClassName());
        InfoDetailActivity screen = Robolectric.buildActivity(InfoDetailActivity.class, detail).setup().get();
        assertEquals("Detail", ((TextView) screen.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("Detail text", ((TextView) screen.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals("The team", ((TextView) screen.findViewById(R.id.tv_message_tail)).getText().toString());
        // A tapped message is read, and stays so.
        shadowOf(list).populateItems();
        assertEquals(android.view.View.INVISIBLE, list.getChildAt(9).findViewById(R.id.v_unread).getVisibility());
        ListView again = openCentre();
        shadowOf(again).populateItems();
        assertEquals(android.view.View.INVISIBLE, again.getChildAt(9).findViewById(R.id.v_unread).getVisibility());
    }

    @Test
    public void updateComparesVersions() throws Exception {
        String sdPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/"
                : context.getApplicationInfo().dataDir + "/";
        File apk = new File(sdPath, "apk.tmp");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("new version".getBytes());
        }
        String md5 = ChannelInfo.getInstance().getFileMd5(apk.getPath());
        assertTrue(apk.renameTo(new File(sdPath, md5 + ".apk")));

        send("update", "Same version", "version", "1", "md5", md5);
        send("update", "Downloaded", "version", "2", "md5", md5.toUpperCase());
        send("update", "Not downloaded", "version", "2", "md5", "0123456789abcdef0123456789abcdef");
        ListView list = openCentre();

        Intent page = tap(list, 0);
        assertEquals("com.galtenor.kxqp.ui.PayWebViewActivity", page.getComponent().getClassName());
        assertEquals(CommonData.CHECK_VERSION_URL, page.getStringExtra("click_url"));

        Intent install = tap(list, 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith(md5 + ".apk"));

        assertNull(tap(list, 2));
        assertEquals(context.getString(R.string.now_is_the_last_version), toast());
    }

    @Test
    public void pushedMessageShowsAsNotificationAndOpens() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push SDK's first fetch at the start.
        waitFor(() -> context.getSharedPreferences("spush_messages", 0).contains("list"));
        int detailId = send("detail", "News", "tail", "The team").getInt("id");
        int payId = send("pay", "Offer").getInt("id");
        // The next poll, a minute later, brings them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> shadowOf(manager).getNotification(payId) != null);

        Notification detail = shadowOf(manager).getNotification(detailId);
        assertEquals("News", shadowOf(detail).getContentTitle().toString());
        Intent open = shadowOf(detail.contentIntent).getSavedIntent();
        InfoDetailActivity screen = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
        assertEquals("News", ((TextView) screen.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("The team", ((TextView) screen.findViewById(R.id.tv_message_tail)).getText().toString());

        // The pay message's notification opens the centre, which handles it as a tap: the pay page.
        Intent centreIntent = shadowOf(shadowOf(manager).getNotification(payId).contentIntent).getSavedIntent();
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class, centreIntent).setup().get();
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertEquals("com.galtenor.kxqp.pay.ali.NewPayVipActivity", shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // Both are read now: the detail through its notification, the pay message through the centre.
        ListView list = centre.findViewById(R.id.lv_messages);
        shadowOf(list).populateItems();
        assertEquals(android.view.View.INVISIBLE, list.getChildAt(0).findViewById(R.id.v_unread).getVisibility());
        assertEquals(android.view.View.INVISIBLE, list.getChildAt(1).findViewById(R.id.v_unread).getVisibility());
    }

    @Test
    public void statisticsAreSentOnlyAfterConsent() throws Exception {
        int id = send("detail", "Counted").getInt("id");
        ListView list = openCentre();
        tap(list, 0);
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.galtenor.kxqp.SmtServService", record.getComponent().getClassName());
        assertEquals(context.getPackageName() + ".action.write.info", record.getAction());
        assertEquals("106", record.getStringExtra("description"));
        assertEquals(6, record.getIntExtra("prikey1", 0));
        assertEquals(id, record.getIntExtra("prikey2", 0));

        // Without consent the same tap sends nothing.
        context.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", false).commit();
        tap(list, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void feedbackLinkOpensTheFormThatSendsToTheServer() throws Exception {
        InfoDetailActivity screen = Robolectric.buildActivity(InfoDetailActivity.class,
                new Intent().putExtra("message_title", "Detail")).setup().get();
        screen.findViewById(R.id.iv_go_feed).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(context.getPackageName(), link.getPackage());
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(FeedbackActivity.class.getName(), target.activityInfo.name);

        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, link).setup().get();
        form.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(context.getString(R.string.feedback_empty), toast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.et_feedback_content)).setText("The list is slow");
        form.findViewById(R.id.btn_feedback_send).performClick();
        waitFor(form::isFinishing);
        assertEquals(context.getString(R.string.feedback_sent), toast());
    }
}
