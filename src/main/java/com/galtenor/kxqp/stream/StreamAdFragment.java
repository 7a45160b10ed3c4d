/*
 * Shows a tabbed stream of channel pages inside the main screen's list fragment. It inflates a
 * layout and routes clicks through numeric view tags. It loads the channel list through
 * ChannelManager and builds one child fragment per channel for the pager and tab strip. When the
 * host is a MainActivity whose main fragment is a ListFragment, it follows that fragment's
 * scrolling to resize and restyle its title bar and swap its icon pairs, and it calls back into it
 * to scroll, report KsStreamFragment presence and report ad removal. The static channels,
 * isChannelListChanged and pendingPosition fields are shared with outside code and read in
 * onResume.
 */
package com.galtenor.kxqp.stream;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.stream.channel.ChannelInfo;
import com.galtenor.kxqp.stream.channel.ChannelManager;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.stream.view.JrttTabView;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.LazyFragment;
import com.galtenor.kxqp.ui.ListFragment;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.view.CustomNullViewPager;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.DisplayUtil;
import com.galtenor.kxqp.util.FreeFlagChecker;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewStyleUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.widget.DialogCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * onClick picks its action from a view's tag number, not from which view was clicked, so retagging
 * a view in the scroll listener changes what a tap on it does.
 */
public class StreamAdFragment extends LazyFragment implements View.OnClickListener {
    private CustomNullViewPager viewPager;
    private JrttTabView tabView;
    private StreamPagerAdapter pagerAdapter;
    private FrameLayout addButton;
    private View shadowView;
    private LinearLayout indicatorLayout;
    /**
     * Shared by every instance. The completion listener assigns it from ChannelManager, onResume
     * reads it, and buildChannelBeans walks it to build the pages; the tab view also receives this
     * list.
     */
    public static List<ChannelInfo> channels;
    /**
     * Set from outside this class. When it is true, onResume rebuilds the pages from channels and
     * then clears it.
     */
    public static boolean isChannelListChanged = false;
    /**
     * One entry per page actually shown, in pager order. buildChannelBeans clears and refills this
     * same list object, which is the one handed to StreamPagerAdapter.
     */
    private List<StreamChannelBean> channelBeans = new ArrayList<>();
    /**
     * Both fields are set to the host activity in onCreate, so mContext is an Activity whenever
     * the dialog code checks it.
     */
    private Context mContext, appContext;
    private View rootView;
    private int currentPosition = 0;
    private RelativeLayout searchTitle;
    private EditText searchInput;
    private ImageView refreshIcon;
    /**
     * Set by setCurrentPage() when the search input did not yet exist, so that initView can replay
     * the keyboard request once the input is found.
     */
    private boolean needShowSoftInput;
    private Dialog vipDialog;
    private String adStatus;

    /**
     * Applied and reset to -1 in onResume only when it differs from the pager's current item; if
     * it already equals that item, it is left as it is.
     */
    public static int pendingPosition = -1; //正在切换的位置,不等于-1时，生命周期切换该位置

    /**
     * Main-looper handler used only to delay ending the refresh animation, so its message handler
     * has nothing to do.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private LinearLayout inputLayout;
    private ImageView backIcon;
    private ImageView restTopIcon;
    private ImageView refreshButton;
    private ImageView refreshRightTopIcon;
    private ImageView closeLeftIcon;
    private ImageView homeIcon;
    private ImageView resetTopIcon;

    private View statusBarView;
    private ObjectAnimator refreshAnimator;
    private DialogCallback refreshCallback;
    private ImageView closeStreamIcon;
    private TextView titleText;
    private View titleBar;
    private View titleBarBg;
    /**
     * Records the icon set the scroll listener last applied. "delete_refresh" pairs with tags 4
     * (ad close) and 5 (refresh); "home_top" pairs with tags 2 (scroll to top) and 3 (reset news).
     * It starts as "delete_refresh", which matches the initial tags.
     */
    private String lastAction = "delete_refresh";
    private boolean viewCreated2 = false;

