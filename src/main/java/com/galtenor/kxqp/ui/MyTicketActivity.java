package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.MyTicketBean;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.widget.recycler.CommonAdapter;
import com.galtenor.kxqp.widget.recycler.CommonViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * My tickets: the signed-in user's tickets from the ticket server (MY_TICKET_URL, AES both ways).
 */
public class MyTicketActivity extends BaseActivity {

    private final List<ActivityTicketBean> tickets = new ArrayList<>();

    /** The ticket server's decrypted answer; null when it is not one. */
    public static MyTicketBean parseTicketBean(String json) {
        try {
            return new Gson().fromJson(json, MyTicketBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        final TextView empty = findViewById(R.id.ticket_empty);
        RecyclerView list = findViewById(R.id.ticket_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        final CommonAdapter<ActivityTicketBean> adapter = new CommonAdapter<ActivityTicketBean>(this, R.layout.item_ticket, tickets) {
            @Override
            public void convert(CommonViewHolder holder, int position) {
                ActivityTicketBean t = mDatas.get(position);
                ((TextView) holder.getView(R.id.ticket_name)).setText(mContext.getString(R.string.ticket_item, t.getName(), t.getDiscount()));
                String until = mContext.getString(R.string.ticket_until, DateFormat.format("yyyy-MM-dd HH:mm", t.getEndTime() * 1000));
                ((TextView) holder.getView(R.id.ticket_end)).setText(t.isAboutToExpire() ? until + " " + mContext.getString(R.string.ticket_expiring) : until);
            }
        };
        list.setAdapter(adapter);
        String params = BaseParamsUtil.getInstance().getBaseParams(getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS), this);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, AesUtil.encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                MyTicketBean bean = parseTicketBean(AesUtil.decrypt(response, CommonData.AESKey));
                tickets.clear();
                if (bean != null && bean.getTicketList() != null) {
                    tickets.addAll(bean.getTicketList());
                }
                adapter.notifyDataSetChanged();
                empty.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(String info) {
                ToastUtil.show(MyTicketActivity.this, R.string.server_exception);
            }
        });
    }
}
