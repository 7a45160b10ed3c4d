package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.PermissionRequestHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.utils.CKService;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.kxqp.utils.DynamicJarUtils;
import com.galtenor.kxqp.utils.NoticeDialogUtil;

/**
 * The main screen: the clone grid as its main fragment. It asks for storage, then phone state,
 * and starts the component update (CKService) and the app's own update check.
 */
public class MainActivity extends BaseFragmentActivity {

    private static final int REQUEST_STORAGE = 0x2;

    private ListFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = new ListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mainFragment).commitNow();
        if (PermissionRequestHelper.requestStoragePermission(this)) {
            PermissionRequestHelper.requestPhoneStatePermission(this);
        }
        startService(new Intent(this, CKService.class));
        ThreadUtil.runInBackground(() -> {
            if (DynamicJarUtils.checkNewApkVersion(this)) {
                ThreadUtil.runOnUiThread(() -> offerUpdate(DynamicJarUtils.updateBundle));
            }
        });
    }

    /** Offers the newer APK unless the server says not to; Update downloads it with its progress dialog. */
    private void offerUpdate(final Bundle update) {
        if ("0".equals(update.getString("showDialog")) || isFinishing()) {
            return;
        }
        Dialog dialog = NoticeDialogUtil.createDialog(this, update.getString("content", getString(R.string.apk_new_version)), false,
                getString(R.string.apk_update_later), getString(R.string.apk_update_now), new NoticeDialogUtil.ButtonListener() {
                    @Override
                    public void onLeftClick(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog d) {
                        d.dismiss();
                        new DownProgressDialogUtil().download(MainActivity.this, update.getString("url"));
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    public Fragment getMainFragment() {
        return mainFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestHelper.onRequestPermissionsResult(this, permissions, grantResults, requestCode);
        if (requestCode == REQUEST_STORAGE) {
            PermissionRequestHelper.requestPhoneStatePermission(this);
        }
    }
}
