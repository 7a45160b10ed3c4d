package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.File;

/**
 * Round app icons through Glide.
 */
public class GlideUtil {

    /** The clone's icon file, round, as the view's background; the installed app's icon when it fails. */
    public static void setUseAppIconAsRoundBackground(Context context, GaltenorAppInfo info, ImageView view) {
        Glide.with(context).load(new File(info.getIconPath())).error(appIcon(context, info.getAppPackageName()))
                .circleCrop().into(new CustomViewTarget<ImageView, Drawable>(view) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        getView().setBackground(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        getView().setBackground(errorDrawable);
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                    }
                });
    }

    /** The installed app's icon, round. */
    public static void setRoundUseAppIcon(Context context, String pkg, ImageView view) {
        Glide.with(context).load(appIcon(context, pkg)).circleCrop().into(view);
    }

    private static Drawable appIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }
}
