package com.galtenor.kxqp.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list, with one item layout; subclasses bind a row in convert, or
 * override onBindViewHolder.
 */
public class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutRes;

    public CommonAdapter(Context context, int layoutRes, List<T> datas) {
        this.mContext = context;
        this.layoutRes = layoutRes;
        this.mDatas = datas;
    }

    public void convert(CommonViewHolder holder, int position) {
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
