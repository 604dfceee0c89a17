/*
 * Shows the staff list for one source. afterViews wires the manager and adapter, load() starts a
 * request, and the two callbacks fill the adapter and switch the UI state. The fragment is itself
 * the callback, so results reach the adapter and the state delegate directly.
 */
package fr.zenberel.modules.municipalstaff.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.municipalstaff.R;
import fr.zenberel.modules.municipalstaff.core.MunicipalStaffManager;
import fr.zenberel.modules.municipalstaff.core.model.Person;
import fr.zenberel.modules.municipalstaff.ui.adapter.MunicipalStaffAdapter;

import java.util.List;

public class MunicipalStaffListFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<Person>> {

    private MunicipalStaffManager municipalStaffManager = new MunicipalStaffManager();

    /**
     * Created once per fragment instance and attached to the RecyclerView again each time
     * afterViews runs.
     */
    private final MunicipalStaffAdapter adapter = new MunicipalStaffAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_municipalstaff_list, container, false);
    }

    @Override
    protected void afterViews() {
        // This must come before load, because retrieveStaffs reads the source id when the request
        // starts.
        municipalStaffManager.setSourceId(sourceId);

        recyclerView.setAdapter(adapter);
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);

        // The error state hides the pull-to-refresh list, so it offers its own retry.
        View retry = getView() != null ? getView().findViewById(R.id.retry_button) : null;
        if (retry != null) {
            // Retry asks with ASYNC_ONLY, while the startup load at the end of afterViews uses
            // ASYNC_IF_NEEDED.
            retry.setOnClickListener(v -> load(CacheStrategy.ASYNC_ONLY));
        }

        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        // LOADING is set before the request, so a callback that arrives during retrieveStaffs is
        // not overwritten by it.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        municipalStaffManager.retrieveStaffs(cacheStrategy, this);
    }

    @Override
    public void onDataRetrieved(List<Person> data, boolean wasInCache, Exception e) {
        adapter.replaceAll(data);
        // An empty list shows the EMPTY state rather than an empty DATA list.
        stateDelegate.setState(data.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }
}
