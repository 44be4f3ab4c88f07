/*
 * A base of no-op event handlers; a caller subclasses it, often anonymously, overrides only the
 * events it fires, and uses T for the selected item or result.
 */
package app.callback;

/**
 * Callbacks of a view, dialog or popup; empty defaults let a caller override only the events it needs.
 */
public class ClickCallback<T> {
    public void onClick() {}
    public void onBackClick() {}
    public void onClose() {}
    public void onConfirm() {}
    public void onShow() {}
    public void onDismiss() {}
    public void onSelected(T object) {}
    public void onResult(T result) {}
    public void onTransferOut() {}
    public void onTransferIn() {}
}
