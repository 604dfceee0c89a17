package fr.zenberel.components.youtube;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Plays one YouTube video full width under a toolbar whose arrow closes the screen. The player
 * view must live in a YouTubeBaseActivity; the YouTube app's service renders it.
 */
@EActivity(resName = "video_video_activity")
public class VideoYoutubeActivity extends YouTubeBaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    YouTubePlayerView videoPlayer;

    @Extra
    String videoId;

    @AfterViews
    void afterViews() {
        // The arrow closes this screen rather than going up to a parent screen.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The API key comes from a string resource. Initialization calls back once, with either
        // success or failure.
        videoPlayer.initialize(getString(R.string.video_youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player goes on with the video it had.
                if (!wasRestored && videoId != null) {
                    // Without a videoId extra, the player stays empty.
                    player.loadVideo(videoId);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                // The screen stays open on failure; the toolbar arrow leaves it.
                Toast.makeText(VideoYoutubeActivity.this, R.string.lp_video_player_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
