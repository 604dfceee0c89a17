/*
 * Opens a YouTube video screen using the AndroidAnnotations runtime, building on
 * VideoYoutubeActivity. During onCreate it reads the "videoId" extra from the launching intent and
 * registers itself for view-change events. Setting the content view then binds the toolbar and
 * player fields and calls afterViews. The static intent methods return an IntentBuilder_ that
 * carries the video id and starts the activity from a Context, a platform Fragment or a support
 * Fragment.
 */
package fr.zenberel.components.youtube;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.youtube.player.YouTubePlayerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoYoutubeActivity_
    extends VideoYoutubeActivity
    implements HasViews, OnViewChangedListener
{

    public static final String VIDEO_ID_EXTRA = "videoId";
    /**
     * Owned by this activity; each setContentView overload fires it, which reaches onViewChanged
     * once init_ has registered this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current before init_, so registerOnViewChangedListener attaches to
        // onViewChangedNotifier_; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so videoId is already set while the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here runs onViewChanged, so views are bound and afterViews is called
        // only after super.onCreate has finished.
        setContentView(R.layout.video_video_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is attached, so the id lookups in onViewChanged
        // can find its views.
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

    public static VideoYoutubeActivity_.IntentBuilder_ intent(Context context) {
        return new VideoYoutubeActivity_.IntentBuilder_(context);
    }

    public static VideoYoutubeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoYoutubeActivity_.IntentBuilder_(fragment);
    }

    public static VideoYoutubeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoYoutubeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, and the field is then null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        videoPlayer = ((YouTubePlayerView) hasViews.internalFindViewById(R.id.videoPlayer));
        // afterViews runs only once both view fields are bound.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // If there are no extras or the key is absent, videoId keeps its current value rather than
        // becoming null.
        if (extras_ != null) {
            if (extras_.containsKey(VIDEO_ID_EXTRA)) {
                videoId = extras_.getString(VIDEO_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so videoId follows the intent that replaced the old one.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoYoutubeActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, VideoYoutubeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VideoYoutubeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VideoYoutubeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an Activity
            // context, so the result returns to whichever started the screen. A Context that is
            // not an Activity cannot receive a result, so the code falls back to startActivity and
            // requestCode is ignored.
            if (fragmentSupport_!= null) {
                fragmentSupport_ .startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_ .startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity _activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(_activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public VideoYoutubeActivity_.IntentBuilder_ videoId(String videoId) {
            // Stored under the same key that injectExtras_ reads.
            return super.extra(VIDEO_ID_EXTRA, videoId);
        }

    }

}
