/*
 * Tests of the Search and Saved tabs on MainActivity. tab selects a bottom item and idles the main
 * looper so the fragment is in place, and search types into the tab's box and taps its icon. One
 * Saved test buys a series as RICH first, so the list has something to show. A fresh sign-up gives
 * an account that owns nothing, for the empty message.
 */
package com.nortavia.webtoonmm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** Jobs 7 and 8: the Search and Saved tabs. */
public class SearchAndSavedTest extends AppTest {

    static MainActivity tab(int item) {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bot_nav_view)).setSelectedItemId(item);
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    static MainActivity search(String keyword) {
        MainActivity main = tab(R.id.navbar_search);
        // On the Search tab the search box has the id et_email.
        type(main, R.id.et_email, keyword);
        tap(main, R.id.iv_search);
        return main;
    }

    @Test
    public void searchListsMatchingSeries() {
        MainActivity main = search("dragon");
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Exactly one series matches "dragon".
        until(() -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) == 1);
        assertEquals("Dragon Tutor", text(row(list, 0), R.id.tv_title));
        assertEquals("Fantasy", text(row(list, 0), R.id.tv_genre));
    }

    @Test
    public void searchRefusesAnEmptyBoxAndSaysWhenNothingMatches() {
        // An empty box is refused with a toast before any request, so it is read without waiting.
        MainActivity main = search("");
        assertEquals("Please enter the search box", toast());
        type(main, R.id.et_email, "zzz");
        tap(main, R.id.iv_search);
        until(() -> shown(main, R.id.tv_msg));
        // The message quotes the keyword typed, here "zzz".
        assertEquals("No series matches \"zzz\"", text(main, R.id.tv_msg));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void savedListsPurchasedSeries() {
        signIn(RICH, PASSWORD);
        // Buying series 5 as RICH puts it among the purchases; the loop below then checks every
        // row for Street Runner rather than assuming its position.
        buy(detail(5, 150));
        MainActivity main = tab(R.id.navbar_saved);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemViewType(0) == 1);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) found |= text(row(list, i), R.id.tv_title).equals("Street Runner");
        assertTrue(found);
    }

    @Test
    public void savedSaysWhenNothingIsPurchased() {
        signUp();
        MainActivity main = tab(R.id.navbar_saved);
        until(() -> shown(main, R.id.tv_msg));
        assertEquals("No purchased series", text(main, R.id.tv_msg));
    }
}
