/*
 * Reply holder for the authenticator setup request: the code and message from BaseErr plus a
 * nested result with the secret, the QR URI and the help fields.
 */
package com.alpha.exmt.dao;

/**
 * Reply to the Google authenticator request: the secret, the otpauth URI to show as a QR code, and on error a help URL and text.
 */
public class GetGoogleVerifyCodeDao extends BaseErr {
    public Result result;

    /** The data part of the reply. */
    public static class Result {
        public String secret;
        public String code;
        public String guideUrl;
        public String url;
        public String desctxt;
    }
}
