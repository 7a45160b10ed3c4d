package com.galtenor.kxqp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.stream.StreamAdFragment;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.GuideAddUtil;

import java.util.List;

/**
 * The main fragment of MainActivity: the grid of the cloned apps (the added apps of uid 0, read
 * through InitialData), with its add and private-space tiles. On the first start with no clones
 * it offers the import dialog. Below the grid it hosts the news feed (StreamAdFragment).
 */
public class ListFragment extends Fragment {

    /** The added apps are type 1 in the app-list config. */
    private static final int APP_TYPE = 1;
    private static final int COLUMNS = 4;

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView target, int newX, int newY, int oldX, int oldY);
    }

    private ScrollView scrollView;
    private GridView grid;
    private AppShortcutGridAdapter adapter;
    private List<GaltenorAppInfo> apps;
    private OnScrollChangedListener scrollListener;
    private boolean hasKsFragment;
    private int streamState;
    private int scrollFlag;
    private View streamContainer;
    private StreamAdFragment streamFragment;

    /** An app was added (from the add screen, or its success popup was asked for): show it. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context.getPackageName() + VersionManager.ACTION_POP_WINDOW).equals(intent.getAction())
                    && intent.getIntExtra("type", 0) == VersionManager.TYPE_ADD_SUCCESS) {
                ToastUtil.show(context, R.string.add_success);
            }
            refreshData();
            refreshViews();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        scrollView = root.findViewById(R.id.list_scroll);
        grid = root.findViewById(R.id.app_grid);
        streamContainer = root.findViewById(R.id.stream_container);
        adapter = new AppShortcutGridAdapter(getActivity(), this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                int[] top = new int[2];
                scrollView.getLocationOnScreen(top);
                streamFragment.setScrollOffset(top[1]);
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(scrollView, x, y, oldX, oldY);
                }
            }
        });
        IntentFilter filter = new IntentFilter(requireContext().getPackageName() + "add_game");
        filter.addAction(requireContext().getPackageName() + VersionManager.ACTION_POP_WINDOW);
        requireContext().registerReceiver(receiver, filter);
        refreshData();
        refreshViews();
        showGuideOnFirstStart();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        streamFragment = new StreamAdFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.stream_container, streamFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        streamContainer.setVisibility(isStreamOn() ? View.VISIBLE : View.GONE);
        refreshData();
        refreshViews();
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /** Reads the apps of the clone space again: the added apps, then the type-5 (VIP start) apps. */
    public void refreshData() {
        apps = InitialData.getInstance(requireContext()).getMDownloadedAppList(APP_TYPE, 0);
        for (GaltenorAppInfo app : InitialData.getInstance(requireContext()).getMDownloadedAppList(-1, 0)) {
            if ("5".equals(app.getGameType())) {
                apps.add(app);
            }
        }
    }

    /** Shows what refreshData read; the grid is as tall as its rows, inside the scroll view. */
    public void refreshViews() {
        if (adapter == null || apps == null) {
            return;
        }
        adapter.addList(apps);
        int rows = (adapter.getCount() + COLUMNS - 1) / COLUMNS;
        ViewGroup.LayoutParams lp = grid.getLayoutParams();
        lp.height = rows * DisplayUtil.dipToPx(requireContext(), 96);
        grid.setLayoutParams(lp);
    }

    /** The first start with no clones offers the import dialog, once. */
    private void showGuideOnFirstStart() {
        Context context = requireContext();
        if (!apps.isEmpty() || PrefsHelper.getBoolean(context, "user_phone_info", "guide_add_shown", false)) {
            return;
        }
        PrefsHelper.putBoolean(context, "user_phone_info", "guide_add_shown", true);
        GuideAddUtil.updateDefaultBlackList(context);
        GuideAddUtil.getInstance().show(getActivity(), new GuideAddUtil.GuideListener() {
            @Override
            public void onAppsChosen(List<String> packages) {
                if (isAdded()) {
                    refreshData();
                    refreshViews();
                }
            }
        });
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /** Whether the news feed below the grid holds a video page. */
    public void setHasKsFragment(boolean hasKsFragment) {
        this.hasKsFragment = hasKsFragment;
    }

    /** 1 while the news feed is scrolled into view. */
    public void setStreamState(int streamState) {
        this.streamState = streamState;
    }

    /** Scrolling back to the top was asked for by the feed. */
    public void setScrollFlag(int scrollFlag) {
        this.scrollFlag = scrollFlag;
    }

    /**
     * The news feed shows unless a paid user turned it off (prefs
     * jrttStream/stream_ad_status&lt;userId&gt;, as the settings keep it).
     */
    private boolean isStreamOn() {
        Context context = requireContext();
        boolean paid = AesUtil.isPaid(context) || AesUtil.isCyclePaying(context);
        String userId = com.galtenor.kxqp.util.PrefsHelper.getInstance().getUserId(context);
        return !paid || PrefsHelper.getBoolean(context, "jrttStream", "stream_ad_status" + userId, false);
    }

    /** The feed was turned off: the grid alone shows. */
    public void onStreamAdClosed() {
        streamState = 0;
        streamContainer.setVisibility(View.GONE);
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /** The free flag lifts the add limit: the add tile changes. */
    public void onFreeFlagGranted() {
        com.galtenor.kxqp.util.PrefsHelper.getInstance().setFreeFlag(requireContext(), true);
        refreshViews();
    }
}
