/*
 * Handles clicks on a search screen's sort control. A click builds a two-entry menu of label and
 * Runnable pairs and passes it, titled "Sort", to owner.a_3.a. The static methods set the label
 * text, store the chosen sort in owner.h_2, and pass the owner, owner.c_3 and that sort to
 * a.access$3000.
 */
package com.naver.plug.ui.search.a;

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
        // Recent is at index 0 and correct is at index 1, and each Runnable is built from this
        // listener and the same label.
        List<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>(owner.a_3.c(R.string.search_recent), j.a(this, sortLabel)));
        items.add(new Pair<>(owner.a_3.c(R.string.search_correct), k.a(this, sortLabel)));
        owner.a_3.a("Sort", items);
    }

    // Menu action: sort the results by newest first and reload them
    static void selectRecent(SortClickListener listener, TextView label) {
        label.setText(listener.owner.a_3.c(R.string.search_recent));
        // The sort is stored on the owner before the call and is also passed to it explicitly.
        listener.owner.h_2 = ArticlesAdapter.SORT_BY.NEWEST;
        a searchOwner = listener.owner;
        a.access$3000(searchOwner, searchOwner.c_3, listener.owner.h_2);
    }

    // Menu action: sort the results by accuracy and reload them
    static void selectCorrect(SortClickListener listener, TextView label) {
        label.setText(listener.owner.a_3.c(R.string.search_correct));
        listener.owner.h_2 = ArticlesAdapter.SORT_BY.ACC;
        a searchOwner = listener.owner;
        a.access$3000(searchOwner, searchOwner.c_3, listener.owner.h_2);
    }
}
