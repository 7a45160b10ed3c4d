package com.galtenor.kxqp.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.PermissionRequestHelper;

/**
 * The main screen: the clone grid as its main fragment. It asks for storage, then phone state.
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
