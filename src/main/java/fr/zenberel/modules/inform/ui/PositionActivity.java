/*
 * Keeps the chosen place in two fields, location and address, which the suggestion list, the map
 * fragment's tap callback and the background address lookup all write; refreshAddress renders
 * whatever state they leave. afterViews must run first, since it wires the adapter and attaches or
 * recovers the map fragment. A map tap starts reverseGeocode, whose answer comes back through
 * onAddressFound, and validate turns the two fields into the activity's result.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.ui.adapter.AddressAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * Picks the place of a report: an address searched in the field (suggestions from the geocoder),
 * or a point tapped on the map, whose address is then looked up. Validating returns the extras
 * "latlng" (LatLng, null when unknown) and "address" (String). An address typed but not chosen
 * from the suggestions is taken as it is, without a position.
 */
@EActivity(resName = "lp_inform_position")
public class PositionActivity extends AbstractActivity implements ConcreteMapFragment.OnLocationPickedListener {

    public static final String RESULT_LATLNG = "latlng";
    public static final String RESULT_ADDRESS = "address";

    @Extra
    LatLng location;

    @Extra
    String address;

    @Bean
    AddressAdapter addressAdapter;

    @ViewById
    Toolbar toolbar;

    @ViewById
    AutoCompleteTextView search;

    @ViewById(resName = "address")
    TextView addressText;

    private ConcreteMapFragment mapFragment;

    @AfterViews
    void afterViews() {
        new ToolbarDelegate(toolbar).init(this, R.string.lp_inform_position_title);

        addressAdapter.setGeocoder(new Geocoder(this));
        search.setAdapter(addressAdapter);
        search.setOnItemClickListener((parent, view, position, id) -> {
            Address picked = addressAdapter.getItem(position);
            // A suggestion without both coordinates still sets the address, but the position
            // becomes null and the map falls back to the client town.
            LatLng latLng = picked.hasLatitude() && picked.hasLongitude() ? new LatLng(picked.getLatitude(), picked.getLongitude()) : null;
            address = AddressAdapter.getCompleteAddress(picked);
            location = latLng;
            // The listener is set before the fragment lookup below, so the check keeps a pick from
            // failing if the fragment is not yet known.
            if (mapFragment != null) {
                mapFragment.showLocation(latLng);
            }
            UiUtils.hideKeyboard(search);
            refreshAddress();
        });

        // After a recreation the fragment manager has already restored the map, so it is reused
        // instead of adding a second one.
        mapFragment = (ConcreteMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            // The fragment gets the current position as its argument, so it opens on the point
            // passed in as an extra.
            mapFragment = ConcreteMapFragment_.builder().location(location).build();
            getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }

        refreshAddress();
    }

    @Override
    public void onLocationPicked(LatLng latLng) {
        location = latLng;
        // Clearing the address makes refreshAddress show the "no address for this position" text
        // until the lookup answers.
        address = null;
        // Passing false sets the text without filtering, so emptying the field opens no suggestion
        // list.
        search.setText("", false);
        refreshAddress();
        reverseGeocode(latLng);
    }

    @Background
    void reverseGeocode(LatLng latLng) {
        String found = null;
        try {
            // Only the first match is asked for; the complete address is built from it.
            List<Address> addresses = new Geocoder(this).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (CollectionUtils.hasItems(addresses)) {
                found = AddressAdapter.getCompleteAddress(addresses.get(0));
            }
        } catch (Exception ignored) {
            // No geocoding service: the point is kept without an address.
        }
        // Called on success and on failure alike, with found null when nothing was found or the
        // geocoder threw.
        onAddressFound(latLng, found);
    }

    /**
     * Ignored when another point was picked in the meantime.
     */
    @UiThread
    void onAddressFound(LatLng latLng, String found) {
        // Compares against the current pick: if the user tapped point A and then point B, A's late
        // answer does not match location and is dropped.
        if (latLng.equals(location)) {
            address = found;
            refreshAddress();
        }
    }

    void refreshAddress() {
        // Three states: an address wins; a position without an address gets its own text; neither
        // gives the "no position" text.
        if (StringUtils.hasLength(address)) {
            addressText.setText(address);
        } else if (location != null) {
            addressText.setText(R.string.lp_inform_no_position_for_address);
        } else {
            addressText.setText(R.string.lp_inform_no_position);
        }
    }

    @Click
    void validate() {
        // Text in the field that differs from the stored address replaces it and drops the
        // position, since that position belongs to another address; text equal to it keeps both.
        String typed = search.getText().toString().trim();
        if (typed.length() > 0 && !typed.equals(address)) {
            address = typed;
            location = null;
        }
        // Rejected only when both are missing; a position alone or an address alone is enough.
        if (location == null && !StringUtils.hasLength(address)) {
            DialogUtils.showErrorDialog(this, getString(R.string.lp_inform_position_missing));
            return;
        }
        Intent result = new Intent();
        // The position may be null here, when only an address was given.
        result.putExtra(RESULT_LATLNG, location);
        result.putExtra(RESULT_ADDRESS, address);
        setResult(RESULT_OK, result);
        finish();
    }
}
