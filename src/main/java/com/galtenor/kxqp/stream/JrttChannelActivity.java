package com.galtenor.kxqp.stream;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.stream.channel.ChannelInfo;
import com.galtenor.kxqp.stream.channel.ChannelManager;
import com.galtenor.kxqp.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel editor that the feed's add button opens: a tap on one of the user's channels takes
 * it out (one stays), a tap on another channel adds it. Each change is kept, and the feed
 * rebuilds its tabs and pages when it shows again.
 */
public class JrttChannelActivity extends BaseActivity {

    private ListView mine;
    private ListView more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jrtt_channel);
        mine = findViewById(R.id.my_channels);
        more = findViewById(R.id.more_channels);
        ChannelManager.getInstance().with(this);
        show();
    }

    private void show() {
        final List<ChannelInfo> chosen = new ArrayList<>(ChannelManager.getInstance().getChannels());
        final List<ChannelInfo> others = new ArrayList<>(ChannelManager.getInstance().getAllChannels());
        others.removeAll(chosen);
        mine.setAdapter(titles(chosen));
        more.setAdapter(titles(others));
        mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chosen.size() > 1) {
                    chosen.remove(position);
                    save(chosen);
                }
            }
        });
        more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen.add(others.get(position));
                save(chosen);
            }
        });
    }

    private ArrayAdapter<String> titles(List<ChannelInfo> channels) {
        List<String> titles = new ArrayList<>();
        for (ChannelInfo c : channels) {
            titles.add(c.getTitle());
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
    }

    private void save(List<ChannelInfo> chosen) {
        ChannelManager.getInstance().setChannels(chosen);
        StreamAdFragment.channels = ChannelManager.getInstance().getChannels();
        StreamAdFragment.isChannelListChanged = true;
        show();
    }
}
