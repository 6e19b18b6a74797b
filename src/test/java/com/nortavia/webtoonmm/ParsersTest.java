/*
 * Feeds the app's private parsing methods reply shapes the test server does not send: ids and
 * counts as strings, a category id in place of a title, and saved and point as strings. Each test
 * first opens the real screen so the parser finds the state it relies on, such as loaded
 * categories. It then calls the method by reflection through parse and checks the returned model
 * or the views it fills.
 */
package com.nortavia.webtoonmm;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.fragments.FragmentTwo;
import com.nortavia.webtoonmm.models.Series;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** The reply forms the app's parsers take besides the ones the replacement sends. */
public class ParsersTest extends AppTest {

    /**
     * Finds a method declared on the object's own class whose single parameter type is exactly the
     * reply's runtime class, so a JSONObject reply needs a JSONObject parameter and a String reply
     * a String one; setAccessible opens private methods, and inherited ones are not found.
     */
    static Object parse(Object parser, String method, Object reply) throws Exception {
        Method m = parser.getClass().getDeclaredMethod(method, reply.getClass());
        m.setAccessible(true);
        return m.invoke(parser, reply);
    }

    @Test
    public void seriesListTakesNumbersAsStringsAndACategoryId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class)
                .putExtra("query", "popular").putExtra("title", "Popular Now");
        SeriesActivity list = start(SeriesActivity.class, intent);
        // The parser maps category_id through the screen's loaded categories, so "2" becomes
        // "Romance" only after all four have arrived.
        until(() -> list.categories.size() == 4);
        Series series = (Series) parse(list, "contructSeries", new JSONObject(
                "{\"id\":\"7\",\"category_id\":\"2\",\"title\":\"T\",\"view\":\"5\",\"point\":\"0\",\"image_url\":\"a.png\"}"));
        assertEquals(7, series.getId());
        assertEquals(List.of("Romance"), series.getCategories());
        assertEquals(5, series.getView());
        // The relative image path is joined to the site's base address, and the test pins the
        // exact result.
        assertEquals("https://www.reader-site.example//a.png", series.getImage_url());
    }

    @Test
    public void searchTakesACategoryTitleAndVisitedAsString() throws Exception {
        MainActivity main = SearchAndSavedTest.tab(R.id.navbar_search);
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(search instanceof FragmentTwo);
        // processJSON takes the raw reply string; category_title is shown as given, and visited
        // "1" must hide the new badge.
        parse(search, "processJSON", "{\"status\":\"success\",\"series\":[{\"id\":\"5\",\"category_id\":\"2\","
                + "\"category_title\":\"Romance\",\"title\":\"X\",\"view\":\"1\",\"point\":\"0\",\"image_url\":\"a.png\",\"visited\":\"1\"}]}");
        View row = row(main.findViewById(R.id.recyclerView), 0);
        assertEquals("Romance", text(row, R.id.tv_category));
        // A count of 1 reads "1 view", in the singular.
        assertEquals("1 view", text(row, R.id.tv_view));
        assertFalse(shown(row, R.id.tv_new));
    }

    @Test
    public void detailTakesSavedAndPointAsStrings() throws Exception {
        SeriesDetailActivity detail = detail(4, 100);
        // The reply's point "120" replaces the 100 passed in the intent, and saved "1" sets the
        // static SAVED_SERIES and hides the buy button.
        parse(detail, "processJson", "{\"title\":\"T\",\"point\":\"120\",\"saved\":\"1\",\"image_url\":\"a.png\"}");
        assertEquals("120", text(detail, R.id.tv_coin));
        assertEquals(1, SeriesDetailActivity.SAVED_SERIES);
        assertFalse(shown(detail, R.id.btn_getNow));
    }

    @Test
    public void unknownSeriesShowsErrorsInsteadOfDetailsAndChapters() {
        // Series 999 has no entry on the server, and no point extra is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class)
                .putExtra("series_id", 999).putExtra("title", "").putExtra("image_url", "");
        SeriesDetailActivity detail = start(SeriesDetailActivity.class, intent);
        until(() -> detail.findViewById(R.id.tv_error) != null && shown(detail, R.id.tv_error));
        assertFalse(shown(detail, R.id.content_container));
        RecyclerView chapters = SeriesTest.chapterList(detail);
        // The chapter list is hidden once its request fails, leaving no rows.
        until(() -> chapters.getVisibility() == View.GONE);
        assertEquals(0, chapters.getAdapter().getItemCount());
    }
}
