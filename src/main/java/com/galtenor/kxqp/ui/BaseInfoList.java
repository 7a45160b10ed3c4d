package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spush.PushMessageManager;
import com.android.spush.bean.PushMessage;
import com.galtenor.kxqp.bean.OfficialPushMessage;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.push.handler.PushMessageHandler;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * The information centre's list: loads the messages from the push SDK, shows them with their
 * unread dot, hands a tapped one (or one whose notification was tapped, extra {@code push_id})
 * to the message handlers, and in delete mode removes the one whose Delete is tapped.
 */
public class BaseInfoList extends InfoListPresenter {

    protected Activity activity;
    private PushMessageHandler messageHandler;
    private DeleteCallback deleteCallback;
    private final MessageAdapter adapter = new MessageAdapter();
    private boolean managing;
    private int pendingPushId;

    protected void showLoading() {
    }

    protected void hideLoading() {
    }

    public void showToast(Context context, String msg) {
        ToastUtil.show(context, msg);
    }

    /** The screen that back leads to when the centre was opened on its own, from a notification. */
    protected Class getMainActivityClass() {
        return null;
    }

    @Override
    public void setMessageHandler(PushMessageHandler handler) {
        messageHandler = handler;
    }

    @Override
    public void setDeleteCallback(DeleteCallback callback) {
        deleteCallback = callback;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        View root = ResourceUtil2.inflate(activity, R.layout.activity_information_center);
        activity.setContentView(root);
        root.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        manageView = root.findViewById(R.id.tv_manage);
        manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setManaging(!managing);
            }
        });
        ListView listView = root.findViewById(R.id.lv_messages);
        listView.setEmptyView(root.findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(infoItems.get(position));
            }
        });
        handleNewIntent(activity.getIntent());
    }

    @Override
    public void handleNewIntent(Intent intent) {
        pendingPushId = intent.getIntExtra("push_id", 0);
        load();
    }

    @Override
    public void handleBackPressed() {
        if (managing) {
            setManaging(false);
            return;
        }
        if (activity.isTaskRoot() && getMainActivityClass() != null) {
            activity.startActivity(new Intent(activity, getMainActivityClass()));
        }
        activity.finish();
    }

    private void load() {
        showLoading();
        PushMessageManager.getInstance().queryMessages(activity, new PushMessageManager.MessageCallback() {
            @Override
            public void onMessages(List<PushMessage> list) {
                infoItems = new ArrayList<>();
                for (PushMessage message : list) {
                    infoItems.add(OfficialPushMessage.of(message));
                }
                adapter.notifyDataSetChanged();
                hideLoading();
                for (PushMessage message : infoItems) {
                    if (message.getId() == pendingPushId) {
                        open(message);
                    }
                }
                pendingPushId = 0;
            }
        });
    }

    private void open(PushMessage message) {
        PushMessageManager.getInstance().setRead(activity, message.getId());
        message.setReadState(1);
        adapter.notifyDataSetChanged();
        if (messageHandler != null) {
            messageHandler.dispatch(message);
        }
    }

    private void delete(PushMessage message) {
        PushMessageManager.getInstance().delete(activity, message.getId());
        infoItems.remove(message);
        if (infoItems.isEmpty()) {
            setManaging(false);
        }
        adapter.notifyDataSetChanged();
        showToast(activity, activity.getString(R.string.info_deleted));
        if (deleteCallback != null) {
            deleteCallback.onDeleted();
        }
    }

    private void setManaging(boolean managing) {
        this.managing = managing;
        ((TextView) manageView).setText(managing ? R.string.info_manage_done : R.string.info_manage);
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoItems == null ? 0 : infoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return infoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return infoItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : ResourceUtil2.inflate(activity, R.layout.item_info_message);
            final PushMessage message = infoItems.get(position);
            ((TextView) row.findViewById(R.id.tv_info_title)).setText(message.getTitle());
            ((TextView) row.findViewById(R.id.tv_info_content)).setText(message.getContent());
            row.findViewById(R.id.v_unread).setVisibility(message.getReadState() == 0 ? View.VISIBLE : View.INVISIBLE);
            View deleteView = row.findViewById(R.id.tv_delete);
            deleteView.setVisibility(managing ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(message);
                }
            });
            return row;
        }
    }
}
