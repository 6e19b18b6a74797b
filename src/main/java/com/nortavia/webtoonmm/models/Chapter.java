/*
 * Holds one chapter of a series, linked to it by series_id, plus a flag for whether it is free.
 * Fields are set once in the constructor and only read afterwards.
 */
package com.nortavia.webtoonmm.models;

public class Chapter {
    int id,series_id;
    String title,description;
    boolean free;

    public Chapter(int id, int series_id, String title, String description, boolean free) {
        this.id = id;
        this.series_id = series_id;
        this.title = title;
        this.description = description;
        this.free = free;
    }

    public int getId() {
        return id;
    }

    public int getSeries_id() {
        return series_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFree() {
        return free;
    }
}
