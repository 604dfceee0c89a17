/*
 * The runner copies stubs/cms/content to a temporary directory, starts CmsServer over it and
 * stores the server's root URL in a system property before the application is created. The single
 * test builds MainActivity_ through Robolectric and alternates short real sleeps with main-looper
 * idling until the tile list has children or 30 s have passed. It then idles 50 more rounds,
 * prints the toolbar title and the visible texts, and renders the decor view to a PNG. Nothing is
 * asserted, so the test fails only on an exception.
 */
package fr.zenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cms.CmsServer;

import fr.zenberel.modules.common.config.ClientConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the CMS stand-in on 127.0.0.1, then the app under Robolectric until
 * its home screen shows; prints the texts on screen and writes target/screen.png.
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Starts the CMS stand-in before Robolectric creates the application, which reads its address.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError, IOException {
            super(testClass);
            // a copy, so that what the app sends is not written into the checkout
            File content = Files.createTempDirectory("cms").toFile();
            // Throws IOException if stubs/cms/content is missing from the working directory, which
            // fails runner construction so that no test runs.
            FileUtils.copyDirectory(new File("stubs/cms/content"), content);
            CmsServer server = CmsServer.start(content, 0);
            System.setProperty(AbstractApplication.ROOT_URL_PROPERTY, server.rootUrl());
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("CMS stand-in: " + ClientConfig.getInstance().rootUrl);
        // setup() drives the activity through create, start, resume and visible, so the window and
        // its views exist.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)).setup().get();
        // Wall-clock deadline: if the tiles never fill, the loop exits and the test continues with
        // whatever is on screen.
        long end = System.currentTimeMillis() + 30000;
        RecyclerView tiles = null;
        while ((tiles == null || tiles.getChildCount() == 0) && System.currentTimeMillis() < end) {
            // The real sleep gives background threads time to deliver; idleFor then runs the
            // main-looper tasks due within 16 ms, such as posted UI callbacks.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            tiles = activity.findViewById(R.id.recyclerView);
        }
        // icons and images arrive from Picasso's threads
        for (int i = 0; i < 50; i++) {
            // The 50 rounds add about 1 s of real waiting and 800 ms of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        printTexts(root);
        // Sized from the laid-out decor view; Bitmap.createBitmap throws if either dimension is 0.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
