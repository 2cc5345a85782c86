package com.example.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The backend's addresses and API key. All but APP_LIST_URL are kept Base64-encoded;
 * the callers pass them through {@link AuthHeaders#decode(String)}.
 */
public class ApiConstants {
    /**
     * Every address below is built from this base at class load, so changing it changes all of
     * them.
     */
    public static final String BASE_URL = "http://localhost:18080/api/";

    public static final String SIGN_UP_URL = encode(BASE_URL + "signup");
    public static final String CHANGE_PASSWORD_URL = encode(BASE_URL + "change_password");
    public static final String LOCATION_URL = encode(BASE_URL + "number_name");
    public static final String SEARCH_URL = encode(BASE_URL + "search");
    public static final String IS_REGISTERED_URL = encode(BASE_URL + "is_registered");
    /**
     * Kept plain, so it must not be passed through AuthHeaders.decode.
     */
    public static final String APP_LIST_URL = BASE_URL + "apps";

    /**
     * Encoded like the addresses; callers decode it and send it as the "Bearer" form field.
     */
    public static final String BEARER_TOKEN = encode("teamworkstto-api-key");

    private ApiConstants() {
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
