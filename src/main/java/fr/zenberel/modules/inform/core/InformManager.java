/*
 * Handles issue reporting for the module: it packs a sheet and the user's profile into a JSON
 * issue, shrinks and re-orients the attached photos, and sends both through the repository,
 * turning its raw response into a plain true for the caller. It also fetches the module
 * configuration and the user's past sheets, converting the returned DTOs into sheets and routing a
 * 403 answer to a separate email-validation callback. The draft sheet and the profile persist in
 * Hawk under fixed keys, so they outlive a single screen. The context and settings fields must be
 * set before reportIssue or retrieveSheets run, as the cache directory and uid come from them.
 */
package fr.zenberel.modules.inform.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.rest.exception.HttpErrorException;
import fr.zenberel.modules.common.utils.FileUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.core.rest.InformRepository;
import fr.zenberel.modules.inform.core.rest.converter.Converter;
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class InformManager extends AbstractManager {

    /**
     * Hawk keys for the stored profile and draft sheet; changing them makes previously saved
     * values unreachable.
     */
    private static final String INFORM_PROFILE = "inform.profile";
    private static final String INFORM_SHEET = "inform.sheet";
    private InformRepository repository = new InformRepository();

    /**
     * Used for the cache directory in resizeImages; it is assigned from outside rather than
     * injected, so it stays null until the owning instance sets it.
     */
    Context context;
    @Bean
    SettingsManager settings;

    /**
     * Longest allowed side in pixels; larger photos are scaled so their longer side becomes
     * exactly this.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * On success the callback always receives true, whatever the response body holds, with the
     * cache flag and any exception passed through unchanged.
     */
    public void reportIssue(String category, String subCategory, InformSheet sheet, UserProfile profile, final ApiCache.Callback<Boolean> callback) {
        JSONObject issue = new JSONObject();
        try {
            issue.put("category", category);
            issue.put("subCategory", subCategory);
            issue.put("comment", sheet.getDescription());
            issue.put("address", sheet.getAddress());

            LatLng latLng = sheet.getLatLng();

            // With no position both coordinates go out as "0.0", since the ternary promotes the
            // int 0 to a double.
            issue.put("latitude", String.valueOf(latLng != null ? latLng.latitude : 0));
            issue.put("longitude", String.valueOf(latLng != null ? latLng.longitude : 0));


            issue.put("lastName", profile.getLastName());
            issue.put("firstName", profile.getFirstName());
            issue.put("email", profile.getEmail());
            issue.put("telephone", profile.getPhone());
            // The notification token is always sent empty.
            issue.put("notificationToken", "");
            issue.put("language", LanguageHelper.getLanguageISO2Value());
            issue.put("uid", settings.getUid());

        } catch (JSONException e) {
            Logger.debug(e.getMessage());
        }

        String json = issue.toString();
        Logger.debug("json  " + json);
        ArrayList<File> photos = new ArrayList<>();
        // A null photo list means no attachments; each path becomes a File that resizeImages may
        // swap for a resized copy.
        if (sheet.getPhotos() != null) {
            for (String path : sheet.getPhotos()) {
                photos.add(new File(path));
            }
        }
        // Runs on the calling thread before the upload, so the list handed to the repository
        // already holds the resized copies.
        resizeImages(photos);

        repository.reportIssue(getSourceId(), json, photos, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody result, boolean isCache, Exception exception) {
                callback.onDataRetrieved(true, isCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * Replaces each oversized photo in the list with a scaled, rotated JPEG copy in the cache;
     * photos that fail to decode, are already small enough, or hit an error keep their original
     * file.
     */
    private void resizeImages(List<File> photos) {
        String path = context.getCacheDir() + "/reportIssue/photos/";
        // Clears copies from any earlier report first, so the directory holds only this run's
        // files.
        FileUtils.deleteRecursive(new File(path));

        Logger.debug("resizing images");

        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            Logger.debug("resizing image " + photo.getAbsolutePath());
            Bitmap bitmapOrg = BitmapFactory.decodeFile(photo.getAbsolutePath());
            // Unreadable files are skipped and stay in the list unchanged.
            if (bitmapOrg == null) {
                Logger.debug("bitmap is null");
                continue;
            }

            if (bitmapOrg.getWidth() > MAX_SIZE || bitmapOrg.getHeight() > MAX_SIZE) {

                Logger.debug("image too big :\u00a0" + bitmapOrg.getWidth() + "x" + bitmapOrg.getHeight());

                int new_h, new_w;
                // Scales the longer side to MAX_SIZE and keeps the ratio with integer division:
                // 4000x3000 gives 1024x768, and 3000x4000 gives 768x1024.
                if (bitmapOrg.getWidth() > bitmapOrg.getHeight()) {
                    new_w = MAX_SIZE;
                    new_h = bitmapOrg.getHeight() * new_w / bitmapOrg.getWidth();
                } else {
                    new_h = MAX_SIZE;
                    new_w = bitmapOrg.getWidth() * new_h / bitmapOrg.getHeight();
                }
                FileOutputStream fOut = null;
                try {
                    ExifInterface exif = new ExifInterface(photo.getPath());
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Only the 90, 180 and 270 EXIF codes rotate; mirrored and any other
                    // orientations map to 0.
                    int orientation = exifToDegrees(exifOrientation);


// create a matrix for the manipulation
                    Matrix matrix = new Matrix();
// resize the bit map
                    float scale = (float) new_h / bitmapOrg.getHeight();
                    // The scale comes from the new height, so 3000 high shrinking to 768 gives
                    // 0.256 on both axes; rotation is added after scaling so the EXIF orientation
                    // ends up in the pixels themselves.
                    matrix.setScale(scale, scale);

                    if (orientation != 0)
                        matrix.postRotate(orientation);

// recreate the new Bitmap

                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
                            bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);


                    File dir = new File(path);
                    dir.mkdirs();
                    // Name is the current millisecond time followed by the index, so photos
                    // written in the same millisecond still get different names.
                    File file = new File(dir, "" + new Date().getTime() + i + ".jpg");
                    Logger.debug("saving to " + file.getAbsolutePath());

                    fOut = new FileOutputStream(file);

                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                    // Swaps the original for the new file at the same index, keeping the order the
                    // upload uses.
                    photos.remove(i);
                    photos.add(i, file);
                    resizedBitmap.recycle();
                    bitmapOrg.recycle();
                } catch (Throwable e) {
                    Logger.error("", e);
                } finally {
                    try {
                        if (fOut != null)
                            fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Delegates to the repository with this module's source id; the callback receives the
     * configuration as the repository delivers it.
     */
    public void retrieveConfiguration(int cacheStrategy, final ApiCache.Callback<InformConfiguration> callback) {
        repository.getConfiguration(getSourceId(), cacheStrategy, callback);
    }

    /**
     * Returns the draft sheet last stored, or null when none has been saved.
     */
    public InformSheet getCurrentSheet() {
        return Hawk.get(INFORM_SHEET);
    }

    public void setCurrentSheet(InformSheet sheet) {
        Hawk.put(INFORM_SHEET, sheet);
    }

    /**
     * The configuration and context are used only to resolve each sheet's status during
     * conversion.
     */
    public void retrieveSheets(String email, int cacheStrategy, final InformConfiguration configuration, final Context context, final OnSheetsRetrieved callback) {
        // Requests the sheets for this app id, device uid and email, with "ANDROID" given for both
        // of the last two fields.
        GetSheetsDTO dto = new GetSheetsDTO(Config.getInstance().getId(), settings.getUid(), email, "ANDROID", "ANDROID");
        repository.getSheets(dto, cacheStrategy, new ApiCache.Callback<ArrayList<SheetDTO>>() {
            @Override
            public void onDataRetrieved(ArrayList<SheetDTO> result, boolean isCache, Exception exception) {
                callback.onSuccess(Converter.convert(result, configuration, context), isCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                // A 403 means the email must be validated first, so it gets its own callback
                // instead of onFail.
                if (exception instanceof HttpErrorException && ((HttpErrorException) exception).getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    callback.onEmailValidationRequire();
                } else {
                    callback.onFail(exception);
                }
            }
        });
    }


    /**
     * Never returns null: an empty profile is handed back when none is stored.
     */
    public UserProfile getProfile() {
        UserProfile profile = Hawk.get(INFORM_PROFILE);
        if (profile != null) {
            return profile;
        } else {
            return new UserProfile();
        }
    }

    public void setProfile(UserProfile profile) {
        Hawk.put(INFORM_PROFILE, profile);
    }

    /**
     * Listener for retrieveSheets; each answer from the repository reaches one of these three
     * methods.
     */
    public interface OnSheetsRetrieved {
        void onSuccess(ArrayList<InformSheet> list, boolean isCache, Exception e);

        void onFail(Exception e);

        void onEmailValidationRequire();
    }

    /**
     * Maps an EXIF orientation code to the degrees passed to postRotate; any other code gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
