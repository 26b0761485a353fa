package standin;

import java.nio.ByteBuffer;

/**
 * Stand-in for the device's AMR-NB encoder, which the host registers with Robolectric's media
 * codec shadows so that AmrInputStream finds one. It does not compress speech: each 20 ms frame
 * of 8 kHz 16-bit PCM becomes one 12.2 kbit/s AMR frame, its header and a zero payload.
 */
public class AmrEncoder {

    public static final String NAME = "standin.amrnb.encoder";
    public static final int PCM_FRAME_BYTES = 320;
    public static final int AMR_FRAME_BYTES = 32;

    private static final byte MODE_12_2_HEADER = 0x3C;

    public static void encode(ByteBuffer pcm, ByteBuffer amr) {
        while (pcm.hasRemaining() && amr.remaining() >= AMR_FRAME_BYTES) {
            pcm.position(Math.min(pcm.limit(), pcm.position() + PCM_FRAME_BYTES));
            amr.put(MODE_12_2_HEADER);
            amr.put(new byte[AMR_FRAME_BYTES - 1]);
        }
    }
}
