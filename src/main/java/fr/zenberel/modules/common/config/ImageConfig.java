package fr.zenberel.modules.common.config;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * An image given by URL, with a bundled drawable used when the URL is empty.
 */
public class ImageConfig implements Serializable {

    /**
     * Both fields are public and final, so an instance cannot change after construction.
     */
    public final String url;
    public final int drawableRes;

    public ImageConfig(String url) {
        // A drawableRes of 0 means there is no fallback drawable.
        this(url, 0);
    }

    public ImageConfig(String url, int drawableRes) {
        this.url = url;
        this.drawableRes = drawableRes;
    }

    /**
     * @param dependsOnScreenDpi true to ask the URL variant for the screen density (icons)
     * @return the Picasso request for the URL, else for the drawable, or null when neither is set
     */
    public RequestCreator load(Context context, boolean dependsOnScreenDpi) {
        // The URL is used in preference to the drawable when both are set.
        if (StringUtils.hasLength(url)) {
            return Picasso.get().load(dependsOnScreenDpi ? ServerUtils.getIconUrlDependingOnScreenDPI(context, url) : url);
        }
        if (drawableRes != 0) {
            return Picasso.get().load(drawableRes);
        }
        return null;
    }
}
