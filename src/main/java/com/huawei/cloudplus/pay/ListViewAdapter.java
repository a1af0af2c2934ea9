/*
 * Adapter that shows each payment-type string as one black TextView row, sized and padded from a
 * shared sizes array.
 */
package com.huawei.cloudplus.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 支付方式列表：每行一个支付方式，字号sizes[0]，边距sizes[1..4]
 */
public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * Must hold at least five entries: the text size followed by left, top, right and bottom
     * padding.
     */
    private int[] sizes;

    public ListViewAdapter(Context context, String[] items, int[] sizes) {
        this.context = context;
        this.items = items;
        this.sizes = sizes;
    }

    @Override
    public int getCount() {
        // A null items array shows an empty list rather than throwing.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, which is the index BaseHelper matches against its pay
        // types.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView; otherwise it creates a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(items[position]);
        row.setTextSize(sizes[0]);
        row.setTextColor(Color.BLACK);
        row.setPadding(sizes[1], sizes[2], sizes[3], sizes[4]);
        return row;
    }
}
