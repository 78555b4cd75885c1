/*
 * Keeps the 8 by 8 pairs board: each cell's card value, its face state, the random choices that
 * fill it, and the animated cursor that flips cards during the reveal sequence. The constructor
 * lays out the values 0 to 31 twice, and shuffleCards scatters them. revealStep walks shuffleOrder
 * one value at a time, moves the cursor with moveToward and turns both cells of that value to
 * their back, and paintBoard draws the result. checkLast and pickPair read and write selection
 * fields on PairsApp.gameScreen, and card images live in static arrays here and in GameCanvas, so
 * gameScreen must already exist.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CardBoard {

    /**
     * Board size. A cell's index is col + row*8, so cell 19 is column 3, row 2.
     */
    private int cellCount = 64;
    private static Image cardBackImage;
    private Image backgroundImage;
    private Image selectorImage;
    Image crossImage;
    Sprite crossSprite;
    private Image starImage;
    Sprite starSprite;
    
    /**
     * Small face images, indexed by card value 0 to 31.
     */
    public static Image[] cardImages = new Image[32];
    
    public static int spareCounter = 0;
    
    public static int labelOffset = 11;
    public static int glyphHeight = 19;
    public static int cellSize = 18;
    public static int cellGap = 4;
    
    private static int selectOffsetX = 1;
    private static int selectOffsetY = 12;
    
    public static int maxMoves = 15;
    public static int hintTime = 25;
    public static int timeLimit = 86;
    
    public static int pointsPerPair = 12;
    public static int bonusPoints = 14;
    public static int lives = 5;
    
    public static int statusHeight = 19;
    public static int bannerFrameHeight = 13;
    public static int boardOffsetY = 13;
    
    public static int revealedCount = 0;
    public static int turnCount = 0;
    public static int stateCode = 0;
    public static int frameCounter = 0;
    public static int selectedCount = 0;
    public static int firstX = 0;
    public static int boardBottom = 164;
    public static int lastX = 26;
    public static int lastY = 26;
    public static int lastRow = 176-2*lastX;
    public static int lastCol = boardBottom -4;
    public static int cardTypes = 11;
    public static int moveCount = 0;
    /**
     * Card value per cell. The constructor puts each value in cells i and i+32.
     */
    public int[] cardValues;
    /**
     * Per-cell state read by paintBoard: 1 draws the back, 0 draws the face, and 2 (set by
     * checkLast for a found pair) draws nothing.
     */
    public int[] cardFlags;
    /**
     * Card values chosen by loadCardImages, one per filled slot, in 10 slots.
     */
    public int[] usedCards;
    public int[] isRevealing;
    /**
     * Order in which revealStep visits the 32 values. It starts as 0 to 31.
     */
    public int[] shuffleOrder;
    public boolean isBusy;
    public boolean isRevealDone = false;
    public boolean isMatched = false;
    public boolean isPaused = false;
    private int matchCount;
    public int flaggedCount;
    private int shuffleSteps = 100;
    private int deltaX;
    private int deltaY;
    public int stepX = 0;
    public int stepY = 0;
    private int maxDelta;
    boolean isLocked = false;
    /**
     * -9999 marks "no cell" in this and the following position fields, and pickPair, revealStep
     * and checkLast test for it.
     */
    public int pendingFirst = -9999;
    public int pendingSecond = -9999;
    public int loopIndex = 0;
    public int innerIndex = 0;
    public int selCol = -9999;
    public int selCol2 = -9999;
    public int selRow = -9999;
    public int selRow2 = -9999;
    public int phaseCounter;
    public int matchCol1 = -9999;
    public int matchCol2 = -9999;
    public int matchRow1 = -9999;
    public int matchRow2 = -9999;
    public int firstCell = -9999;
    public int secondCell = -9999;
    public int moveX = 0;
    public int moveLimitY = 204;
    /**
     * Cursor pixel position moved by moveToward. Its start of 204 matches moveLimitY, below the
     * bottom row.
     */
    public int currentX = 0;
    public int currentY = 204;
    private static Random random = new Random();
    
    /**
     * Maps nextInt into 0..n-1 by taking the remainder and then its absolute value; for example,
     * -13 % 5 = -3 gives 3. n must be positive, because 0 throws ArithmeticException.
     */
    private static int randomBelow(int n) {
        return Math.abs(random.nextInt() % n);
    }
    
    public final void clearFlags () {
        for (int i = 0; i < 10; i++) { isRevealing[i] = 0; }
    }
    
    /**
     * Draws distinct values from 0 to 30 into usedCards until slot lastCardIndex is filled,
     * loading the large and small image for each. A repeated draw is discarded and retried, so
     * lastCardIndex must stay below 10 (the size of usedCards), and below 31 for the loop to end.
     * A failed image load is ignored and the slot still counts.
     */
    public final void loadCardImages () {
        this.loopIndex = 0;
        while (loopIndex <= PairsApp.gameScreen.lastCardIndex) {
            boolean isUnique = true;
            int index = randomBelow(31);
            // Scans only the slots filled so far this call.
            for (int i = 0; i < loopIndex; i++) { if (usedCards[i] == index) { isUnique = false; break; } }
            if (isUnique) {
                usedCards[loopIndex] = index;
                try {
                    GameCanvas.bigCardImages[usedCards[loopIndex]] = Image.createImage("/b" +usedCards[loopIndex]+".png") ;
                    CardBoard.cardImages[usedCards[loopIndex]] = Image.createImage("/" +usedCards[loopIndex]+".png") ;
                } catch (IOException ex) {
                }
                loopIndex++;
            }
        }
    }
    
    /**
     * Checks all 10 usedCards slots. Slots never written still hold 0 from array creation, so they
     * count as holding value 0.
     */
    public final boolean isUnused(int index) {
        boolean result = true;
        for (int i = 0; i < 10; i++) if (index == usedCards[i]) result = false;
        return result;
    }
    
    /**
     * Drops large images 0 to 30 and asks for a collection to free their memory.
     */
    public static void releaseImages () {
        for (int i = 0; i < 31; i++) GameCanvas.bigCardImages[i] = null;
        System.gc();
    }
    
    /**
     * Makes 100 random swaps among the 64 cells. Values only move between cells, so each value
     * still occurs exactly twice.
     */
    final void shuffleCards() {
        for (int i = 0; i < shuffleSteps; i++) {
            swap(cardValues, randomBelow(cellCount), randomBelow(cellCount));
        }
        isBusy = false;
    }
    
    /**
     * Makes the same 100 random swaps, but only over the 32 entries of shuffleOrder.
     */
    final void shuffleRevealOrder() {
        for (int i = 0; i < shuffleSteps; i++) {
            swap(shuffleOrder, randomBelow(cellCount / 2), randomBelow(cellCount / 2));
        }
        isBusy = false;
    }
    
    static final void swap(int[] arr, int a, int b) {
        int tmp = arr[a];
        arr[a] = arr[b];
        arr[b] = tmp;
    }

      /**
       * Allocates the arrays sized from cellCount and loads the shared images. If a load fails,
       * the error is printed and the images after it stay null.
       */
      CardBoard() {
                     revealedCount = 0;
                     cardValues = new int[cellCount];
                     cardFlags = new int[cellCount];
                     shuffleOrder = new int[cellCount / 2];
                     usedCards = new int[10];
                     isRevealing = new int[10];

                     // every card value occurs twice on the board
                     for (int i = 0; i <= 31; i++) {
                         cardValues[i] = i;
                         cardValues[i + cellCount / 2] = i;
                         shuffleOrder[i] = i;
                     } 

                try {
                    crossImage = Image.createImage("/krizik_cerv.png");
                    cardBackImage = Image.createImage("/karticka.png");
                    backgroundImage = Image.createImage("/background.png");
                    selectorImage = Image.createImage("/select.png");
                    starImage = Image.createImage("/hviezdicka.png");
                    // The cross strip holds two frames side by side and the star strip holds four.
                    crossSprite = new Sprite(crossImage,crossImage.getWidth()/2,starImage.getHeight());
                    starSprite = new Sprite(starImage,starImage.getWidth()/4,starImage.getHeight());
                } catch (IOException ex) {
                    System.out.print("nastala chyba pri vytvarani obrazku: " + ex);
                }
                
    }

    /**
     * Writes value into all 64 flags, one cell from each half per step.
     */
    public final void fillFlags(int value) {
        for (int i = 0; i <= 31; i++) {
            cardFlags[i] = value;
            cardFlags[i + cellCount / 2] = value;
        }
    }

