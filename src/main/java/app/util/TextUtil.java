/*
 * String helpers that capitalize the first character and compute an MD5 hex digest.
 */
package app.util;

import java.security.MessageDigest;
import java.util.Locale;

public class TextUtil {
    public TextUtil() {}

    public String capitalizeFirst(String s) {
        try {
            // "abc" becomes "Abc". Strings of length 0 or 1 are upper-cased whole. A null makes
            // length() throw and is returned through the catch.
            if(s.length() > 1)
                return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
            else
                return s.toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            return s;
        }
    }

    public String computeMd5(String input) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on it.
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught, including on null input.
        return "";
    }
}
