/*
 * Adapter that keeps its own copy of the plan list, replaced whole by submitData, and binds each
 * plan into an inflated card. Each bind sets the card's click to pass that plan to the listener
 * given at construction. The radio button only mirrors the plan's selected field and is never
 * changed here.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Membership plans of the VIP center, one card each; a tap hands the plan to the listener.
 */
public class VipListAdapter extends RecyclerView.Adapter<VipListAdapter.ViewHolder> {

    private final List<VipItem> mItems = new ArrayList<>();
    private final OnItemClickListener mListener;

    public VipListAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so adding to or removing from the passed
     * list later does not change this adapter. notifyDataSetChanged then redraws every card.
     */
    public void submitData(List<VipItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.smartapp_defaultstyle_item_vip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VipItem item = mItems.get(position);
        holder.name.setText(item.name);
        // Days and price go through format strings from resources, so their wording and number
        // formatting are set there, not here.
        holder.days.setText(holder.itemView.getContext()
                .getString(R.string.smartapp_default_style_vip_center_days, item.days));
        holder.price.setText(holder.itemView.getContext()
                .getString(R.string.smartapp_default_style_vip_center_price, item.price));
        holder.selected.setChecked(item.selected);
        // Set again on every bind, because a recycled holder would otherwise keep the click target
        // of the plan it showed before.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView days;
        final TextView price;
        final RadioButton selected;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.vip_name);
            days = itemView.findViewById(R.id.vip_days);
            price = itemView.findViewById(R.id.vip_price);
            selected = itemView.findViewById(R.id.vip_selected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(VipItem item);
    }
}
