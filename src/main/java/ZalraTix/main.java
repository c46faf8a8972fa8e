/*
 * Runs the application: the constructor schedules run on a timer thread. run waits for the strings
 * file name, shows a LoadingScreen and loads the text table. initialize then opens the record
 * store, builds the sound player, game and title screens, and has showMenu wait for loading to
 * reach 100. Three save slots and one settings record live in a record store, addressed through
 * recordIds and copied through the shared saveBuffer and settingsBuffer. startApp and pauseApp
 * forward to the screen held in pausedScreen, using static timestamps that LoadingScreen also
 * reads to drop events closer than MIN_INTERVAL.
 */
package ZalraTix;

import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameClock;
import unnamed.GameScreen;
import unnamed.KeyCanvas;
import unnamed.LoadingScreen;
import unnamed.Pausable;
import unnamed.Platform;
import unnamed.Resources;
import unnamed.Scheduler;
import unnamed.SoundPlayer;
import unnamed.TitleCanvas;

public class main extends MIDlet implements Runnable {
	public Display display;
	public LoadingScreen loadingScreen;
	public TitleCanvas menuScreen;
	public GameScreen gameScreen;
	public SoundPlayer sound;
	public RecordStore recordStore;
	public Resources resources;
	/**
	 * Starts at -1 in the constructor and is replaced by the saved level byte in initialize; a
	 * fresh settings record stores 0xFF, which reads back as -1.
	 */
	public byte difficulty;

	/**
	 * Zero until the first startApp, which is how startApp tells the first launch from a later
	 * call.
	 */
	public static long launchTime;

	/**
	 * Set by LoadingScreen.showNotify to itself and cleared by switchDisplay when the display
	 * leaves it; startApp and pauseApp call it only while it is non-null.
	 */
	public static Pausable pausedScreen;
	public static long lastShowTime;
	public static long lastHideTime;
	public static long lastStartTime;

	public static long lastPauseTime;
	/**
	 * Window in milliseconds within which startApp, pauseApp and LoadingScreen treat a start,
	 * pause, show, hide or switch as part of the earlier related event and skip it.
	 */
	public static final long MIN_INTERVAL = 250L;
	public static long lastSwitchTime;
	/**
	 * The displayable that was current before the latest switchDisplay; LoadingScreen.hideNotify
	 * compares it with itself to recognise a switch away from it.
	 */
	public static Displayable previousDisplayable;
	public static final boolean autoPause = true;

	/********************************************************
	 * record store stuff
	 ********************************************************/
	public static byte spareByte = 0;
	public static byte storedFlags = 0;
	public static boolean soundEnabled = false;

	public static final int settingsSize = 3;
	/**
	 * The four sizes are summed before the shift, so the size is 29 plus twice their sum; sizes
	 * summing to 10 give 29 + 20 = 49 bytes. openStore and filterRecords tell save records from
	 * the settings record by this length.
	 */
	public static final int saveSize = 29 + (Resources.saveSizes[0] +
			Resources.saveSizes[1] + Resources.saveSizes[2] + Resources.saveSizes[3]
			<< 1);

	/**
	 * Ids of save slots 0 to 2 at indexes 0 to 2 and of the settings record at index 3; 0 marks a
	 * slot with no known record.
	 */
	public int[] recordIds = { 0, 0, 0, 0 };
	public byte[] saveBuffer = new byte[saveSize];
	/**
	 * Byte 0 holds the difficulty, byte 1 the volume and byte 2 the flags, as written by
	 * initRecords and saveSettings.
	 */
	public byte[] settingsBuffer = new byte[settingsSize];

	/**
	 * openStore runs first so that getSavedLevel and the SoundPlayer constructor, which reads the
	 * saved volume, find the settings record; menuScreen must exist before showMenu uses it.
	 */
	public void initialize() {
		openStore();
		difficulty = getSavedLevel();

		sound = new SoundPlayer(this);
		gameScreen = new GameScreen(this);
		menuScreen = new TitleCanvas(this);
		showMenu((byte) 0);
	}

