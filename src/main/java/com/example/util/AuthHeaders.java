/*
 * Decodes a Base64 string to UTF-8 text, through one static method on a class that cannot be
 * instantiated.
 */
package com.example.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AuthHeaders {

    private AuthHeaders() {
    }

    public static String decode(String encoded) {
        // The basic decoder throws IllegalArgumentException for input that is not valid Base64.
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
