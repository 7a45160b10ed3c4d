package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel that turns through a list of items (a province, a city, a job) and tells the one shown.
 */
public class WheelView extends NumberPicker {

    /** One entry of the area and job data: its kind ("province", "city", "job"), name and id. */
    public static class AreaItem {
        public String type;
        public String name;
        public String id;
    }

    private List<AreaItem> items;

    public WheelView(Context context) {
        super(context);
        setWrapSelectorWheel(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setItems(List<AreaItem> items) {
        this.items = items;
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, names.length - 1));
        setDisplayedValues(names.length == 0 ? null : names);
        setValue(0);
    }

    /** The item shown; null for an empty wheel. */
    public AreaItem getSelected() {
        return items.isEmpty() ? null : items.get(getValue());
    }
}
