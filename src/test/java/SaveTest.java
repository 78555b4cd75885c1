/*
 * Checks what survives a simulated restart: a game left mid-move returns with the same cards,
 * flags, score, move count and level but can't be loaded once lost, and settings changed in the
 * menu reappear in GameCanvas and SoundManager.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {

    @BeforeClass
    public static void start() {
        Phone.startClean();
    }

    @Test
    public void pausedGameContinuesAfterRestartAndIsGoneAfterGameOver() {
        GameCanvas game = Phone.newGame();
        Phone.turnPair(Phone.pair(true));
        // Only the first card of this pair is turned, leaving a move open with that card's flag at
        // 1 when LEFT_SOFT is pressed.
        final int half = Phone.pair(false)[0];
        Phone.turn(half);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, game.state);
        assertEquals(1, game.board.cardFlags[half]);
        // Held from the board before the restart, to compare with the board rebuilt after choosing
        // item 0.
        final int[] values = game.board.cardValues;
        final int[] flags = game.board.cardFlags;

        Phone.restart();
        Phone.choose(0);
        game = PairsApp.gameScreen;
        assertEquals(3, game.state);
        assertArrayEquals(values, game.board.cardValues);
        assertArrayEquals(flags, game.board.cardFlags);
        assertEquals(CardBoard.pointsPerPair, GameCanvas.score);
        assertEquals(1, game.moveCount);
        assertEquals(1, game.level);

        Phone.loseGame();
        assertFalse(SaveStore.canLoadGame("B"));
        // back from the score board, fire starts a new game: CONTINUE is gone
        Phone.press(Phone.FIRE);
        PairsApp.menu.keyPressed(Phone.LEFT_SOFT);
        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
    }

    @Test
    public void changedSettingsAreThereAfterRestart() {
        Phone.choose(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, Phone.RIGHT);
        Phone.press(Phone.DOWN, Phone.LEFT);
        Phone.press(Phone.DOWN, Phone.FIRE);
        // State 1 here is the same state StartTest expects right after a clean start.
        assertEquals(1, PairsApp.gameScreen.state);

        Phone.restart();
        assertEquals(0, GameCanvas.vibration);
        assertEquals(1, GameCanvas.difficulty);
        assertEquals(25, GameCanvas.volume);
        assertFalse(SoundManager.vibrationEnabled);
        assertEquals(25, SoundManager.volume);
    }
}
