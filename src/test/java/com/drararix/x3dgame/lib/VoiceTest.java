/*
 * Covers the game library's voice helpers. SoundRecorderHelper records to an AMR file, reports its
 * name and length to the game and plays it back. IflytekSoundRecorderHelper writes AMR while
 * feeding a recognizer and sends the game the recognized text in arrival order. Results are read
 * from the last message the game received. Static helper fields are reset or read through
 * ReflectionHelpers, so their state can carry over from one test to the next.
 */
package com.drararix.x3dgame.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.media.MediaPlayer;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jalbedex.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import host.Device;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final MainActivity game = Game.start().get();
    /**
     * The game's cache directory is the root under which record/local holds the files.
     */
    private final String path = game.getCacheDir().getPath();

    /**
     * Returns an empty string when the game has received nothing yet.
     */
    private static String last() {
        List<String> messages = Game.unity();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    @Test
    public void recordingIsNamedAndTimedThenPlayed() throws Exception {
        SoundRecorderHelper.startRecord(path);
        // Sleeping a second gives at least a second of audio, which the length check below relies
        // on.
        Thread.sleep(1000);
        SoundRecorderHelper.stopRecord();
        shadowMainLooper().idle();
        assertTrue(last(), last().matches("GameMain.SoundRecorderHelper_OnRecordFinish record_android_\\d+\\.amr@\\d+"));

        // The message payload is name@seconds, so the file name lies between the first space and
        // the '@'.
        String name = last().substring(last().indexOf(' ') + 1, last().indexOf('@'));
        int seconds = Integer.parseInt(last().substring(last().indexOf('@') + 1));
        byte[] amr = Files.readAllBytes(new File(path, "record/local/" + name).toPath());
        // Each file starts with the six-byte "#!AMR\n" header.
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(amr, 6));
        assertEquals(0, (amr.length - 6) % 32);
        // Each 32-byte frame is taken as 20 ms. For example, 1606 bytes gives (1600 / 32) * 20 =
        // 1000 ms.
        int millis = (amr.length - 6) / 32 * 20;
        // The audio must be at least 1000 ms long and within a second of the reported seconds.
        assertTrue(millis + " ms", millis >= 1000 && Math.abs(millis - seconds * 1000) < 1000);

        SoundRecorderHelper.playRecord(name, path + "/record/local");
        MediaPlayer player = ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "mPlayer");
        assertTrue(player.isPlaying());
        assertEquals(millis, player.getDuration());
        // Playing the same record again while it plays stops the first player.
        SoundRecorderHelper.playRecord(name, path + "/record/local");
        assertFalse(player.isPlaying());
        // The field is read again, so endRecord is checked against the player the field holds at
        // that point.
        player = ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "mPlayer");
        SoundRecorderHelper.endRecord();
        assertFalse(player.isPlaying());
    }

    /** A fresh speech helper in file mode under path. */
    private void speechInFileMode() {
        Device.install();
        // Clearing pathName before init and SetPath puts the helper in file mode with this test's
        // path.
        ReflectionHelpers.setStaticField(IflytekSoundRecorderHelper.class, "pathName", null);
        IflytekSoundRecorderHelper.init(game);
        IflytekSoundRecorderHelper.SetPath(path);
    }

    @Test
    public void speechIsTurnedIntoAmrAndTextInArrivalOrder() throws Exception {
        speechInFileMode();
        // Init creating the speech utility is seen only through the log.
        assertTrue(Game.logged("SpeechCloud", "createUtility appid=YOUR_XF_APPID"));
        IflytekSoundRecorderHelper.VoiceStart();
        Game.await(() -> Game.logged("SpeechCloud", "listening"));
        // Two results are fed in order, and the finish message must carry them joined as one text.
        SpeechRecognizer.recognize("안녕");
        SpeechRecognizer.recognize("하세요");
        Thread.sleep(300);
        IflytekSoundRecorderHelper.VoiceStop();
        Game.await(() -> last().startsWith("GameMain.IflytekVoiceHelper_OnVoiceFinish"));

        // The payload splits on '@'. Part 0 is the AMR file name and part 2 is the joined text.
        String[] parts = last().substring("GameMain.IflytekVoiceHelper_OnVoiceFinish ".length()).split("@");
        assertEquals("안녕하세요", parts[2]);
        byte[] amr = Files.readAllBytes(new File(path, "record/local/" + parts[0]).toPath());
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(amr, 6));
        // The file must hold at least one whole frame after the header.
        assertTrue(amr.length > 6);
        assertEquals(0, (amr.length - 6) % 32);
    }

    @Test
    public void cancelSendsNothingAndAnErrorSendsError() throws Exception {
        speechInFileMode();
        IflytekSoundRecorderHelper.VoiceStart();
        Game.await(() -> Game.logged("SpeechCloud", "listening"));
        // Cancelling before stopping means nothing, neither file nor text, reaches the game.
        IflytekSoundRecorderHelper.VoiceCancel();
        IflytekSoundRecorderHelper.VoiceStop();
        Thread.sleep(300);
        shadowMainLooper().idle();
        assertTrue(Game.unity().isEmpty());

        // A recognizer error sends "error" as the whole payload.
        IflytekSoundRecorderHelper.mRecoListener.onError(new SpeechError(10118, "no speech"));
        assertEquals("GameMain.IflytekVoiceHelper_OnVoiceFinish error", last());
    }

    @Test
    public void withoutAPathTheTextGoesToTheOtherVoiceHelper() {
        // With recording off and earlier results cleared, a final result goes to the WXVoiceHelper
        // message instead.
        ReflectionHelpers.setStaticField(IflytekSoundRecorderHelper.class, "mIsRecord", false);
        IflytekSoundRecorderHelper.mIatResults.clear();
        IflytekSoundRecorderHelper.mRecoListener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"네\"}]}]}"), true);
        assertEquals("GameMain.WXVoiceHelper_OnVoiceFinish 네", last());
    }
}
