/*
 * Drives the employment search, staff list and social network modules through their screens under
 * Robolectric. Each test starts a module from the activity with a numeric source id, then clicks,
 * types and waits on what the top fragment's view shows. open and next return a view only once a
 * new one is on top, so each screen change goes through one of them before the next view is used.
 * The employment checks compare the list with the offers file under cmsContent and with the
 * request log, and the staff check moves a content file away to make a load fail.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.employment.core.model.EmploymentItem;
import fr.zenberel.modules.employment.ui.EmploymentListFragment;
import fr.zenberel.modules.employment.ui.adapter.EmploymentListAdapter;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkFacebookFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworksFragment;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestSupport.CmsRunner.class)
public class EmploymentStaffSocialTest {

    /**
     * A fresh launch is assigned before each test, and the last test replaces it with a second
     * launch.
     */
    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // The dashboard cache is cleared before launching, so the home screen is not built from
        // what an earlier test left.
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
    }

    private View open(long sourceId) throws InterruptedException {
        // The current top fragment is recorded first, so the wait can only end once startModule
        // has put a different fragment with a view on top.
        Object before = top(activity);
        activity.startModule(Config.getInstance().getSource(sourceId), false);
        waitFor(() -> top(activity) != before && top(activity).getView() != null);
        return top(activity).getView();
    }

    private View next(View before) throws InterruptedException {
        // This compares views, not fragments: after a back press it returns the screen that came
        // back, as long as that view is not the given one.
        waitFor(() -> top(activity).getView() != null && top(activity).getView() != before);
        return top(activity).getView();
    }

    /** A text view showing this text, whatever its parents show (the staff list keeps its rows in a sticky-header frame). */
    static View shown(View view, String part) {
        // The search is depth first, checking a view before its children and the children in index
        // order, and it returns the first match. isShown needs the view and every ancestor to be
        // visible, and EditText and Button extend TextView, so they can match too.
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().toString().contains(part)) {
            return view;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a group.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = shown(((android.view.ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aJobSearchSuggestsTitlesListsPagesOfOffersAndIsOfferedAgain() throws Exception {
        View search = open(21);
        AutoCompleteTextView field = search.findViewById(R.id.searchText);
        field.setText("vend");
        // A partial word must fill the suggestion adapter with exactly three titles before the
        // full term is typed.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 3);

        field.setText("agent");
        search.findViewById(R.id.searchButton).performClick();
        waitFor(() -> top(activity) instanceof EmploymentListFragment && top(activity).getView() != null);
        View results = top(activity).getView();
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // The total count text must show before any row is looked up.
        waitFor(() -> text(results, "12 results") != null);
        // the end of the list asks for the next page
        row(list, "Agent de maintenance des bâtiments");
        row(list, "Agent d'accueil (H/F)").performClick();
        waitFor(() -> top(activity) instanceof WebViewFragment);

        // The first back press leaves the offer and the second leaves the result list, so next
        // returns the search screen, whose history must now hold the term just searched.
        activity.onBackPressed();
        activity.onBackPressed();
        View again = next(results);
        waitFor(() -> text(again.findViewById(R.id.history), "agent") != null);
    }

    @Test
    public void theContractTypesNarrowASearchAndAnEmptySearchListsEveryOffer() throws Exception {
        View search = open(21);
        // Searching with nothing typed sends an empty title, which lists all 25 offers.
        search.findViewById(R.id.searchButton).performClick();
        waitFor(() -> top(activity) instanceof EmploymentListFragment && top(activity).getView() != null);
        View all = top(activity).getView();
        waitFor(() -> text(all, "25 results") != null);

        activity.onBackPressed();
        View again = next(all);
        ((EditText) again.findViewById(R.id.searchText)).setText("agent");
        again.findViewById(R.id.searchButton).performClick();
        waitFor(() -> top(activity) instanceof EmploymentListFragment && top(activity).getView() != null
                && text(top(activity).getView(), "12 results") != null);
        View results = top(activity).getView();
        results.findViewById(R.id.filterButton).performClick();
        // The filter button starts a chooser for a result. Its intent is taken from the shadow and
        // answered at once with one contract type selected, which narrows the 12 results to 4.
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putStringArrayListExtra("SELECTED_CATEGORIES_IDS", new java.util.ArrayList<>(java.util.List.of("CDI"))));
        waitFor(() -> text(top(activity).getView(), "4 results") != null);
    }

    /** The pages of this search that the stand-in was asked for since the log had this many lines, in order. */
    private static List<String> pagesAsked(String jobTitle, int from) throws Exception {
        // Skipping the first from lines keeps only requests made since then. The trailing & in the
        // match stops jobTitle=agent from matching a longer title, and an empty title matches only
        // jobTitle=&. The regex keeps just the page number: ...search?jobTitle=agent&page=2
        // becomes 2.
        return AppTestSupport.requestLog().stream().skip(from)
                .filter(line -> line.contains("/moduleemployment/21/search") && line.contains("jobTitle=" + jobTitle + "&"))
                .map(line -> line.replaceAll(".*[?&]page=([0-9]+).*", "$1")).collect(Collectors.toList());
    }

    /** Searches from the search screen, as a user does, and scrolls the list to its end. */
    private View searchToTheEnd(View search, String jobTitle, List<String> pages) throws Exception {
        // The log size is taken before searching, so pagesAsked sees only this search's requests.
        int from = AppTestSupport.requestLog().size();
        ((EditText) search.findViewById(R.id.searchText)).setText(jobTitle);
        search.findViewById(R.id.searchButton).performClick();
        waitFor(() -> top(activity) instanceof EmploymentListFragment && top(activity).getView() != null);
        View results = top(activity).getView();
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // Expected titles come from the offers file in stored order, kept where the lowercased
        // title contains the term as typed, so an empty term keeps every offer.
        List<String> offers = StreamSupport.stream(new ObjectMapper().readTree(new File(AppTestSupport.cmsContent(), "moduleemployment/21/offers.json")).spliterator(), false)
                .map(offer -> offer.path("title").asText()).filter(title -> title.toLowerCase().contains(jobTitle)).collect(Collectors.toList());
        // Finding the last expected title needs every page up to the one that holds it.
        row(list, offers.get(offers.size() - 1));
        // the loading footer hides once the last page is in
        View[] footer = new View[1];
        // The one-element array lets the lambda keep the footer it finds. Each try scrolls to the
        // last position again, because the item count is read afresh each time.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            footer[0] = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
            return footer[0] != null && footer[0].getVisibility() == View.GONE;
        });
        // The adapter must hold exactly the expected titles, so an offer repeated across pages or
        // a page left out fails here. The pages asked must then match one for one, in order.
        assertEquals(offers, ((EmploymentListAdapter) list.getAdapter()).getItems().stream().map(EmploymentItem::getTitle).collect(Collectors.toList()));
        assertEquals(pages, pagesAsked(jobTitle, from));
        return results;
    }

    @Test
    public void everyOfferOfASearchIsListedOnceInOrderAndASearchWithoutResultShowsTheEmptyState() throws Exception {
        // Each search starts from the search screen that a back press returns to. agent needs two
        // pages, while the empty term and r each need three.
        View results = searchToTheEnd(open(21), "agent", List.of("1", "2"));
        activity.onBackPressed();
        View again = next(results);
        results = searchToTheEnd(again, "", List.of("1", "2", "3"));
        activity.onBackPressed();
        // 21 offers: the last one comes with page 3
        results = searchToTheEnd(next(results), "r", List.of("1", "2", "3"));

        activity.onBackPressed();
        View last = next(results);
        ((EditText) last.findViewById(R.id.searchText)).setText("zzz");
        last.findViewById(R.id.searchButton).performClick();
        // zzz matches no offer, so the new screen shows its empty view instead of rows.
        waitFor(() -> top(activity).getView() != last && top(activity).getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theStaffAreListedUnderTheirServicesAndEmptyOrFailedAnswersSaySo() throws Exception {
        View staff = open(22);
        // Source 22 must show a known member's name and a service heading.
        waitFor(() -> shown(staff, "Claire Dubois") != null);
        assertNotNull(shown(staff, "Élus"));

        // Source 23 has no staff, so its empty view shows.
        View empty = open(23);
        waitFor(() -> empty.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // Moving the staff file aside and clearing the cache makes the next load fail. The finally
        // block puts the file back even if the error never shows, so the retry can read it again.
        File stored = new File(AppTestSupport.cmsContent(), "modulestaff/22.json");
        File aside = new File(stored.getPath() + ".aside");
        assertTrue(stored.renameTo(aside));
        fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
        View failed;
        try {
            failed = open(22);
            waitFor(() -> failed.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            aside.renameTo(stored);
        }
        // Retry reloads the same screen, so the name is looked for inside the failed view itself.
        failed.findViewById(R.id.retry_button).performClick();
        waitFor(() -> shown(failed, "Claire Dubois") != null);
    }

    /** Opens a network from the networks screen and returns its screen. */
    private View network(String name) throws InterruptedException {
        // The networks list is waited for first, because the caller may just have pressed back
        // from a network's screen.
        waitFor(() -> top(activity) instanceof SocialPlusNetworksFragment && top(activity).getView() != null);
        View networks = top(activity).getView();
        row((RecyclerView) networks.findViewById(R.id.recyclerView), name).performClick();
        return next(networks);
    }

    @Test
    public void theSocialNetworksOpenTheirFeeds() throws Exception {
        // Source 19 opens a list of networks. Each network is opened from it and left with a back
        // press.
        open(19);
        View facebook = network("Facebook");
        waitFor(() -> text(facebook, "likes") != null && text(facebook, "Le marché de Noël ouvre") != null);
        RecyclerView posts = facebook.findViewById(R.id.recyclerView);
        // Clicking a post shows its full text within the same network screen.
        row(posts, "Le marché de Noël ouvre").performClick();
        waitFor(() -> text(facebook, "Il arrive à 17 h") != null);

        activity.onBackPressed();
        View twitter = network("Twitter");
        waitFor(() -> text(twitter, "followers") != null && text(twitter, "Chorale des écoles") != null);

        activity.onBackPressed();
        View instagram = network("Instagram");
        // This network's screen only says it is no longer supported.
        waitFor(() -> text(instagram, "no longer supported") != null);

        activity.onBackPressed();
        View other = network("LinkedIn");
        // A network without its own screen opens a web view, which must have loaded that network's
        // page.
        waitFor(() -> other.findViewById(fr.zenberel.modules.common.R.id.webView) != null);
        assertEquals("https://appli.example/reseaux/linkedin",
                shadowOf((WebView) other.findViewById(fr.zenberel.modules.common.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aSingleNetworkOpensDirectlyAndTheWidgetShowsTheCounts() throws Exception {
        // Source 20 holds a single network, so its feed fragment opens without the list in
        // between.
        open(20);
        waitFor(() -> top(activity) instanceof SocialPlusNetworkFacebookFragment);

        // Relaunching rebuilds the home screen, where a tile found by the text likes must exist.
        activity = launch();
        View widget = AppTestSupport.tile(activity, "likes");
        assertNotNull(widget);
    }
}
