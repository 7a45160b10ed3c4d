/*
 * Base class for adapters that show a list of apps. Its refresh, add and uninstall hooks do
 * nothing, so subclasses override what they need; it also holds the owning ListFragment.
 */
package com.galtenor.kxqp.platforms;

import android.widget.BaseAdapter;

import com.galtenor.kxqp.ui.ListFragment;

import java.util.List;

/**
 * 显示应用列表的具体内容适配器基类
 */
public abstract class AppListAdapter extends BaseAdapter {

    public ListFragment mFragment;

    /**
     * 更新列表显示的数据
     */
    public void notifyData() {}

    /**
     * 给界面添加一个应用
     *
     * @param appInfo 新增加的应用信息
     */
    public void addList(List<GaltenorAppInfo> appInfo) {}

    public void uninstallApp(GaltenorAppInfo app) {

    }

    /**
     * Returns null here, so callers get no listener unless a subclass overrides this.
     */
    public DataChangeListener getDataChangeListener(){
        return null;
    }

    public ListFragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(ListFragment mFragment) {
        this.mFragment = mFragment;
    }
}
