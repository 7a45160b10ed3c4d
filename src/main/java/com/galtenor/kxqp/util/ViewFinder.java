package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.View;

/**
 * Finds views in a layout and tags them with the number their click handler switches on.
 */
public class ViewFinder {

    private static final ViewFinder INSTANCE = new ViewFinder();

    public static ViewFinder from(Context context) {
        return INSTANCE;
    }

    public View find(View root, int id, int tag) {
        View view = root == null ? null : root.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }
}
