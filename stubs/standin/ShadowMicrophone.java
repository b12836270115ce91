/*
 * Stand-in for the phone's microphone: Robolectric's MediaRecorder records no sound and writes no
 * file. When a recording stops, this writes to the output file a silent WAV stream (8 kHz, 8-bit,
 * mono) as long as the recording ran, so a saved recording is a real file that plays back. As on a
 * device, the first sound reaches the recorder a moment after start (FIRST_SOUND_MS); a stop
 * before that has no data to write and throws a RuntimeException.
 * Part of the phone stand-in; registered in robolectric.properties.
 */
package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
	private static final int RATE = 8000;
	private static final int FIRST_SOUND_MS = 100;
	private long started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		started = System.currentTimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		if (System.currentTimeMillis() - started < FIRST_SOUND_MS) {
			throw new RuntimeException("stop failed.");
		}
		int samples = (int) ((System.currentTimeMillis() - started) * RATE / 1000);
		// Always a WAV stream, whatever setOutputFormat chose; on a phone, MediaRecorder writes
		// the chosen format.
		ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(samples);
		byte[] silence = new byte[samples];
		Arrays.fill(silence, (byte) 0x80);
		wav.put(silence);
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(wav.array());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
