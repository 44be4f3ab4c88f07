package com.alpha.exmt.dao.eventbus;

/**
 * Message from one web page (or a closing one) to the open web pages, handed to their receiveMessage.
 */
public class WebviewEvent {
    private final String url;

    public WebviewEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
