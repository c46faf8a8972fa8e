package ZalraTix;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.KeyCanvas;
import unnamed.TitleCanvas;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as a phone runs it, and presses keys on the
 * screen the host shows.
 */
final class Phone {
	static final long TIMEOUT = 120000L;

	/**
	 * With the system class loader the tests share the MIDlet's classes and read its state
	 * directly; without it each start loads the MIDlet's classes anew, as a new run on a phone.
	 */
	static void start(boolean systemClassLoader) {
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--propertiesjad",
				"target/classes/META-INF/MANIFEST.MF"));
		if (systemClassLoader) {
			args.addAll(Arrays.asList("--appclassloader", "system"));
		}
		args.add("ZalraTix.main");
		Headless.main(args.toArray(new String[0]));
	}

	/**
	 * Starts the MIDlet, or starts it again in the same host and record store, and skips the last
	 * splash with a key. The MIDlet's state is read by field name, so this works with either class
	 * loader.
	 */
	static MIDlet startAtMenu(boolean systemClassLoader) {
		if (MIDletBridge.getMicroEmulator() == null) {
			start(systemClassLoader);
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("the last splash", () -> field(midlet, "menuScreen") != null
				&& ((Number) field(midlet, "menuScreen", "introPhase")).intValue() == TitleCanvas.INTRO_DONE);
		press(KeyCanvas.KEY_FIRE);
		waitFor("the main menu", () -> ((Number) field(midlet, "menuScreen", "state")).intValue() == 1);
		return midlet;
	}

	/** Follows public fields by name from the object. */
	static Object field(Object object, String... names) {
		try {
			for (String name : names) {
				object = object.getClass().getField(name).get(object);
			}
			return object;
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	/** The colour of one pixel of the image, without alpha. */
	static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xFFFFFF;
	}

	/** The save record of a slot 0 to 2, or the settings record for 3, as the store holds it. */
	static byte[] record(main game, int index) throws RecordStoreException {
		return game.recordStore.getRecord(game.recordIds[index]);
	}

	/**
	 * Presses and releases each key on the shown screen, then waits until the host has handled
	 * them, or the MIDlet has ended.
	 */
	static void press(int... keys) {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
		}
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(handled::countDown);
		waitFor("the keys to be handled", () -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}
}
