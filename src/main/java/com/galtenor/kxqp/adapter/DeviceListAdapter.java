package com.galtenor.kxqp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.server.DeviceSearcher;

import java.util.List;

/** The new devices that the search found: name and address, the selected one marked. */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    private List<DeviceSearcher.DeviceEntry> list;

    public DeviceListAdapter(Context context, List<DeviceSearcher.DeviceEntry> list) {
        this.context = context;
        this.list = list;
    }

    public List<DeviceSearcher.DeviceEntry> getList() {
        return list;
    }

    public void setList(List<DeviceSearcher.DeviceEntry> list) {
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_move_device, parent, false);
        }
        DeviceSearcher.DeviceEntry entry = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(entry.getName());
        ((TextView) convertView.findViewById(R.id.tv_device_ip)).setText(entry.getIp());
        ((RadioButton) convertView.findViewById(R.id.rb_device)).setChecked(entry.isSelected());
        return convertView;
    }
}
