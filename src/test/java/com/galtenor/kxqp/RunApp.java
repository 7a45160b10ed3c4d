package com.galtenor.kxqp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test: starts the launcher activity under Robolectric, follows each
 * activity it starts, prints each screen's view tree (and a showing dialog's) and writes
 * target/screen-N.png. With -Dkxqp.agree=true it presses Agree on the privacy consent. It starts the
 * stand-in server in-process unless -Dkxqp.server names one; -Dkxqp.taps=ID,... taps those views in turn
 * where a screen starts no other; -Dkxqp.start=CLASS opens that
 * activity as its callers do instead of the launcher; -Dkxqp.user=NAME:PASSWORD first registers that
 * account on the server and stores the state that signing in writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("kxqp.server") == null) {
            System.setProperty("kxqp.server", standin.StandInServer.start(0).url());
        }
        System.out.println("== servers: " + System.getProperty("kxqp.server"));
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private int screen;

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        String start = System.getProperty("kxqp.start");
        boolean agree = Boolean.getBoolean("kxqp.agree");
        if (start != null) {
            if (agree) {
                // The screen's callers are reached after the start and its consent.
                Activity launcher = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
                Dialog consent = ShadowDialog.getLatestDialog();
                if (consent != null && consent.isShowing()) {
                    consent.findViewById(R.id.btn_agree_continue).performClick();
                }
                idle();
                while (shadowOf(launcher).getNextStartedActivity() != null) {
                    System.out.println("-- passed the start");
                }
            }
            intent = new Intent().setClassName(ctx, start);
        }
        String user = System.getProperty("kxqp.user");
        if (user != null) {
            signIn(ctx, user.split(":", 2)[0], user.split(":", 2)[1]);
        }
        java.util.List<String> taps = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("kxqp.taps", "").split(",")));
        taps.remove("");
        for (int step = 0; intent != null && step < 5; step++) {
            System.out.println("== started: " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            show(a.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                show(dialog.getWindow().getDecorView());
                View agreeButton = dialog.findViewById(R.id.btn_agree_continue);
                if (agree && agreeButton != null) {
                    System.out.println("-- pressing Agree");
                    agreeButton.performClick();
                    idle();
                }
            }
            intent = shadowOf(a).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("-- asked the system: " + intent.getAction());
                intent = shadowOf(a).getNextStartedActivity();
            }
            // -Dkxqp.taps=ID,ID,...: on a screen without a next one, taps the next view of that id name.
            while (intent == null && taps.size() > 0) {
                int id = ctx.getResources().getIdentifier(taps.remove(0), "id", ctx.getPackageName());
                View target = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
                if (target == null) {
                    break;
                }
                System.out.println("-- tapping " + ctx.getResources().getResourceEntryName(id));
                Thread.sleep(310);
                target.performClick();
                idle();
                show(a.getWindow().getDecorView());
                Dialog asked = ShadowDialog.getLatestDialog();
                if (asked != null && asked.isShowing()) {
                    System.out.println("-- dialog");
                    show(asked.getWindow().getDecorView());
                }
                intent = shadowOf(a).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("-- asked the system: " + intent.getAction());
                    break;
                }
            }
        }
    }

    /** Registers the account on the server and stores the state that signing in writes. */
    private static void signIn(Context ctx, String name, String pwd) throws Exception {
        String body = AesUtil.encrypt(new JSONObject().put("userName", name).put("pwd", pwd).toString());
        int rid = new JSONObject(HttpUtil.post(CommonData.registerUrl, body, 5000, 5000)).getInt("rid");
        System.out.println("== signed in: " + name + " (" + rid + ")");
        ctx.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit().putInt(CommonData.USER_ID, rid)
                .putString(CommonData.USER_NAME, name).putString(CommonData.USER_PWD, pwd)
                .putString(CommonData.USER_PHONENUMBER, name.matches("\\d{11}") ? name : "").putBoolean(CommonData.USER_STATUS, true).commit();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void show(View root) throws Exception {
        dump(root, "");
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        String file = "target/screen-" + (++screen) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String hidden = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + hidden);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
