/*
 * Paints a banner strip along the bottom of the 176x204 screen and writes a text on it. The strip
 * either grows rightward from the left edge or ends at the right edge. Both branches paint the
 * shared bannerSprite in three ways: frame 0 as one cap, frame 1 tiled every 3 pixels across the
 * text width plus 10, and frame 2 as the other cap. The text is then drawn in 0x497894.
 */
import javax.microedition.lcdui.Graphics;

public final class Banner {

	public static void drawBanner (final Graphics g, final String p_text, final boolean p_left) {

		if (p_left) {

			PairsApp.gameScreen.bannerSprite.setPosition(0, 204 -PairsApp.gameScreen.bannerImage.getHeight()); 
			PairsApp.gameScreen.bannerSprite.setFrame(0);
			PairsApp.gameScreen.bannerSprite.paint(g);

			PairsApp.gameScreen.bannerSprite.setFrame(1);
			// For a text 50 pixels wide this gives (10+50)/3 = 20, so tiles land at x 3 to 57 and
			// the end cap at 59.
			int repeat = (10+GameCanvas.font.stringWidth (p_text)) / 3;

			for (int i = 1; i < repeat; i++) {
				PairsApp.gameScreen.bannerSprite.setPosition( (i*3), 204 -PairsApp.gameScreen.bannerImage.getHeight());
				PairsApp.gameScreen.bannerSprite.paint(g);
			}

			PairsApp.gameScreen.bannerSprite.setPosition((9+GameCanvas.font.stringWidth (p_text)), 204 -PairsApp.gameScreen.bannerImage.getHeight());
			PairsApp.gameScreen.bannerSprite.setFrame(2);
			PairsApp.gameScreen.bannerSprite.paint(g);
			
			g.setColor(0x497894);
			// The text's top is 196 minus half the font height, which centres it on y 196.
			g.drawString (p_text, 
	                5,
	                (13-(GameCanvas.font.getHeight()>>1)+ 183), Graphics.TOP|Graphics.LEFT);
		} else {			

			// Right-aligned example for a 50-pixel text: the start cap sits at 115, tiles run from
			// 170 down to 116, the end cap stays at 173, and the text starts at 120.
			final int x = 176 -GameCanvas.font.stringWidth (p_text) -11;
			PairsApp.gameScreen.bannerSprite.setPosition( (176 
					- ((9+GameCanvas.font.stringWidth (p_text))))-2,
					204 -PairsApp.gameScreen.bannerImage.getHeight());
			PairsApp.gameScreen.bannerSprite.setFrame(0);
			PairsApp.gameScreen.bannerSprite.paint(g);

			PairsApp.gameScreen.bannerSprite.setFrame(1);
			int repeat = (10+GameCanvas.font.stringWidth (p_text)) / 3;

			for (int i = 1; i < repeat; i++) {
				PairsApp.gameScreen.bannerSprite.setPosition(176 -i*3-3,
						204 -PairsApp.gameScreen.bannerImage.getHeight());
				PairsApp.gameScreen.bannerSprite.paint(g);
			}

			PairsApp.gameScreen.bannerSprite.setPosition(173, 204 -PairsApp.gameScreen.bannerImage.getHeight());
			PairsApp.gameScreen.bannerSprite.setFrame(2);
			PairsApp.gameScreen.bannerSprite.paint(g);			

			g.setColor(0x497894);
			g.drawString (p_text, 
	                x+5,
	                (13-(GameCanvas.font.getHeight()>>1)+ 183), Graphics.TOP|Graphics.LEFT);
		}
	}

}