	public void onReset() {
	}

	public void onGameReady() {
	}

	/********************************************************
	 * sound methods
	 ********************************************************/
	public void playSfx(int id) {
		sound.replaySfx();
	}

	public void setVolume(int amt) {
		sound.setVolumeLevel(amt);
	}

	public void startMusic(boolean override, int id) {
		sound.playMusic();
	}

	public void stopMusic() {
		sound.stopMusic();
	}

	/**
	 * Called from pauseApp while pauseGuard is set, that is during a forwarded pause or resume; it
	 * hides both screens directly instead of going through pausedScreen.
	 */
	public void pauseScreens() {

		if (menuScreen != null)
			menuScreen.hideNotify();
		if (gameScreen != null)
			gameScreen.hideNotify();
		
	}

	/********************************************************
	 * MIDlet Methods
	 ********************************************************/
	public void destroyApp(boolean unconditional) {
		stopMusic();
		if (menuScreen != null)
			menuScreen.hideNotify();
		 menuScreen = null;
		 if (gameScreen != null)
		 gameScreen.hideNotify();
		 gameScreen = null;
		closeStore();
	}

	public void startGame(int character, int chapter) {
		// prepareSfx deallocates the music player before the effect player is built; the game
		// starts with the fixed values 5 and 0 as its last two arguments.
		sound.prepareSfx();

		gameScreen.newGame(character, chapter, 5, 0);

		switchDisplay(display, gameScreen);
	}

	public void loadAndStartGame(int slot) {
		sound.prepareSfx();
		// If the read fails, loadState is skipped but the game screen is still shown.
		loadRecord(slot);
		switchDisplay(display, gameScreen);
	}

