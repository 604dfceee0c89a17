/*
 * Shows the employment offers matching one Offer as a paged list, with a header that states the
 * result count and any selected contract types, and a loading footer. Each load first asks for the
 * employment configuration. Its callback stores the contract types and asks for page 1, which goes
 * through onDataRetrieved, onDataLoaded and refreshData to replace every row and rebuild the
 * header. Later pages are asked by reachLastItem on a new thread and appended by insertNewItems,
 * until the shown rows reach the total and nextPage becomes 0. The filter chooser's result
 * replaces the offer's contract types, records a history entry and starts a new load.
 */
package fr.zenberel.modules.employment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate.UIState;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager;
import fr.zenberel.modules.employment.core.model.ContractType;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.EmploymentItem;
import fr.zenberel.modules.employment.core.model.EmploymentSearch;
import fr.zenberel.modules.employment.core.model.Offer;
import fr.zenberel.modules.employment.ui.adapter.EmploymentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the ApiCache callback for page 1 results and as the adapter's row click listener; page
 * 2 onwards use their own anonymous callback instead.
 */
public class EmploymentListFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<EmploymentSearch>, ArrayListRecyclerAdapter.OnClickListener<EmploymentItem> {

    /**
     * Supplies the search text, the selected contract type ids and the id that decides whether the
     * filter button is shown; the chooser result replaces its contract types.
     */
    protected Offer offer;

    protected EmploymentUserPreferenceManager preferences;

    private EmploymentManager employmentManager = new EmploymentManager();
    private EmploymentListAdapter adapter;

    /**
     * Rows of the latest extra page, written by the page callback and read by insertNewItems,
     * which may run later on the main thread.
     */
    private List<EmploymentItem> newItems;

    private View header, footer;
    /**
     * Stays null until the configuration has answered; both the header filter text and the filter
     * button's default selection read it.
     */
    private ArrayList<ContractType> contractTypes;

    /**
     * Last page 1 result; while it is null, onResume starts a load.
     */
    private EmploymentSearch employmentSearch;

    /**
     * True while a page is asked. It starts true, as the loading footer can be bound while the
     * screen opens, before load: no next page is asked before page 1 has answered.
     */
    private boolean loadingMore = true;
    /**
     * Page size sent with every request, page 1 and later pages alike.
     */
    private static final int LIMIT = 10;

