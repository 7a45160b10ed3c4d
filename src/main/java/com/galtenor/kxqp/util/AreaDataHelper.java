package com.galtenor.kxqp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.ui.view.WheelView.AreaItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The profile's area and job data (assets/area.json: provinces with their cities, and jobs), and
 * the wheel pickers that choose from it.
 */
public class AreaDataHelper {

    public interface AreaCallback {
        void onCancel(Dialog dialog);

        void onSelected(Dialog dialog, AreaItem... selected);
    }

    /** The data's JSON text; "" when it can't be read. */
    public static String readAreaJson(Context context) {
        try (InputStream in = context.getAssets().open("area.json")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.debug("AreaDataHelper", "area data: " + e);
            return "";
        }
    }

    /** A province wheel and a wheel of the shown province's cities; OK hands on both. */
    public static void showAreaPicker(Context context, final Map<AreaItem, List<AreaItem>> areas, AreaCallback callback) {
        final WheelView province = new WheelView(context);
        final WheelView city = new WheelView(context);
        province.setItems(new ArrayList<>(areas.keySet()));
        city.setItems(areas.get(province.getSelected()));
        province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                city.setItems(areas.get(province.getSelected()));
            }
        });
        show(context, callback, province, city);
    }

    /** One wheel of the items; OK hands on the one shown. */
    public static void showListPicker(Context context, List<AreaItem> items, AreaCallback callback) {
        WheelView wheel = new WheelView(context);
        wheel.setItems(items);
        show(context, callback, wheel);
    }

    private static void show(Context context, final AreaCallback callback, final WheelView... wheels) {
        LinearLayout row = new LinearLayout(context);
        for (WheelView wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context).setView(row)
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onCancel(dialog[0]))
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    AreaItem[] selected = new AreaItem[wheels.length];
                    for (int i = 0; i < wheels.length; i++) {
                        selected[i] = wheels[i].getSelected();
                    }
                    callback.onSelected(dialog[0], selected);
                })
                .show();
    }
}
