/*
 * Drives each job of the title menus and the game screen on the MIDlet that AtMenu leaves at the
 * main menu, pressing keys through Phone and then checking menu fields, save and settings records,
 * sound players and rendered pixels. Before each test all three save slots are emptied, so a new
 * game always takes slot 0 and listings start empty. Each test finishes back at the main menu,
 * which the next test's key sequence depends on.
 */
package ZalraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.KeyCanvas.KEY_DOWN;
import static unnamed.KeyCanvas.KEY_FIRE;
import static unnamed.KeyCanvas.KEY_LEFT;
import static unnamed.KeyCanvas.KEY_NUM5;
import static unnamed.KeyCanvas.KEY_RIGHT;
import static unnamed.KeyCanvas.KEY_SOFT_LEFT;
import static unnamed.KeyCanvas.KEY_SOFT_RIGHT;
import static unnamed.KeyCanvas.KEY_UP;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.GameClock;
import unnamed.GameScreen;
import unnamed.RegionPainter;
import unnamed.Scheduler;

/**
 * One test a job of the title menus and the game screen.
 */
public class JobsTest extends AtMenu {

	/**
	 * Clears the slots, then requires state 1 so that a test which failed away from the main menu
	 * shows up here.
	 */
	@Before
	public void emptySlots() {
		for (int slot = 0; slot < 3; slot++) {
			game.clearRecord(slot);
		}
		assertEquals(1, menu.state);
	}

