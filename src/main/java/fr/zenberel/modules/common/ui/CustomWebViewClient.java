package fr.zenberel.modules.common.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import java.net.URISyntaxException;

/**
 * Keeps the links of the page's own site in the WebView and hands every other link (other sites,
 * tel:, mailto:, market:, intent: ...) to the apps of the device.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Registrable domain of the first page, e.g. "example.com"; null for a page without host.
     */
    private final String mainDomain;

    public CustomWebViewClient(String mainDomain) {
        this.mainDomain = mainDomain;
    }

    /**
     * The WebResourceRequest overload, and isRedirect, exist only from API 24. Older systems call
     * the String overload below.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Redirects and frames follow the page, wherever they lead.
        if (request.isRedirect() || !request.isForMainFrame()) {
            return false;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Null for a URL without a scheme, which then goes to ACTION_VIEW below.
        final String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // When there is no main domain, every http(s) link stays in the WebView.
            if (mainDomain == null || mainDomain.equalsIgnoreCase(StringUtils.getMainDomainName(url))) {
                return false;
            }
        } else if ("file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            // Local content is only ever shown by the WebView.
            return false;
        }
        if ("intent".equalsIgnoreCase(scheme)) {
            try {
                IntentUtils.safelyStartActivity(view.getContext(), Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            } catch (URISyntaxException e) {
                Logger.warn("Invalid intent url %s", e, url);
            }
        } else {
            IntentUtils.safelyStartActivity(view.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // True keeps the WebView on the current page while another app handles the link.
        return true;
    }
}
