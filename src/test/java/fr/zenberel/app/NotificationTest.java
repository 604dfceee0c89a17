/*
 * Exercises the in-app messages and push notifications against the test content, with the activity
 * launched and its three stored messages loaded before each test. Tests drive the
 * NotificationManager_ singleton directly or through the UI, and read the toolbar badge to check
 * the unread count the screen shows. One test listens on the default EventBus through onUpdate to
 * see which syncs announce a change. Another edits the stored messages file and puts it back
 * afterwards. Push tests call PushListenerService by hand and inspect the shadowed system
 * notification manager, the registration request and the JavaScript bridge.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.push.PushListenerService;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestSupport.CmsRunner.class)
public class NotificationTest {

    /**
     * Replaced in the sync test by a fresh launch, so the badge is read from a newly built
     * toolbar.
     */
    private MainActivity_ activity;
    private NotificationManager_ messages;
    /**
     * Filled by onUpdate only while this test object is registered on the default EventBus, which
     * happens only inside the sync test.
     */
    private final List<SourceUpdateEvent> updates = new ArrayList<>();
    /**
     * Original text of messages.json, kept so the finally block can write it back; it stays null
     * if the test fails before reading the file, and then nothing is restored.
     */
    private String storedMessages;

    @Before
    public void setUp() throws Exception {
        // The dashboard cache is cleared so each launch builds its home screen from the
        // configuration instead of a copy kept by an earlier test.
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
        messages = NotificationManager_.getInstance_(activity);
        // the start synchronises the messages
        waitFor(() -> messages.loadMessages().size() == 3);
    }

    /**
     * Receives every SourceUpdateEvent posted while registered; an empty list after a sync means
     * that sync announced nothing.
     */
    @Subscribe
    public void onUpdate(SourceUpdateEvent event) {
        updates.add(event);
    }

    /**
     * The unread counter sits inside the toolbar; callers check it for null because the toolbar
     * may not be inflated yet when polling starts.
     */
    private TextView badge() {
        return activity.findViewById(R.id.toolbar).findViewById(R.id.count);
    }

    @Test
    public void theMessagesScreenListsTheMessagesAndOpeningOneMarksItRead() throws Exception {
        // Three unread is the state left by setUp, where all three stored messages are new.
        waitFor(() -> badge() != null && "3".contentEquals(badge().getText()));
        // Source 17 is the messages module in the test configuration; the wait below checks that
        // it opens the category pager.
        activity.startModule(Config.getInstance().getSource(17), false);
        waitFor(() -> top(activity) instanceof NotificationCategoriesPagerFragment && top(activity).getView() != null);
        RecyclerView list = top(activity).getView().findViewById(R.id.recyclerView);
        row(list, "Summer festival").performClick();
        // Opening a message marks it read, so the count drops from three to two before its page is
        // shown.
        waitFor(() -> messages.countUnreadMessages() == 2);
        waitFor(() -> top(activity) instanceof WebViewFragment);
    }

    @Test
    public void aSyncKeepsReadFlagsAndAnnouncesOnlyChanges() throws Exception {
        // Marking message 101 read before syncing checks that the sync keeps that flag: three
        // messages minus one read gives two unread.
        messages.markAsRead(101);
        EventBus.getDefault().register(this);
        try {
            messages.updateDataAsync(null);
            waitFor(() -> messages.countUnreadMessages() == 2);
            // The events from the first sync are dropped so that only what the second, unchanged
            // sync posts is counted.
            updates.clear();
            messages.updateDataAsync(null);
            // A fixed pause instead of a wait, since the expected result is that nothing arrives.
            Thread.sleep(500);
            assertTrue(updates.isEmpty());

            // nine unread: the badge says 9+
            File stored = new File(AppTestSupport.cmsContent(), "push/5386/messages.json");
            StringBuilder more = new StringBuilder();
            // Seven new unread notices, ids 104 to 110, added to the two already unread give nine.
            for (int id = 104; id <= 110; id++) {
                more.append(",{\"id\":").append(id).append(",\"title\":\"Notice ").append(id)
                        .append("\",\"message\":\"Notice\",\"date\":\"2026-12-05T08:00:00Z\",\"category\":2}");
            }
            String json = FileUtils.readFileToString(stored, StandardCharsets.UTF_8).trim();
            storedMessages = json;
            // The trimmed file ends with the closing bracket of its array; dropping that one
            // character, appending the comma-led entries and closing again keeps the array valid.
            FileUtils.writeStringToFile(stored, json.substring(0, json.length() - 1) + more + "]", StandardCharsets.UTF_8);
            // the last answer is kept for a while: the new one is asked for
            fr.zenberel.modules.common.cache.CacheManager.getInstance().del(
                    fr.zenberel.modules.common.config.ClientConfig.getInstance().rootUrl + "/push/5386/android");
            messages.updateDataAsync(null);
            waitFor(() -> messages.countUnreadMessages() == 9);
            // A sync that changes the messages must post at least one update, unlike the second
            // sync above.
            assertTrue(!updates.isEmpty());
            // A new launch rebuilds the toolbar, so the badge shows the count after the edit.
            activity = launch();
            waitFor(() -> badge() != null && "9+".contentEquals(badge().getText()));
        } finally {
            EventBus.getDefault().unregister(this);
            // The file is put back even when an assertion fails, so later tests see the original
            // three messages.
            if (storedMessages != null) {
                FileUtils.writeStringToFile(new File(AppTestSupport.cmsContent(), "push/5386/messages.json"), storedMessages, StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    public void aPushWithAMessageNotifiesAndOpensItsItemAndOneWithoutShowsNothing() throws Exception {
        // The service is built by Robolectric and its callback is called directly, as the
        // messaging library would on a received push.
        PushListenerService service = Robolectric.setupService(PushListenerService.class);
        android.app.NotificationManager system = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This first push has no message and no appId, so no notification may be posted.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("id", "102").addData("title", "Festival").build());
        assertEquals(0, shadowOf(system).size());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("id", "102").addData("appId", "5386")
                .addData("title", "Festival").addData("message", "Concerts on Saturday").build());
        // With appId and message present, exactly one notification is shown.
        assertEquals(1, shadowOf(system).size());
        Notification notification = shadowOf(system).getAllNotifications().get(0);
        // The saved intent of the notification's pending intent shows what a tap opens:
        // MainActivity_ with the pushed item as a serializable Network extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("fr.zenberel.app.MainActivity_", open.getComponent().getClassName());
        assertEquals("https://appli.example/festival", ((Network) open.getSerializableExtra("baseItem")).getUrl());
    }

    @Test
    public void aNewTokenIsSentWithTheSelectedCategoriesAndTheBridgeSetsThem() throws Exception {
        // Categories are selected before the token arrives so the registration request must carry
        // them.
        messages.setSelectedCategoriesIds(java.util.Arrays.asList(2L));
        Robolectric.setupService(PushListenerService.class).onNewToken("token-1");
        // The new token is stored as the registration id at once; the request below is sent in the
        // background, hence the wait for the posted file.
        assertEquals("token-1", PushManager_.getInstance_(activity).getRegistrationId());
        File posted = new File(AppTestSupport.cmsContent(), "posted/push_register.json");
        waitFor(() -> posted.isFile());
        String body = FileUtils.readFileToString(posted, StandardCharsets.UTF_8);
        // Whitespace is removed so the check does not depend on how the JSON body is formatted.
        assertTrue(body, body.contains("token-1") && body.replaceAll("\\s", "").contains("\"categories\":[2]"));

        WebView web = new WebView(activity);
        // The bridge is only known as Object here, so its methods are looked up and invoked by
        // reflection.
        Object bridge = Config.getInstance().getModuleFactory("notification").getJavascriptInterface(web);
        // The page passes categories as a JSON array string; "[1]" becomes the single id 1.
        bridge.getClass().getMethod("setSelectedCategories", String.class).invoke(bridge, "[1]");
        assertEquals(java.util.Arrays.asList(1L), messages.getSelectedCategoriesIds());
        // the page calls the bridge on a thread of its own, and the answer comes through the activity
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("getCategories").invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Running the main looper's pending tasks lets the answer posted from the bridge thread
        // reach the WebView before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        // The answer is a call to the page's callback function whose argument holds the category
        // list, including the Roadworks category.
        assertTrue(answer, answer.startsWith("_lmp_notification_getCategoriesCallback(") && answer.contains("Roadworks"));
    }
}
