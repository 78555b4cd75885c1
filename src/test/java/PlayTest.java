/*
 * Plays the game through the Phone helper in a headless emulator, with one MIDlet started for all
 * tests after its record stores are deleted. Each test starts with NEW_GAME, so score, level and
 * mistakes begin from zero. The tests check the 20 face-down cards after the reveal, the taking
 * and turning back of pairs, the board selecting the last pair by itself before the next level,
 * and game over after the third mistake.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void start() {
        Phone.startClean();
    }

    @Test
    public void revealEndsWithTwentyCardsFaceDown() {
        final GameCanvas game = Phone.newGame();
        assertEquals(3, game.state);
        int faceDown = 0;
        int empty = 0;
        for (int i = 0; i < 64; i++) {
            faceDown += game.board.cardFlags[i] == 1 ? 1 : 0;
            empty += game.board.cardFlags[i] == 2 ? 1 : 0;
        }
        assertEquals(20, faceDown);
        assertEquals(44, empty);
    }

    @Test
    public void equalPairScoresAndUnequalPairTurnsBackWithCross() {
        final GameCanvas game = Phone.newGame();
        final int[] same = Phone.pair(true);
        Phone.turnPair(same);
        assertEquals(2, game.board.cardFlags[same[0]]);
        assertEquals(2, game.board.cardFlags[same[1]]);
        assertEquals(CardBoard.pointsPerPair, GameCanvas.score);

        final int[] other = Phone.pair(false);
        Phone.turnPair(other);
        assertEquals(1, game.board.cardFlags[other[0]]);
        assertEquals(1, game.board.cardFlags[other[1]]);
        assertEquals(1, game.mistakes);
        // Each pair turned counts one move, whatever its outcome.
        assertEquals(2, game.moveCount);
        // An unequal pair leaves the score as it was.
        assertEquals(CardBoard.pointsPerPair, GameCanvas.score);
    }

    @Test
    public void lastPairIsTakenByItselfAndNextLevelStarts() {
        final GameCanvas game = Phone.newGame();
        for (int i = 0; i < 8; i++) {
            Phone.turnPair(Phone.pair(true));
        }
        final int[] ninth = Phone.pair(true);
        Phone.turn(ninth[0]);
        Phone.turn(ninth[1]);
        // The ninth pair is ticked only until it is taken, before the wait ends.
        while (game.board.cardFlags[ninth[1]] != 2) {
            game.tick();
        }
        // the last pair is selected by the board itself
        final int[] last = Phone.pair(true);
        assertTrue(game.waitCounter > 0);
        assertEquals(last[0], game.firstCol + (game.firstRow << 3));
        assertEquals(last[1], game.secondCol + (game.secondRow << 3));

        while (game.waitCounter > 0) {
            game.tick();
        }
        assertEquals(2, game.level);
        assertEquals(10, game.state);
        // Ten pairs plus the round bonus, starting from a score of zero.
        assertEquals(10 * CardBoard.pointsPerPair + CardBoard.bonusPoints, GameCanvas.score);
    }

    @Test
    public void thirdMistakeEndsTheGame() {
        final GameCanvas game = Phone.newGame();
        Phone.turnPair(Phone.pair(false));
        Phone.turnPair(Phone.pair(false));
        assertEquals(3, game.state);
        Phone.turnPair(Phone.pair(false));
        assertEquals(4, game.state);
        // Game over opens the score board.
        assertNotNull(PairsApp.menu);
    }
}
