/*
 * Lets the user pick the launcher icon from the list AppIconUtil returns, showing the choices in a
 * grid and the current pick inside a mock desktop preview. initViews must run before initData,
 * because initData changes sureButton and attaches adapters to the recyclers that initViews looks
 * up. The preview list holds six fixed sample icons plus a last entry that mirrors the selection;
 * tapping a grid item rewrites that entry and enables confirm only when the chosen component is
 * not already active. Confirming opens a one-button dialog whose button applies the selection and
 * rebuilds both lists through initData.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.widget.recycler.CommonAdapter;
import com.galtenor.kxqp.widget.recycler.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChangeAppIconActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView appIconRecycler;
    private RecyclerView previewRecycler;
    private TextView sureButton;
    /**
     * Set to the activity itself in onCreate before initViews and initData run, since both use it
     * for layout managers, resources and Glide.
     */
    private Context context;
    /**
     * appIconAdapter's data list is the one passed to AppIconUtil.applyIcon, so the selected flags
     * in it carry the user's choice.
     */
    private CommonAdapter<AppIconUtil.IconInfo> appIconAdapter, previewAdapter;


    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        appIconRecycler = findViewById(R.id.app_icon_recycler);
        // Both grids show four icons per row.
        appIconRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        previewRecycler = findViewById(R.id.preview_app_icon_recycler);
        previewRecycler.setLayoutManager(new GridLayoutManager(context, 4));

        sureButton = findViewById(R.id.sure_commit);
        sureButton.setOnClickListener(this);
        // The preview area's backdrop is fetched as a bitmap and set as the layout background once
        // it arrives; until then the layout keeps the background from its XML.
        Glide.with(context).asBitmap().load("https://oss.example/app_img/71/1608605073126530.png").into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ViewUtil.setBackground(findViewById(R.id.preview_layout), new BitmapDrawable(context.getResources(), resource), "preview_layout");
            }
        });
    }

    private void initData() {
        Log.d("ChangeAppIconActivity", "initData: ");
        // The selected flag on each entry decides below whether confirm starts enabled and which
        // icon fills the preview's last slot.
        List<AppIconUtil.IconInfo> iconList = AppIconUtil.getIconList(context);
        List<AppIconUtil.IconInfo> previewIconList = new ArrayList<>();
        // Six sample entries fill the desktop preview. The seventh, appended below, is the slot
        // the grid's click handler overwrites.
        previewIconList.add(new AppIconUtil.IconInfo(R.drawable.icon_market, getString(R.string.app_market)));
        previewIconList.add(new AppIconUtil.IconInfo(R.drawable.icon_file_manager, getString(R.string.file_manager)));
        previewIconList.add(new AppIconUtil.IconInfo(R.drawable.icon_gallery, getString(R.string.gallery)));
        previewIconList.add(new AppIconUtil.IconInfo(R.drawable.icon_new_user, getString(R.string.new_user_guide)));
        previewIconList.add(new AppIconUtil.IconInfo(R.drawable.icon_wechat, getString(R.string.wx)));
        previewIconList.add(new AppIconUtil.IconInfo(R.drawable.icon_qq, getString(R.string.qq)));
        // The icon currently in use is appended to the desktop preview; if none is selected, the first one is preselected
        boolean hasNotDisableIcon = true;
        for (AppIconUtil.IconInfo iconItem : iconList) {
            if (iconItem.selected) {
                // A flagged entry is the icon already applied, so confirm starts disabled and
                // greyed.
                sureButton.setEnabled(false);
                sureButton.setTextColor(getResources().getColor(R.color.color_555555));
                previewIconList.add(new AppIconUtil.IconInfo(iconItem.iconRes, iconItem.name));
                hasNotDisableIcon = false;
                break;
            }
        }
        // When nothing is selected, the first choice is preselected, shown in the preview's last
        // slot, and "sure" is enabled. This needs iconList to be non-empty, or get(0) throws.
        if (hasNotDisableIcon) {
            // The flag is set on the shared list, so the grid's check mark appears on the first
            // item.
            iconList.get(0).selected = true;
            previewIconList.add(new AppIconUtil.IconInfo(iconList.get(0).iconRes, iconList.get(0).name));
            sureButton.setEnabled(true);
            sureButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
        appIconAdapter = new CommonAdapter<AppIconUtil.IconInfo>(context, R.layout.item_change_app_icon, iconList) {
            @Override
            public void convert(CommonViewHolder holder, int position) {
                AppIconUtil.IconInfo iconItem = mDatas.get(position);
                holder.getView(R.id.item_app_icon).setBackgroundResource(iconItem.iconRes);
                TextView itemAppName = (TextView) holder.getView(R.id.item_app_name);
                itemAppName.setText(iconItem.name);
                // Only the flagged item shows its check mark, so after a tap clears all flags and
                // sets one, exactly one mark is drawn.
                holder.getView(R.id.item_checked).setVisibility(iconItem.selected ? View.VISIBLE : View.GONE);
                holder.convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("ChangeAppIconActivity", "onBindViewHolder onClick: " + iconItem);
                        // Clears every flag first. For example, tapping the third item while the
                        // first is marked leaves only the third marked.
                        for (AppIconUtil.IconInfo item : getDatas()) {
                            item.selected = false;
                        }
                        List<AppIconUtil.IconInfo> list = previewAdapter.getDatas();
                        // The last preview entry is changed in place, so the preview keeps seven
                        // entries. This relies on initData having appended that entry last.
                        list.get(list.size() - 1).setIconRes(iconItem.iconRes);
                        list.get(list.size() - 1).setName(iconItem.name);
                        previewAdapter.notifyDataSetChanged();
                        // The grid is redrawn only when the tapped item was not already flagged.
                        if (!iconItem.selected) {
                            iconItem.selected = true;
                            notifyDataSetChanged();
                        }
                        // Enabled explicitly, or by default in the manifest: this icon is already the active one
                        if (AppIconUtil.isActive(context, new ComponentName(getPackageName(), iconItem.componentName))) {
                            sureButton.setEnabled(false);
                            sureButton.setTextColor(getResources().getColor(R.color.color_555555));
                        } else {
                            sureButton.setEnabled(true);
                            sureButton.setTextColor(getResources().getColor(R.color.color_ffffff));
                        }

                    }
                });
            }
        };
        appIconRecycler.setAdapter(appIconAdapter);

        // The preview adapter draws only name and icon and attaches no click handling.
        previewAdapter = new CommonAdapter<AppIconUtil.IconInfo>(context, R.layout.item_app_icon_on_desktop, previewIconList) {
            @Override
            public void convert(CommonViewHolder holder, int position) {
                AppIconUtil.IconInfo iconItem = mDatas.get(position);
                TextView previewAppName = (TextView) holder.getView(R.id.preview_app_name);
                ImageView previewIconView = (ImageView) holder.getView(R.id.preview_icon_img);
                previewAppName.setText(iconItem.name);
                previewIconView.setBackgroundResource(iconItem.iconRes);
            }
        };
        previewRecycler.setAdapter(previewAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure_commit) {
            // The left button is hidden, so onClickLeft is left empty and only the right button
            // does any work.
            final Dialog dialogUserMessage = new CustomNoticeDialogUtil.NoticeDialogBuilder()
                    .setHideLeftButton(true)
                    .setTitle(getString(R.string.app_icon_has_changed))
                    .setContent(getString(R.string.change_app_icon_dialog))
                    .setContentLeftAligned(true)
                    .setRightButtonBackground(R.drawable.user_button_bg_selector)
                    .setRightButtonText(getString(R.string.sure))
                    .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {

                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // applyIcon receives the whole list with its selected flags. initData
                            // then reloads the icon list and builds new adapters, so the grid,
                            // preview and confirm button show the state after the change.
                            AppIconUtil.applyIcon(context, ChangeAppIconActivity.this.appIconAdapter.getDatas());
                            initData();
                            ToastUtil.show(context, R.string.app_icon_has_changed);
                        }
                    })
                    .show(context);
            // The dialog returned by the builder is shown only when one was returned.
            if (dialogUserMessage != null) {
                dialogUserMessage.show();
            }
        } else if (id == R.id.back) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Writes false under guide_calculator_launcher in the user_phone_info preferences each
        // time this screen is created.
        PrefsHelper.putBoolean(this, "user_phone_info", "guide_calculator_launcher", false);
        // The content view has to be set before initViews, whose findViewById calls need the
        // inflated layout.
        setContentView(R.layout.activity_change_app_icon);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
