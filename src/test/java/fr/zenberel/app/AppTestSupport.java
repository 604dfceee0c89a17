package fr.zenberel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cms.CmsServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting the app from its launcher, and finding and waiting for its screens. */
public final class AppTestSupport {

    /**
     * Starts the CMS stand-in on a copy of its content before Robolectric creates the application,
     * which reads its address; tests may change the copy.
     */
    public static class CmsRunner extends RobolectricTestRunner {
        /**
         * Runs once per test class, before Robolectric creates the application.
         */
        public CmsRunner(Class<?> testClass) throws InitializationError, IOException {
            super(testClass);
            // A temporary copy, so tests that rename or rewrite files never touch
            // stubs/cms/content.
            File content = Files.createTempDirectory("cms").toFile();
            // Passed as a system property because tests run in another class loader, where this
            // runner's static fields are not seen.
            System.setProperty("zenberel.cmsContent", content.getPath());
            FileUtils.copyDirectory(new File("stubs/cms/content"), content);
            // Port 0 lets the system pick a free port.
            CmsServer server = CmsServer.start(content, 0);
            // Must be set before the application exists, since it reads its root address when
            // created.
            System.setProperty(AbstractApplication.ROOT_URL_PROPERTY, server.rootUrl());
        }
    }

    /** The stand-in's content folder (tests run in another class loader than the runner). */
    public static File cmsContent() {
        return new File(System.getProperty("zenberel.cmsContent"));
    }

    /** The requests the stand-in got, in order. */
    public static List<String> requestLog() throws IOException {
        return Files.readAllLines(new File(cmsContent(), "requests.log").toPath());
    }

    /**
     * Polls for up to 20 s, then fails the test. Each round sleeps 10 ms of real time for
     * background threads, then advances the main looper by 16 ms, about one frame.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            Thread.sleep(10);
            // lets frames (layout, drawing) come as well as posted tasks
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static MainActivity_ launch(Intent intent) throws InterruptedException {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // The launch is done once a first screen sits in the container.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity;
    }

    public static MainActivity_ launch() throws InterruptedException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
    }

    /**
     * Null until a fragment has been added to the container.
     */
    public static Fragment top(MainActivity_ activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The home screen's tile showing this text. */
    public static View tile(MainActivity_ activity, String name) throws InterruptedException {
        RecyclerView tiles = activity.findViewById(R.id.recyclerView);
        // Waits for bound tiles, or the search below would scan an empty list.
        waitFor(() -> tiles.getChildCount() > 0);
        return row(tiles, name);
    }

    /** The row of the list showing this text, scrolled into view (waiting for it to show). */
    public static View row(RecyclerView list, String name) throws InterruptedException {
        // A one-element array, as a lambda cannot assign a local variable.
        View[] found = new View[1];
        waitFor(() -> (found[0] = scrollTo(list, name)) != null);
        return found[0];
    }

    private static View scrollTo(RecyclerView list, String name) {
        // Scrolls to each position in turn because a RecyclerView has child views only for the
        // rows on screen; the count is read again each round.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Three frames, so the scroll is laid out before the children are read.
            for (int frame = 0; frame < 3; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), name) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The first visible text view under root whose text contains this, or null. */
    public static TextView text(View root, String part) {
        // An invisible view is skipped with its whole subtree; the match is a case-sensitive
        // substring.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((android.view.ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
