/*
 * Checks the lower-level rules the menu jobs rest on, on the same shared MIDlet: key mapping, byte
 * packing of ints and shorts, how the record store is kept and repaired, time formatting, skipping
 * empty slots, slot choice for a new game, play-time counting and wrapped text. slots writes
 * records straight into the store, so slot contents can be set up without playing a game.
 */
package ZalraTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.KeyCanvas.KEY_DOWN;
import static unnamed.KeyCanvas.KEY_FIRE;
import static unnamed.KeyCanvas.KEY_LEFT;
import static unnamed.KeyCanvas.KEY_NUM4;
import static unnamed.KeyCanvas.KEY_SOFT_RIGHT;
import static unnamed.KeyCanvas.KEY_UP;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameScreen;

/**
 * The rules the jobs rest on.
 */
public class RulesTest extends AtMenu {
	/** Writes the record of each slot: a game at stage 1 where saved is true, else empty. */
	static void slots(boolean... saved) throws Exception {
		// Each record is saveSize bytes long, with byte 0 as the stage (0 for empty) and byte 2 as
		// the slot, as saveState lays them out.
		for (int slot = 0; slot < 3; slot++) {
			byte[] record = new byte[main.saveSize];
			record[0] = (byte) (saved[slot] ? 1 : 0);
			record[2] = (byte) slot;
			game.recordStore.setRecord(game.recordIds[slot], record, 0, record.length);
		}
	}

	@Test
	public void mapKeyCodeKeepsSoftCodesAndMapsFireKeys() {
		// Codes -9 to -1 pass through unchanged for the title screens.
		for (int code = -9; code <= -1; code++) {
			assertEquals(code, game.mapKeyCode(code, menu));
		}
		// -10 and the game screen's key 5 (character code 53) both become the fire code -5, while
		// -11 and 35 have no game action and pass through.
		assertEquals("the title screens' own fire code", -5, game.mapKeyCode(-10, menu));
		assertEquals("key 5", -5, game.mapKeyCode(53, game.gameScreen));
		assertEquals("no game action", -11, game.mapKeyCode(-11, menu));
		assertEquals("no game action", 35, game.mapKeyCode(35, game.gameScreen));
	}

	@Test
	public void intsAndShortsRoundTripThroughNegativeBytes() {
		byte[] buffer = new byte[6];
		// Big-endian: 0x80FF7F01 at offset 1 fills bytes 1 to 4 as 80 FF 7F 01 and leaves bytes 0
		// and 5 untouched.
		game.writeInt(0x80FF7F01, buffer, 1);
		assertArrayEquals(new byte[] { 0, (byte) 0x80, (byte) 0xFF, 0x7F, 0x01, 0 }, buffer);
		assertEquals(0x80FF7F01, game.readInt(buffer, 1));
		game.writeInt(-2, buffer, 0);
		assertEquals(-2, game.readInt(buffer, 0));
		game.writeShort((short) 0x80FF, buffer, 4);
		assertEquals((short) 0x80FF, game.readShort(buffer, 4));
		// FF FE reads back as -2, so the high byte keeps its sign.
		assertEquals(-2, game.readShort(new byte[] { (byte) 0xFF, (byte) 0xFE }, 0));
	}

	@Test
	public void openStoreKeepsEachSlotsRecordAndRebuildsWrongSizes() throws Exception {
		slots(true, false, false);
		game.openStore();
		// A right-sized save in slot 0 survives a new openStore.
		assertEquals("slot 0 after a new start", 1, Phone.record(game, 0)[0]);
		assertEquals(0, Phone.record(game, 2)[0]);

		// A 5-byte record in slot 1 has the wrong size.
		game.recordStore.setRecord(game.recordIds[1], new byte[5], 0, 5);
		game.openStore();
		// After the rebuild there are four records: three saves and the settings.
		assertEquals(4, game.recordStore.getNumRecords());
		for (int slot = 0; slot < 3; slot++) {
			assertEquals(main.saveSize, Phone.record(game, slot).length);
		}
		// Rebuilt settings are difficulty -1 (unset), sound byte 1 and a 0.
		assertArrayEquals("default settings", new byte[] { -1, 1, 0 }, Phone.record(game, 3));
	}

	@Test
	public void filterRecordsPutsSavesInOrderAndTheLastSettingsLast() throws Exception {
		RecordStore store = RecordStore.openRecordStore("filterRecords", true);
		// Sizes: two settings-sized records, two save-sized ones and a 5-byte one that fits
		// neither.
		int[] sizes = { main.settingsSize, main.saveSize, 5, main.saveSize, main.settingsSize };
		int[] ids = new int[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			ids[i] = store.addRecord(new byte[sizes[i]], 0, sizes[i]);
		}
		// Saves fill the slots in order, the 5-byte record is skipped, the missing third slot is
		// 0, and ids[0] ends up last as the settings.
		assertArrayEquals(new int[] { ids[1], ids[3], 0, ids[0] }, game.filterRecords(ids, store));
		int[] lastSettings = { ids[4], ids[1], ids[0], ids[3] };
		// With the ids in a different order, the result is the same.
		assertArrayEquals(new int[] { ids[1], ids[3], 0, ids[0] }, game.filterRecords(lastSettings, store));
		store.closeRecordStore();
	}

