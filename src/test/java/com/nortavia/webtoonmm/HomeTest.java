package com.nortavia.webtoonmm;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Jobs 1, 2, 5 and 6: the home screen, the tabs, see all and a category. */
public class HomeTest extends AppTest {

    @Test
    public void homeFillsCarouselCategoriesAndRows() {
        MainActivity main = start(MainActivity.class);
        RecyclerView trending = main.findViewById(R.id.rv_trending);
        RecyclerView carousel = main.findViewById(R.id.rv_owl);
        RecyclerView categories = main.findViewById(R.id.rv_category);
        RecyclerView recent = main.findViewById(R.id.rv_recent);
        until(() -> trending.getAdapter().getItemViewType(0) == 1);
        assertEquals(8, trending.getAdapter().getItemCount());
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Action", text(row(categories, 0), R.id.tv_category));
        assertEquals("Iron Harbor", text(row(carousel, 0), R.id.tv_title));
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.carousel_indicators)).getChildCount());
        assertEquals("Shadow Archive", text(row(recent, 0), R.id.tv_title));
    }
}
