/*
 * Draws a whole image through Graphics.drawRegion with a Sprite transform chosen from a rotation
 * code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RegionPainter {
	public Graphics graphics;

	public RegionPainter(Graphics graphics) {
		this.graphics = graphics;
	}

	public final void drawRotatedRegion(Image image, int x, int y, int anchor, int rotate) {
		int transform;
		// 90 maps to TRANS_ROT270 and 270 to TRANS_ROT90, 180 to TRANS_ROT180, 8192 and 16384 to
		// the mirror transforms; any other value draws untransformed.
		switch (rotate) {
			case 8192:
				transform = Sprite.TRANS_MIRROR;
				break;
			case 16384:
				transform = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 90:
				transform = Sprite.TRANS_ROT270;
				break;
			case 180:
				transform = Sprite.TRANS_ROT180;
				break;
			case 270:
				transform = Sprite.TRANS_ROT90;
				break;
			default:
				transform = 0;
		}
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
}
