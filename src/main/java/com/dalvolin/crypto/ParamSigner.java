package com.dalvolin.crypto;

import android.util.Base64;

import java.util.Map;

/** Encrypts the parameters with {@link XxteaCipher} under a key derived from the app key and encodes the result. */
public final class ParamSigner {

    public static String sign(Map<String, String> params, String appKey) {
        String body = ParamUtil.toQueryString(params);
        // The app key is prefixed with a fixed salt before it is turned into the cipher key.
        String keyMaterial = "SIGN_KEY_PREFIX" + appKey;
        String key = ParamUtil.normalize(keyMaterial);
        byte[] encrypted = XxteaCipher.encrypt(body, key);
        if (encrypted == null) return null;
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
