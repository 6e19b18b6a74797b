/*
 * Tests of SeriesDetailActivity and ContentActivity, the chapter reader. AppTest's detail opens a
 * series as a list row would, and chapters switches to the Chapters tab and waits for three real
 * rows. Purchases go through buy while signed in as RICH or POOR. To make the server refuse an
 * action, the test swaps the stored _token for "expired" and then puts the real one back so later
 * screens work. Whether rating and chapters are allowed depends on whether the signed-in account
 * owns the series, so the order of steps inside each test matters.
 */
package com.nortavia.webtoonmm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 12 to 17: a series' details, rating, chapters, buying, reading and downloading. */
public class SeriesTest extends AppTest {

    /** Opens the Chapters tab. */
    static RecyclerView chapterList(SeriesDetailActivity detail) {
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The Chapters tab's list may not exist until the tab's view is built, so the test waits
        // for it.
        until(() -> detail.findViewById(R.id.recyclerView) != null);
        return detail.findViewById(R.id.recyclerView);
    }

    /** Opens the Chapters tab and waits for the series' three chapters. */
    static RecyclerView chapters(SeriesDetailActivity detail) {
        RecyclerView list = chapterList(detail);
        // Three chapters are expected, with view type 1 at row 0 once real rows replace the
        // placeholders.
        until(() -> list.getAdapter().getItemCount() == 3 && list.getAdapter().getItemViewType(0) == 1);
        return list;
    }

    /**
     * Builds the intent a chapter row would send, with ids as strings.
     */
    static Intent chapterIntent(String chapterId, String seriesId) {
        return new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("chapter_id", chapterId).putExtra("series_id", seriesId).putExtra("chapter_title", "Episode");
    }

    @Test
    public void seriesRowOpensItsDetails() {
        MainActivity main = HomeTest.loadedHome();
        row(main.findViewById(R.id.rv_recent), 0).performClick();
        // The controller is kept so the same screen can be recreated below.
        ActivityController<SeriesDetailActivity> opened = Robolectric.buildActivity(SeriesDetailActivity.class, started(main)).setup();
        SeriesDetailActivity detail = opened.get();
        until(() -> detail.findViewById(R.id.content_container) != null && shown(detail, R.id.content_container));
        assertEquals("Shadow Archive", text(detail, R.id.tv_title));
        assertEquals("The story of Shadow Archive.", text(detail, R.id.tv_description));
        assertEquals("Fantasy", text(detail, R.id.tv_genre));
        assertEquals("Completed", text(detail, R.id.tv_uploaded_status));
        // A price of 50 coins shows as "50", together with the buy button.
        assertEquals("50", text(detail, R.id.tv_coin));
        assertTrue(shown(detail, R.id.btn_getNow));
        // Turned, the screen is made again and loads again.
        opened.recreate();
        SeriesDetailActivity turned = opened.get();
        until(() -> text(turned, R.id.tv_coin).equals("50") && shown(turned, R.id.content_container));
    }

    @Test
    public void freeSeriesShowsFreeAndNoBuyButton() {
        SeriesDetailActivity detail = detail(3, 0);
        assertEquals("Free", text(detail, R.id.tv_coin));
        assertFalse(shown(detail, R.id.btn_getNow));
    }

