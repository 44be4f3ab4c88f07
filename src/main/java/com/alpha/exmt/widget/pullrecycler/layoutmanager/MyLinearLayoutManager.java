/*
 * Lays out a vertical list through BaseLayoutManager, but catches the IndexOutOfBoundsException
 * that a layout pass can throw and logs it instead of letting it crash the app.
 */
package com.alpha.exmt.widget.pullrecycler.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.common.core.util.LogUtil;
import app.main.core.widget.list.layout.BaseLayoutManager;

/**
 * Vertical list layout for rows that quote handlers change off the main thread: a layout pass
 * that finds the rows changed before their notify arrived is skipped, and the notify lays out
 * again.
 */
public class MyLinearLayoutManager extends BaseLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.debug("MyLinearLayoutManager", "rows changed during layout: " + e.getMessage());
        }
    }
}
