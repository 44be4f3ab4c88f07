/*
 * Vertical LinearLayoutManager base for the app's lists, not reversed, so the first item sits at
 * the top.
 */
package app.main.core.widget.list.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Base of the layout managers of the app's lists: rows stacked vertically.
 */
public abstract class BaseLayoutManager extends LinearLayoutManager {

    public BaseLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
