package com.melnodex.lib.ui.selecctcity;

/**
 * Told whenever the wheel's current item changes, by a gesture or by setCurrentItem. The wheel
 * already reports the new item from getCurrentItem when this runs.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
