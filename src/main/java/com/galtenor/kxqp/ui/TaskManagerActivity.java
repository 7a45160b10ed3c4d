package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.WhiteListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The task manager: the clones running over all spaces. Clearing stops those that are not on the
 * white list, which its own screen edits.
 */
public class TaskManagerActivity extends BaseActivity implements View.OnClickListener {

    private final List<GaltenorAppInfo> running = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.task_listView)).setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.task_clear).setOnClickListener(this);
        findViewById(R.id.task_white_list).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        running.clear();
        adapter.clear();
        for (int uid = 0; uid <= PlatSdk.getMaxUid(this); uid++) {
            for (GaltenorAppInfo info : InitialData.getInstance(this).getMDownloadedAppList(-1, uid)) {
                if (PlatSdk.getInstance().isAppRunning(this, info.getAppPackageName(), uid)) {
                    running.add(info);
                    adapter.add(uid == 0 ? info.getAppName() : info.getAppName() + " " + (uid + 1));
                }
            }
        }
        findViewById(R.id.task_empty).setVisibility(running.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.task_white_list) {
            startActivity(new Intent(this, TaskManagerWhiteListActivity.class));
        } else {
            List<String> keep = WhiteListManager.getInstance(this).getWhiteListKeys();
            for (GaltenorAppInfo info : running) {
                if (!keep.contains(info.getAppPackageName() + "_" + info.getUid())) {
                    PlatSdk.getInstance().stopApp(this, info.getAppPackageName(), info.getUid());
                }
            }
            load();
        }
    }
}
