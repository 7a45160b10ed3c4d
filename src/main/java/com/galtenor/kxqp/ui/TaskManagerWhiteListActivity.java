/*
 * Shows the user's installed apps, gathered across every uid up to PlatSdk.getMaxUid, in two
 * groups: apps already in the task-manager white list and apps not in it. loadAppLists splits the
 * apps by whether their "package_uid" key is in WhiteListManager's keys, and it records each app's
 * global load order in appIndexMap. The adapter renders addedApps first and then unlistedApps.
 * Tapping a row moves the app to the other list at its original relative position through
 * insertSorted. onStop writes addedApps back through WhiteListManager, so changes persist whenever
 * the screen stops.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.BitmapCache;
import com.galtenor.kxqp.swipe.icon.IconLoader;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.WhiteListManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskManagerWhiteListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private ListView listView;
    /**
     * Apps whose "package_uid" key was found in whiteListKeys at load time; tapping rows moves
     * entries between this list and unlistedApps.
     */
    private List<GaltenorAppInfo> addedApps;
    private List<GaltenorAppInfo> unlistedApps; // 选中与未选中的分为一组

    /**
     * 记录初始状态下App的index，移动列表项时按此顺序插入
     * */
    private HashMap<GaltenorAppInfo, Integer> appIndexMap;

    /**
     * Keys have the form package name + "_" + uid, as built in loadAppLists.
     */
    private List<String> whiteListKeys;
    private Resources resources;
    private String packageName;
    private int exitAnim;
    private View emptyView;

    /**
     * Resolves a view by its resource entry name in this package; getIdentifier yields 0 for an
     * unknown name, so the result can be null and callers must check it.
     */
    private View findViewByIdName(String name) {
        int id = resources.getIdentifier(name, "id", packageName);
        View view = null;
        if (id > 0) {
            view = findViewById(id);
        }
        return view;
    }

    /**
     * 初始化已添加与未添加的list数据
     */
    private void loadAppLists() {
        appIndexMap = new HashMap<>();
        whiteListKeys = WhiteListManager.getInstance(context).getWhiteListKeys();
        addedApps = new ArrayList<>();
        unlistedApps = new ArrayList<>();
        // loop is one counter shared across all uids, so each app gets a unique ordinal in load
        // order, e.g. uid 0 apps get 0..4 and the first uid 1 app gets 5.
        int loop = 0, maxUid = PlatSdk.getMaxUid(context);
        // The bound is maxUid + 1, so maxUid itself is included.
        for (int uid = 0; uid < maxUid + 1; uid++) {
            List<GaltenorAppInfo> list = InitialData.getInstance(context).getMDownloadedAppList(-1, uid);
            for (GaltenorAppInfo info : list) {
                appIndexMap.put(info, loop++);
                // For example, package "pkg" under uid 1 gives the key "pkg_1".
                String whiteListKey = info.getAppPackageName() + "_" + info.getUid();
                boolean isWhiteListIncludeIt = whiteListKeys.indexOf(whiteListKey) != -1;
                if (isWhiteListIncludeIt) {
                    addedApps.add(info);
                } else {
                    unlistedApps.add(info);
                }
            }
        }
    }

    /**
     * The tag selects the branch in onClick; a null view (name not found) is skipped silently.
     */
    private void bindClickTag(View view, int tag) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
        view.setTag(tag);
    }

    private void initViews() {
        listView = (ListView) findViewByIdName("white_listView");
        emptyView = findViewByIdName("add_no_app_layout");
        backButton = (ImageView) findViewByIdName("iv_back");

        bindClickTag(backButton, 0);

        // The empty layout is used only when both groups are empty; this path returns before any
        // adapter is set or exitAnim is assigned.
        if ((addedApps == null || addedApps.size() == 0)
                && (unlistedApps == null || unlistedApps.size() == 0)) {
            if (listView != null && emptyView != null) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (listView != null && emptyView != null) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        WhiteListAdapter adapter = new WhiteListAdapter();
        listView.setAdapter(adapter);

        exitAnim = R.anim.slide_right_out;
    }

    /**
     * Inserts info before the first element whose appIndexMap ordinal is larger, keeping the list
     * in original load order. For example, with ordinals [2,5,9], inserting 7 stops at 9 and gives
     * [2,5,7,9]; inserting 10 reaches the last element (9 < 10) and appends. Both info and every
     * list element must have an entry in appIndexMap.
     */
    public void insertSorted(List<GaltenorAppInfo> list, GaltenorAppInfo info) {
        if (list == null || info == null) {
            return;
        }
        if (list.size() > 0) {
            int selectValue = appIndexMap.get(info);
            int currentValue;
            for(int i=0;i<list.size();i++) {
                currentValue = appIndexMap.get(list.get(i));
                // Every existing element comes after info, so info goes to the head.
                if(i==0&&currentValue>selectValue){
                    list.add(0, info);
                    break;
                }
                // On the last element with a smaller ordinal, no later slot exists, so info is
                // appended.
                if(i==list.size()-1&&currentValue<selectValue){
                    list.add(info);
                    break;
                }
                if(currentValue>selectValue){
                    list.add(i, info);
                    break;
                }
            }
        } else {
            list.add(info);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed through toString, so an Integer tag from bindClickTag works; only tag
        // 0 (back) has an action.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resources = getResources();
        packageName = getPackageName();
        // The layout is looked up by name through BlueThemeUtil rather than by a fixed R id.
        setContentView(BlueThemeUtil.getLayoutIdentifier(context, "activity_task_white_list"));
        // The lists must be loaded before initViews, because initViews tests them for emptiness
        // and the adapter reads them.
        loadAppLists();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The white list is saved from addedApps on every stop, so row toggles persist without an
        // explicit save action.
        WhiteListManager.getInstance(context).saveWhiteList(addedApps);
    }

    /**
     * Caches the row's subviews on the row view's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout categoryLayout;
        TextView categoryText;
        ImageView appIconView, checkBoxView;
        TextView appNameText;
        View gapView;
        RelativeLayout itemLayout;
    }

    class WhiteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Positions 0..added-1 map to addedApps, and the rest map to unlistedApps offset by
            // added size.
            return addedApps.size() + unlistedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled view is reused only when its tag is already a ViewHolder; otherwise a new
            // row is inflated.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                int id = R.layout.task_white_list_item;
                convertView = LayoutInflater.from(context).inflate(id, null);
                holder = new ViewHolder();
                holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.ll_category);
                holder.gapView = convertView.findViewById(R.id.view_gap);
                holder.categoryText = (TextView) convertView.findViewById(R.id.textView_category);
                holder.appIconView = (ImageView) convertView.findViewById(R.id.iv_appIcon);
                holder.appNameText = (TextView) convertView.findViewById(R.id.tv_appName);
                holder.checkBoxView = (ImageView) convertView.findViewById(R.id.iv_checkBox);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            GaltenorAppInfo appInfo = null;
            // With 3 added and 4 unlisted apps, positions 0–2 show added apps, and position 3
            // shows unlistedApps[0].
            if (position < addedApps.size()) {
                appInfo = addedApps.get(position);
                ViewUtil.setBackgroundResource(holder.checkBoxView, BlueThemeUtil.getDrawableId(context, "task_checkbox_on"), "iv_checkBox");
                // The "already added" header appears only on the first row of the added group.
                if (position == 0) {
                    holder.categoryLayout.setVisibility(View.VISIBLE);
                    int id = R.string.already_added;
                    holder.categoryText.setText(id);
                } else {
                    holder.categoryLayout.setVisibility(View.GONE);
                }
                holder.gapView.setVisibility(View.GONE);
            } else {
                appInfo = unlistedApps.get(position - addedApps.size());
                int drawableId = ResourceUtil.getIdOfDrawable(context, "task_checkbox_off");
                holder.checkBoxView.setBackgroundResource(drawableId);
                // The first unlisted row carries the "not added" header. Its gap view is hidden
                // when it is also position 0, i.e. when addedApps is empty.
                if (position == addedApps.size()) {
                    holder.categoryLayout.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.gapView.setVisibility(View.GONE);
                    }else{
                        holder.gapView.setVisibility(View.VISIBLE);
                    }
                    int id = R.string.not_added;
                    holder.categoryText.setText(id);
                } else {
                    holder.categoryLayout.setVisibility(View.GONE);
                }
            }
            // Icon sources are tried in order: the bitmap held on the info (applied only on API
            // 16+), then BitmapCache by icon path, then IconLoader for a path without a file
            // separator, else Glide.
            if (appInfo.getAppIcon() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.appIconView.setBackground(new BitmapDrawable(resources, appInfo.getAppIcon()));
                }
            }else {
                Bitmap icon = BitmapCache.getInstance(context).get(appInfo.getIconPath());
                if(icon != null){
                    holder.appIconView.setBackgroundDrawable(new BitmapDrawable(icon));
                }else {
                    if (!appInfo.getIconPath().contains(File.separator)) {
                        Drawable drawable = IconLoader.getDrawable(context, appInfo.getIconPath());
                        holder.appIconView.setBackgroundDrawable(drawable);
                    } else {
                        GlideUtil.setUseAppIconAsRoundBackground(context, appInfo, holder.appIconView);
                    }
                }
            }
            String appNameText;
            // A uid above 0 gets a suffix of uid + 1; for example, uid 1 shows "Name 2".
            if (appInfo.getUid() == 0) { //uid从0开始。所以0时不加上标志
                appNameText = appInfo.getAppName();
            } else {
                appNameText = appInfo.getAppName() + " " + (appInfo.getUid() + 1);
            }
            holder.appNameText.setText(appNameText);

            // position is captured when the row is bound; notifyDataSetChanged rebinds every
            // visible row, so the listeners are refreshed after each move.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < addedApps.size()) {
                        // The app is removed from one group and placed into the other at its
                        // original ordinal position.
                        insertSorted(unlistedApps, addedApps.remove(position));
                    } else {
                        insertSorted(addedApps, unlistedApps.remove(position - addedApps.size()));
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

}
