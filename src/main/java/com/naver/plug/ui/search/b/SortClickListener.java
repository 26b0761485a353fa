package com.naver.plug.ui.search.b;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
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

    // Menu action: show the "recent" label and reload the results
    static void selectRecent(SortClickListener listener, TextView label) {
        // Only the label changes here; the reload gets the same argument (i_2) whichever entry is
        // picked.
        label.setText(listener.owner.h_2.c(R.string.search_recent));
        a searchOwner = listener.owner;
        // Reloads the results through the owner with its i_2 value.
        a.access$3200(searchOwner, searchOwner.i_2);
    }

    // Menu action: show the "correct" label and reload the results
    static void selectCorrect(SortClickListener listener, TextView label) {
        label.setText(listener.owner.h_2.c(R.string.search_correct));
        a searchOwner = listener.owner;
        a.access$3200(searchOwner, searchOwner.i_2);
    }
}
