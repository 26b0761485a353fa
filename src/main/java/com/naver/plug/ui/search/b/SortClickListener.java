package com.naver.plug.ui.search.b;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.ab;

import java.util.ArrayList;
import java.util.List;

class SortClickListener extends ab {

    final a owner;
    final TextView sortLabel;
    
    SortClickListener(a owner, TextView sortLabel) {
        this.owner = owner;
        this.sortLabel = sortLabel;
    }

    @Override
    public void a(View v) {
        List<Pair<String, Runnable>> items = new ArrayList<>();
        // Each menu label comes from owner.h_2.c with a string resource; the paired Runnable runs
        // when that entry is picked.
        items.add(new Pair<>(owner.h_2.c(R.string.search_recent), i.a(this, sortLabel)));
        items.add(new Pair<>(owner.h_2.c(R.string.search_correct), j.a(this, sortLabel)));
        // Shows both entries under the title "Sort", in list order.
        owner.h_2.a("Sort", items);
    }

    // Menu action: show the "recent" label, sort by newest first and reload the results
    static void selectRecent(SortClickListener listener, TextView label) {
        label.setText(listener.owner.h_2.c(R.string.search_recent));
        // The sort is stored on the owner, whose reload reads it back from j_2.
        listener.owner.j_2 = ArticlesAdapter.SORT_BY.NEWEST;
        a searchOwner = listener.owner;
        // Reloads the results through the owner with its i_2 value.
        a.access$3200(searchOwner, searchOwner.i_2);
    }

    // Menu action: show the "correct" label, sort by accuracy and reload the results
    static void selectCorrect(SortClickListener listener, TextView label) {
        label.setText(listener.owner.h_2.c(R.string.search_correct));
        listener.owner.j_2 = ArticlesAdapter.SORT_BY.ACC;
        a searchOwner = listener.owner;
        a.access$3200(searchOwner, searchOwner.i_2);
    }
}
