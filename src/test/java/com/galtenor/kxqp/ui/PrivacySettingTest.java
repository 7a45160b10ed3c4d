package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The privacy settings' two switches and three rows. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {

    @Test
    public void switchesAreStoredAndToastedAndRowsOpenTheirPages() {
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        Switch personal = privacy.findViewById(R.id.personal_recommend_switch);
        personal.performClick();
        assertFalse(PrefsHelper.getBoolean(privacy, "app_info", "privacy_setting_status", true));
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.guide_text);
        assertEquals("Turned off", toastText.getText().toString());

        ((Switch) privacy.findViewById(R.id.recommend_app_switch)).performClick();
        assertFalse(PrefsHelper.getBoolean(privacy, "app_info", "personal_recommend_status", true));

        privacy.findViewById(R.id.privacy_item_layout).performClick();
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CommonData.PRIVACY_URL, page.getStringExtra("click_url"));
        privacy.findViewById(R.id.third_party_item_layout).performClick();
        assertEquals(CommonData.SDK_DESCRIPTION_URL, shadowOf(privacy).getNextStartedActivity().getStringExtra("click_url"));
        privacy.findViewById(R.id.permission_item_layout).performClick();
        assertEquals(SystemPermissionActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}
