package com.naver.plug.ui.search.b;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.MenuPresenter;

/**
 * Stand-in for the cafe plug's second search screen: a window with the search's sort label, on
 * which SortClickListener is set. The cafe server is not rebuilt: a reload logs the query and the
 * screen's sort it would fetch.
 */
public class a {

    final MenuPresenter h_2;
    final String i_2;
    ArticlesAdapter.SORT_BY j_2 = ArticlesAdapter.SORT_BY.NEWEST;

    public a(Activity activity, String query) {
        h_2 = new MenuPresenter(activity);
        i_2 = query;
        TextView sortLabel = new TextView(activity);
        sortLabel.setText(h_2.c(R.string.search_recent));
        sortLabel.setOnClickListener(new SortClickListener(this, sortLabel));
        Dialog screen = new Dialog(activity);
        screen.setContentView(sortLabel);
        screen.show();
    }

    static void access$3200(a screen, String query) {
        Log.i("CafeSearch", "search \"" + query + "\" sorted " + screen.j_2);
    }
}
