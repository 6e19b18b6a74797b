/*
 * Adds a genre string to Series. Each constructor passes the other values to the matching Series
 * constructor, so category handling follows Series. FragmentTwo builds these with the list form.
 */
package com.nortavia.webtoonmm.models;

public class SearchSeries extends Series {
    String genre;

    public SearchSeries(int id, int category_id, String title, String description, String category, int view, int point, String image_url, boolean visited, String genre) {
        super(id, category_id, title, description, category, view, point, image_url, visited);
        this.genre = genre;
    }

    public SearchSeries(int id, int category_id, String title, String description, java.util.List<String> categories, int view, int point, String image_url, boolean visited, String genre) {
        super(id, category_id, title, description, categories, view, point, image_url, visited);
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }
}
