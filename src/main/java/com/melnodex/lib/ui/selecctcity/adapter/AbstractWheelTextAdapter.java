/*
 * Turns wheel items into text rows for a WheelView. A subclass supplies each item's text; getItem
 * inflates the item layout only when no earlier view is passed in, and otherwise reuses that view
 * and just replaces its text.
 */
package com.melnodex.lib.ui.selecctcity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items shown as text: each item is the layout itemResource, with getItemText(index) put into
 * its TextView itemTextResource.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.itemResource = itemResource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * getItem finds the TextView by this id on every call, so set it before the wheel first
     * measures or draws.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(getItemText(index));
        return view;
    }
}
