/*
 * Hosts a WebView inside a module fragment and connects it to native screens, permissions and the
 * navigation bar. onViewCreated wires the back, forward, refresh and share buttons and registers
 * one JavaScript bridge per configured module factory, plus the common bridge; load() then
 * installs the page client, chrome client, settings and download listener before loading the URL.
 * The chrome client does three jobs: it moves full-screen views into customViewContainer, it
 * routes file chooser requests through a storage permission check into an image chooser activity,
 * and it routes geolocation prompts through runtime location permissions. Those answers come back
 * through onRequestPermissionsResult and onActivityResult, which hand them to callbacks parked in
 * fields. Pages can also push right-side shortcuts as JSON, which onPrepareOptionsMenu turns into
 * menu items whose icons load asynchronously.
 */
package fr.zenberel.modules.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.PicassoUtil;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses call load() only after onViewCreated has run, because load and the button handlers
 * use webView, webViewContainer and actionBar, which are looked up there.
 */
public abstract class BaseWebViewFragment extends AbstractModuleFragment {

    /**
     * Ties a location permission result back to the pending geolocation callback in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_LOCATION_CODE = 4242;
    private static final String PERMISSION_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    private View webViewContainer;
    protected WebView webView;
    protected View errorView;
    protected View actionBar;
    private View previous;
    private View next;
    protected FrameLayout customViewContainer;

    /**
     * When true, refreshActionBar neither shows the bar nor changes the alpha of the arrows.
     */
    protected boolean alwaysHideActionBar = false;

    /**
     * The full-screen view handed over by the chrome client; while it is non-null, inCustomView()
     * is true and canGoBack() is false.
     */
    private View mCustomView;
    /**
     * Shortcuts parsed from page JSON; while this is null, onPrepareOptionsMenu adds no items.
     */
    private List<WebMenuIcon> menuIcons;
    // Picasso holds its targets weakly, so the menu icon targets are kept here while they load.
    private final List<Target> menuIconTargets = new ArrayList<>();

    /**
     * Told the custom view closed in hideCustomView; previousOrientationMode holds the orientation
     * to restore at the same time.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int previousOrientationMode;

    ValueCallback<Uri> mUploadMessage;
    /**
     * Pending page file chooser; it is answered once in onActivityResult, or with null on storage
     * denial or when a newer chooser replaces it, then cleared.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Used as the result URI when the chooser returns OK with no data intent.
     */
    String mCameraPhotoPath;

    /**
     * A geolocation prompt waiting for a runtime permission answer, together with its origin; both
     * are cleared once the prompt is answered.
     */
    private GeolocationPermissions.Callback mPermissionCallback = null;
    private String mPermissionOrigin = null;

