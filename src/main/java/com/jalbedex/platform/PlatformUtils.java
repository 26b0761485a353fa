/*
 * Static helpers: one reads a channel name from a bundled Lua asset, and two turn input into
 * lowercase hex, an MD5 digest of a string and an HMAC-SHA1 of a value under a key.
 */
package com.jalbedex.platform;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PlatformUtils {




    /**
     * Reads the first line of platform/platform.lua that contains ditch_name after spaces are
     * removed, and returns the text between its first pair of double quotes. For example
     * `ditch_name = "abc",` becomes `ditch_name="abc",` and then "abc". The result is "" when the
     * asset cannot be read or no line matches.
     */
    public static String getPlatformName(Context context) {

        String ditch_name = "";

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("platform/platform.lua"), "UTF-8"));
            String line = "";


            while ((line = br.readLine()) != null) {

                line = line.replaceAll(" ", "");

                if (line.indexOf("ditch_name") != -1) {
                    String[] item = line.split("\"");
                    ditch_name = item[1];
                    break;
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ditch_name;
    }




    public static String str2Md5(String keyWords) {
        String md5Hex = "";
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on other charsets.
            messageDigest.update(keyWords.getBytes());
            byte[] digest = messageDigest.digest();

            StringBuffer sb = new StringBuffer();

            int j;

            for(int i = 0; i < digest.length; ++i) {
                // Makes each byte unsigned and pads it to two digits, giving 32 hex characters: -1
                // becomes 255, then "ff", and 10 becomes "0a".
                j = digest[i];
                if (j < 0) {
                    j += 256;
                }

                if (j < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(j));
                md5Hex = sb.toString();
            }

            return md5Hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return md5Hex;
        }
    }


    // Secret Key 값으로 데이터 HMAC-SHA1 암호화
    public static String HmacSHA1Encrypt(String value, String key) throws Exception {
        // The key and the value are both encoded as UTF-8, and the 20-byte MAC comes back as 40
        // lowercase hex characters.
        String type = "HmacSHA1";
        SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);

        byte[] bytes = mac.doFinal(value.getBytes("UTF-8"));

        return bytesToHexString(bytes).toString();
    }

    // Hmac 실행 후 확인하기 쉬운 String 으로
    public static StringBuilder bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x formats a negative byte by its unsigned value, so -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb;
    }
}
