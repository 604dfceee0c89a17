/*
 * Fetches the Firebase registration token, keeps it in the GCMPreference shared preferences, and
 * registers it with the notification server together with the uid, language and selected
 * categories, then with the selected apps. setRegistrationId decides when to send: at once for a
 * new token, otherwise only when the last successful send is more than three days old. The send
 * date in preferences records success and is reset to 0 on any failed request, which forces a new
 * send on the next token check. getMainDashboard reuses the stored token to fetch the user's
 * dashboard.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.model.MobileUser;
import fr.zenberel.modules.notifications.core.model.Register;
import fr.zenberel.modules.notifications.core.model.RegisterApps;
import fr.zenberel.modules.notifications.core.model.UserInformation;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.List;

import okhttp3.ResponseBody;

public class PushManager extends AbstractManager {

    private static final String PREFERENCE_REG_ID = "registration_id";
    /**
     * Time in ms of the last fully successful registration, or 0 after a failure.
     */
    private static final String PREFERENCE_SEND_DATE = "PREFERENCE_SEND_DATE";
    private static final String PREF_NAME = "GCMPreference";

    SettingsManager settingsManager;

    Context context;

    private NotificationRepository repository = new NotificationRepository();

    /**
     * Asks Firebase for the current token; a failed task leaves the stored token unchanged.
     */
    public void register() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    setRegistrationId(task.getResult().getToken());
                });
    }

    /**
     * True only when Google Play services report SUCCESS on this device.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * The token part is an empty string when no token has been stored yet.
     */
    public void getMainDashboard(ApiCache.Callback<MobileUser> callback) {
        UserInformation userInformation = new UserInformation(
                settingsManager.getUid(),
                getRegistrationId(),
                Config.getInstance().getId()
        );
        repository.getMainDashboard(userInformation, CacheStrategy.NO_CACHE, callback);
    }

    /**
     * Private preferences file shared by every PushManager instance, so the token and send date
     * outlive any single instance.
     */
    private SharedPreferences getGCMPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return getGCMPreferences().getString(PREFERENCE_REG_ID, "");
    }

    /**
     * Null or empty tokens are ignored. A changed token is saved before forceSendRegistration
     * runs; an unchanged one only triggers the time-based check.
     */
    void setRegistrationId(String registrationId) {
        SharedPreferences prefs = getGCMPreferences();
        String oldId = prefs.getString(PREFERENCE_REG_ID, null);
        if (StringUtils.hasLength(registrationId)) {
            if (!registrationId.equals(oldId)) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREFERENCE_REG_ID, registrationId);
                editor.apply();
                forceSendRegistration(registrationId);
            } else {
                sendRegistrationIfNecessary();
            }
        }
    }

    private void sendRegistrationIfNecessary() {
        SharedPreferences prefs = getGCMPreferences();
        long sendDate = prefs.getLong(PREFERENCE_SEND_DATE, 0L);
        long now = System.currentTimeMillis();
        // 3*24*60*60*1000 = 259,200,000 ms, which fits in an int before widening to long. With a
        // send date of 0, now minus 0 exceeds it, so a reset date always leads to a new send.
        long threeDaysInMillis = 3 * 24 * 60 * 60 * 1000;
        if ((now - sendDate) > threeDaysInMillis) {
            forceSendRegistration(getRegistrationId());
        }
    }

    /**
     * Sends the register call and, on success, the apps call when parentAppId is nonzero; the same
     * editor writes the send date in whichever callback ends the chain.
     */
    public void forceSendRegistration(String registrationId) {
        if (StringUtils.hasLength(registrationId)) {
            Logger.info("Registration Id : " + registrationId);
            SharedPreferences prefs = getGCMPreferences();
            final SharedPreferences.Editor editor = prefs.edit();
            final List<Long> selectedCategoriesIds = NotificationManager_.getInstance_(context).getSelectedCategoriesIds();
            // The boolean is true only when at least one category id is selected.
            Register register = new Register(
                    "ANDROID",
                    registrationId,
                    settingsManager.getUid(),
                    LanguageHelper.getLanguageISO2Value(),
                    selectedCategoriesIds.size() > 0,
                    selectedCategoriesIds
            );
            repository.register(
                    register,
                    CacheStrategy.NO_CACHE,
                    new ApiCache.Callback<ResponseBody>() {
                        @Override
                        public void onDataRetrieved(ResponseBody body, boolean fromCache, Exception e) {
                            // With parentAppId of 0 there are no apps to register, so the
                            // send date is written at once.
                            if (ClientConfig.getInstance().parentAppId != 0) {
                                // Second step: the selected app ids under the same uid; the send
                                // date is written as current only when both calls succeed.
                                repository.registerApps(
                                        new RegisterApps(settingsManager.getUid(), ConfigLoaderManager.getSelectedAppIds()),
                                        CacheStrategy.NO_CACHE,
                                        new ApiCache.Callback<ResponseBody>() {
                                            @Override
                                            public void onDataRetrieved(ResponseBody body, boolean fromCache, Exception e) {
                                                editor.putLong(PREFERENCE_SEND_DATE, System.currentTimeMillis());
                                                editor.apply();
                                            }

                                            @Override
                                            public void onDataNotRetrieved(Exception e) {
                                                editor.putLong(PREFERENCE_SEND_DATE, 0L);
                                                editor.apply();
                                            }
                                        }
                                );
                            } else {
                                editor.putLong(PREFERENCE_SEND_DATE, System.currentTimeMillis());
                                editor.apply();
                            }
                        }

                        @Override
                        public void onDataNotRetrieved(Exception e) {
                            // A failed register call resets the date, so the next
                            // setRegistrationId with the same token sends again.
                            editor.putLong(PREFERENCE_SEND_DATE, 0L);
                            editor.apply();
                        }
                    }
            );
        }
    }
}