    /**
     * One turn is 0 to 360 degrees in 1000 ms, repeated 1000 more times, so the icon keeps
     * spinning until the refresh callback ends it. refreshAnimator keeps only the latest animator,
     * and click cases 5, 7 and 10 check it to skip a second refresh.
     */
    private void spinView(View view) {
        refreshAnimator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360f);
        refreshAnimator.setDuration(1000);
        refreshAnimator.setRepeatCount(1000);
        refreshAnimator.start();
    }

    /**
     * 设置刷新icon右上角的可见性
     */
    private void setRefreshRightTopVisibility(int visibility) {
        // These four setters ignore calls made before initView has found the views, so
        // setStreamMode can run early without failing.
        if (refreshRightTopIcon != null) {
            refreshRightTopIcon.setVisibility(visibility);
        }
    }

    /**
     * 关闭icon的可见性
     */
    private void setCloseLeftVisibility(int visibility) {
        if (closeLeftIcon != null) {
            closeLeftIcon.setVisibility(visibility);
        }
    }

    /**
     * 设置首页icon的可见性
     */
    private void setHomeVisibility(int visibility) {
        if (homeIcon != null) {
            homeIcon.setVisibility(visibility);
        }
    }

    /**
     * 设置重置到顶部icon的可见性
     */
    private void setResetTopVisibility(int visibility) {
        if (resetTopIcon != null) {
            resetTopIcon.setVisibility(visibility);
        }
    }

    /**
     * Runs from onCreateView once rootView is inflated. It looks up views, sets click tags 4, 5,
     * 8, 9 and 10, and hides the search, main and refresh title bars. It then installs the pager
     * and scroll listeners, and starts the channel load last.
     */
    private void initView() {
        searchTitle = rootView.findViewById(R.id.rl_search_title);
        RelativeLayout mainTitle = rootView.findViewById(R.id.main_stream_title);
        FrameLayout refreshAdTitle = rootView.findViewById(R.id.refresh_stream_ad);
        ImageView refreshIconBg = rootView.findViewById(R.id.iv_main_refresh_bg_stream);
        refreshIconBg.setBackgroundResource(BlueThemeUtil.getDrawableId(mContext, "main_refresh_bg"));
        refreshIcon = rootView.findViewById(R.id.iv_main_refresh_stream);
        TextView searchText = rootView.findViewById(R.id.tv_search);
        ImageView resetTopButton = rootView.findViewById(R.id.rest_top_search);
        ImageView clear = rootView.findViewById(R.id.iv_clear);
        clear.setOnClickListener(this);
        // Tag 8 empties the search input in onClick.
        clear.setTag(8);
        inputLayout = rootView.findViewById(R.id.ll_input);
        closeLeftIcon = rootView.findViewById(R.id.iv_close_stream_left);
        homeIcon = rootView.findViewById(R.id.iv_home_stream);
        View flCloseStream = rootView.findViewById(R.id.fl_close_stream);
        // Tag 9 acts on whichever of the close or home icons setStreamMode left visible.
        flCloseStream.setTag(9);
        flCloseStream.setOnClickListener(this);
        refreshRightTopIcon = rootView.findViewById(R.id.iv_refresh_right_top);
        resetTopIcon = rootView.findViewById(R.id.iv_reset_top);
        View flRefresh = rootView.findViewById(R.id.fl_refresh);
        // Tag 10 refreshes or resets news, depending on which of its two icons is visible.
        flRefresh.setTag(10);
        flRefresh.setOnClickListener(this);

        searchInput = rootView.findViewById(R.id.et_input);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setLines(1);
        LogUtil.debug("StreamAdFragment", "initView: mNeedShowSoftInput=" + needShowSoftInput);
        // Covers setCurrentPage() having been called before the view existed. The deferred
        // keyboard request is replayed now, and because searchInput is now set, the flag ends up
        // false.
        if (needShowSoftInput) {
            setCurrentPage();
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug("StreamAdFragment", "onEditorAction: actionId:" + actionId);
                if (event != null) {
                    LogUtil.debug("StreamAdFragment", "onEditorAction: action:" + event.getAction());
                }
                // Accepts the send, search or done IME actions, or a hardware Enter key-down.
                // Filtering on ACTION_DOWN keeps one Enter press, which also sends a key-up, from
                // opening the search twice.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        // The typed text is URL-encoded as UTF-8 and appended to the search URL
                        // constant; for example "a b" becomes "a+b". UTF-8 is a charset every Java
                        // platform must support.
                        String url = CommonData.BAIDU_SEARCH_URL + URLEncoder.encode(searchInput.getText().toString(), "utf-8");
                        Intent startIntent = new Intent(mContext, AliWebViewActivity.class);
                        startIntent.putExtra("isRedPocketPage", true);
                        startIntent.putExtra("click_url", url);
                        LogUtil.debug("StreamAdFragment", "onClick: url:" + url);
                        startActivity(startIntent);
                    } catch (UnsupportedEncodingException e) {
                        //进行错误处理
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the page opens.
                return false;
            }
        });
        searchTitle.setVisibility(View.GONE);
        mainTitle.setVisibility(View.GONE);
        refreshAdTitle.setVisibility(View.GONE);

        tabView = rootView.findViewById(R.id.jrttTabView);
        addButton = rootView.findViewById(R.id.rl_add);

        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Uses the position reported while scrolling, which is the leftmost visible page.
                // The refresh button hides while that page is a KsStreamFragment and shows for any
                // other page. The bounds check skips positions past the current list.
                if (channelBeans != null && i < channelBeans.size()) {
                    Fragment currentFragment = channelBeans.get(i).getFragment();
                    if (currentFragment != null && currentFragment instanceof KsStreamFragment) {
                        flRefresh.setVisibility(View.INVISIBLE);
                    } else {
                        flRefresh.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        backLayout = rootView.findViewById(R.id.rl_back);
        resetTopLayout = rootView.findViewById(R.id.rl_reset_top);
        // Tag 5 (refresh) matches the initial lastAction "delete_refresh"; the scroll listener
        // later switches this layout between tags 5 and 3.
        resetTopLayout.setOnClickListener(this);
        resetTopLayout.setTag(5);
        // backLayout is looked up with a null check here, although the scroll listener uses it
        // without one.
        if (backLayout != null) {
            backLayout.setOnClickListener(this);
            backLayout.setTag(4);
        }
        closeStreamIcon = rootView.findViewById(R.id.iv_close_stream);

        shadowView = rootView.findViewById(R.id.shadow_view);
        ViewUtil.setBackgroundColor(shadowView, BlueThemeUtil.getColor(appContext, "priv_main_color_bg"), "shadow_view");
        indicatorLayout = rootView.findViewById(R.id.ll_indicator);
        indicatorLayout.setVisibility(View.GONE);
        backIcon = rootView.findViewById(R.id.iv_back);
        restTopIcon = rootView.findViewById(R.id.rest_top);
        refreshButton = rootView.findViewById(R.id.iv_refresh);
        titleText = rootView.findViewById(R.id.tv_stream_title);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickTimes holds the last two tap times, oldest first. Shifting left and
                // appending now means a tap within 600 ms of the previous one counts as a double
                // tap. For example, taps at 1000 and 1400 ms give 400 < 600, which scrolls to the
                // top; the first tap compares against 0 and never qualifies.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                long firstClickTimes = System.currentTimeMillis() - clickTimes[0];
                if (firstClickTimes < 600) {
                    scrollToTop();
                }
            }
        });

        titleBarBg = rootView.findViewById(R.id.ll_title_bar_bg);
        ViewUtil.applyDrawable(titleBarBg, BlueThemeUtil.getDrawable(appContext, "bg_status"), "ll_title_bar_bg");
        titleBar = rootView.findViewById(R.id.ll_title_bar);
        // The title bar reacts to scrolling only when the host is MainActivity with a ListFragment
        // main fragment; otherwise it keeps its layout values.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Fragment mainFragment = mainActivity.getMainFragment();
            LogUtil.debug("StreamAdFragment", "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof ListFragment) {
                ListFragment listFragment = (ListFragment) mainFragment;
                // titleHeight is the add_title_height dimension in pixels. The listener uses it as
                // the scroll distance over which the title bar grows and restyles.
                final int titleHeight = R.dimen.add_title_height > 0 ? (int) appContext.getResources().getDimension(R.dimen.add_title_height) : 0;
                listFragment.setOnScrollChangedListener(new ListFragment.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ScrollView target, int newX, int newY, int oldX, int oldY) {
                        // Reentry guard: a call that arrives while another is still running
                        // returns at once. Every other return path below resets the flag to false.
                        if (scrolling) {
                            return;
                        }
                        scrolling = true;
                        // Skipped while this fragment is not marked visible to the user.
                        if (!getUserVisibleHint()) {
                            scrolling = false;
                            return;
                        }
                        int[] location = new int[2];
                        // The screen y of the bar background measures scroll progress; if it is
                        // unchanged since the last callback, there is nothing to redo.
                        titleBarBg.getLocationOnScreen(location);
                        if (lastScreenY == location[1]) {
                            scrolling = false;
                            return;
                        }
                        lastScreenY = location[1];
                        // Below this offset the header has barely moved: the bar stays 42dp tall,
                        // its background collapses to 0, and the title uses the small size and
                        // text colour.
                        if (location[1] > scrollOffset + titleHeight) {
                            // 刚开始滑动，位于顶部
                            titleBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 42)));
                            titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                            int colorId = R.color.app_text_color;
                            titleText.setTextColor(mContext.getResources().getColor(colorId));
                            titleText.setTextSize(14);
                        } else {
                            // 正常开始滑动
                            double alphaProgress = 1 - (float) (1.0 * (location[1] - scrollOffset) / titleHeight);
                            alphaProgress = alphaProgress < 0 ? 0 : alphaProgress;
                            alphaProgress = alphaProgress > 1 ? 1 : alphaProgress;
                            int colorId = R.color.app_text_color;
                            if (alphaProgress <= 0.5) {
                                titleText.setTextColor(mContext.getResources().getColor(colorId));
                                titleText.setTextSize(14);
                            }

                            if (alphaProgress > 0.5) {
                                colorId = R.color.stream_layout_bg;
                                titleText.setTextSize(20);
                                titleText.setTextColor(mContext.getResources().getColor(colorId));
                                titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 56)));
                            }

                            // Within 5px of scrollOffset, the bar and its background snap to the
                            // full 56dp.
                            if (location[1] <= scrollOffset + 5) {
                                titleBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 56)));
                                titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 56)));
                            } else {
                                // The height grows from 42dp by 14dp for every 42dp scrolled past
                                // scrollOffset + titleHeight, capped at 56dp. At density 1 and
                                // 21px past, it is 42 + 21/42*14 = 49.
                                int newTitleHeight = (int) (DisplayUtil.dipToPx(appContext, 42) + 1.0 * (scrollOffset + titleHeight - location[1]) / DisplayUtil.dipToPx(appContext, 42) * DisplayUtil.dipToPx(appContext, 14));

                                if (newTitleHeight > DisplayUtil.dipToPx(appContext, 56)) {
                                    newTitleHeight = DisplayUtil.dipToPx(appContext, 56);
                                }
                                // Layout params are replaced only when the height differs, so an
                                // unchanged height sends no new layout request.
                                if (titleBar.getLayoutParams().height != newTitleHeight) {
                                    titleBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newTitleHeight));
                                }
                                // The background height equals the distance scrolled past
                                // scrollOffset + titleHeight and is capped at titleHeight before
                                // being applied.
                                int layoutBgHeight = scrollOffset + titleHeight - location[1];
                                if (layoutBgHeight != titleBarBg.getLayoutParams().height) {
                                    layoutBgHeight = layoutBgHeight > titleHeight ? titleHeight : layoutBgHeight;
                                    titleBarBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutBgHeight));
                                }
                            }
                        }

                        // Icons swap at the halfway point, y = scrollOffset + titleHeight/2 using
                        // integer division. Checking lastAction makes each swap happen once per
                        // crossing rather than on every callback.
                        if (location[1] > scrollOffset + titleHeight / 2) {
                            if (TextUtils.equals(lastAction, "delete_refresh")) {
                                scrolling = false;
                                return;
                            }
                            lastAction = "delete_refresh";
                            ViewStyleUtil.switchIcon(backIcon, closeStreamIcon, backLayout);
                            ViewStyleUtil.switchIcon(restTopIcon, refreshButton, resetTopLayout);
                            // The tags change with the icons so that onClick runs the action
                            // matching the icon now shown.
                            resetTopLayout.setTag(5);
                            backLayout.setTag(4);
                        } else {
                            if (TextUtils.equals(lastAction, "home_top")) {
                                scrolling = false;
                                return;
                            }
                            lastAction = "home_top";
                            ViewStyleUtil.switchIcon(closeStreamIcon, backIcon, backLayout);
                            ViewStyleUtil.switchIcon(refreshButton, restTopIcon, resetTopLayout);
                            // Tag 3 resets the visible news page and tag 2 scrolls the host to the
                            // top, matching the home_top icons.
                            resetTopLayout.setTag(3);
                            backLayout.setTag(2);
                        }
                        scrolling = false;
                    }
                });
            }
        }

        // Called after the pager and tab view are assigned, because the completion listener uses
        // both once the load finishes.
        loadChannels();
    }

    /**
     * State for the scroll listener: the reentry flag and the last seen screen y, which starts at
     * 0.
     */
    private boolean scrolling;
    private int lastScreenY;

    private void loadChannels() {
        // No value is returned; the outcome arrives later through
        // channelListener.onManageChannelComplete.
        ChannelManager.getInstance().with(appContext).loadChannels(appContext, channelListener);
    }

    /**
     * Rebuilds channelBeans from the static channels list, which must be non-null; both callers
     * check this first. A type-4 channel becomes a KsStreamFragment page only when StreamFactory
     * supplies a type-4 stream ad, and is dropped otherwise. Any other type becomes a
     * JrttChannelFragment that receives its index in channels and the current scrollOffset.
     * Afterwards the host ListFragment is told whether a KsStreamFragment page exists.
     */
    private void buildChannelBeans() {
        if (channelBeans != null) {
            channelBeans.clear();
            for (int i = 0; i < channels.size(); i++) {
                ChannelInfo ci = channels.get(i);
                StreamChannelBean bean = new StreamChannelBean();
                if (ci.getType() == 4) {
                    if (StreamFactory.getStreamAd(mContext, 4) == null) {
                        continue;
                    } else {
                        bean.setFragment(KsStreamFragment.newInstance(ci.getChannelId(), ci.getType()));
                        bean.setTitle(ci.getTitle());
                    }
                } else {
                    // i is the index in channels, not in channelBeans, so the two differ after a
                    // type-4 channel has been dropped.
                    JrttChannelFragment channelFragment = JrttChannelFragment.newInstance(i, ci.getCategory(), ci.getChannelId(), 1, ci.getType());
                    bean.setFragment(channelFragment);
                    bean.setTitle(ci.getTitle());
                    channelFragment.setScrollOffset(scrollOffset);
                }
                channelBeans.add(bean);
            }
        }
        // -1 means no KsStreamFragment page was built.
        int KSFragmentPosition = getKSFragmentPosition();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Fragment mainFragment = mainActivity.getMainFragment();
            LogUtil.debug("StreamAdFragment", "mainFragment = " + mainFragment + ",ksFragmentPosition=" + KSFragmentPosition);
            if (mainFragment != null && mainFragment instanceof ListFragment) {
                ListFragment listFragment = (ListFragment) mainFragment;
                if (KSFragmentPosition == -1) {
                    listFragment.setHasKsFragment(false);
                } else {
                    listFragment.setHasKsFragment(true);
                }
            }

        }
    }

    /**
     * Only a JrttChannelFragment page that reports itself visible to the user is reset. Entries
     * without a JrttChannelFragment give null and are skipped.
     */
    private void resetTopNews() {
        LogUtil.debug("StreamAdFragment", "resetTopNews: " + channelBeans);
        if (channelBeans != null) {
            for (StreamChannelBean bean : channelBeans) {
                JrttChannelFragment fragment = bean.getJrttChannelFragment();
                if (fragment != null && fragment.getUserVisibleHint()) {
                    fragment.resetTop();
                }
            }
        }
    }

    /**
     * clickTimes is used by the title double-tap check. lastClickTime holds the last tap accepted
     * by onClick, for its 500 ms debounce.
     */
    long[] clickTimes = new long[2];
    private long lastClickTime;
    /**
     * The work moves onto the UI thread through runOnUiThread. The activity is checked before
     * posting and again inside the runnable, because it can start finishing in between.
     */
    ChannelManager.ChannelManagerListener channelListener = new ChannelManager.ChannelManagerListener() {
        @Override
        public void onManageChannelComplete() {
            LogUtil.debug("StreamAdFragment", "onManageChannelCompleteListener: " + (getActivity() != null ? getActivity().isFinishing() : null));
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("StreamAdFragment", "run: " + (getActivity() != null ? getActivity().isFinishing() : null));
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // channels is replaced with the manager's list each time. The pager is set
                        // up only when there is at least one channel and at least one page
                        // survives buildChannelBeans.
                        channels = ChannelManager.getInstance().with(appContext).getChannels();
                        if (channels != null && channels.size() > 0) {
                            if (viewPager != null) {
                                buildChannelBeans();
                                if (channelBeans != null && channelBeans.size() > 0) {
                                    Log.v("StreamAdFragment", "mFragmentList.size()>>" + channelBeans.size() + ", " + isAdded());
                                    // getChildFragmentManager throws when the fragment is not
                                    // attached, so setup waits on isAdded.
                                    if (isAdded()) {
                                        pagerAdapter = new StreamPagerAdapter(getChildFragmentManager(), channelBeans);
                                        viewPager.setAdapter(pagerAdapter);
                                        // The tab strip receives the channels list and a callback
                                        // that scrolls the host list to the bottom.
                                        tabView.setViewPager(viewPager, channels, 1);
                                        tabView.setCallBack(new JrttTabView.CallBack() {
                                            @Override
                                            public void onCallBack() {
                                                scrollToBottom();
                                            }
                                        });

                                        // Page 0 is told onFirstShow directly, because a ViewPager
                                        // reports no page selection for its initial item.
                                        Fragment fragment = pagerAdapter.getItem(0);
                                        if (fragment instanceof JrttChannelFragment) {
                                            JrttChannelFragment streamFragment = (JrttChannelFragment) fragment;
                                            streamFragment.onFirstShow();
                                        }
                                        // Tag 1, which opens the channel editor, is set only now,
                                        // because that case reads the pager's current item.
                                        if (addButton != null) {
                                            addButton.setOnClickListener(StreamAdFragment.this);
                                            addButton.setTag(1);
                                        }

                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };
    private FrameLayout backLayout;
    private FrameLayout resetTopLayout;

    /**
     * @param streamMode true 显示首页和重置按钮，false 显示关闭和刷新按钮
     */
    public void setStreamMode(boolean streamMode) {
        // All four icons are hidden first, so only the pair chosen by streamMode remains visible.
        // Tags 9 and 10 in onClick decide their action by checking which pair is visible.
        setHomeVisibility(View.GONE);
        setResetTopVisibility(View.GONE);
        setCloseLeftVisibility(View.GONE);
        setRefreshRightTopVisibility(View.GONE);
        if (streamMode) {
            setHomeVisibility(View.VISIBLE);
            setResetTopVisibility(View.VISIBLE);
        } else {
            setCloseLeftVisibility(View.VISIBLE);
            setRefreshRightTopVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹出搜索框软键盘，输入框未初始化时延后到初始化时弹出
     */
    public void setCurrentPage() {
        // When the input exists, the focus and keyboard request is posted to run after the current
        // layout pass, and the flag is cleared. Otherwise the flag is set and initView replays
        // this call.
        boolean needMShowSoftInput = false;
        if (searchInput != null) {
            searchInput.post(new Runnable() {
                @Override
                public void run() {
                    searchInput.requestFocus();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput, 0);
                }
            });
        } else {
            needMShowSoftInput = true;
        }
        needShowSoftInput = needMShowSoftInput;
    }

    /**
     * 跳转到当前页面
     */
    public void setCurrentPage(int currentPage) {
        // Ignored before the pager exists; unlike pendingPosition, the request is not remembered.
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * 如果显示快手页面，获取快手页面的位置
     *
     * @return 快手页面的位置，如果没有显示快手页面，返回-1
     */
    public int getKSFragmentPosition() {
        // Returns the first KsStreamFragment position in channelBeans. buildChannelBeans uses it
        // only to tell the host whether such a page exists.
        if (channelBeans != null) {
            for (int i = 0; i < channelBeans.size(); i++) {
                StreamChannelBean bean = channelBeans.get(i);
                Fragment fragment = bean.getFragment();
                if (fragment instanceof KsStreamFragment) {
                    LogUtil.debug("StreamAdFragment", "getKSFragmentPosition: i=" + i);
                    return i;
                }
            }
        }
        return -1;
    }

    private void handleAdClick() {
        // A paid or cycle-paying user gets a confirm dialog that turns the stream ad off. Any
        // other user is routed to task-based or paid removal.
        boolean shouldHideAd = AesUtil.isPaid(mContext) || CyclePayUtil.isCyclePaying(appContext) || CyclePayUtil.isCyclePaying(appContext);
        if (shouldHideAd) {
            String closeForVipText = ResourceUtil2.getString(mContext, R.string.stream_close_for_vip);
            // Only one dialog at a time: a tap while it is showing does nothing.
            if (vipDialog != null && vipDialog.isShowing()) {
                return;
            }
            vipDialog = CustomNoticeDialogUtil.createCheckboxTextDialog(mContext, false, closeForVipText, false, ResourceUtil2.getString(mContext, R.string.disable), ResourceUtil2.getString(mContext, R.string.wont), new CustomNoticeDialogUtil.ClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    // The off flag is stored per user, keyed by "stream_ad_status" plus the user
                    // id in the "jrttStream" preferences. The host ListFragment is then told the
                    // ad is closed.
                    adStatus = PrefsHelper.getInstance().getUserId(mContext);
                    com.galtenor.kxqp.common.PrefsHelper.putBoolean(mContext, "jrttStream", "stream_ad_status" + adStatus, false);
                    FragmentActivity activity = getActivity();
                    LogUtil.debug("StreamAdFragment", "activity = " + activity);
                    if (activity != null && activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        Fragment mainFragment = mainActivity.getMainFragment();
                        LogUtil.debug("StreamAdFragment", "mainFragment = " + mainFragment);
                        if (mainFragment != null && mainFragment instanceof ListFragment) {
                            ListFragment listFragment = (ListFragment) mainFragment;
                            listFragment.onStreamAdClosed();
                        }
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, false, null);

            // Shown only while mContext is an Activity that is not finishing, since showing a
            // dialog on a finishing activity can throw.
            if (vipDialog != null && !vipDialog.isShowing() && mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (!activity.isFinishing()) {
                    vipDialog.show();
                }
            }
        } else {
            // Records the tap with event code 18000 and action 2 before choosing a path.
            DataReporter.getInstance().newEvent().setEventName("点击信息流【X】icon去广告").setCode(18000).setAction(2).build().send(mContext);
            // Task-based removal is tried first, and the ListFragment hears of it only when the
            // check succeeds. Otherwise, if payment is enabled, one of two pay screens opens
            // depending on SwipeConfig; if neither applies, nothing happens.
            if (SwipeConfig.canRemoveAdByTask(mContext)) {
                FreeFlagChecker.getInstance(mContext).checkFreeFlag(getActivity(), 5, new FreeFlagChecker.FreeFlagCallback() {
                    @Override
                    public void onSuccess(boolean success) {
                        if (success) {
                            FragmentActivity activity = getActivity();
                            if (activity != null && activity instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) activity;
                                Fragment mainFragment = mainActivity.getMainFragment();
                                LogUtil.debug("StreamAdFragment", "mainFragment = " + mainFragment);
                                if (mainFragment != null && mainFragment instanceof ListFragment) {
                                    ListFragment listFragment = (ListFragment) mainFragment;
                                    listFragment.onFreeFlagGranted();
                                }
                            }
                        }
                    }
                });
            } else if (AesUtil.isPayEnabled(appContext)) {
                Intent intent = new Intent();
                intent.setClass(appContext, SwipeConfig.useNewPayVip(appContext) ? NewPayVipActivity.class : PayMoreCountsActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted tap are dropped. Because of the absolute value,
        // a clock that moved back by less than 500 ms also drops the tap.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Every view routed here carries a numeric tag; its string form is parsed to pick the
        // case.
        int tag = Integer.parseInt(v.getTag().toString());
        ImageView refreshView = null;
        switch (tag) {
            case 1:
                // Passes the current page and resource 1 to the channel editor.
                int currentPos = viewPager.getCurrentItem();
                Intent intent = new Intent(appContext, JrttChannelActivity.class);
                intent.putExtra("currentItem", currentPos);
                intent.putExtra("resource", 1);
                startActivity(intent);
                break;
            case 2: //信息流返回顶部
                scrollToTop();
                break;
            case 3: //重置新闻列表
                resetTopNews();
                break;
            case 4:
                handleAdClick();
                break;
            case 5: //点击刷新icon
                LogUtil.debug("StreamAdFragment", "refresh");
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }
                refreshView = this.refreshButton;
                spinView(refreshView);
                // A null callback makes refreshChannels use the shared refreshCallback, which ends
                // the spin. If no shown channel page is found, the spin is ended at once.
                refreshChannels(null);
                break;
            case 6: //跳转百度
                try {
                    // Same search launch as the editor action, except that every exception is
                    // caught and printed here.
                    String url = CommonData.BAIDU_SEARCH_URL + URLEncoder.encode(searchInput.getText().toString(), "utf-8");
                    Intent startIntent = new Intent(mContext, AliWebViewActivity.class);
                    startIntent.putExtra("isRedPocketPage", true);
                    startIntent.putExtra("click_url", url);
                    startActivity(startIntent);
                } catch (Exception e) {
                    //进行错误处理
                    e.printStackTrace();
                }
                break;
            case 7:
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }
                refreshView = refreshIcon;
                spinView(refreshView);
                refreshChannels(null);
                break;
            case 8:
                if (searchInput != null) {
                    searchInput.setText("");
                }
                break;
            case 9: //点击X时
                // Close takes priority over home; home scrolls to the top only when close is
                // hidden.
                if (closeLeftIcon.getVisibility() == View.VISIBLE) {
                    handleAdClick();
                    break;
                }
                if (homeIcon.getVisibility() == View.VISIBLE) {
                    scrollToTop();
                }
                break;
            case 10: //点击刷新icon右上角刷新按钮或者重置新闻列表按钮
                // Refreshes when the refresh icon is shown, otherwise resets news when the
                // reset-top icon is shown; with neither visible, nothing happens.
                if (refreshRightTopIcon.getVisibility() == View.VISIBLE) {
                    if (refreshAnimator != null && refreshAnimator.isRunning()) {
                        return;
                    }
                    refreshView = refreshRightTopIcon;
                    spinView(refreshView);
                    refreshChannels(null);
                } else if (resetTopIcon.getVisibility() == View.VISIBLE) {
                    resetTopNews();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both context fields hold the host activity, which handleAdClick relies on when it checks
        // mContext for an Activity.
        mContext = getActivity();
        appContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without a parent, so the container's layout params are not applied here;
            // the container attaches the returned view.
            rootView = inflater.inflate(R.layout.jrtt_content_layout_for_stream, null);
            initView();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when inflation or initView threw; the exception is printed and the base
        // class's view is returned instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // Scrolls the host ListFragment's scroll view to the bottom and records stream state 1. It
        // does nothing outside MainActivity or when there is no scroll view.
        FragmentActivity activity = getActivity();
        LogUtil.debug("StreamAdFragment", "activity = " + activity);
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Fragment mainFragment = mainActivity.getMainFragment();
            LogUtil.debug("StreamAdFragment", "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof ListFragment) {
                ListFragment listFragment = (ListFragment) mainFragment;
                if (listFragment.getScrollView() != null) {
                    listFragment.getScrollView().fullScroll(View.FOCUS_DOWN);
                    listFragment.setStreamState(1);
                }
            }
        }
    }

    /**
     * 滚动到顶部
     */
    private void scrollToTop() {
        // Sets scroll flag 1 even when there is no scroll view, then scrolls to the top and
        // records stream state 0.
        FragmentActivity activity = getActivity();
        LogUtil.debug("StreamAdFragment", "activity = " + activity);
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Fragment mainFragment = mainActivity.getMainFragment();
            LogUtil.debug("StreamAdFragment", "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof ListFragment) {
                ListFragment listFragment = (ListFragment) mainFragment;
                listFragment.setScrollFlag(1);
                if (listFragment.getScrollView() != null) {
                    listFragment.getScrollView().fullScroll(View.FOCUS_UP);
                    listFragment.setStreamState(0);
                }
            }
        }
    }

    @Override
    public void onSwipeModeChanged() {
        // May run before or after the view exists. A null appContext means onCreate has not run,
        // and the status bar and title background are looked up on demand.
        LogUtil.debug("StreamAdFragment", "changeStyle: " + statusBarView + ", " + appContext + ", " + rootView + ", " + titleBarBg);
        if (appContext == null) {
            return;
        }
        if (statusBarView == null) {
            if (rootView != null) {
                statusBarView = rootView.findViewById(R.id.custom_status_bar_stream);
            }
        }
        if (titleBarBg == null) {
            if (rootView != null) {
                titleBarBg = rootView.findViewById(R.id.ll_title_bar_bg);
            }
        }
        ViewUtil.applyDrawable(titleBarBg, BlueThemeUtil.getDrawable(appContext, "bg_status"), "ll_title_bar_bg");
        if (statusBarView != null) {
            ViewUtil.setBackgroundColor(statusBarView, BlueThemeUtil.getColor(appContext, "add_title_bg"), "status_bar");
        }
        ViewUtil.setBackgroundColor(searchTitle, BlueThemeUtil.getColor(appContext, "add_title_bg"), "rl_search_title");
        ViewUtil.applyDrawable(inputLayout, BlueThemeUtil.getDrawable(appContext, "edit_search_bg"), "ll_input");
    }

    @Override
    public void onDestroyView() {
        // Pushes the current scrollOffset to every channel page, so each holds the latest value.
        super.onDestroyView();
        if (channelBeans != null) {
            for (StreamChannelBean bean : channelBeans) {
                JrttChannelFragment fragment = bean.getJrttChannelFragment();
                if (fragment != null) {
                    fragment.setScrollOffset(scrollOffset);
                }
            }
        }
        viewCreated2 = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.debug("StreamAdFragment", "onResume: ");
        super.onResume();
        // The title colour is reapplied on every resume.
        View jrttStreamTitle = ViewUtil.findView(R.id.jrttStreamTitle, rootView);
        ViewUtil.setBackgroundColor(jrttStreamTitle, BlueThemeUtil.getColor(mContext, "stream_ad_title"), "top");
        // Applies a changed channel list using the static channels as already set elsewhere, not
        // reloaded here. An existing adapter is notified, otherwise a new one is created. The flag
        // is cleared only after the rebuild.
        if (isChannelListChanged && viewPager != null && channels != null && channels.size() > 0) {
            Log.v("StreamAdFragment", "isUserChannelListChanged>>>>" + isChannelListChanged);
            buildChannelBeans();
            if (pagerAdapter == null) {
                pagerAdapter = new StreamPagerAdapter(getChildFragmentManager(), channelBeans);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            tabView.setViewPager(viewPager, channels, 1);
            tabView.setCallBack(new JrttTabView.CallBack() {
                @Override
                public void onCallBack() {
                    scrollToBottom();
                }
            });
            isChannelListChanged = false;
        }

        if (viewPager != null) {
            currentPosition = viewPager.getCurrentItem();
            // pendingPosition is applied once and reset; for example, pending 3 with current item
            // 0 moves the pager to page 3.
            if (currentPosition != pendingPosition && pendingPosition != -1) {
                viewPager.setCurrentItem(pendingPosition);
                pendingPosition = -1;
            }
        }
    }

    /**
     * Offset in pixels of the stream within the host's scroll. The scroll listener compares it
     * with the title bar's screen y, and it is passed to every JrttChannelFragment.
     */
    private int scrollOffset = 0;

    public void setScrollOffset(int scrollOffset) {
        // Propagates only when the value changes; pages built later receive it in
        // buildChannelBeans.
        if (this.scrollOffset != scrollOffset) {
            this.scrollOffset = scrollOffset;
            if (channelBeans != null) {
                for (StreamChannelBean bean : channelBeans) {
                    JrttChannelFragment fragment = bean.getJrttChannelFragment();
                    if (fragment != null) {
                        fragment.setScrollOffset(scrollOffset);
                    }
                }
            }
        }
    }

    /**
     * Refreshes each JrttChannelFragment page that reports isShowing. A caller-supplied callback
     * goes only to the first such page, and the method then returns. With null, the shared
     * refreshCallback is created once and reused; it ends a running animator 500 ms after the page
     * completes.
     */
    public void refreshChannels(DialogCallback callBack) {
        boolean refreshed = false;
        if (channelBeans != null) {
            for (StreamChannelBean bean : channelBeans) {
                JrttChannelFragment channelFragment = bean.getJrttChannelFragment();
                if (channelFragment != null && channelFragment.isShowing()) {
                    if (callBack != null) {
                        channelFragment.refresh(callBack);
                        return;
                    }
                    if (refreshCallback == null) {
                        refreshCallback = new DialogCallback() {
                            @Override
                            public void onComplete() {
                                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // refreshAnimator is read when this runnable runs, so
                                            // it ends whichever animator is current at that
                                            // moment.
                                            refreshAnimator.end();
                                        }
                                    }, 500);
                                }
                            }
                        };
                    }
                    channelFragment.refresh(refreshCallback);
                    refreshed = true;
                }
            }
        }
        // Only for internal calls (null callback) does finding no shown page stop the spin at
        // once.
        if (!refreshed && callBack == null && refreshAnimator != null) {
            refreshAnimator.end();
        }
    }
}
