package com.quavitec.util;

import java.security.SecureRandom;

/**
 * Random codes, such as the SMS verification code the app sends and then checks itself.
 */
public final class RandomUtil {

    private static final SecureRandom random = new SecureRandom();

    private RandomUtil() { }

    /**
     * A string of length decimal digits.
     */
    public static String randomString(int length) {
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            code.append(random.nextInt(10));
        return code.toString();
    }
}
