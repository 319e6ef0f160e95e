/*
 * Starts the Cordova app by handing this activity to the password-guard singleton, so its
 * keyboards have a screen to attach to, before init() builds the web view from a layout and loads
 * the launch URL.
 */
package com.alnevia.drdapp;

import android.os.Bundle;

import com.alnevia.drdapp.thirdparty.PassGuardManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassGuardManager.getInstance().setActivity(this);
        init();
        loadUrl(launchUrl);
    }

    @Override
    protected CordovaWebView makeWebView() {
        return (CordovaWebView) getLayoutInflater().inflate(R.layout.activity_web, null);
    }
}
