/*
 * Wraps PositionActivity so its annotated members work: onCreate fills the fields from the intent
 * extras and builds the address adapter before the base class runs, then setting the layout finds
 * the views, wires the validate button and calls afterViews. reverseGeocode is moved to a
 * background task, while onAddressFound, setLoadingState and startFragmentWithTag are sent to the
 * main thread when called from elsewhere. The nested builder writes the extras under the same keys
 * that injectExtras_ reads.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.ui.adapter.AddressAdapter_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PositionActivity that injects the extras and the address adapter, binds the views,
 * and runs the geocoding off the main thread and its answer on it.
 */
public final class PositionActivity_
    extends PositionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; setContentView uses it to fire onViewChanged on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys; each builder method writes under one of them and injectExtras_ reads it back.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String LOCATION_EXTRA = "location";
    public final static String ADDRESS_EXTRA = "address";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in so that the registration in init_ lands on it,
        // and the previous one is put back right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and the adapter are set before super.onCreate, so they exist when afterViews runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.lp_inform_position);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier look up views by id on this activity; an id missing from the layout
        // gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // The adapter is created here rather than in afterViews, which calls setGeocoder on it and
        // so needs it already set.
        addressAdapter = AddressAdapter_.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView variant notifies after the content is set, so each call rebinds the
     * views and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * Start points: the overloads differ only in who receives the result when started for a
     * result.
     */
    public static PositionActivity_.IntentBuilder_ intent(Context context) {
        return new PositionActivity_.IntentBuilder_(context);
    }

    public static PositionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PositionActivity_.IntentBuilder_(fragment);
    }

    public static PositionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PositionActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * With no extras at all, every field keeps its default, so location and address stay null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Fields are only overwritten when the key is present.
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                this.sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                this.overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(LOCATION_EXTRA)) {
                // The position is read as a Parcelable, matching how the builder stores it.
                this.location = extras_.getParcelable(LOCATION_EXTRA);
            }
            if (extras_.containsKey(ADDRESS_EXTRA)) {
                this.address = extras_.getString(ADDRESS_EXTRA);
            }
        }
    }

    /**
     * A new intent refills the fields from its extras, but afterViews does not run again, so the
     * screen shows the change only on its next refresh.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are set from the layout by id; a view the layout lacks leaves its field null.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        search = hasViews.internalFindViewById(R.id.search);
        addressText = hasViews.internalFindViewById(R.id.address);
        View view_validate = hasViews.internalFindViewById(R.id.validate);
        // The click listener is attached only when the layout has a validate view.
        if (view_validate != null) {
            view_validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PositionActivity_.this.validate();
                }
            });
        }
        // afterViews runs only after every view field is bound, since it uses toolbar, search and
        // addressText.
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // Called on the main thread it runs at once; from any other thread it is posted there with
        // no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PositionActivity_.super.setLoadingState(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackstack, final boolean enableAnimation) {
        // Same thread routing as setLoadingState, so a fragment transaction is never started off
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PositionActivity_.super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
                }
            }, 0L);
        }
    }

    @Override
    void reverseGeocode(final LatLng latLng) {
        // The geocoder may use the network, so it runs off the main thread. Any throwable is
        // passed to the default uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PositionActivity_.super.reverseGeocode(latLng);
                } catch (Throwable e) {
                    // Without this a failure in the background task would be lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onAddressFound(final LatLng latLng, final String found) {
        // The answer usually arrives from the background task, so it is posted to the main thread
        // before it touches views.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAddressFound(latLng, found);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PositionActivity_.super.onAddressFound(latLng, found);
                }
            }, 0L);
        }
    }

    /**
     * Builds the intent for PositionActivity_ and records which fragment, if any, started it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PositionActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PositionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context, while the fragment itself is kept to
            // receive the result.
            super(fragment.getActivity(), PositionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PositionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes back to whichever fragment or activity started the builder.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the
                        // activity is started plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores under the key injectExtras_ reads, so a value set here becomes the
         * field of the same name.
         */
        public PositionActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public PositionActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public PositionActivity_.IntentBuilder_ location(LatLng location) {
            return super.extra(LOCATION_EXTRA, location);
        }

        public PositionActivity_.IntentBuilder_ address(String address) {
            return super.extra(ADDRESS_EXTRA, address);
        }

    }

}
