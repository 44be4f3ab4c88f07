/*
 * Immutable event that carries one message string between web pages; the text is fixed at
 * construction.
 */
package com.alpha.exmt.dao.eventbus;

/**
 * Message from one web page (or a closing one) to the open web pages, handed to their receiveMessage.
 */
public class WebviewEvent {
    private final String message;

    public WebviewEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
