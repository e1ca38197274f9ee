/*
 * Shows a list of strings in a RecyclerView with one text label per row. Every row reports the
 * same view type, which is fixed in the constructor, and that value picks the layout. A value of 1
 * inflates the key item layout, and any other value inflates the mode item layout. The list is
 * held by reference and read again on every count and bind.
 */
package com.privedor.easychord.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privedor.easychord.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {
    private List<String> items;
    /**
     * This value is returned for every position, so all rows of one adapter share one layout.
     */
    private int viewType;

    public StringListAdapter(List<String> items, int viewType) {
        this.items = items;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Any value other than 1, including 0 and negative values, falls back to the mode layout.
        if (viewType == 1)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_key_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_mode_item, parent, false);

        return new ItemViewHolder(itemView);
    }

    public void bindText(ItemViewHolder holder, int position) {

        String text = items.get(position);

        holder.label.setText(text);
    }

    /**
     * Both layouts must contain a view with the recycler_item_text id, because this holder uses
     * that id for either layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        ItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.recycler_item_text);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindText((ItemViewHolder) holder, position);
    }
}
