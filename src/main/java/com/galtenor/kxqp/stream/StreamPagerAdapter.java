package com.galtenor.kxqp.stream;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galtenor.kxqp.stream.bean.StreamChannelBean;

import java.util.List;

/**
 * The feed's pages, one per channel bean. The list is rebuilt when the channels change, so every
 * page is taken anew on notifyDataSetChanged.
 */
public class StreamPagerAdapter extends FragmentStatePagerAdapter {

    private final List<StreamChannelBean> beans;

    public StreamPagerAdapter(FragmentManager fm, List<StreamChannelBean> beans) {
        super(fm);
        this.beans = beans;
    }

    @Override
    public Fragment getItem(int position) {
        return beans.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
