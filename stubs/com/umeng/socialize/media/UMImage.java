// Stand-in for the Umeng share library (not served by any registry): UMImage.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share: a URL, a resource or a bitmap, with an optional thumbnail. */
public class UMImage
{
    /** How the image is made small enough to send. */
    public enum CompressStyle
    {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final Object source;

    private UMImage thumb;

    public UMImage(Context context, String url)
    {
        source = url;
    }

    public UMImage(Context context, int resId)
    {
        source = resId;
    }

    public UMImage(Context context, Bitmap bitmap)
    {
        source = bitmap;
    }

    public void setThumb(UMImage thumb)
    {
        this.thumb = thumb;
    }

    @Override
    public String toString()
    {
        return "UMImage{" + (source instanceof Bitmap ? "bitmap" : source) + ", thumb=" + (thumb != null) + "}";
    }
}
