package com.arcsoft.closeli.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks for what the user types into account fields (e-mail, password).
 */
public class InputUtils {
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /** True when any character needs more than one byte (outside ASCII). */
    public static boolean hasMultiByteChars(String text) {
        return indexOfMultiByteChar(text) >= 0;
    }

    /** Where the first character that needs more than one byte starts, or -1. */
    public static int indexOfMultiByteChar(String text) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                return i;
            }
        }
        return -1;
    }

    /** Passwords take visible ASCII characters: letters, digits and symbols, no spaces. */
    public static boolean isAllowedPasswordChar(char c) {
        return c >= 0x21 && c <= 0x7E;
    }

    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * After the account e-mail was changed (and saved as ".username"), the login page is offered
     * the new address.
     */
    public static void onEmailChanged(Context context) {
        if (context == null) {
            return;
        }
        PrefsHelper prefs = PrefsHelper.getInstance(context, "GeneralInfo");
        String email = prefs.getString(".username", "");
        if (!TextUtils.isEmpty(email)) {
            prefs.putString(".LoginWith", email).commit();
        }
    }
}
