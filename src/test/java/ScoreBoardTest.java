/*
 * Tests the score board against the stub server from stubs/, which is started afresh before each
 * test on the port of the Score-Server property, so no scores carry over between tests. Tests seed
 * rows with send, lose a game to reach the board, drive the menu with keys and poll its state,
 * which can change after keyPressed returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreBoardTest {

    private static URL server;
    private Process stub;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startClean();
        server = new URL(PairsApp.instance.getAppProperty("Score-Server"));
    }

    /** The stand-in from stubs/, on the port that the .jad names. */
    @Before
    public void startServer() throws Exception {
        stub = new ProcessBuilder("java", "stubs/ScoreServer.java", "" + server.getPort()).inheritIO().start();
        // Tries a socket connection every 200 ms, up to 100 times, and returns at the first
        // success; after the last failure it returns anyway.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket(server.getHost(), server.getPort()).close();
                return;
            } catch (Exception ex) {
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        stub.destroy();
        // Waiting for the exit lets the port close before the next test's server starts.
        stub.waitFor();
    }

    private static String send(final String p_path, final String p_body) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL(server, p_path).openConnection();
        if (p_body != null) {
            // Setting output makes the request a POST; without a body it is a GET, which the stub
            // answers with the page's rows.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(p_body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Loses a game with one pair taken and waits for the board to load. */
    private static Menu boardAfterGameOver() throws Exception {
        Phone.newGame();
        Phone.turnPair(Phone.pair(true));
        Phone.loseGame();
        Phone.press(Phone.FIRE);
        awaitState(PairsApp.menu, 2);
        return PairsApp.menu;
    }

    private static void awaitState(final Menu menu, final int state) throws Exception {
        for (int i = 0; i < 100 && menu.state != state; i++) {
            Thread.sleep(100);
        }
        assertEquals(state, menu.state);
    }

    private static void type(final Menu menu, final String text) {
        for (int i = 0; i < text.length(); i++) {
            menu.keyPressed(text.charAt(i));
        }
    }

    @Test
    public void entryOpensAtItsRankAndIsSubmittedUnlessTheNameIsEmpty() throws Exception {
        // Seeds page 0 with ANN at 100 and BOB at 5; the stub inserts a score after each row with
        // an equal or higher score, so the lost game's 12 lands at index 1.
        send("pairsxxx/0", "ANN\n1\n100");
        send("pairsxxx/0", "BOB\n2\n5");
        final Menu menu = boardAfterGameOver();
        assertEquals(1, Menu.entryIndex(menu));

        menu.keyPressed(Phone.FIRE);
        assertEquals(4, menu.state);
        menu.keyPressed(Phone.DOWN);
        type(menu, "1");
        menu.keyPressed(Phone.FIRE);
        // With only the code typed and the name left empty, FIRE leads to state 7 instead of a
        // submit.
        awaitState(menu, 7);

        menu.keyPressed(Phone.FIRE);
        menu.keyPressed(Phone.UP);
        type(menu, "CAT");
        menu.keyPressed(Phone.FIRE);
        awaitState(menu, 2);
        assertTrue(Menu.submitted(menu)[0][1]);
        assertEquals("ANN\t100\nCAT\t12\nBOB\t5\n", send("pairsxxx/0", null));
    }

    @Test
    public void submitWithTheServerStoppedEndsInNoConnection() throws Exception {
        final Menu menu = boardAfterGameOver();
        menu.keyPressed(Phone.FIRE);
        type(menu, "DAN");
        menu.keyPressed(Phone.DOWN);
        type(menu, "7");
        // Stopping the server just before FIRE makes the submit fail to connect.
        stopServer();
        menu.keyPressed(Phone.FIRE);
        awaitState(menu, 6);
    }

    @Test
    public void boardDrawsItsPanelOverTheBackground() throws Exception {
        Phone.choose(3);
        final Image image = Image.createImage(176, 204);
        PairsApp.menu.paint(image.getGraphics());
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 50, 0, 1, 1);
        // Masking drops the alpha byte, so only the RGB of pixel (50, 0) is compared.
        assertEquals(0x497894, pixel[0] & 0xFFFFFF);
    }
}
