/*
 * Immutable pair of a display label and the period value sent to the server, both fixed at
 * construction.
 */
package com.alpha.exmt.dao.kline;

/**
 * A K-line period choice: its label and its period (time scope) sent to the server.
 */
public class KLineTypeEntity {
    private final String name;
    private final String timeScope;

    public KLineTypeEntity(String name, String timeScope) {
        this.name = name;
        this.timeScope = timeScope;
    }

    public String getName() {
        return name;
    }

    public String getTimeScope() {
        return timeScope;
    }
}
