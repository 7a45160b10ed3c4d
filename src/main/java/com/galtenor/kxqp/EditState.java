package com.galtenor.kxqp;

import android.widget.AdapterView;

/**
 * The main grid's edit state: dragging, the tile being edited, choosing apps to add.
 */
public class EditState {

    public static boolean isEditing;
    public static int editPosition = AdapterView.INVALID_POSITION;
    public static boolean isSelectingToAdd;
    /** An edit is under way on the main screen. */
    public static boolean active;
}
