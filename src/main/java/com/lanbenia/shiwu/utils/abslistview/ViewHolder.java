/*
 * get() returns the holder stored in a recycled row's tag when it was built for the same layout.
 * Otherwise it inflates a new row and tags it with the new holder. getView then resolves each
 * child id once per row and serves it from mViews afterwards.
 */
package com.lanbenia.shiwu.utils.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListView, GridView 通用ViewHolder, 挂在convertView的tag上, 只在布局相同时复用
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final int mLayoutResId;

    private ViewHolder(Context context, ViewGroup parent, int layoutResId) {
        mLayoutResId = layoutResId;
        // attachToRoot is false because the adapter view adds the row itself; parent only supplies
        // layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // The instanceof test also rejects rows whose tag is unset or holds another object.
        // position is not used.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.mLayoutResId == layoutId) {
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId);
    }

    /**
     * 按id查找并缓存子View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, and SparseArray.get returns null for it, so that id
            // is looked up again on the next call.
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
