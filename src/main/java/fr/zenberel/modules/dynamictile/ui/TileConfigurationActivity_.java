/*
 * Subclass that fills TileConfigurationActivity's sourceId, overidedTitle, widgetId and
 * displayArticle fields from intent extras, forwards content-view changes to an
 * OnViewChangedNotifier, and moves four UI methods onto the main thread. Extras are read in
 * onCreate before the superclass runs, and again whenever setIntent replaces the intent. The
 * nested IntentBuilder_ writes extras under the same key constants that injectExtras_ reads, then
 * starts the activity from a support fragment, a framework fragment or a plain context.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.common.category.core.model.BaseCategory;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TileConfigurationActivity_ extends TileConfigurationActivity implements HasViews
{

    /**
     * IntentBuilder_ writes these keys and injectExtras_ reads them, so renaming a constant
     * changes both sides together; code that builds intents by hand with the literal strings would
     * stop matching.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String WIDGET_ID_EXTRA = "widgetIdArg";
    public final static String DISPLAY_ARTICLE_EXTRA = "displayArticle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier stays current while extras are injected and the superclass
        // creates, so listeners registered in that window attach here; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass already sees the injected fields when it
        // builds its UI.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or a
        // ClassCastException appears where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Sent only after the content view exists, so listeners can look up views through
        // internalFindViewById; all three setContentView overloads do the same.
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

    public static TileConfigurationActivity_.IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static TileConfigurationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static TileConfigurationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * A field is overwritten only when its key is present, so a missing extra keeps the current
     * value. An intent carrying only widgetIdArg=7 sets widgetId to 7 and leaves the other three
     * fields untouched; with no extras bundle nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = extras_.getInt(WIDGET_ID_EXTRA);
            }
            if (extras_.containsKey(DISPLAY_ARTICLE_EXTRA)) {
                displayArticle = extras_.getBoolean(DISPLAY_ARTICLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so the fields follow the new intent; keys absent from it keep the values
        // taken from the earlier intent.
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // On the main thread the superclass runs at once. From any other thread the call is posted
        // with zero delay, so it returns before the state changes and the caller cannot rely on
        // the effect yet. The three methods below follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TileConfigurationActivity_.super.setLoadingState(active);
                }
            }, 0);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackStack, final boolean enableAnimation) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackStack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TileConfigurationActivity_.super.startFragmentWithTag(tag, fragment, clearBackStack, enableAnimation);
                }
            }, 0);
        }
    }

    @Override
    protected void showCategoryTreeViewFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showCategoryTreeViewFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TileConfigurationActivity_.super.showCategoryTreeViewFragment();
                }
            }, 0);
        }
    }

    @Override
    protected void showItemListFragment(final BaseCategory parent, final BaseCategory child, final boolean flip) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showItemListFragment(parent, child, flip);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TileConfigurationActivity_.super.showItemListFragment(parent, child, flip);
                }
            }, 0);
        }
    }

    /**
     * Builder for intents that open this activity: the typed setters add extras under the key
     * constants above, and startForResult picks how to launch.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TileConfigurationActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, TileConfigurationActivity_.class);
        }

        /**
         * The context comes from the fragment's activity, and the fragment is kept so
         * startForResult can launch through it and the result goes back to that fragment.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TileConfigurationActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TileConfigurationActivity_.class);
            fragment_ = fragment;
        }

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

        public TileConfigurationActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public TileConfigurationActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public TileConfigurationActivity_.IntentBuilder_ widgetId(int widgetId) {
            return super.extra(WIDGET_ID_EXTRA, widgetId);
        }

        public TileConfigurationActivity_.IntentBuilder_ displayArticle(boolean displayArticle) {
            return super.extra(DISPLAY_ARTICLE_EXTRA, displayArticle);
        }

    }

}
