package com.melnodex.lib.ui.selecctcity;

/**
 * Told when the user starts moving the wheel and when it has come to rest on an item after the
 * drag, fling and snap are over.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
