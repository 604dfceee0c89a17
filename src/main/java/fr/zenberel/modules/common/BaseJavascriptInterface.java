/*
 * Bridges a WebView page and native module code by running JavaScript callbacks named after the
 * native method that produced a result. A caller hands a result object, no argument or an error
 * message to a callCallback variant, which serializes it with Jackson and builds a call to a page
 * function made from the interface name and the method name. The short protected variants find
 * that method name by walking the current stack. evalJavascript then runs the script directly on
 * the main thread, or posts it to the UI thread of the WebView's activity.
 */
package fr.zenberel.modules.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.utils.Logger;

public class BaseJavascriptInterface {

    /**
     * Filled as interface name, method name, argument: for "lmp_weather", "getData" and {"a":1}
     * the script is _lmp_weather_getDataCallback({"a":1}).
     */
    private static final String CALLBACK_FORMAT = "_%s_%sCallback(%s)";

    protected final WebView webView;

    /**
     * Protected so subclasses can serialize with the same settings the callbacks use.
     */
    protected ObjectMapper jsonMapper = new ObjectMapper();

    private String interfaceName;

    public BaseJavascriptInterface(WebView webView, String moduleKey) {
        this.webView = webView;
        this.interfaceName = "lmp_" + moduleKey;

        CustomJacksonHttpMessageConverter.configureObjectMapper(jsonMapper);
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    protected void callCallback(Object object) {
        callCallback(findMethodName(), object);
    }

    public void callCallback(String methodName, Object object) {
        try {
            // If serialization fails, the page still gets its callback, with no argument.
            evalJavascript(String.format(CALLBACK_FORMAT, interfaceName, methodName, jsonMapper.writeValueAsString(object)));
        } catch (JsonProcessingException e) {
            Logger.error("", e);
            callCallbackWithoutArg(methodName);
        }
    }

    protected void callCallbackWithoutArg() {
        callCallbackWithoutArg(findMethodName());
    }

    public void callCallbackWithoutArg(String methodName) {
        evalJavascript(String.format(CALLBACK_FORMAT, interfaceName, methodName, ""));
    }

    protected void callCallbackWithError(String message) {
        callCallbackWithError(findMethodName(), message);
    }

    public void callCallbackWithError(String methodName, String errorMessage) {
        // the message is escaped as a JSON string so it cannot break out of the script
        String error;
        try {
            // A leading space is added before encoding, so "timeout" becomes {"error":" timeout"}.
            error = jsonMapper.writeValueAsString(" " + errorMessage);
        } catch (JsonProcessingException e) {
            Logger.error("", e);
            // Falls back to an empty JSON string so the script stays valid.
            error = "\"\"";
        }
        evalJavascript(String.format(CALLBACK_FORMAT, interfaceName, methodName, "{\"error\":" + error + "}"));
    }

    /**
     * Returns the name of the first method on the call stack that follows the frames of this class.
     */
    private String findMethodName() {
        try {
            boolean returnNext = false;
            boolean methodFound = false;
            // Frames before this class's own frames, such as getStackTrace itself, are skipped
            // because returnNext is still false; the first frame after them that belongs to
            // another class is the caller. A subclass method getData calling callCallback(obj)
            // therefore yields "getData". Returns an empty string if no such frame is found or the
            // walk throws.
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                if (BaseJavascriptInterface.class.getCanonicalName().equals(frame.getClassName())) {
                    returnNext = true;
                } else if (returnNext && !BaseJavascriptInterface.class.getCanonicalName().equals(frame.getClassName())) {
                    methodFound = true;
                }

                if (methodFound) {
                    return frame.getMethodName();
                }
            }
        } catch (Exception e) {}

        return "";
    }


    protected void evalJavascript(final String eval) {
        // WebView.evaluateJavascript must run on the UI thread, so calls from other threads are
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(eval, null);
        } else {

            Context context = webView.getContext();

            // An activity is itself a ContextWrapper and is kept; another wrapper is unwrapped one
            // level only, so a more deeply wrapped activity is not found.
            if (!(context instanceof FragmentActivity) && context instanceof ContextWrapper)
                context = ((ContextWrapper) context).getBaseContext();

            // When no FragmentActivity is found, or it is finishing, the script is dropped without
            // running or logging.
            if(context instanceof FragmentActivity) {
                FragmentActivity fragmentActivityContext = (FragmentActivity) context;

                if( !fragmentActivityContext.isFinishing()){
                    fragmentActivityContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webView.evaluateJavascript(eval, null);
                            } catch (Throwable e ) {
                                // Errors inside the posted runnable are logged as warnings instead
                                // of being thrown on the UI thread.
                                Logger.warn("", e);
                            }
                        }
                    });
                }
            }
        }
    }
}
