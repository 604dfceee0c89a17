/*
 * Drives the sliding menu, its search and the favourites module on a main activity launched fresh
 * for each test. Views are found by their displayed text through AppTestSupport.text, and list
 * rows are clicked only once the RecyclerView has bound them to an adapter position. Suppliers
 * re-read the top fragment's view at each check, since the fragment on top can change while a test
 * waits.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.favourites.ui.FavoriteListFragment;
import fr.zenberel.modules.menu.search.ui.SearchResultFragment;
import fr.zenberel.modules.menu.search.ui.SearchResultFragment_;
import fr.zenberel.modules.menu.ui.SlidingMenuFragment;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestSupport.CmsRunner.class)
public class MenuSearchTest {

    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before launching so no dashboard cached by an earlier test shows on the home
        // screen.
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
    }

    /**
     * Waits for the toolbar's navigation icon, then clicks every ImageButton among the toolbar's
     * children; if there were more than one, all would be clicked.
     */
    private View openMenu() throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getNavigationIcon() != null);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitFor(() -> top(activity) instanceof SlidingMenuFragment && top(activity).getView() != null);
        return top(activity).getView();
    }

    /** The list row showing this text, once the list knows its position (a click needs it). */
    private static View row(Supplier<View> list, String name) throws InterruptedException {
        // The list is re-read at each check because a view captured once may belong to a fragment
        // since replaced; a row whose adapter position is still negative is not yet bound and
        // would not react to a click.
        waitFor(() -> list.get() != null && listed(list.get(), name) != null
                && ((RecyclerView) listed(list.get(), name).getParent()).getChildAdapterPosition(listed(list.get(), name)) >= 0);
        return listed(list.get(), name);
    }

    /**
     * Climbs from the view showing the text to the ancestor whose parent is a RecyclerView, which
     * is the list row; returns null when the text is absent or not inside a RecyclerView.
     */
    private static View listed(View list, String name) {
        View row = text(list, name);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row;
    }

    @Test
    public void theMenuListsSectionsAndEntriesAndOpensAModule() throws Exception {
        View menu = openMenu();
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // "Services" is a section heading; "Town hall" below is an entry that opens an article.
        assertNotNull(text(list, "Services"));
        row(() -> top(activity).getView(), "Town hall").performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment);
    }

    @Test
    public void searchListsLocalMatchesWhileTypingAndServerMatchesOnSubmit() throws Exception {
        EditText field = openMenu().findViewById(R.id.menuSearch);
        field.setText("market");
        // The search action on the menu field opens SearchResultFragment for the typed query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> top(activity) instanceof SearchResultFragment && top(activity).getView() != null);
        SearchResultFragment_ results = (SearchResultFragment_) top(activity);
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        waitFor(() -> text(list, "Market") != null);

        // typing: the sources' names only, no request
        results.onQueryTextChange("favour");
        waitFor(() -> text(list, "Favourites") != null);
        // Typing filters locally: the list now holds only source names matching the text, so the
        // earlier server match is gone.
        assertNull(text(list, "Market"));

        // Submitting asks the server, whose results include the "Town hall" article.
        results.onQueryTextSubmit("town");
        row(() -> top(activity).getView(), "Town hall").performClick();
        waitFor(() -> top(activity) instanceof ArticleFragment);
    }

    @Test
    public void anEmptyQueryShowsTheEmptyState() throws Exception {
        // Built with no query, so the fragment must show its empty view.
        activity.openFragment(SearchResultFragment_.builder().build());
        waitFor(() -> top(activity) instanceof SearchResultFragment && top(activity).getView() != null);
        View view = top(activity).getView();
        waitFor(() -> view.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    /**
     * The favourites module hosts its list as a child fragment of the top fragment; returns null
     * until one is attached.
     */
    private androidx.fragment.app.Fragment favourites() {
        for (androidx.fragment.app.Fragment child : top(activity).getChildFragmentManager().getFragments()) {
            if (child instanceof FavoriteListFragment) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void favouritesListTheStoredItemsAndOpenOneOrShowTheEmptyMessage() throws Exception {
        View screen = activity.getWindow().getDecorView();
        activity.startModule(Config.getInstance().getSource(3), false);
        // With nothing stored, source 3 shows its empty message.
        waitFor(() -> text(screen, "You have no favourites yet.") != null);

        activity.startModule(Config.getInstance().getSource(7), false);
        // The favourite button is waited for because it becomes visible only once the article has
        // loaded.
        waitFor(() -> top(activity) instanceof ArticleFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.favorite_button).getVisibility() == View.VISIBLE);
        top(activity).getView().findViewById(R.id.favorite_button).performClick();

        activity.startModule(Config.getInstance().getSource(3), false);
        waitFor(() -> favourites() != null && favourites().getView() != null);
        // The supplier returns null while the list fragment is absent, so the wait keeps going
        // instead of throwing.
        row(() -> favourites() == null ? null : favourites().getView(), "Town hall").performClick();
        // Opening the stored favourite shows the article's text.
        waitFor(() -> text(screen, "Monday to Friday") != null);
    }
}
