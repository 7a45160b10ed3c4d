/*
 * Fetches the configuration of a timed promotion and drives a countdown entry on the pay screen
 * from it. run() posts device and app details to CommonData.ONE_YUAN_GET_VIP_URL and parses a
 * code-1 response into times in seconds. It then hands UI work to the activity's handler. There, a
 * CountDownTimer replaces any earlier one and runs until the hide time. Each tick shows one of
 * three phases: the wait before the start, the time left until the end, and a gap after the end.
 * The countdownFinished flag ensures the entry is revealed, reported and made clickable once per
 * run, and onFinish hides it and resets the flag.
 */
package com.galtenor.kxqp.pay.ali;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.TimeFormatUtil;

import org.json.JSONObject;

class NewPayVipActivity$24 implements Runnable {
    final NewPayVipActivity this$0;

    NewPayVipActivity$24(NewPayVipActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        try {
            // Each parameter carries its own leading "&", so they can be appended straight after
            // "type=1" to form the request body.
            String aid = "&aid=" + DeviceInfo.getAid(this.this$0.context);
            String imei = "&imei=" + DeviceInfo.getImei(this.this$0.context);
            String imsi = "&imsi=" + DeviceInfo.getImsi(this.this$0.context);
            String pkgName = "&pkgName=" + this.this$0.context.getPackageName();
            String model = "&model=" + DeviceInfo.getModel();
            String screen = "&screen=" + DeviceInfo.getScreen(this.this$0.context);
            String vercode = "&vercode=" + DualaidApkInfoUser.getCurrentApkVersion(this.this$0.context);
            String compVer = "&compVer=" + DualaidApkInfoUser.getCompVersion(this.this$0.context);
            String mainVer = "&mainVer=" + DualaidApkInfoUser.getMainVersion(this.this$0.context);
            String otaVer = "&otaVer=" + DualaidApkInfoUser.getOtaVersion(this.this$0.context);
            String chid = "&chid=" + DualaidApkInfoUser.getApkMainCh(this.this$0.context);
            String subchid = "&subchid=" + DualaidApkInfoUser.getApkSubCh(this.this$0.context);
            String content = HttpUtil.post(CommonData.ONE_YUAN_GET_VIP_URL,
                    "type=1" + aid + imei + imsi + pkgName + model + screen + vercode + compVer + mainVer + otaVer + chid + subchid, 10000, 15000);
            LogUtil.debug("NewPayVipActivity", "queryOneGetVipConfig response: " + content);
            // An empty response, or any code other than 1, leaves the screen unchanged.
            if (!TextUtils.isEmpty(content)) {
                JSONObject respJson = new JSONObject(content);
                int code = respJson.optInt("code");
                if (code == 1) {
                    JSONObject dataJson = respJson.optJSONObject("data");
                    final String textContext = dataJson.optString("title");
                    final long serverTimes = dataJson.optLong("time");
                    long startTime = dataJson.optLong("start_time");
                    long endTime = dataJson.optLong("end_time");
                    final String url = dataJson.optString("url");
                    int activityRange = dataJson.optInt("time_range");
                    final int activityId = dataJson.optInt("acitivity_id");
                    // The hide time is never earlier than end_time. If show_time_end is not later,
                    // hiddenTime equals endTime and the gap after the end is 0.
                    long hiddenTime = dataJson.optLong("show_time_end");
                    if (hiddenTime <= endTime) {
                        hiddenTime = endTime;
                    }
                    // time_range is multiplied by 60 and compared with second-based values, so it
                    // is taken in minutes. Zero or a negative value means no pre-start phase.
                    final long beforeActivityTime = activityRange > 0 ? (long) (activityRange * 60) : 0;
                    final long usedTime = endTime > startTime ? endTime - startTime : 0;
                    // The timer runs for totalTime. Counting back from the hide time, the
                    // remaining seconds pass through the gap, then usedTime, then
                    // beforeActivityTime.
                    final long gapTimes = hiddenTime - endTime;
                    final long totalTime = hiddenTime - serverTimes;
                    // Views and the timer are touched only inside this Runnable, which is posted
                    // through the activity's handler.
                    this.this$0.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the hide time is not after the server time, no timer is created
                            // and the title is not changed.
                            if (totalTime > 0) {
                                // Any running timer is cancelled first, so two timers never update
                                // the same views.
                                if (NewPayVipActivity$24.this.this$0.countDownTimer != null) {
                                    NewPayVipActivity$24.this.this$0.countDownTimer.cancel();
                                }
                                // totalTime is in seconds, so it is scaled to milliseconds, with
                                // one tick per second.
                                NewPayVipActivity$24.this.this$0.countDownTimer = new CountDownTimer(totalTime * 1000, 1000) {

                                    @Override
                                    public void onTick(long l) {
                                        // Example: time 1000, start 1100, end 1400, hide 1500,
                                        // range 2 gives gap 100, used 300, before 120 and total
                                        // 500. The first tick shows time_start with 100 (start
                                        // minus now). At 399 it shows time_remaining with 299.
                                        // Below 100 the title is hidden.
                                        long end = l / 1000;
                                        String hiddenTime;
                                        if (end < gapTimes) {
                                            NewPayVipActivity$24.this.this$0.countdownTitle.setVisibility(8);
                                            NewPayVipActivity$24.this.this$0.countdownTime.setText("");
                                        } else if (end < gapTimes + usedTime) {
                                            NewPayVipActivity$24.this.this$0.countdownTitle.setText(R.string.time_remaining);
                                            hiddenTime = TimeFormatUtil.formatSeconds(end - gapTimes);
                                            NewPayVipActivity$24.this.this$0.countdownTime.setText(hiddenTime);
                                        } else if (end < (gapTimes + usedTime) + beforeActivityTime) {
                                            NewPayVipActivity$24.this.this$0.countdownTitle.setText(R.string.time_start);
                                            hiddenTime = TimeFormatUtil.formatSeconds((end - gapTimes) - usedTime);
                                            NewPayVipActivity$24.this.this$0.countdownTime.setText(hiddenTime);
                                        } else {
                                            // Ticks further from the end than all three phases
                                            // change nothing and do not reveal the entry.
                                            return;
                                        }
                                        // The entry is revealed, reported with action 1 and given
                                        // its listener only on the first in-range tick after
                                        // countdownFinished was set.
                                        if (NewPayVipActivity$24.this.this$0.countdownFinished) {
                                            NewPayVipActivity$24.this.this$0.countdownFinished = false;
                                            NewPayVipActivity$24.this.this$0.countdownLayout.setVisibility(0);
                                            NewPayVipActivity$24.this.this$0.countdownDivider.setVisibility(0);
                                            DataReporter.getInstance().newEvent().setEventName("一元抢购入口展示").setCode(57000).setAction(1).setTipId(activityId).build().send(NewPayVipActivity$24.this.this$0.context);
                                            NewPayVipActivity$24.this.this$0.countdownLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // A click reports action 2 and opens
                                                    // PayWebViewActivity with the configured url as
                                                    // "click_url".
                                                    DataReporter.getInstance().newEvent().setEventName("一元抢购入口点击").setCode(57000).setAction(2).setTipId(activityId).build().send(NewPayVipActivity$24.this.this$0.context);
                                                    Intent intent = new Intent(NewPayVipActivity$24.this.this$0.context, PayWebViewActivity.class);
                                                    intent.putExtra("click_url", url);
                                                    NewPayVipActivity$24.this.this$0.startActivity(intent);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        LogUtil.debug("NewPayVipActivity", "onFinish: ");
                                        // When the timer runs out, the entry and its divider are
                                        // hidden. The flag is set again so a later timer can
                                        // reveal them.
                                        NewPayVipActivity$24.this.this$0.countdownLayout.setVisibility(8);
                                        NewPayVipActivity$24.this.this$0.countdownDivider.setVisibility(8);
                                        NewPayVipActivity$24.this.this$0.countdownFinished = true;
                                    }
                                };
                                NewPayVipActivity$24.this.this$0.titleView.setText(textContext);
                                NewPayVipActivity$24.this.this$0.countDownTimer.start();
                            }
                        }
                    });
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
