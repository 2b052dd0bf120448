/*
 * Checks login input locally: an e-mail address must match a user@domain pattern within per-part
 * length limits, and a password must use only letters, digits, space and ASCII punctuation and be
 * 6 to 32 characters long.
 */
package com.obsatro.mydrive.authentication.businessLogic;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

/**
 * Collection of helper methods to validate the login data.
 */
public final class Validator {

    private static final String USER_REGULAR_EXPRESSION = "^[_a-z0-9-\\+#$%'*+\\-/=?^_`{|}~]+(\\.[_a-z0-9-#$%'*+\\-/=?^_`{|}~]+)*";
    private static final String DOMAIN_REGULAR_EXPRESSION = "[a-z0-9-\\-_+*]+(\\.[a-z0-9\\-_+*]+)*(\\.[a-z0-9\\-_+*]{1,})$";
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9 !\"#$%&'()*+,-./:;<=>\\\\?@\\[\\]^_`\\{|\\}~]*$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("(?i)" + USER_REGULAR_EXPRESSION + "@" + DOMAIN_REGULAR_EXPRESSION);
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int PASSWORD_MAXIMUM_LENGTH = 32;
    private static final int USERNAME_MAXIMUM_LENGTH = 64;
    private static final int DOMAIN_MAXIMUM_LENGTH = 255;

    private Validator() {
        /* do nothing */
    }

    public static boolean isValidEmailAddress(@NonNull final String email) {
        // Neither part of the pattern allows @, so an address with two @ fails the match;
        // parts.length is checked first so parts[1] is never read out of range.
        final String[] parts = email.split("@");
        return parts.length > 1
                && EMAIL_PATTERN.matcher(email).matches()
                && parts[0].length() <= USERNAME_MAXIMUM_LENGTH
                && parts[1].length() <= DOMAIN_MAXIMUM_LENGTH;
    }

    public static boolean isValidPassword(@NonNull final String password) {
        final int passwordLength = password.length();
        // Since the pattern admits only ASCII, length equals the character count, e.g. a
        // 5-character password fails and a 6-character one passes.
        return PASSWORD_PATTERN.matcher(password).matches()
                && passwordLength >= PASSWORD_MINIMUM_LENGTH
                && passwordLength <= PASSWORD_MAXIMUM_LENGTH;
    }
}
