/*
 * The update flags are held as strings, so they are compared as text rather than as booleans.
 */
package com.alpha.exmt.dao.basic;

/**
 * App version info: download URL, update flags ("111" yes, "100" no) and the update text.
 */
public class AppInfoEntity {
    public String downloadUrl;
    public String needUpdate;
    public String needForceUpdate;
    public String updateTitle;
}
