package unnamed;

import ZalraTix.main;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. It holds the art and grid geometry the title screens draw with, and the state
 * of the game being played, which main saves into and loads from the record store.
 */
public class GameScreen extends KeyCanvas {
	public main game;

	/**
	 * The 9 x 11 grid of square cells, centred on the screen. The cell size is the width of the
	 * tile sheet.
	 */
	public short originX;
	public short originY;
	public byte cellWidth;
	public byte cellHeight;

	/**
	 * Vertical strips of frames: tileSheets[0] in cells, sprites[1] in 18 frames, tileImage in
	 * cells.
	 */
	public Image[] tileSheets = new Image[1];
	public Image[] sprites = new Image[2];
	public Image tileImage;
	public Image barImage;
	public byte mode;

	public short character;
	public short chapter;
	public short lives;
	public short score;
	public byte level;
	public byte slot;
	/**
	 * Milliseconds played before the current showing. shownAt is the GameClock time of the last
	 * showNotify, or 0 while the screen is hidden.
	 */
	public int playTime;
	public long shownAt;

	public GameScreen(main game) {
		this.game = game;
		String[] files = { "/tiles.png", "/sprites.png", "/items.png", "/bar.png" };
		Image[] images = new Image[files.length];
		// loadStrings has brought progress to 10; each image adds its share of the other 90.
		for (int i = 0; i < files.length; i++) {
			try {
				images[i] = Image.createImage(files[i]);
			} catch (IOException ex) {
			}
			LoadingScreen.progress = 10 + 90 * (i + 1) / files.length;
		}
		tileSheets[0] = images[0];
		sprites[1] = images[1];
		tileImage = images[2];
		barImage = images[3];
		cellWidth = (byte) tileSheets[0].getWidth();
		cellHeight = cellWidth;
		originX = (short) ((getWidth() - 9 * cellWidth) >> 1);
		originY = (short) ((getHeight() - 11 * cellHeight) >> 1);

		// Phones that hand soft keys over as commands reach KEYPRESSED through KeyPulser.
		addCommand(Scheduler.leftCommand);
		addCommand(Scheduler.rightCommand);
		setCommandListener(new CommandCanvas(null));
		Scheduler.canvas = this;
	}

	public final int drawString(Graphics g, String text, int x, int y, int anchor) {
		return drawWrappedText(g, text, x, y, anchor);
	}

	public final int drawStringAt(Graphics g, String text, int x, int y, int anchor) {
		return drawWrappedText(g, text, x, y, anchor);
	}

	/**
	 * Puts values[i] where the text has {i}.
	 */
	public final String formatText(String text, Object[] values) {
		for (int i = 0; i < values.length; i++) {
			String key = "{" + i + "}";
			String value = String.valueOf(values[i]);
			for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, at + value.length())) {
				text = text.substring(0, at) + value + text.substring(at + key.length());
			}
		}
		return text;
	}

	/**
	 * A fresh game in the first empty save slot, or in slot 0 when all three hold a game.
	 */
	public void newGame(int character, int chapter, int lives, int score) {
		this.character = (short) character;
		this.chapter = (short) chapter;
		this.lives = (short) lives;
		this.score = (short) score;
		level = game.difficulty;
		playTime = 0;
		slot = 0;
		for (byte i = 0; i < 3; i++) {
			game.fetchRecord(i);
			if (game.saveBuffer[0] == 0) {
				slot = i;
				break;
			}
		}
	}

	private int playedTime() {
		return shownAt == 0 ? playTime : playTime + (int) (GameClock.elapsedTime() - shownAt);
	}

	/**
	 * Layout read by TitleCanvas.loadSlots: byte 0 the stage (0 is an empty slot), byte 1 the
	 * level, byte 2 the slot, the int at 12 the play time, and from byte 29 four shorts.
	 */
	public void saveState(byte[] buffer) {
		buffer[0] = (byte) (chapter + 1);
		buffer[1] = level;
		buffer[2] = slot;
		game.writeInt(playedTime(), buffer, 12);
		game.writeShort(character, buffer, 29);
		game.writeShort(chapter, buffer, 31);
		game.writeShort(lives, buffer, 33);
		game.writeShort(score, buffer, 35);
	}

	public void loadState(byte[] buffer) {
		level = buffer[1];
		slot = buffer[2];
		playTime = game.readInt(buffer, 12);
		character = game.readShort(buffer, 29);
		chapter = game.readShort(buffer, 31);
		lives = game.readShort(buffer, 33);
		score = game.readShort(buffer, 35);
	}

	public void showNotify() {
		shownAt = GameClock.elapsedTime();
	}

	public void hideNotify() {
		playTime = playedTime();
		shownAt = 0;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		int y = drawString(g, formatText(Resources.texts[135], new Object[] { new Integer(chapter + 1) }), 2, 2, 0);
		y = drawString(g, formatText(Resources.texts[136], new Object[] { new Integer(lives) }), 2, y, 0);
		drawString(g, formatText(Resources.texts[137], new Object[] { new Integer(score) }), 2, y, 0);
		game.menuScreen.drawCopyrightRight(g);
	}

	public void KEYPRESSED(int keyCode) {
		keyCode = game.mapKeyCode(keyCode, this);
		if (keyCode == KEY_FIRE) {
			game.playSfx(0);
		} else if (keyCode == KEY_SOFT_RIGHT) {
			game.saveRecord(slot);
			game.resetMenu();
		}
	}
}
