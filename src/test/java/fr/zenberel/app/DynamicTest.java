/*
 * Tests the dynamic module for source 11 and the editable dashboard against the local CMS server.
 * The tests cover category navigation and back, a lone item opening directly, the top and drawer
 * filters and their saved exclusions, search, the zone menu entry, the map popup favourite,
 * adding, dragging and removing tiles, the carousel, and the tile configuration flow with its
 * category picker. Before each launch, setUp resets the DashboardManager singleton and rewrites
 * the served items so that their dates are relative to today. Tests that edit served JSON restore
 * it in a finally block and clear CacheManager so the app requests it again. Some of them first
 * wait for both dashboard tiles of source 11, so that loading has finished before the files
 * change. Small reflection helpers reach private fields and methods of the fragments and the
 * popup.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.tile;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import static org.robolectric.Shadows.shadowOf;

import fr.zenberel.modules.article.ui.ArticleActivity_;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.utils.UserPreferencesManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.favorite.FavoriteUserPreferenceManager;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;
import fr.zenberel.modules.dynamictile.ui.TileConfigurationActivity_;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The runner starts the CMS server on a temporary copy of its content, and this class edits that
 * copy freely.
 */
@RunWith(AppTestSupport.CmsRunner.class)
public class DynamicTest {

    /**
     * Tests that relaunch the app reassign this field, so the helpers that read it act on the
     * newest activity.
     */
    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // a new manager (no dashboard kept): the one of an earlier test class sends to that class's stand-in
        java.lang.reflect.Field manager = DashboardManager.class.getDeclaredField("instance");
        // The instance field is private and static, so it is opened by reflection and set to null
        // with no owner object.
        manager.setAccessible(true);
        manager.set(null, null);
        // event dates from today, so that date filters and counts hold on any day
        File items = new File(AppTestSupport.cmsContent(), "moduledynamic/11/items.json");
        String json = FileUtils.readFileToString(new File("stubs/cms/content/moduledynamic/11/items.json"), StandardCharsets.UTF_8);
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        // Each fixed timestamp is replaced with one relative to midnight today. For example, the
        // first becomes two days ago, the pair on the same December day becomes 18:00 and 20:00
        // five days from now, and the two January dates move 40 and 41 days ahead. Joda's toString
        // writes these in ISO form.
        json = json.replace("2026-12-01T08:30:00.000Z", today.minusDays(2).toString())
                .replace("2026-12-31T17:30:00.000Z", today.plusDays(1).plusHours(17).toString())
                .replace("2026-12-18T18:00:00.000Z", today.plusDays(5).plusHours(18).toString())
                .replace("2026-12-18T20:00:00.000Z", today.plusDays(5).plusHours(20).toString())
                .replace("2027-01-16T08:00:00.000Z", today.plusDays(40).toString())
                .replace("2027-01-17T18:00:00.000Z", today.plusDays(41).toString());
        // The rewritten items go into the copy that the server reads, before the activity launches
        // and requests them.
        FileUtils.writeStringToFile(items, json, StandardCharsets.UTF_8);
        activity = launch();
    }

    /**
     * Besides the view, the helper waits for Events to appear in the list, so the first level of
     * categories has loaded when the fragment is returned.
     */
    private DynamicFragment open() throws InterruptedException {
        activity.startModule(Config.getInstance().getSource(11), false);
        waitFor(() -> top(activity) instanceof DynamicFragment && top(activity).getView() != null
                && text(list((DynamicFragment) top(activity)), "Events") != null);
        return (DynamicFragment) top(activity);
    }

    /**
     * The list is looked up under the pager, so the recyclerView found is the one the pager shows.
     */
    private RecyclerView list(DynamicFragment dynamic) {
        return dynamic.getView().findViewById(R.id.pager).findViewById(R.id.recyclerView);
    }


    /** The drawer's check box of this category, shown or not. */
    private static CompoundButton checkBox(View root, String label) {
        // contentEquals compares the label with the button's CharSequence text directly. Unlike
        // text(), this check ignores visibility, so it also finds check boxes in a drawer that is
        // not open yet.
        if (root instanceof CompoundButton && label.contentEquals(((CompoundButton) root).getText())) {
            return (CompoundButton) root;
        }
        // The loop condition is false at once for views that are not groups, so a leaf without a
        // match returns null.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            CompoundButton found = checkBox(((android.view.ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void categoriesNarrowTheItemsOneItemOpensAndBackClimbs() throws Exception {
        DynamicFragment dynamic = open();
        assertNotNull(text(list(dynamic), "Places"));
        row(list(dynamic), "Events").performClick();
        // Narrowing to Events must both show Concerts and remove Places from the list.
        waitFor(() -> text(list(dynamic), "Concerts") != null && text(list(dynamic), "Places") == null);

        row(list(dynamic), "Markets").performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment);
        // The first back returns from the article to the same DynamicFragment instance, still
        // inside Events. The second back climbs to the top level, where Places shows again.
        activity.onBackPressed();
        waitFor(() -> top(activity) == dynamic && dynamic.getView() != null && text(list(dynamic), "Concerts") != null);
        activity.onBackPressed();
        waitFor(() -> text(list(dynamic), "Places") != null);

        // Press opens a dialog instead of narrowing the list, so Places stays listed.
        row(list(dynamic), "Press").performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && text(list(dynamic), "Places") != null);
    }

    @Test
    public void aSingleItemOpensDirectly() throws Exception {
        File items = new File(AppTestSupport.cmsContent(), "moduledynamic/11/items.json");
        String all = FileUtils.readFileToString(items, StandardCharsets.UTF_8);
        // the dashboard's widgets store the items of the source: once they have, forget them
        tile(activity, "2 events in the next 15 days");
        tile(activity, "Library concert");
        try {
            // The served items are replaced by a single article. With only one item, the module
            // opens the article instead of showing a list.
            FileUtils.writeStringToFile(items, "[{\"data\":{\"id\":7003,\"type\":\"ARTICLE\",\"name\":\"Christmas market\"}}]", StandardCharsets.UTF_8);
            // Without clearing the cache, the module would reuse the items stored earlier instead
            // of requesting the single one.
            fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
            activity.startModule(Config.getInstance().getSource(11), false);
            waitFor(() -> top(activity) instanceof ArticleFragment);
        } finally {
            // The original items are written back even if the wait times out, so later tests
            // receive them.
            FileUtils.writeStringToFile(items, all, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theTopAndDrawerFiltersNarrowTheItemsAndExclusionsAreKept() throws Exception {
        DynamicFragment dynamic = open();
        row(list(dynamic), "Places").performClick();
        waitFor(() -> text(list(dynamic), "Reception desk") != null);
        // The Next 7 days filter hides Reception desk but keeps Town hall, and All dates brings
        // Reception desk back.
        text(dynamic.getView(), "Next 7 days").performClick();
        waitFor(() -> text(list(dynamic), "Reception desk") == null && text(list(dynamic), "Town hall") != null);
        text(dynamic.getView(), "All dates").performClick();
        waitFor(() -> text(list(dynamic), "Reception desk") != null);

        // the drawer: unchecked categories leave the list, and stay unchecked at the next start
        dynamic.getView().findViewById(R.id.filterMain).performClick();
        // The drawer's check boxes appear only after the filter pane opens, so the test polls for
        // Offices before clicking it.
        waitFor(() -> checkBox(dynamic.getView().findViewById(R.id.pane), "Offices") != null);
        checkBox(dynamic.getView().findViewById(R.id.pane), "Offices").performClick();
        waitFor(() -> text(list(dynamic), "Reception desk") == null);
        // Unchecking Offices saves its id, 221, as the only excluded identifier under
        // dynamic_preference_11.
        assertEquals(java.util.Set.of("221"), new UserPreferencesManager().getIdentifiers("dynamic_preference_11"));

        // A fresh launch reads the saved exclusion, so Reception desk stays hidden under Places
        // while Town hall still shows.
        activity = launch();
        DynamicFragment again = open();
        row(list(again), "Places").performClick();
        waitFor(() -> text(list(again), "Town hall") != null);
        assertNull(text(list(again), "Reception desk"));
    }

    @Test
    public void searchListsMatchingItemsHighlightedAndOpensOne() throws Exception {
        DynamicFragment dynamic = open();
        dynamic.getView().findViewById(R.id.searchButton).performClick();
        ((EditText) dynamic.getView().findViewById(R.id.searchText)).setText("concert");
        // Search results appear in their own list, separate from the pager list, and Town hall
        // must not match the query concert.
        RecyclerView results = dynamic.getView().findViewById(R.id.searchList);
        waitFor(() -> text(results, "Library concert") != null);
        assertNull(text(results, "Town hall"));
        // Spanned text shows that the match is marked inside the title, not merely listed.
        assertTrue(text(results, "Library concert").getText() instanceof android.text.Spanned);
        row(results, "Library concert").performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment);
    }

    @Test
    public void theZoneEntryShowsOnceTheConfigurationIsLoaded() throws Exception {
        // the dashboard's widgets store the configuration, which a failed request would fall back to
        tile(activity, "2 events in the next 15 days");
        // Both tiles of source 11 must finish loading before the configuration is moved aside.
        // Until they do, their requests could still succeed and put a configuration in the cache.
        tile(activity, "Library concert");
        File configuration = new File(AppTestSupport.cmsContent(), "moduledynamic/11/configuration.json");
        File aside = new File(configuration.getPath() + ".aside");
        // With the configuration moved aside and the cache cleared, the module shows its error.
        // The zone menu item exists but stays hidden.
        assertTrue(configuration.renameTo(aside));
        try {
            fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
            activity.startModule(Config.getInstance().getSource(11), false);
            waitFor(() -> top(activity) instanceof DynamicFragment && top(activity).getView() != null
                    && top(activity).getView().findViewById(R.id.error).getVisibility() == View.VISIBLE && zoneEntry() != null);
            assertFalse(zoneEntry().isVisible());
        } finally {
            // The configuration is put back even if the wait fails, and the assert makes sure it
            // was restored.
            assertTrue(aside.renameTo(configuration));
        }
        // A new start after the restore loads the configuration, and the zone entry becomes
        // visible.
        activity.startModule(Config.getInstance().getSource(11), false);
        waitFor(() -> zoneEntry().isVisible());
    }

    /**
     * findItem returns null until the toolbar menu holds the zone item, which is why the wait
     * above checks for null first.
     */
    private android.view.MenuItem zoneEntry() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.zone);
    }

    /** A private field of this object, declared in its class or a superclass. */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // The loop walks up from the object's runtime class. For example, a field declared in a
        // parent class is found on a later pass, and NoSuchFieldException is rethrown only after
        // the last class with no superclass has been searched.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMapPopupOffersTheFavouriteOfAnItemNotYetAFavourite() throws Exception {
        DynamicFragment dynamic = open();
        // The first loaded item is taken from the fragment's private items list.
        Item item = ((List<Item>) field(dynamic, "items")).get(0);
        // The item is removed from the favourites first, so the popup starts from the
        // not-yet-favourite state that the test name describes.
        FavoriteUserPreferenceManager.remove(activity, item.getData());
        Fragment map = (Fragment) field(dynamic, "mapFragment");
        Object popup = field(map, "popup");
        // displayItem is private on the popup's class. It is found by its parameter types and
        // called with the fragment's configuration, the item, and the fragment as the selection
        // listener.
        java.lang.reflect.Method display = popup.getClass().getDeclaredMethod("displayItem", Configuration.class, Item.class, OnItemSelected.class);
        display.setAccessible(true);
        display.invoke(popup, field(dynamic, "configuration"), item, dynamic);

        // The favourite icon shows for an item that is not a favourite. It toggles the favourite
        // on and off, and stays visible after the removal.
        ImageView favorite = map.getView().findViewById(R.id.favorite);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        favorite.performClick();
        assertTrue(FavoriteUserPreferenceManager.contains(activity, item.getData()));
        favorite.performClick();
        assertFalse(FavoriteUserPreferenceManager.contains(activity, item.getData()));
        assertEquals(View.VISIBLE, favorite.getVisibility());
    }

    @Test
    public void aCategoryNamedWithSpacesOnlyIsListed() throws Exception {
        tile(activity, "2 events in the next 15 days");
        tile(activity, "Library concert");
        File configuration = new File(AppTestSupport.cmsContent(), "moduledynamic/11/configuration.json");
        String json = FileUtils.readFileToString(configuration, StandardCharsets.UTF_8);
        try {
            // The Press category gets a name of two spaces. The list must still load, which the
            // check for Places confirms.
            FileUtils.writeStringToFile(configuration, json.replace("\"name\":\"Press\"", "\"name\":\"  \""), StandardCharsets.UTF_8);
            fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
            assertNotNull(text(list(open()), "Places"));
        } finally {
            // Restoring the file and clearing the cache again keeps the blank name out of later
            // tests, both on the server and in the app's cache.
            FileUtils.writeStringToFile(configuration, json, StandardCharsets.UTF_8);
            fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
        }
    }

    /** Taps Home while on home: a new dashboard screen takes the place of the old one. */
    private void home() throws InterruptedException {
        // The cast requires home to be the top fragment when this is called.
        HomeFragment home = (HomeFragment) top(activity);
        // The current dashboard page is kept, so the wait can tell that a new one has replaced it.
        Fragment before = home.getChildFragmentManager().findFragmentById(R.id.pager);
        // The tests call this after changing the dashboard, then wait for the layout stored on the
        // server to reflect the change.
        activity.startModule(Config.getInstance().getSource(1), true);
        // a destroyed fragment starts again from INITIALIZED
        waitFor(() -> before.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED);
    }

    @Test
    public void anItemIsAddedToAndRemovedFromTheDashboard() throws Exception {
        home();
        DynamicFragment dynamic = open();
        row(list(dynamic), "Events").performClick();
        waitFor(() -> text(list(dynamic), "Concerts") != null);
        row(list(dynamic), "Markets").performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        View button = top(activity).getView().findViewById(R.id.add_to_dashboard_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Each click toggles item 7003 on the editable dashboard. The third click leaves it added
        // for the relaunch below.
        assertTrue(onDashboard("7003"));
        button.performClick();
        assertTrue(!onDashboard("7003"));
        button.performClick();

        // the one-item tile, once beside the configured ones after a new start
        DashboardManager.getInstance().clearDashboardCache();
        // After clearing the cache and relaunching, the dashboard is rebuilt with the added item's
        // tile, for 10 visible holders in total. Its tile opens the article.
        activity = launch();
        View tile = tile(activity, "Christmas market");
        assertEquals(10, DashboardManager.getInstance().getEditableDashboard().getVisibleWidgetHolders().size());
        tile.performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment);
    }

    /** Presses a tile long, drags it onto another (or leaves it in place) and lets it go. */
    private static void drag(RecyclerView tiles, View from, View to) {
        // Every event of the gesture shares the same down time, so the RecyclerView treats them as
        // one gesture.
        long down = SystemClock.uptimeMillis();
        // The touch starts at the centre of the source tile, in the list's coordinates.
        float x = from.getX() + from.getWidth() / 2f, y = from.getY() + from.getHeight() / 2f;
        tiles.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for a second, longer than the long-press timeout, before any move makes the press
        // count as long, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float dx = to.getX() - from.getX(), dy = to.getY() - from.getY();
        // The move takes ten steps, each a tenth of the distance plus a 5-pixel overshoot in the
        // direction of travel. For example, dx = 300 moves 30.5 per step and ends at 305, just
        // past the target. When the tile is dropped on itself, the loop is skipped, so the press
        // is released in place.
        for (int step = 1; step <= 10 && to != from; step++) {
            tiles.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (dx + Math.signum(dx) * 5) * step / 10, y + (dy + Math.signum(dy) * 5) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The release lands exactly on the target's offset, then the idle lets the drop settle.
        tiles.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The sources of the tiles the stand-in stored last for this user, in order. */
    private List<Long> stored() {
        // The stored layout lives in the server content under app 5386 and the app's uid.
        File file = new File(AppTestSupport.cmsContent(), "dashboard/5386/" + SettingsManager_.getInstance_(activity).getUid() + ".json");
        List<Long> sources = new ArrayList<>();
        // If the file is not written yet, reading it throws IOException. The list is then returned
        // empty, and a waiting caller simply polls again.
        try {
            for (JsonNode tile : new ObjectMapper().readTree(file).get("tiles")) {
                sources.add(tile.get("tileReference").asLong());
            }
        } catch (java.io.IOException e) {
            // not stored yet
        }
        return sources;
    }

    @Test
    public void aDraggedTileIsSentAndALongPressOpensNothingButOffersRemoval() throws Exception {
        // the layout sent at the start first
        waitFor(() -> stored().equals(List.of(3L, 4L, 5L, 6L, 7L, 11L, 11L, 12L, 19L)));
        // The waits in this test compare the stored sources in order, so only an exact new order
        // or a missing source counts as the change.
        RecyclerView tiles = activity.findViewById(R.id.recyclerView);
        // Dragging Favourites onto Settings swaps the first two sources, 3 and 4, in the layout
        // that is sent.
        drag(tiles, tile(activity, "Favourites"), tile(activity, "Settings"));
        home();
        waitFor(() -> stored().equals(List.of(4L, 3L, 5L, 6L, 7L, 11L, 11L, 12L, 19L)));

        tiles = activity.findViewById(R.id.recyclerView);
        // A tile dragged onto itself is only long-pressed. Home stays on top with its startup
        // module, and a removal dialog is offered.
        drag(tiles, tile(activity, "Services"), tile(activity, "Services"));
        assertTrue(top(activity) instanceof HomeFragment && ((HomeFragment) top(activity)).isStartupModuleDisplayed());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        home();
        waitFor(() -> stored().equals(List.of(4L, 3L, 6L, 7L, 11L, 11L, 12L, 19L)));
    }

    private static boolean onDashboard(String itemId) {
        // Compares item ids as strings and returns true as soon as any visible holder has the
        // given id.
        for (fr.zenberel.modules.common.widget.WidgetHolder holder : DashboardManager.getInstance().getEditableDashboard().getVisibleWidgetHolders()) {
            if (itemId.equals(holder.getItemId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDashboardShowsTheCarouselAndTheEventsOfTheNextFifteenDays() throws Exception {
        // the carousel pages through the items that have an image
        View carousel = tile(activity, "Library concert");
        // The title's grandparent is taken as the carousel's paging list, which holds three pages,
        // one for each item with an image.
        RecyclerView pages = (RecyclerView) text(carousel, "Library concert").getParent().getParent();
        assertEquals(3, pages.getAdapter().getItemCount());
        assertNotNull(tile(activity, "2 events in the next 15 days"));
    }

    @Test
    public void aConfiguredTileShowsTheItemPickedFromItsCategoryTree() throws Exception {
        tile(activity, "My tile").performClick();
        // Robolectric does not start activities itself. The configuration intent is therefore
        // taken from the queue of activities started for a result, and its screen is built by
        // hand.
        android.content.Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
        TileConfigurationActivity_ screen = Robolectric.buildActivity(TileConfigurationActivity_.class, configure).setup().get();
        View root = screen.getWindow().getDecorView();
        // Each row is clicked only once its list has given it a position, stepping down from
        // Culture to Library to the concert.
        clickRow(root, "Culture");
        clickRow(root, "Library");
        clickRow(root, "Library concert");

        // an article is previewed first, and picked from its screen
        android.content.Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Picking an article first asks for a preview of its id, 7002, shown in ArticleActivity_
        // with a picker button.
        assertEquals("7002", preview.getStringExtra("id"));
        ArticleActivity_ article = Robolectric.buildActivity(ArticleActivity_.class, preview).setup().get();
        waitFor(() -> article.findViewById(R.id.pickerButton) != null && article.findViewById(R.id.pickerButton).getVisibility() == View.VISIBLE);
        // Picking finishes the article screen. Its result code is then handed to the configuration
        // screen, which finishes as well.
        article.findViewById(R.id.pickerButton).performClick();
        assertTrue(article.isFinishing());
        shadowOf(screen).receiveResult(preview, shadowOf(article).getResultCode(), null);
        assertTrue(screen.isFinishing());

        // The configuration result goes back to the main activity, and the tile now shows the
        // picked item's title.
        shadowOf(activity).receiveResult(configure, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNotNull(tile(activity, "Library: piano evening"));

        // once its item can't be had, the tile stops showing that it loads
        File items = new File(AppTestSupport.cmsContent(), "moduledynamictile/12/categories/21/items.json");
        // The file's content is kept for the restore, and the request log size is noted so that
        // only requests made after this point count.
        String kept = FileUtils.readFileToString(items, StandardCharsets.UTF_8);
        int asked = AppTestSupport.requestLog().size();
        FileUtils.forceDelete(items);
        try {
            DashboardManager.getInstance().clearDashboardCache();
            activity = launch();
            View myTile = tile(activity, "My tile");
            // The wait confirms that the tile really asked for item 211. The idle then runs the
            // failed load's callbacks before the loading view is checked.
            waitFor(() -> asked(asked, "/items/211?"));
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> myTile.findViewById(R.id.loading).getVisibility() == View.GONE);
        } finally {
            // The items are written back even if a wait times out.
            FileUtils.writeStringToFile(items, kept, StandardCharsets.UTF_8);
        }
    }

    /** Whether the stand-in was asked for this path since its log had this many lines. */
    private static boolean asked(int from, String path) {
        try {
            // Lines before the given index are skipped. If the log cannot be read yet, the method
            // returns false so the caller keeps polling.
            return AppTestSupport.requestLog().stream().skip(from).anyMatch(line -> line.contains(path));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void anArticlePreviewedWhileTheScreenIsRecreatedIsStillPicked() throws Exception {
        tile(activity, "My tile").performClick();
        android.content.Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The controller is kept so the configuration screen can be recreated while the preview is
        // open.
        ActivityController<TileConfigurationActivity_> controller = Robolectric.buildActivity(TileConfigurationActivity_.class, configure).setup();
        View root = controller.get().getWindow().getDecorView();
        clickRow(root, "Culture");
        clickRow(root, "Library");
        clickRow(root, "Library concert");
        android.content.Intent preview = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // recreated (a rotation) while the preview is open, then the article screen's pick comes back
        TileConfigurationActivity_ screen = controller.recreate().get();
        // The pick is delivered with result code 1 to the recreated instance. That instance must
        // still finish and return 211 under responseItemIdArg, so the pending pick survives the
        // recreation.
        shadowOf(screen).receiveResult(preview, 1, null);
        assertTrue(screen.isFinishing());
        assertEquals("211", shadowOf(screen).getResultIntent().getStringExtra("responseItemIdArg"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRecycledCategoryRowShowsTheIconOfItsNewCategory() throws Exception {
        File categories = new File(AppTestSupport.cmsContent(), "moduledynamictile/12/categories.json");
        String json = FileUtils.readFileToString(categories, StandardCharsets.UTF_8);
        try {
            // at each level a category without icon, then one with
            FileUtils.writeStringToFile(categories, json.replace("\"label\":\"Town hall\",\"icon\":\"file:///android_asset/icons/home.png\",", "\"label\":\"Town hall\",")
                    .replace("\"label\":\"Market\",", "\"label\":\"Market\",\"icon\":\"file:///android_asset/icons/home.png\","), StandardCharsets.UTF_8);
            // After the edit, Town hall loses its icon and Market gains one, so at each level a
            // row without an icon comes before a row with one. The cache is cleared so the edited
            // categories are requested.
            fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
            tile(activity, "My tile").performClick();
            android.content.Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
            View root = Robolectric.buildActivity(TileConfigurationActivity_.class, configure).setup().get().getWindow().getDecorView();
            clickRow(root, "Culture");
            RecyclerView list = root.findViewById(R.id.recyclerView);
            RecyclerView.Adapter adapter = list.getAdapter();
            // Once Culture is expanded, the list holds four rows: Town hall, Culture, Library and
            // Market.
            waitFor(() -> adapter.getItemCount() == 4);
            // Town hall, Culture, then its children Library and Market
            for (int position : new int[] {0, 2}) {
                // A single holder is bound first to a row without an icon and then to the next
                // row, at positions 0 then 1 and 2 then 3. After the second bind, the icon must be
                // visible again.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
                adapter.bindViewHolder(holder, position);
                adapter.bindViewHolder(holder, position + 1);
                assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.categoryIcon).getVisibility());
            }
        } finally {
            FileUtils.writeStringToFile(categories, json, StandardCharsets.UTF_8);
            fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
        }
    }

    /** Clicks the list row showing this text once the list knows its position. */
    private static void clickRow(View root, String name) throws InterruptedException {
        // The helper climbs from the matching text to the row that is a direct child of the
        // RecyclerView. It waits until getChildAdapterPosition gives a real position, because it
        // returns -1 before the row is bound.
        View[] row = new View[1];
        waitFor(() -> {
            row[0] = text(root, name);
            while (row[0] != null && !(row[0].getParent() instanceof RecyclerView)) {
                row[0] = (View) row[0].getParent();
            }
            return row[0] != null && ((RecyclerView) row[0].getParent()).getChildAdapterPosition(row[0]) >= 0;
        });
        row[0].performClick();
    }
}
