package com.melnodex.lib.ui.selecctcity.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a WheelView's items.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The view for the item at index; convertView, when not null, is an earlier view from this
     * adapter to reuse. parent may be null.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
