/*
 * Covers the video, weather and survey modules started directly from their sources in the test
 * configuration. open remembers the top fragment, starts the source and waits for a different
 * fragment with a view, so it works for any module type. Video rows either start the player
 * activity, captured and built by hand, or open a page in a WebViewFragment. The weather and
 * survey screens are read from the test content; hiding the survey file shows the error view, and
 * sending an answer writes a file the test then reads.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;

import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.ui.WebViewFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestSupport.CmsRunner.class)
public class VideoWeatherSurveyTest {

    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
    }

    private View open(long sourceId) throws InterruptedException {
        // Comparing with the previous top fragment avoids returning the screen that was shown
        // before the module opened.
        Object before = top(activity);
        activity.startModule(Config.getInstance().getSource(sourceId), false);
        waitFor(() -> top(activity) != before && top(activity).getView() != null);
        return top(activity).getView();
    }

    @Test
    public void theVideoListOpensAVideoInThePlayer() throws Exception {
        View list = open(31);
        row((RecyclerView) list.findViewById(R.id.recyclerView), "Christmas market on the Place").performClick();
        // The player is only recorded as a started intent, so it is built here from that intent to
        // check which video it loaded.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoYoutubeActivity_ screen = Robolectric.buildActivity(VideoYoutubeActivity_.class, player).setup().get();
        assertEquals("Gq7rT2mXc0A", ((YouTubePlayerView) screen.findViewById(R.id.videoPlayer)).getLoadedVideoId());

        // Source 33 is a channel: its first level lists playlists, and a playlist opens a second
        // list.
        View channel = open(33);
        row((RecyclerView) channel.findViewById(R.id.recyclerView), "Town events").performClick();
        // The playlist's videos are in a new view, found by waiting until the top view is no
        // longer the channel screen.
        waitFor(() -> top(activity).getView() != null && top(activity).getView() != channel);
        row((RecyclerView) top(activity).getView().findViewById(R.id.recyclerView), "Bastille Day fireworks").performClick();
        waitFor(() -> top(activity) instanceof WebViewFragment && top(activity).getView() != null);
        assertEquals("https://www.dailymotion.com/video/x8bst14",
                shadowOf((WebView) top(activity).getView().findViewById(fr.zenberel.modules.common.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theWeatherScreenShowsTheWeatherAndAFailedLoadTheError() throws Exception {
        View weather = open(34);
        // The weather loads asynchronously; once one condition text is shown, the next assertion
        // checks another.
        waitFor(() -> text(weather, "Partly cloudy") != null);
        assertNotNull(text(weather, "Showers"));

        // Hiding the surveys file makes the survey module's load fail, so its error view must be
        // shown.
        File stored = new File(AppTestSupport.cmsContent(), "modulesurvey/35/surveys.json");
        File aside = new File(stored.getPath() + ".aside");
        assertTrue(stored.renameTo(aside));
        try {
            View surveys = open(35);
            waitFor(() -> surveys.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally so the survey test finds the file whatever happens here.
            aside.renameTo(stored);
        }
    }

    @Test
    public void aSurveyIsListedOpenedAndItsAnswersSent() throws Exception {
        View list = open(35);
        row((RecyclerView) list.findViewById(R.id.recyclerView), "Town hall opening hours").performClick();
        // The survey view is ready once a new top view shows the Thursday choice.
        waitFor(() -> top(activity).getView() != list && top(activity).getView() != null
                && text(top(activity).getView(), "Thursday") != null);
        View survey = top(activity).getView();
        text(survey, "Thursday").performClick();
        survey.findViewById(R.id.send).performClick();
        // Sending the answer produces a file named after the survey id in the test content.
        File answers = new File(AppTestSupport.cmsContent(), "modulesurvey/answers/901.json");
        waitFor(answers::isFile);
        // Whitespace is removed so the check does not depend on how the sent JSON is formatted.
        assertTrue(FileUtils.readFileToString(answers, StandardCharsets.UTF_8).replaceAll("\\s", "").contains("\"choiceId\":22"));
    }
}
