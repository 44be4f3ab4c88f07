/*
 * Asks for the logged-in user's info through ProtoBase; the nested Params fixes the user-info path
 * and carries no fields.
 */
package app.support.core.net;

import com.alpha.exmt.proto.ProtoBase;

/**
 * The logged-in user's info (e.g. whether trading is allowed).
 */
public class UserInfoRequest extends ProtoBase {

    /**
     * Inside this class Params names the nested type, so the parameter is the user-info body.
     */
    public <T> void send(Params params, ResponseCallback<T> callback) {
        request(params, callback);
    }

    /** Body of the user-info request (no fields). */
    public static class Params extends ProtoBase.Params {
        public Params() {
            super(PATH_USER_INFO);
        }
    }
}
