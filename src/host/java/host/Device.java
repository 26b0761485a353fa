package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import standin.AmrEncoder;

/**
 * The device, on Robolectric's shadows: a camera, the other apps that take, pick and crop pictures
 * (the start's "answer" plays them), the AMR encoder stand-in (standin.AmrEncoder) registered as
 * the device's codec, and the permission screen. The microphone and the speaker are shadows that
 * robolectric.properties registers for the start and the tests alike.
 */
public class Device {

    /**
     * The permission screen's answer to the activity's latest request, handed back the way Android
     * does: grant grants them all; deny and never refuse those not yet granted, never with "don't
     * ask again".
     */
    public static void answerPermissions(Activity activity, String answer) {
        // Each permission's result is read back after the answer, so one the app already held
        // reports granted even when the answer is deny or never.
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (answer.equals("grant")) {
                shadowOf(app).grantPermissions(permission);
            } else if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // With deny the app may still show a rationale and ask again; with never the
                // rationale flag is false while the permission stays refused, which is how an app
                // tells "don't ask again".
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
            }
            results[i] = app.checkSelfPermission(permission);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // That "who" prefix makes Activity route the result to onRequestPermissionsResult rather
        // than onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    public static final String CROP = "com.android.camera.action.CROP";

    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // One resolvable handler per action, so resolveActivity and queryIntentActivities find
        // another app for the camera, the gallery and the crop screen; the action doubles as a
        // distinct activity name.
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, CROP}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.android.gallery3d";
            app.activityInfo.name = action;
            pm.addResolveInfoForIntent(new Intent(action), app);
        }

        // AMR-NB at 8000 Hz, mono; the codec list must carry this capability, or a lookup for an
        // AMR encoder finds nothing.
        MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(AmrEncoder.NAME)
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).setIsEncoder(true).build())
                .build());
        // The shadow codec hands the app's input and output buffers, in these frame sizes, to
        // AmrEncoder.encode.
        ShadowMediaCodec.addEncoder(AmrEncoder.NAME,
                new ShadowMediaCodec.CodecConfig(AmrEncoder.PCM_FRAME_BYTES, AmrEncoder.AMR_FRAME_BYTES, AmrEncoder::encode));
    }

    /**
     * The AMR-NB single-channel file magic; the speaker subtracts its length when it counts
     * frames.
     */
    private static final String AMR_HEADER = "#!AMR\n";
    /**
     * Each AMR frame holds 20 ms of sound, so 1000 ms makes 50 frames.
     */
    private static final int FRAME_MILLIS = 20;

    /**
     * The microphone: it hears silence. On stop the recorder writes the time it recorded, by the
     * clock the app reads, to its output file as AMR-NB frames, encoded by the device's AMR codec.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Same clock that stop reads, so the frame count is the wall time between start and
            // stop.
            startedAt = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            ByteBuffer silence = ByteBuffer.allocate(AmrEncoder.PCM_FRAME_BYTES);
            ByteBuffer frame = ByteBuffer.allocate(AmrEncoder.AMR_FRAME_BYTES);
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR_HEADER.getBytes(StandardCharsets.US_ASCII));
                // Only whole frames count: 1030 ms recorded writes 51 frames, and under 20 ms
                // writes the header alone.
                for (long t = startedAt + FRAME_MILLIS; t <= System.currentTimeMillis(); t += FRAME_MILLIS) {
                    // Both buffers are cleared each round because encode moves their positions;
                    // the silence stays all zero.
                    silence.clear();
                    frame.clear();
                    AmrEncoder.encode(silence, frame);
                    // Only the bytes the encoder produced, up to the frame's position, are
                    // written.
                    out.write(frame.array(), 0, frame.position());
                }
            } catch (IOException e) {
                throw new RuntimeException("stop failed.", e);
            }
        }
    }

    /**
     * The speaker: it plays an existing file for the time of its AMR frames and says when it
     * starts and stops; a missing file fails as Android's player fails.
     */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            File file = new File(path);
            if (!file.isFile()) {
                // Same message and type as Android's player, so the app's error handling sees what
                // it would on a device.
                throw new FileNotFoundException(path + ": open failed: ENOENT (No such file or directory)");
            }
            // Math.max keeps a file shorter than the header at zero frames; a header plus 50
            // frames plays for 1000 ms.
            long frames = Math.max(0, file.length() - AMR_HEADER.length()) / AmrEncoder.AMR_FRAME_BYTES;
            // The info is added before super.setDataSource, which looks up the media info for this
            // data source.
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) frames * FRAME_MILLIS, 0));
            this.path = path;
            super.setDataSource(path);
        }

        @Override
        public void doStart() {
            // Logged only on the change from silent to playing, so a repeated start prints
            // nothing.
            if (!isReallyPlaying()) {
                Log.i("Speaker", "playing " + path + " (" + getDurationRaw() + " ms)");
            }
            super.doStart();
        }

        @Override
        public void doStop() {
            // Logged only when something was playing.
            if (isReallyPlaying()) {
                Log.i("Speaker", "stopped " + path);
            }
            super.doStop();
        }
    }
}
