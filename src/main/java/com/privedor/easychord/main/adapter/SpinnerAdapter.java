/*
 * Fills a Spinner with text rows that can show an icon, using one row layout for both the closed
 * spinner and its drop-down list. getView and getDropDownView both go through getRowView. That
 * method reuses the row it is passed or inflates a new one, then sets the text and the icon's
 * visibility. setItems replaces all of the content.
 */
package com.privedor.easychord.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privedor.easychord.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<SpinnerAdapter.SpinnerItem> {


    public SpinnerAdapter(Context context) {
        // Resource id 0 is passed because getRowView inflates the rows itself instead of using
        // ArrayAdapter's default row view.
        super(context, 0);
    }

    @SuppressLint("InflateParams")
    private View getRowView(int position, View rowView) {
        SpinnerItem item = getItem(position);
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root's layout params; the lint warning for
            // this is suppressed on the method.
            rowView = inflater.inflate(R.layout.spinner_item, null, false);
        }
        TextView textView = rowView.findViewById(R.id.spinner_text_view);
        textView.setText(item.getText());
        // INVISIBLE rather than GONE keeps the icon's space, so the text lines up whether or not a
        // row has an icon.
        rowView.findViewById(R.id.spinner_image).setVisibility(item.isIconVisible() ? View.VISIBLE : View.INVISIBLE);
        return rowView;
    }

    public void setItems(List<SpinnerItem> items) {
        clear();
        // The old items are cleared first, so the spinner shows only the new list, in its given
        // order.
        addAll(items);
    }

    @Override
    public View getDropDownView(int position, View rowView, ViewGroup rootView) {
        return getRowView(position, rowView);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        return getRowView(position, rowView);
    }

    public static class SpinnerItem {
        private String text;
        private boolean hasIcon;

        public SpinnerItem(String text, boolean hasIcon) {
            this.text = text;
            this.hasIcon = hasIcon;
        }

        public String getText() {
            return text;
        }

        public boolean isIconVisible() {
            return hasIcon;
        }
    }
}
