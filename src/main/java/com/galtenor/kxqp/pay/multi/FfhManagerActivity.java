package com.galtenor.kxqp.pay.multi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The independent engines: one page for each engine package that added apps belong to, listing
 * those apps; a text says when there is none.
 */
public class FfhManagerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffh_manager);
        Map<String, StringBuilder> engines = new LinkedHashMap<>();
        for (GaltenorAppInfo app : InitialData.getInstance(this).getDownloadedAppList(1)) {
            if (!TextUtils.isEmpty(app.getBelongFfhPkg())) {
                StringBuilder apps = engines.get(app.getBelongFfhPkg());
                if (apps == null) {
                    engines.put(app.getBelongFfhPkg(), apps = new StringBuilder());
                }
                apps.append(app.getAppName()).append('\n');
            }
        }
        List<Fragment> pages = new ArrayList<>();
        for (Map.Entry<String, StringBuilder> e : engines.entrySet()) {
            pages.add(EngineFragment.of(e.getKey(), e.getValue().toString().trim()));
        }
        findViewById(R.id.ffh_empty).setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
        ViewPager pager = findViewById(R.id.ffh_pager);
        pager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), pages));
    }

    /** One engine's page: its package and the apps that run in it. */
    public static class EngineFragment extends Fragment {

        static EngineFragment of(String engine, String apps) {
            EngineFragment f = new EngineFragment();
            Bundle args = new Bundle();
            args.putString("engine", engine);
            args.putString("apps", apps);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setPadding(32, 32, 32, 32);
            text.setText(requireArguments().getString("engine") + "\n\n" + requireArguments().getString("apps"));
            return text;
        }
    }
}
