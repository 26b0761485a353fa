package com.minozo.sgkoreasdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.minozo.sgkoreasdk.api.SGKoreaSDK;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signs what is sent to the payment-check server and checks the stores' purchase signatures.
 */
public class AppSecurity {

    /**
     * The sign of a sign string: its MD5 digest in lowercase hex.
     */
    public static String encryptTest(String signStr) {
        try {
            // UTF-8 bytes, so non-ASCII text gives the same digest on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signStr.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, giving 32 hex characters; byte 0x0a becomes
                // "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The payment-check server's address, from the app's settings.
     */
    public static String getUrl() {
        return ConfigUtils.getMetaValue(SGKoreaSDK.getSDKInstance().getContext(), "pay_verify_url");
    }

    /**
     * Google Play signs the purchase JSON with SHA1withRSA.
     */
    public static boolean verifyGooglePurchase(String base64PublicKey, String signedData, String signature) {
        return verify(base64PublicKey, signedData, signature, "SHA1withRSA");
    }

    /**
     * ONE store signs the purchase data with SHA512withRSA.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        return verify(base64PublicKey, signedData, signature, "SHA512withRSA");
    }

    private static boolean verify(String base64PublicKey, String signedData, String signature, String algorithm) {
        // A null or empty key, data or signature fails the check at once.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is Base64 of an X.509 public key; bad Base64 or a malformed key goes to the
            // catch and returns false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(key);
            // Verified as UTF-8 bytes, so it must be exactly the string the store signed.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            SDKUtils.showLog("signature check failed : " + e);
            return false;
        }
    }
}
