package com.galtenor.kxqp.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.ContainActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The news feed below the grid, its channel editor, and the app store's ranking screen. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true)
                .putBoolean("guide_add_shown", true).commit();
        StreamAdFragment.channels = null;
        StreamAdFragment.isChannelListChanged = false;
    }

    private static void await(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Lets the feed's 500 ms click debounce (on the wall clock) pass. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's start: the launcher hands on to the main screen, whose feed loads its channels. */
    private ActivityController<MainActivity> start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> tabs(main.get()).size() == 4 && rows(main.get()).size() > 0);
        // No frames are drawn here, so a smooth scroll would stop after its first step.
        ((ScrollView) main.get().findViewById(R.id.list_scroll)).setSmoothScrollingEnabled(false);
        later();
        return main;
    }

    private static List<String> tabs(MainActivity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.jrttTabView)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static void tapTab(MainActivity main, int i) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.jrttTabView)).getChildAt(0)).getChildAt(i).performClick();
    }

    /** The list of the page shown. */
    private static ListView page(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        View view = ((StreamPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return (ListView) view;
    }

    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        ListView list = page(main);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    /** The operator publishes an item or an app on the stand-in server. */
    private static void publish(String endpoint, String json) {
        assertTrue(HttpUtil.post(System.getProperty("kxqp.server") + endpoint, json, 5000, 5000) != null);
    }

    @Test
    public void feedShowsPublishedItemsRefreshesAndFollowsTheGridsScroll() {
        publish("feed", "{\"category\":\"news_hot\",\"title\":\"Harbour bridge reopens\",\"source\":\"City Desk\"}");
        publish("feed", "{\"category\":\"news_sports\",\"title\":\"Local club signs a coach\",\"source\":\"Town Sports\",\"time\":1900000000}");
        publish("feed", "{\"category\":\"news_sports\",\"title\":\"Youth league starts\",\"source\":\"Town Sports\",\"time\":1800000000}");
        MainActivity main = start().get();
        ScrollView scroll = main.findViewById(R.id.list_scroll);
        assertEquals(Arrays.asList("Hot", "Tech", "Sports", "Video"), tabs(main));
        assertEquals("Harbour bridge reopens\nCity Desk", rows(main).get(0));

        // A tab shows its channel, newest first, and scrolls the feed up to the top of the screen;
        // the title bar follows the scroll and turns to back-to-top.
        tapTab(main, 2);
        await(() -> rows(main).indexOf("Local club signs a coach\nTown Sports") == 0);
        assertEquals("Youth league starts\nTown Sports", rows(main).get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scroll.getScrollY() >= main.findViewById(R.id.stream_container).getTop());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_close_stream).getVisibility());
        tapTab(main, 0);
        await(() -> rows(main).indexOf("Harbour bridge reopens\nCity Desk") == 0);
        tapTab(main, 2);
        await(() -> rows(main).indexOf("Local club signs a coach\nTown Sports") == 0);

        // The top button scrolls back to the grid.
        later();
        main.findViewById(R.id.rl_back).performClick();
        assertEquals(0, scroll.getScrollY());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_close_stream).getVisibility());

        // Refresh (the title bar's right button) loads the page shown again.
        ListAdapter before = page(main).getAdapter();
        later();
        main.findViewById(R.id.rl_reset_top).performClick();
        await(() -> page(main).getAdapter() != before);
        assertEquals("Local club signs a coach\nTown Sports", rows(main).get(0));

        // A double tap on the title scrolls back up too.
        int feedTop = main.findViewById(R.id.stream_container).getTop();
        scroll.scrollTo(0, feedTop);
        main.findViewById(R.id.tv_stream_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feedTop, scroll.getScrollY());
        main.findViewById(R.id.tv_stream_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void aSecondStartShowsTheKeptChannelsAgain() {
        start();
        // The channel list of the first start is refilled, not emptied, by the second one's load.
        assertEquals(Arrays.asList("Hot", "Tech", "Sports", "Video"), tabs(start().get()));
    }

    @Test
    public void searchOpensTheSearchPage() {
        MainActivity main = start().get();
        EditText input = main.findViewById(R.id.et_input);
        input.setText("rain & sun");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(CommonData.BAIDU_SEARCH_URL + "rain+%26+sun", search.getStringExtra("click_url"));
    }

    @Test
    public void closingTheFeedLeadsAnUnpaidUserToPay() {
        MainActivity main = start().get();
        main.findViewById(R.id.rl_back).performClick();
        assertEquals(NewPayVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.stream_container).getVisibility());

        // Where the config offers the task route, the user without the free flag is offered the pay page.
        app.getSharedPreferences("swipe_config", 0).edit().putBoolean("remove_ad_by_task", true).commit();
        later();
        main.findViewById(R.id.rl_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_right).performClick();
        assertEquals(NewPayVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.stream_container).getVisibility());
    }

    @Test
    public void aVipTurnsTheFeedOff() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // VIP, set by the test alone.
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_LIFE).commit();
        main.findViewById(R.id.rl_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_left).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.stream_container).getVisibility());
        assertFalse(app.getSharedPreferences("jrttStream", 0).getBoolean("stream_ad_status" + PrefsHelper.getInstance().getUserId(app), true));
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.stream_container).getVisibility());
    }

    @Test
    public void theChannelEditorsChangeShowsWhenTheFeedResumes() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_add).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(JrttChannelActivity.class.getName(), edit.getComponent().getClassName());

        controller.pause();
        JrttChannelActivity editor = Robolectric.buildActivity(JrttChannelActivity.class, edit).setup().get();
        ListView mine = editor.findViewById(R.id.my_channels);
        mine.performItemClick(null, 0, 0);
        assertEquals(3, mine.getAdapter().getCount());
        editor.finish();
        controller.resume();
        assertEquals(Arrays.asList("Tech", "Sports", "Video"), tabs(main));
        await(() -> rows(main).size() == 2);
        assertEquals("New phones bring longer battery life\nTech Wire", rows(main).get(0));
    }

    @Test
    public void rankingScreenListsTheStoresTopApps() {
        publish("store_ranking", "{\"name\":\"Weather\",\"pkg\":\"com.example.weather\",\"downloads\":120000}");
        ContainActivity screen = Robolectric.buildActivity(ContainActivity.class).setup().get();
        ViewGroup content = screen.findViewById(R.id.mainactivity);
        await(() -> content.getChildCount() > 0 && ((ListView) content.getChildAt(0)).getAdapter() != null);
        ListAdapter ranking = ((ListView) content.getChildAt(0)).getAdapter();
        assertEquals(app.getString(R.string.ranking_row, 1, "Weather", 120000L), ranking.getItem(0));
        assertEquals(app.getString(R.string.ranking_row, 2, "Chat", 98000L), ranking.getItem(1));
    }
}
