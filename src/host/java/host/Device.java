package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.AmrEncoder;

/**
 * The device, on Robolectric's shadows: a camera, the other apps that take, pick and crop pictures
 * (the start's "answer" plays them), a speaker that plays any existing file, the AMR encoder
 * stand-in (standin.AmrEncoder) registered as the device's codec, and the permission screen.
 */
public class Device {

    /**
     * The permission screen's answer to the activity's latest request, handed back the way Android
     * does: grant grants them all; deny and never refuse those not yet granted, never with "don't
     * ask again".
     */
    public static void answerPermissions(Activity activity, String answer) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (answer.equals("grant")) {
                shadowOf(app).grantPermissions(permission);
            } else if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
            }
            results[i] = app.checkSelfPermission(permission);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    public static final String CROP = "com.android.camera.action.CROP";

    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, CROP}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.android.gallery3d";
            app.activityInfo.name = action;
            pm.addResolveInfoForIntent(new Intent(action), app);
        }

        MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(AmrEncoder.NAME)
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).setIsEncoder(true).build())
                .build());
        ShadowMediaCodec.addEncoder(AmrEncoder.NAME,
                new ShadowMediaCodec.CodecConfig(AmrEncoder.PCM_FRAME_BYTES, AmrEncoder.AMR_FRAME_BYTES, AmrEncoder::encode));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new File((String) ReflectionHelpers.getField(source, "dataSource")).exists()
                ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
    }
}
