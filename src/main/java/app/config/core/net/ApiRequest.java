/*
 * Declares the parameter body for fetching the domain list; its constructor only passes
 * PATH_DOMAIN_LIST to Params.
 */
package app.config.core.net;

import com.alpha.exmt.proto.ProtoBase;

/**
 * The request for the server's list of API and WebSocket domains.
 */
public class ApiRequest extends ProtoBase {

    /** Body of the domain-list request (no fields). */
    public static class ApiParams extends Params {
        public ApiParams() {
            super(PATH_DOMAIN_LIST);
        }
    }
}
