/*
 * Walks the report module through its screens: the category grids down to the report form, the
 * form's checks and sending, a gallery picture, the kept draft, and the My reports list with its
 * status filter, email settings and date order. setUp launches the activity and then empties Hawk
 * storage, and the tests read the current sheet and profile through InformManager_. Pickers and
 * choosers are not run: their intents are read from Robolectric's shadow, and results are handed
 * straight to the top fragment or the activity. Some tests rewrite or move content files under
 * cmsContent and put moved files back in finally blocks.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.row;
import static fr.zenberel.app.AppTestSupport.top;
import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.inform.core.InformManager_;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.ui.InformCategoryFragment_;
import fr.zenberel.modules.inform.ui.InformDetailFragment_;
import fr.zenberel.modules.inform.ui.InformListFragment_;
import fr.zenberel.modules.inform.ui.SuccessFragment_;
import fr.zenberel.modules.inform.ui.adapter.SheetAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestSupport.CmsRunner.class)
public class InformTest {

    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        DashboardManager.getInstance().clearDashboardCache();
        activity = launch();
        // Hawk is emptied after the launch, so no test finds values stored there by an earlier
        // one.
        Hawk.deleteAll();
    }

    private RecyclerView grid() throws InterruptedException {
        // The grid is returned only once a category fragment with a view is on top.
        waitFor(() -> top(activity) instanceof InformCategoryFragment_ && top(activity).getView() != null);
        return top(activity).getView().findViewById(R.id.recycler_view);
    }

    private View form(String... path) throws InterruptedException {
        activity.startModule(Config.getInstance().getSource(15), false);
        return walk(path);
    }

    /** From the category grid on screen down to the report form. */
    private View walk(String... path) throws InterruptedException {
        // Each step keeps the grid it clicked in, then waits until the top screen no longer shows
        // that same recycler, so the next step picks up the next level's grid.
        for (String step : path) {
            RecyclerView grid = grid();
            row(grid, step).performClick();
            waitFor(() -> top(activity).getView() == null || top(activity).getView().findViewById(R.id.recycler_view) != grid);
        }
        waitFor(() -> top(activity) instanceof InformDetailFragment_ && top(activity).getView() != null);
        // Idling the main looper runs whatever the form queued there while opening, before its
        // view is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return top(activity).getView();
    }

    /** The message of the dialog that sending shows, which is then closed. */
    private static String refusal(View form) {
        // Resetting first stops getLatestDialog from returning a dialog left by an earlier send.
        ShadowDialog.reset();
        form.findViewById(R.id.send).performClick();
        // The looper is idled so any dialog the click posted is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        dialog.dismiss();
        return message.getText().toString();
    }

    private void pickAddress(View form, String address) throws InterruptedException {
        // the position picker answers with the address typed into it
        form.findViewById(R.id.modifyAddress).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result goes straight to the top fragment's onActivityResult with request code 654,
        // without the picker running. The class of the intent that was started is checked
        // afterwards.
        top(activity).onActivityResult(654, Activity.RESULT_OK, new Intent().putExtra("address", address));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr.zenberel.modules.inform.ui.PositionActivity_", picker.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReportIsCheckedBlockByBlockThenSentAndTheSuccessScreenShows() throws Exception {
        View form = form("Roads and pavements", "Pothole");
        // An empty form gives the mandatory-fields message, and the same message must come back
        // when only the agreement is missing.
        String mandatory = refusal(form);
        ((EditText) form.findViewById(R.id.description)).setText("Deep hole in front of the school");
        ((EditText) form.findViewById(R.id.lastName)).setText("Martin");
        ((EditText) form.findViewById(R.id.firstName)).setText("Claire");
        ((EditText) form.findViewById(R.id.email)).setText("claire.martin@example.fr");
        pickAddress(form, "24 Grande Rue, 92380 Garches");
        // everything but the agreement
        assertEquals(mandatory, refusal(form));
        ((CheckBox) form.findViewById(R.id.rgpdAgreement)).setChecked(true);
        ((EditText) form.findViewById(R.id.email)).setText("claire.martin@");
        String badEmail = refusal(form);
        ((EditText) form.findViewById(R.id.email)).setText("claire.martin@example.fr");
        ((EditText) form.findViewById(R.id.phone)).setText("12");
        String badPhone = refusal(form);
        ((EditText) form.findViewById(R.id.phone)).setText("");
        pickAddress(form, "1 rue de Paris, 92210 Saint-Cloud");
        String tooFar = refusal(form);
        // Set.of throws IllegalArgumentException on a repeated element, so if any two messages
        // match, the test fails there. Otherwise the size is 4.
        assertEquals(4, java.util.Set.of(mandatory, badEmail, tooFar, badPhone).size());

        // A valid address and phone are restored and a picture is added before the real send.
        pickAddress(form, "24 Grande Rue, 92380 Garches");
        ((EditText) form.findViewById(R.id.phone)).setText("01 47 95 00 00");
        addPicture();
        form.findViewById(R.id.send).performClick();
        waitFor(() -> top(activity) instanceof SuccessFragment_);
        // The sent sheet is found in the stored sheets file by its description and by the
        // picture's file name in quotes.
        String sheets = FileUtils.readFileToString(new File(AppTestSupport.cmsContent(), "moduleinform/sheets.json"), StandardCharsets.UTF_8);
        assertTrue(sheets.contains("Deep hole in front of the school") && sheets.contains("\"pothole.png\""));
    }

    /** The phone's gallery: one picture, at a file of the test's. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * This path is returned by every query. addPicture sets it before it registers the
         * provider.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the uri, projection and selection, and always returns one row with
            // the picture path in MediaStore's DATA column. The write methods change nothing.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri reports a PNG type.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture of the gallery, picked for the form on screen. */
    private void addPicture() throws Exception {
        // An app asset is copied to the cache directory as pothole.png, the name the report test
        // later finds in the stored sheets.
        File picture = new File(activity.getCacheDir(), "pothole.png");
        FileUtils.copyInputStreamToFile(activity.getAssets().open("icons/home.png"), picture);
        Gallery.picture = picture.getPath();
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The pick is delivered to the top fragment with request code 684, as if the gallery had
        // answered.
        top(activity).onActivityResult(684, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery/1")));
    }

    @Test
    public void aPictureFromTheGalleryIsAddedAndRemoved() throws Exception {
        View form = form("Roads and pavements", "Damaged pavement");
        RecyclerView photos = form.findViewById(R.id.photos);
        // The count before adding is the baseline: one picture adds one cell, and deleting it must
        // return to the same count.
        int cells = photos.getAdapter().getItemCount();
        addPicture();
        assertEquals(cells + 1, photos.getAdapter().getItemCount());
        // The first cell's delete button must be visible before it is clicked.
        waitFor(() -> photos.getChildCount() > 0 && photos.getChildAt(0).findViewById(R.id.delete) != null
                && photos.getChildAt(0).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        photos.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(cells, photos.getAdapter().getItemCount());
    }

    @Test
    public void theDraftIsKeptWhenTheFormIsLeft() throws Exception {
        View form = form("Roads and pavements", "Damaged pavement");
        ((EditText) form.findViewById(R.id.description)).setText("Light off");
        // Light off has 9 characters, so the counter reads 9 / 500.
        assertEquals("9 / 500", ((TextView) form.findViewById(R.id.descriptionNumber)).getText().toString());
        // The first back press leaves the form for the subcategory grid and the second goes up to
        // the category grid. grid waits for each, since both are category fragments.
        activity.onBackPressed();
        grid();
        activity.onBackPressed();
        grid();
        // The manager still holds the typed description after the form is gone, and walking down
        // again must fill the new form with it.
        assertEquals("Light off", InformManager_.getInstance_(activity).getCurrentSheet().getDescription());

        View again = walk("Roads and pavements", "Damaged pavement");
        assertEquals("Light off", ((EditText) again.findViewById(R.id.description)).getText().toString());
    }

    /** Opens My reports for this email and returns its list. */
    private RecyclerView myReports(String email) throws InterruptedException {
        // The profile is set on the manager before source 16 opens, so the list is loaded for that
        // email.
        UserProfile profile = new UserProfile();
        profile.setEmail(email);
        InformManager_.getInstance_(activity).setProfile(profile);
        activity.startModule(Config.getInstance().getSource(16), false);
        waitFor(() -> top(activity) instanceof InformListFragment_ && top(activity).getView() != null);
        return top(activity).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void myReportsListTheEmailsSheetsOrAskForConfirmation() throws Exception {
        RecyclerView list = myReports("claire.martin@example.fr");
        // her stored sheets (and any sent by another test)
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        // The full count is kept so filtering on DONE can be shown to leave fewer sheets, but not
        // none.
        int all = list.getAdapter().getItemCount();
        // the status filter
        top(activity).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menuFilter));
        // The filter's chooser must be StatusChooserActivity_, and its result is fed back through
        // the activity with one status selected.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("fr.zenberel.modules.inform.ui.StatusChooserActivity_", chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_CATEGORIES_IDS", new java.util.ArrayList<>(java.util.List.of("DONE"))));
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < all);

        // the profile's email is changed from the list's settings
        top(activity).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menuConfiguration));
        // The settings screen is built by Robolectric from the exact intent the list started.
        // Validating a new email must finish it and update the profile.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        Activity screen = org.robolectric.Robolectric.buildActivity(
                fr.zenberel.modules.inform.ui.InformConfigurationActivity.class, settings).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("paul.durand@example.fr");
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.validate));
        assertTrue(screen.isFinishing());
        assertEquals("paul.durand@example.fr", InformManager_.getInstance_(activity).getProfile().getEmail());
        // Reopened for the new email, My reports shows a non-empty message in its error view
        // instead of the list.
        activity.startModule(Config.getInstance().getSource(16), false);
        waitFor(() -> top(activity) instanceof InformListFragment_ && top(activity).getView() != list.getRootView()
                && top(activity).getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertNotEquals("", ((TextView) top(activity).getView().findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void undatedSheetsAreListedAfterTheDatedOnesNewestFirst() throws Exception {
        // 36 sheets of another email, every fourth one without a date
        ObjectMapper mapper = new ObjectMapper();
        File stored = new File(AppTestSupport.cmsContent(), "moduleinform/sheets.json");
        ArrayNode sheets = (ArrayNode) mapper.readTree(stored);
        List<Long> expected = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            // i % 4 == 0 leaves 9 of the 36 sheets undated. Because 7 and 36 share no factor, i *
            // 7 % 36 gives each dated sheet its own minute: i = 5 gives 35 and i = 6 gives 6.
            String date = i % 4 == 0 ? null : String.format("2026-09-01T08:%02d:00.000Z", i * 7 % 36);
            expected.add(date == null ? null : Instant.parse(date).toEpochMilli());
            // Every added sheet has the same category, subcategory and NEW status, so only the
            // date tells them apart.
            sheets.addObject().put("email", "lucie.bernard@example.fr").put("category", 101).put("subCategory", 111)
                    .put("status", "NEW").put("creationDate", date);
        }
        mapper.writeValue(stored, sheets);
        File confirmed = new File(AppTestSupport.cmsContent(), "moduleinform/confirmed_emails.json");
        // The new email is appended to the confirmed emails file before its list is opened.
        mapper.writeValue(confirmed, ((ArrayNode) mapper.readTree(confirmed)).add("lucie.bernard@example.fr"));

        RecyclerView list = myReports("lucie.bernard@example.fr");
        // Exactly 36 items means only this email's sheets are listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 36);
        List<Long> dates = new ArrayList<>();
        for (InformSheet sheet : ((SheetAdapter) list.getAdapter()).getItems()) {
            dates.add(sheet.getDate() == null ? null : sheet.getDate().getMillis());
        }
        // reverseOrder puts the newest date first and nullsLast moves the 9 undated entries to the
        // end, the order the adapter must match.
        expected.sort(Comparator.nullsLast(Comparator.reverseOrder()));
        assertEquals(expected, dates);
    }

    @Test
    public void withoutItsConfigurationMyReportsStillOpenTheStatusFilter() throws Exception {
        // With the module's 16.json moved aside and the cache cleared, My reports opens on its
        // error view. The finally block restores the file.
        File stored = new File(AppTestSupport.cmsContent(), "moduleinform/16.json");
        File aside = new File(stored.getPath() + ".aside");
        assertTrue(stored.renameTo(aside));
        fr.zenberel.modules.common.cache.CacheManager.getInstance().clear();
        try {
            myReports("claire.martin@example.fr");
            waitFor(() -> top(activity).getView().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        } finally {
            aside.renameTo(stored);
        }
        // Even in that error state, the filter menu must still start the status chooser.
        top(activity).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menuFilter));
        assertEquals("fr.zenberel.modules.inform.ui.StatusChooserActivity_",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
