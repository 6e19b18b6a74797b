/*
 * Holds one content item, linked by chapter_id to a chapter, and a URL string.
 */
package com.nortavia.webtoonmm.models;

public class Content {
    int id,chapter_id;
    String url;

    public Content(int id, int chapter_id, String url) {
        this.id = id;
        this.chapter_id = chapter_id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public String getUrl() {
        return url;
    }
}
