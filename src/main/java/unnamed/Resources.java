package unnamed;

import ZalraTix.main;

/**
 * Names the resources main loads. texts is filled by main.loadStrings from the strings file.
 */
public class Resources {
	public static String stringsFile;
	public static String[] texts;

	/**
	 * Sizes of the four values GameScreen saves after the 29-byte header, counted in shorts.
	 */
	public static final int[] saveSizes = { 1, 1, 1, 1 };

	public Resources(main game) {
	}

	public void init() {
		stringsFile = "/strings.txt";
	}
}
