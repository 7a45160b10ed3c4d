package com.galtenor.kxqp.stream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.feed.FeedSdk;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.widget.DialogCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One news channel of the feed: the list of the items that the feed SDK gives for its category,
 * loaded when the page is first shown and again on refresh.
 */
public class JrttChannelFragment extends Fragment {

    static final int PAGE_SIZE = 20;

    private ListView listView;
    private boolean loaded;
    private boolean firstShow;
    private int scrollOffset;

    public static JrttChannelFragment newInstance(int index, String category, String channelId, int from, int type) {
        JrttChannelFragment fragment = new JrttChannelFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("category", category);
        args.putString("channelId", channelId);
        args.putInt("from", from);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint() || firstShow) {
            refresh(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        loaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && listView != null && !loaded) {
            refresh(null);
        }
    }

    /** The page shown first after the pager is filled loads at once. */
    public void onFirstShow() {
        firstShow = true;
        if (listView != null && !loaded) {
            refresh(null);
        }
    }

    public boolean isShowing() {
        return listView != null && getUserVisibleHint();
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /** Back to the newest item. */
    public void resetTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /** Loads the channel's items again; the callback hears when they show. */
    public void refresh(DialogCallback callback) {
        if (listView == null) {
            return;
        }
        loaded = true;
        load(this, listView, getArguments().getInt("type"), getArguments().getString("category"), callback);
    }

    /** Loads the items of {@code category} off the main thread and shows them in {@code list}. */
    static void load(final Fragment page, final ListView list, int type, final String category, final DialogCallback callback) {
        final FeedSdk sdk = StreamFactory.getStreamAd(list.getContext(), type);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<String> rows = new ArrayList<>();
                try {
                    for (FeedSdk.Item item : sdk.load(category, 0, PAGE_SIZE)) {
                        rows.add(item.title + "\n" + item.source);
                    }
                } catch (Exception e) {
                    LogUtil.debug("JrttChannelFragment", "load " + category + ": " + e);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (page.isAdded()) {
                            // A list that takes focus would scroll the main screen down to the feed.
                            list.setFocusable(false);
                            list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
                        }
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }
}
