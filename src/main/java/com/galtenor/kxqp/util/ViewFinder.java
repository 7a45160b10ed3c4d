package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.View;

/**
 * Finds a screen's views; the forms with a tag set it on the view, and the click handlers read it
 * back to tell the views apart.
 */
public class ViewFinder {

    private final Context context;

    private ViewFinder(Context context) {
        this.context = context;
    }

    public static ViewFinder getInstance(Context context) {
        return new ViewFinder(context);
    }

    public View findView(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    /** Finds the view and tags it with {@code tag}. */
    public View findView(View root, int id, int tag) {
        View view = findView(id, root);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    public View findViewWithTag(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public View findAndTag(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    /** Finds the view by its id's name and tags it. */
    public View findViewByName(View root, String idName, int tag) {
        return findView(root, context.getResources().getIdentifier(idName, "id", context.getPackageName()), tag);
    }
}
