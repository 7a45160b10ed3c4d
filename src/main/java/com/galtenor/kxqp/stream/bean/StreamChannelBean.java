package com.galtenor.kxqp.stream.bean;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.stream.JrttChannelFragment;

/**
 * One page of the feed's pager: its fragment and its tab title.
 */
public class StreamChannelBean {

    private Fragment fragment;
    private String title;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The page as a news channel; null for a video page. */
    public JrttChannelFragment getJrttChannelFragment() {
        return fragment instanceof JrttChannelFragment ? (JrttChannelFragment) fragment : null;
    }
}
