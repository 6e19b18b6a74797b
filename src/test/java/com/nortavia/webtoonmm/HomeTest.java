/*
 * Robolectric tests of the home screen and the series lists it opens: the trending, category,
 * carousel and recent rows, switching bottom tabs, paging in See all and a category chip's
 * filtered list. Lists first show placeholder rows, and a view type of 1 at position 0 is the
 * tests' sign that real rows have replaced them. Checks that need a server reply wait through
 * until or row; tab switches need only one idle of the main looper.
 */
package com.nortavia.webtoonmm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nortavia.webtoonmm.fragments.FragmentFour;
import com.nortavia.webtoonmm.fragments.FragmentOne;
import com.nortavia.webtoonmm.fragments.FragmentThree;
import com.nortavia.webtoonmm.fragments.FragmentTwo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1, 2, 5 and 6: the home screen, the tabs, see all and a category. */
public class HomeTest extends AppTest {

    /**
     * Returns the home screen once the first trending row has view type 1, which the tests take as
     * the home reply having arrived.
     */
    static MainActivity loadedHome() {
        MainActivity main = start(MainActivity.class);
        RecyclerView trending = main.findViewById(R.id.rv_trending);
        until(() -> trending.getAdapter().getItemViewType(0) == 1);
        return main;
    }

    @Test
    public void homeFillsCarouselCategoriesAndRows() {
        // Left before its reply, home lets the reply change nothing.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        // settle lets the abandoned screen's reply come in before a new screen is built, so a late
        // update would show up as a failure.
        settle();
        MainActivity main = loadedHome();
        RecyclerView categories = main.findViewById(R.id.rv_category);
        // The home reply brings eight trending items and four categories, the first being Action.
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.rv_trending)).getAdapter().getItemCount());
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Action", text(row(categories, 0), R.id.tv_category));
        assertEquals("Iron Harbor", text(row(main.findViewById(R.id.rv_owl), 0), R.id.tv_title));
        // carousel_indicators must hold four children after the carousel loads.
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.carousel_indicators)).getChildCount());
        assertEquals("Shadow Archive", text(row(main.findViewById(R.id.rv_recent), 0), R.id.tv_title));
    }

    @Test
    public void tabsSwapFragmentAndSubtitle() {
        MainActivity main = start(MainActivity.class);
        BottomNavigationView bar = main.findViewById(R.id.bot_nav_view);
        int[] tabs = {R.id.navbar_search, R.id.navbar_saved, R.id.navbar_setting, R.id.navbar_home};
        Class<?>[] fragments = {FragmentTwo.class, FragmentThree.class, FragmentFour.class, FragmentOne.class};
        String[] subtitles = {"Search", "Saved", "Setting", "Explore"};
        // Each tab in turn must put its fragment into frame_layout and its subtitle into the app
        // bar, with home last so switching back is covered too.
        for (int i = 0; i < tabs.length; i++) {
            bar.setSelectedItemId(tabs[i]);
            // Fragment transactions run on the main looper, so one idle completes the switch
            // without any server reply.
            shadowOf(main.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            assertTrue(fragments[i].isInstance(shown));
            assertEquals(subtitles[i], text(main, R.id.tv_subtitle_ab));
        }
    }

    @Test
    public void seeAllPagesThroughTheWholeList() {
        MainActivity main = loadedHome();
        tap(main, R.id.trending_see_all);
        Intent intent = started(main);
        // See all passes the list key "trending" as the query extra.
        assertEquals("trending", intent.getStringExtra("query"));
        SeriesActivity all = start(SeriesActivity.class, intent);
        RecyclerView grid = all.findViewById(R.id.recyclerView);
        assertEquals("Trending Now", text(all, R.id.tv_subtitle_ab));
        // Scrolling the placeholders asks for no page before page 1.
        grid.scrollBy(0, 100);
        // Page 1 brings 8 items, which replace the placeholders.
        until(() -> grid.getAdapter().getItemCount() == 8 && grid.getAdapter().getItemViewType(0) == 1);
        // row waits until position 0 is laid out before the next scroll.
        row(grid, 0);
        // With the network down page 2 fails, and the next scroll asks for it again.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        grid.scrollBy(0, 100);
        settle();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // The failed page adds nothing, so the list still holds 8 items.
        assertEquals(8, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100);
        // The retried page 2 adds 4 items: 8 + 4 = 12.
        until(() -> grid.getAdapter().getItemCount() == 12);
        // Page 3 is empty: the list ends there and scrolling asks for no further page.
        grid.scrollBy(0, 100);
        settle();
        grid.scrollBy(0, 100);
        settle();
        // SeriesActivity's count must read 3 after page 1, the failed and retried page 2, page 3
        // and the two further scrolls, with the list still at 12 items.
        assertEquals(3, all.count);
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoryChipOpensItsSeries() {
        MainActivity main = loadedHome();
        RecyclerView categories = main.findViewById(R.id.rv_category);
        row(categories, 0).performClick();
        Intent intent = started(main);
        // The chip passes its category id as a string: "1" for Action.
        assertEquals("1", intent.getStringExtra("query"));
        SeriesActivity action = start(SeriesActivity.class, intent);
        RecyclerView grid = action.findViewById(R.id.recyclerView);
        // Category 1 holds four series, and each row's category text must include Action.
        until(() -> grid.getAdapter().getItemCount() == 4 && grid.getAdapter().getItemViewType(0) == 1);
        for (int i = 0; i < 4; i++) assertTrue(text(row(grid, i), R.id.tv_category).contains("Action"));
    }
}
