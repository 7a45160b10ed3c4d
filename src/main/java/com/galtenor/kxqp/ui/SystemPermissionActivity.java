package com.galtenor.kxqp.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The system permissions that the app asks for, each with whether it is allowed; a tap opens the
 * app's system settings, where they are changed.
 */
public class SystemPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_permission);
        List<String> rows = new ArrayList<>();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
                boolean granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                rows.add(permission.substring(permission.lastIndexOf('.') + 1) + ": "
                        + getString(granted ? R.string.permission_granted : R.string.permission_denied));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(IntentUtil.getAppSettingsIntent(getPackageName())));
        setContentView(list);
    }
}
