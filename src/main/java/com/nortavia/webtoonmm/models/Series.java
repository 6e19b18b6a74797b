/*
 * Holds one series with a single category string and a category list, which the two constructors
 * keep consistent: category equals the list's first entry, or is empty when the list is empty.
 * Fields are set only in the constructors and exposed through getters.
 */
package com.nortavia.webtoonmm.models;

public class Series {
    int id,category_id,view,point;
    String title,description,category,image_url;
    boolean visited;
    java.util.List<String> categories;

    public Series(int id, int category_id, String title, String description, String category, int view, int point, String image_url, boolean visited) {
        this.id = id;
        this.category_id = category_id;
        this.title = title;
        this.description = description;
        this.category = category;
        this.view = view;
        this.point = point;
        this.image_url = image_url;
        this.visited = visited;
        // Wraps the single category in a new list; a null or empty category leaves the list empty
        // while category keeps the value passed in.
        this.categories = new java.util.ArrayList<>();
        if (category != null && !category.isEmpty()) {
            this.categories.add(category);
        }
    }
    
    public Series(int id, int category_id, String title, String description, java.util.List<String> categories, int view, int point, String image_url, boolean visited) {
        this.id = id;
        this.category_id = category_id;
        this.title = title;
        this.description = description;
        // Stores the caller's list object itself, so later changes to that list show through
        // getCategories; a null argument becomes a new empty list.
        this.categories = categories != null ? categories : new java.util.ArrayList<>();
        // Takes the first entry as the single category, for example ["Action", "Drama"] gives
        // "Action"; a null or empty list gives "".
        this.category = categories != null && !categories.isEmpty() ? categories.get(0) : "";
        this.view = view;
        this.point = point;
        this.image_url = image_url;
        this.visited = visited;
    }

    public int getId() {
        return id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public java.util.List<String> getCategories() {
        return categories;
    }

    public int getView() {
        return view;
    }

    public int getPoint() {
        return point;
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean isVisited() {
        return visited;
    }
}
