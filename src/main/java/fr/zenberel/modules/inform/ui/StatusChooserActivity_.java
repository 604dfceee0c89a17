/*
 * Wraps StatusChooserActivity so its extras work: onCreate fills sourceId, the overridden title
 * and the status list from the intent before the base class runs, so load finds them set.
 * setLoadingState and startFragmentWithTag are sent to the main thread when called from elsewhere.
 * The nested builder starts the activity with these extras and sends the result to the fragment or
 * activity that launched it.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.inform.core.model.Status;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * Subclass of StatusChooserActivity that injects the statuses, source id and title extras and
 * routes loading and fragment calls onto the main thread.
 */
public final class StatusChooserActivity_ extends StatusChooserActivity implements HasViews
{

    /**
     * Extra keys shared by injectExtras_ and the builder; changing one here changes both sides.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String STATUSES_EXTRA = "statuses";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in around the base onCreate and the previous one
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so load() sees the statuses.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller that asks for the wrong view type gets a ClassCastException
        // where it uses the result, not here.
        return (T) findViewById(id);
    }

    /**
     * Only extras are injected; this class binds no views and registers itself as no view
     * listener.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies this activity's notifier after the content is set.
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
     * Start points; the overloads differ only in who receives the result.
     */
    public static StatusChooserActivity_.IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static StatusChooserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static StatusChooserActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        // A key that is absent keeps the field's current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(STATUSES_EXTRA)) {
                // Read as Serializable and cast without a check: a value under this key that is
                // not an ArrayList throws ClassCastException here.
                statuses = (ArrayList<Status>) extras_.getSerializable(STATUSES_EXTRA);
            }
        }
    }

    /**
     * A new intent refills the fields from its extras; load is not run again by this.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // Called on the main thread it runs at once; from any other thread it is posted there with
        // no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    StatusChooserActivity_.super.setLoadingState(active);
                }
            }, 0);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackStack, final boolean enableAnimation) {
        // Same thread routing, so fragment transactions only happen on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackStack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    StatusChooserActivity_.super.startFragmentWithTag(tag, fragment, clearBackStack, enableAnimation);
                }
            }, 0);
        }
    }

    /**
     * Builds the intent for StatusChooserActivity_ and records the starting fragment, if any, so
     * the result can go back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<StatusChooserActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, StatusChooserActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's activity is the context; the fragment is kept to receive the result.
            super(fragment.getActivity(), StatusChooserActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StatusChooserActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority: a support fragment, then a framework fragment, then the context if it is
            // an activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot get a result, so the activity
                        // is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned after any of the three start paths.
            return new PostActivityStarter(context);
        }

        public StatusChooserActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public StatusChooserActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        /**
         * Stored under STATUSES_EXTRA, the key injectExtras_ reads back into the statuses field.
         */
        public StatusChooserActivity_.IntentBuilder_ statuses(ArrayList<Status> statuses) {
            return super.extra(STATUSES_EXTRA, statuses);
        }

    }

}
