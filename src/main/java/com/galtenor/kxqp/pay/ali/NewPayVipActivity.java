package com.galtenor.kxqp.pay.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bean.OrderBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ToastUtil;
import com.galtenor.kxqp.ui.dialog.DialogManager;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.AdAwardUtil;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The VIP pay page: the price cards of the price list, the pay channel, the one-yuan offer's
 * countdown ($24), the ad-award entry, and the ticket offered when the user leaves ($22). Paying
 * creates the order on the pay server and hands it to the channel's SDK; the VIP state is the
 * server's user info and is not touched here.
 */
public class NewPayVipActivity extends BaseActivity {

    Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    CountDownTimer countDownTimer;
    TextView countdownTitle, countdownTime, titleView;
    View countdownLayout, countdownDivider;
    /** Until a countdown shows the offer entry; set again when it ends. */
    boolean countdownFinished = true;
    Dialog ticketDialog;
    /** The ticket that the ticket server offered (data.ticket). */
    JSONObject checkedTicketBean;
    OrderRecyclerAdapter orderAdapter;
    RecyclerView orderListView;

    private final List<OrderBean> orders = new ArrayList<>();
    private int checkedPosition;
    private boolean ticketAsked;
    private View loadingView;
    private TextView payInfo;
    private View adAwardEntry;
    private RadioGroup channels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pay_vip);
        countdownLayout = findViewById(R.id.countdown_layout);
        countdownDivider = findViewById(R.id.countdown_divider);
        countdownTitle = findViewById(R.id.countdown_title);
        countdownTime = findViewById(R.id.countdown_time);
        titleView = findViewById(R.id.countdown_title_text);
        loadingView = findViewById(R.id.pay_loading);
        payInfo = findViewById(R.id.pay_info);
        adAwardEntry = findViewById(R.id.ad_award_entry);
        channels = findViewById(R.id.pay_channels);
        findViewById(R.id.pay_wechat).setVisibility(PayType.getPayByType(this, 2) != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.pay_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.pay_button).setOnClickListener(v -> pay());
        adAwardEntry.setOnClickListener(v -> startActivity(new Intent(this, AdAwardActivity.class)));
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.pay_title)).setText(title);
        }
        // The private-space tile offers the invite rewards beside paying.
        View shareEntry = findViewById(R.id.pay_share_entry);
        shareEntry.setVisibility(getIntent().getBooleanExtra("showShare", false) ? View.VISIBLE : View.GONE);
        shareEntry.setOnClickListener(v -> startActivity(new Intent(this, ShareForPay.class)));

        orderListView = findViewById(R.id.order_list);
        orderListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        orderAdapter = new OrderRecyclerAdapter(this, R.layout.item_order, orders);
        orderAdapter.setOnItemClickListener((view, position) -> {
            checkedPosition = position;
            showChecked();
            updatePayInfo();
        });
        orderListView.setAdapter(orderAdapter);

        setLoading(this, true);
        HttpClient.getInstance().post(CommonData.VIP_TEST_PRICE_URL, AesUtil.encrypt(userParams()), new PriceCallback());
        ThreadUtil.runInBackground(new NewPayVipActivity$24(this));
        loadAdAward();
    }

    static void setLoading(NewPayVipActivity activity, boolean loading) {
        activity.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private String userParams() {
        return BaseParamsUtil.getInstance().getBaseParams(getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS), this);
    }

    int getCheckedPosition() {
        return checkedPosition;
    }

    private void showChecked() {
        for (int i = 0; i < orderListView.getChildCount(); i++) {
            View child = orderListView.getChildAt(i);
            child.setSelected(orderListView.getChildAdapterPosition(child) == checkedPosition);
        }
    }

    /** The ticket's money off {@code bean}, or null when the offered ticket doesn't apply to it. */
    private String ticketDiscount(OrderBean bean) {
        if (checkedTicketBean == null) {
            return null;
        }
        JSONArray ids = checkedTicketBean.optJSONArray("orderIdList");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(bean.getOrderId())) {
                return checkedTicketBean.optString("discount");
            }
        }
        return null;
    }

    /** Shows what the checked card costs, less a ticket that applies to it. */
    void updatePayInfo() {
        if (checkedPosition >= orders.size()) {
            return;
        }
        OrderBean bean = orders.get(checkedPosition);
        String price = bean.getPrice();
        String discount = ticketDiscount(bean);
        if (!TextUtils.isEmpty(discount)) {
            price = new BigDecimal(price).subtract(new BigDecimal(discount)).max(BigDecimal.ZERO).toPlainString();
        }
        payInfo.setText(getString(R.string.pay_info, bean.getTitle(), price));
    }

    private void pay() {
        if (!com.galtenor.kxqp.util.PrefsHelper.getInstance().isLogin(this)) {
            ToastUtil.show(this, R.string.pay_login_first);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (checkedPosition >= orders.size()) {
            return;
        }
        final int type = channels.getCheckedRadioButtonId() == R.id.pay_wechat ? 2 : PayType.ALIPAY;
        OrderBean bean = orders.get(checkedPosition);
        try {
            JSONObject order = new JSONObject(userParams()).put("orderId", bean.getOrderId()).put("payType", type);
            if (ticketDiscount(bean) != null) {
                order.put("ticketId", checkedTicketBean.optString("ticketId"));
            }
            setLoading(this, true);
            HttpClient.getInstance().post(CommonData.URL_FOR_SERVER, AesUtil.encrypt(order.toString()), new OrderCallback(type));
        } catch (Exception e) {
            ToastUtil.show(this, R.string.server_exception);
        }
    }

    /** Asks the ad-award config; the entry shows while its limits allow the reward. */
    private void loadAdAward() {
        final Context app = getApplicationContext();
        ThreadUtil.runInBackground(() -> {
            String reply = HttpUtil.post(CommonData.AD_AWARD_URL, AdAwardUtil.buildAdParams(app, "0"), 10000, 15000);
            if (reply != null) {
                PrefsHelper.putString(app, "gdt_splash", "server_info", reply);
            }
            final boolean offered = reply != null && AdAwardUtil.parseAdmobJson(app) && AdAwardUtil.isAdAwardAvailable(app);
            handler.post(() -> adAwardEntry.setVisibility(offered ? View.VISIBLE : View.GONE));
        });
    }

    /** Leaving asks once for a ticket to offer ($22); without one, or failing, the page closes. */
    @Override
    public void onBackPressed() {
        if (ticketAsked || !com.galtenor.kxqp.util.PrefsHelper.getInstance().isLogin(this)) {
            super.onBackPressed();
            return;
        }
        ticketAsked = true;
        setLoading(this, true);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, AesUtil.encrypt(userParams()),
                new TicketCallback(new NewPayVipActivity$22(this, DialogManager.getInstance(this))));
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /** The price list: plain JSON {code, data: [cards]}. */
    private class PriceCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String response) {
            setLoading(NewPayVipActivity.this, false);
            try {
                JSONObject json = new JSONObject(response);
                OrderBean[] cards = new Gson().fromJson(json.getJSONArray("data").toString(), OrderBean[].class);
                orders.clear();
                orders.addAll(Arrays.asList(cards));
                checkedPosition = 0;
                orderAdapter.notifyDataSetChanged();
                orderListView.post(NewPayVipActivity.this::showChecked);
                updatePayInfo();
            } catch (Exception e) {
                onFailed(String.valueOf(e));
            }
        }

        @Override
        public void onFailed(String info) {
            setLoading(NewPayVipActivity.this, false);
            ToastUtil.show(context, R.string.server_exception);
        }
    }

    /** The ticket server answers AES; $22 reads the plain JSON. */
    private class TicketCallback implements HttpClient.HttpCallback {
        private final HttpClient.HttpCallback target;

        TicketCallback(HttpClient.HttpCallback target) {
            this.target = target;
        }

        @Override
        public void onSuccess(String response) {
            String plain = AesUtil.decrypt(response, CommonData.AESKey);
            if (plain == null) {
                target.onFailed(response);
                return;
            }
            try {
                JSONObject data = new JSONObject(plain).optJSONObject("data");
                checkedTicketBean = data == null ? null : data.optJSONObject("ticket");
            } catch (Exception e) {
                checkedTicketBean = null;
            }
            target.onSuccess(plain);
        }

        @Override
        public void onFailed(String info) {
            target.onFailed(info);
        }
    }

    /** The created order (AES {code, orderNo, orderInfo}) goes to the channel's SDK. */
    private class OrderCallback implements HttpClient.HttpCallback, BasePay.PayListener {
        private final int type;

        OrderCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject order = new JSONObject(AesUtil.decrypt(response, CommonData.AESKey));
                BasePay pay = PayType.getPayByType(context, type);
                if (order.optInt("code") != 1 || pay == null) {
                    onFailed(order.optString("msg"));
                    return;
                }
                pay.pay(NewPayVipActivity.this, order.optString("orderInfo"), this);
            } catch (Exception e) {
                onFailed(String.valueOf(e));
            }
        }

        @Override
        public void onFailed(String info) {
            setLoading(NewPayVipActivity.this, false);
            ToastUtil.show(context, R.string.server_exception);
        }

        @Override
        public void onPayResult(boolean paid, String message) {
            setLoading(NewPayVipActivity.this, false);
            if (paid) {
                ToastUtil.show(context, R.string.pay_success);
                finish();
            } else {
                ToastUtil.show(context, getString(R.string.pay_not_done, message));
            }
        }
    }
}
