/*
 * Runs the game as the MIDlet. It builds the single GameCanvas on first start, shows it, and
 * switches between it and a Menu that showMenu builds on demand and showGame drops. Other classes
 * reach the running app through the static instance, gameScreen and menu fields. The drawing
 * helpers paint the menu's frames, boxes and banners, with the banners drawn through
 * Banner.drawBanner.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class PairsApp extends MIDlet implements Listener {

    static PairsApp instance;
    static GameCanvas gameScreen = null;
    
    public static Menu menu = null;
    /**
     * The score board's item size: the width of the rank column and the height of a row.
     */
    static int itemWidth = 21;
    static int itemHeight = 22;
	/**
	 * The menu panel's size, set by showMenu; paintGame insets the width 8 pixels each side.
	 */
	private static int areaWidth = -1;
	private static int areaHeight = -1;
	private static Font font = null;
	
    
    public PairsApp() {
        instance = this;
        PairsApp.font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    }

    /**
     * Creates the canvas only once, so a resume after pauseApp shows the same game.
     */
    public void startApp() {
        if (gameScreen == null) {
            gameScreen = new GameCanvas();
        }
        Display.getDisplay(instance).setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }

    static void exit() {
        PairsApp.instance.destroyApp(true);
        PairsApp.instance.notifyDestroyed();
    }
    
/**
 * Sets gameScreen to state 1 before showing it. Clearing menu makes the next showMenu build a
 * fresh one.
 */
public final void showGame () {
	gameScreen.state = 1;

	Display.getDisplay(PairsApp.instance).setCurrent(PairsApp.gameScreen);

	menu = null;
	System.gc();
}
/**
 * Fills black inside a border that is 15 pixels narrower than p_w and starts one pixel lower, then
 * leaves 0x497894 as the current colour.
 */
public final void drawBox (final Graphics g, final int p_x, final int p_y, final int p_w,
                          final int p_h) {

	g.setColor( 0x000000 );
	g.fillRect(p_x+1,p_y+2,p_w-16, p_h-3);
	g.setColor( 0x7AB2D3 );
	g.drawRect(p_x, p_y+1, p_w -15, p_h -2); 
	
	g.setColor( 0x497894 );
}
public final void drawRightBanner (final Graphics g, final String p_text) {
	
	Banner.drawBanner (g, p_text,false);

}
/**
 * Reads areaWidth, areaHeight and menu, so showMenu must run first; before that the width works
 * out to -17 and menu is null.
 */
public final void paintGame (final Graphics g) {
	g.setClip(0, 0, 176, 204);

	g.drawImage(gameScreen.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
	final int w = PairsApp.areaWidth - 16;
	g.setColor(0x000000);
	g.fillRect(8, 0, w, PairsApp.areaHeight);
	g.setColor( 0x497894 );
	g.drawRect(8, 0, w, PairsApp.areaHeight);


	// In menu state 2 the page title is centred at x 88. The left arrow shows past page 0 and the
	// right arrow shows before page 3.
	if (menu.state == 2) {
		g.drawString (gameScreen.pageTitles[menu.page],
				      88, 5, Graphics.TOP|Graphics.HCENTER);
		//arrows
		if(menu.page > 0 && menu.state == 2){
			gameScreen.arrowSprite.setTransform(Sprite.TRANS_NONE);
			gameScreen.arrowSprite.setFrame(0);
			gameScreen.arrowSprite.setPosition(4, 10);
			gameScreen.arrowSprite.paint(g);
		}
		if (menu.page < 3){
			gameScreen.arrowSprite.setTransform(Sprite.TRANS_NONE);
			gameScreen.arrowSprite.setFrame(1);
			gameScreen.arrowSprite.setPosition(161, 10);
			gameScreen.arrowSprite.paint(g);
		}

	}
}
	
public final void drawLeftBanner (final Graphics g, final String p_text) {

	Banner.drawBanner (g, p_text, true);
}	
	
	/** draw frame of one of sides of menu
	 */
	public final void drawFrame (final Graphics g, final int p_x, int p_y, final int p_width,
	                        final int p_height, boolean p_visible) {

		// With p_visible false nothing is drawn.
		if (p_visible) {
			g.setColor(0x000000);
			g.fillRect(1, p_y+2, p_width-1, p_height-4);
		
			g.setColor( 0x497894 );
			g.drawLine(1,p_y,p_width-1, p_y);
			g.drawLine(1, p_y+p_height-2, p_width-1, p_y+p_height-2);
		}
	}
public final void showMenu (final boolean p_display) {

	if (menu == null) {
		
		// The panel height leaves the banner plus a 10-pixel margin free at the bottom of the
		// 204-pixel screen.
		final int miny = 204 -  (gameScreen.bannerImage.getHeight()) - 10;
		menu = new Menu ("pairsxxx", 
						 this, 
						 font,
		                 itemWidth, itemHeight,
		                 4, 0, 35, 176, miny - 30, 176, 204);
		areaWidth = 176;
		areaHeight = miny;

		menu.setLeftMargin(9);
		menu.setTopMargin(menu.titleHeight);
		menu.setRightMargin(9);
		menu.setContentTop(menu.topMargin + 6 + font.getHeight() + 2);
		menu.textColor = 0x497894;		
		menu.highlightColor = 0x497894;		
	}

	// With p_display false, the menu is only built, not shown.
	if (p_display) {
		Display.getDisplay (instance).setCurrent (menu);
		menu.refresh ();
	}
}



}
