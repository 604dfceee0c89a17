/*
 * Reads the screens for LanguageHelper's language once in onCreate, then showScreen updates the
 * title, the WebView page and the Next button for one position. index is shared by showScreen, the
 * Next listener and onSaveInstanceState, so the shown screen survives recreation. Colours come
 * from the configured tutorial, each one applied only when set.
 */
package fr.zenberel.modules.tutorial.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Tutorial;
import fr.zenberel.modules.common.config.TutorialScreen;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.tutorial.core.TutorialManager;

import java.util.List;

/**
 * Shows the tutorial screens of the current language one at a time: each screen's url (a page or
 * an image) in a WebView, Next to go on, Close to leave. Nothing to show closes at once.
 */
public class TutorialActivity extends AppCompatActivity {

    private static final String STATE_INDEX = "index";

    private List<TutorialScreen> screens;
    /**
     * Position of the screen on show; every write goes through showScreen, and its callers keep it
     * between 0 and the last screen.
     */
    private int index;

    private TextView title;
    private WebView webView;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens = TutorialManager.getScreensForLanguage(LanguageHelper.getLanguageISO2Value());
        // finish does not end onCreate, so the return keeps it from inflating the layout when
        // there is nothing to show.
        if (screens.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.lp_tutorial_activity);

        title = findViewById(R.id.tutorialTitle);
        webView = findViewById(R.id.tutorialWebView);
        next = findViewById(R.id.tutorialNext);
        Button close = findViewById(R.id.tutorialClose);

        // Links stay in the WebView.
        webView.setWebViewClient(new WebViewClient());

        // Runs after the findViewById calls because it colours title and next through their
        // fields.
        applyColors(Config.getInstance().getTutorial(), close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index < screens.size() - 1) {
                    showScreen(index + 1);
                }
            }
        });

        // A restored index is clamped to the screens of the current language, so with 3 screens a
        // saved 5 becomes 2 and a negative one becomes 0.
        int start = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_INDEX, 0);
        showScreen(Math.min(Math.max(start, 0), screens.size() - 1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, index);
    }

    private void showScreen(int position) {
        index = position;
        TutorialScreen screen = screens.get(position);
        Tutorial tutorial = Config.getInstance().getTutorial();
        // The configured title is read on every screen change, with a null tutorial or null title
        // treated as no title.
        String tutorialTitle = tutorial == null || tutorial.getTitle() == null ? null : tutorial.getTitle().get();
        // The tutorial title, else the screen name, else the default text of the layout.
        if (StringUtils.hasLength(tutorialTitle)) {
            title.setText(tutorialTitle);
        } else if (StringUtils.hasLength(screen.getName())) {
            title.setText(screen.getName());
        }
        if (StringUtils.hasLength(screen.getUrl())) {
            webView.loadUrl(screen.getUrl());
        }
        // With 3 screens Next shows on positions 0 and 1 and is gone on 2, so the last screen
        // offers only the Close button.
        next.setVisibility(position < screens.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * A colour of 0 means not configured, and the layout colour stays.
     */
    private void applyColors(Tutorial tutorial, Button close) {
        if (tutorial == null) {
            return;
        }
        // Colours are ARGB ints, so 0 is also fully transparent black; that value cannot be chosen
        // through the configuration.
        if (tutorial.getBackgroundColor() != 0) {
            findViewById(R.id.tutorialRoot).setBackgroundColor(tutorial.getBackgroundColor());
        }
        if (tutorial.getColor() != 0) {
            title.setTextColor(tutorial.getColor());
            close.setTextColor(tutorial.getColor());
            next.setTextColor(tutorial.getColor());
        }
        if (tutorial.getButtonBackgroundColor() != 0) {
            close.setBackgroundColor(tutorial.getButtonBackgroundColor());
            next.setBackgroundColor(tutorial.getButtonBackgroundColor());
        }
    }
}
