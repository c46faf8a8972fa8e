package ZalraTix;

import org.junit.BeforeClass;

import unnamed.GameScreen;
import unnamed.KeyCanvas;
import unnamed.TitleCanvas;

/**
 * Test classes whose tests share one MIDlet, started in the host at the main menu. Each test
 * starts and ends at the main menu.
 */
public abstract class AtMenu {
	static main game;
	static TitleCanvas menu;

	@BeforeClass
	public static void startAtMenu() {
		game = (main) Phone.startAtMenu(true);
		menu = game.menuScreen;
		// The first new game on a new store asks for the difficulty; later ones start at once.
		Phone.press(KeyCanvas.KEY_FIRE, KeyCanvas.KEY_FIRE);
		showsGame();
		Phone.press(KeyCanvas.KEY_SOFT_RIGHT);
		showsMenu();
	}

	static GameScreen showsGame() {
		Phone.waitFor("the game screen", () -> game.display.getCurrent() == game.gameScreen);
		return game.gameScreen;
	}

	static void showsMenu() {
		Phone.waitFor("the main menu", () -> menu.state == 1 && game.display.getCurrent() == menu);
	}
}
