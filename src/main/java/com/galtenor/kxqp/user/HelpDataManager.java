/*
 * Builds the VIP help question and answer list from string resources, using a brand- or
 * model-specific set of keys when one exists. One shared instance holds the list, and
 * loadHelpItems clears and refills it in place, so callers that keep the list see the new items.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.applist.model.AppModelHelper;
import com.galtenor.kxqp.device.info.DeviceModelProvider;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.HelpItem;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

class HelpDataManager {
    private static HelpDataManager instance;
    public List<HelpItem> helpItems;

    private String tag = "HelpData";

    private HelpDataManager(Context context) {
        helpItems = new ArrayList<>();
    }

    public synchronized static HelpDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new HelpDataManager(context);
        }
        return instance;
    }

    public void loadHelpItems(Context context) {
        String preModel = "";
        String question = "about_vip_question_";
        String ask = "about_vip_ask_";
        helpItems.clear();
        // Key prefix order is brand, then device model, else the plain keys. A set counts as
        // present when its question 1 string is non-empty; for example, brand brandx needs
        // brandx_about_vip_question_1.
        preModel = AppModelHelper.getBrand(context) + "_";
        String answer = ResourceUtil2.getString(context, preModel + "about_vip_question_1");
        Log.v(tag, preModel + " string:" + answer);
        if (!TextUtils.isEmpty(answer)) {
            question = preModel + question;
            ask = preModel + ask;
        } else {
            String model = DeviceModelProvider.getModel(context).toLowerCase();
            // The model is lowercased and spaces become underscores, so Foo X1 looks up
            // foo_x1_about_vip_question_1.
            preModel = model.replace(" ", "_") + "_";
            answer = ResourceUtil2.getString(context, preModel + "about_vip_question_1");
            if (!TextUtils.isEmpty(answer)) {
                question = preModel + question;
                ask = preModel + ask;
            }
        }
        int swipeMode = SwipeConfig.getSwipeMode(context);
        int swipeFix = SwipeConfig.getSwipeFixState(context);
        // Walks question 1, 2, 3 and onward and stops at the first missing question resource. A
        // question that exists but is empty is skipped without ending the loop.
        for (int i = 1; i > 0; i++) {
            final int resIdInt = context.getResources().getIdentifier(question + i, "string", context.getPackageName());
            if (resIdInt > 0) {
                HelpItem item = new HelpItem();
                String askString = context.getString(resIdInt);
                item.setQuestion(askString);
                if (Build.VERSION.SDK_INT >= 9 && askString.isEmpty()) {
                    continue;
                }
                final int resIdInt1 = context.getResources().getIdentifier(ask + i, "string", context.getPackageName());
                if (resIdInt1 > 0) {
                    // the third answer may be replaced by an alternative text resource (suffix repeated three times)
                    if (i == 3 && (swipeMode == 0 || swipeFix != 0xFFFFFFFF)) {
                            // As an int, 0xFFFFFFFF is -1. The alternative key, such as
                            // about_vip_ask_333, is tried when swipe mode is 0 or the fix state is
                            // anything but -1, and the normal answer is used when that key is
                            // absent.
                            int fixResIdInt1 = context.getResources().getIdentifier(ask + i + i + i, "string", context.getPackageName());
                            if (fixResIdInt1 != 0x00000000) {
                                item.setAnswer(context.getString(fixResIdInt1));
                            } else {
                                item.setAnswer(context.getString(resIdInt1));
                            }
                    }  else {
                        item.setAnswer(context.getString(resIdInt1));
                    }
                }
                // Only items with a non-empty answer are kept.
                if (item.getAnswer().toString().length() > 0 && !"".equals(item.getAnswer().toString()) && item.getAnswer().toString() != null) {
                    helpItems.add(item);
                }
            } else {
                break;
            }
        }
    }
}
