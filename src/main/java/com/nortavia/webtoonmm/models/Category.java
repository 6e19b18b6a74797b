/*
 * Holds a category's id, title and description; only id and title have getters, so description is
 * stored but not read back here.
 */
package com.nortavia.webtoonmm.models;

public class Category {
    int id;
    String title, description;

    public Category(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
