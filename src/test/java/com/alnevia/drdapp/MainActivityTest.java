/*
 * Robolectric tests that start MainActivity and check the web view it builds: its class, the
 * Security and PassGuard plugins it holds, and the launch URL it loaded. They also check that a
 * tap passes through dispatchTouchEvent without throwing, and how the static reflection helpers on
 * WebViewPlus find private members.
 */
package com.alnevia.drdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithWebViewPlusPluginsAndLaunchUrl() {
        CordovaWebView webView = RecordingCallbackContext.webView(RecordingCallbackContext.startApp());
        assertTrue(webView instanceof WebViewPlus);
        assertTrue(webView.pluginManager.getPlugin("Security") instanceof com.alnevia.drdapp.plugins.security.Security);
        assertTrue(webView.pluginManager.getPlugin("PassGuard") instanceof com.alnevia.drdapp.plugins.passguard.PassGuard);
        // The Robolectric shadow records the last URL given to the web view, so this confirms that
        // onCreate's loadUrl ran with the asset index page.
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tapEndsWithoutThrow() {
        CordovaWebView webView = RecordingCallbackContext.webView(RecordingCallbackContext.startApp());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap. The test passes as long as
        // neither dispatch throws.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Parent declares the private field and method. Child and GrandChild add nothing, which lets
     * the test tell a one-level lookup from a deeper one.
     */
    static class Parent {
        private int count = 1;

        private String name() {
            return "parent";
        }
    }

    static class Child extends Parent {
    }

    static class GrandChild extends Child {
    }

    @Test
    public void reflectionHelpersReachOnlyTheDirectParent() {
        Child child = new Child();
        // The private field is declared in Child's direct superclass, so the test expects the
        // helpers to read and write it there, and to find and call the private method.
        assertEquals(1, WebViewPlus.getPrivateObject(child, "count"));
        WebViewPlus.setPrivateObject(child, "count", 2);
        assertEquals(2, WebViewPlus.getPrivateObject(child, "count"));
        Method name = WebViewPlus.getPrivateMethod(child, "name", new Class[] {});
        assertNotNull(name);
        assertEquals("parent", WebViewPlus.invokeMethod(child, name, new Object[] {}));

        GrandChild grandChild = new GrandChild();
        // GrandChild's direct superclass is Child, which declares neither member, so the test
        // expects null from both lookups and no exception.
        assertNull(WebViewPlus.getPrivateObject(grandChild, "count"));
        assertNull(WebViewPlus.getPrivateMethod(grandChild, "name", new Class[] {}));
    }
}
