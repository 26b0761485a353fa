package com.naver.plug.cafe.util;

import android.view.View;

/**
 * Stand-in for the cafe plug's click listener base: a click is handed to a(View).
 */
public abstract class ab implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        a(v);
    }

    public abstract void a(View v);
}
