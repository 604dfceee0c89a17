/*
 * Subclass of ImagesPagerActivity that fills its fields from the launching intent, binds the
 * toolbar and pager, and then runs afterViews. onCreate reads the extras and registers itself as
 * view listener before the parent's onCreate, then sets the layout, and the setContentView
 * override fires the notifier, which reaches onViewChanged. IntentBuilder_ writes the same keys
 * that injectExtras_ reads, so the two sides only agree while they share these constants. Two UI
 * calls are moved onto the main thread when they come from another thread.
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
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.R;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagesPagerActivity_
    extends ImagesPagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; only listeners registered while it is the current notifier
     * are told when a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by injectExtras_ and IntentBuilder_; if a key changed on one side only, the
     * matching field would silently keep its default.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String URLS_EXTRA = "urls";
    public final static String CLICKED_POSITION_EXTRA = "clickedPosition";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has to run while this notifier is current so that registerOnViewChangedListener
        // attaches to it; the previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.lp_common_images_pager_activity);
    }

    /**
     * Used by onViewChanged to look views up in the activity's content; an id missing from the
     * layout gives null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras are injected before super.onCreate, so urls and clickedPosition are already set when
     * the layout is applied and afterViews builds the pager.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies only after the content is attached, so the lookups in
     * onViewChanged find the new views; every call binds again and runs afterViews again.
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
     * Launch entry points; each returns a builder to which urls and clickedPosition are added
     * before the activity is started.
     */
    public static ImagesPagerActivity_.IntentBuilder_ intent(Context context) {
        return new ImagesPagerActivity_.IntentBuilder_(context);
    }

    public static ImagesPagerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ImagesPagerActivity_.IntentBuilder_(fragment);
    }

    public static ImagesPagerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ImagesPagerActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * For a missing key the field keeps its current value, e.g. clickedPosition stays 0 when the
     * caller never set it, so the pager opens on the first picture; with no extras at all nothing
     * changes.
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
            if (extras_.containsKey(URLS_EXTRA)) {
                this.urls = extras_.getStringArrayList(URLS_EXTRA);
            }
            if (extras_.containsKey(CLICKED_POSITION_EXTRA)) {
                this.clickedPosition = extras_.getInt(CLICKED_POSITION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; the pager built earlier is left
        // as it is.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are needed before afterViews runs, since it uses the toolbar and sets the
        // pager's adapter at once.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // On the main thread the parent runs immediately; from any other thread the call is posted
        // with no delay, so this method returns before the state has changed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ImagesPagerActivity_.super.setLoadingState(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackstack, final boolean enableAnimation) {
        // Same thread rule as setLoadingState: fragment transactions only run on the main thread,
        // and a call from a worker is queued there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ImagesPagerActivity_.super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
                }
            }, 0L);
        }
    }

    /**
     * Builds the launch intent; the constructor used decides which caller receives a result from
     * startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImagesPagerActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImagesPagerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as context, and the fragment is kept so that a result
            // comes back to it and not only to the activity.
            super(fragment.getActivity(), ImagesPagerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ImagesPagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the caller in this order: support fragment, platform fragment, activity, then
            // a plain context; a non-activity context can only start the activity, so, for
            // example, a requestCode passed with an application context has no effect.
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

        public ImagesPagerActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public ImagesPagerActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public ImagesPagerActivity_.IntentBuilder_ urls(ArrayList<String> urls) {
            // Stored as a string ArrayList so that getStringArrayList in injectExtras_ reads it
            // back.
            return super.stringArrayListExtra(URLS_EXTRA, urls);
        }

        public ImagesPagerActivity_.IntentBuilder_ clickedPosition(int clickedPosition) {
            return super.extra(CLICKED_POSITION_EXTRA, clickedPosition);
        }

    }

}
