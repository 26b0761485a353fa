package com.naver.plug.ui.search.b;

import android.widget.TextView;

/**
 * Holds the sort menu's action that calls SortClickListener.selectCorrect.
 */
final class j {

    /**
     * Each call returns a new action bound to this listener and label.
     */
    static Runnable a(SortClickListener listener, TextView label) {
        return () -> SortClickListener.selectCorrect(listener, label);
    }
}
