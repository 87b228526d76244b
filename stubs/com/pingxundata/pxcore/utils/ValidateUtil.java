// Stand-in for the pxcore library's input checks (not served by any registry).
package com.pingxundata.pxcore.utils;

public final class ValidateUtil {

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }
}