	@Test
	public void formatTimeShowsUnwrappedHoursMinutesAndSeconds() {
		// Seconds are truncated (59999 gives 0:00:59); 3725000 is 1 h 2 min 5 s, and 90000000
		// gives 25 hours because hours do not wrap at 24.
		assertEquals("0:00:00", menu.formatTime(0));
		assertEquals("0:00:59", menu.formatTime(59999));
		assertEquals("1:02:05", menu.formatTime(3725000));
		assertEquals("25:00:00", menu.formatTime(90000000));
	}

	@Test
	public void slotListsSkipEmptySlotsAtBothEnds() throws Exception {
		// With slots 0 and 2 saved, DOWN jumps over empty slot 1, stays put at the end and UP
		// jumps back.
		slots(true, false, true);
		Phone.press(KEY_DOWN, KEY_FIRE);
		assertEquals(4, menu.state);
		Phone.press(KEY_DOWN);
		assertEquals(2, menu.currentItem);
		Phone.press(KEY_DOWN);
		assertEquals(2, menu.currentItem);
		Phone.press(KEY_UP);
		assertEquals(0, menu.currentItem);
		Phone.press(KEY_SOFT_RIGHT);

		slots(false, true, false);
		Phone.press(KEY_DOWN, KEY_FIRE);
		// FIRE on empty slot 0 keeps the list open.
		Phone.press(KEY_FIRE);
		assertEquals("an empty slot does not open", 4, menu.state);
		// The first DOWN reaches slot 1, and the second finds only the empty slot 2 below, so the
		// cursor stays at 1.
		Phone.press(KEY_DOWN, KEY_DOWN);
		assertEquals("turns back from the empty last slot", 1, menu.currentItem);
		Phone.press(KEY_SOFT_RIGHT);

		slots(true, false, true);
		// The clear-slot list skips empty slots in the same way.
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_DOWN, KEY_FIRE);
		assertEquals("the clear list", 7, menu.state);
		Phone.press(KEY_DOWN);
		assertEquals(2, menu.currentItem);
		Phone.press(KEY_SOFT_RIGHT, KEY_SOFT_RIGHT);
		assertEquals(1, menu.state);
	}

	@Test
	public void pagesLeaveBackwardsFromTheFirstPage() {
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_UP, KEY_FIRE);
		assertEquals("help", 3, menu.state);
		// LEFT on the first page of help leaves to options, and the right soft key or 4 leaves the
		// other paged screens.
		Phone.press(KEY_LEFT);
		assertEquals("options", 2, menu.state);
		Phone.press(KEY_SOFT_RIGHT, KEY_UP, KEY_UP, KEY_UP, KEY_FIRE);
		assertEquals("instructions", 5, menu.state);
		Phone.press(KEY_SOFT_RIGHT);
		assertEquals(1, menu.state);
		Phone.press(KEY_UP, KEY_UP, KEY_FIRE);
		assertEquals("about", 10, menu.state);
		Phone.press(KEY_NUM4);
		assertEquals(1, menu.state);
	}

	@Test
	public void newGameTakesTheFirstEmptySlotOrSlotZero() throws Exception {
		// With slots 0 and 1 full, newGame's scan stops at the first empty slot, 2.
		slots(true, true, false);
		Phone.press(KEY_FIRE);
		assertEquals(2, showsGame().slot);
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
		Phone.press(KEY_FIRE);
		// Leaving the game saved into slot 2, so all three slots are full and the game falls back
		// to slot 0.
		assertEquals("all slots hold a game", 0, showsGame().slot);
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
	}

	@Test
	public void playTimeCountsOnlyWhileTheGameScreenIsShown() {
		Phone.press(KEY_FIRE);
		GameScreen screen = showsGame();
		Phone.press(KEY_SOFT_RIGHT);
		// hideNotify has folded the shown time into playTime and set shownAt to 0.
		Phone.waitFor("the game screen hidden", () -> game.display.getCurrent() == menu && screen.shownAt == 0);
		int played = screen.playTime;
		long since = System.currentTimeMillis();
		Phone.waitFor("time to pass", () -> System.currentTimeMillis() - since > 100L);
		// While shownAt is 0, playedTime returns playTime unchanged, however much wall time has
		// passed.
		game.pauseScreens();
		assertEquals(played, screen.playTime);
	}

	@Test
	public void wrappedTextStartsEveryLineAtItsX() {
		GameScreen screen = game.gameScreen;
		Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
		Graphics g = shot.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, shot.getWidth(), shot.getHeight());
		g.setColor(0xFFFFFF);
		int lineHeight = g.getFont().getHeight();
		// Draws white text on black from x 20 and returns the bottom y, which must be a whole
		// number of lines.
		int bottom = screen.drawWrappedText(g, "Wrap these words over more than one line of the screen", 20, 0, 0);
		assertEquals(0, bottom % lineHeight);
		int[] row = new int[shot.getWidth() * lineHeight];
		// In each band one line high, finds the leftmost lit pixel, which must be within one pixel
		// of 21.
		for (int top = 0; top < bottom; top += lineHeight) {
			shot.getRGB(row, 0, shot.getWidth(), 0, top, shot.getWidth(), lineHeight);
			int left = shot.getWidth();
			for (int i = 0; i < row.length; i++) {
				if ((row[i] & 0xFFFFFF) != 0) {
					left = Math.min(left, i % shot.getWidth());
				}
			}
			assertEquals("line at y " + top, 21, left, 1);
		}
		assertTrue("more than one line", bottom >= 2 * lineHeight);
	}
}
