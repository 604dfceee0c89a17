/*
 * Drives the login module through the launched main activity, reaching each screen by clicks and
 * checking what the login, logout, Facebook, web bridge and newsletter paths leave behind. Each
 * test starts from a fresh activity after clearing the dashboard cache. Every step waits for the
 * top fragment and its views to be ready before touching them, because fragment changes and data
 * loads finish after the click returns. Login state is read back through a new LoginManager at
 * each check, and the stored profile carries over between the steps of one test. Two tests edit
 * files under the served CMS content and put them back in finally blocks.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.text;
import static fr.zenberel.app.AppTestSupport.tile;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.common.utils.StorageUtil;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.login.LoginJavascriptInterface;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.newsletter.core.NewslettersManager;
import fr.zenberel.modules.newsletter.core.model.NewslettersData;
import fr.zenberel.modules.login.ui.LoginFragment;
import fr.zenberel.modules.settings.ui.SettingsFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Unlike MainActivityTest, this runs under AppTestSupport's CmsRunner, and several tests read or
 * rewrite files under AppTestSupport.cmsContent().
 */
@RunWith(AppTestSupport.CmsRunner.class)
public class LoginTest {

    /**
     * Launched anew in setUp for every test; the helpers below always read its current top
     * fragment.
     */
    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before launching, so a dashboard kept from an earlier test cannot appear on this
        // test's home screen.
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
    }

    /**
     * Returns the settings view only once its RecyclerView has at least one child, because callers
     * look rows up among the laid-out children and would find none on a list not yet filled.
     */
    private View settings() throws InterruptedException {
        tile(activity, "Settings").performClick();
        waitFor(() -> top(activity) instanceof SettingsFragment && top(activity).getView() != null
                && ((RecyclerView) top(activity).getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        return top(activity).getView();
    }


    /**
     * Returns the login fragment's view only after its data view turns visible, which the tests
     * treat as the form being ready to fill.
     */
    private View loginScreen() throws InterruptedException {
        row((RecyclerView) settings().findViewById(R.id.recyclerView), "Log in").performClick();
        waitFor(() -> top(activity) instanceof LoginFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        return top(activity).getView();
    }

    /**
     * Does not wait for anything; each caller waits for the outcome it expects, such as the login
     * screen closing, an error dialog or a bridge callback.
     */
    private void logIn(View login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void theRightPasswordLogsInAndTheSettingsShowTheUserWhoCanLogOut() throws Exception {
        View login = loginScreen();
        // The Facebook button is expected on the login screen before any login.
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_btn).getVisibility());
        logIn(login, "jdoe", "garches92");
        // Waiting for the login fragment to leave the top marks success; the name is then read
        // through a fresh LoginManager, so the check is on what the manager loads, not on the
        // fragment.
        waitFor(() -> !(top(activity) instanceof LoginFragment));
        assertEquals("Jeanne Doe", new LoginManager().loadProfile().getFullname());

        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof HomeFragment);
        // Once logged in, the settings row shows the user's full name in place of "Log in", and
        // clicking it opens a confirmation dialog whose positive button logs out.
        row((RecyclerView) settings().findViewById(R.id.recyclerView), "Jeanne Doe").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout is complete when loading the profile returns null.
        waitFor(() -> new LoginManager().loadProfile() == null);
    }

    @Test
    public void aWrongPasswordShowsTheServersTextAndForgotPasswordOpensTheWebScreen() throws Exception {
        View login = loginScreen();
        logIn(login, "jdoe", "nope");
        // A rejected login ends in a dialog whose text must match the server's message exactly.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wrong username or password."));
        // A failed attempt must leave no stored profile.
        assertNull(new LoginManager().loadProfile());
        // Dismissed so the forgotten-password click below acts on the login screen, not behind an
        // open dialog.
        ShadowDialog.getLatestDialog().dismiss();

        login.findViewById(R.id.forgetPassword_btn).performClick();
        waitFor(() -> top(activity) instanceof WebViewFragment && top(activity).getView() != null);
        // The web screen must have loaded the account password page, read from the WebView
        // shadow's last loaded URL.
        assertEquals("https://appli.example/account/password", shadowOf((WebView) top(activity).getView()
                .findViewById(fr.zenberel.modules.common.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backLeavesAnOptionalLoginOnlyAndACancelledFacebookLoginShowsItsError() throws Exception {
        // a device starts the manifest's providers (the SDK's initialisation) with the app; the host does not
        activity.getContentResolver().acquireContentProviderClient("fr.zenberel.app.FacebookInitProvider");
        // The acquired provider client has no other use here.
        loginScreen().findViewById(R.id.facebook_login_btn).performClick();
        // the SDK's login activity starts; signing in needs Facebook's servers, so it is cancelled
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // RESULT_CANCELED with null data is what the activity gets when the SDK screen is left
        // without signing in.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.lp_login_facebook_error)));
        ShadowDialog.getLatestDialog().dismiss();
        // With the login optional, Back leaves the login screen; backDoesNotLeaveAMandatoryLogin
        // checks the opposite case.
        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof HomeFragment);
    }

    @Test
    public void backDoesNotLeaveAMandatoryLogin() throws Exception {
        // The module configuration is rewritten in place; the replace is literal, so if the file's
        // spacing differed nothing would change, the login would stay optional and the assertion
        // below would fail.
        File configuration = new File(AppTestSupport.cmsContent(), "login/configuration_8.json");
        FileUtils.writeStringToFile(configuration, FileUtils.readFileToString(configuration, StandardCharsets.UTF_8)
                .replace("\"mandatory\": false", "\"mandatory\": true"), StandardCharsets.UTF_8);
        try {
            loginScreen();
            activity.onBackPressed();
            // Idling the main looper runs everything the back press posted, so the assertion sees
            // the settled state rather than the state before pending transactions.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(top(activity) instanceof LoginFragment);
        } finally {
            // Restored even when the assertion fails, since the other tests expect this file with
            // the login optional.
            FileUtils.writeStringToFile(configuration, FileUtils.readFileToString(configuration, StandardCharsets.UTF_8)
                    .replace("\"mandatory\": true", "\"mandatory\": false"), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aLoginLaunchedOnStartupOpensFirstAndSkipGoesHome() throws Exception {
        // the start asked for its configuration: served as bundled, it changes nothing
        File stored = StorageUtil.privateFile(activity, "data_5386.xml");
        // The launch in setUp fetched the configuration into a temporary file; once that exists,
        // the stored copy must still be absent because the served file equals the bundled one.
        waitFor(() -> StorageUtil.privateFile(activity, "tmp_data_5386.xml").exists());
        assertFalse(stored.exists());

        // a newer one is stored by the next start, and used by the one after
        File served = new File(AppTestSupport.cmsContent(), "data_5386.xml");
        String bundled = FileUtils.readFileToString(served, StandardCharsets.UTF_8);
        // Inserts a launchOnStartup entry just before the headerImage entry, so the served
        // configuration now differs from the bundled one.
        FileUtils.writeStringToFile(served, bundled.replace("<string name=\"headerImage\"",
                "<boolean name=\"launchOnStartup\" value=\"true\"/><string name=\"headerImage\""), StandardCharsets.UTF_8);
        try {
            MainActivity_ first = launch();
            waitFor(stored::exists);
            // The first launch stores the newer configuration but still opens home, because it
            // started with the old one.
            assertTrue(top(first) instanceof HomeFragment);
            MainActivity_ started = launch();
            // The second launch starts from the stored configuration, so the login screen opens
            // first and shows its skip button.
            waitFor(() -> top(started) instanceof LoginFragment && top(started).getView() != null
                    && top(started).getView().findViewById(R.id.pass_btn).getVisibility() == View.VISIBLE);
            top(started).getView().findViewById(R.id.pass_btn).performClick();
            waitFor(() -> top(started) instanceof HomeFragment);
        } finally {
            // The served file is put back unchanged whatever the outcome, for the other tests
            // sharing it.
            FileUtils.writeStringToFile(served, bundled, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theWebModuleOpensItsUrlOrTheBrowser() throws Exception {
        // Source 10 is opened outside the app: the activity starts an intent whose data string is
        // the module's address, taken here from the application shadow.
        activity.startModule(Config.getInstance().getSource(10), false);
        android.content.Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://appli.example/", browser.getDataString());
        theWebModuleOpensItsUrl();
    }

    /**
     * Opens source 9 and waits until the top fragment holds a WebView; the bridge test reuses that
     * fragment.
     */
    private void theWebModuleOpensItsUrl() throws Exception {
        activity.startModule(Config.getInstance().getSource(9), false);
        waitFor(() -> top(activity) != null && top(activity).getView() != null
                && top(activity).getView().findViewById(fr.zenberel.modules.common.R.id.webView) != null);
        assertEquals("https://appli.example/agenda/en", shadowOf((WebView) top(activity).getView()
                .findViewById(fr.zenberel.modules.common.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theJavascriptBridgeAuthenticatesThenGivesTheTokenThenLogsOut() throws Exception {
        theWebModuleOpensItsUrl();
        WebView web = top(activity).getView().findViewById(fr.zenberel.modules.common.R.id.webView);
        // The object registered on the web view under "lmp_login" is the bridge that page scripts
        // call.
        LoginJavascriptInterface bridge = (LoginJavascriptInterface) shadowOf(web).getJavascriptInterface("lmp_login");

        // With no stored profile, authenticate opens the login screen over the web module.
        bridge.authenticate();
        waitFor(() -> top(activity) instanceof LoginFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        logIn(top(activity).getView(), "jdoe", "garches92");
        // String.valueOf turns a null last script into text, so the wait does not throw before the
        // first evaluation; the callback carries the profile as a JSON object.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("_lmp_login_authenticateCallback({"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"firstname\":\"Jeanne\""));

        bridge.token();
        // The token answer goes through its own callback and carries the user's token.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("_lmp_login_tokenCallback({"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("token-jdoe"));

        bridge.logout();
        // Logout answers with a callback that has no argument, and the stored profile must be
        // gone.
        waitFor(() -> "_lmp_login_logoutCallback()".equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertNull(new LoginManager().loadProfile());
    }

    @Test
    public void aBridgeOnTheActivityItselfOpensTheLoginAnswersFromAnyThreadAndOnlyItsOwnCall() throws Exception {
        // This WebView belongs to no fragment; the bridge is built directly on it, with the
        // activity as its context.
        WebView web = new WebView(activity);
        LoginJavascriptInterface bridge = new LoginJavascriptInterface(web, "login");
        bridge.authenticate();
        waitFor(() -> top(activity) instanceof LoginFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        logIn(top(activity).getView(), "jdoe", "garches92");
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("_lmp_login_authenticateCallback({"));
        // After answering the page, the login screen closes back to home.
        waitFor(() -> top(activity) instanceof HomeFragment);

        // page scripts call the bridge off the main thread; the stored profile answers at once
        web.evaluateJavascript("0", null);
        Thread call = new Thread(bridge::authenticate);
        call.start();
        // join makes sure the off-thread call has returned before the wait starts.
        call.join();
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("_lmp_login_authenticateCallback({"));

        // a later login from the settings is no answer to the page
        bridge.logout();
        waitFor(() -> "_lmp_login_logoutCallback()".equals(shadowOf(web).getLastEvaluatedJavascript()));
        logIn(loginScreen(), "jdoe", "garches92");
        waitFor(() -> !(top(activity) instanceof LoginFragment));
        // The last script is still the logout callback, so logging in from the settings did not
        // answer the page's earlier call.
        assertEquals("_lmp_login_logoutCallback()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aNewsletterSubscriptionIsPostedAndReportedTrue() throws Exception {
        NewslettersManager manager = new NewslettersManager();
        // Posts to the newsletter source with id 12.
        manager.setSourceId(12);
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // Both callbacks set the reference, a failure as false, so the wait ends on failure too
        // and the assertion reports it instead of the wait hanging.
        manager.sendNewsletterData(new NewslettersData("jdoe@appli.example"), new ApiCache.Callback<Boolean>() {
            @Override
            public void onDataRetrieved(Boolean data, boolean isCached, Exception e) {
                sent.set(data);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                sent.set(false);
            }
        });
        waitFor(() -> sent.get() != null);
        assertTrue(sent.get());
        // The posted address must appear in newsletter/12.json under the served content.
        assertTrue(FileUtils.readFileToString(new File(AppTestSupport.cmsContent(), "newsletter/12.json"),
                StandardCharsets.UTF_8).contains("jdoe@appli.example"));
    }
}
