/*
 * Subclass that fills ContractTypeChooserActivity's sourceId and overidedTitle from intent extras,
 * relays content-view changes to an OnViewChangedNotifier, and runs setLoadingState and
 * startFragmentWithTag on the main thread. Extras are injected in onCreate before the superclass
 * runs and again on setIntent; load reads sourceId, so it depends on that injection.
 * IntentBuilder_ writes the same two keys and launches from a support fragment, a framework
 * fragment or a context.
 */
package fr.zenberel.modules.employment.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContractTypeChooserActivity_ extends ContractTypeChooserActivity implements HasViews
{

    /**
     * Keys shared by IntentBuilder_ and injectExtras_. SELECTED_CATEGORIES_IDS, which the
     * superclass reads straight from the intent, is not one of them and has no builder setter
     * here.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this activity's own during injection and superclass
        // creation, then the previous one is restored, so registrations in that window land on
        // this activity only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must precede super.onCreate so sourceId and overidedTitle are set before the superclass
        // uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are told the views exist only after the layout is attached; each
        // setContentView overload does this.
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

    public static ContractTypeChooserActivity_.IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static ContractTypeChooserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static ContractTypeChooserActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Fields change only for keys that are present: an intent with just sourceIdArg=42 sets
     * sourceId to 42 and keeps overidedTitle as it was. A null extras bundle leaves both fields
     * alone.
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
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The new intent's extras replace the field values, but a key missing from it leaves the
        // older value in place.
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // A direct call on the main thread is synchronous; from another thread the call is posted
        // with zero delay and returns before the loading state changes. startFragmentWithTag below
        // works the same way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ContractTypeChooserActivity_.super.setLoadingState(active);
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
                    ContractTypeChooserActivity_.super.startFragmentWithTag(tag, fragment, clearBackStack, enableAnimation);
                }
            }, 0);
        }
    }

    /**
     * Collects sourceId and overidedTitle extras and starts this activity; each setter returns the
     * builder so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContractTypeChooserActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ContractTypeChooserActivity_.class);
        }

        /**
         * The fragment's activity supplies the context, and the fragment is kept so the launch and
         * its result go through that fragment.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContractTypeChooserActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ContractTypeChooserActivity_.class);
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

        public ContractTypeChooserActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public ContractTypeChooserActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

    }

}
