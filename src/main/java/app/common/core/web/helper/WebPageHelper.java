/*
 * Given a WebView whose page has finished loading, injects the PageScripts script into it.
 */
package app.common.core.web.helper;

import android.webkit.WebView;

import app.common.core.client.script.PageScripts;

/** What a web screen does when one of its pages finishes: inject the page script. */
public class WebPageHelper
{
    public static void handlePageFinished(WebView view)
    {
        PageScripts.inject(view);
    }
}
