package com.naver.plug.cafe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.util.Pair;

import java.util.List;

/**
 * Stand-in for the cafe plug's screen helper that the search screens use: their strings, and a
 * menu whose picked entry runs its action.
 */
public class MenuPresenter {

    private final Activity mActivity;

    public MenuPresenter(Activity activity) {
        mActivity = activity;
    }

    public String c(int resId) {
        return mActivity.getString(resId);
    }

    public void a(String title, final List<Pair<String, Runnable>> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).first;
        }
        new AlertDialog.Builder(mActivity).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.get(which).second.run();
            }
        }).show();
    }
}
