/*
 * Checks the sort label found in the latest dialog after each of two classes is constructed with
 * an activity and a query. Tapping the label is expected to open a menu titled Sort with two
 * entries. Picking an entry changes the label to that entry's text and logs a reload under
 * CafeSearch with the query and the order, NEWEST for entry 0 and ACC for entry 1.
 */
package com.naver.plug.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class SortClickListenerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the first child of the latest dialog's content view, so it depends on that layout
     * order; the cast fails if that child is not a TextView.
     */
    private static TextView sortLabel() {
        return (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the sort label, checks the menu and picks an entry. */
    private static void sortBy(TextView label, int entry) {
        label.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sort", shadowOf(menu).getTitle().toString());
        // These entry texts are what the label must show after each pick, entry 0 pairing with
        // NEWEST and entry 1 with ACC in the logs.
        assertEquals("최신순", menu.getListView().getAdapter().getItem(0).toString());
        assertEquals("정확도순", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(entry);
    }

    @Test
    public void articleSearchRelabelsAndReloadsWithTheChosenSort() {
        new com.naver.plug.ui.search.a.a(activity, "dragon");
        TextView label = sortLabel();
        // Picking 1 and then 0 checks the switch in both directions, since the label starts on
        // neither choice.
        sortBy(label, 1);
        assertEquals("정확도순", label.getText().toString());
        assertTrue(Game.logged("CafeSearch", "articles \"dragon\" sorted ACC"));
        sortBy(label, 0);
        assertEquals("최신순", label.getText().toString());
        assertTrue(Game.logged("CafeSearch", "articles \"dragon\" sorted NEWEST"));
    }

    @Test
    public void secondSearchRelabelsAndReloadsItsQuery() {
        new com.naver.plug.ui.search.b.a(activity, "sword");
        TextView label = sortLabel();
        sortBy(label, 1);
        assertEquals("정확도순", label.getText().toString());
        assertTrue(Game.logged("CafeSearch", "search \"sword\" sorted ACC"));
        // Clearing the log leaves only lines written after the second pick.
        ShadowLog.clear();
        sortBy(label, 0);
        assertEquals("최신순", label.getText().toString());
        assertTrue(Game.logged("CafeSearch", "search \"sword\" sorted NEWEST"));
    }
}
