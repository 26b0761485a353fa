package com.naver.plug.ui.search.a;

import android.widget.TextView;

/**
 * Holds the sort menu's action that calls SortClickListener.selectCorrect.
 */
final class k {

    /**
     * Each call returns a new action bound to this listener and label.
     */
    static Runnable a(SortClickListener listener, TextView label) {
        return () -> SortClickListener.selectCorrect(listener, label);
    }
}
