package com.galtenor.kxqp.stream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The video feed's page: the list of the videos that the feed SDK gives for its channel.
 */
public class KsStreamFragment extends Fragment {

    public static KsStreamFragment newInstance(String channelId, int type) {
        KsStreamFragment fragment = new KsStreamFragment();
        Bundle args = new Bundle();
        args.putString("channelId", channelId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        JrttChannelFragment.load(this, listView, getArguments().getInt("type"), getArguments().getString("channelId"), null);
        return listView;
    }
}
