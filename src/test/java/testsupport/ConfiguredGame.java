/*
 * Builds the game activity with one asset replaced. Each getAssets call writes config into a new
 * temporary zip as assets/config/base_config.properties, then returns a new AssetManager over the
 * app's own package followed by that zip.
 */
package testsupport;

import android.content.res.AssetManager;

import com.jalbedex.x3dgame.MainActivity;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game, with config/base_config.properties replaced by the text in config.
 */
public class ConfiguredGame extends MainActivity {

    /**
     * Must be set before the activity is built, as newline-separated properties; it is written as
     * UTF-8, and a null value makes getAssets throw.
     */
    public static String config;

    @Override
    public AssetManager getAssets() {
        try {
            // The zip is written and closed before it is added, so the AssetManager reads a
            // complete archive.
            File overlay = File.createTempFile("config", ".zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(overlay))) {
                zip.putNextEntry(new ZipEntry("assets/config/base_config.properties"));
                zip.write(config.getBytes(StandardCharsets.UTF_8));
            }
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            // The overlay is added after the package path; the tests expect its
            // base_config.properties to be the one the game reads.
            for (String path : new String[] {getPackageResourcePath(), overlay.getPath()}) {
                // addAssetPath is not public API, so it is called by reflection.
                ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, path));
            }
            return assets;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
