/*
 * Declares two Params bodies for the main screen's start requests. The update check also sends the
 * version name and the fixed platform "android".
 */
package app.config.net;

import com.alpha.exmt.Base.BaseApplication;
import com.alpha.exmt.proto.ProtoBase;

import app.common.core.util.AppUtils;

/**
 * The requests of the main screen's start: app info (update check) and the ad picture.
 */
public class ApiClient extends ProtoBase {

    /** Asks whether this version needs an update; carries the app's version. */
    public static class AppInfoRequest extends Params {
        /**
         * Read from the application context each time a request object is built, not once when the
         * class loads.
         */
        public String version = AppUtils.getVersionName(BaseApplication.getContext());
        public String platform = "android";

        public AppInfoRequest() {
            super(PATH_APP_INFO);
        }
    }

    /** Asks for the ad popup's picture (no fields). */
    public static class AdPicRequest extends Params {
        public AdPicRequest() {
            super(PATH_AD_PIC);
        }
    }
}
