/*
 * Callbacks for a single tap and a leftward scroll gesture.
 */
package com.prilatia.dialog.utils;

public interface LeftFloatCallback {
    void onSingleTap();
    void onLeftScroll();
}