    /**
     * First step of every load: page 1 is asked only once the configuration is in, so
     * contractTypes is set before refreshData builds the header. Both methods do nothing once the
     * fragment is detached from its activity.
     */
    private ApiCache.Callback<EmploymentConfiguration> configurationCallback= new ApiCache.Callback<EmploymentConfiguration>() {
        @Override
        public void onDataRetrieved(EmploymentConfiguration employmentConfiguration, boolean wasInCache, Exception error) {
            if (getActivity() != null) {
                contractTypes = employmentConfiguration.getContractTypes();
                employmentManager.getEmployment(offer.getSearch(), getContractTypes(), LIMIT, 1, EmploymentListFragment.this);
            }
        }

        @Override
        public void onDataNotRetrieved(Exception error) {
            if (getActivity() != null) {
                stateDelegate.setState(UIState.ERROR);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_employment_list_fragment, container, false);
    }

    /**
     * Joins the offer's selected contract type ids with commas for the request, so ids "1" and "2"
     * become "1,2".
     */
    private String getContractTypes() {
        return StringUtils.collectionToDelimitedString(offer.getContractTypes(), ",");
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(null);
    }

    @Override
    protected void afterViews() {
        // The source id is handed to the manager here, before any load can send a request.
        employmentManager.setSourceId(sourceId);

        // The adapter, header and footer are made once and kept when the view is recreated, so
        // rows survive; only the new recyclerView needs setAdapter again. The header's filter
        // button is decided from the offer at that first creation.
        if (adapter == null) {
            header = getHeader();
            footer = LayoutInflater.from(getContext()).inflate(R.layout.lp_employment_list_loading_item, recyclerView, false);
            adapter = new EmploymentListAdapter();
            adapter.addHeader(header);
            adapter.addFooter(footer);
            adapter.setOnClickListener(this);
            adapter.setFragment(this);
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Page to ask next; 0 means every page has been received. load sets it back to 2.
     */
    private int nextPage = 2;

    /**
     * Asks for the next page only when no request is pending and pages remain; loadingMore is set
     * before the thread starts, so a second call in between starts nothing.
     */
    public void reachLastItem() {
        if (!loadingMore && nextPage > 0) {
            loadingMore = true;
            new Thread(null, loadMoreListItems).start();
        }
    }

    /**
     * Runs on its own thread; setLoadingState, insertNewItems and hideFooter are overridden in the
     * subclass to hand their work to the main thread.
     */
    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            setLoadingState(true);

            employmentManager.getEmployment(offer.getSearch(), getContractTypes(), LIMIT, nextPage, new ApiCache.Callback<EmploymentSearch>() {
                @Override
                public void onDataRetrieved(EmploymentSearch employmentSearch, boolean wasInCache, Exception error) {
                    // Kept in a field because insertNewItems takes no arguments and reads it.
                    newItems = employmentSearch.getEmployments();
                    // More pages remain while the offers shown plus this page stay below the total.
                    // For example, 10 offers plus 10 new against 35 results gives 20 < 35, so the
                    // page number advances.
                    if (adapter.getItems().size() + newItems.size() < employmentSearch.getTotalResults()) {
                        nextPage++;
                        insertNewItems();
                    } else {
                        // Setting 0 stops reachLastItem; this last page's rows are still added
                        // before the footer is hidden.
                        nextPage = 0;
                        insertNewItems();
                        hideFooter();
                    }

                    setLoadingState(false);
                }

                @Override
                public void onDataNotRetrieved(Exception error) {
                    // Only the loading indicator is cleared; loadingMore stays true, so no further
                    // page is asked until a reload's refreshData clears it.
                    setLoadingState(false);
                }
            });
        }
    };

    /**
     * Inflated against recyclerView for its layout parameters but not attached, since the adapter
     * places it as the list header.
     */
    private View getHeader() {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.lp_employment_list_header, recyclerView, false);
        View filterButton = header.findViewById(R.id.filterButton);
        // the filter button is only offered for this offer id
        if (offer.getId() == Offer.USER_SEARCH_ID) {
            filterButton.setOnClickListener(view -> {
                ArrayList<String> selectedCategories = new ArrayList<>();
                if (CollectionUtils.hasItems(offer.getContractTypes())) {
                    selectedCategories.addAll(offer.getContractTypes());
                }
                else {
                    for(ContractType contractType:contractTypes) {
                        selectedCategories.add(contractType.getId());
                    }
                }
                // The chooser gets the current selection, or every known type when none is
                // selected. Started from this fragment, so its result comes back in this
                // fragment's onActivityResult under the same request code.
                ContractTypeChooserActivity_.intent(this).sourceId(sourceId).extra("SELECTED_CATEGORIES_IDS", selectedCategories).startForResult(44235);
            });
        }
        else
            filterButton.setVisibility(View.GONE);

        return header;
    }

    @Override
    protected void load(int cacheStrategy) {
        // A reload restarts paging, because the first page again replaces the list, and shows the
        // loading footer that the last page hid.
        nextPage=2;
        footer.setVisibility(View.VISIBLE);
        // No next page is asked for before page 1 has answered, as its rows replace the list.
        loadingMore = true;
        // The list shows its loading state until the configuration and page 1 have answered or one
        // has failed.
        stateDelegate.setState(UIState.LOADING);
        employmentManager.getEmploymentConfiguration(configurationCallback);
    }

    /**
     * Appends the page's rows, if any, then redraws the whole list and allows the next bottom
     * reach to ask for more.
     */
    protected void insertNewItems() {
        if(CollectionUtils.hasItems(newItems)) {
            adapter.addAll(newItems);
        }
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    protected void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no page 1 result is held, so coming back to this screen keeps the rows
        // and paging already shown.
        if (employmentSearch == null) {
            load(CacheStrategy.ASYNC_IF_NEEDED);
        }
    }

    @Override
    public void onDataRetrieved(EmploymentSearch employmentSearch, boolean wasInCache, Exception error) {
        onDataLoaded(employmentSearch);
    }

    /**
     * A null result is shown as an error; otherwise it becomes the current search and the screen
     * is rebuilt from it.
     */
    protected void onDataLoaded(EmploymentSearch employmentSearch) {
        if (employmentSearch != null) {
            this.employmentSearch = employmentSearch;
            refreshData();
        } else {
            stateDelegate.error();
        }
    }


    @Override
    public void onDataNotRetrieved(Exception error) {
        stateDelegate.error(error);
    }

    /**
     * Header first, then rows: replaceAll drops any appended pages, and the state ends as DATA or
     * EMPTY from the adapter's row count.
     */
    protected void refreshData() {

        refreshHeader();

        List<EmploymentItem> items = employmentSearch != null ? employmentSearch.getEmployments() : null;
        if (items != null) {
            adapter.replaceAll(items);
        } else {
            adapter.clear();
        }

        loadingMore = false;
        stateDelegate.setState(adapter.getItems().size() > 0 ? UIState.DATA : UIState.EMPTY);

    }

