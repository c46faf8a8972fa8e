package ZalraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.KeyCanvas.KEY_DOWN;
import static unnamed.KeyCanvas.KEY_FIRE;
import static unnamed.KeyCanvas.KEY_SOFT_RIGHT;
import static unnamed.KeyCanvas.KEY_UP;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit and a new start of the MIDlet in the same host and record store. Each start loads the
 * MIDlet's classes anew, as a new run on a phone does, so its state is read by field name.
 */
public class ExitRestartTest {
	static int number(MIDlet midlet, String... names) {
		return ((Number) Phone.field(midlet, names)).intValue();
	}

	@Test
	public void exitAsksFirstThenStopsTheMusicAndEndsTheMidlet() {
		MIDlet midlet = Phone.startAtMenu(false);
		Phone.press(KEY_UP, KEY_FIRE);
		assertEquals(11, number(midlet, "menuScreen", "state"));
		assertEquals("opens on No", 0, number(midlet, "menuScreen", "currentItem"));
		Phone.press(KEY_FIRE);
		assertEquals(1, number(midlet, "menuScreen", "state"));
		Phone.press(KEY_UP, KEY_FIRE, KEY_DOWN, KEY_FIRE);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		Player music = (Player) Phone.field(midlet, "sound", "musicPlayer");
		assertNotEquals(Player.STARTED, music.getState());
	}

	@Test
	public void savesAndSoundSettingSurviveANewStart() {
		MIDlet first = Phone.startAtMenu(false);
		// new game, and the difficulty it asks for on a new store
		Phone.press(KEY_FIRE, KEY_FIRE);
		Object screen = Phone.field(first, "gameScreen");
		Phone.waitFor("the game screen", () -> ((Display) Phone.field(first, "display")).getCurrent() == screen);
		Phone.press(KEY_SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> number(first, "menuScreen", "state") == 1);
		Phone.press(KEY_DOWN, KEY_DOWN, KEY_FIRE, KEY_FIRE, KEY_SOFT_RIGHT);
		assertEquals(false, Phone.field(first, "sound", "enabled"));

		MIDlet second = Phone.startAtMenu(false);
		assertNotEquals(first.getClass(), second.getClass());
		assertEquals("sound off read back", false, Phone.field(second, "sound", "enabled"));
		Phone.press(KEY_DOWN, KEY_FIRE);
		assertEquals(4, number(second, "menuScreen", "state"));
		byte[] stages = (byte[]) Phone.field(second, "menuScreen", "dStage");
		assertEquals("the save in slot 1", 1, stages[0]);
		assertEquals(0, stages[1]);
	}
}
