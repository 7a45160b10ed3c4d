package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.FastLaunchChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app lock's settings, opened through the lock screen: the clones ticked here open through the
 * PIN (prefs lock_app, key lock_app_package, ";"-separated).
 */
public class LockActivity extends BaseActivity {

    private final List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (GaltenorAppInfo app : InitialData.getInstance(this).getMDownloadedAppList(1, 0)) {
            packages.add(app.getAppPackageName());
            names.add(app.getAppName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        List<String> locked = Arrays.asList(FastLaunchChecker.getLockedPackages(this).split(";"));
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, locked.contains(packages.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuilder value = new StringBuilder();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < packages.size(); i++) {
                    if (checked.get(i)) {
                        value.append(value.length() > 0 ? ";" : "").append(packages.get(i));
                    }
                }
                getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit().putString("lock_app_package", value.toString()).apply();
            }
        });
        setContentView(list);
    }
}