	public void showMenu(byte transition) {
		// startIntro is called before the wait; the loop then blocks the calling thread, during
		// startup the timer thread running run, polling every 500 ms until LoadingScreen.progress
		// reaches 100.
		menuScreen.startIntro(transition);
		// wait until loading has finished
		while (LoadingScreen.progress < 100) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ex) {
			}
		}
		switchDisplay(display, menuScreen);
	}

	public void resetMenu() {
		sound.prepareMusic();
		menuScreen.showTitle();
		switchDisplay(display, menuScreen);
	}

	/********************************************************
	 * all input for this game done here
	 ********************************************************/
	public int mapKeyCode(int keyCode, FullCn canvas) {
		// Codes -1 to -9 are already in KeyCanvas's negative range, such as KEY_UP -1 or
		// KEY_SOFT_RIGHT -7, and pass through without a game-action lookup.
		if (keyCode <= -1 && keyCode >= -9) {
			return keyCode;
		}

		int action = keyCode;
		try {
			action = Platform.getGameAction(canvas, keyCode);
			// A zero result, or an IllegalArgumentException below, keeps the raw key code so it
			// can still match the comparisons that follow.
			if (action == 0) {
				action = keyCode;
			}
		} catch (IllegalArgumentException ex) {
			// not an action key; the key code is used as it is
		}
		if (action == FullCn.UP) {
			return KeyCanvas.KEY_UP;
		} else if (action == FullCn.DOWN) {
			return KeyCanvas.KEY_DOWN;
		} else if (action == FullCn.LEFT) {
			return KeyCanvas.KEY_LEFT;
		} else if (action == FullCn.RIGHT) {
			return KeyCanvas.KEY_RIGHT;
		} else if (action == FullCn.FIRE) {
			return KeyCanvas.KEY_FIRE;
		} else if (action == FullCn.KEY_NUM5) {
			return KeyCanvas.KEY_FIRE;
		} else if (action == -10) {
			return KeyCanvas.KEY_FIRE;
		}

		return action;
	}

	/**
	 * Big-endian: the most significant byte goes to offset, so 0x0102 writes 0, 0, 1, 2.
	 */
	public void writeInt(int val, byte[] out, int offset) {
		out[offset + 0] = (byte) ((val >> 24) & 0xFF);
		out[offset + 1] = (byte) ((val >> 16) & 0xFF);
		out[offset + 2] = (byte) ((val >> 8) & 0xFF);
		out[offset + 3] = (byte) (val & 0xFF);
	}

	/**
	 * Each signed byte is lifted to 0..255 by adding 256 when negative, then the four are joined
	 * most significant first; bytes 0, 0, 1, -1 give 256 + 255 = 511.
	 */
	public int readInt(byte[] in, int offset) {
		return ((((int) in[offset + 0]) < 0) ? ((int) in[offset + 0]) + 256 : (int) in[offset + 0]) << 24 |
				((((int) in[offset + 1]) < 0) ? ((int) in[offset + 1]) + 256 : (int) in[offset + 1]) << 16 |
				((((int) in[offset + 2]) < 0) ? ((int) in[offset + 2]) + 256 : (int) in[offset + 2]) << 8 |
				((((int) in[offset + 3]) < 0) ? ((int) in[offset + 3]) + 256 : (int) in[offset + 3]);
	}

	public void writeShort(short val, byte[] out, int offset) {
		out[offset++] = (byte) (val >> 8);
		out[offset] = (byte) val;
	}

	/**
	 * The unsigned high byte is shifted left 8 and joined with the unsigned low byte, and the
	 * final cast restores the sign; bytes -1, -2 give 0xFFFE, which becomes -2.
	 */
	public short readShort(byte[] in, int offset) {
		return (short) ((short) ((((int) in[offset + 0]) < 0) ? ((int) in[offset + 0]) + 256 : (int) in[offset + 0]) << 8 |
				(short) ((((int) in[offset + 1]) < 0) ? ((int) in[offset + 1]) + 256 : (int) in[offset + 1]));
	}

	/**
	 * Deletes the ids in recordIds, at most four and only as many as the store holds, then adds
	 * three save records with saveBuffer's current bytes and a settings record of 0xFF, 1, 0. A
	 * store failure ends the sequence silently, and ids not yet reassigned keep their earlier
	 * values.
	 */
	public void initRecords() {
		try {
			int nRecords = recordStore.getNumRecords();

			// delete old records first
			for (int i = 0; i < nRecords && i < 4; ++i) {
				recordStore.deleteRecord(recordIds[i]);
			}

			recordIds[0] = recordStore.addRecord(saveBuffer, 0, saveSize);
			recordIds[1] = recordStore.addRecord(saveBuffer, 0, saveSize);
			recordIds[2] = recordStore.addRecord(saveBuffer, 0, saveSize);
			settingsBuffer[0] = (byte) 0xFF;
			settingsBuffer[1] = (byte) 1;
			settingsBuffer[2] = (byte) 0;
			recordIds[3] = recordStore.addRecord(settingsBuffer, 0, settingsSize);
		} catch (RecordStoreException rsException) {

		}
	}

	public void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException rsException) {

		}
	}

	public void saveRecord(int slot) {
		try {
			// saveState receives saveBuffer before the full saveSize bytes are written over the
			// slot's record; slot is expected to be 0 to 2.
			gameScreen.saveState(saveBuffer);
			recordStore.setRecord(recordIds[slot], saveBuffer, 0, saveSize);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
	}

	public void loadRecord(int slot) {
		try {
			recordStore.getRecord(recordIds[slot], saveBuffer, 0);
			gameScreen.loadState(saveBuffer);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
	}

	public void reloadRecord(int slot){
		loadRecord(slot);
	}
	
	public void clearRecord(int slot) {
		try {
			// Zeroes the shared buffer and writes it over the slot, so a later loadRecord on that
			// slot hands loadState all zeros.
			for (int i = 0; i < saveSize; i++) {
				saveBuffer[i] = 0;
			}
			recordStore.setRecord(recordIds[slot], saveBuffer, 0, saveSize);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
	}

	public void fetchRecord(int slot) {
		try {
			// Only refreshes saveBuffer from the slot; unlike loadRecord it does not pass the
			// bytes to gameScreen.
			recordStore.getRecord(recordIds[slot], saveBuffer, 0);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
	}

	public byte getSavedVolume() {
		try {
			recordStore.getRecord(recordIds[3], settingsBuffer, 0);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
		// On a read failure the byte left in settingsBuffer by the last read or write is returned.
		return settingsBuffer[1];
	}

	public byte getSavedLevel() {
		try {
			recordStore.getRecord(recordIds[3], settingsBuffer, 0);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
		return settingsBuffer[0];
	}

	/**
	 * Note the argument order: volume goes to byte 1 and difficulty to byte 0. Byte 2 is rebuilt
	 * from storedFlags, with the value 8 added when soundEnabled is true.
	 */
	public void saveSettings(byte volume, byte difficulty) {
		try {
			recordStore.getRecord(recordIds[3], settingsBuffer, 0);
			settingsBuffer[0] = difficulty;
			settingsBuffer[1] = volume;
			// With storedFlags 3 and soundEnabled true, byte 2 becomes 3 | 8 = 11.
			settingsBuffer[2] = (byte) (storedFlags | (soundEnabled ? 8 : 0));
			recordStore.setRecord(recordIds[3], settingsBuffer, 0, settingsSize);
		} catch (RecordStoreNotOpenException rsException) {
		} catch (InvalidRecordIDException rsException) {
		} catch (RecordStoreException rsException) {
		}
	}

	/**
	 * Reads the resource one byte at a time, each byte becoming one char, then splits it into 148
	 * trimmed entries, each ending with a '+', so "A +B+" gives "A" and "B". progress rises by 5
	 * after reading and by 5 more at the end, also after an IOException.
	 */
	public void loadStrings() {
		System.gc();
		int currentChar = 0;
		int currentPos = 0;
		// texts is replaced before any entry is filled, so LoadingScreen sees an array of nulls
		// until parsing sets entries.
		Resources.texts = new String[148];
		StringBuffer buffer = new StringBuffer();

		try {
			InputStream is = this.getClass().getResourceAsStream(Resources.stringsFile);

			// read in to buffer
			while ((currentChar = is.read()) != -1) { // Read one byte at a time.
				buffer.append((char) currentChar);
			}

			LoadingScreen.progress += 5;

			// the strings are separated by '+'
			String temp = buffer.toString();
			for (int i = 0; i < Resources.texts.length; i++) {
				currentChar = temp.indexOf("+", currentPos);
				Resources.texts[i] = temp.substring(currentPos, currentChar);
				Resources.texts[i] = Resources.texts[i].trim();
				currentPos = currentChar + 1;
			}

			is.close();
			is = null;

		} catch (IOException e) {
		}
		System.gc();
		LoadingScreen.progress += 5;
	}

	public void run() {
		display = Display.getDisplay(this);
		// The constructor calls resources.init only after scheduling this run, so the loop polls
		// every 50 ms until Resources.stringsFile is non-null.
		while (Resources.stringsFile == null) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ex) {
			}
		}

		loadingScreen = new LoadingScreen(this);
		switchDisplay(display, loadingScreen);

		loadStrings();
		initialize();
	}

	/********************************************************
	 * Constructor
	 ********************************************************/
	public main() {
		difficulty = -1;

		resources = new Resources(this);

		// scheduleThread has a Timer call run after 10 ms, so run may begin before or after
		// resources.init returns.
		Scheduler.scheduleThread(new Thread(this));
		resources.init();
	}

	public void openStore() {
		try {
			// The second argument creates the store when missing, so a first run has zero records
			// and goes to initRecords.
			recordStore = RecordStore.openRecordStore("GhostBusters", true);
			int nRecords = recordStore.getNumRecords();
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			// fill recordsIds appropriately
			for (int i = 0; i < nRecords && i < 4; ++i) {
				recordIds[i] = enumeration.nextRecordId();
			}
			// The enumeration's order is undefined. Ids grow in the order initRecords added the
			// records, so sorting them gives each slot the same record at every start.
			for (int i = 1; i < nRecords && i < 4; ++i) {
				for (int j = i; j > 0 && recordIds[j - 1] > recordIds[j]; --j) {
					int id = recordIds[j];
					recordIds[j] = recordIds[j - 1];
					recordIds[j - 1] = id;
				}
			}

			// with all four records present, check their sizes;
			// otherwise (or on a wrong size) create the 3 save records and the settings record
			if (nRecords >= 4) {
				// Save-sized records fill slots 0-2 in the order found, and the settings-sized
				// record goes to slot 3.
				// A record of a wrong size leaves its slot 0. initRecords then deletes the records
				// as enumerated, the wrong-sized one among them.
				int[] filtered = filterRecords(recordIds, recordStore);
				for (int i = 0; i < 4; i++) {
					if (filtered[i] == 0 || (i < 3 && recordStore.getRecordSize(filtered[i]) != saveSize) ||
							(i == 3 && recordStore.getRecordSize(filtered[i]) != settingsSize)) {
						initRecords();
						break;
					} else if (i == 3) {
						recordIds = filtered;
					}
				}
			} else {
				initRecords();
			}
			enumeration.destroy();
			enumeration = null;
		} catch (RecordStoreException rsException) {

		}
	}

	/**
	 * Save-sized ids fill indexes 0 upward and a settings-sized id goes to index 3, the last such
	 * one winning; with four save-sized records the fourth lands in index 3, where openStore's
	 * size check fails and the store is rebuilt.
	 */
	public int[] filterRecords(int[] recordIds, RecordStore recordStore) throws RecordStoreException {
		int[] finalIds = { 0, 0, 0, 0 };
		int curId = 0;
		for (int i = 0; i < 4; ++i) {
			if (recordStore.getRecordSize(recordIds[i]) == saveSize) {
				finalIds[curId] = recordIds[i];
				++curId;
			}
			// this is settings
			else if (recordStore.getRecordSize(recordIds[i]) == settingsSize) {
				finalIds[3] = recordIds[i];
			}
		}
		return finalIds;
	}

	public void onStart() {
		Platform.init(this);
		onGameReady();
	}

	public void startApp() {
		System.out.println("in startApp");

		// The else branch runs when launchTime is 0, as on the first call, and while pauseGuard is
		// set; it records the launch on the pause-adjusted clock and calls onStart.
		if (launchTime != 0L && !pauseGuard) {
			if (pausedScreen != null
					&& System.currentTimeMillis() - lastShowTime >= MIN_INTERVAL) {
				// pauseGuard stays set during onResume so that a pauseApp arriving meanwhile takes
				// the pauseScreens branch instead of calling back into the screen.
				pauseGuard = true;
				pausedScreen.onResume();
				pauseGuard = false;
			}
			lastStartTime = System.currentTimeMillis();
		} else {
			launchTime = GameClock.elapsedTime();
			onStart();
		}
	}

	public boolean pauseGuard = false;

	/**
	 * A pause within MIN_INTERVAL of the screen's last hideNotify is not forwarded; lastPauseTime
	 * then makes LoadingScreen.hideNotify skip hides in the following MIN_INTERVAL.
	 */
	public void pauseApp() {

		if (!pauseGuard) {
			if (pausedScreen != null
					&& System.currentTimeMillis() - lastHideTime >= MIN_INTERVAL) {
				pauseGuard = true;
				pausedScreen.onPause();
				pauseGuard = false;
			}
			lastPauseTime = System.currentTimeMillis();
		} else {
			pauseScreens();
		}
	}

	/**
	 * Records the time and the outgoing displayable for LoadingScreen.hideNotify, and clears
	 * pausedScreen when it is the one being left so later pause and resume calls skip it.
	 */
	public static void switchDisplay(Display display, Displayable screen) {
		lastSwitchTime = System.currentTimeMillis();
		previousDisplayable = display.getCurrent();
		if (previousDisplayable == pausedScreen) {
			pausedScreen = null;
		}
		display.setCurrent(screen);
	}
}
