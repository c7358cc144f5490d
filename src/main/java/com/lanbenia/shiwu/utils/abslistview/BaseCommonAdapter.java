/*
 * Base adapter for ListView and GridView that gets one layout per row through ViewHolder.get and
 * lets subclasses fill it in convert(). The given list is kept as the backing data rather than
 * copied. A null list is replaced by an empty ArrayList, so mDataSet is non-null from construction
 * on.
 */
package com.lanbenia.shiwu.utils.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView，Gridview 公共适配器
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataSet;
    protected LayoutInflater mInflater;
    private int mLayoutResId;

    public BaseCommonAdapter(Context context, List<T> dataSet, int layoutResId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataSet = dataSet == null ? new ArrayList<T>() : dataSet;
        mLayoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public T getItem(int position) {
        // Positions outside the list return null instead of throwing, so convert() can receive a
        // null item.
        if (mDataSet == null || mDataSet.isEmpty() || mDataSet.size() <= position || position < 0) {
            return null;
        }
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
                mLayoutResId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * 更新数据
     */
    public void setNewData(List<T> items) {
        // Null leaves the data untouched; an empty list clears it.
        if (items == null) {
            return;
        }
        mDataSet.clear();
        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    public void addData(List<T> items) {
        if (items == null) {
            return;
        }
        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unlike setNewData and addData, this does not call notifyDataSetChanged.
     */
    public void clearData() {
        if (mDataSet != null) {
            mDataSet.clear();
        }
    }

    public List<T> getData() {
        return mDataSet;
    }
}