/**
 * Applies a menu action to a setting and writes the setting's new label into
 * GameCanvas.optionValues at the selected option. Option 0 toggles vibration in every category,
 * showing ON and vibrating once, or showing OFF. Option 2 is volume: category 1 switches between 0
 * and 25, category 2 adds 25 up to 100, and category 3 subtracts 25 down to 0. Options 1 and 3,
 * and any other category, change nothing.
 */
public static void applyOption (final int p_option, final int p_category) {

	if (p_category == 1) {

		if (p_option == 0) {

			if (GameCanvas.vibration == 1) {
				GameCanvas.vibration = 0;
			} else {
				GameCanvas.vibration = 1;
			}

			if (GameCanvas.vibration == 0) {
				GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("OFF");
				return;
			}
			GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("ON");
			SoundManager.vibrationEnabled = true;
			SoundManager.vibrate (40);
			return;
		}

		if (p_option != 3) {

			if (p_option == 2) {

				// At any nonzero volume, category 1 goes to OFF, stopping playback and clearing
				// soundOn. From 0 it restores 25%.
				if (GameCanvas.volume > 0) {
					GameCanvas.volume = 0;
					GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("OFF");
					SoundManager.volume = 0;
					SoundManager.setVolume(0);
					SoundManager.stop ();
					GameCanvas.soundOn = false;
					return;
				}

				if (GameCanvas.soundOn == false) {
					GameCanvas.soundOn = true;
				}
				GameCanvas.volume = 25;
				SoundManager.volume = 25;
				SoundManager.setVolume (GameCanvas.volume); 
				GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = "25%";
				return;
			}

			if (p_option == 1) {
				return;
			}
		}
	} else if (p_category == 2) {

		if (p_option == 0) {

			if (GameCanvas.vibration == 1) {
				GameCanvas.vibration = 0;
			} else {
				GameCanvas.vibration = 1;
			}

			if (GameCanvas.vibration == 0) {
				GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("OFF");
				return;
			}
			GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("ON");
			SoundManager.vibrationEnabled = true;
			SoundManager.vibrate (40);
			return;
		}

		if (p_option == 2) {

			// At 100 the volume stays 100 and the label is rewritten as 100%; for example, 75
			// becomes 100.
			if (GameCanvas.volume < 100) {
				GameCanvas.volume += 25;
			} 
			SoundManager.volume = GameCanvas.volume;
			SoundManager.setVolume (GameCanvas.volume); 
			GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] 
			  	       = "" + GameCanvas.volume + "%";
			if (GameCanvas.soundOn == false) {
				GameCanvas.soundOn = true;
				return;
			}
		} else if (p_option != 1 && p_option == 3) {
			return;
		}
	} else if (p_category == 3) {

		if (p_option == 0) {

			if (GameCanvas.vibration == 1) {
				GameCanvas.vibration = 0;
			} else {
				GameCanvas.vibration = 1;
			}

			if (GameCanvas.vibration == 0) {
				GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("OFF");
				return;
			}
			GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] = GameCanvas.texts.getString("ON");
			SoundManager.vibrationEnabled = true;
			SoundManager.vibrate (40);
			return;
		}

		if (p_option == 2) {

			// From 25 this reaches 0, so the label set below is replaced by OFF and sound stops.
			// At 0 the volume stays 0 and shows OFF again.
			if (GameCanvas.volume > 0) {
				GameCanvas.volume -= 25;				
			}

			SoundManager.volume = GameCanvas.volume;
			SoundManager.setVolume (GameCanvas.volume); 
			GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] 
			      = "" + GameCanvas.volume + "%";
			
			if (GameCanvas.volume == 0) { 

				GameCanvas.optionValues [PairsApp.gameScreen.selectedOption] 
				 	     = GameCanvas.texts.getString("OFF");
				      SoundManager.volume = 0;
				      SoundManager.setVolume(0);
				      SoundManager.stop ();
				      GameCanvas.soundOn = false;
			}
		}
	}
}	
    /**
     * Picks two distinct random cells whose flag is 1 and stores them along with their columns and
     * rows. It fills only fields still at -9999, so both must be reset before choosing a fresh
     * pair. At least two cells must have flag 1, or the loop never ends. The two cells need not
     * share a value.
     */
    public final void pickPair() {
        this.loopIndex = 0;
        while (firstCell == -9999 || secondCell == -9999) {
            this.loopIndex = randomBelow(cellCount);
            if (cardFlags[this.loopIndex] == 1 && firstCell == -9999) {
                firstCell = this.loopIndex;
            } else if (cardFlags[loopIndex] == 1 && secondCell == -9999 && firstCell != this.loopIndex) {
                secondCell = this.loopIndex;
            }
        }
        selCol = firstCell % 8;
        selRow = firstCell / 8;
        selCol2 = secondCell % 8;
        selRow2 = secondCell / 8;
    }

    /**
     * Advances the reveal by one frame. phaseCounter first counts 44 calls, and the large image
     * for the current value loads only while it is 0; this method never resets it. After that,
     * each call does one of three things. If no pair is pending, it finds the two cells holding
     * shuffleOrder[loopIndex]. If a pair is pending, it converts the pair to columns and rows.
     * Otherwise it steps the cursor toward the target cell and sets that cell to flag 1 on
     * arrival, handling the first cell and then the second.
     */
    public final void revealStep(int valueCount) {
        if (phaseCounter == 0 && this.loopIndex < (cellCount / 2)) try {
            GameCanvas.bigCardImages[shuffleOrder[this.loopIndex]] = Image.createImage("/b" + shuffleOrder[this.loopIndex] + ".png");
        } catch (IOException ex) {
            System.out.print("nastala chyba pri vytvarani obrazku: xxx" + ex);
        }
        if (phaseCounter == 44) {
            if (pendingFirst != -9999 && pendingSecond != -9999) {
                if (selCol == -9999) {
                    selCol = pendingFirst % 8;
                    selRow = pendingFirst / 8;
                    selCol2 = pendingSecond % 8;
                    selRow2 = pendingSecond / 8;
                } else {
                    // Arrival needs an exact pixel match, which moveToward's snap onto the target
                    // makes reachable.
                    if (currentX == selCol * (cellSize + cellGap) + 2 && currentY == selRow * (cellSize + cellGap) + 2) {
                        cardFlags[selCol + (selRow << 3)] = 1;
                        // Both cells done: clears the pair and starts the next value. isRevealDone is
                        // set once loopIndex equals valueCount.
                        if (selCol == selCol2 && selRow == selRow2) {
                            pendingFirst = -9999;
                            pendingSecond = -9999;
                            selCol = -9999;
                            selRow = -9999;
                            selCol2 = -9999;
                            selRow2 = -9999;
                            isMatched = true;
                            currentX = 0;
                            currentY = moveLimitY;
                            if (this.loopIndex == valueCount) isRevealDone = true;
                        }
                        // Retargets the cursor to the second cell. After a finished pair, both
                        // fields are already -9999.
                        selCol = selCol2;
                        selRow = selRow2;
                    }
                    moveToward(selCol * (cellSize + cellGap) + 2, selRow * (cellSize + cellGap) + 2, GameCanvas.animationSpeed +2);
                }
            } else {
                currentX = 0;
                currentY = moveLimitY;
                // Scans all 64 cells. The first match fills pendingFirst and any later one
                // overwrites pendingSecond, so with two copies of each value the pair is exactly
                // those two cells.
                for (this.innerIndex = 0; this.innerIndex < cellCount; this.innerIndex++) {
                    if (cardValues[this.innerIndex] == shuffleOrder[this.loopIndex]) {
                        if (pendingFirst == -9999) pendingFirst = this.innerIndex;
                        else pendingSecond = this.innerIndex;
                    }
                }
                this.loopIndex++;
                // loopIndex has already moved on, so the image released here belongs to the value
                // just located.
                GameCanvas.bigCardImages[shuffleOrder[this.loopIndex - 1]] = null;
                System.gc();
            }
        } else {
            phaseCounter++;
        }
    }
    
    /**
     * Counts the cells with flag 1, which are the ones still showing their back.
     */
    public final void countFlagged() {
        this.flaggedCount = 0;
        for (int idx = 0; idx < cellCount; idx++) if (this.cardFlags[idx] == 1) this.flaggedCount++;
    }
    
    /**
     * If the two cells selected on gameScreen hold the same value, marks both as 2 and scans rows
     * top to bottom for cells still at flag 1, keeping the first and last found. If exactly two
     * remain, they become the new selection with the cursor on the first, their images are
     * reloaded, and waitCounter is set to 16. If the values differ, matchCount stays 0 and only
     * the reset fields change.
     */
    public final void checkLast() {
        System.out.println("check last");
        matchCount = 0;
        matchCol1 = -9999;

        if (cardValues[PairsApp.gameScreen.firstCol + (PairsApp.gameScreen.firstRow << 3)] 
            == cardValues[PairsApp.gameScreen.secondCol + (PairsApp.gameScreen.secondRow << 3)]) {
            cardFlags[PairsApp.gameScreen.firstCol + (PairsApp.gameScreen.firstRow << 3)] = 2;
            cardFlags[PairsApp.gameScreen.secondCol + (PairsApp.gameScreen.secondRow << 3)] = 2;


            for (int i = 0; i <= 7; i++) {

                for (int j = 0; j <= 7; j++) {

                    if (cardFlags[j + (i << 3)] == 1) {

                        matchCount++;

                        if (matchCol1 == -9999) {

                            matchCol1 = j;
                            matchRow1 = i;
                        } else {

                            matchCol2 = j;
                            matchRow2 = i;
                        }
                    }
                }
            }
        }

        if (matchCount == 2) {

        	PairsApp.gameScreen.selectionCount = 0;
        	PairsApp.gameScreen.cursorCol = matchCol1;
        	PairsApp.gameScreen.cursorRow = matchRow1;
        	PairsApp.gameScreen.firstCol = matchCol1;
        	PairsApp.gameScreen.firstRow = matchRow1;
        	PairsApp.gameScreen.secondCol = matchCol2;
        	PairsApp.gameScreen.secondRow = matchRow2;

            try {
                
            	// The cursor now points at matchCol1, matchRow1, so the file name and the array
            	// slot use the same value.
            	cardImages[cardValues[matchCol1
                                      + (matchRow1 << 3)]] 
                   = Image.createImage("/" 
                		   + cardValues[PairsApp.gameScreen.cursorCol
                		                + (PairsApp.gameScreen.cursorRow << 3)] 
                		              + ".png");
                
                GameCanvas.bigCardImages[cardValues[matchCol1
                        + (matchRow1 << 3)]] = 

                Image.createImage("/b" 
                		+ cardValues[PairsApp.gameScreen.cursorCol
                		             + (PairsApp.gameScreen.cursorRow << 3)] + ".png");
                
            } catch (IOException ex) {
                GameCanvas.log("nastala chyba pri vytvarani obrazku: " 
                            + ex);
            }

            PairsApp.gameScreen.waitCounter = 16;
        }
    }

    /**
     * Clears to 0x3D0000, draws the background, then draws each cell at column*22+2, row*22+13
     * according to its flag. Cells with flag 2 are skipped so the background shows through. The
     * selector is drawn one pixel up and left of its cell. The selector and the status row are
     * hidden in gameScreen state 10. The colour is left set to white.
     */
    public final void paintBoard(Graphics g, int selectedCol, int selectedRow) {
        g.setColor(0x3D0000);
        g.fillRect(0, 0, 176, 204);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i <= 7; i++) {
            for (int j = 0; j <= 7; j++) {
                if (cardFlags[j + (i << 3)] == 1) {
                    g.drawImage(cardBackImage, j * (cellSize + cellGap) + 2, i 
                                   * (cellSize+cellGap) + boardOffsetY, Graphics.TOP | Graphics.LEFT);
                } else if (cardFlags[j + (i << 3)] == 0) {
                    g.drawImage(cardImages[cardValues[j + (i << 3)]], j * (cellSize + cellGap) + 2, i
                                   * (cellSize+cellGap) + boardOffsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (PairsApp.gameScreen.state != 10)
        {
        g.drawImage(selectorImage, selectedCol * (cellSize+cellGap) +
                    selectOffsetX, selectedRow *
                    (cellSize+cellGap) + selectOffsetY, Graphics.TOP | Graphics.LEFT);
        }

        if (PairsApp.gameScreen.showStatus && PairsApp.gameScreen.state != 10) {

            for (int i = 0; i < PairsApp.gameScreen.iconCount; i++) { 
            	g.drawImage (PairsApp.gameScreen.iconImage, 1+i*5, 0, Graphics.TOP | Graphics.LEFT); 
            	}
        	// Draws three crosses leftward from the right edge, with i=1 rightmost. The first
        	// mistakes of them use frame 0; for example, with 2 mistakes the two rightmost show
        	// frame 0 and the third shows frame 1.
        	for ( int i = 1; i < 4; i++) {
        		
        		if ( i <= PairsApp.gameScreen.mistakes ){
        		crossSprite.setFrame(0);
        		}else {
        			crossSprite.setFrame(1);
        		}
        	crossSprite.setPosition((176 -i  * ((crossImage.getWidth()/2))), 0);
        	crossSprite.paint(g);

        }

        }
        g.setColor(0xFFFFFF);
    }

/**
 * Steps currentX and currentY toward the target so that the longer axis moves 2^speed pixels and
 * the shorter one moves proportionally: (delta << 2*speed) / (maxDelta << speed) equals delta *
 * 2^speed / maxDelta. For speed 3 and delta (40, 20), the steps are 8 and 4. Steps are recomputed
 * only while both axes differ from the target; otherwise the last steps are reused.
 */
public final void moveToward (
		final int targetX, 
		final int targetY,
		final int speed) {

	this.deltaX = targetX -this.currentX;
	this.deltaY = targetY -this.currentY;

	if (Math.abs (this.deltaX) > Math.abs (this.deltaY) ) {

		this.maxDelta = Math.abs (this.deltaX);
	} else {
		this.maxDelta = Math.abs (this.deltaY);
	}

	if (this.currentX != targetX && this.currentY != targetY) {

		this.stepX = (this.deltaX << speed << speed) / (this.maxDelta << speed);
		this.stepY = (this.deltaY << speed << speed) / (this.maxDelta << speed);

	}
	
	this.currentX += this.stepX; 
	this.currentY += this.stepY; 

	// Snaps onto the target once both remaining distances, measured before this step, are smaller
	// than the steps. An axis whose step is 0 never passes this test.
	if (Math.abs (this.deltaX) < Math.abs(this.stepX) &&
	    Math.abs (this.deltaY) < Math.abs(this.stepY)) {

		this.currentX = targetX; 
		this.currentY = targetY;
	}
}
}
