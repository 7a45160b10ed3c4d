package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.StoreUtil;

import java.util.List;

/**
 * Shows the icon of the first app of the list (the app the lock screen guards).
 */
public class PreviewImageView extends ImageView {

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmDatas(List<GaltenorAppInfo> datas) {
        GaltenorAppInfo app = datas == null || datas.isEmpty() ? null : datas.get(0);
        if (app == null) {
            setImageResource(R.drawable.default_icon);
        } else {
            setImageBitmap(StoreUtil.getAppIcon(app, getContext()));
        }
    }
}
