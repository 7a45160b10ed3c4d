/*
 * Builds the numbered help entries the help screen shows, each a title plus content that may carry
 * tappable links. One lazily created instance holds helpItems, and buildHelpItems clears and
 * refills it. On API 26 and up it first adds a notification-permission entry with two links, plus,
 * on brand "huawei", an entry linking to settings and a guide. It then picks a string-resource
 * prefix by brand, else by device model, else a default, and reads numbered question/answer pairs
 * from 1 until a number has no resource. getCyclePayRulesSpan supplies extra linked text for entry
 * 13.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.applist.model.AppModelHelper;
import com.galtenor.kxqp.device.info.DeviceModelProvider;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.settings.AppLauncher;
import com.galtenor.kxqp.ui.settings.HuaweiSettingsLauncher;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpData {
    private static HelpData instance;
    private final String logTag = "HelpData";
    public List<HelpItem> helpItems = new ArrayList<>();

    /**
     * Both the static synchronized method and the inner block lock HelpData.class, so concurrent
     * first calls all receive the same instance.
     */
    public static synchronized HelpData getInstance() {
        HelpData helpData;
        synchronized (HelpData.class) {
            if (instance == null) {
                instance = new HelpData();
            }
            helpData = instance;
        }
        return helpData;
    }

    public void buildHelpItems(final Context context) {
        // Clearing first keeps repeated builds from stacking duplicate entries; the count below
        // depends on the list starting empty, so this entry is numbered 1.
        this.helpItems.clear();
        if (Build.VERSION.SDK_INT >= 26) {
            String appName = ResourceUtil2.getResString(context, R.string.title_name);
            String notificationPermission = String.format(ResourceUtil2.getResString(context, R.string.help_notification_question_part1), appName);
            final String subAppName = ResourceUtil2.getResString(context, R.string.help_notification_question_part2);
            if (this.helpItems != null) {
                int count = this.helpItems.size() + 1;
                String question = String.format(ResourceUtil2.getResString(context, R.string.help_notification_question), notificationPermission, subAppName);
                SpannableStringBuilder ssb = new SpannableStringBuilder(question);
                // If the phrase is not found, indexOf gives -1 and the start is clamped to 0 while
                // end becomes length-1; for a 10-char phrase that links characters 0 to 9.
                int index1 = question.indexOf(notificationPermission);
                int end = notificationPermission.length() + index1;
                // Text inserted at either edge is not absorbed into the link.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AppLauncher.openSettings(context, context.getPackageName());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ResourceUtil2.getResColor(context, R.color.add_title_bg));
                    }
                }, index1 >= 0 ? index1 : 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int index2 = question.indexOf(subAppName);
                int end2 = subAppName.length() + index2;
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The second link opens settings for the package stored under
                        // "ext_app_info"/"pkg"; with nothing stored it shows a short toast
                        // instead.
                        String packageName = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
                        if (TextUtils.isEmpty(packageName)) {
                            Toast.makeText(context, ResourceUtil2.getResString(context, R.string.no_muliti_engin), 0).show();
                        } else {
                            AppLauncher.openSettings(context, packageName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ResourceUtil2.getResColor(context, R.color.add_title_bg));
                    }
                }, index2 >= 0 ? index2 : 0, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String notificationCheck = ResourceUtil2.getResString(context, R.string.help_notification_ask);
                // An empty question or title returns from the whole method, so the Huawei entry
                // and every resource-based entry are skipped as well.
                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(notificationCheck)) {
                    return;
                }
                HelpItem helpItem = new HelpItem();
                helpItem.setTitle(count + ". " + notificationCheck);
                helpItem.setContent(ssb);
                this.helpItems.add(helpItem);
            }
            List<HelpItem> list = this.helpItems;
            // The brand comparison is exact and case-sensitive, so only the lowercase value
            // "huawei" adds this entry.
            if (list != null && TextUtils.equals(AppModelHelper.getBrand(context), "huawei")) {
                final String control = ResourceUtil2.getResString(context, R.string.go_setting);
                int count2 = this.helpItems.size();
                // Numbered after whatever is already in the list, e.g. 2 when the notification
                // entry was added.
                int index22 = count2 + 1;
                final String test = ResourceUtil2.getResString(context, R.string.how_setting);
                String appName3 = ResourceUtil2.getResString(context, R.string.help_huawei_notification_question);
                // The format resource decides where the guide phrase and the settings phrase land;
                // the spans are then located by searching for each phrase.
                String huaweiControl = String.format(appName3, test, control);
                SpannableStringBuilder ssb2 = new SpannableStringBuilder(huaweiControl);
                int controlIndex = huaweiControl.indexOf(control);
                int controlEnd = control.length() + controlIndex;
                ssb2.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        HuaweiSettingsLauncher.openSettings(context);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ResourceUtil2.getResColor(context, R.color.add_title_bg));
                    }
                }, controlIndex >= 0 ? controlIndex : 0, controlEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int testIndex = huaweiControl.indexOf(test);
                int testEnd = test.length() + testIndex;
                ssb2.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        HuaweiSettingsLauncher.showGuide(context);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ResourceUtil2.getResColor(context, R.color.add_title_bg));
                    }
                }, testIndex >= 0 ? testIndex : 0, testEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String huaweiAsk = ResourceUtil2.getResString(context, R.string.help_huawei_notification_ask);
                // As above, an empty text here returns early and no resource-based entries are
                // loaded.
                if (TextUtils.isEmpty(huaweiControl) || TextUtils.isEmpty(huaweiAsk)) {
                    return;
                }
                HelpItem helpItem = new HelpItem();
                helpItem.setTitle(index22 + ". " + huaweiAsk);
                helpItem.setContent(ssb2);
                this.helpItems.add(helpItem);
            }
        }
        String targetModule = "ad_help_center_question";
        String askStartTag = "ad_help_center_ask";
        // A brand "huawei" gives prefix "huawei_", so the probe looks for
        // "huawei_ad_help_center_question1"; any hit switches both question and answer names to
        // that prefix.
        String helpTag = AppModelHelper.getBrand(context) + "_";
        String firstQuestion = ResourceUtil2.getString(context, helpTag + "ad_help_center_question1");
        Log.v("HelpData", helpTag + " string:" + firstQuestion);
        if (!TextUtils.isEmpty(firstQuestion)) {
            targetModule = helpTag + "ad_help_center_question";
            askStartTag = helpTag + "ad_help_center_ask";
        } else {
            // The model is lowercased and spaces become underscores, e.g. "Mate 40" gives prefix
            // "mate_40_"; if that has no question1 either, the unprefixed defaults stay.
            String helpTag2 = DeviceModelProvider.getModel(context).toLowerCase();
            String helpTag3 = helpTag2.replace(" ", "_") + "_";
            String modelQuestion = ResourceUtil2.getString(context, helpTag3 + "ad_help_center_question1");
            if (!TextUtils.isEmpty(modelQuestion)) {
                targetModule = helpTag3 + "ad_help_center_question";
                askStartTag = helpTag3 + "ad_help_center_ask";
            }
        }
        SwipeConfig.load(context);
        SwipeConfig.refresh(context);
        String appLabel = ResourceUtil2.getResString(context, R.string.app_name);
        // Collect numbered question/answer string resources until the next number is missing
        int index = 1;
        // The loop ends when index is set to -1 on a missing resource; for package
        // "com.excean.multiopen" it also stops after number 8.
        while (index > 0 && (!TextUtils.equals("com.excean.multiopen", context.getPackageName()) || index <= 8)) {
            // getIdentifier returns 0 when no resource has this name, which ends the loop.
            int contentID = context.getResources().getIdentifier(targetModule + index, "string", context.getPackageName());
            if (contentID > 0) {
                HelpItem helpItem = new HelpItem();
                String question = context.getString(contentID);
                if (!TextUtils.isEmpty(question)) {
                    // Titles are renumbered from the list size, not the resource number: the
                    // leading "digits. " is replaced, so "3. How...?" becomes "5. How...?" when
                    // four entries already exist; %s is filled with the app name first.
                    String prefix = (this.helpItems == null ? 0 : this.helpItems.size()) + 1 + ". ";
                    helpItem.setTitle(String.format(question, appLabel).replaceFirst("^\\d+\\. ?", prefix));
                }
                // An empty question skips the entry, but index still advances below so later
                // numbers keep loading.
                if (Build.VERSION.SDK_INT < 9 || !question.isEmpty()) {
                    int ask = context.getResources().getIdentifier(askStartTag + index, "string", context.getPackageName());
                    if (ask > 0) {
                        String contentStq = context.getString(ask);
                        if (!TextUtils.isEmpty(contentStq)) {
                            String content = String.format(contentStq, appLabel);
                            // Only answer number 13 gets the cycle-pay rules appended, after a
                            // blank line, and only when both checks pass; a null or empty rule
                            // text leaves just the answer.
                            if (PayChannelChecker.isSupported() && index == 13 && CyclePayUtil.isEnabled(context, false)) {
                                SpannableStringBuilder contentBuilder = new SpannableStringBuilder(content.concat("\n\n"));
                                SpannableString cyclePayRuleSpan = getCyclePayRulesSpan(context);
                                if (cyclePayRuleSpan != null && !TextUtils.isEmpty(cyclePayRuleSpan.toString())) {
                                    contentBuilder = contentBuilder.append((CharSequence) cyclePayRuleSpan);
                                }
                                helpItem.setContent(contentBuilder);
                            } else {
                                helpItem.setContent(content);
                            }
                        }
                    }
                    // An entry joins the list only when its content text is non-empty, so a
                    // missing answer drops the whole entry and later titles take its number.
                    if (helpItem.getContent().toString().length() > 0 && !"".equals(helpItem.getContent().toString()) && helpItem.getContent().toString() != null) {
                        this.helpItems.add(helpItem);
                    }
                }
                // Advancing is unconditional for found questions, so gaps in content never stop
                // the scan; only a missing question name does.
                index++;
            } else {
                index = -1;
            }
        }
    }

    /**
     * Reads a JSON object with a "rule" string and a "replace" array from preferences, turns '#'
     * into line breaks and makes each listed phrase a blue underlined link to the customer consult
     * screen.
     */
    public SpannableString getCyclePayRulesSpan(final Context context) {
        String cyclePayRule = PrefsHelper.getString(context, "alipay", "cycle_pay_rules", "");
        LogUtil.debug("HelpData", "getCyclePayRulesSpan: cyclePayRule=" + cyclePayRule);
        SpannableString ss = null;
        // No stored rules yields null, which the caller checks before appending.
        if (TextUtils.isEmpty(cyclePayRule)) {
            return null;
        }
        try {
            JSONObject cyclePayRules = new JSONObject(cyclePayRule);
            String rule = cyclePayRules.optString("rule");
            Log.d("HelpData", "onSuccess: rule=" + rule);
            // For example "Rule A#Rule B" becomes two lines; a missing "rule" key gives empty
            // text, which the caller then ignores.
            ss = new SpannableString(rule.replaceAll("#", "\n"));
            JSONArray views = cyclePayRules.optJSONArray("replace");
            if (views != null) {
                for (int i = 0; i < views.length(); i++) {
                    String replace = views.optString(i);
                    // Only the first occurrence of each phrase is linked; phrases not present in
                    // the text are skipped.
                    int idx = ss.toString().indexOf(replace);
                    if (idx != -1) {
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent();
                                // The target activity is named by class string within this app's
                                // package, so renaming that class breaks the link without a
                                // compile error.
                                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.customer.CustomerConsultActivity"));
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                                ds.setUnderlineText(true);
                            }
                        }, idx, idx + replace.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure before the text is built leaves ss null; a later failure returns the
            // text with the spans set so far.
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return ss;
    }
}
