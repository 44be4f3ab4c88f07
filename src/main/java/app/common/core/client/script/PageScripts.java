/*
 * Runs a script in a WebView that makes each image's click call the bridge's openImage; the script
 * checks for the bridge first, so pages without it raise no error.
 */
package app.common.core.client.script;

import android.webkit.WebView;

/** The script injected when a page finishes: a tap on a picture opens it through the bridge's openImage. */
public class PageScripts
{
    public static final String IMAGE_CLICK_SCRIPT = "(function(){var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){"
            + "if(window.app&&window.app.openImage){window.app.openImage(this.src);}};}})()";

    public static void inject(WebView view)
    {
        // Only images already in the page get a handler, and the script's result is ignored.
        if (view != null)
        {
            view.evaluateJavascript(IMAGE_CLICK_SCRIPT, null);
        }
    }
}
