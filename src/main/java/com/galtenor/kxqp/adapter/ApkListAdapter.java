package com.galtenor.kxqp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.bean.ApkBean;
import com.galtenor.kxqp.main.R;

import java.util.ArrayList;
import java.util.List;

/** The APKs of the import dialog: icon, name and a tick. */
public class ApkListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ApkBean> list;

    public ApkListAdapter(Context context, ArrayList<ApkBean> list) {
        this.context = context;
        this.list = list;
    }

    public List getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_move_apk, parent, false);
        }
        ApkBean bean = list.get(position);
        ImageView icon = convertView.findViewById(R.id.iv_apk_icon);
        icon.setImageBitmap(bean.getIconPath() == null ? null : BitmapFactory.decodeFile(bean.getIconPath()));
        ((TextView) convertView.findViewById(R.id.tv_apk_name)).setText(bean.getName());
        ((CheckBox) convertView.findViewById(R.id.cb_apk)).setChecked(bean.isChecked());
        return convertView;
    }
}
