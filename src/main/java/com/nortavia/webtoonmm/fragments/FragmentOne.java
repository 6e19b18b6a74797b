/*
 * Builds a home screen of five horizontal lists: three series rows, a category row and a paged
 * carousel. On view creation each list is filled with six null entries, and one JSON request
 * starts on a background thread. The response is posted to the main thread, where extractJSON
 * clears and refills the same lists the adapters hold, then notifies each adapter. A second
 * background thread advances the carousel every five seconds. Touch, onPause and onResume
 * coordinate with it through two volatile fields. The loaded flag keeps the see-all buttons
 * inactive until a response has arrived.
 */
package com.nortavia.webtoonmm.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.SeriesActivity;
import com.nortavia.webtoonmm.adapters.CarouselAdapter;
import com.nortavia.webtoonmm.adapters.CategoryAdapter;
import com.nortavia.webtoonmm.adapters.SeriesAdapter;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.Carousel;
import com.nortavia.webtoonmm.models.Category;
import com.nortavia.webtoonmm.models.Series;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOne extends Fragment {

    /**
     * Root of the inflated layout. setUpView finds every child view through it, so it must be
     * assigned before setUpView runs.
     */
    private View v;
    RecyclerView rv_trending, rv_popular, rv_recent, rv_category, rv_carousel;

    //trending
    SeriesAdapter trendingAdapter;
    SeriesAdapter popularAdapter;
    SeriesAdapter recentAdapter;
    CarouselAdapter carouselAdapter;
    CategoryAdapter categoryAdapter;
    PagerSnapHelper pagerSnapHelper;
    /**
     * The one auto-scroll thread. animateCarousel replaces it after interrupting any live
     * predecessor, and onDestroyView interrupts it.
     */
    Thread carouselThread;
    /**
     * Written on the main thread by touch handling, onPause and onResume, and by the three-second
     * resume thread. The auto-scroll thread reads it on every pass, and volatile makes those
     * writes visible to it.
     */
    volatile boolean isCarouselPaused = false;
    /**
     * Index of the page the carousel is on. The auto-scroll thread advances it, and
     * updateCarouselIndicators overwrites it after each settled scroll, so auto-scroll continues
     * from wherever the user swiped.
     */
    volatile int currentCarouselPosition = 0;
    /**
     * Holds one dot ImageView per carousel item. Its child count bounds the positions
     * updateCarouselIndicators will mark.
     */
    LinearLayout carouselIndicators;

    RelativeLayout see_all_trending;
    RelativeLayout see_all_popular;
    RelativeLayout see_all_recent;
    SharedPreferences sharedPreferences;
    Executor postExecutor;
    /**
     * Sent as the query parameter of the single fetch request. It is "0" when preferences hold no
     * id.
     */
    String user_id;
    /**
     * These five lists are passed by reference to their adapters in setUpView and are only mutated
     * in place. Adapters see new contents only after the matching notifyDataSetChanged call.
     */
    ArrayList<Series> trendingSeries = new ArrayList<>();
    ArrayList<Series> popularSeries = new ArrayList<>();
    ArrayList<Series> recentSeries = new ArrayList<>();
    ArrayList<Category>  categories = new ArrayList<Category>();
    ArrayList<Carousel>  carousels = new ArrayList<Carousel>();


    /**
     * Set true on the main thread once a response arrives, and never reset. If the request errors
     * it stays false, and the see-all buttons do nothing.
     */
    boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_one, container, false);
        // Main-thread executor. Every callback from the network thread and the carousel thread
        // passes through it before touching lists or views.
        postExecutor = ContextCompat.getMainExecutor(requireActivity());
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id","0" );
        setUpView();
        return v;
    }


    private void setUpView(){
        rv_category = v.findViewById(R.id.rv_category);
        rv_trending = v.findViewById(R.id.rv_trending);
        rv_popular = v.findViewById(R.id.rv_popular);
        rv_recent = v.findViewById(R.id.rv_recent);
        rv_carousel = v.findViewById(R.id.rv_owl);

        see_all_trending = v.findViewById(R.id.trending_see_all);
        see_all_popular = v.findViewById(R.id.popular_see_all);
        see_all_recent = v.findViewById(R.id.recent_see_all);



        // Each RecyclerView needs its own LayoutManager instance, because a manager can be
        // attached to only one RecyclerView at a time.
        RecyclerView.LayoutManager trendingLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        RecyclerView.LayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        RecyclerView.LayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        RecyclerView.LayoutManager carouselLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        RecyclerView.LayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        trendingAdapter = new SeriesAdapter(requireActivity(), trendingSeries);
        popularAdapter = new SeriesAdapter(requireActivity(), popularSeries);
        recentAdapter = new SeriesAdapter(requireActivity(), recentSeries);
        carouselAdapter = new CarouselAdapter(requireActivity(), carousels);
        categoryAdapter = new CategoryAdapter(requireActivity(), categories);

        // A single animator is handed to all five lists. Durations are in milliseconds: 300 for
        // adds and moves, 250 for removals and changes.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(250);
        itemAnimator.setMoveDuration(300);
        itemAnimator.setChangeDuration(250);

        rv_trending.setLayoutManager(trendingLayoutManager);
        rv_trending.setAdapter(trendingAdapter);
        rv_trending.setItemAnimator(itemAnimator);
        // Keeps up to 20 off-screen item views bound before they go to the shared recycled pool,
        // so scrolling back along a row does not rebind them.
        rv_trending.setItemViewCacheSize(20);
        
        rv_popular.setLayoutManager(popularLayoutManager);
        rv_popular.setAdapter(popularAdapter);
        rv_popular.setItemAnimator(itemAnimator);
        rv_popular.setItemViewCacheSize(20);
        
        rv_recent.setLayoutManager(recentLayoutManager);
        rv_recent.setAdapter(recentAdapter);
        rv_recent.setItemAnimator(itemAnimator);
        rv_recent.setItemViewCacheSize(20);
        
        rv_carousel.setLayoutManager(carouselLayoutManager);
        rv_carousel.setAdapter(carouselAdapter);
        // Unlike the other four lists, the carousel keeps the default view cache size.
        rv_carousel.setItemAnimator(itemAnimator);
        
        // Setup snap helper for carousel
        pagerSnapHelper = new PagerSnapHelper();
        // The snap helper settles every fling on a single item, which makes the carousel page one
        // item at a time. updateCarouselIndicators also asks it for the snapped view when no
        // position is found.
        pagerSnapHelper.attachToRecyclerView(rv_carousel);
        
        // Setup carousel indicators
        carouselIndicators = v.findViewById(R.id.carousel_indicators);
        
        // Add scroll listener to update indicators
        rv_carousel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Indicators update only once scrolling settles. This covers user swipes and the
                // smoothScrollToPosition calls from the auto-scroll thread, so the active dot
                // tracks the final page rather than frames in between.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCarouselIndicators();
                }
            }
        });
        
        // Pause auto-scroll when user touches carousel
        rv_carousel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Both DOWN and MOVE set the flag, so the auto-scroll thread skips
                        // advancing for as long as a finger is on the carousel.
                        isCarouselPaused = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Resume auto-scroll after 3 seconds
                        new Thread(() -> {
                            try {
                                Thread.sleep(3000);
                                isCarouselPaused = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isCarouselPaused = true;
                        break;
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and the snap helper still pages.
                return false;
            }
        });

        rv_category.setLayoutManager(categoryLayoutManager);
        rv_category.setAdapter(categoryAdapter);
        rv_category.setItemAnimator(itemAnimator);
        rv_category.setItemViewCacheSize(20);
        // Six null entries go into every list before the request, so each adapter has six items to
        // show while waiting. extractJSON clears them all before it adds real entries.
        for(int i=0; i<6; i++){
            trendingSeries.add(null);
            popularSeries.add(null);
            recentSeries.add(null);
            carousels.add(null);
            categories.add(null);
        }
        trendingAdapter.notifyDataSetChanged();
        popularAdapter.notifyDataSetChanged();
        recentAdapter.notifyDataSetChanged();
        carouselAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
        see_all_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first response are ignored.
                if(!loaded) return;
                // SeriesActivity is told which list to load through the "query" extra and is given
                // a matching "title" extra.
                Intent i = new Intent(requireActivity(), SeriesActivity.class);
                i.putExtra("query", "recent");
                i.putExtra("title", "Recent Added");
                startActivity(i);
            }
        });
        see_all_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!loaded) return;
                Intent i = new Intent(requireActivity(), SeriesActivity.class);
                i.putExtra("query", "popular");
                i.putExtra("title", "Popular Now");
                startActivity(i);
            }
        });
        see_all_trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!loaded) return;
                Intent i = new Intent(requireActivity(), SeriesActivity.class);
                i.putExtra("query", "trending");
                i.putExtra("title", "Trending Now");
                startActivity(i);
            }
        });
        // The request starts last, after every list, adapter and listener exists, so the posted
        // response handler always finds them set up.
        fetch();
    }

    private void fetch(){
        // runTask is called on a fresh thread, which keeps the request off the main thread where
        // Android forbids network access.
        new Thread(() -> {
            new MyHttp(
                    MyHttp.RequesMethod.GET,
                    new MyHttp.Response(){
                        @Override
                        public void onResponse(String response) {
                            // The response is handed to the main thread, because extractJSON
                            // mutates the adapter-backed lists and calls notifyDataSetChanged.
                            postExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is shown once the user has left the screen.
                                    if (getActivity() == null) return;
                                    // The flag is set before parsing, so a response that fails to
                                    // parse still enables the see-all buttons.
                                    loaded = true;
                                    extractJSON(response);
                                }
                            });
                        }

                        @Override
                        public void onError(String msg) {
                            postExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Errors are only logged. The lists keep their six null
                                    // entries, and the loaded flag stays false.
                                    Log.e("Explore", msg);
                                }
                            });
                        }
                    })
                    .url("https://www.comics-portal.example/api/get.php?user_id="+user_id)
                    .runTask();
        }).start();
    }

    private void extractJSON(String s){
        // All five lists are emptied first, which removes the null entries. Any section missing
        // from the response leaves its list empty.
        trendingSeries.clear();
        popularSeries.clear();
        recentSeries.clear();
        carousels.clear();
        categories.clear();

        Log.e("Explore", s);
        // A JSONException escaping any section ends the rest of the parse. Sections already filled
        // keep their data. For example, a trending item without "title" leaves popular, newadded
        // and carousel empty.
        try {
            JSONObject mainObject = new JSONObject(s);
            
            // FIRST: Extract top-level categories if available
            if(mainObject.has("categories") && !mainObject.isNull("categories")){
                // The inner try means a malformed top-level categories block loses only the
                // categories, and series parsing still runs.
                try {
                    JSONArray categoriesArray = mainObject.getJSONArray("categories");
                    for (int i=0; i<categoriesArray.length(); i++) {
                        JSONObject category = categoriesArray.getJSONObject(i);
                        // Ids may arrive as JSON strings or numbers. A string such as "12" is
                        // parsed to 12, and a number is read directly.
                        int id = category.get("id") instanceof String ? 
                            Integer.parseInt(category.getString("id")) : category.getInt("id");
                        String title = category.getString("title");
                        String description = category.optString("description", "");
                        
                        Category c = new Category(id, title, description);
                        categories.add(c);
                    }
                    categoryAdapter.notifyDataSetChanged();
                } catch(JSONException e){
                    Log.e("FragmentOne", "Error parsing top-level categories: " + e.getMessage());
                }
            }
            
            // Extract categories from all series as fallback
            extractCategoriesFromSeries(mainObject);
            
            // Load trending series
            if(mainObject.has("trending")){
                JSONArray jsonArray = mainObject.getJSONArray("trending");
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    trendingSeries.add(contructSeries(jsonObject));
                }
                trendingAdapter.notifyDataSetChanged();
            }
            
            // Load popular series
            if(mainObject.has("popular")){
                JSONArray jsonArray = mainObject.getJSONArray("popular");
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    popularSeries.add(contructSeries(jsonObject));
                }
                popularAdapter.notifyDataSetChanged();
            }
            
            // Load recent series
            if(mainObject.has("newadded")){
                JSONArray jsonArray = mainObject.getJSONArray("newadded");
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    recentSeries.add(contructSeries(jsonObject));
                }
                recentAdapter.notifyDataSetChanged();
            }

            // Load carousel items
            if(mainObject.has("owl_carousel") && !mainObject.isNull("owl_carousel")){
                JSONArray carouselArray = mainObject.getJSONArray("owl_carousel");
                for (int i=0; i<carouselArray.length(); i++){
                    JSONObject carouselObject = carouselArray.getJSONObject(i);
                    
                    // Handle series_id which can be string or integer
                    int id = 0;
                    // series_id arrives either as a string, which is parsed, or as a number, which
                    // is cast to Integer.
                    Object seriesId = carouselObject.get("series_id");
                    if(seriesId instanceof String) {
                        id = Integer.parseInt((String) seriesId);
                    } else {
                        id = (Integer) seriesId;
                    }
                    
                    String title = carouselObject.optString("title", "");
                    String description = carouselObject.optString("description", "");
                    String cover_url = carouselObject.optString("cover_url", "");
                    
                    // Entries with no cover_url are dropped. The carousel list can therefore be
                    // shorter than the JSON array, and the dots are built from this filtered list,
                    // so the counts match.
                    if (!cover_url.isEmpty()) {
                        // The cover path is appended to the site base the same way contructSeries
                        // builds image URLs.
                        Carousel carousel = new Carousel(id, title, description, "https://www.comics-portal.example//"+cover_url);
                        carousels.add(carousel);
                    }
                }
                carouselAdapter.notifyDataSetChanged();
                
                // Setup carousel indicators after data is loaded
                if (!carousels.isEmpty()) {
                    setupCarouselIndicators();
                    
                    // Reset carousel to first position and start auto-scroll
                    currentCarouselPosition = 0;
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (rv_carousel != null && rv_carousel.getLayoutManager() != null) {
                                rv_carousel.scrollToPosition(0);
                                updateCarouselIndicators();
                            }
                        }
                    });
                    
                    // Any auto-scroll thread already running, such as one started in onResume over
                    // the null entries, is interrupted here and replaced.
                    animateCarousel();
                }
            }
            
        } catch (JSONException e){
            Log.e("FragmentOne JSON", e.toString());
            // The Toast reports whatever exception message stopped the parse.
            Toast.makeText(getActivity(), "Error loading data: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    // Extract categories from series data
    private void extractCategoriesFromSeries(JSONObject mainObject){
        // Scans trending, popular and newadded in order. Each category found inside a series is
        // compared by id against the whole categories list, which already holds the top-level
        // ones. For example, with top-level id 3 present, a series category with id "3" is
        // skipped, while id 7 is added once with an empty description. The adapter is notified
        // only when the scan finishes without a JSONException.
        try {
            // Check all series sections for categories
            String[] sections = {"trending", "popular", "newadded"};
            
            for(String section : sections){
                if(mainObject.has(section)){
                    JSONArray jsonArray = mainObject.getJSONArray(section);
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject series = jsonArray.getJSONObject(i);
                        
                        // Extract categories from this series
                        if(series.has("categories")){
                            JSONArray categoriesArray = series.getJSONArray("categories");
                            for (int j=0; j<categoriesArray.length(); j++) {
                                JSONObject category = categoriesArray.getJSONObject(j);
                                
                                int catId = 0;
                                if(category.get("id") instanceof String) {
                                    catId = Integer.parseInt(category.getString("id"));
                                } else {
                                    catId = category.getInt("id");
                                }
                                // A series category without "title" throws here and ends the scan.
                                String catTitle = category.getString("title");
                                
                                // Check if category already exists
                                boolean exists = false;
                                for(Category existing : categories){
                                    if(existing != null && existing.getId() == catId){
                                        exists = true;
                                        break;
                                    }
                                }
                                
                                // Add new category if it doesn't exist
                                if(!exists){
                                    Category c = new Category(catId, catTitle, "");
                                    categories.add(c);
                                }
                            }
                        }
                    }
                }
            }
            
            categoryAdapter.notifyDataSetChanged();
        } catch (JSONException e){
            Log.e("FragmentOne Categories", "Error extracting categories: " + e.getMessage());
        }
    }
    /**
     * A missing "id" gives 0. Every category title is collected into the list, and the first
     * category alone supplies cat_id and cat_title. With categories [{id:"4",...},{id:9,...}],
     * cat_id becomes 4 and both titles are kept.
     */
    private Series contructSeries(JSONObject obj) throws JSONException{
        int id = obj.has("id") ? (obj.get("id") instanceof String ? 
            Integer.parseInt(obj.getString("id")) : obj.getInt("id")) : 0;
        int cat_id = 0;
        String cat_title = "";
        ArrayList<String> categories = new ArrayList<>();
        if(obj.has("categories") && obj.getJSONArray("categories").length() > 0){
            JSONArray categoriesArray = obj.getJSONArray("categories");
            for(int i = 0; i < categoriesArray.length(); i++){
                JSONObject category = categoriesArray.getJSONObject(i);
                String categoryTitle = category.getString("title");
                categories.add(categoryTitle);
                if(i == 0){
                    // Set first category as primary
                    if(category.get("id") instanceof String) {
                        cat_id = Integer.parseInt(category.getString("id"));
                    } else {
                        cat_id = category.getInt("id");
                    }
                    cat_title = categoryTitle;
                }
            }
        }
        String title = obj.getString("title");
        String description = obj.optString("description", "");
        
        // If no categories from API, try to filter by category
        if(cat_title.isEmpty()){
            Category cat = filterCategory(cat_id);
            if(cat != null){
                String categoryName = cat.getTitle();
                if(categories.isEmpty()){
                    categories.add(categoryName);
                }
            }
        }
        // "view" and "point" are required and accept either a string or a number. A missing key
        // throws, which ends the whole section in extractJSON.
        int view = obj.get("view") instanceof String ? 
            Integer.parseInt(obj.getString("view")) : obj.getInt("view");
        int point = obj.get("point") instanceof String ? 
            Integer.parseInt(obj.getString("point")) : obj.getInt("point");
        String image_url = obj.getString("image_url");
        // visited defaults to false. Only the string "1" or the number 1 makes it true, so "0", 2
        // or "yes" all give false.
        boolean visited = false;
        if(obj.has("visited")){
            Object visitedObj = obj.get("visited");
            if(visitedObj instanceof String) {
                visited = "1".equals(visitedObj);
            } else {
                visited = obj.getInt("visited") == 1;
            }
        }
        // The image path is prefixed with the site base before it is stored.
        return new Series(id, cat_id, title, description, categories, view, point, "https://www.comics-portal.example//"+image_url, visited);
    }

    private Category filterCategory(int id){
        // Id 0 means no category, so the lookup is skipped. Otherwise it is a linear scan that
        // passes over null entries.
        if(id == 0) return null;
        for(int i=0; i<categories.size(); i++){
            Category item = categories.get(i);
            if(item != null && item.getId() == id){
                return item;
            }
        }
        return null;
    }
    
    /**
     * Rebuilds the dot row from scratch: one ImageView per carousel item, with the first marked
     * active to match the reset to page 0.
     */
    private void setupCarouselIndicators() {
        if (carouselIndicators == null || carousels.isEmpty()) return;
        
        carouselIndicators.removeAllViews();
        
        for (int i = 0; i < carousels.size(); i++) {
            ImageView indicator = new ImageView(requireActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes pixels, so the gap between dots varies with screen density.
            params.setMargins(6, 0, 6, 0);
            indicator.setLayoutParams(params);
            
            if (i == 0) {
                indicator.setImageResource(R.drawable.indicator_dot_active);
            } else {
                indicator.setImageResource(R.drawable.indicator_dot_inactive);
            }
            
            carouselIndicators.addView(indicator);
        }
    }
    
    /**
     * The first visible position gives the current page. If nothing is laid out, it falls back to
     * the view the snap helper would settle on. The position must also be below the dot count, so
     * a stale position past the last dot changes nothing. For example, with 4 dots and position 2,
     * dot 2 becomes active and dots 0, 1 and 3 inactive.
     */
    private void updateCarouselIndicators() {
        if (carouselIndicators == null || carousels.isEmpty()) return;

        //noinspection ConstantConditions
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_carousel.getLayoutManager();
        if (layoutManager != null) {
            int position = layoutManager.findFirstVisibleItemPosition();
            
            // If no item is visible, fall back to the snapped view
            if (position == RecyclerView.NO_POSITION) {
                View snapView = pagerSnapHelper.findSnapView(layoutManager);
                if (snapView != null) {
                    position = layoutManager.getPosition(snapView);
                }
            }
            
            if (position != RecyclerView.NO_POSITION && position < carouselIndicators.getChildCount()) {
                // Recording the settled page here lets the auto-scroll thread advance from the
                // page the user chose rather than from its own count.
                currentCarouselPosition = position;
                
                for (int i = 0; i < carouselIndicators.getChildCount(); i++) {
                    ImageView indicator = (ImageView) carouselIndicators.getChildAt(i);
                    if (indicator != null) {
                        if (i == position) {
                            indicator.setImageResource(R.drawable.indicator_dot_active);
                        } else {
                            indicator.setImageResource(R.drawable.indicator_dot_inactive);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each pass skips advancing while paused or when the list is empty. Otherwise it advances one
     * page, wraps to 0 at the end, posts the scroll to the main thread and sleeps 5000 ms. With
     * three items the pages go 0, 1, 2, 0. There is no sleep before the first pass, so the first
     * advance comes as soon as the thread starts.
     */
    private void animateCarousel(){
        // Check if thread is already running
        if (carouselThread != null && carouselThread.isAlive()) {
            // The interrupted thread's sleep throws, and its loop exits.
            carouselThread.interrupt();
        }

        carouselThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!Thread.currentThread().isInterrupted()){
                    if (!isCarouselPaused && !carousels.isEmpty()) {
                        currentCarouselPosition++;
                        if(currentCarouselPosition >= carousels.size()){
                            currentCarouselPosition = 0;
                        }
                        
                        // The index is copied into a final local, because the posted runnable runs
                        // later while the field may change.
                        final int finalIndex = currentCarouselPosition;
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (rv_carousel != null && rv_carousel.getLayoutManager() != null) {
                                    rv_carousel.smoothScrollToPosition(finalIndex);
                                }
                            }
                        });
                    }
                    
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // Restoring the interrupt status keeps the thread marked as interrupted,
                        // and the break ends the loop.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        });
        carouselThread.start();
    }
    
    @Override
    public void onResume() {
        // On the first resume, if the response has not arrived, the list still holds its six null
        // entries. It is then non-empty, so auto-scroll starts over them until extractJSON
        // replaces the thread.
        super.onResume();
        // Resume auto-scroll when returning to the fragment
        if (!carousels.isEmpty()) {
            // A new thread starts only when none is alive. The pause flag is cleared only on that
            // path.
            if (carouselThread == null || !carouselThread.isAlive()) {
                isCarouselPaused = false;
                animateCarousel();
            }
        }
    }
    
    @Override
    public void onPause() {
        // Only the flag is set. The thread keeps sleeping and checking, and it ends only when
        // interrupted.
        super.onPause();
        // Pause auto-scroll when leaving the fragment
        isCarouselPaused = true;
    }
    
    @Override
    public void onDestroyView() {
        // Interrupting ends the auto-scroll loop at its next sleep, so it stops posting scrolls
        // for a view that no longer exists. Passing null to attachToRecyclerView removes the snap
        // helper's listeners from the old carousel.
        super.onDestroyView();
        // Clean up thread when view is destroyed
        if (carouselThread != null && carouselThread.isAlive()) {
            carouselThread.interrupt();
        }
        // Detach pager snap helper
        if (pagerSnapHelper != null && rv_carousel != null) {
            pagerSnapHelper.attachToRecyclerView(null);
        }
    }
}
