import java.io.File;

import org.microemu.app.Headless;

/**
 * Runs the game headless in MicroEmulator and presses its keys, as a player would.
 */
final class Phone {

    /**
     * Codes down to -5 go through getGameAction; -6 is matched by value in GameCanvas and Menu.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;

    static void start() {
        // "--rms file" keeps record stores in files, which startClean deletes.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "PairsApp",
                                     "--propertiesjad", "target/pairs.jad" });
    }

    /** Starts the game with no record stores left from an earlier test class. */
    static void startClean() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        start();
    }

    /** Ends the MIDlet and starts it again, its statics back at a new VM's values. */
    static void restart() {
        PairsApp.exit();
        PairsApp.gameScreen = null;
        GameCanvas.vibration = 1;
        GameCanvas.difficulty = 0;
        GameCanvas.volume = 50;
        GameCanvas.score = 0;
        start();
    }

    static void press(final int... keys) {
        for (int key : keys) {
            PairsApp.gameScreen.keyPressed(key);
        }
    }

    /** Back to the main menu and chooses an item: 0 CONTINUE, 1 NEW GAME, 2 OPTIONS, 4 EXIT. */
    static void choose(final int item) {
        PairsApp.instance.showGame();
        // Four UPs reach the top item from any position.
        press(UP, UP, UP, UP);
        // Counting starts at 1 when no board save hides CONTINUE.
        for (int i = SaveStore.canLoadGame("B") ? 0 : 1; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** NEW GAME, its reveal ticked through. */
    static GameCanvas newGame() {
        choose(1);
        // The cap keeps a reveal that never ends from hanging the test.
        for (int i = 0; i < 100000 && PairsApp.gameScreen.state == 10; i++) {
            PairsApp.gameScreen.tick();
        }
        return PairsApp.gameScreen;
    }

    /** Moves the cursor to the cell with the arrows and turns the card there. */
    static void turn(final int cell) {
        final GameCanvas game = PairsApp.gameScreen;
        // Column is cell % 8 and row cell / 8, e.g. cell 19 is column 3, row 2.
        while (game.cursorCol != cell % 8) {
            press(game.cursorCol < cell % 8 ? RIGHT : LEFT);
        }
        while (game.cursorRow != cell / 8) {
            press(game.cursorRow < cell / 8 ? DOWN : UP);
        }
        press(FIRE);
    }

    /** Turns two cards and waits until they are taken or turned back. */
    static void turnPair(final int[] cells) {
        turn(cells[0]);
        turn(cells[1]);
        // Ticks directly instead of waiting on the canvas thread.
        while (PairsApp.gameScreen.waitCounter > 0) {
            PairsApp.gameScreen.tick();
        }
    }

    /** Two face-down cells whose values are equal (same) or not. */
    static int[] pair(final boolean same) {
        final CardBoard board = PairsApp.gameScreen.board;
        // The first match in cell order; null when none is left.
        for (int a = 0; a < 64; a++) {
            for (int b = a + 1; b < 64; b++) {
                if (board.cardFlags[a] == 1 && board.cardFlags[b] == 1
                    && (board.cardValues[a] == board.cardValues[b]) == same) {
                    return new int[] { a, b };
                }
            }
        }
        return null;
    }

    static void loseGame() {
        // Three unequal pairs make the third mistake that ends the game.
        for (int i = 0; i < 3; i++) {
            turnPair(pair(false));
        }
    }

    private static void delete(final File file) {
        final File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
