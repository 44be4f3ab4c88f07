/*
 * Immutable event with one flag that tells listeners whether the depth socket should be connected;
 * the flag is set once at construction.
 */
package com.alpha.exmt.dao.eventbus;

/**
 * Socket status request: whether the depth socket should be connected.
 */
public class NewStatusEvent {
    private final boolean needDepthWsConnect;

    public NewStatusEvent(boolean needDepthWsConnect) {
        this.needDepthWsConnect = needDepthWsConnect;
    }

    public boolean isNeedDepthWsConnect() {
        return needDepthWsConnect;
    }
}
