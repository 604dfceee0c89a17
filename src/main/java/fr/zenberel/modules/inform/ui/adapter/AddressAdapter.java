/*
 * Turns typed text into address suggestions for a view that uses the Filterable contract. The
 * filter's performFiltering geocodes the text on a worker thread into a new list. publishResults
 * then replaces the shared addresses list on the UI thread and notifies the view. getView and
 * convertResultToString both format each Address through getCompleteAddress, so a row and the text
 * put in the field match. Suggestions appear only after setGeocoder has been given a geocoder,
 * which each filtering pass reads once.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for a search field: the typed text is looked up with the Geocoder given by
 * setGeocoder. Without a geocoder, or when it finds nothing, there are no suggestions.
 */
@EBean
public class AddressAdapter extends BaseAdapter implements Filterable {

    /**
     * Upper bound passed to getFromLocationName; the geocoder may return fewer addresses.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Written only by publishResults, never by the worker thread, which builds its own list and
     * hands it over through FilterResults.
     */
    private final List<Address> addresses = new ArrayList<>();

    /**
     * Can be replaced at any time; the filter copies it into a local before use.
     */
    private Geocoder geocoder;

    private final Filter filter = new Filter() {

        /**
         * Runs on the filter's worker thread, so the geocoder may block here.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Address> found = new ArrayList<>();
            // Reading the field once means a setGeocoder call between the null check and the
            // lookup cannot change which geocoder is used.
            Geocoder current = geocoder;
            // Whitespace-only text such as "   " skips the lookup, but non-blank text is sent
            // untrimmed.
            if (current != null && constraint != null && constraint.toString().trim().length() > 0) {
                try {
                    // getFromLocationName throws IOException when the service or the network is
                    // unavailable; any exception leaves found empty.
                    List<Address> result = current.getFromLocationName(constraint.toString(), MAX_RESULTS);
                    if (result != null) {
                        found.addAll(result);
                    }
                } catch (Exception ignored) {
                    // No geocoding service or no network: no suggestion.
                }
            }
            // count mirrors the list, so it is 0 when nothing was found.
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first means a null result leaves no stale suggestions behind.
            addresses.clear();
            if (results != null && results.values != null) {
                addresses.addAll((List<Address>) results.values);
            }
            // An empty result reports invalidation rather than a change, so the view treats the
            // data as gone.
            if (addresses.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Other result types fall back to the Filter default conversion.
            return resultValue instanceof Address ? getCompleteAddress((Address) resultValue) : super.convertResultToString(resultValue);
        }
    };

    public void setGeocoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    /**
     * The address lines joined with ", "; when the address has no lines, street number, street,
     * postcode and town.
     */
    public static String getCompleteAddress(Address address) {
        List<String> parts = new ArrayList<>();
        // getMaxAddressLineIndex is -1 when the address has no lines, so the loop then runs zero
        // times and the fallback below applies.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (StringUtils.hasLength(address.getAddressLine(i))) {
                parts.add(address.getAddressLine(i));
            }
        }
        // Example: number "12", street "Main St", postcode "75001", town "Paris" gives "12 Main
        // St, 75001 Paris"; without a postcode the town part trims to "Paris".
        if (parts.isEmpty()) {
            String street = StringUtils.hasLength(address.getSubThoroughfare())
                    ? address.getSubThoroughfare() + " " + StringUtils.stringOrEmpty(address.getThoroughfare())
                    : address.getThoroughfare();
            if (StringUtils.hasLength(street)) {
                // trim drops the trailing space left when a number exists but the street is null,
                // e.g. "12 " becomes "12".
                parts.add(street.trim());
            }
            String town = (StringUtils.stringOrEmpty(address.getPostalCode()) + " " + StringUtils.stringOrEmpty(address.getLocality())).trim();
            if (town.length() > 0) {
                parts.add(town);
            }
        }
        return StringUtils.collectionToDelimitedString(parts, ", ");
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the suggestions change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its text1 label is rewritten.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getCompleteAddress(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
