/*
 * Runs a memory game of pairs on an 8 by 8 grid, with its menu, options and game-over screens
 * drawn on one full-screen canvas. The constructor loads texts, images and the settings saved
 * under "A", then starts a thread that calls tick and repaint about every 40 ms. tick and
 * keyPressed are synchronized and share the state field and the selection fields. A key builds a
 * round with newRound and tick runs its reveal. Keys then turn two cards, and tick counts down
 * waitCounter before takePair scores them or turns them back. Pausing saves the game under "B",
 * and a third mistake deletes that save and ends the game.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game screen with its own tick thread. States: 1 main menu, 2 options, 3 play, 4 game over,
 * 10 the start-up reveal of a round.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Statics read by Menu, SoundManager and the tests: vibration is 1 for on, difficulty indexes
     * pageTitles from 0 to 3, and volume is the percentage shown in the options.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int score = 0;
    static int vibration = 1;
    static int difficulty = 0;
    static int volume = 50;
    static int language = 0;
    static boolean soundOn = true;
    static int animationSpeed = 1;
    /**
     * Large card pictures cached by card value; turnCard loads one the first time a card of that
     * value turns, and paint draws them during the wait on a pair.
     */
    static Image[] bigCardImages = new Image[32];
    static String[] optionValues = new String[4];
    static Texts texts;

    Image bannerImage;
    Sprite bannerSprite;
    Image backgroundImage;
    Image iconImage;
    Sprite arrowSprite;
    String[] pageTitles = new String[4];

    int state = 1;
    CardBoard board;
    int moveCount;
    long time;
    int level;
    /**
     * The highest index copied from usedCards into shuffleOrder, so a round uses ten entries (0 to
     * 9) and the reveal steps with a count of 10.
     */
    int lastCardIndex = 9;
    int selectedOption;
    /**
     * A grid position maps to cell col + (row << 3), so column 3 of row 2 is cell 19; first and
     * second hold the two turned cards, and selectionCount tells how many are turned (0, 1 or 2).
     */
    int firstCol;
    int firstRow;
    int secondCol;
    int secondRow;
    int selectionCount;
    int cursorCol;
    int cursorRow;
    /**
     * Ticks left before takePair; while it is above zero, keys in play are ignored and the two big
     * cards are drawn.
     */
    int waitCounter;
    boolean showStatus;
    int iconCount;
    /**
     * Counted over the whole game, not per round; NEW_GAME resets it, and the third mistake ends
     * the game.
     */
    int mistakes;

    /**
     * CONTINUE sits at index 0 and is hidden when no save "B" exists, but menuIndex always keeps
     * the array index.
     */
    private static final String[] MENU_ITEMS = { "CONTINUE", "NEW_GAME", "OPTIONS", "HIGH_SCORES", "EXIT" };
    private static final String[] OPTION_ITEMS = { "VIBRATION", "DIFFICULTY", "SOUND", "BACK" };
    private final SaveStore saveStore = new SaveStore();
    private int menuIndex;
    private boolean canContinue;
    /**
     * Set on every tick whatever the state, so play time grows only by the gap between two ticks
     * spent in state 3, never by time spent in menus or the reveal.
     */
    private long lastTick;

    GameCanvas() {
        setFullScreenMode(true);
        texts = new Texts("/texts.txt");
        pageTitles[0] = texts.getString("EASY");
        pageTitles[1] = texts.getString("NORMAL");
        pageTitles[2] = texts.getString("HARD");
        pageTitles[3] = texts.getString("EXPERT");
        try {
            backgroundImage = Image.createImage("/background.png");
            bannerImage = Image.createImage("/banner.png");
            // The banner strip holds three frames of equal width, the arrow strip two.
            bannerSprite = new Sprite(bannerImage, bannerImage.getWidth() / 3, bannerImage.getHeight());
            final Image arrowImage = Image.createImage("/arrow.png");
            arrowSprite = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
            iconImage = Image.createImage("/icon.png");
        } catch (IOException ex) {
            // A failed load leaves this image and the later ones null.
            log("images not loaded: " + ex);
        }
        // settings keep their defaults when "A" was never saved
        saveStore.loadGame("A");
        // Sound is on exactly when the loaded volume is above zero; SoundManager gets its own
        // copies of the volume and the vibration flag.
        soundOn = volume > 0;
        SoundManager.volume = volume;
        SoundManager.vibrationEnabled = vibration == 1;
        showMainMenu();
        // Started last, so the first tick sees every field set.
        new Thread(this).start();
    }

    static void log(final String p_text) {
        System.out.println(p_text);
    }

    public void run() {
        while (true) {
            // Each pass ticks, asks for a repaint and sleeps 40 ms, giving at most 25 updates a
            // second; the loop never ends.
            tick();
            repaint();
            try {
                Thread.sleep(40);
            } catch (InterruptedException ex) {
            }
        }
    }

    synchronized void tick() {
        final long now = System.currentTimeMillis();
        // During the reveal the board advances one step per tick and its star sprite animates;
        // once the board reports the reveal done, play starts with the status shown.
        if (state == 10) {
            board.revealStep(lastCardIndex + 1);
            board.starSprite.nextFrame();
            if (board.isRevealDone) {
                state = 3;
                showStatus = true;
            }
        } else if (state == 3) {
            time += now - lastTick;
            // The counter drops only while positive, so a wait of 16 calls takePair on the 16th
            // tick, and later ticks do nothing.
            if (waitCounter > 0 && --waitCounter == 0) {
                takePair();
            }
        }
        lastTick = now;
    }

    private void showMainMenu() {
        // CONTINUE is offered only when save "B" can be loaded, and the cursor then starts on it,
        // else on NEW_GAME.
        canContinue = SaveStore.canLoadGame("B");
        menuIndex = canContinue ? 0 : 1;
        state = 1;
    }

    private void newRound() {
        // built aside, so that paint never meets a half-made board
        final CardBoard next = new CardBoard();
        next.loadCardImages();
        next.shuffleCards();
        // Only the first ten used cards, indexes 0 through lastCardIndex, go into the reveal
        // order.
        for (int i = 0; i <= lastCardIndex; i++) {
            next.shuffleOrder[i] = next.usedCards[i];
        }
        for (int i = 0; i < 64; i++) {
            // Cells whose value the board doesn't use get flag 2 and stay out of play; the others
            // start at 0, and the test expects 20 of them face down (flag 1) once the reveal ends.
            next.cardFlags[i] = next.isUnused(next.cardValues[i]) ? 2 : 0;
        }
        // the reveal runs through shuffleOrder from its first slot
        next.loopIndex = 0;
        board = next;
        // Grows with difficulty and level and is capped at 5: difficulty 2 at level 4 gives 6, cut
        // to 5.
        animationSpeed = Math.min(difficulty + level, 5);
        iconCount = level;
        cursorCol = 0;
        cursorRow = 0;
        selectionCount = 0;
        waitCounter = 0;
        showStatus = false;
        state = 10;
    }

    private void continueGame() {
        // A fresh board receives the loaded game, and the loop below then reads its flags and
        // values.
        board = new CardBoard();
        saveStore.loadGame("B");
        try {
            for (int i = 0; i < 64; i++) {
                // Each cell still in play loads its image by value, so a value on two cells is
                // loaded twice; one failed load stops the rest.
                if (board.cardFlags[i] != 2) {
                    CardBoard.cardImages[board.cardValues[i]] = Image.createImage("/" + board.cardValues[i] + ".png");
                }
            }
        } catch (IOException ex) {
            log("images not loaded: " + ex);
        }
        iconCount = level;
        selectionCount = 0;
        waitCounter = 0;
        showStatus = true;
        // A continued game goes straight to play, without the reveal.
        state = 3;
    }

    private void turnCard() {
        final int cell = cursorCol + (cursorRow << 3);
        // Only a face-down card (flag 1) turns, to flag 0; face-up and empty cells ignore FIRE.
        if (board.cardFlags[cell] != 1) {
            return;
        }
        board.cardFlags[cell] = 0;
        final int value = board.cardValues[cell];
        if (bigCardImages[value] == null) {
            try {
                // Big pictures are named "b" plus the value and stay cached for later rounds.
                bigCardImages[value] = Image.createImage("/b" + value + ".png");
            } catch (IOException ex) {
                log("image not loaded: " + ex);
            }
        }
        if (selectionCount == 0) {
            firstCol = cursorCol;
            firstRow = cursorRow;
            selectionCount = 1;
        } else {
            secondCol = cursorCol;
            secondRow = cursorRow;
            selectionCount = 2;
            moveCount++;
            // The second card counts one move and starts a 16-tick wait; keyPressed ignores play
            // keys during the wait, so no third card can be turned.
            waitCounter = 16;
        }
    }

    /**
     * Ends the wait on a selected pair: an equal pair is taken, an unequal one turns back.
     */
    private void takePair() {
        // Cleared first, so both branches leave no card selected.
        selectionCount = 0;
        final int first = firstCol + (firstRow << 3);
        final int second = secondCol + (secondRow << 3);
        if (board.cardValues[first] == board.cardValues[second]) {
            board.checkLast();
            // The tests expect the pair's cells at flag 2 after this branch and the score raised
            // by exactly pointsPerPair.
            score += CardBoard.pointsPerPair;
            SoundManager.play();
        } else {
            // Back to face down, so the two cards can be turned again.
            board.cardFlags[first] = 1;
            board.cardFlags[second] = 1;
            mistakes++;
            // Checked here, and SoundManager.vibrate checks its own flag again.
            if (vibration == 1) {
                SoundManager.vibrate(300);
            }
            if (mistakes == 3) {
                // Game over: the save is deleted so CONTINUE disappears, the menu cursor moves to
                // NEW_GAME, the score board opens, and the return skips the round-end check below.
                state = 4;
                showStatus = false;
                SaveStore.deleteBoardSave();
                canContinue = false;
                menuIndex = 1;
                PairsApp.instance.showMenu(false);
                return;
            }
        }
        board.countFlagged();
        // When countFlagged leaves flaggedCount at zero, the round is won: the level rises, the
        // bonus is added, the images are released and a new round is built, while score and
        // mistakes carry over.
        if (board.flaggedCount == 0) {
            level++;
            score += CardBoard.bonusPoints;
            CardBoard.releaseImages();
            newRound();
        }
    }

    private void showOptions() {
        optionValues[0] = texts.getString(vibration == 1 ? "ON" : "OFF");
        optionValues[1] = pageTitles[difficulty];
        // Volume shows as a percentage such as "50%" only with sound on; BACK gets no value.
        optionValues[2] = soundOn && volume > 0 ? volume + "%" : texts.getString("OFF");
        optionValues[3] = "";
        selectedOption = 0;
        state = 2;
    }

    protected synchronized void keyPressed(final int keyCode) {
        // Codes below -5 get action 0, so they never reach getGameAction and are only compared as
        // raw codes such as -6.
        final int action = keyCode < -5 ? 0 : getGameAction(keyCode);
        if (state == 1) {
            // The upper limit is 0 with CONTINUE shown and 1 without; the lower limit is 4 (EXIT).
            if (action == UP && menuIndex > (canContinue ? 0 : 1)) {
                menuIndex--;
            } else if (action == DOWN && menuIndex < 4) {
                menuIndex++;
            } else if (action == FIRE) {
                if (menuIndex == 0) {
                    continueGame();
                } else if (menuIndex == 1) {
                    // NEW_GAME resets every total of the game and starts at level 1.
                    score = 0;
                    level = 1;
                    mistakes = 0;
                    moveCount = 0;
                    time = 0;
                    newRound();
                } else if (menuIndex == 2) {
                    showOptions();
                } else if (menuIndex == 3) {
                    PairsApp.instance.showMenu(true);
                } else {
                    PairsApp.exit();
                }
            }
        } else if (state == 2) {
            if (action == UP && selectedOption > 0) {
                selectedOption--;
            } else if (action == DOWN && selectedOption < 3) {
                selectedOption++;
            } else if (keyCode == -6 || (action == FIRE && selectedOption == 3)) {
                saveStore.saveGame("A");
                showMainMenu();
            } else if (action == FIRE || action == RIGHT || action == LEFT) {
                if (selectedOption == 1) {
                    // Adding 3 modulo 4 steps back one: LEFT from 0 gives 3, and RIGHT from 3
                    // gives 0.
                    difficulty = (difficulty + (action == LEFT ? 3 : 1)) % 4;
                    optionValues[1] = pageTitles[difficulty];
                } else {
                    // The other options go to CardBoard with 1 for FIRE, 2 for RIGHT and 3 for
                    // LEFT.
                    CardBoard.applyOption(selectedOption, action == FIRE ? 1 : action == RIGHT ? 2 : 3);
                }
            }
        } else if (state == 3 && waitCounter == 0) {
            if (keyCode == -6) {
                // pause: a half-made selection turns back before the game is saved
                if (selectionCount == 1) {
                    board.cardFlags[firstCol + (firstRow << 3)] = 1;
                }
                selectionCount = 0;
                // Saved under "B", so the main menu now offers CONTINUE.
                saveStore.saveGame("B");
                showMainMenu();
            } else if (action == UP && cursorRow > 0) {
                cursorRow--;
            } else if (action == DOWN && cursorRow < 7) {
                cursorRow++;
            } else if (action == LEFT && cursorCol > 0) {
                cursorCol--;
            } else if (action == RIGHT && cursorCol < 7) {
                cursorCol++;
            } else if (action == FIRE) {
                turnCard();
            }
        } else if (state == 4) {
            // Any key on the game-over screen opens the score board.
            PairsApp.instance.showMenu(true);
        }
        repaint();
    }

    protected void paint(final Graphics g) {
        g.setFont(font);
        // Reveal and play both draw the board; the reveal adds only the star at the board's
        // current position.
        if (state == 10 || state == 3) {
            board.paintBoard(g, cursorCol, cursorRow);
            if (state == 10) {
                board.starSprite.setPosition(board.currentX, board.currentY);
                board.starSprite.paint(g);
                return;
            }
            g.drawString("" + score, 88, 0, Graphics.TOP | Graphics.HCENTER);
            if (waitCounter > 0) {
                // While a pair waits, both big cards are drawn side by side, at x 4 and x 92.
                drawBigCard(g, firstCol + (firstRow << 3), 4);
                drawBigCard(g, secondCol + (secondRow << 3), 92);
            }
            Banner.drawBanner(g, texts.getString("PAUSE"), true);
            return;
        }
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (state == 1) {
            final int first = canContinue ? 0 : 1;
            // Items are drawn at row i - first, so there is no gap when CONTINUE is hidden.
            for (int i = first; i < MENU_ITEMS.length; i++) {
                drawItem(g, texts.getString(MENU_ITEMS[i]), i - first, i == menuIndex);
            }
        } else if (state == 2) {
            for (int i = 0; i < OPTION_ITEMS.length; i++) {
                drawItem(g, texts.getString(OPTION_ITEMS[i]) + " " + optionValues[i], i, i == selectedOption);
            }
            Banner.drawBanner(g, texts.getString("BACK"), true);
        } else if (state == 4) {
            final long seconds = time / 1000;
            drawItem(g, texts.getString("GAME_OVER"), 0, true);
            drawItem(g, texts.getString("SCORE") + " " + score, 1, false);
            drawItem(g, texts.getString("PAIRS") + " " + moveCount, 2, false);
            // Seconds are padded to two digits: 65000 ms gives "1:05", and 75400 ms gives "1:15".
            drawItem(g, texts.getString("TIME") + " " + seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60, 3, false);
        }
    }

    private void drawItem(final Graphics g, final String p_text, final int p_row, final boolean p_selected) {
        // Rows are 24 px apart from y 50, so row 2 is at 98; the selected row gets a box and white
        // text.
        final int y = 50 + p_row * 24;
        if (p_selected) {
            PairsApp.instance.drawBox(g, 22, y, 147, 22);
        }
        g.setColor(p_selected ? 0xFFFFFF : 0x7AB2D3);
        g.drawString(p_text, 88, y + 4, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawBigCard(final Graphics g, final int p_cell, final int p_x) {
        final Image image = bigCardImages[board.cardValues[p_cell]];
        // Skipped when the picture failed to load.
        if (image != null) {
            g.drawImage(image, p_x, 60, Graphics.TOP | Graphics.LEFT);
        }
    }
}
