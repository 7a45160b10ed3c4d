package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.spush.bean.PushMessage;
import com.galtenor.kxqp.push.handler.PushMessageHandler;

import java.util.List;

/**
 * The information centre's message list as its screen drives it: the messages shown, the
 * manage (delete) button, and the calls the screen makes.
 */
public abstract class InfoListPresenter {

    public interface DeleteCallback {
        void onDeleted();
    }

    /** The messages shown, newest first; null until the first load ends. */
    List<PushMessage> infoItems;
    /** The button that switches delete mode; the screen hides it when there is nothing to manage. */
    View manageView;

    public abstract void setMessageHandler(PushMessageHandler handler);

    /** Builds the screen's views in the activity and loads the messages. */
    public abstract void attach(Activity activity);

    public abstract void setDeleteCallback(DeleteCallback callback);

    public abstract void handleBackPressed();

    /** A tap on a message's notification while the screen is open. */
    public abstract void handleNewIntent(Intent intent);
}
