/*
 * Subclass that wires the AndroidAnnotations hooks into the activity. During creation it copies
 * `sourceId` and `overidedTitle` from the intent extras and registers itself for view-change
 * events. Every `setContentView` variant then fires those events, so `afterViews` runs only once a
 * layout is in place. `setLoadingState` and `startFragmentWithTag` are forced onto the main
 * thread. `IntentBuilder_` builds intents carrying the two extras and starts the activity from a
 * context, a platform fragment or a support fragment.
 */
package fr.zenberel.modules.appswitch.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.appswitch.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSwitchActivity_
    extends AppSwitchActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that receives this activity's listener registration and is fired after
     * each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra key under which the source id travels; `IntentBuilder_.sourceId` writes it and
     * `injectExtras_` reads it.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while `init_` registers the listener, then
        // restores the previous one, so the registration lands here and not in another component's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after `super.onCreate` fires `onViewChanged`, which in turn runs
        // `afterViews` with the container view available.
        setContentView(R.layout.lp_appswitch_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static AppSwitchActivity_.IntentBuilder_ intent(Context context) {
        return new AppSwitchActivity_.IntentBuilder_(context);
    }

    public static AppSwitchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AppSwitchActivity_.IntentBuilder_(fragment);
    }

    public static AppSwitchActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AppSwitchActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Without extras, or without a given key, the field keeps its current value; the `containsKey`
     * checks stop a missing id from being overwritten with the `getLong` default of 0.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                this.sourceId = ((long) extras_.getLong(SOURCE_ID_EXTRA));
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                this.overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras so a replacement intent updates `sourceId` and the title; the fragment
     * already shown is not rebuilt here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // Called on the main thread, it runs directly; from any other thread the call is posted to
        // the UI thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AppSwitchActivity_.super.setLoadingState(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackstack, final boolean enableAnimation) {
        // Same thread rule as `setLoadingState`, so a fragment transaction never starts off the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AppSwitchActivity_.super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
                }
            }, 0L);
        }
    }

    /**
     * Builder for intents that open this activity, with typed setters for the two extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppSwitchActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppSwitchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context, and keeps the fragment so that
            // results are delivered back to it.
            super(fragment.getActivity(), AppSwitchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AppSwitchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starting prefers the support fragment, then the platform fragment, then an activity
         * context. A plain non-activity context can only use `startActivity`, so no result comes
         * back in that case.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Stores the id under `SOURCE_ID_EXTRA`, which `injectExtras_` reads when the activity
         * starts.
         */
        public AppSwitchActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public AppSwitchActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

    }

}
