// Stand-in for the Umeng share library (not served by any registry): UMWeb.
package com.umeng.socialize.media;

/** A link to share, with its title, thumbnail and description. */
public class UMWeb
{
    private final String url;

    private String title;

    private UMImage thumb;

    private String description;

    public UMWeb(String url)
    {
        this.url = url;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setThumb(UMImage thumb)
    {
        this.thumb = thumb;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public String toString()
    {
        return "UMWeb{" + url + ", title=" + title + ", thumb=" + thumb + ", description=" + description + "}";
    }
}
