/*
 * Runs the app once, against either the stub server or the address given in the api property. It
 * writes that address where the app reads its API address before launching. If the guide appears,
 * it is paged to the end and its enter button clicked. The screen then reached is printed with its
 * texts and drawn to a PNG. Native graphics mode lets the drawing produce real pixels.
 */
package com.alpha.exmt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.exmt.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.common.core.util.SpUtil;
import stub.server.StubServer;

/**
 * The app's start on this machine, with Robolectric as its host: launches WelcomeActivity, lets the
 * splash run out (a first run passes the guide as a user would), prints the screen shown and its
 * texts and saves a screenshot to target/start.png. Run: mvn test -Dtest=AppStart [-Dapi=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String api = System.getProperty("api");
        // The stub server runs only when no address is given, and it is closed at the end.
        StubServer server = api == null ? StubServer.start(0) : null;
        // Written before launch, so the app reads this address at start.
        SpUtil.putValue(RuntimeEnvironment.getApplication(), "sp_current_api_address", api == null ? server.url() : api);
        AppHost host = new AppHost();
        host.launch();
        Activity shown = host.run(3000);
        if (shown instanceof GuideActivity) {
            ViewPager pager = shown.findViewById(R.id.contentVp);
            // Jumps to the last page without animation. The loop then clicks any visible enter
            // button among the pager's children.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            host.run(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View enter = pager.getChildAt(i).findViewById(R.id.guideEnterBtn);
                if (enter != null && enter.getVisibility() == View.VISIBLE) {
                    enter.performClick();
                }
            }
            shown = host.run(3000);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen shown: " + shown.getClass().getName());
        System.out.println("Texts: " + AppHost.texts(root));
        // The bitmap takes the decor view's laid-out size. PNG is lossless and ignores the quality
        // value.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which Maven sets to the module root, so
        // the file lands in target.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        if (server != null) {
            server.close();
        }
    }
}
