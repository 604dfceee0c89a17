/*
 * Picks which app id's XML configuration to use, loads it into the global Config, and falls back
 * to downloading a fresh copy when the local one can't be loaded. Files are named data_<id>.xml
 * and are opened from private storage first, then from bundled assets. Downloads land in a
 * tmp_-prefixed file that must parse and hold a dashboard before it is renamed over the live one.
 * Each public loading step starts its own thread and reports through the OnConfigurationLoaded or
 * OnConfigurationUpdate callbacks, so callbacks run off the caller's thread. Hawk persists the
 * chosen id, any forcing deadline and a list of selected apps.
 */
package fr.zenberel.modules.common.config;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigLoaderManager {
    private static final String PREF_KEY_APPS = "AppSwitch_Pref";
    /**
     * The forced id and the last-used id share this one key, so forcing an id also overwrites the
     * last-used id.
     */
    private static final String CURRENT_VERSION_ID = "CURRENT_VERSION_ID";
    /**
     * Epoch millis until which CURRENT_VERSION_ID counts as forced. When the key is absent it
     * reads as 0, which means nothing is forced.
     */
    private static final String FORCED_VERSION_TIMESTAMP = "FORCED_VERSION_TIMESTAMP";
    /**
     * Keeps the freshly downloaded file apart from the live one until it passes validation.
     */
    private static final String TMP = "tmp_";
    private final Context context;

    public ConfigLoaderManager(Context context) {
        this.context = context;
    }

    /**
     * Resolves the id on a background thread in this order: an unexpired forced id; else the
     * client's appId when a parent app id is set; else the default version named in the last-used
     * id's file; else the default version in the client appId's file, or that appId itself. Any id
     * not taken from forcing is stored as last used before loading.
     */
    public void initializeConfiguration(final OnConfigurationLoaded callback) {
        new Thread(){
            @Override
            public void run() {
                Logger.debug("initializeConfiguration");

                int appId = getForcedAppId();

                if (appId <= 0) {
                    if (ClientConfig.getInstance().parentAppId != 0) {
                        appId = ClientConfig.getInstance().appId;
                    } else {
                        // Hawk's default argument is evaluated eagerly, so getLastUseAppId calls
                        // Config.getInstance().getId() even when an id is already stored.
                        try (InputStream xmlStream = getInputStream(getFilename(getLastUseAppId()))) {
                            if (xmlStream != null) {
                                appId = getDefaultAppId(new InputStreamReader(xmlStream));
                            }
                        } catch (Throwable e) {
                            // Throwable is caught, so a missing multipleVersions tag or any parse
                            // failure leaves appId at or below zero and drops into the next
                            // fallback.
                            Logger.warn("", e);
                        }

                        if (appId <= 0) {
                            // This second attempt reads the client's own id file. If parsing it
                            // fails as well, the client appId is used unchanged.
                            appId = ClientConfig.getInstance().appId;
                            try (InputStream xmlStream = getInputStream(getFilename(appId))) {
                                if (xmlStream != null) {
                                    appId = getDefaultAppId(new InputStreamReader(xmlStream));
                                }
                            } catch (Exception e) {
                                Logger.warn("", e);
                            }
                        }
                    }
                    setLastUseAppId(appId);
                }

                loadConfigurationOrTryDownload(appId, callback);
            }
        }.start();
    }

    /**
     * Tries the stored file first and downloads only when that load fails. Both a validated new
     * file and an unchanged one lead to one more load attempt, whose result goes straight to
     * callback. An update error becomes onConfigurationError. The chain therefore performs at most
     * one download.
     */
    public void loadConfigurationOrTryDownload(final int appId, final OnConfigurationLoaded callback) {
        loadConfigurationIfAvailable(appId, new OnConfigurationLoaded() {
            @Override
            public void onConfigurationLoaded() {
                callback.onConfigurationLoaded();
            }

            @Override
            public void onConfigurationError() {
                checkConfigurationUpdate(appId, new OnConfigurationUpdate() {
                    @Override
                    public void onNewConfigurationAvailable() {
                        loadConfigurationIfAvailable(appId, callback);
                    }

                    @Override
                    public void onConfigurationUpdateError() {
                        callback.onConfigurationError();
                    }

                    @Override
                    public void onConfigurationUpToDate() {
                        loadConfigurationIfAvailable(appId, callback);
                    }
                });
            }
        });
    }

    /**
     * Parses into a fresh Config and publishes it through Config.setInstance only after loadData
     * succeeds, so a failing file leaves the previous global Config in place. A null stream and
     * any Throwable both end in onConfigurationError.
     */
    public void loadConfigurationIfAvailable(final int appId, final OnConfigurationLoaded callback) {
        new Thread(){
            @Override
            public void run() {
                Logger.debug("loadConfigurationIfAvailable");

                Config config = Config.newInstance();
                try {
                    InputStream xmlStream = getInputStream(getFilename(appId));

                    if (xmlStream != null) {
                        config.loadData(appId, xmlStream, context);
                        Config.setInstance(config);
                        callback.onConfigurationLoaded();
                        return;
                    }
                } catch (Throwable e) {
                    Logger.warn("Can't load configuration", e);
                }
                callback.onConfigurationError();
            }
        }.start();
    }

    /**
     * Downloads into tmp_data_<id>.xml and compares its text with the current file; identical text
     * reports up to date. Otherwise the new file must open, parse and contain at least one
     * dashboard. It is then swapped in by deleting the old private file and renaming the temporary
     * one.
     */
    public void checkConfigurationUpdate(final int appId, final OnConfigurationUpdate callback) {
        new Thread() {
            @Override
            public void run() {
                Logger.debug("checkConfigurationUpdate");

                // Read old File
                String oldFile = readFile(getInputStream(getFilename(appId)));

                // Download new data.xml
                downloadNewConfiguration(appId);

                // Compare new file with old file
                String newFilename = TMP + getFilename(appId);
                // When no tmp file exists in private storage, getInputStream tries an asset with
                // the tmp name instead, and a null stream reads as an empty string.
                String newFile = readFile(getInputStream(newFilename));

                // Line breaks are ignored because readFile joins lines without separators.
                // Example: if neither the old nor the new file can be opened, both read as "" and
                // the result counts as up to date.
                boolean remoteDataRefreshNeeded = !oldFile.equals(newFile);
                Logger.info("remoteDataRefreshNeeded : " + remoteDataRefreshNeeded);

                if (!remoteDataRefreshNeeded) {
                    callback.onConfigurationUpToDate();
                    return;
                }

                // New config validation
                try {
                    Config config = Config.newInstance();
                    InputStream newXmlStream = getInputStream(newFilename);

                    // Reached when the texts differ but the tmp file can't be opened, for instance
                    // after a failed download while an old file still exists.
                    if (newXmlStream == null) {
                        callback.onConfigurationUpdateError();
                        return;
                    }

                    // Try to parse new configuration file
                    config.loadData(appId, newXmlStream, context);

                    // Check if configuration contains at least one dashboard
                    if (config.getDashboards().size() == 0) {
                        // An empty dashboard list is treated as invalid even when parsing
                        // succeeded.
                        callback.onConfigurationUpdateError();
                        return;
                    }
                } catch (Exception e) {
                    Logger.warn("Can't load new configuration", e);
                    callback.onConfigurationUpdateError();
                    return;
                }

                try {
                    // Replacement touches only private storage. The bundled asset with the same
                    // name stays the fallback that getInputStream opens when no private file
                    // exists.
                    File file = StorageUtil.privateFile(context, getFilename(appId));

                    if (file.exists()) {
                        // Deleting first clears the rename target. If the delete fails, the update
                        // is reported as an error and the old file stays in use.
                        if (!file.delete()) {
                            callback.onConfigurationUpdateError();
                            return;
                        }
                    }

                    // If the rename fails after a successful delete, no private file remains and
                    // later reads fall back to assets.
                    if (!StorageUtil.privateFile(context, newFilename).renameTo(file)) {
                        callback.onConfigurationUpdateError();
                        return;
                    }
                } catch (Exception e) {
                    Logger.warn("Error while replacing old file", e);
                }

                callback.onNewConfigurationAvailable();
            }
        }.start();
    }

    /**
     * Example: appId 42 gives data_42.xml, and its downloaded copy is tmp_data_42.xml.
     */
    private String getFilename(int appId) {
        return "data_" + appId + ".xml";
    }

    /**
     * Private storage takes precedence over assets. Returns null when neither source has the file,
     * and every caller here checks for null; closing the stream is the caller's job.
     */
    private InputStream getInputStream(String filename) {
        try {
            return FileUtils.openInputStream(StorageUtil.privateFile(context, filename));
        } catch (IOException e) {
            Logger.info("No downloaded data.xml file, opening local assets file");
            try {
                return context.getAssets().open(filename);
            } catch (IOException e1) {
                Logger.warn("No asset data.xml", e1);
                return null;
            }
        }
    }

    private String getFileUrl(int appId) {
        // Example: appId 42 with parentAppId 0 yields rootUrl followed by
        // /dataxml/42/ANDROID/?parent=0.
        return ClientConfig.getInstance().rootUrl + "/dataxml/" + appId + "/ANDROID/?parent=" + ClientConfig.getInstance().parentAppId;
    }

    /**
     * Download failures are only logged; checkConfigurationUpdate notices them later through the
     * tmp file's content.
     */
    private void downloadNewConfiguration(int appId) {
        File file = null;
        try {
            URL dataCompanyUrl = new URL(getFileUrl(appId));
            file = StorageUtil.privateFile(context, TMP + getFilename(appId));
            // The download is written to the tmp file, not the live one, so it replaces the
            // working configuration only after checkConfigurationUpdate validates it.
            StorageUtil.copyFile(dataCompanyUrl, file);
        } catch (IOException e) {
            Logger.warn("Can't download new data from %s", e, file);
        }
    }

    /**
     * Reads the stream as UTF-8 and joins its lines with no separator; the result is meant only
     * for equality checks. Null input gives an empty string, a read error returns whatever was
     * read so far, and the reader is closed either way.
     */
    private String readFile(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        if (inputStream == null)
            return sb.toString();

        InputStreamReader isReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

        BufferedReader reader = new BufferedReader(isReader);
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // Error while reading
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return sb.toString();
    }

    public static void temporaryForceAppId(int appId) {
        // The forcing expires at the next midnight in the default time zone. Called at 15:00, it
        // forces the id for the remaining nine hours.
        Hawk.put(CURRENT_VERSION_ID, appId);
        // Sets the end date of the forcing at the end of the current day
        Hawk.put(FORCED_VERSION_TIMESTAMP, new DateTime().plusDays(1).withMillisOfDay(0).getMillis());
    }

    public static void forceAppId(int appId) {
        // getForcedAppId compares the current time against this value, so the id stays forced
        // until another call rewrites the timestamp.
        Hawk.put(CURRENT_VERSION_ID, appId);
        // Ends the forcing never (year 292278994)
        Hawk.put(FORCED_VERSION_TIMESTAMP, Long.MAX_VALUE);
    }

    public static void setLastUseAppId(int appId) {
        // Leaves the forcing timestamp untouched, so during an unexpired forcing this call also
        // changes which id is forced.
        Hawk.put(CURRENT_VERSION_ID, appId);
    }

    private static int getLastUseAppId() {
        return Hawk.get(CURRENT_VERSION_ID, Config.getInstance().getId());
    }

    private static int getForcedAppId() {
        // An absent timestamp defaults to 0, the epoch, which is already past, so 0 is returned
        // and nothing counts as forced.
        long forceTimestamp = Hawk.get(FORCED_VERSION_TIMESTAMP, 0L);
        DateTime forceDateTime = new DateTime(forceTimestamp);
        if (new DateTime().isBefore(forceDateTime))
            return Hawk.get(CURRENT_VERSION_ID, 0);
        return 0;
    }

    public static List<Integer> getSelectedAppIds() {
        // Returns null when no list has been saved.
        return Hawk.get(PREF_KEY_APPS, null);
    }

    public static void setSelectedApps(List<Integer> selectedApps) {
        Hawk.put(PREF_KEY_APPS, selectedApps);
    }

    /**
     * Scans for the first multipleVersions element and hands the parser to parseEntities from that
     * point. A document without that element throws, and callers catch this to try their next
     * fallback.
     */
    private static int getDefaultAppId(InputStreamReader xmlStream) throws Exception{
        XmlPullParserFactory pullParserFactory;
        final String TAG_VERSIONS = "multipleVersions";

        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);

        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setInput(xmlStream);

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (TAG_VERSIONS.equals(name)) {
                        // Returns the version corresponding to the returned id.
                        return parseEntities(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;
            }
            eventType = parser.next();
        }
        throw new Exception("APP_ID not founded");
    }

    /**
     * Collects every entry element from the current position to the end of the document and sorts
     * them by Config.Version's natural order. It returns the id of the first one whose startDate
     * is before now, or the client appId when none qualifies. Which of several past versions wins
     * therefore depends on that ordering.
     */
    private static int parseEntities(XmlPullParser parser) throws XmlPullParserException, IOException {
        final String TAG_VERSION = "entry";
        ArrayList<Config.Version> versions = new ArrayList<>();
        int appId = ClientConfig.getInstance().appId;
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (TAG_VERSION.equals(name)) {
                        versions.add(getVersion(parser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;
            }
            eventType = parser.next();
        }

        // Sorting the versions
        Collections.sort(versions);

        // Looking for the version to adopt
        long currentTime = System.currentTimeMillis();
        for (Config.Version version : versions) {
            // startDate is compared in epoch milliseconds with System.currentTimeMillis. An entry
            // without a startDate gets 0 and always qualifies.
            if (version.startDate < currentTime) {
                appId = version.id;
                break;
            }
        }
        return appId;
    }

    /**
     * Reads the id, startDate and name attributes and ignores any others. Absent ones default to
     * 0, 0 and an empty name. A non-numeric id or startDate throws NumberFormatException, which
     * escapes the whole parse.
     */
    private static Config.Version getVersion(XmlPullParser parser) {
        int id = 0;
        long startDate = 0L;
        String name = "";

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            switch (attributeName) {
                case "id":
                    id = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case "startDate":
                    startDate = Long.parseLong(parser.getAttributeValue(i));
                    break;
                case "name":
                    name = parser.getAttributeValue(i);
                    break;
            }
        }
        return new Config.Version(id, startDate, name);
    }


    /**
     * Called from worker threads started by this manager, never on the thread that requested the
     * load.
     */
    public interface OnConfigurationLoaded {
        void onConfigurationLoaded();
        void onConfigurationError();
    }
    /**
     * Up to date means the downloaded text matched the current file. A new configuration means the
     * downloaded file was validated and renamed into place.
     */
    public interface OnConfigurationUpdate {
        void onNewConfigurationAvailable();
        void onConfigurationUpdateError();
        void onConfigurationUpToDate();
    }
}
