/*
 * Tests the article module against the local CMS server. The tests cover the dashboard tile's
 * text, the opened article's title, images, blocks and paged categories, loading by import id, the
 * error for an unknown id, the action bar buttons, the contact dialog, and whether a discarded
 * tile widget can be garbage collected. An item is opened either by clicking its home tile or
 * through Config.showUi with the UI that Config builds for a BaseItem. The open helper waits for a
 * new ArticleFragment and then for either its data view or its error view. Launched activities are
 * read one at a time from Robolectric's queue of started intents.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.tile;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.widget.ArticleWidgetView;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.favorite.FavoriteUserPreferenceManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.lang.ref.WeakReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The runner copies the CMS content and starts the server before the application exists, so every
 * request here goes to that server.
 */
@RunWith(AppTestSupport.CmsRunner.class)
public class ArticleTest {

    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the dashboard cache makes the home tiles load from the server instead of from a
        // dashboard stored by an earlier test.
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
    }

    /**
     * Keeps the fragment that was on top before the call. This way a second call in the same test
     * waits for a new ArticleFragment instead of accepting the one the previous call opened.
     */
    private View open(BaseItem item) throws InterruptedException {
        Object before = top(activity);
        Config.showUi((android.content.Context) activity, Config.getInstance().getDataModelUi(activity, item, null));
        waitFor(() -> top(activity) instanceof ArticleFragment && top(activity) != before && top(activity).getView() != null);
        View view = top(activity).getView();
        // The view exists before loading ends. Waiting for either the data view or the error view
        // to become visible hands the caller a settled screen, whichever way the load went.
        waitFor(() -> view.findViewById(R.id.data).getVisibility() == View.VISIBLE
                || view.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        return view;
    }

    /**
     * Each call removes the intent it returns from Robolectric's queue. Consecutive calls
     * therefore see consecutive launches, and a call returns null once nothing else was started.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theArticleTileShowsItsSourcesItemAndOpensTheArticleWithItsBlocks() throws Exception {
        View tile = tile(activity, "Town hall");
        // The opening hours come from the tile's source item, which arrives after the tile itself
        // appears, so the test waits for that text before clicking.
        waitFor(() -> text(tile, "open until 17:30") != null);
        tile.performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        View view = top(activity).getView();

        assertEquals("Town hall", ((TextView) view.findViewById(R.id.articleTitle)).getText().toString());
        assertNotNull(text(view, "Monday to Friday"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.articleDate).getVisibility());
        // The served article has two images in the pager and two entries in the sliding list.
        assertEquals(2, ((ViewPager) view.findViewById(R.id.imagePager)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.slidingList)).getAdapter().getItemCount());

        // associated data: one category at a time, next and previous
        TextView category = view.findViewById(R.id.title);
        // The associated data shows one category at a time: next moves from Services to Places,
        // and previous moves back to Services.
        assertEquals("Services", category.getText().toString());
        assertNotNull(text(view, "Reception desk"));
        view.findViewById(R.id.nextView).performClick();
        assertEquals("Places", category.getText().toString());
        assertNotNull(text(view, "Market"));
        view.findViewById(R.id.previousView).performClick();
        assertEquals("Services", category.getText().toString());
    }

    @Test
    public void aDiscardedArticleTileIsNotKeptByItsNextRefresh() throws Exception {
        View tile = tile(activity, "Town hall");
        waitFor(() -> text(tile, "open until 17:30") != null);
        RecyclerView tiles = activity.findViewById(R.id.recyclerView);
        // The holder is taken from the real tile's view holder, so the second widget is built over
        // the same tile view and data.
        WidgetHolder holder = ((BaseWidgetView) tiles.getChildViewHolder(tile)).getWidgetHolder();
        // the item is asked again, not taken from the tile's stored answer
        fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
        ArticleWidgetView widget = new ArticleWidgetView(tiles, holder.getTileView());
        widget.init(holder);
        // its item asks for a refresh in a minute; dropped before, the widget is let go
        WeakReference<ArticleWidgetView> discarded = new WeakReference<>(widget);
        widget = null;
        waitFor(() -> {
            System.gc();
            return discarded.get() == null;
        });
    }

    @Test
    public void anArticleLoadsByImportIdAndAnUnknownIdShowsTheError() throws Exception {
        // This article carries only an import id and no numeric id, yet it must load and show its
        // title.
        Article byImport = new Article();
        byImport.setImportId("town-hall");
        assertEquals("Town hall", ((TextView) open(byImport).findViewById(R.id.articleTitle)).getText().toString());

        // The second open waits for a fragment other than the first one. For id 404 the error view
        // must be visible and the data view hidden.
        View unknown = open(BaseItem.get(404, DynamicType.ARTICLE));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.data).getVisibility());
    }

    @Test
    public void theActionBarTogglesTheFavouriteAndLaunchesMapRouteAndCalendar() throws Exception {
        View view = open(BaseItem.get(7001, DynamicType.ARTICLE));
        // BaseItem.get is called again with the same id and type, to get the item that the
        // favourite checks are made against.
        Article article = (Article) BaseItem.get(7001, DynamicType.ARTICLE);

        // Two clicks on the favourite button add the article to the favourites and then remove it
        // again.
        view.findViewById(R.id.favorite_button).performClick();
        assertTrue(FavoriteUserPreferenceManager.contains(activity, article));
        view.findViewById(R.id.favorite_button).performClick();
        assertFalse(FavoriteUserPreferenceManager.contains(activity, article));

        view.findViewById(R.id.map_button).performClick();
        // Each button's launch is read from the intent queue in turn: the map opens MapActivity_,
        // navigation sends a geo URI with the article's coordinates, and the calendar button sends
        // an insert intent.
        assertEquals(fr.zenberel.modules.common.ui.MapActivity_.class.getName(), nextStarted().getComponent().getClassName());
        view.findViewById(R.id.navigate_to_button).performClick();
        assertTrue(nextStarted().getDataString().startsWith("geo:48.8425,2.1856"));
        view.findViewById(R.id.add_to_calendar).performClick();
        assertEquals(Intent.ACTION_INSERT, nextStarted().getAction());
        // no dashboard to add to outside an editable module
        assertEquals(View.GONE, view.findViewById(R.id.add_to_dashboard_button).getVisibility());
    }

    @Test
    public void theContactDialogLaunchesOneChannelListsSeveralAndClosesOnNone() throws Exception {
        // The dialog is taken right after showUi. Contact 8001 lists four channels, and choosing
        // the first one sends a SENDTO intent and closes the dialog.
        Config.showUi((android.content.Context) activity, Config.getInstance().getDataModelUi(activity, BaseItem.get(8001, DynamicType.CONTACT), null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView channels = dialog.findViewById(R.id.recyclerView);
        waitFor(() -> channels.getChildCount() == 4);
        channels.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        assertFalse(dialog.isShowing());

        // Contact 8002 closes its dialog by itself and sends to its single address.
        Config.showUi((android.content.Context) activity, Config.getInstance().getDataModelUi(activity, BaseItem.get(8002, DynamicType.CONTACT), null));
        Dialog single = ShadowDialog.getLatestDialog();
        waitFor(() -> !single.isShowing());
        assertEquals("presse@appli.example", nextStarted().getData().getSchemeSpecificPart());

        // Contact 8003 closes its dialog without starting anything, so the intent queue stays
        // empty.
        Config.showUi((android.content.Context) activity, Config.getInstance().getDataModelUi(activity, BaseItem.get(8003, DynamicType.CONTACT), null));
        Dialog none = ShadowDialog.getLatestDialog();
        waitFor(() -> !none.isShowing());
        assertNull(nextStarted());
    }
}
