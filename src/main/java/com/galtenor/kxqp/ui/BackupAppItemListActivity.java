package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The clones whose data is backed up: each checked clone is kept in prefs "backup_app".
 */
public class BackupAppItemListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.backup_title);
        setContentView(cloneSwitchList(this, "backup_app"));
    }

    /** A list of the grid's clones, each checked while prefs {@code file} holds "<package>_<uid>". */
    static ListView cloneSwitchList(final Activity activity, final String file) {
        final List<GaltenorAppInfo> apps = InitialData.getInstance(activity).getAppList();
        List<String> names = new ArrayList<>();
        for (GaltenorAppInfo app : apps) {
            names.add(app.getAppName());
        }
        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            list.setItemChecked(i, PrefsHelper.getBoolean(activity, file, key(apps.get(i)), false));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefsHelper.putBoolean(activity, file, key(apps.get(position)), list.isItemChecked(position));
            }
        });
        return list;
    }

    private static String key(GaltenorAppInfo app) {
        return app.getAppPackageName() + "_" + app.getUid();
    }
}
