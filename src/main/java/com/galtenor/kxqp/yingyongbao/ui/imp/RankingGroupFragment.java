package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.appstore.AppStore;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app store's ranking list: rank, name and downloads of the top apps, loaded from the store
 * off the main thread.
 */
public class RankingGroupFragment extends Fragment {

    private static final int RANKING_SIZE = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getContext());
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<String> rows = new ArrayList<>();
                try {
                    for (AppStore.RankedApp app : AppStore.getRanking(RANKING_SIZE)) {
                        rows.add(getString(R.string.ranking_row, app.rank, app.name, app.downloads));
                    }
                } catch (Exception e) {
                    LogUtil.debug("RankingGroupFragment", "ranking: " + e);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
                        }
                    }
                });
            }
        });
        return listView;
    }
}
