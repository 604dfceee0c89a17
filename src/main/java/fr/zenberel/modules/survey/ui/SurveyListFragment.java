/*
 * Fetches the survey list of sourceId through SurveyRepository and shows each survey's title as a
 * row of a RecyclerView. afterViews wires the adapter and then calls load, which puts the screen
 * in the loading state and hands this fragment to the repository as the callback. The answer comes
 * back through onDataRetrieved, which fills the adapter and picks the data or empty state, or
 * through onDataNotRetrieved, which shows the error. A row tap travels from the ViewHolder through
 * the adapter to onItemClick.
 */
package fr.zenberel.modules.survey.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.model.SurveyList;
import fr.zenberel.modules.survey.core.rest.SurveyRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the surveys of the source by title; a tapped one opens SurveyFragment.
 */
public class SurveyListFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<SurveyList>, ArrayListRecyclerAdapter.OnClickListener<SurveyList.Item> {

    private final SurveyRepository repository = new SurveyRepository();

    /**
     * One adapter lives as long as the fragment; each time the view is built, afterViews attaches
     * it to the new RecyclerView.
     */
    private final SurveyAdapter adapter = new SurveyAdapter();

    @Override
    protected void afterViews() {
        adapter.setOnClickListener(this);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
        stateDelegate.setEmptyText(R.string.lp_survey_list_empty);
        // The first load uses ASYNC_IF_NEEDED; load takes the strategy as a parameter so other
        // callers can pass another one.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        repository.getSurveyList(sourceId, cacheStrategy, this);
    }

    /**
     * Run on the main thread by the generated subclass.
     */
    @Override
    public void onDataRetrieved(SurveyList data, boolean wasInCache, Exception e) {
        // Null entries are dropped and a null list counts as empty, so [a, null, b] shows two rows
        // with the data state, while a null list or [null] gives the empty state with the
        // configured empty text.
        List<SurveyList.Item> surveys = new ArrayList<>();
        if (data.getSurveys() != null) {
            for (SurveyList.Item survey : data.getSurveys()) {
                if (survey != null) {
                    surveys.add(survey);
                }
            }
        }
        adapter.replaceAll(surveys);
        stateDelegate.setState(surveys.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    @Override
    public void onItemClick(int position, SurveyList.Item survey) {
        startFragment(SurveyFragment_.builder()
                .surveyId(survey.getId())
                .surveyType(survey.getType())
                .sourceId(sourceId)
                .themeId(themeId)
                .overrideTitle(survey.getTitle()));
    }

    static class SurveyAdapter extends ArrayListRecyclerAdapter<SurveyList.Item, SurveyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_survey_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.title.setText(getItem(position).getTitle());
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final TextView title;

            ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                fireOnClick(getAdapterPosition());
            }
        }
    }
}
