/*
 * Read-only holder of a page's URL and title; it has getters only.
 */
package com.alpha.exmt.dao;

/**
 * Page that a web page asks to open (openWebView): its URL and title.
 */
public class PageEntity {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
