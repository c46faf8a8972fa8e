/*
 * Starts the MIDlet fresh in the host and follows its start-up: the loading screen's progress and
 * red bar, three splash phases on the title canvas, the music from the third splash, and then the
 * main menu, after which the loading screen has been dropped.
 */
package ZalraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.LoadingScreen;
import unnamed.TitleCanvas;

public class StartTest {
	@Test
	public void startShowsLoadingScreenThreeSplashesAndMenuWithMusic() {
		Phone.start(true);
		main game = (main) MIDletBridge.getCurrentMIDlet();
		// Progress 10 is reached once loadStrings is done, before the images load.
		Phone.waitFor("the loading screen", () -> game.loadingScreen != null && LoadingScreen.progress >= 10);

		Image shot = Image.createImage(176, 220);
		game.loadingScreen.paint(shot.getGraphics());
		assertEquals("red progress bar", 0xFF0000, Phone.pixel(shot, 40, 160));

		Phone.waitFor("the first splash", () -> game.menuScreen != null && game.display.getCurrent() == game.menuScreen);
		TitleCanvas title = game.menuScreen;
		assertEquals(0, title.introPhase);
		assertEquals(100, LoadingScreen.progress);
		Phone.waitFor("the second splash", () -> title.introPhase == 1);
		Phone.waitFor("the third splash", () -> title.introPhase == TitleCanvas.INTRO_DONE);
		Phone.waitFor("the music from the third splash", () -> game.sound.musicPlayer.getState() == Player.STARTED);
		Phone.waitFor("the main menu", () -> title.state == 1);
		// The loading screen is let go once the menu is up.
		assertTrue(game.loadingScreen == null);
	}
}
