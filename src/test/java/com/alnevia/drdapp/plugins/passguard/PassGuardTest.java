/*
 * Drives the PassGuard plugin the way the web page does, through execute with JSON arguments. Each
 * test types by clicking the real keyboard buttons found in the activity's view tree. Every test
 * starts a new activity with guards "pwd" and "pwd2"; KEY is later used to decrypt pwd's
 * ciphertext. The checks cover the masked text, the length, the rule check, the decrypted input,
 * and the codes of the two validate actions.
 */
package com.alnevia.drdapp.plugins.passguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alnevia.drdapp.MainActivity;
import com.alnevia.drdapp.RecordingCallbackContext;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassGuardTest {
    private static final String KEY = "k3y";

    private MainActivity activity;
    private CordovaPlugin plugin;

    @Before
    public void startApp() throws Exception {
        activity = RecordingCallbackContext.startApp();
        plugin = RecordingCallbackContext.webView(activity).pluginManager.getPlugin("PassGuard");
        // Both guards must exist before each test. KEY is the key that pwd's getOutput0 is
        // decrypted with further down.
        exec("newPassGuardTwo", "pwd", "pwd2", KEY);
    }

    private String exec(String action, Object... args) throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        // Each known action must return true. last() gives the result as text, so booleans and
        // numbers are compared as "true" or "6".
        assertTrue(plugin.execute(action, new JSONArray(args), callback));
        return callback.last();
    }

    /** The shown keyboards' buttons with this text. */
    private ArrayList<View> keys(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Only views attached to the window are searched, so a hidden keyboard's buttons are not
        // found; that is why the count of done keys drops to 0 after hiding.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private void type(String id, String text) throws Exception {
        // Hiding every keyboard first leaves exactly one attached, so get(0) is a key of this id's
        // keyboard. Typing appends to the existing input and never clears it.
        exec("StopPassGuardKeyBoardAll");
        exec("StartPassGuardKeyBoard", id);
        // "abc".split("") gives "a", "b", "c", one click per character.
        for (String key : text.split("")) {
            keys(key).get(0).performClick();
        }
    }

    @Test
    public void newPassGuardMakesGuards() throws Exception {
        assertEquals("true", exec("hasPassGuard", "pwd"));
        assertEquals("true", exec("hasPassGuard", "pwd2"));
        assertEquals("false", exec("hasPassGuard", "none"));
    }

    @Test
    public void keyboardShowsAndHides() throws Exception {
        exec("StartPassGuardKeyBoard", "pwd");
        assertEquals(1, keys("完成").size());
        assertEquals("true", exec("isKeyBoardShowing", "pwd"));
        assertEquals("true", exec("hasKeyBoardShowing"));
        exec("StopPassGuardKeyBoard", "pwd");
        assertEquals("false", exec("isKeyBoardShowing", "pwd"));
        assertEquals(0, keys("完成").size());

        // Starting a keyboard does not hide the others, so both are showing until
        // StopPassGuardKeyBoardAllExceptID hides all but pwd2.
        exec("StartPassGuardKeyBoard", "pwd");
        exec("StartPassGuardKeyBoard", "pwd2");
        exec("StopPassGuardKeyBoardAllExceptID", "pwd2");
        assertEquals("false", exec("isKeyBoardShowing", "pwd"));
        assertEquals("true", exec("isKeyBoardShowing", "pwd2"));
        exec("StopPassGuardKeyBoardAll");
        assertEquals("false", exec("hasKeyBoardShowing"));

        exec("StartPassGuardKeyBoard", "pwd");
        keys("完成").get(0).performClick();
        assertEquals("false", exec("isKeyBoardShowing", "pwd"));
        assertEquals(0, keys("完成").size());
    }

    @Test
    public void typedInputLeavesOnlyMaskedAndEncrypted() throws Exception {
        // Six characters with both letters and digits, so the mask is "******", the length is 6
        // and the rule passes.
        type("pwd", "abc123");
        assertEquals("******", exec("getText", "pwd"));
        assertEquals("6", exec("getOutput3", "pwd"));
        assertEquals("true", exec("checkMatch", "pwd"));
        // Decrypting with the same transformation and the SHA-256 of KEY proves that getOutput0
        // carries the typed input and nothing else.
        Cipher cipher = Cipher.getInstance("AES");
        byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] input = cipher.doFinal(Base64.getDecoder().decode(exec("getOutput0", "pwd")));
        assertEquals("abc123", new String(input, "UTF-8"));

        // Delete turns "abc123" into "abc12", length 5. With a cap of 8, typing "defg" accepts d,
        // e and f, and g is dropped, giving 8.
        keys("删除").get(0).performClick();
        assertEquals("5", exec("getOutput3", "pwd"));
        exec("setMaxLength", "pwd", 8);
        type("pwd", "defg");
        assertEquals("8", exec("getOutput3", "pwd"));
    }

    @Test
    public void validatePwdParamsNeedsInput() throws Exception {
        // The test expects "2" when pwd has no input and "1" once it holds one character.
        assertEquals("2", exec("validatePwdParams", "pwd"));
        type("pwd", "a");
        assertEquals("1", exec("validatePwdParams", "pwd"));
    }

    @Test
    public void validateSetPwdParamsOutcomes() throws Exception {
        // Traced codes: pwd empty gives "2". pwd "abc", which fails the rule, gives "3". pwd
        // "abc123" with pwd2 empty gives "4". pwd2 "abc124", which differs, gives "5". The delete
        // then hits pwd2's keyboard, the only one attached, and the added "3" makes both "abc123",
        // giving "1".
        assertEquals("2", exec("validateSetPwdParams", "pwd", "pwd2"));
        type("pwd", "abc");
        assertEquals("3", exec("validateSetPwdParams", "pwd", "pwd2"));
        type("pwd", "123");
        assertEquals("4", exec("validateSetPwdParams", "pwd", "pwd2"));
        type("pwd2", "abc124");
        assertEquals("5", exec("validateSetPwdParams", "pwd", "pwd2"));
        keys("删除").get(0).performClick();
        type("pwd2", "3");
        assertEquals("1", exec("validateSetPwdParams", "pwd", "pwd2"));
    }

    @Test
    public void ruleNeedsSixCharactersWithALetterAndADigit() throws Exception {
        // "abc12" has five characters, one short of six, and "abcdef" has no digit, so both fail
        // the rule.
        type("pwd", "abc12");
        assertEquals("false", exec("checkMatch", "pwd"));
        type("pwd2", "abcdef");
        assertEquals("false", exec("checkMatch", "pwd2"));
    }

    @Test
    public void unknownActionSendsNothing() throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        // An unknown action makes execute return false and send nothing, unlike the Security
        // plugin, which reports an error.
        assertFalse(plugin.execute("getOutput1", new JSONArray(), callback));
        assertTrue(callback.results.isEmpty());
    }
}
