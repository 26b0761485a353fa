package com.naver.plug.ui.search.a;

import android.widget.TextView;

/**
 * The sort menu's action that calls SortClickListener.selectCorrect.
 */
final class k implements Runnable {
    private final SortClickListener a;
    private final TextView b;

    private k(SortClickListener listener, TextView label) {
        a = listener;
        b = label;
    }

    static Runnable a(SortClickListener listener, TextView label) {
        return new k(listener, label);
    }

    @Override
    public void run() {
        SortClickListener.selectCorrect(a, b);
    }
}
