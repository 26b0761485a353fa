package com.naver.plug.ui.search.b;

import android.widget.TextView;

/**
 * The sort menu's action that calls SortClickListener.selectCorrect.
 */
final class j implements Runnable {
    private final SortClickListener a;
    private final TextView b;

    private j(SortClickListener listener, TextView label) {
        a = listener;
        b = label;
    }

    static Runnable a(SortClickListener listener, TextView label) {
        return new j(listener, label);
    }

    @Override
    public void run() {
        SortClickListener.selectCorrect(a, b);
    }
}