    /**
     * Both chooser variants share this request code, so onActivityResult treats their results
     * alike.
     */
    private static final int CHOOSE_FILE_REQUEST = 2578;
    /**
     * Output file URI given to the camera intent in openImageCompatIntent.
     */
    Uri capturedImageURI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateViewWithTheme(inflater, container, R.layout.lp_common_webview_fragment);
        customViewContainer = view.findViewById(R.id.container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webViewContainer = view.findViewById(R.id.webViewContainer);
        webView = view.findViewById(R.id.webView);

        // Lets pages in this WebView set and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        errorView = view.findViewById(R.id.errorView);
        actionBar = view.findViewById(R.id.actionBar);

        previous = actionBar.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webView.goBack();
            }
        });
        next = actionBar.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webView.goForward();
            }
        });
        actionBar.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webView.reload();
            }
        });
        actionBar.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ShareUtils.shareUrlOrText(getContext(), webView.getTitle(), webView.getUrl());
            }
        });

        // A factory returning null contributes no bridge; the common bridge is added after all
        // factory bridges.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            BaseJavascriptInterface jsInterface = factory.getJavascriptInterface(webView);
            if (jsInterface != null) {
                webView.addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());
            }
        }
        final CommonJavascriptInterface jsInterface = new CommonJavascriptInterface(webView);
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());
    }

    /**
     * If both location permissions are already held, grants the origin at once with retain set to
     * true and returns true. Otherwise it requests them and parks the origin and callback for
     * onRequestPermissionsResult, returning false. When the activity is finishing, it returns
     * false and leaves the prompt unanswered.
     */
    private boolean requestGeolocationPermissions(final String origin, final GeolocationPermissions.Callback callback) {
        if (isActivityFinished()) {
            return false;
        }
        if ((checkPermissions(PERMISSION_FINE_LOCATION) && checkPermissions(PERMISSION_COARSE_LOCATION))) {
            mPermissionCallback = callback;
            // The fields are filled only for this call and reset right after, so no stale prompt
            // is answered again later.
            mPermissionCallback.invoke(mPermissionOrigin = origin, true, true);
            mPermissionOrigin = null;
            mPermissionCallback = null;
            return true;
        }
        requestPermissions(new String[]{PERMISSION_FINE_LOCATION, PERMISSION_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION_CODE);
        mPermissionOrigin = origin;
        mPermissionCallback = callback;
        return false;
    }

    private static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final int REQUEST_PERMISSION_READ_STORAGE_CODE = 5687;
    private static final int REQUEST_PERMISSION_READ_STORAGE_COMPAT_CODE = 2963;

    /**
     * Checks only READ_EXTERNAL_STORAGE, against the hosting activity.
     */
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(getActivity(), PERMISSION_READ_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * isNative picks the request code, which decides whether a grant opens the gallery-only
     * chooser or the camera-plus-gallery one.
     */
    private void requestPermissions(boolean isNative) {
        requestPermissions(new String[]{PERMISSION_READ_STORAGE}, isNative ? REQUEST_PERMISSION_READ_STORAGE_COMPAT_CODE : REQUEST_PERMISSION_READ_STORAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grants are judged by grantResults[0] alone. A denied web request answers the page
        // callback with null so its file input is not left waiting, while a denied compat request
        // does nothing.
        if (requestCode == REQUEST_PERMISSION_READ_STORAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageIntent();
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else if (requestCode == REQUEST_PERMISSION_READ_STORAGE_COMPAT_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageCompatIntent();
            }
        } else if (requestCode == REQUEST_PERMISSION_LOCATION_CODE) {
            if (mPermissionCallback != null) {
                // For location, index 0 is the fine location permission, since it comes first in
                // the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionCallback.invoke(mPermissionOrigin, true, true);
                } else {
                    mPermissionCallback.invoke(mPermissionOrigin, false, false);
                }
                mPermissionOrigin = null;
                mPermissionCallback = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the full-screen view on stop restores the system UI flags, the top bar and the
        // saved orientation.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            // Pauses and resumes the WebView together with the fragment.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Order matters: first leave full screen, then step back in the page history, and only
        // then let the parent handle back.
        if (inCustomView()) {
            hideCustomView();
            return true;
        }
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();

    }

    private boolean canGoBack() {
        // Requires history index above 0 on top of canGoBack, and reports false while a custom
        // view is shown.
        return mCustomView == null && webView != null && webView.copyBackForwardList().getCurrentIndex() > 0 && webView.canGoBack();
    }

    public void load(final String url) {
        if (url == null) {
            Logger.warn("Loading webview with null url");
            displayError();
            return;
        }

        final String realUrl = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") ? url : "http://" + url;
        Logger.info("Loading webview with url %s", realUrl);

        webView.setWebViewClient(new CustomWebViewClient(StringUtils.getMainDomainName(realUrl)) {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                Logger.warn("Couldn't load webpage with url %s: [%d] %s", failingUrl, errorCode, description);
                BaseWebViewFragment.this.displayError();
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                setLoadingState(true);
                refreshActionBar();
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                setLoadingState(false);
                refreshActionBar();

                // The bar title follows the page title only when no override title is set.
                if(overrideTitle == null) {
                    topBarConfig.setTitle(webView.getTitle());
                }

                requestNavigationBarsUpdate();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                refreshActionBar();
            }
        });
        webView.setWebChromeClient(new MyWebChromeClient());

        final WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Removes the "; wv" token from the default user agent, so pages see the same string a
        // regular browser would send.
        settings.setUserAgentString(settings.getUserAgentString().replace("; wv", ""));

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only PDF downloads are handled, by opening the PDF screen with the page title
                // and URL; any other mimetype is ignored.
                if (mimetype.toLowerCase().equals("application/pdf")) {
                    showUi(Config.getPdf(webView.getTitle(), url), !canGoBack() ? 1 : 0);
                }
            }
        });

        webView.loadUrl(realUrl);
    }

    /**
     * Replaces the web content with the error view and stops the loading indicator.
     */
    public void displayError() {
        setLoadingState(false);
        webViewContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    private void onShowCustomView() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        topBarConfig.setVisible(false);
        requestNavigationBarsUpdate();

        // The current requested orientation is saved before switching to sensor rotation, so
        // hideCustomView can put it back.
        previousOrientationMode = getActivity().getRequestedOrientation();
        if(getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void hideCustomView() {
        // An early return makes a second call harmless, such as onHideCustomView after onStop or
        // back has already closed the view.
        if (mCustomView == null)
            return;

        webViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.setVisibility(View.GONE);
        mCustomView.setVisibility(View.GONE);
        // Detaches the view and notifies the WebView before the field is cleared, so
        // inCustomView() turns false only after cleanup.
        customViewContainer.removeView(mCustomView);
        customViewCallback.onCustomViewHidden();
        mCustomView = null;

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        topBarConfig.setVisible(true);
        requestNavigationBarsUpdate();

        if(getActivity() != null) {
            getActivity().setRequestedOrientation(previousOrientationMode);
        }
    }

    /**
     * Offers only openable image content from other apps; the initial intents array is empty, so
     * no extra entries such as a camera appear.
     */
    private void openImageIntent() {
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        final Intent[] initialIntents = new Intent[0];

        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

        startActivityForResult(chooserIntent, CHOOSE_FILE_REQUEST);
    }


    /**
     * Builds a camera intent that writes to Pictures/<package>/IMG_<current millis>.jpg and offers
     * it next to the gallery picker. Nothing is launched when the directory neither exists nor can
     * be created.
     */
    private void openImageCompatIntent() {
        // Folder named after the package in the public pictures directory
        final File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getActivity().getPackageName());

        if (imageStorageDir.exists() || imageStorageDir.mkdirs()) {
            // Create camera captured image file path and name
            File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            capturedImageURI = Uri.fromFile(file);

            // Camera capture image intent
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent = Intent.createChooser(intent, "Image Chooser");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            startActivityForResult(intent, CHOOSE_FILE_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a pending page callback, the result goes to the superclass. RESULT_OK with data
        // yields the data URI; RESULT_OK without data yields mCameraPhotoPath when it is set; any
        // other outcome yields null. The callback is cleared in every handled case.
        if (requestCode == CHOOSE_FILE_REQUEST) {
            if (filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }



    /**
     * Connects WebView requests for full screen, file choosing, geolocation and new windows to the
     * fragment's fields and helpers.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            // Calls the outer method first, so the orientation and UI flags are saved before the
            // views are swapped.
            BaseWebViewFragment.this.onShowCustomView();
            mCustomView = view;
            webViewContainer.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Supplies an empty view as the placeholder while video loads.
            return new View(getActivity());
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            hideCustomView();
        }

        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            Logger.debug("onShowFileChooser");
            // A chooser left unanswered is resolved with null before being replaced, so each page
            // callback receives exactly one value.
            if (BaseWebViewFragment.this.filePathCallback != null) {
                BaseWebViewFragment.this.filePathCallback.onReceiveValue(null);
            }
            BaseWebViewFragment.this.filePathCallback = filePathCallback;

            if (checkPermissions()) {
                openImageIntent();
            } else {
                requestPermissions(false);
            }
            // Returning true claims the request, which obliges the fragment to answer the callback
            // later.
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The result is ignored; the callback is answered either at once or from the
            // permission result.
            requestGeolocationPermissions(origin, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Loads the link target from the hit test into the same view; returning false reports
            // that no new window was created.
            WebView.HitTestResult result = view.getHitTestResult();
            view.loadUrl(result.getExtra());
            return false;
        }
    }

    /**
     * Shows the bar once back history exists but never hides it here; each arrow is drawn at 0.5
     * alpha when its direction is unavailable.
     */
    protected void refreshActionBar() {
        if (!alwaysHideActionBar) {
            if(webView.canGoBack() && !alwaysHideActionBar) {
                actionBar.setVisibility(View.VISIBLE);
            }
            previous.setAlpha(webView.canGoBack() ? 1 : 0.5f);
            next.setAlpha(webView.canGoForward() ? 1 : 0.5f);
        }
    }

    /**
     * Bridge that gives pages app and user settings and lets them set navigation shortcuts.
     */
    public class CommonJavascriptInterface extends BaseJavascriptInterface {
        @SuppressWarnings("FieldCanBeLocal")
        private final SettingsManager settingsManager;

        CommonJavascriptInterface(final WebView webView) {
            super(webView, "common");
            settingsManager = SettingsManager_.getInstance_(webView.getContext());
        }

        /**
         * Gathers the root URL, the user id, the config id, the resolved primary colour, the
         * package name and the unit settings into Info, then passes it to callCallback. Units are
         * reported as "metric" or "imperial" for distance and "C" or "F" for temperature.
         */
        @JavascriptInterface
        public void getInfo() {
            final TypedValue typedValue = new TypedValue();
            webView.getContext().getTheme().resolveAttribute(R.attr.zenberel_color_primary, typedValue, true);
            final int color = typedValue.data;

            final String packageName = webView.getContext().getPackageName();
            final SettingsManager sm = SettingsManager_.getInstance_(webView.getContext());
            final Info info = new Info(ClientConfig.getInstance().rootUrl,
                    sm.getUid(),
                    Config.getInstance().getId(),
                    color,
                    packageName,
                    sm.isDistanceUnitMetric() ? "metric" : "imperial",
                    sm.isTemperatureUnitMetric() ? "C" : "F");
            callCallback(info);
        }

        @JavascriptInterface
        public void setNavigationBarRightShortcuts(final String menuIcons) {
            // If parsing fails, the error is logged and the previous shortcuts stay; the callback
            // without argument runs either way.
            try {
                BaseWebViewFragment.this.menuIcons = jsonMapper.readValue(menuIcons, new TypeReference<List<WebMenuIcon>>() {
                });
                BaseWebViewFragment.this.requestNavigationBarsUpdate();
            } catch (Throwable t) {
                Logger.error("", t);
            }
            callCallbackWithoutArg();
        }

        class Info {
            Info(String apiUrl, String guid, int applicationId, int primaryColor, String packageName, final String distanceUnit, final String temperatureUnit) {
                this.apiUrl = apiUrl;
                this.guid = guid;
                this.applicationId = applicationId;
                // Masking drops alpha before hex formatting, so 0xFF3366CC becomes "#3366CC".
                this.primaryColor = String.format("#%06X", 0xFFFFFF & primaryColor);
                this.packageName = packageName;
                this.distanceUnit = distanceUnit;
                this.temperatureUnit = temperatureUnit;
            }

            public String apiUrl;
            public String guid;
            public int applicationId;
            public String primaryColor;
            public String packageName;
            public String distanceUnit;
            public String temperatureUnit;
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final Context context = getContext();
        // Nothing is added when there are no shortcuts or the fragment is detached.
        if (menuIcons != null && context != null) {
            final Resources res = context.getResources();
            final int color = ResourceUtil.getColor(context, R.attr.zenberel_style_navbar_color);
            int position = 0;
            // The target list is refilled on each pass, so only the current items' loads are kept
            // referenced.
            menuIconTargets.clear();
            for (final WebMenuIcon icon : menuIcons) {
                // Entries without an icon are skipped and use no id, so ids run 0, 1, 2 over the
                // shown items only.
                if(!StringUtils.hasLength(icon.getIcon())) {
                    continue;
                }
                final MenuItem menuItem = menu.add(Menu.NONE, position++, Menu.NONE, icon.getTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        redirectDataModel(icon.getData());
                        return true;
                    }
                });
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                final DrawableTarget target = new DrawableTarget(res, menuItem);
                menuIconTargets.add(target);
                // Picks the icon URL by screen density, resizes it to the nav icon dimension,
                // tints it with the navbar colour and delivers it to the target.
                Picasso.get()
                        .load(ServerUtils.getIconUrlDependingOnScreenDPI(context, icon.getIcon()))
                        .resizeDimen(R.dimen.lp_common_nav_icon_size, R.dimen.lp_common_nav_icon_size)
                        .transform(PicassoUtil.tintTransformation(color))
                        .centerInside()
                        .into(target);
            }
        }
    }

    /**
     * Applies a loaded bitmap to one menu item. A successful load is wrapped as a BitmapDrawable
     * and set through onPrepareLoad, which also sets the placeholder, possibly null.
     */
    private class DrawableTarget implements Target {
        private final MenuItem menuItem;
        private final Resources resources;

        DrawableTarget(final Resources resources, final MenuItem menuItem) {
            this.menuItem = menuItem;
            this.resources = resources;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            onPrepareLoad(drawable);
        }

        /**
         * A failed load leaves the item's current icon as it is.
         */
        @Override
        public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            menuItem.setIcon(placeHolderDrawable);
        }
    }
}
