/*
 * Subclass of MainActivity that copies the "baseItem" and "appId" intent extras into the inherited
 * fields, sets the main layout and then calls afterViews(). Every setContentView overload notifies
 * this activity's own notifier, and init_ registers the activity itself as the listener, so
 * afterViews follows each content view set. setLoadingState and startFragmentWithTag always run
 * their inherited version on the main thread, posting it there when called from another thread.
 */
package fr.zenberel.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String BASE_ITEM_EXTRA = "baseItem";
    public final static String APP_ID_EXTRA = "appId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's notifier is made current while init_ registers its listener and is
        // swapped back afterwards, so the registration goes to this instance only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so afterViews runs on a created activity whose
        // extras are already injected.
        setContentView(R.layout.lp_app_main_activity);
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

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras both fields stay null, and afterViews then loads the usual configuration
        // instead of a chosen app.
        if (extras_!= null) {
            if (extras_.containsKey(BASE_ITEM_EXTRA)) {
                this.baseItem = ((BaseItem) extras_.getSerializable(BASE_ITEM_EXTRA));
            }
            if (extras_.containsKey(APP_ID_EXTRA)) {
                this.appId = ((Integer) extras_.getSerializable(APP_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extras; a key that is absent leaves the field with its earlier
        // value.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // On the main thread the call runs at once; from any other thread it is posted with an
        // empty id and no delay, so the caller returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.setLoadingState(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean clearBackstack, final boolean enableAnimation) {
        // Same routing as setLoadingState, because fragment transactions must run on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.startFragmentWithTag(tag, fragment, clearBackstack, enableAnimation);
                }
            }, 0L);
        }
    }

}
