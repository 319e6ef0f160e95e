package com.alnevia.drdapp.plugins.security;

import com.alnevia.drdapp.utils.PasswordUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Security extends CordovaPlugin {
    // constants
    private static final String CRYPT = "crypt";
    private static final String VERIFY = "verify";

    /**
     * Executes the request.
     *
     * @param action the action to execute.
     * @param args the exec() arguments.
     * @param callbackContext the callback context used when calling back into JavaScript.
     * @return whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;

        // The password is read before the action is checked, so any call, even an unsupported one,
        // with an empty args array throws JSONException instead of reaching the error callback.
        String password = args.getString(0);
        if (CRYPT.equals(action)) {
            String hashed = PasswordUtil.generate(password);
            callbackContext.success(hashed);
            result = true;
        }
        else if (VERIFY.equals(action)) {
            String hashed = args.getString(1);
            // Both outcomes go to success: "1" means a match and "2" a mismatch; the error
            // callback is never used for a wrong password.
            if (PasswordUtil.verify(password, hashed)) {
                callbackContext.success("1");
            }
            else {
                callbackContext.success("2");
            }
            result = true;
        }
        else  {
            // Unsupported action
            callbackContext.error("Security." + action + " is not a supported function.");
        }

        // Stays false only for unsupported actions.
        return result;
    }
}
