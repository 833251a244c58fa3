/*
 * Maps numeric error codes to localized strings from the app's resources. getErrorMessage is the
 * same lookup with no fallback resource. getErrorMessageWithResId uses resId for any code not
 * listed, and returns an empty string when the code is unknown and resId is 0.
 */
package com.arcsoft.closeli.purchase;

import android.content.Context;

import com.arcsoft.closeli.utils.AccountSettings;
import com.pixplus.aws.R;

public class ErrorMessages {
    /**
     * Passing 0 as resId means unlisted codes give an empty string rather than a fallback message.
     */
    public static String getErrorMessage(Context context, int errCode) {
        return getErrorMessageWithResId(context, errCode, 0);
    }

    public static String getErrorMessageWithResId(Context context, int errCode, int resId) {
        // Stays empty unless a case or the fallback resource sets it, so callers never get null.
        String msgstr = "";
        switch (errCode) {
            // Several codes share one message: 4 and 6, 11011 and 10011, and 11223 and 11224.
            case 4:
            case 6:
                msgstr = context.getString(R.string.login_connect_server_failed_et);
                break;
            case 5:
                msgstr = context.getString(R.string.login_connect_server_timeout_et);
                break;
            case 10001:
                msgstr = context.getString(R.string.login_server_busy_et);
                break;
            case 11011:
            case 10011:
                msgstr = context.getString(R.string.register_invalid_email_ed);
                break;
            case 11205:
                msgstr = context.getString(R.string.login_user_not_exist_ed);
                break;
            case 11222:
                msgstr = context.getString(R.string.login_password_incorrect_et);
                break;
            case 11223:
            case 11224:
                // The minimum and maximum from AccountSettings are passed as format arguments.
                msgstr = context.getString(R.string.register_wrong_pw_length_ed, new Object[]{Integer.valueOf(AccountSettings.getMinPasswordLength()), Integer.valueOf(AccountSettings.getMaxPasswordLength())});
                break;
            case 11228:
                msgstr = context.getString(R.string.forget_password_reset_pw_et);
                break;
            default:
                // Example: errCode 999 with resId 0 returns "", while the same code with a nonzero
                // resId returns that resource's string.
                if (resId != 0) {
                    msgstr = context.getString(resId);
                    break;
                }
                break;
        }
        return msgstr;
    }
}
