import javax.microedition.lcdui.Graphics;

/**
 * Callbacks of the score board menu: it returns to the game and draws its background, frames,
 * boxes and soft-key banners through them.
 */
public interface Listener {

    /**
     * Leaves the score board; Menu calls it on the left soft key in every state.
     */
    void showGame();

    void paintGame(Graphics g);

    void drawBox(Graphics g, int p_x, int p_y, int p_w, int p_h);

    void drawFrame(Graphics g, int p_x, int p_y, int p_width, int p_height, boolean p_visible);

    void drawLeftBanner(Graphics g, String p_text);

    void drawRightBanner(Graphics g, String p_text);
}