    /**
     * Builds the single-result text when the total is 1, otherwise "here are" plus the count,
     * coloured with the theme's primary colour.
     */
    private void refreshHeader() {
        int primaryColor = ResourceUtil.getColor(getContext(), R.attr.zenberel_color_primary);
        TextView headerTextView = header.findViewById(R.id.textFilter);

        if (employmentSearch != null) {
            SpannableStringBuilder headerText = new SpannableStringBuilder();

            if (employmentSearch.getTotalResults() == 1) {
                headerText.append(getString(R.string.lp_employment_here_is_the_result));
            } else {
                headerText.append(getString(R.string.lp_employment_here_are));
                headerText.append(" ");

                String nbResults = getString(R.string.lp_employment_x_results, (int) employmentSearch.getTotalResults());
                headerText.append(nbResults);

                // The span starts at length minus the count's length, so only the just-appended
                // count is coloured, not the words before it.
                headerText.setSpan(new ForegroundColorSpan(primaryColor), headerText.length() - nbResults.length(), headerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // nofilter stays true only when every known type is selected, so the suffix appears
            // only when some but not all are; with types A, B, C and A and C selected, the list
            // holds the titles of A and C.
            if (contractTypes != null) {
                ArrayList<String> tempSelectedCategoryList = new ArrayList<String>();
                boolean nofilter = true;
                for(ContractType contractType:contractTypes) {
                    if (CollectionUtils.hasItems(offer.getContractTypes()) && offer.getContractTypes().contains(contractType.getId()))
                        tempSelectedCategoryList.add(contractType.getTitle());
                    else
                        nofilter = false;
                }

                if (!nofilter && CollectionUtils.hasItems(tempSelectedCategoryList)) {
                    if (tempSelectedCategoryList.size() == 1) {
                        String filterTypesText = getString(R.string.lp_employment_for_filter) + " ";
                        String selectedCategories = tempSelectedCategoryList.get(0);

                        headerText.append(" ");
                        headerText.append(filterTypesText);
                        headerText.append(selectedCategories);

                        headerText.setSpan(new ForegroundColorSpan(primaryColor), headerText.length() - selectedCategories.length(), headerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {

                        // Joins all titles but the last with ", " and adds the last after the
                        // "and" text: A, B, C give "A, B and C".
                        String selectedCategories = "";
                        for (int i = 0; i < tempSelectedCategoryList.size() - 1; i++) {
                            if (!selectedCategories.isEmpty()) {
                                selectedCategories += ", ";
                            }
                            selectedCategories += tempSelectedCategoryList.get(i);
                        }

                        selectedCategories += " " + getString(R.string.lp_employment_and) + " " + tempSelectedCategoryList.get(tempSelectedCategoryList.size() - 1);

                        String filterTypesText = getString(R.string.lp_employment_for_filters) + " ";

                        headerText.append(" ");
                        headerText.append(filterTypesText);
                        headerText.append(selectedCategories);

                        headerText.setSpan(new ForegroundColorSpan(primaryColor), headerText.length() - selectedCategories.length(), headerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            headerTextView.setText(headerText);
        }
    }

    /**
     * A missing list in the result becomes an empty selection, read elsewhere as no filter; a
     * history entry is stored only when the offer has a search text, then the list reloads. super
     * is called for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code used when starting the contract type chooser
        if (requestCode == 44235 && data != null) {
            ArrayList<String> selectedCategoriesIds = data.getStringArrayListExtra("SELECTED_CATEGORIES_IDS");
            if(selectedCategoriesIds!=null) {
                offer.setContractTypes(selectedCategoriesIds);
            }
            else {
                offer.setContractTypes(new ArrayList<String>());
            }
            if (offer.getSearch() != null && offer.getContractTypes() != null) {
                preferences.addToSearchHistoric(new EmploymentUserPreferenceManager.JobSearchHistoric(offer.getSearch(), offer.getContractTypes()));
            }
            load(CacheStrategy.ASYNC_IF_NEEDED);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void newSearch() {
        // A new search means leaving this screen through the activity's back handling.
        getActivity().onBackPressed();
    }

    @Override
    public void onItemClick(int position, EmploymentItem employmentItem) {
        // Rows without a link do nothing; others open their link as a Network item titled with the
        // offer title.
        if (employmentItem != null && StringUtils.hasLength(employmentItem.getLink())) {
            redirectDataModel(new Network(employmentItem.getTitle(), employmentItem.getLink(), false));
        }
    }
}
