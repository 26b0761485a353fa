/*
 * Checks PlatformUtils under Robolectric: the platform name is read from a bundled asset and
 * becomes an empty string when the context's AssetManager has no assets, and both digest helpers
 * return lowercase hex text.
 */
package com.jalbedex.platform;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

    @Test
    public void platformNameComesFromTheLuaAsset() {
        assertEquals("gaon", PlatformUtils.getPlatformName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void platformNameIsEmptyWithoutTheAsset() {
        // Wrapping the real application keeps every other call intact, while getAssets returns a
        // newly constructed AssetManager with no asset paths added, so no asset file can be found.
        ContextWrapper bare = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                try {
                    return AssetManager.class.getConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        assertEquals("", PlatformUtils.getPlatformName(bare));
    }

    @Test
    public void digestsAreLowercaseHex() throws Exception {
        // The expected strings are 32 and 40 hex characters long, the sizes of 128-bit MD5 and
        // 160-bit SHA-1 output, so a dropped leading zero or uppercase digits would fail here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PlatformUtils.str2Md5("abc"));
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                PlatformUtils.HmacSHA1Encrypt("The quick brown fox jumps over the lazy dog", "key"));
    }
}
