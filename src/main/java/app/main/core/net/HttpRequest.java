/*
 * Quotes and trade requests built on ProtoBase: each Params subclass fixes its endpoint path in
 * the constructor and carries its fields, and the send and execute overloads hand it to the
 * inherited request. Named requests skip Params and post any body to API plus the request name.
 */
package app.main.core.net;

import com.alpha.exmt.proto.ProtoBase;

/**
 * The quotes and trade requests: watchlist, symbol info and the named requests such as "pendingOrder".
 */
public class HttpRequest extends ProtoBase {

    /**
     * Same as execute; both forward unchanged to the inherited request(params, callback).
     */
    public <T> void send(Params params, ResponseCallback<T> callback) {
        request(params, callback);
    }

    /** withToken false sends the request as a guest. */
    public <T> void send(Params params, boolean withToken, ResponseCallback<T> callback) {
        request(params, withToken, null, callback);
    }

    public <T> void execute(Params params, ResponseCallback<T> callback) {
        request(params, callback);
    }

    /** A named request: posted to API + name, e.g. "pendingOrder" to api/pendingOrder. */
    public <T> void request(String name, Object params, ResponseCallback<T> callback) {
        // The name is appended with no separator added here, so API has to end in one for
        // "pendingOrder" to land on api/pendingOrder.
        post(API + name, params, true, null, callback);
    }

    /** Body of a named request (no fields; the server knows the user by the token). */
    public static class RequestParams {
    }

    /** The user's watchlist. */
    public static class SelectionListRequest extends Params {
        /**
         * The path is fixed by the super call; this request carries no other fields.
         */
        public SelectionListRequest() {
            super(PATH_SELECTION_LIST);
        }
    }

    /** Adds a symbol to the user's watchlist. */
    public static class AddSymbolRequest extends Params {
        public String symbol;

        public AddSymbolRequest(String symbol) {
            super(PATH_SELECTION_ADD);
            this.symbol = symbol;
        }
    }

    /** Removes a symbol from the user's watchlist. */
    public static class RemoveSymbolRequest extends Params {
        public String symbol;

        public RemoveSymbolRequest(String symbol) {
            super(PATH_SELECTION_REMOVE);
            this.symbol = symbol;
        }
    }

    /** The details of one symbol (with the user's token, also whether it is in the watchlist). */
    public static class SymbolInfoRequest extends Params {
        public String symbol;

        /**
         * The symbol is stored as given; null or empty is not checked here.
         */
        public SymbolInfoRequest(String symbol) {
            super(PATH_SYMBOL_INFO);
            this.symbol = symbol;
        }
    }
}
