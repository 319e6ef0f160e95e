/*
 * A test helper that stores every plugin result in a list instead of delivering it. It also starts
 * MainActivity for the plugin tests and finds the Cordova web view inside it.
 */
package com.alnevia.drdapp;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/** Records what a plugin sends back; starts the app for the plugin tests. */
public class RecordingCallbackContext extends CallbackContext {
    public final List<PluginResult> results = new ArrayList<PluginResult>();

    public RecordingCallbackContext() {
        // No web view is given, and sendPluginResult is overridden, so results only ever go to the
        // list.
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        results.add(pluginResult);
    }

    /** The last message sent: a string as it is, anything else as its JSON text. */
    public String last() {
        // Throws IndexOutOfBoundsException if the plugin sent nothing.
        PluginResult result = results.get(results.size() - 1);
        return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
    }

    public static MainActivity startApp() {
        // setup() runs the activity through create, start and resume, so onCreate has already
        // built the web view and its plugins.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The Cordova web view that CordovaActivity.init() gave id 100. */
    public static CordovaWebView webView(MainActivity activity) {
        return (CordovaWebView) activity.findViewById(100);
    }
}
