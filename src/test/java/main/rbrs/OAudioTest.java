/*
 * Robolectric tests that drive the static audio player and check each shadow player's source, play
 * state, looping, position and volume. All this state is static, so each test first resets the
 * globals and stops every channel. Fades advance one step per Update call, and playback time
 * advances only through the main looper.
 */
package main.rbrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import es7xa.rt.XVal;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OAudioTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Every source reports a 1000 ms duration with no preparation delay, so a sound idled past
		// 1000 ms has ended.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// The trailing separator matters because storage appends names straight onto this path.
		XGameValue.GamePath = folder.getRoot().getPath() + File.separator;
		XGameValue.isNew = false;
		XGameValue.system = new XSystem();
		XGameValue.stos = new XStorage();
		OAudio.StopSE();
		OAudio.StopVoice();
		OAudio.StopBGS();
		OAudio.StopBGM();
		// Clearing the remembered names keeps one test's start from counting as the same track as
		// an earlier test's.
		OAudio.PlayBGM = "";
		OAudio.PlayBGS = "";
		// Old-format playback is expected to read the name plus "0". The voice test reads the bare
		// name.
		for (String name : new String[] {"se0", "voice", "bgs0", "bgm0"}) {
			folder.newFile(name);
		}
	}

	/**
	 * Only the looper clock moves the shadow players' positions forward.
	 */
	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Fails if left and right differ, so every volume check also proves equal balance.
	 */
	private static float volume(MediaPlayer player) {
		assertEquals(shadowOf(player).getLeftVolume(), shadowOf(player).getRightVolume(), 0f);
		return shadowOf(player).getLeftVolume();
	}

	@Test
	public void soundEffectPlaysOldDataAtScaledVolumeUntilStopped() {
		// 80 percent of a 50 percent system volume: 0.8 * 0.5 = 0.4.
		XGameValue.system.SeV = 50;
		OAudio.PalyerSE("se", 80);
		assertEquals(DataSource.toDataSource(XGameValue.GamePath + "se0"), shadowOf(OAudio.SE).getDataSource());
		assertTrue(OAudio.SE.isPlaying());
		assertEquals(0.4f, volume(OAudio.SE), 1e-6f);

		OAudio.StopSE();
		assertFalse(OAudio.SE.isPlaying());
	}

	@Test
	public void voicePlaysNewDataFromTheStorageDescriptor() {
		XGameValue.isNew = true;
		OAudio.PalyerVoice("voice", 100);
		assertEquals(DataSource.toDataSource(XGameValue.stos.getfd("voice")), shadowOf(OAudio.Voice).getDataSource());
		assertTrue(OAudio.Voice.isPlaying());

		// No such file exists, so getfd gives null and the channel must stay silent.
		OAudio.PalyerVoice("missing", 100);
		assertFalse(OAudio.Voice.isPlaying());
	}

	@Test
	public void bgsLoopsKeepsPlayingOnTheSameNameAndFadesOut() {
		OAudio.StartBGS("bgs", 100);
		assertTrue(OAudio.BGS.isLooping());
		idle(500);

		// Restarting the playing name only resets the volume, even when repeated, and leaves BgsV
		// at 100.
		OAudio.StartBGS("bgs", 50);
		OAudio.StartBGS("bgs", 50);
		assertTrue(OAudio.BGS.isPlaying());
		assertTrue(OAudio.BGS.getCurrentPosition() >= 500);
		assertEquals(0.5f, volume(OAudio.BGS), 1e-6f);
		assertEquals(100, XGameValue.system.BgsV);

		// A 1-second fade spans XVal.FPS updates. At 30 of 60 the volume is 0.5 * (1 - 30/60) =
		// 0.25.
		OAudio.BgsFade(1);
		for (int i = 1; i < XVal.FPS; i++) {
			OAudio.Update();
			if (i == XVal.FPS / 2) {
				assertEquals(0.25f, volume(OAudio.BGS), 1e-6f);
			}
		}
		// After 59 updates it still plays, and the 60th ends the fade and stops it.
		assertTrue(OAudio.BGS.isPlaying());
		OAudio.Update();
		assertFalse(OAudio.BGS.isPlaying());
	}

	@Test
	public void bgmFadesLinearlyFromTheLastVolumeAndTheSameNameCancelsTheFade() {
		OAudio.StartBGM("bgm", 80);
		assertTrue(OAudio.BGM.isLooping());
		OAudio.BgmFade(1);
		for (int i = 0; i < XVal.FPS / 2; i++) {
			OAudio.Update();
		}
		assertEquals(0.4f, volume(OAudio.BGM), 1e-6f);

		// The same name cancels the fade, and one Update restores 0.8.
		OAudio.StartBGM("bgm", 80);
		OAudio.Update();
		assertEquals(0.8f, volume(OAudio.BGM), 1e-6f);

		OAudio.BgmFade(1);
		for (int i = 0; i < XVal.FPS; i++) {
			OAudio.Update();
		}
		assertFalse(OAudio.BGM.isPlaying());
	}

	@Test
	public void audioStartResumesOnlyWhatHasNotFinished() {
		OAudio.PalyerSE("se", 100);
		// Idling 1500 ms lets the 1000 ms effect finish.
		idle(1500);
		OAudio.PalyerVoice("voice", 100);
		OAudio.StartBGS("bgs", 100);
		OAudio.StartBGM("bgm", 100);

		OAudio.AudioStop();
		for (MediaPlayer player : new MediaPlayer[] {OAudio.SE, OAudio.Voice, OAudio.BGS, OAudio.BGM}) {
			assertFalse(player.isPlaying());
		}

		OAudio.AudioStart();
		assertFalse(OAudio.SE.isPlaying());
		assertTrue(OAudio.Voice.isPlaying());
		assertTrue(OAudio.BGS.isPlaying());
		assertTrue(OAudio.BGM.isPlaying());
	}

	@Test
	public void xorTakesTheKeyBlockByBlockAndTheTailFromItsStart() {
		byte[] source = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
		byte[] key = {16, 32, 64, 127};
		// The key is 4 bytes with block size 4. Byte 4 uses key[0]. In the 2-byte tail, byte 8
		// uses key[0] and byte 9 uses key[1]. Applying it twice restores the source.
		byte[] once = OAudio.XOR(source, new byte[10], key, 4);
		assertEquals((byte) (5 ^ 16), once[4]);
		assertEquals((byte) (9 ^ 16), once[8]);
		assertEquals((byte) (10 ^ 32), once[9]);
		assertArrayEquals(source, OAudio.XOR(once, new byte[10], key, 4));
		// A zero size causes an integer division or remainder by zero.
		assertThrows(ArithmeticException.class, () -> OAudio.XOR(source, new byte[10], key, 0));
	}
}
