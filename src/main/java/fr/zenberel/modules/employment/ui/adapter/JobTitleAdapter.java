/*
 * Supplies job-title suggestions to a filterable list such as an autocomplete field. The filter
 * runs on the Filter worker thread and asks EmploymentManager for titles matching the typed text.
 * It then blocks on a lock until a callback signals or five seconds pass. publishResults swaps in
 * the new list and refreshes the views, or invalidates them on no results. setSourceId passes a
 * source id straight to the manager that makes those requests.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.employment.core.EmploymentManager;
import fr.zenberel.modules.employment.core.model.JobTitle;
import fr.zenberel.modules.employment.core.model.JobTitles;

import java.util.ArrayList;
import java.util.List;

public class JobTitleAdapter extends BaseAdapter implements Filterable {

  private EmploymentManager employmentManager = new EmploymentManager();
  /**
   * Current suggestions, read by getCount, getItem and getView. It is replaced as a whole in
   * publishResults, and only when a non-empty result arrives.
   */
  private List<JobTitle> resultList = new ArrayList<>();
  private CustomAutoCompleteFilter listFilter = new CustomAutoCompleteFilter();

  public class CustomAutoCompleteFilter extends Filter {

    /**
     * Monitor shared by the request callbacks and the waiting filter thread.
     */
    private final Object lock = new Object();

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults filterResults = new FilterResults();
      final List<JobTitle> jobs = new ArrayList<>();

      // Null or empty input returns an empty result without any request.
      if (constraint == null || constraint.length() == 0) {
        filterResults.values = jobs;
        filterResults.count = jobs.size();
        return filterResults;
      }

      employmentManager.getJobTitles(constraint.toString(), new ApiCache.Callback<JobTitles>() {
        @Override
        public void onDataRetrieved(JobTitles jobTitles, boolean cached, Exception exception) {
          // Titles are added before notifyAll, so the woken thread finds them in jobs.
          if (jobTitles.getJobTitles() != null) {
            jobs.addAll(jobTitles.getJobTitles());
            synchronized (lock) {
              lock.notifyAll();
            }
          }
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
          // A failed request wakes the waiter early, leaving the list empty.
          synchronized (lock) {
            lock.notifyAll();
          }
        }
      });

      // Block the filter thread until the request answers, at most 5 seconds
      synchronized (lock) {
        try {
          lock.wait(5000);
        } catch (InterruptedException e) {
        }
      }

      // Returns whatever the callback added before the wait ended.
      filterResults.values = jobs;
      filterResults.count = jobs.size();
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // With zero results resultList keeps its previous contents, and the views are invalidated
      // instead of refreshed.
      if (results != null && results.count > 0) {
        resultList = (List<JobTitle>) results.values;
        notifyDataSetChanged();
      } else {
        notifyDataSetInvalidated();
      }
    }
  }

  private final LayoutInflater inflater;

  public JobTitleAdapter(Context context) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return resultList.size();
  }

  @Override
  public JobTitle getItem(final int position) {
    return resultList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change whenever resultList is replaced.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    View row = convertView;

    if (row == null) {
      // The root of this platform dropdown layout is a TextView, which the cast below relies on.
      row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    try {
      JobTitle jobTitle = resultList.get(position);
      ((TextView) row).setText(jobTitle.getLabel());
    } catch (Exception ignore) {
    }

    return row;
  }

  public void setSourceId(Long sourceId) {
    employmentManager.setSourceId(sourceId);
  }

  @Override
  public Filter getFilter() {
    return listFilter;
  }
}
