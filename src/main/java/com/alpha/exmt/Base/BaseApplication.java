/*
 * Stores the application context in a static field on startup and holds static, process-wide quote
 * state that screens read and write directly.
 */
package com.alpha.exmt.Base;

import android.app.Application;
import android.content.Context;

import com.alpha.exmt.dao.trade.ProductDetailEntity;
import com.alpha.exmt.dao.trade.ProductDetailWholeEntity;
import com.github.fujianlian.klinechart.KLineEntity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's Application: keeps the application context and the quote state shared by the screens.
 */
public class BaseApplication extends Application {
    /**
     * Null until onCreate runs, so getContext returns null to any code that runs before the
     * Application is created.
     */
    private static Context context;

    /**
     * Latest quote tick per symbol.
     */
    public static ConcurrentHashMap<String, KLineEntity> kLineEntityMap = new ConcurrentHashMap<>();
    /**
     * Product of each symbol.
     */
    public static ConcurrentHashMap<String, ProductDetailEntity> productDetailMap = new ConcurrentHashMap<>();
    /**
     * Details of the product the order entry opens with.
     */
    public static ProductDetailWholeEntity currentProductDetail;
    /**
     * Available margin of the logged-in account, as last computed by the trade tab.
     */
    public static String availableAmount = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
