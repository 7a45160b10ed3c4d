package com.galtenor.kxqp.platforms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.splash.SplashAdManager;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.ListFragment;
import com.galtenor.kxqp.ui.minify.view.RoofViewController;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.StartOrAddAppCheckUtil;
import com.galtenor.kxqp.util.StoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main grid: one tile per app of the clone space, then the add tile (the add-limit tile once
 * an unpaid user has reached the limit), then the private-space tile.
 */
public class AppShortcutGridAdapter extends AppListAdapter {

    /** Apps recommended on the grid; the add screen drops those it adds. */
    public static List<AppInfo> recommNum = new ArrayList<>();

    final Context mContext;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    boolean isDeleState;
    final long[] antiDoubleClick = new long[2];
    private final List<GaltenorAppInfo> apps = new ArrayList<>();
    /** The tile being dragged to the roof after a long press, or null. */
    private GaltenorAppInfo dragging;

    public AppShortcutGridAdapter(Context context, ListFragment fragment) {
        this.mContext = context;
        setmFragment(fragment);
    }

    @Override
    public void addList(List<GaltenorAppInfo> list) {
        apps.clear();
        apps.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position < apps.size() ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Whether an unpaid user without the free flag already has as many apps as allowed. */
    boolean isAddLimited() {
        return apps.size() >= SwipeConfig.getFreeAppLimit(mContext) && !CyclePayUtil.isVip(mContext)
                && !PrefsHelper.getInstance().hasFreeFlag(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_app_tile, parent, false);
        ImageView icon = view.findViewById(R.id.tile_icon);
        TextView name = view.findViewById(R.id.tile_name);
        view.setOnLongClickListener(null);
        view.setOnTouchListener(null);
        if (position < apps.size()) {
            final GaltenorAppInfo app = apps.get(position);
            icon.setImageBitmap(StoreUtil.getAppIcon(app, mContext));
            name.setText(app.getAppName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startApp(app);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (StoreUtil.checkEditing(mContext)) {
                        return false;
                    }
                    dragging = app;
                    RoofViewController.getInstance().setFlags(mContext, 2);
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return dragging == app && onDrag(app, event);
                }
            });
        } else if (position == apps.size()) {
            icon.setImageResource(R.drawable.tile_add_bg);
            name.setText(R.string.add_app);
            view.setOnClickListener(isAddLimited() ? new AppShortcutGridAdapter$20(this, apps) : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StoreUtil.checkEditing(mContext)) {
                        mContext.startActivity(new Intent(mContext, AddPrivGameActivity.class));
                    }
                }
            });
        } else {
            icon.setImageResource(R.drawable.tile_priv_bg);
            name.setText(R.string.priv_space);
            view.setOnClickListener(new AppShortcutGridAdapter$38(this));
        }
        return view;
    }

    /** A drag to the roof: the roof follows the finger; the drop acts on the app, then the roof closes. */
    private boolean onDrag(final GaltenorAppInfo app, MotionEvent event) {
        final RoofViewController roof = RoofViewController.getInstance();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            roof.onTouchMove((int) event.getRawX(), (int) event.getRawY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = null;
            roof.notifySelection(new RoofViewController.Callback() {
                @Override
                public void onAction(int action) {
                    getmFragment().refreshData();
                    getmFragment().refreshViews();
                }

                @Override
                public void onItemClick(int x, int y, int position) {
                    roof.performAction(mContext, this, app, position);
                }
            });
            roof.setFlags(mContext, 4);
        }
        return true;
    }

    /** Shows the app's special tip first when the stored config names one. */
    void startApp(final GaltenorAppInfo app) {
        if (StoreUtil.checkEditing(mContext)) {
            return;
        }
        StartAppConfigBean.DataBean.TipBean tip = StartOrAddAppCheckUtil.getTipToShow(mContext, app.getAppPackageName());
        if (tip == null) {
            launch(app);
            return;
        }
        Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(mContext, StartOrAddAppCheckUtil.buildTipDialog(tip, mContext,
                new StartOrAddAppCheckUtil.ClickListener() {
                    @Override
                    public void onClick() {
                        launch(app);
                    }
                }, app.getAppPackageName()));
        if (dialog != null) {
            dialog.show();
        }
    }

    private void launch(GaltenorAppInfo app) {
        AppLaunchDispatcher dispatcher = new AppLaunchDispatcher(mContext);
        dispatcher.setTimeFlags(SplashAdManager.isAdTime(mContext, false), false);
        dispatcher.startApp(app, false);
    }
}
