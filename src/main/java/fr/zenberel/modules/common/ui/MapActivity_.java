/*
 * Subclass of MapActivity that reads its extras, binds the toolbar, runs afterViews, and routes
 * calls onto the right thread. onCreate injects the extras and registers the listener before the
 * parent's onCreate, then sets the layout, whose setContentView override fires onViewChanged and
 * so afterViews. geocodeAddress is moved to a background executor and showPosition back onto the
 * main thread, which is what lets MapActivity geocode without blocking and then touch the map.
 * IntentBuilder_ writes the keys that injectExtras_ reads.
 */
package fr.zenberel.modules.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapActivity_
    extends MapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; views are bound through it each time a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by injectExtras_ and IntentBuilder_; a key changed on one side only would leave
     * the matching field at its default.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String LATITUDE_EXTRA = "latitude";
    public final static String LONGITUDE_EXTRA = "longitude";
    public final static String ADDRESS_EXTRA = "address";
    public final static String GEOJSON_EXTRA = "geojson";
    public final static String TITLE_EXTRA = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has to run while this notifier is current so that the listener registers on it;
        // the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which binds the toolbar and calls
        // afterViews.
        setContentView(R.layout.lp_common_map_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged to find the toolbar; an id missing from the layout gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the coordinates, address and GeoJSON are in
        // place before afterViews asks for the map.
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies after the content is attached, so onViewChanged
        // finds the new toolbar; every call binds again and runs afterViews again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch entry points; the returned builder takes the coordinates, address, GeoJSON and title
     * before the activity starts.
     */
    public static MapActivity_.IntentBuilder_ intent(Context context) {
        return new MapActivity_.IntentBuilder_(context);
    }

    public static MapActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MapActivity_.IntentBuilder_(fragment);
    }

    public static MapActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MapActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // For a missing key the field keeps its value, e.g. latitude and longitude stay 0 when the
        // caller gives none, which MapActivity reads as no position and falls back to the address.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Fields are only overwritten when the key is present.
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                this.sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                this.overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(LATITUDE_EXTRA)) {
                this.latitude = extras_.getDouble(LATITUDE_EXTRA);
            }
            if (extras_.containsKey(LONGITUDE_EXTRA)) {
                this.longitude = extras_.getDouble(LONGITUDE_EXTRA);
            }
            if (extras_.containsKey(ADDRESS_EXTRA)) {
                this.address = extras_.getString(ADDRESS_EXTRA);
            }
            if (extras_.containsKey(GEOJSON_EXTRA)) {
                this.geojson = extras_.getString(GEOJSON_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent; the map already drawn is not
        // redrawn here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the toolbar is bound here; the map is reached through its fragment in afterViews
        // instead.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // On the main thread the parent runs immediately; from another thread the call is posted
        // with no delay and this method returns first.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapActivity_.super.setLoadingState(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackstack, final boolean enableAnimation) {
        // Same thread rule as setLoadingState, since fragment transactions must run on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapActivity_.super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
                }
            }, 0L);
        }
    }

    @Override
    void geocodeAddress(final String address) {
        // The geocoder may use the network, so it runs off the main thread. Any throwable is
        // passed to the default uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapActivity_.super.geocodeAddress(address);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showPosition(final LatLng position) {
        // Reached from geocodeAddress on a worker thread, where the call is posted to the main
        // thread because the map must be changed there; from onMapReady it runs directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showPosition(position);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapActivity_.super.showPosition(position);
                }
            }, 0L);
        }
    }

    /**
     * Builds the launch intent; the constructor used decides which caller receives a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MapActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MapActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as context, and the fragment is kept so that
            // startForResult delivers the result to it.
            super(fragment.getActivity(), MapActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MapActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the caller in order: support fragment, platform fragment, activity, then a
            // plain context, which can only start the activity, so a requestCode then has no
            // effect.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public MapActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public MapActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public MapActivity_.IntentBuilder_ latitude(double latitude) {
            // Written as a double and read back with getDouble; if neither coordinate is set, both
            // stay 0 and the address is used instead.
            return super.extra(LATITUDE_EXTRA, latitude);
        }

        public MapActivity_.IntentBuilder_ longitude(double longitude) {
            return super.extra(LONGITUDE_EXTRA, longitude);
        }

        public MapActivity_.IntentBuilder_ address(String address) {
            return super.extra(ADDRESS_EXTRA, address);
        }

        public MapActivity_.IntentBuilder_ geojson(String geojson) {
            return super.extra(GEOJSON_EXTRA, geojson);
        }

        public MapActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

    }

}
