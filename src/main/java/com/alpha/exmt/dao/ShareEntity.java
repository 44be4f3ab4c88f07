/*
 * Plain holder of what a web page shares. Every field has a getter and all but webUrl have a
 * setter, so through this class's methods code can change every field after construction except
 * webUrl.
 */
package com.alpha.exmt.dao;

/**
 * What a web page shares: title, text, icon, the shared link (jumpUrl) and the page to capture (webUrl).
 */
public class ShareEntity {
    private String title;
    private String content;
    private String iconUrl;
    private String jumpUrl;
    private String webUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
