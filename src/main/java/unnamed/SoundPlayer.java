/*
 * Keeps one effect player and one music player, each built from a whole resource read into memory,
 * then realized and prefetched. prepareSfx deallocates the music player and prepareMusic the
 * effect player, and main calls prepareSfx before play and prepareMusic before the title. Playback
 * is skipped unless enabled, which the constructor sets from the saved volume, and media errors
 * are ignored.
 */
package unnamed;

import ZalraTix.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
	public Player sfxPlayer;
	public Player musicPlayer;
	public int volumeLevel;
	public boolean enabled;
	public byte[] sfxData;
	public byte[] musicData;


	public final void setVolumeLevel(int level) {
		volumeLevel = level;
	}

	public final void replaySfx() {
		if (!enabled)
			return;

		try {
			sfxPlayer.stop();
			sfxPlayer.start();
		} catch (MediaException local_MediaException) {
		}

	}

	public final void playMusic() {
		if (!enabled)
			return;
		try {
			musicPlayer.start();
		} catch (MediaException local_MediaException) {
		}
	}

	public final void stopMusic() {
		try {
			musicPlayer.stop();
		} catch (MediaException local_MediaException) {
		}

	}

	public final byte[] readResource(String file) throws Exception {
		InputStream is = getClass().getResourceAsStream(file);
		// Reads byte by byte into a buffer that starts at 4096 bytes and grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		int bytesRead;
		while ((bytesRead = is.read()) != -1) {
			baos.write(bytesRead);
		}
		is.close();
		byte[] data = baos.toByteArray();
		baos.close();
		return data;
	}

	// sound
	public final byte[] getMusicData() throws Exception {
		// A non-empty cached array is returned as is; otherwise the resource is read again on each
		// call.
		if (musicData != null && musicData.length > 0) {
			return musicData;
		}
		return readResource("/Ghostbusters.mid");
	}

	public final byte[] getSfxData() throws Exception {
		if (sfxData != null && sfxData.length > 0) {
			return sfxData;
		}
		return readResource("/SFX_Shot.wav");
	}

	public final void prepareSfx() {
		try {
			if (musicPlayer != null)
				musicPlayer.deallocate();
			sfxPlayer = Manager.createPlayer(new ByteArrayInputStream(getSfxData()), "audio/x-wav");
			sfxPlayer.realize();
			sfxPlayer.prefetch();
		} catch (java.io.IOException local_IOException) {
		} catch (MediaException local_MediaException) {
		} catch (RuntimeException local_RuntimeException) {
			// Unchecked exceptions reach the caller while checked ones are dropped, leaving the
			// earlier player in the field.
			throw local_RuntimeException;
		} catch (Exception local_Exception) {
		}

	}

	public final void prepareMusic() {

		try {
			if (sfxPlayer != null)
				sfxPlayer.deallocate();
			musicPlayer = Manager.createPlayer(new ByteArrayInputStream(getMusicData()), "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
		} catch (java.io.IOException local_IOException) {
		} catch (MediaException local_MediaException) {
		} catch (RuntimeException local_RuntimeException) {
			throw local_RuntimeException;
		} catch (Exception local_Exception) {
		}

	}

	public SoundPlayer(main game) {
		prepareMusic();
		volumeLevel = 0;
		// Runs after main.openStore, so a fresh settings record with volume 1 turns sound on and a
		// stored 0 turns it off.
		if (game.getSavedVolume() > 0)
			enabled = true;
		else
			enabled = false;
	}
}
