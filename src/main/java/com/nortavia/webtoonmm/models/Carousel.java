/*
 * Holds one carousel slide: the constructor stores the series id, title, description and cover
 * path, and each getter returns its field as stored, with no checks on null or empty values.
 */
package com.nortavia.webtoonmm.models;

public class Carousel {
    int id;
    String title, description, cover_url;

    /**
     * id is the series the item opens. cover_url is stored as passed.
     */
    public Carousel(int id, String title, String description, String cover_url) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.cover_url = cover_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover_url() {
        return cover_url;
    }
}
