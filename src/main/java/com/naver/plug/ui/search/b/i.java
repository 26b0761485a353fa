package com.naver.plug.ui.search.b;

import android.widget.TextView;

/**
 * The sort menu's action that calls SortClickListener.selectRecent.
 */
final class i implements Runnable {
    private final SortClickListener a;
    private final TextView b;

    private i(SortClickListener listener, TextView label) {
        a = listener;
        b = label;
    }

    static Runnable a(SortClickListener listener, TextView label) {
        return new i(listener, label);
    }

    @Override
    public void run() {
        SortClickListener.selectRecent(a, b);
    }
}
