package unnamed;

import ZalraTix.main;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;

/**
 * Handset-specific glue: key actions and the soft-key commands.
 */
public class Platform {
	public static int getGameAction(FullCn canvas, int keyCode) {
		return canvas.getGameAction(keyCode);
	}

	/**
	 * Creates the two commands that CommandCanvas turns into soft-key presses on Scheduler.canvas.
	 */
	public static void init(main game) {
		Scheduler.leftCommand = new Command("Back", Command.BACK, 1);
		Scheduler.rightCommand = new Command("Select", Command.SCREEN, 1);
	}
}
