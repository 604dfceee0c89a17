/*
 * Builds the job search screen each time its view is created: afterViews hands the source id to
 * the manager and the suggestion adapter, fills the ready-made and history rows, then asks for the
 * configuration. Until configurationCallback delivers it, configuration is null, so ready-made
 * rows are missing and history labels show raw contract type ids. showConfiguration stores it and
 * rebuilds both lists. Every row, like the search action, ends in openOffer, which pushes the list
 * screen with an Offer and the source id.
 */
package fr.zenberel.modules.employment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager.JobSearchHistoric;
import fr.zenberel.modules.employment.core.model.ContractType;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.Offer;
import fr.zenberel.modules.employment.ui.adapter.JobTitleAdapter;
import fr.zenberel.modules.employment.ui.adapter.JobTitleAdapter_;

import java.util.ArrayList;
import java.util.List;

/**
 * Job search screen: a job title field with suggestions, the ready-made searches of the
 * configuration and the user's recent searches. Each opens the offer list; a typed search is an
 * Offer with id -3, which the list lets the user filter by contract type.
 */
public class EmploymentFragment extends AbstractModuleFragment {

    /**
     * Set by the subclass in its init_, before super.onCreate runs, so it is ready before any view
     * method uses it.
     */
    protected EmploymentUserPreferenceManager preferences;

    /**
     * These views are bound by the subclass in onViewChanged and set back to null in its
     * onDestroyView, so they are only usable between those two calls.
     */
    AutoCompleteTextView searchText;
    TextView offersTitle;
    LinearLayout offers;
    TextView historyTitle;
    LinearLayout history;

    private final EmploymentManager employmentManager = new EmploymentManager();
    private JobTitleAdapter jobTitleAdapter;
    /**
     * Kept across view re-creation, since only the view fields are cleared; a re-created view
     * first shows the last configuration received.
     */
    private EmploymentConfiguration configuration;

    /**
     * One instance per fragment, passed to each configuration request that afterViews makes.
     */
    private final ApiCache.Callback<EmploymentConfiguration> configurationCallback = new ApiCache.Callback<EmploymentConfiguration>() {
        @Override
        public void onDataRetrieved(EmploymentConfiguration data, boolean wasInCache, Exception e) {
            // A null data leaves configuration null, which refreshOffers and getHistoryLabel treat
            // as having no ready-made searches and no contract type titles.
            showConfiguration(data);
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            // The search still works without the ready-made searches.
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_employment_fragment);
    }

    /**
     * Called once the views are bound, each time the view is created.
     */
    protected void afterViews() {
        // The source id is set here, before the configuration request issued at the end of this
        // method.
        employmentManager.setSourceId(sourceId);

        jobTitleAdapter = JobTitleAdapter_.getInstance_(getContext());
        jobTitleAdapter.setSourceId(sourceId);
        searchText.setAdapter(jobTitleAdapter);
        // Only the keyboard's search action starts a search and is consumed by returning true; any
        // other action returns false.
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });

        // Both lists are built at once from what is already held, then rebuilt by
        // showConfiguration when the configuration arrives.
        refreshOffers();
        refreshHistory();
        employmentManager.getEmploymentConfiguration(configurationCallback);
    }

    /**
     * Opens the list for the typed text. An empty text searches every offer and is not kept in
     * the history.
     */
    protected void search() {
        // Trimmed, so "  Agent " and "Agent" give the same search and the same history text.
        String text = searchText.getText().toString().trim();
        UiUtils.hideKeyboard(searchText);
        searchText.dismissDropDown();
        // A typed search starts with no contract types; any filter is chosen later on the list
        // screen.
        preferences.addToSearchHistoric(new JobSearchHistoric(text, new ArrayList<String>()));
        openOffer(new Offer(Offer.USER_SEARCH_ID, text, new ArrayList<String>()));
    }

    protected void showConfiguration(EmploymentConfiguration configuration) {
        this.configuration = configuration;
        refreshOffers();
        refreshHistory();
    }

    /**
     * Each call pushes a new list fragment whose arguments carry the offer and the current source
     * id.
     */
    private void openOffer(Offer offer) {
        startFragment(EmploymentListFragment_.builder().offer(offer).sourceId(sourceId));
    }

    private void refreshOffers() {
        offers.removeAllViews();
        List<Offer> configured = configuration != null ? configuration.getOffers() : null;
        if (configured != null) {
            for (final Offer offer : configured) {
                // A ready-made search without a title is labelled with its search text.
                String label = StringUtils.hasLength(offer.getTitle()) ? offer.getTitle() : offer.getSearch();
                addRow(offers, label, v -> openOffer(offer));
            }
        }
        // The section title is hidden when no row was added, including while the configuration is
        // null.
        offersTitle.setVisibility(offers.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshHistory() {
        history.removeAllViews();
        // A history row rebuilds a user search with its saved contract types, so the list opens
        // already filtered and can still be changed.
        for (final JobSearchHistoric search : preferences.getSearchHistoric()) {
            addRow(history, getHistoryLabel(search),
                    v -> openOffer(new Offer(Offer.USER_SEARCH_ID, search.getSearch(), search.getContractTypes())));
        }
        historyTitle.setVisibility(history.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The search text, followed by its contract types when it was filtered, e.g. "Agent (CDI, CDD)".
     */
    private String getHistoryLabel(JobSearchHistoric search) {
        List<String> types = new ArrayList<>();
        // Each id is replaced by the title of the matching contract type, else kept as is; e.g.
        // ids "1","2" with only "1" configured as CDI give "Agent (CDI, 2)". The inner loop does
        // not stop, so with duplicate ids the last match wins.
        for (String id : search.getContractTypes()) {
            String title = id;
            if (configuration != null && configuration.getContractTypes() != null) {
                for (ContractType contractType : configuration.getContractTypes()) {
                    if (StringUtils.equals(id, contractType.getId())) {
                        title = contractType.getTitle();
                    }
                }
            }
            types.add(title);
        }
        String label = StringUtils.stringOrEmpty(search.getSearch());
        return types.isEmpty() ? label : label + " (" + StringUtils.collectionToDelimitedString(types, ", ") + ")";
    }

    private void addRow(LinearLayout parent, String label, View.OnClickListener listener) {
        // Inflated against the parent for its layout params but not attached, so that addView
        // attaches it exactly once; the row layout's root must be a TextView or the cast fails.
        TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_employment_search_row, parent, false);
        row.setText(label);
        row.setOnClickListener(listener);
        parent.addView(row);
    }
}
