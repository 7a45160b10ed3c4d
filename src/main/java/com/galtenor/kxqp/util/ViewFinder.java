package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.View;

/** Finds a view and tags it with the number that the screen's click handler switches on. */
public class ViewFinder {
    private static final ViewFinder INSTANCE = new ViewFinder();

    public static ViewFinder getInstance(Context context) {
        return INSTANCE;
    }

    public View findView(View root, int id, int tag) {
        View view = root.findViewById(id);
        view.setTag(tag);
        return view;
    }
}
