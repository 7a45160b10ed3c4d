package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact rows and what a tap on each does. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static ListView open(ContactActivity[] holder) {
        holder[0] = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = holder[0].findViewById(R.id.lv_contact);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void storedRowsDialCopyAndOpenTheGroupAndMail() {
        prefs("appsConfig").edit().putString("tel", "4000001111").putString("qg", "300000003").putString("qgk", "storedKey").commit();
        ContactActivity[] contact = new ContactActivity[1];
        ListView list = open(contact);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Phone: 4000001111", list.getAdapter().getItem(0));
        assertEquals("QQ group: 300000003", list.getAdapter().getItem(1));
        assertEquals("WeChat: KXQP", list.getAdapter().getItem(2));
        assertEquals("E-mail: support@cloneapps.example", list.getAdapter().getItem(3));

        shadowOf(list).performItemClick(0);
        Intent dial = shadowOf(contact[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000001111", dial.getDataString());

        shadowOf(list).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) contact[0].getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("300000003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf(contact[0]).getNextStartedActivity().getDataString().endsWith("k%3DstoredKey"));

        shadowOf(list).performItemClick(2);
        assertEquals(null, shadowOf(contact[0]).getNextStartedActivity());

        shadowOf(list).performItemClick(3);
        Intent mail = shadowOf(contact[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@cloneapps.example", mail.getDataString());
    }

    @Test
    public void withoutStoredValuesTheResourcesServeAndVipGetsItsGroup() {
        prefs(CommonData.USER_INFO).edit().putBoolean(CommonData.USER_STATUS, true).putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_YEAR).commit();
        ContactActivity[] contact = new ContactActivity[1];
        ListView list = open(contact);
        // no phone row without a stored number
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("QQ group: 100000002 (VIP)", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertTrue(shadowOf(contact[0]).getNextStartedActivity().getDataString().endsWith("k%3DkxqpVipGroupKey"));
    }
}
