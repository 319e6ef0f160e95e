/*
 * Tests the Security plugin through execute. crypt must return a different hash on every call that
 * never contains the password. verify answers "1" for the matching password and "2" for a wrong
 * password or a malformed hash. Every call goes through exec, which insists the first result is
 * OK, so a failed verify is still an OK result carrying "2". Only an unsupported action gives an
 * error result.
 */
package com.alnevia.drdapp.plugins.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.alnevia.drdapp.RecordingCallbackContext;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private CordovaPlugin plugin;

    @Before
    public void startApp() {
        plugin = RecordingCallbackContext.webView(RecordingCallbackContext.startApp()).pluginManager.getPlugin("Security");
    }

    private String exec(String action, String... args) throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        plugin.execute(action, new JSONArray(args), callback);
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(0).getStatus());
        return callback.last();
    }

    @Test
    public void cryptGivesAFreshHashEachCall() throws Exception {
        String hashed = exec("crypt", "s3cret");
        assertFalse(hashed.contains("s3cret"));
        assertNotEquals(hashed, exec("crypt", "s3cret"));
    }

    @Test
    public void verifyMatchesThePasswordOfTheHash() throws Exception {
        assertEquals("1", exec("verify", "s3cret", exec("crypt", "s3cret")));
    }

    @Test
    public void verifyRejectsAWrongPassword() throws Exception {
        assertEquals("2", exec("verify", "wrong", exec("crypt", "s3cret")));
    }

    @Test
    public void verifyRejectsAHashOfAnotherForm() throws Exception {
        String hashed = exec("crypt", "s3cret");
        assertEquals("2", exec("verify", "s3cret", ""));
        // Dropping two characters loses one salt byte, and "zz" puts the length back but adds
        // non-hex digits; together with the empty string, these show a malformed hash gives "2"
        // without throwing.
        assertEquals("2", exec("verify", "s3cret", hashed.substring(2)));
        assertEquals("2", exec("verify", "s3cret", "zz" + hashed.substring(2)));
    }

    @Test
    public void unsupportedActionGoesToTheErrorCallback() throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        // An unsupported action returns false and sends an error naming the plugin and the action.
        assertFalse(plugin.execute("hash", new JSONArray("[\"s3cret\"]"), callback));
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(0).getStatus());
        assertEquals("Security.hash is not a supported function.", callback.last());
    }
}