    @Test
    public void rateAndDeleteRatingOfAPurchasedSeries() {
        signIn(RICH, PASSWORD);
        buy(detail(2, 150));
        // The real token is kept so it can be restored after each refused attempt.
        String token = AccountTest.prefs().getString("_token", null);
        // With a session the server no longer takes, neither a rating nor a delete shows as done.
        AccountTest.prefs().edit().putString("_token", "expired").commit();
        // With the token expired, a 5-star rating is refused: the add-review layout stays and a
        // login toast shows.
        SeriesDetailActivity refused = detail(2, 150);
        ((RatingBar) refused.findViewById(R.id.series_rating_bar)).setRating(5);
        tap(refused, R.id.bt_post_rating);
        until(() -> shown(refused, R.id.layout_add_review));
        assertEquals("Please login again", toast());
        AccountTest.prefs().edit().putString("_token", token).commit();

        SeriesDetailActivity detail = detail(2, 150);
        tap(detail, R.id.bt_post_rating);
        // With no stars set, the screen refuses before any request.
        assertEquals("Please Rate this course", toast());
        ((RatingBar) detail.findViewById(R.id.series_rating_bar)).setRating(4);
        tap(detail, R.id.bt_post_rating);
        // With the real token back, 4 stars are saved by the server.
        until(() -> toast().equals("Saved"));

        AccountTest.prefs().edit().putString("_token", "expired").commit();
        // Deleting the rating with an expired token must leave my review shown.
        SeriesDetailActivity kept = detail(2, 150);
        tap(kept, R.id.iv_more);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        until(() -> shown(kept, R.id.layout_my_review));
        AccountTest.prefs().edit().putString("_token", token).commit();

        // A new screen built from the same intent with the real token shows the saved 4 stars on
        // my_rating_bar and "4.0" in tv_rating.
        ActivityController<SeriesDetailActivity> opened = Robolectric.buildActivity(SeriesDetailActivity.class, kept.getIntent()).setup();
        SeriesDetailActivity rated = opened.get();
        until(() -> rated.findViewById(R.id.content_container) != null && shown(rated, R.id.content_container));
        assertTrue(shown(rated, R.id.layout_my_review));
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.my_rating_bar)).getRating(), 0);
        assertEquals("4.0", text(rated, R.id.tv_rating));
        tap(rated, R.id.iv_more);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        // Delete switches to the add-review layout at once, before the reply.
        assertTrue(shown(rated, R.id.layout_add_review));
        // Left before the reply, the screen shows nothing, and the delete still holds.
        opened.pause().stop().destroy();
        settle();
        // A fresh screen confirms the delete reached the server.
        assertTrue(shown(detail(2, 150), R.id.layout_add_review));
    }

    @Test
    public void ratingNeedsAPurchase() {
        // No one is signed in, so series 4 is not owned and rating is refused before any request.
        SeriesDetailActivity detail = detail(4, 100);
        ((RatingBar) detail.findViewById(R.id.series_rating_bar)).setRating(3);
        tap(detail, R.id.bt_post_rating);
        assertEquals("You need to purchase to rate the series", toast());
        assertTrue(shown(detail, R.id.layout_add_review));
    }

    @Test
    public void chapterListMarksFreeChaptersAndLocksTheOthers() {
        SeriesDetailActivity detail = detail(1, 100);
        RecyclerView list = chapters(detail);
        assertEquals("Episode 1", text(row(list, 0), R.id.tv_title));
        // Row 0 is free and carries the badge, while row 1 is locked.
        assertTrue(shown(row(list, 0), R.id.iv_free_badge));
        assertFalse(shown(row(list, 1), R.id.iv_free_badge));
        row(list, 1).performClick();
        // Tapping the locked row toasts and starts nothing.
        assertEquals("You need to purchase this series", toast());
        assertNull(started(detail));
        row(list, 0).performClick();
        // The free row opens chapter id "11".
        assertEquals("11", started(detail).getStringExtra("chapter_id"));
    }

    @Test
    public void buyingUnlocksTheSeries() {
        signIn(RICH, PASSWORD);
        SeriesDetailActivity detail = detail(1, 100);
        // The balance is read from the preferences before buying, and the stored value must then
        // drop by the price: coins − 100.
        int coins = AccountTest.prefs().getInt("point", 0);
        buy(detail);
        assertFalse(shown(detail, R.id.btn_getNow));
        assertEquals(coins - 100, AccountTest.prefs().getInt("point", 0));
        // Once the series is owned, row 1 opens chapter "12".
        row(chapters(detail), 1).performClick();
        assertEquals("12", started(detail).getStringExtra("chapter_id"));
    }

    @Test
    public void buyingWithTooFewCoinsShowsTheServersMessage() {
        signIn(POOR, PASSWORD);
        SeriesDetailActivity detail = detail(1, 100);
        Dialog sheet = buy(detail);
        assertTrue(sheet.isShowing());
        // POOR holds 10 coins against a price of 100, so the sheet stays open with the server's
        // message, the buy button stays and the balance remains 10.
        assertEquals("Not enough coins: this series costs 100, you have 10", text(sheet.findViewById(R.id.tv_error), R.id.tv_error));
        assertTrue(shown(detail, R.id.btn_getNow));
        assertEquals(10, AccountTest.prefs().getInt("point", 0));
    }

    @Test
    public void chapterShowsItsImages() {
        SeriesDetailActivity detail = detail(1, 100);
        row(chapters(detail), 0).performClick();
        ContentActivity content = start(ContentActivity.class, started(detail));
        RecyclerView pages = content.findViewById(R.id.recyclerView);
        // Chapter 11 has two images.
        until(() -> pages.getAdapter().getItemCount() == 2);
        ImageView first = row(pages, 0).findViewById(R.id.iv_content);
        // Picasso shows a loaded image in its own drawable, a failed one as the launcher icon.
        until(() -> first.getDrawable() != null);
        // The drawable is compared by simple class name, which tells a loaded image apart from the
        // launcher icon.
        assertEquals("PicassoDrawable", first.getDrawable().getClass().getSimpleName());
    }

    @Test
    public void downloadOpensTheChaptersLink() {
        SeriesDetailActivity detail = detail(1, 100);
        row(chapters(detail), 0).findViewById(R.id.iv_download).performClick();
        // The download link arrives in a reply, so the test waits until an activity has been
        // started.
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = started(detail);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW intent must carry the chapter's download address exactly as the server
        // gives it.
        assertEquals("https://www.comicreader.example/downloads/chapter-11.zip", view.getDataString());
    }

    @Test
    public void lockedChapterRefusesReadingAndDownload() {
        // With no session, opening locked chapter 12 directly must toast and load no pages.
        ContentActivity content = start(ContentActivity.class, chapterIntent("12", "1"));
        until(() -> toast().equals("Please login to read this chapter"));
        assertEquals(0, ((RecyclerView) content.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        SeriesDetailActivity detail = detail(1, 100);
        View row = row(chapters(detail), 1);
        row.findViewById(R.id.iv_download).performClick();
        // The download icon stays visible after the refusal, and no activity is started.
        until(() -> toast().equals("Please login to read this chapter") && shown(row, R.id.iv_download));
        assertNull(started(detail));
    }
}
