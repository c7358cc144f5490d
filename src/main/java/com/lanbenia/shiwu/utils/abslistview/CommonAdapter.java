/*
 * Adapter that can show several row layouts. Given a CommonSupport, it asks that object for the
 * type count, each row's type and each row's layout id; otherwise it behaves like
 * BaseCommonAdapter with a single layout. Subclasses still fill the rows in convert().
 */
package com.lanbenia.shiwu.utils.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 支持显示不同类型的item
 */
public abstract class CommonAdapter<T> extends BaseCommonAdapter<T> {
    protected CommonSupport<T> mCommonSupport;

    public CommonAdapter(Context context, List<T> dataSet, int layoutResId) {
        this(context, dataSet, layoutResId, null);
    }

    public CommonAdapter(Context context, List<T> dataSet, CommonSupport<T> commonSupport) {
        // The layout id -1 is used only if commonSupport is null, because otherwise getView takes
        // each row's layout from it.
        this(context, dataSet, -1, commonSupport);
    }

    private CommonAdapter(Context context, List<T> dataSet, int layoutResId, CommonSupport<T> commonSupport) {
        super(context, dataSet, layoutResId);
        mCommonSupport = commonSupport;
    }

    /**
     * 设置了CommonSupport时由其提供item类型的数量
     */
    @Override
    public int getViewTypeCount() {
        if (mCommonSupport != null) {
            return mCommonSupport.getViewTypeCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Android expects each returned type to lie between 0 and getViewTypeCount() - 1.
        if (mCommonSupport != null) {
            return mCommonSupport.getItemViewType(position, mDataSet.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCommonSupport == null) {
            return super.getView(position, convertView, parent);
        } else {
            // The layout is chosen per row, so rows of different types get ViewHolders built from
            // different layouts.
            int layoutId = mCommonSupport.getLayoutId(position, getItem(position));
            ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
                    layoutId, position);
            convert(viewHolder, getItem(position));
            return viewHolder.getConvertView();
        }
    }

    public interface CommonSupport<T> {
        int getViewTypeCount();

        int getItemViewType(int position, T item);

        int getLayoutId(int position, T item);
    }
}
