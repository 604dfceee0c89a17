/*
 * Subclass of ArticleActivity together with its intent builder. A caller starts it with
 * intent(context) or intent(fragment), sets the id and picker extras, and starts it, for a result
 * if needed. On creation the extras are copied into the inherited fields before super.onCreate, so
 * afterViews sees them when the layout is set. Each setContentView overload notifies this
 * activity's own notifier.
 */
package fr.zenberel.modules.article.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.article.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the extras id and picker, sets the container layout and then calls afterViews().
 */
public final class ArticleActivity_ extends ArticleActivity implements HasViews, OnViewChangedListener {

    public static final String ID_EXTRA = "id";
    public static final String PICKER_EXTRA = "picker";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap around init_ ties the listener registration to this instance; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so afterViews adds the fragment only once the
        // activity has been created.
        setContentView(R.layout.lp_article_activity);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // An absent key leaves the field unchanged: on a new instance, id stays null and
            // picker stays false.
            if (extras_.containsKey(ID_EXTRA)) {
                this.id = extras_.getString(ID_EXTRA);
            }
            if (extras_.containsKey(PICKER_EXTRA)) {
                // Bundle.getBoolean returns false when the stored value is not a boolean.
                this.picker = extras_.getBoolean(PICKER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacing intent re-reads the extras, but afterViews is not called again, so a
        // fragment already shown keeps the old id.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ArticleActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The intent is built from the fragment's activity, which is null while the fragment
            // is not attached.
            super(fragment.getActivity(), ArticleActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A request started from a fragment returns its result to that fragment's
            // onActivityResult; otherwise an Activity context receives it.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A non-Activity context cannot receive a result.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ id(String id) {
            // Stored under "id" as a String, which injectExtras_ reads back with getString.
            return super.extra(ID_EXTRA, id);
        }

        public IntentBuilder_ picker(boolean picker) {
            return super.extra(PICKER_EXTRA, picker);
        }
    }
}
