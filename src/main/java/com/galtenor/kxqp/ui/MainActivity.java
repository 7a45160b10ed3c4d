package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.PermissionRequestHelper;

/**
 * The main screen: the clone grid as its main fragment and the user centre, one tab each. It asks
 * for storage, then phone state.
 */
public class MainActivity extends BaseFragmentActivity {

    private static final int REQUEST_STORAGE = 0x2;

    private ListFragment mainFragment;
    private UserCenterFragment userCenterFragment;
    private TextView appsTab;
    private TextView userCenterTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = new ListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mainFragment).commitNow();
        appsTab = findViewById(R.id.tab_apps);
        userCenterTab = findViewById(R.id.tab_user_center);
        appsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        userCenterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        showTab(false);
        if (PermissionRequestHelper.requestStoragePermission(this)) {
            PermissionRequestHelper.requestPhoneStatePermission(this);
        }
    }

    /** The grid's tab or the user centre's; the user centre is made the first time it shows. */
    private void showTab(boolean userCenter) {
        if (userCenter && userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, userCenterFragment).hide(mainFragment).commitNow();
        } else if (userCenterFragment != null) {
            getSupportFragmentManager().beginTransaction().show(userCenter ? userCenterFragment : mainFragment)
                    .hide(userCenter ? mainFragment : userCenterFragment).commitNow();
        }
        appsTab.setTextColor(userCenter ? 0xFF888888 : 0xFF2E7CF6);
        userCenterTab.setTextColor(userCenter ? 0xFF2E7CF6 : 0xFF888888);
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
