/*
 * Adapts a list of AdListItem entries that mix two row kinds: feature tiles with a name and an
 * icon, and ad rows. The CommonSupport callbacks choose the layout and the view type from
 * item.type, and convert then switches on the layout id stored in the holder to cast the item to
 * DataItem or AdItem and bind it.
 */
package com.lanbenia.shiwu.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.data.model.AdListItem;
import com.lanbenia.shiwu.utils.abslistview.CommonAdapter;
import com.lanbenia.shiwu.utils.abslistview.ViewHolder;

import java.util.List;

public class CustomAdapter extends CommonAdapter<AdListItem> {
    public CustomAdapter(Context context, List<AdListItem> dataSet) {
        super(context, dataSet, new CommonSupport<AdListItem>() {
            @Override
            public int getLayoutId(int position, AdListItem item) {
                // Type 0 gets the tile layout and any other value gets the ad layout, so convert's
                // casts hold only if type 0 items are DataItem and all others are AdItem.
                if(item.type == 0) return R.layout.grid_view_type;
                else return  R.layout.ad_view_type;
            }

            @Override
            public int getItemViewType(int position, AdListItem item) {
                // Android requires view types from 0 to getViewTypeCount() - 1, so item.type must
                // be 0 or 1 here.
                return item.type;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

        });
    }

    @Override
    public void convert(ViewHolder holder, AdListItem item) {
        int layoutId = holder.getLayoutResId();
        switch (layoutId){
            case R.layout.grid_view_type:
                TextView name = holder.getView(R.id.device_name);

                AdListItem.DataItem dataItem = (AdListItem.DataItem)item;
                name.setText(dataItem.data.getTypeName());

                ImageView icon = holder.getView(R.id.type_icon);
                icon.setImageResource(dataItem.data.getTypeIcon());
                break;
            case R.layout.ad_view_type:
                AdListItem.AdItem adItem = (AdListItem.AdItem) item;
                ViewGroup adsContent = holder.getView(R.id.ads_content);
                // The ad object draws itself into the row's ads_content container.
                adItem.ad.into(adsContent);
                break;
        }
    }
}
