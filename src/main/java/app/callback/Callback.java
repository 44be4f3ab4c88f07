/*
 * Base callback with empty onSuccess and onError hooks, both taking T.
 */
package app.callback;

public class Callback<T> {
    public void onSuccess(T t) {}
    public void onError(T error) {}
}
