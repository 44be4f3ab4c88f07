/*
 * Holds request parameter types built on ProtoBase; UserSimpleInfoParam only passes PATH_USER_INFO
 * to the Params constructor.
 */
package lib.core.common.net;

import com.alpha.exmt.proto.ProtoBase;

/**
 * The user-info request of the order entry.
 */
public class ProtoRequest extends ProtoBase {

    /** Body of the user-info request (no fields). */
    public static class UserSimpleInfoParam extends Params {
        public UserSimpleInfoParam() {
            super(PATH_USER_INFO);
        }
    }
}
