package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.user.VipCommonQuestionAskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The help centre, the VIP questions, the user guide and the phone-model help. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static ClickableSpan[] links(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    private static TextView row(ListView list, int position, int id) {
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void helpCentreListsNumberedQuestionsAndItsLinksAct() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lv_help);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1. Why do the clones show no notifications?", row(list, 0, R.id.tx_question).getText().toString());
        assertEquals("2. How do I add an app to KXQP?", row(list, 1, R.id.tx_question).getText().toString());
        assertEquals("3. Does a clone keep its own account?", row(list, 2, R.id.tx_question).getText().toString());
        assertEquals("Yes. Each clone in KXQP keeps its own data and account.", row(list, 2, R.id.tx_ask).getText().toString());

        // The notification answer links to this app's notification settings, and to the engine's.
        TextView answer = row(list, 0, R.id.tx_ask);
        links(answer)[0].onClick(answer);
        Intent settings = shadowOf(help).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(help.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        links(answer)[1].onClick(answer);
        assertEquals("The 64-bit engine is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brandQuestionsComeFirstOnTheirBrand() {
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        try {
            HelpData.getInstance().buildHelpItems(Robolectric.setupActivity(Activity.class));
            // notification item, Huawei item, then the two Huawei questions
            assertEquals(4, HelpData.getInstance().helpItems.size());
            assertEquals("2. Notifications on Huawei phones", HelpData.getInstance().helpItems.get(1).getQuestion());
            assertEquals("3. Why does a clone close on my Huawei phone?", HelpData.getInstance().helpItems.get(2).getQuestion());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void vipQuestionsExpandAndCollapse() {
        VipCommonQuestionAskActivity vip = Robolectric.buildActivity(VipCommonQuestionAskActivity.class).setup().get();
        ListView list = vip.findViewById(R.id.lv_help);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, row(list, 0, R.id.tx_ask).getVisibility());
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, row(list, 0, R.id.tx_ask).getVisibility());
        assertEquals("More clones, no ads and the app lock.", row(list, 0, R.id.tx_ask).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(View.GONE, row(list, 0, R.id.tx_ask).getVisibility());
    }

    @Test
    public void userGuideListsStepsAndOpensTheHelpCentre() {
        groupStored("200000001");
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        LinearLayout content = guide.findViewById(R.id.ll_content);
        assertEquals(3, content.getChildCount());
        assertEquals("2. Allow KXQP to run in the background in the system settings.", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals("3. Questions? Join our QQ group 200000001.", ((TextView) content.getChildAt(2)).getText().toString());
        guide.findViewById(R.id.tv_more_help).performClick();
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.iv_back).performClick();
        assertTrue(guide.isFinishing());
    }

    private static void groupStored(String group) {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("appsConfig", 0).edit().putString("qg", group).commit();
    }

    @Test
    public void phoneModelHelpOpensTheSettingsOfATappedModel() {
        HowHandleActivity how = Robolectric.buildActivity(HowHandleActivity.class).setup().get();
        TextView models = how.findViewById(R.id.tv_how_handle_02);
        ClickableSpan[] spans = links(models);
        assertEquals(7, spans.length);
        spans[0].onClick(models);
        Intent settings = shadowOf(how).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + how.getPackageName(), settings.getDataString());
        how.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(how.isFinishing());
    }
}