	/**
	 * UP from item 0 wraps to index 5, the last item; three DOWNs then go 5 to 0 to 1 to 2.
	 */
	@Test
	public void mainMenuWrapsBlinksAndOpensTheChosenItem() {
		assertEquals(0, menu.currentItem);
		Phone.press(KEY_UP);
		assertEquals(5, menu.currentItem);
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_DOWN);
		assertEquals(2, menu.currentItem);
		byte phase = menu.blinkPhase;
		// A change of blinkPhase shows that the menu loop is ticking while the menu waits.
		Phone.waitFor("the cursor to blink", () -> menu.blinkPhase != phase);
		Phone.press(KEY_FIRE);
		assertEquals("options", 2, menu.state);
		Phone.press(KEY_SOFT_RIGHT);
		assertEquals(1, menu.state);
	}

	@Test
	public void newGameAsksAnUnsetDifficultyThenShowsStageOneFiveLivesNoScore() throws Exception {
		// With no difficulty set, New game opens the difficulty menu (state 8) before the game.
		game.difficulty = -1; // as a new store leaves it
		// DOWN then UP comes back to item 0, New game.
		Phone.press(KEY_DOWN, KEY_UP, KEY_FIRE);
		assertEquals("the difficulty menu", 8, menu.state);
		Phone.press(KEY_LEFT, KEY_FIRE);
		GameScreen screen = showsGame();
		// Once the game screen is shown, the menu loop clears its thread.
		Phone.waitFor("the menu loop to stop", () -> menu.thread == null);
		assertEquals(1, screen.level);
		// Record 3 holds the settings, and byte 0 of it is the difficulty just chosen.
		assertEquals("the difficulty saved", 1, Phone.record(game, 3)[0]);
		// paint shows chapter + 1 as the stage, so a new game starts at chapter 0.
		assertEquals(1, screen.chapter + 1);
		assertEquals(5, screen.lives);
		assertEquals(0, screen.score);
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
	}

	@Test
	public void fireShootsAndRightSoftKeySavesIntoTheSlotAndReturns() throws Exception {
		Phone.press(KEY_FIRE);
		GameScreen screen = showsGame();
		CountDownLatch shot = new CountDownLatch(1);
		// The listener is added before the key is pressed, so the end of the shot cannot come
		// before anyone is listening.
		game.sound.sfxPlayer.addPlayerListener((player, event, data) -> {
			if (PlayerListener.END_OF_MEDIA.equals(event)) {
				shot.countDown();
			}
		});
		// Key 5 maps to the fire code on the game screen, which makes KEYPRESSED play sound effect
		// 0.
		Phone.press(KEY_NUM5);
		assertTrue("the shot played", shot.await(Phone.TIMEOUT, TimeUnit.MILLISECONDS));
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
		// saveState put chapter + 1 in byte 0, the slot in byte 2 and lives as a short at 33.
		byte[] saved = Phone.record(game, screen.slot);
		assertEquals("stage", 1, saved[0]);
		assertEquals("slot", screen.slot, saved[2]);
		assertEquals("lives", 5, game.readShort(saved, 33));
	}

	@Test
	public void continueListsTheSaveWithItsPlayTimeAndOpensIt() throws Exception {
		// The wall-clock start puts an upper bound on the play time that can have been saved.
		long before = System.currentTimeMillis();
		Phone.press(KEY_FIRE);
		GameScreen screen = showsGame();
		// Waiting a full second of GameClock time from showNotify means the saved playTime must be
		// at least 1000.
		Phone.waitFor("a second of play", () -> GameClock.elapsedTime() - screen.shownAt >= 1000L);
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
		Phone.press(KEY_DOWN, KEY_FIRE);
		assertEquals(4, menu.state);
		// newGame took slot 0 because every slot was empty, so only the first listing has a stage.
		assertEquals(1, menu.dStage[0]);
		assertEquals(0, menu.dStage[1]);
		int played = menu.dSaveTime[0];
		assertTrue(played + " ms", played >= 1000 && played <= System.currentTimeMillis() - before);

		Phone.press(KEY_FIRE);
		showsGame();
		// loadState reads the int at byte 12 back into playTime, so the game resumes with the
		// listed time.
		assertEquals(played, screen.playTime);
		assertEquals(5, screen.lives);
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
		// On the second exit playedTime adds the time shown since showNotify, so the saved int at
		// 12 grows.
		assertTrue("play time goes on", game.readInt(Phone.record(game, 0), 12) > played);

		// Opens the continue list once more and leaves it, ending at the main menu.
		Phone.press(KEY_DOWN, KEY_FIRE, KEY_SOFT_RIGHT);
		assertEquals(1, menu.state);
	}

	@Test
	public void soundToggleStopsAndStartsMusicAndIsSavedOnLeavingOptions() throws Exception {
		// Options is item 2, and FIRE on its first item toggles the sound.
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE);
		assertTrue(game.sound.enabled);
		Phone.press(KEY_FIRE);
		assertEquals(false, game.sound.enabled);
		assertNotEquals(Player.STARTED, game.sound.musicPlayer.getState());
		Phone.press(KEY_SOFT_RIGHT);
		// Leaving options with the right soft key writes the sound setting into byte 1 of the
		// settings record.
		assertEquals("volume byte saved", 0, Phone.record(game, 3)[1]);

		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_FIRE);
		assertTrue(game.sound.enabled);
		assertEquals(Player.STARTED, game.sound.musicPlayer.getState());
		Phone.press(KEY_SOFT_RIGHT);
		assertEquals(1, Phone.record(game, 3)[1]);
	}

	@Test
	public void clearingASlotAsksFirstAndEmptiesIt() throws Exception {
		Phone.press(KEY_FIRE);
		showsGame();
		Phone.press(KEY_SOFT_RIGHT);
		showsMenu();
		// Options, then DOWN and FIRE, opens the clear-slot list (state 7).
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_DOWN, KEY_FIRE);
		assertEquals(7, menu.state);
		assertEquals(1, menu.dStage[0]);
		Phone.press(KEY_FIRE);
		assertEquals(9, menu.state);
		// The confirm question opens on No (item 1), so FIRE at once keeps the save.
		assertEquals("opens on No", 1, menu.currentItem);
		Phone.press(KEY_FIRE);
		assertEquals(7, menu.state);
		assertEquals(1, Phone.record(game, 0)[0]);
		// Asks again, moves UP to Yes and confirms, and then byte 0 of the slot is 0, the empty
		// mark.
		Phone.press(KEY_FIRE, KEY_UP, KEY_FIRE);
		assertEquals(7, menu.state);
		assertEquals(0, menu.dStage[0]);
		assertEquals(0, Phone.record(game, 0)[0]);
		// The first soft key leaves the clear list for options and the second returns to the main
		// menu.
		Phone.press(KEY_SOFT_RIGHT, KEY_SOFT_RIGHT);
		assertEquals(1, menu.state);
	}

	@Test
	public void helpHasFivePagesAndLeavesToOptions() {
		// UP from the first options item wraps to help (state 3).
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_UP, KEY_FIRE);
		assertEquals(3, menu.state);
		for (int page = 0; page < 5; page++) {
			assertEquals(page, menu.currentItem);
			// RIGHT and the left soft key both turn the page forward, and turning past page 5
			// returns to options.
			Phone.press(page % 2 == 0 ? KEY_RIGHT : KEY_SOFT_LEFT);
		}
		assertEquals(2, menu.state);
		Phone.press(KEY_SOFT_RIGHT);
	}

	@Test
	public void instructionsDrawTilesAndSpritesOnSevenPages() {
		byte difficulty = game.difficulty;
		// Three UPs from item 0 wrap to index 3, the instructions (state 5).
		Phone.press(KEY_UP, KEY_UP, KEY_UP, KEY_FIRE);
		assertEquals(5, menu.state);
		GameScreen art = game.gameScreen;
		Image shot = Image.createImage(menu.getWidth(), menu.getHeight());
		for (int page = 0; page < 7; page++) {
			assertEquals(page, menu.currentItem);
			menu.renderFrame(shot.getGraphics());
			if (page == 0) {
				// Samples 4 pixels inside the cell at column 2, row 8 of the grid that GameScreen
				// centred, so the check does not depend on the screen size.
				assertEquals("item tile", 0x00A000, Phone.pixel(shot, art.originX + art.cellWidth * 2 + 4, art.originY + art.cellHeight * 8 + 4));
			} else if (page == 5) {
				assertEquals("sprite", 0xC80000, Phone.pixel(shot, art.originX + art.cellWidth + 4, art.originY + art.cellHeight * 2 + 4));
			}
			Phone.press(KEY_RIGHT);
		}
		// Turning past the seventh page returns to the main menu and leaves game.difficulty as it
		// was.
		assertEquals("the chosen difficulty on page 7", difficulty, game.difficulty);
		assertEquals(1, menu.state);
	}

	@Test
	public void aboutHasFivePagesWithTheVersionOnTheSecond() {
		// Two UPs from item 0 wrap to index 4, About (state 10).
		Phone.press(KEY_UP, KEY_UP, KEY_FIRE);
		assertEquals(10, menu.state);
		Phone.press(KEY_RIGHT);
		assertEquals(1, menu.currentItem);
		// The second page draws the MIDlet-Version property, so it must be present for the render
		// below to run.
		assertNotNull(game.getAppProperty("MIDlet-Version"));
		menu.renderFrame(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		Phone.press(KEY_RIGHT, KEY_RIGHT, KEY_RIGHT);
		assertEquals(10, menu.state);
		Phone.press(KEY_RIGHT);
		assertEquals(1, menu.state);
	}

	@Test
	public void hostPauseAndResumeRestartTheMenuLoopAndMusic() throws Exception {
		// Keeps the current loop thread so that the restart can be told apart from it.
		Thread loop = menu.thread;
		// pauseApp and startApp act only MIN_INTERVAL after the last show and the last pause
		Phone.waitFor("the menu to have been shown a while",
				() -> System.currentTimeMillis() - main.lastShowTime >= main.MIN_INTERVAL);
		MIDletAccess host = MIDletBridge.getMIDletAccess();
		host.pauseApp();
		Phone.waitFor("a pause", () -> System.currentTimeMillis() - main.lastPauseTime >= main.MIN_INTERVAL);
		host.startApp();
		// startApp gives the menu a new thread and starts the music again.
		assertNotSame("a new menu loop", loop, menu.thread);
		assertEquals(Player.STARTED, game.sound.musicPlayer.getState());
		byte phase = menu.blinkPhase;
		// A change of blinkPhase proves the new loop runs.
		Phone.waitFor("the new loop to tick", () -> menu.blinkPhase != phase);
	}

	@Test
	public void rotatedDrawingTurnsMirrorsAndFlips() {
		// a 3 x 2 image, red at the top left, blue elsewhere
		int red = 0xFF0000;
		int blue = 0x0000FF;
		Image image = Image.createRGBImage(new int[] { 0xFF000000 | red, 0xFF000000 | blue, 0xFF000000 | blue,
				0xFF000000 | blue, 0xFF000000 | blue, 0xFF000000 | blue }, 3, 2, false);
		// Each case is a transform value and the x, y where the red top-left pixel must land; for
		// 180 it lands at (2, 1), the opposite corner of the 3 x 2 block.
		int[][] cases = { { 0, 0, 0 }, { 8192, 2, 0 }, { 16384, 0, 1 }, { 90, 0, 2 }, { 180, 2, 1 }, { 270, 1, 0 } };
		for (int[] c : cases) {
			Image canvas = Image.createImage(4, 4);
			RegionPainter painter = GameClock.wrapGraphics(canvas.getGraphics());
			painter.drawRotatedRegion(image, 0, 0, Graphics.TOP | Graphics.LEFT, c[0]);
			assertEquals("red corner for " + c[0], red, Phone.pixel(canvas, c[1], c[2]));
			// The pixel beside the red one on the same row must be blue, so the transform does not
			// spread the red pixel.
			assertEquals("one red pixel for " + c[0], blue, Phone.pixel(canvas, c[1] == 0 ? 1 : 0, c[2]));
		}
	}

	@Test
	public void softKeyCommandsPressTheKeysOnTheGameScreen() throws Exception {
		Phone.press(KEY_FIRE);
		GameScreen screen = showsGame();
		// GameScreen's constructor made itself the canvas that the soft-key commands act on.
		assertSame(screen, Scheduler.canvas);
		// Delivers the left command as the host would, and the assertion below shows it ends in
		// the same save-and-return as the right soft key.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Scheduler.leftCommand, screen);
		showsMenu();
		assertEquals("saved by the right soft key", 1, Phone.record(game, screen.slot)[0]);
	}
}
