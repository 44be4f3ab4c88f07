/*
 * Defines the two authenticator requests as Params subclasses, each fixing its server path, and
 * hands either one to request() with the caller's callback.
 */
package app.common.core.network;

import com.alpha.exmt.proto.ProtoBase;

/**
 * The Google authenticator requests: the secret to bind, and the check of a 6-digit code.
 */
public class GoogleVerifyRequest extends ProtoBase {

    public <T> void execute(Params params, ResponseCallback<T> callback) {
        request(params, callback);
    }

    /** Asks for a new secret (no fields). */
    public static class RequestParams extends Params {
        public RequestParams() {
            super(PATH_GOOGLE_SECRET);
        }
    }

    /** Checks a code from the authenticator for an operation ("bind", "unbind" ...). */
    public static class VerifyParams extends Params {
        public String op;
        public String code;

        /**
         * op and code are stored as given; this class checks neither of them.
         */
        public VerifyParams(String op, String code) {
            super(PATH_GOOGLE_VERIFY);
            this.op = op;
            this.code = code;
        }
    }
}
