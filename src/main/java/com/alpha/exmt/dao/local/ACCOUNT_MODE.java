/*
 * The two modes have ordinals 0 and 1 in declaration order, so reordering or inserting constants
 * would change the value stored for each mode.
 */
package com.alpha.exmt.dao.local;

/**
 * Trading account mode; its ordinal is what is stored as the account mode.
 */
public enum ACCOUNT_MODE {
    VIRTUAL,
    REAL
}
