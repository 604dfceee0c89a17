package fr.zenberel.app.ad;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.AdConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StorageUtil;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The full-screen ad of the configuration: its image, bundled as the drawable "ad" or downloaded
 * into the cache, and when it is shown.
 */
public class AdManager {
    /**
     * Hawk key holding the time of the last display, in ms.
     */
    private static final String LAST_DISPLAY_KEY = "AD_LAST_DISPLAY";

    Context context;

    private static AdConfig getAdConfig() {
        return Config.getInstance().getAdConfig();
    }

    public static String getAdUri() {
        return getAdConfig().getLink();
    }

    public boolean hasLink() {
        return StringUtils.hasLength(getAdUri());
    }

    public int getImageResId() {
        // 0 when the app bundles no drawable named "ad".
        return context.getResources().getIdentifier("ad", "drawable", context.getPackageName());
    }

    public boolean isAdResourceAvailable() {
        return getImageResId() != 0;
    }

    /**
     * One file per ad version, so a new version is downloaded again.
     */
    public File getImageFile() {
        return new File(context.getCacheDir(), "ad_" + getAdConfig().getVersion());
    }

    public boolean isImageInCache() {
        return getImageFile().exists();
    }

    /**
     * True when the configuration has an ad within its dates (0 = open), not shown during the last
     * minDisplayInterval ms, whose image is ready; the display is then counted. A missing image
     * is downloaded for a later start.
     */
    public boolean isAdToDisplay() {
        AdConfig adConfig = getAdConfig();
        long now = System.currentTimeMillis();
        // Example: with minDisplayInterval 3600000 and a display 1000000 ms ago, 1000000 <
        // 3600000, so no ad. With no stored time, 0 is used, so the interval check passes.
        if (adConfig == null || !StringUtils.hasLength(adConfig.getUrl()) || now < adConfig.getStartDate()
                || (adConfig.getEndDate() > 0 && now > adConfig.getEndDate())
                || now - Hawk.get(LAST_DISPLAY_KEY, 0L) < adConfig.getMinDisplayInterval()) {
            return false;
        }
        // The display is recorded only when an image can be shown now.
        if (isAdResourceAvailable() || isImageInCache()) {
            Hawk.put(LAST_DISPLAY_KEY, now);
            return true;
        }
        downloadImage(adConfig.getUrl(), getImageFile());
        return false;
    }

    private void downloadImage(final String url, final File file) {
        new Thread() {
            @Override
            public void run() {
                // Written aside first, so a broken download never counts as a cached image.
                File download = new File(file.getPath() + ".tmp");
                try {
                    StorageUtil.copyFile(new URL(url), download);
                    download.renameTo(file);
                } catch (IOException e) {
                    // A failure leaves no file under the final name, so a later start tries the
                    // download again.
                    Logger.warn("Can't download the ad from %s", e, url);
                }
            }
        }.start();
    }
}
