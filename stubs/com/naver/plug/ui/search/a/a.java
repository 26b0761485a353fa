package com.naver.plug.ui.search.a;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.MenuPresenter;

/**
 * Stand-in for the cafe plug's article search screen: a window with the search's sort label, on
 * which SortClickListener is set. The cafe server is not rebuilt: a reload logs the query and the
 * sort it would fetch.
 */
public class a {

    final MenuPresenter a_3;
    final String c_3;
    ArticlesAdapter.SORT_BY h_2 = ArticlesAdapter.SORT_BY.NEWEST;

    public a(Activity activity, String query) {
        a_3 = new MenuPresenter(activity);
        c_3 = query;
        TextView sortLabel = new TextView(activity);
        sortLabel.setText(a_3.c(R.string.search_recent));
        sortLabel.setOnClickListener(new SortClickListener(this, sortLabel));
        Dialog screen = new Dialog(activity);
        screen.setContentView(sortLabel);
        screen.show();
    }

    static void access$3000(a screen, String query, ArticlesAdapter.SORT_BY sort) {
        Log.i("CafeSearch", "articles \"" + query + "\" sorted " + sort);
    }
}
