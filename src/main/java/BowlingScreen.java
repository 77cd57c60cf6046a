/*
 * Simulates and draws a bowling lane on a 176x208 MIDP screen, scores each player's frames, and
 * renders dialogs, menus, bitmap text and cell animations, with settings and progress saved in a
 * RecordStore. Body 0 is the ball and bodies 1-10 are the pins. positions and velocities hold
 * three ints per body and pinStates one; updatePhysics and collidePins write them and the drawing
 * methods read them. setPerspective and drawLane must run before projectPoint, because they set
 * the lane bounds and skew it uses. loadFonts and loadPakText must run before any text is drawn,
 * and loadTexts fills textPak, which most panels index.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BowlingScreen {
    // bit mask of the pins still standing
    int pinMask = 1023;
    int maskBeforeRoll;
    /**
     * Ten (x, y) pairs. The y values 1700, 1735, 1770 and 1805 form rows of one, two, three and
     * four pins, and x steps by 36 within a row, which gives the triangular rack.
     */
    int[] pinLayout = {0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54, 1805};
    /**
     * Three ints per body: x, y and height. Body 0 is the ball and bodies 1-10 are the pins. x and
     * y are in 1/64 units: every caller of projectPoint adds 32 and shifts right by 6 to round
     * them to lane units.
     */
    int[] positions;
    int[] pinRefs;
    // pin state: bits 8-15 phase, bits 4-7 animation row, bits 0-3 facing
    int[] pinStates;
    /**
     * Same three-slot layout as positions. The third slot is the upward velocity, which loses 2 on
     * each physics step while a pin is in the air.
     */
    int[] velocities;
    /**
     * Body numbers 0-10, kept sorted by increasing y through sortDrawOrder. The drawing loops walk
     * it from index 10 down, so bodies with larger y, which projectPoint places higher up the
     * lane, are painted first and nearer bodies cover them.
     */
    int[] drawOrder;
    /**
     * Cleared for every body at the start of updatePhysics and set by collidePins. A body already
     * struck in this step is therefore not picked again as the other party of a later collision.
     */
    boolean[] pinHit;
    /**
     * Per-pin step counters. Collisions reset them, and the sliding phases add one per step and
     * use the count as friction, so a pin slows harder the longer it slides.
     */
    int[] pinCounters;
    /**
     * Set to 1 by the first audible collision in updatePhysics, so the crash sound and white flash
     * happen only once while it stays 1.
     */
    int pinsSettling = 0;
    /**
     * Next roll slot for each player in frameRolls: two slots per frame for frames 0-8, slots 18,
     * 20 and 22 for the tenth frame's balls, and 24 once the player has finished.
     */
    int[] frameIndex = new int[4];
    /**
     * Rack for each player's next roll. updateCurrentPlayer copies it into pinMask.
     */
    int[] frameMask = new int[4];
    /**
     * Strikes in a row for each player. recordRoll adds one per strike and clears it on a miss or
     * a non-strike first ball, except in mode 3 with sub-mode 2.
     */
    int[] strikeCount = new int[4];
    /**
     * Pins knocked down per roll slot, 28 bytes per player, laid out as described for frameIndex.
     */
    byte[][] frameRolls = new byte[4][28];
    /**
     * Running total through each player's latest frame. It is stored as a char so it can hold
     * values above a byte's range.
     */
    char[] frameScore = new char[4];
    int pinsKnocked;
    /**
     * Bonus code chosen by recordRoll, or -1 for none. The switch at the end of recordRoll turns
     * the raw codes 0-4 into their final values.
     */
    int nextBonus;
    /**
     * Extra points earned by the last roll. recordRoll clears it and then adds each award that
     * matches.
     */
    int bonusPoints;
    int animId;
    /**
     * 0, 1 or 2, set by recordRoll from the share of standing pins that the last roll knocked
     * down.
     */
    int rollType;
    /**
     * Text ids of the messages raised by the last roll, at most four. recordRoll resets
     * messageCount first and drops any message past the fourth.
     */
    int[] messageQueue = new int[4];
    int messageCount;
    // groups of three pin masks describing split leaves
    int[] splitMasks = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
    String[] defaultHighNames = {"BOWLER1", "BOWLER2", "BOWLER3", "BOWLER4", "BOWLER5", "BOWLER6", "BOWLER7", "BOWLER8",
            "BOWLER9", "BOWLER10"};
    int[] stepPrices = {0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000};
    int[] ballPrices = {50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};
    int[] opponentPrizes = {8000, 25000, 35000, 45000, 80000};
    int[] opponentBalls = {6, 4, 3, 7, 2, 9};
    int[][] tutorialPageCounts = {{3, 2, 2, 2, 5}, {2, 2, 2, 3, 3}};
    int[] challengePrices = {20000, 50000, 100000, 250000, 500000};
    short flags;
    byte pendingUnlocks;
    int selectedIndex;
    /**
     * -1 while no offer is open. maybeOpenOffer sets it to 0.
     */
    int choiceState = -1;
    int menuChoice = -1;
    boolean openingBetTaken = false;
    /**
     * Offer body texts. drawOfferScreen indexes this with selectedIndex capped at 3, so every
     * offer taken from optionIds shares the last entry.
     */
    int[] textIds = {244, 245, 246, 247};
    /**
     * Each entry is a spawnTable group number, multiplied by 6 to reach that group. maybeOpenOffer
     * matches the group's mask-before field against pinMask.
     */
    int[] optionIds = {55, 56, 59, 60, 61};
    /**
     * Offer prices shown by drawOfferResult, indexed with selectedIndex capped at 3.
     */
    int[] optionCosts = {4000, 2500, 3000, 1500};
    int laneOffsetX;
    int laneLeft;
    int laneTop;
    int laneRight;
    int laneBottom;
    int laneImageWidth;
    int laneLength;
    int laneDrawHeight;
    int imageOffset;
    /**
     * Read by drawLane. scrollX is subtracted from the view x, scrollSpeed scales the skew into a
     * shift of laneLeft, and bottomY is the screen row of the lane's near edge.
     */
    int scrollX = 0;
    int scrollSpeed = -10;
    int bottomY = 208;
    int backgroundColor = 0;
    /**
     * Set together by setPerspective. projectPoint, drawLane and the gutter tests in updatePhysics
     * read them.
     */
    int perspectiveNear;
    int horizonLeft;
    int horizonFar;
    int horizonNear;
    int baseWidth;
    int baseHeight;
    int spread;
    int minScale;
    int spanCount;
    int farSize;
    int nearSize;
    int ladderOffset;
    int screenX;
    int screenY;
    /**
     * -1 until drawBallOverlay measures the gauge sprite the first time it runs.
     */
    int gaugeHeight = -1;
    /**
     * -1 until drawBallOverlay first reads the span of cell 11.
     */
    int spriteFrameCount = -1;
    int spriteFrame = 0;
    // outline of the arrow-shaped label
    static final int[][] labelOutline = {{16, 0}, {0, 16}, {16, 32}, {16, 25}, {40, 25}, {40, 7}, {16, 7}};
    int[] textureData = {-1, 100, 0, 1820, 0, 6, 0, -1, 2, 245, 1200, 0, 8, 0, 2, 4, 245, 1200, 0, 9, 0, 4, 100, 245, 1200, 0,
            10, 0, 1, 7, 145, 1050, 0, 2, 0, 7, 100, 145, 1050, 0, 3, 0, 3, 5, 175, 900, 0, 0, 0, 5, 100, 175, 900, 0,
            1, 0, 6, 9, 145, 500, 0, 4, 0, 9, 100, 145, 500, 0, 5, 0, -1, 100, 130, 0, 0, 7, 0};
    /**
     * Ranges from 0 to 10. recordRoll raises it for strong first balls and for bonus code 4, and
     * lowers it for poor rolls. drawBackground draws only the ladderTable entries whose range
     * contains it.
     */
    int excitement = 2;
    int[] sideTable = {-1, 100, 0, 1820, 0, 6, 0, 3, 6, -145, 1200, 0, 0, 0, 6, 100, -145, 1200, 0, 1, 0, 2, 5, 137, 800, 0, 2,
            0, 5, 100, 137, 800, 0, 3, 0, -1, 7, 205, 800, 0, 4, 0, 7, 100, 205, 800, 0, 5, 0, -1, 4, 150, 550, 0, 8, 0,
            4, 7, 150, 550, 0, 9, 0, 7, 100, 150, 550, 0, 10, 0};
    /**
     * Seven ints per entry, laid out as listed in drawBackground. drawBackground writes each
     * entry's animation position back into slot 6, so every entry keeps its own animation between
     * frames.
     */
    int[] ladderTable;
    long lastTimeMs;
    int rollsTaken = 0;
    int textOffset;
    String currentText;
    boolean textShown;
    int iconFrame = 0;
    int textIndex = -1;
    /**
     * -1 tells drawTickerText to measure and place the text on its next call.
     */
    int textWidth = 0;
    /**
     * Pixels moved per active tick: 0 for still text, +1 or -1 for bouncing text, and -2 for fast
     * scrolling.
     */
    int textDirection = 1;
    boolean textFast;
    boolean textPaused = false;
    long textDeadline;
    int animTick = 0;
    /**
     * Only entries 0-5 are read. animTick runs 0-11 and is folded so the colours go 0 to 5 and
     * back.
     */
    int[] colorTable;
    int selectedOption;
    /**
     * Estimated pixels per character for fonts 0 and 1, used by textWidthPerChar.
     */
    int[] multipliers = {8, 5};
    boolean shakeActive = false;
    boolean shakeX;
    boolean shakeY;
    /**
     * -1 while no shake is running.
     */
    int shakeTick = -1;
    int shakeAmount = 0;
    static String currentLangFile;
    /**
     * langCodes and langFiles are parallel arrays: index i pairs a two-letter code with its text
     * pak. The saved language byte is an index into langCodes.
     */
    static String[] langCodes = {"DE", "EN", "ES", "FR", "IT", "BR"};
    static String[] langFiles = {"/TEXT_DE.pak", "/TEXT_EN.pak", "/TEXT_ES.pak", "/TEXT_FR.pak", "/TEXT_IT.pak", "/TEXT_BR.pak"};
    byte[][] textPak;
    int textCount;
    static Image[] images = null;
    byte[] animData;
    /**
     * Colour table. drawTopBar reads entries 1-3, and stepAnimation picks an entry with the top
     * two bits of each run byte.
     */
    int[] paletteColors;
    int animCols;
    int animRows;
    int animFrames;
    boolean animFinished = false;
    int animStep = 0;
    int animPos = 0;
    int animRun;
    int animX = 0;
    int animY = 0;
    /**
     * cellW and cellH set the size of each filled rectangle, and cellScale and cellScaleY set the
     * pitch between cells. A pitch larger than the size leaves gaps between cells.
     */
    int cellW = 1;
    int cellH = 1;
    int cellScale = 2;
    int cellScaleY = 2;
    int animWidth;
    int animHeight;
    boolean animPaused = false;
    /**
     * Index of animation sequences. Each sequence starts with a frame-count byte, followed by one
     * four-byte little-endian offset into animData per frame.
     */
    byte[] spriteBlob;
    int animIndex;
    int animFrameIndex;
    boolean animDone;
    static SpriteData spriteData;
    static Sprite textSprite;
    /**
     * For each font, maps a character code to a glyph part of textSprite, or -1 where there is no
     * glyph.
     */
    static short[][] glyphMap;
    /**
     * For each font: [0] is the gap after each glyph, [1] the line height, and [2] the width used
     * for spaces and unmapped characters.
     */
    static short[][] fontMetrics;

    /**
     * Passes -1 for both overlay arguments, so no overlay sprite is drawn.
     */
    void drawScene(boolean front) {
        drawPinsAndBalls(front, -1, -1);
    }

    /**
     * Paints the ball and every pin not in phase 8 in drawOrder, far to near. With front set, pins
     * use the animation row and facing from pinStates, pins in the air get a shadow, and the ball
     * can carry an overlay. Otherwise pins use fixed cells and the ball is drawn only while
     * ballAnimFrame is not negative.
     */
    void drawPinsAndBalls(boolean front, int overlayFrame, int overlayPart) {
        if (front) {
            for (int i = 10; i >= 0; i--) {
                if ((pinStates[drawOrder[i]] >> 8 & 0xff) != 8) {
                    int pin = drawOrder[i];
                    if (drawOrder[i] == 0) {
                        // Once the ball has nonzero height, which updatePhysics sets negative as
                        // it sinks at the end of the lane, it is clipped to the rows above
                        // laneTop.
                        if (positions[2] != 0) {
                            GameScreen.screenGraphics.setClip(0, 0, 176, laneTop);
                        }
                        projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, positions[2]);
                        if (overlayPart >= 0) {
                            GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[1], 9, overlayFrame, overlayPart);
                        }
                        GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[2], 7, GameScreen.ballAnimCell, GameScreen.ballAnimFrame);
                        // Resets the clip to run from below the top-bar image (animY plus the
                        // height of images[14]) to the bottom, for the nearer bodies still to
                        // come.
                        GameScreen.screenGraphics.setClip(0, animY + images[14].getHeight(), 176, 208);
                    } else {
                        // The shadow is drawn only while the pin is above the floor and within
                        // 1636 of the centre line in x.
                        if (positions[drawOrder[i] * 3 + 2] > 0 && Math.abs(positions[drawOrder[i] * 3]) < 1636) {
                            // shadow under a pin in the air
                            projectPoint(positions[pin * 3] + 32 >> 6, positions[pin * 3 + 1] + 32 >> 6, 0);
                            GameScreen.screenGraphics.setColor(14912539);
                            GameScreen.screenGraphics.fillArc(screenX - 7, screenY - 4, 14, 8, 0, 360);
                        }
                        projectPoint(positions[pin * 3] + 32 >> 6, positions[pin * 3 + 1] + 32 >> 6, positions[pin * 3 + 2]);
                        // The low nibble is the facing and the next nibble the animation row. Row
                        // 0 and the unset facing 15 both draw facing 0.
                        int part = pinStates[pin] & 0xf;
                        int frame = pinStates[pin] >> 4 & 0xf;
                        if (frame == 0) {
                            part = 0;
                        }
                        if (part == 15) {
                            part = 0;
                        }
                        GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[3], 10, frame, part);
                    }
                }
            }
        } else {
            for (int i = 10; i >= 0; i--) {
                if ((pinStates[drawOrder[i]] >> 8 & 0xff) != 8) {
                    int pin = drawOrder[i];
                    projectPoint(positions[pin * 3] + 32 >> 6, positions[pin * 3 + 1] + 32 >> 6, positions[pin * 3 + 2]);
                    if (drawOrder[i] == 0) {
                        if (GameScreen.ballAnimFrame >= 0) {
                            if (overlayPart >= 0) {
                                GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[1], 9, overlayFrame, overlayPart);
                            }
                            GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[2], 7, GameScreen.ballAnimCell, GameScreen.ballAnimFrame);
                        }
                    } else {
                        // Pins 5, 8 and 9 get the extra cell 2 only after pin 1, 2 or 3
                        // respectively has reached phase 8. Every other pin always gets it.
                        if ((drawOrder[i] != 5 || (pinStates[1] >> 8 & 0xff) == 8) && (drawOrder[i] != 8 || (pinStates[2] >> 8 & 0xff) == 8)
                                && (drawOrder[i] != 9 || (pinStates[3] >> 8 & 0xff) == 8)) {
                            GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[1], 9, 2, 0);
                        }
                        GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[1], 9, 1, 0);
                    }
                }
            }
        }
    }

    /**
     * This draws the bars for the pins listed in GameScreen.puzzleLayout and returns true if the
     * ball's recent path crosses one. The ball is drawn between them once its depth is passed.
     */
    boolean drawPinBars(boolean drawBall) {
        boolean anyInPath = false;
        if (pinMask != 0) {
            // While any pin bit is set, a marker is drawn on the floor at body 10's x and y.
            projectPoint(positions[30] + 32 >> 6, positions[31] + 32 >> 6, 0);
            GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[1], 9, 1, 0);
        }
        // Walks bodies from GameScreen.puzzleLayout[0] down to 0 and reads each body's height slot
        // as its bar height. Odd-numbered bodies are left bars and even-numbered ones right bars.
        for (int i = GameScreen.puzzleLayout[0]; i >= 0; i--) {
            int leftSide = (i & 1) == 1 ? 1 : 0;
            boolean inPath = false;
            // The ball is drawn once: just before the first bar, in this descending order, whose y
            // is smaller than the ball's, or at body 0 at the latest. Bars drawn after it paint
            // over it.
            if (drawBall && (i == 0 || positions[i * 3 + 1] < positions[1])) {
                drawBall = false;
                projectPoint(positions[0] + 32 >> 6, positions[1] + 32 >> 6, 0);
                if (GameScreen.ballAnimFrame >= 0) {
                    GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[2], 7, GameScreen.ballAnimCell, GameScreen.ballAnimFrame);
                }
            }
            projectPoint(positions[i * 3] + 32 >> 6, positions[i * 3 + 1] + 32 >> 6, 0);
            // Worked example for height 30: the bar is 1 + 30/15 = 3 wide, the mark band is 7 tall
            // and runs from 21 to 14 pixels above the base, and the grey level is 128 + 90 = 218.
            int height = positions[i * 3 + 2];
            int width = 1 + height / 15;
            int markHeight = height / 4;
            int markTop = markHeight * 3;
            int shade = 128 + height * 3;
            // Only bars within three steps of the ball's travel in y are tested for the path.
            if (i != 0 && Math.abs(positions[i * 3 + 1] - positions[1]) < 3 * velocities[1]) {
                int ballX = positions[0] - velocities[0];
                int ballY = positions[1] - velocities[1];
                // Samples the ball's last step. The first sample is the previous point (current
                // minus velocity), the next is the current point, and the rest fall 1/2, 1/3 and
                // so on of the way back. With vx 800 the x samples are p-800, p, p-400 and p-534.
                for (int step = 0; !inPath && step < 8; step++) {
                    // A sample counts when it lies within 3*vy/8 of the bar in y and, in x, within
                    // 896 on the bar's own side: at most barX + 896 for left bars, at least barX -
                    // 896 for right bars.
                    if (Math.abs(positions[i * 3 + 1] - ballY) < 3 * velocities[1] / 8) {
                        if (leftSide != 0) {
                            if (ballX <= positions[i * 3] + 896) {
                                inPath = true;
                                break;
                            }
                        } else if (ballX >= positions[i * 3] - 896) {
                            inPath = true;
                            break;
                        }
                    }
                    ballX = positions[0] - velocities[0] + velocities[0] / (step + 1);
                    ballY = positions[1] - velocities[1] + velocities[1] / (step + 1);
                }
            }
            // A bar in the ball's path turns red only while allowSkip is set. Otherwise it is
            // grey.
            if (inPath && GameScreen.allowSkip) {
                GameScreen.screenGraphics.setColor(shade << 16);
            } else {
                GameScreen.screenGraphics.setColor(shade << 16 | shade << 8 | shade);
            }
            if (leftSide != 0) {
                GameScreen.screenGraphics.fillRect(screenX - width, screenY - height, width, height);
                GameScreen.screenGraphics.setColor(255);
                GameScreen.screenGraphics.fillRect(screenX - width, screenY - markTop, width, markHeight);
            } else {
                GameScreen.screenGraphics.fillRect(screenX, screenY - height, width, height);
                GameScreen.screenGraphics.setColor(65280);
                GameScreen.screenGraphics.fillRect(screenX, screenY - markTop, width, markHeight);
            }
            // The method returns true if any bar was crossed, while each bar is coloured by its
            // own test.
            anyInPath |= inPath;
        }
        return anyInPath;
    }

    /**
     * Resolves the contacts of one moving pin, self, with the ball and the other pins for the
     * current half step. It changes velocities and phases in place, marks both parties in pinHit,
     * and returns whether any contact happened. A pin in phase 7 never acts as self.
     */
    boolean collidePins(int pin) {
        boolean hit = false;
        int self = pin;
        // Radii and masses are in the same units as positions. Pins use radius 448 and mass 2, and
        // the ball's values are replaced below.
        int radius = 448;
        int selfMass = 2;
        int otherRadius = 448;
        int otherMass = 2;
        if ((pinStates[self] >> 8 & 0xff) == 7) {
            return false;
        }
        for (int other = 10; other >= 0; other--) {
            // Skips bodies already struck this step, removed bodies (phase 8), settled pins (phase
            // 7) and self.
            if (!pinHit[other] && (pinStates[other] >> 8 & 0xff) != 8 && (pinStates[other] >> 8 & 0xff) != 7 && other != self) {
                if (other == 0) {
                    // the ball only hits a resting pin
                    if (velocities[self * 3] != 0 || velocities[self * 3 + 1] != 0 || velocities[other * 3] == 0 && velocities[other * 3 + 1] == 0
                            || (pinStates[0] >> 8 & 0xff) == 3 || (pinStates[0] >> 8 & 0xff) == 4) {
                        continue;
                    }
                    // The ball radius is 832 outside mode 3, and also in mode 3 with sub-mode 2;
                    // other mode 3 games use 896. A pin therefore touches the ball when both
                    // offsets are within 448 + 832 = 1280, or 1344.
                    if ((GameScreen.flags & 7) == 3 && (GameScreen.flags & 0xf00) >> 8 == 2 || (GameScreen.flags & 7) != 3) {
                        otherRadius = 832;
                    } else {
                        otherRadius = 896;
                    }
                    // Mode 2 uses a fixed ball mass of 10.
                    if ((GameScreen.flags & 7) == 2) {
                        otherMass = 10;
                    } else {
                        // This reduces to ballWeights[currentPlayer] + 10, so a heavier ball
                        // setting means a bigger mass in the impulse formula.
                        otherMass = 5 + GameScreen.ballWeights[GameScreen.currentPlayer] - 5 + 10;
                    }
                    // Contact is a box test: both |dx| and |dy| must be within the sum of the
                    // radii. A ball past y 126784 is ignored.
                    if (Math.abs(positions[self * 3 + 1] - positions[other * 3 + 1]) > radius + otherRadius
                            || Math.abs(positions[self * 3] - positions[other * 3]) > radius + otherRadius || positions[other * 3 + 1] > 126784) {
                        continue;
                    }
                } else if (velocities[self * 3] == 0 && velocities[self * 3 + 1] == 0 || positions[other * 3 + 1] > 126016 || velocities[other * 3] != 0
                        || velocities[other * 3 + 1] != 0 || velocities[other * 3 + 2] != 0
                        || Math.abs(positions[self * 3 + 1] - positions[other * 3 + 1]) > radius + otherRadius
                        || Math.abs(positions[self * 3] - positions[other * 3]) > radius + otherRadius) {
                    continue;
                }
                hit |= true;
                if (other != 0) {
                    pinHit[other] = true;
                }
                pinHit[self] = true;
                // Takes the angle from self to the other body and its sine and cosine. The impulse
                // is twice the difference of the two bodies' velocity components along that line,
                // divided by the total mass.
                int angle = cMIDlet.atan2Angle(positions[other * 3] - positions[self * 3], positions[other * 3 + 1] - positions[self * 3 + 1]);
                int sin = cMIDlet.sine(angle);
                int cos = cMIDlet.cosine(angle);
                int impulse = 2 * (sin * velocities[self * 3] + cos * velocities[self * 3 + 1] - (sin * velocities[other * 3] + cos * velocities[other * 3 + 1])) / (selfMass + otherMass);
                velocities[self * 3 + 1] *= 5;
                velocities[self * 3 + 1] /= 4;
                // Each change is impulse times the partner's mass times sine or cosine, scaled
                // down by 4096 with rounding at both shifts. self's forward speed is first raised
                // by 5/4, and afterwards both of self's components are damped to 7/8.
                velocities[self * 3] = velocities[self * 3] - ((impulse * otherMass * sin + 32 >> 6) + 32 >> 6);
                velocities[self * 3 + 1] = velocities[self * 3 + 1] - ((impulse * otherMass * cos + 32 >> 6) + 32 >> 6);
                velocities[self * 3] *= 7;
                velocities[self * 3] /= 8;
                velocities[self * 3 + 1] *= 7;
                velocities[self * 3 + 1] /= 8;
                // Forward speed is clamped at zero, so a pin never moves back toward the bowler.
                if (velocities[self * 3 + 1] < 0) {
                    velocities[self * 3 + 1] = 0;
                }
                if (other == 0) {
                    // A ball faster than 1350 in y launches the pin into phase 1 with row 0,
                    // facing 15 and upward speed 4. Its forward speed is cut to 5/6 when the ball
                    // is within 768 of the centre line and raised by half otherwise: 600 becomes
                    // 500 or 900.
                    if (velocities[1] > 1350) {
                        pinStates[self] = pinStates[self] & 0xff | 0x100;
                        pinStates[self] = pinStates[self] & 0xff0f | 0;
                        pinStates[self] = pinStates[self] & 0xfff0 | 0xf;
                        velocities[self * 3 + 2] = 4;
                        if (Math.abs(positions[0]) < 768) {
                            velocities[self * 3 + 1] *= 5;
                            velocities[self * 3 + 1] /= 6;
                        } else {
                            velocities[self * 3 + 1] *= 3;
                            velocities[self * 3 + 1] /= 2;
                        }
                    } else {
                        // A slower ball knocks the pin into phase 2 with upward speed 2, row 0,
                        // facing 15 and 2/3 of its forward speed.
                        pinStates[self] = pinStates[self] & 0xff | 0x200;
                        velocities[self * 3 + 2] = 2;
                        pinStates[self] = pinStates[self] & 0xff0f | 0;
                        pinStates[self] = pinStates[self] & 0xfff0 | 0xf;
                        velocities[self * 3 + 1] *= 2;
                        velocities[self * 3 + 1] /= 3;
                    }
                    // The extra shift by 2 gives the ball only a quarter of the opposite impulse,
                    // so it keeps most of its speed through the rack.
                    velocities[other * 3] = velocities[other * 3] + ((impulse * selfMass * sin + 32 >> 6) + 32 >> 6 >> 2);
                    velocities[other * 3 + 1] = velocities[other * 3 + 1] + ((impulse * selfMass * cos + 32 >> 6) + 32 >> 6 >> 2);
                } else {
                    // In a pin-on-pin hit the struck pin takes the full impulse. Both pins'
                    // forward speed is raised by half (1000 becomes 1500), and the struck pin's
                    // counter restarts.
                    velocities[other * 3] = velocities[other * 3] + ((impulse * selfMass * sin + 32 >> 6) + 32 >> 6);
                    velocities[other * 3 + 1] = velocities[other * 3 + 1] + ((impulse * selfMass * cos + 32 >> 6) + 32 >> 6);
                    velocities[self * 3 + 1] *= 3;
                    velocities[self * 3 + 1] /= 2;
                    velocities[other * 3 + 1] *= 3;
                    velocities[other * 3 + 1] /= 2;
                    pinCounters[other] = 0;
                    // The next phases depend on the striking pin's phase. From 1: the struck pin
                    // goes to 2 with upward speed 2, and a falling striker lands in 3. From 2:
                    // both go to 5 and 6 when the ball is slower than 1060; otherwise the striker
                    // stays in 2 or drops to 3 and the struck pin goes to 3. From 3: both go to 5.
                    // From 5: the striker settles in 7 and the struck pin stops in 6. From 6: the
                    // struck pin goes to 6.
                    switch (pinStates[self] >> 8 & 0xff) {
                        case 1:
                            if (velocities[self * 3 + 2] < 0) {
                                pinStates[self] = pinStates[self] & 0xff | 0x300;
                            }
                            pinStates[other] = pinStates[other] & 0xff | 0x200;
                            velocities[other * 3 + 2] = 2;
                            break;
                        case 2:
                            if (velocities[1] < 1060) {
                                pinStates[self] = pinStates[self] & 0xff | 0x500;
                                pinStates[other] = pinStates[other] & 0xff | 0x600;
                                break;
                            }
                            if (velocities[self * 3 + 1] > 100) {
                                pinStates[self] = pinStates[self] & 0xff | 0x200;
                            } else {
                                pinStates[self] = pinStates[self] & 0xff | 0x300;
                            }
                            pinStates[other] = pinStates[other] & 0xff | 0x300;
                            break;
                        case 3:
                            pinStates[other] = pinStates[other] & 0xff | 0x500;
                            pinStates[self] = pinStates[self] & 0xff | 0x500;
                            break;
                        case 5:
                            pinStates[self] = pinStates[self] & 0xff | 0x700;
                            pinStates[other] = pinStates[other] & 0xff | 0x600;
                            velocities[other * 3] = 0;
                            velocities[other * 3 + 1] = 0;
                            break;
                        case 6:
                            pinStates[other] = pinStates[other] & 0xff | 0x600;
                            break;
                        default:
                            break;
                    }
                    // A struck pin still in phase 0 loses its sideways speed.
                    if ((pinStates[other] >> 8 & 0xff) == 0 && velocities[other * 3] != 0) {
                        velocities[other * 3] = 0;
                    }
                }
                if (velocities[self * 3 + 1] < 0) {
                    velocities[self * 3 + 1] = 0;
                }
                if (velocities[other * 3 + 1] < 0) {
                    velocities[other * 3 + 1] = 0;
                }
            }
        }
        return hit;
    }

    /**
     * Advances every body by one step. Returns true when no pin is outside phases 0, 7 and 8, and
     * also when key 5 skips a ball in phase 3. With phase 0 the pin state machines run; other
     * phase values only move pins and resolve contacts. silent suppresses the first-hit sound and
     * flash.
     */
    boolean updatePhysics(int phase, boolean silent) {
        boolean allSettled = true;
        for (int pin = 0; pin <= 10; pin++) {
            pinHit[pin] = false;
        }
        for (int pin = 10; pin > 0; pin--) {
            if ((pinStates[pin] >> 8 & 0xff) != 8) {
                int oldVx = velocities[pin * 3];
                int oldVy = velocities[pin * 3 + 1];
                // two half steps, each followed by a collision check
                boolean hitFirst = collidePins(pin);
                // Each half step moves a third of the velocity, so a pin covers two thirds of its
                // velocity per call, the same amount the ball covers below with velocity/1.5. For
                // example, vx 300 gives 100 per half step and 200 per call.
                positions[pin * 3] = (int) (positions[pin * 3] + velocities[pin * 3] / 3.0);
                positions[pin * 3 + 1] = (int) (positions[pin * 3 + 1] + velocities[pin * 3 + 1] / 3.0);
                boolean hit = hitFirst | collidePins(pin);
                positions[pin * 3] = (int) (positions[pin * 3] + velocities[pin * 3] / 3.0);
                positions[pin * 3 + 1] = (int) (positions[pin * 3 + 1] + velocities[pin * 3 + 1] / 3.0);
                // The first contact, unless silent, plays sound 10 and flashes white over the
                // screen below the top bar.
                if (!silent && pinsSettling == 0 && hit) {
                    pinsSettling = 1;
                    cMIDlet.playSound(10, 1, 100, 0);
                    GameScreen.screenGraphics.setClip(0, images[14].getHeight(), 176, 208 - images[14].getHeight());
                    GameScreen.screenGraphics.setColor(16777215);
                    GameScreen.screenGraphics.fillRect(0, images[14].getHeight(), 176, 208 - images[14].getHeight());
                }
                // Runs only on phase 0 calls and only for pins already knocked out of phase 0. A
                // resting pin moves only after a contact gives it speed.
                if (phase == 0 && (pinStates[pin] >> 8 & 0xff) != 8 && (pinStates[pin] >> 8 & 0xff) != 0) {
                    int deltaVx = velocities[pin * 3] - oldVx;
                    int deltaVy = velocities[pin * 3 + 1] - oldVy;
                    // A pin carried past y 126016 stops with row 2 in phase 8 and leaves play.
                    if (positions[pin * 3 + 1] > 126016) {
                        velocities[pin * 3] = 0;
                        velocities[pin * 3 + 1] = 0;
                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                        pinStates[pin] = pinStates[pin] & 0xff | 0x800;
                    } else if (velocities[pin * 3] == 0 && velocities[pin * 3 + 1] == 0 && (pinStates[pin] >> 8 & 0xff) != 6) {
                        pinStates[pin] = pinStates[pin] & 0xff | 0x700;
                        switch (pinStates[pin] >> 4 & 0xf) {
                            case 0:
                                pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                break;
                            case 1:
                                pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                break;
                            default:
                                break;
                        }
                        positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                        velocities[pin * 3 + 2] -= 2;
                        if (positions[pin * 3 + 2] < 0) {
                            velocities[pin * 3 + 2] = 0;
                            positions[pin * 3 + 2] = 0;
                        }
                    } else if (Math.abs(positions[pin * 3]) < 5760 && (pinStates[pin] >> 8 & 0xff) != 9) {
                        switch (pinStates[pin] >> 8 & 0xff) {
                            case 1:
                                switch (pinStates[pin] >> 4 & 0xf) {
                                    case 0:
                                        {
                                            // Row 0 turns the direction of travel into one of
                                            // eight facings: angle plus 16, divided by 32, capped
                                            // at 7. For an angle of 100 this gives 116/32 = 3.
                                            int facing = (cMIDlet.atan2Angle(velocities[pin * 3], velocities[pin * 3 + 1]) + 16) / 32 & 0xff;
                                            if (facing > 7) {
                                                facing = 7;
                                            }
                                            pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                                            pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                            break;
                                        }
                                    case 1:
                                        {
                                            // Row 1 moves to row 2. In both rows the facing then
                                            // steps by one per call in the direction of vx's sign,
                                            // wrapping between 7 and 0, so the pin spins while
                                            // airborne.
                                            pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                            int facing = pinStates[pin] & 0xf;
                                            if (velocities[pin * 3] < 0) {
                                                facing--;
                                            } else {
                                                facing++;
                                            }
                                            if (facing > 7) {
                                                facing = 0;
                                            }
                                            if (facing < 0) {
                                                facing = 7;
                                            }
                                            pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                                            break;
                                        }
                                    case 2:
                                        {
                                            int facing = pinStates[pin] & 0xf;
                                            if (velocities[pin * 3] < 0) {
                                                facing--;
                                            } else {
                                                facing++;
                                            }
                                            if (facing > 7) {
                                                facing = 0;
                                            }
                                            if (facing < 0) {
                                                facing = 7;
                                            }
                                            pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                // Height integrates the upward speed, which loses 2 per step.
                                // Starting at 4, heights go 4, 6, 6, 4, 0, and on touching the
                                // floor the pin enters phase 3 with its counter cleared.
                                positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (positions[pin * 3 + 2] <= 0) {
                                    positions[pin * 3 + 2] = 0;
                                    velocities[pin * 3 + 2] = 0;
                                    pinStates[pin] = pinStates[pin] & 0xff | 0x300;
                                    pinCounters[pin] = 0;
                                }
                                break;
                            case 2:
                                // Phase 2 slides with growing friction: step n takes n off |vx|
                                // and off vy, so vy 300 falls to 299, 297, 294, 290.
                                pinCounters[pin]++;
                                velocities[pin * 3] = velocities[pin * 3] - (velocities[pin * 3] >= 0 ? 1 : -1) * pinCounters[pin];
                                velocities[pin * 3 + 1] = velocities[pin * 3 + 1] - pinCounters[pin];
                                switch (pinStates[pin] >> 4 & 0xf) {
                                    case 0:
                                        // While the facing is still the unset 15, row 0 picks a
                                        // facing from the reverse of the travel direction (angle
                                        // plus 128). The next step moves on to row 1.
                                        if ((pinStates[pin] & 0xf) == 15) {
                                            int facing = (cMIDlet.atan2Angle(velocities[pin * 3], velocities[pin * 3 + 1]) + 128 + 16) / 32 & 0xff;
                                            if (facing > 7) {
                                                facing = 7;
                                            }
                                            pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                                            break;
                                        }
                                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                        break;
                                    default:
                                        break;
                                }
                                // Once |vx| + vy drops below 100 the pin moves to phase 5.
                                if (Math.abs(velocities[pin * 3]) + velocities[pin * 3 + 1] < 100) {
                                    pinStates[pin] = pinStates[pin] & 0xff | 0x500;
                                }
                                positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    positions[pin * 3 + 2] = 0;
                                }
                                break;
                            case 3:
                                {
                                    // In phase 3, row 2 scales vx by 81/100 and then by 90/100,
                                    // about 0.73 per step, and vy loses the growing counter.
                                    switch (pinStates[pin] >> 4 & 0xf) {
                                        case 0:
                                            pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                            break;
                                        case 1:
                                            pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                            break;
                                        case 2:
                                            pinCounters[pin]++;
                                            velocities[pin * 3] = 81 * velocities[pin * 3] / 100;
                                            velocities[pin * 3] = velocities[pin * 3] * 90 / 100;
                                            velocities[pin * 3 + 1] = velocities[pin * 3 + 1] - pinCounters[pin];
                                            break;
                                        default:
                                            break;
                                    }
                                    // The facing steps with the sign of vx and stays put when vx
                                    // is zero.
                                    int facing = pinStates[pin] & 0xf;
                                    if (velocities[pin * 3] < 0) {
                                        facing--;
                                    } else if (velocities[pin * 3] > 0) {
                                        facing++;
                                    }
                                    if (facing > 7) {
                                        facing = 0;
                                    }
                                    if (facing < 0) {
                                        facing = 7;
                                    }
                                    pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                                    // Below forward speed 100 the pin enters phase 5 with its
                                    // counter cleared. Height is integrated only on that step.
                                    if (velocities[pin * 3 + 1] < 100) {
                                        pinStates[pin] = pinStates[pin] & 0xff | 0x500;
                                        pinCounters[pin] = 0;
                                        positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                        velocities[pin * 3 + 2] -= 2;
                                        if (positions[pin * 3 + 2] < 0) {
                                            velocities[pin * 3 + 2] = 0;
                                            positions[pin * 3 + 2] = 0;
                                        }
                                    }
                                    break;
                                }
                            case 5:
                                {
                                    switch (pinStates[pin] >> 4 & 0xf) {
                                        case 0:
                                            pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                            break;
                                        case 1:
                                            pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                            break;
                                        case 2:
                                            pinCounters[pin]++;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Phase 5 keeps 81% of vx and 20% of vy each step: vx 100 and
                                    // vy 200 become 81 and 40.
                                    velocities[pin * 3] = 81 * velocities[pin * 3] / 100;
                                    velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                    int facing = pinStates[pin] & 0xf;
                                    // The facing turns by two while |vx| exceeds 15 and by one
                                    // below that.
                                    if (velocities[pin * 3] < -15) {
                                        facing -= 2;
                                    } else if (velocities[pin * 3] < 0) {
                                        facing--;
                                    } else if (velocities[pin * 3] > 15) {
                                        facing += 2;
                                    } else if (velocities[pin * 3] > 0) {
                                        facing++;
                                    }
                                    for (; facing > 7; facing -= 7) {}
                                    for (; facing < 0; facing += 7) {}
                                    pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                                    // After more than eight counted steps in row 2 the pin settles
                                    // in phase 7 at rest.
                                    if (pinCounters[pin] > 8) {
                                        pinStates[pin] = pinStates[pin] & 0xff | 0x700;
                                        velocities[pin * 3] = 0;
                                        velocities[pin * 3 + 1] = 0;
                                    }
                                    positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                    velocities[pin * 3 + 2] -= 2;
                                    if (positions[pin * 3 + 2] < 0) {
                                        velocities[pin * 3 + 2] = 0;
                                        positions[pin * 3 + 2] = 0;
                                    }
                                    break;
                                }
                            case 6:
                                // Phase 6 damps both speeds to 20% per step. In row 2 it settles
                                // into phase 7 once vy falls below 20.
                                velocities[pin * 3] = 20 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                switch (pinStates[pin] >> 4 & 0xf) {
                                    case 0:
                                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                        break;
                                    case 2:
                                        pinCounters[pin]++;
                                        if (velocities[pin * 3 + 1] < 20) {
                                            pinStates[pin] = pinStates[pin] & 0xff | 0x700;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    positions[pin * 3 + 2] = 0;
                                }
                                break;
                            case 7:
                                switch (pinStates[pin] >> 4 & 0xf) {
                                    case 0:
                                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                        break;
                                    case 1:
                                        pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                        break;
                                    default:
                                        break;
                                }
                                // Phase 7 only damps and integrates height. When both speeds reach
                                // zero, the settled branch above takes over.
                                velocities[pin * 3] = 20 * velocities[pin * 3] / 100;
                                velocities[pin * 3 + 1] = 20 * velocities[pin * 3 + 1] / 100;
                                positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                                velocities[pin * 3 + 2] -= 2;
                                if (positions[pin * 3 + 2] < 0) {
                                    velocities[pin * 3 + 2] = 0;
                                    positions[pin * 3 + 2] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // pin hit the side wall of the lane
                        positions[pin * 3 + 2] += velocities[pin * 3 + 2];
                        velocities[pin * 3 + 2] -= 2;
                        if (positions[pin * 3 + 2] < 0) {
                            velocities[pin * 3 + 2] = 0;
                            positions[pin * 3 + 2] = 0;
                        }
                        // The pin is held at x ±5440 with no sideways speed and keeps 81% of its
                        // forward speed. Facings 1 and 3 become 2, facings 5 and 7 become 6, and 0
                        // or 4 step one toward the wall's side. Phase 9 keeps the pin in this
                        // branch on later steps.
                        positions[pin * 3] = 5440 * (positions[pin * 3] >= 0 ? 1 : -1);
                        velocities[pin * 3] = 0;
                        velocities[pin * 3 + 1] = 81 * velocities[pin * 3 + 1] / 100;
                        int facing = pinStates[pin] & 0xf;
                        switch (facing) {
                            case 0:
                            case 4:
                                facing += positions[pin * 3] >= 0 ? 1 : -1;
                                break;
                            case 1:
                            case 3:
                                facing = 2;
                                break;
                            case 5:
                            case 7:
                                facing = 6;
                                break;
                            default:
                                break;
                        }
                        pinStates[pin] = pinStates[pin] & 0xfff0 | facing & 0xf;
                        pinStates[pin] = pinStates[pin] & 0xff | 0x900;
                        switch (pinStates[pin] >> 4 & 0xf) {
                            case 0:
                                pinStates[pin] = pinStates[pin] & 0xff0f | 0x10;
                                break;
                            case 1:
                                pinStates[pin] = pinStates[pin] & 0xff0f | 0x20;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Any pin outside phases 0, 7 and 8 keeps this step from reporting the lane
                // settled.
                if (allSettled && (pinStates[pin] >> 8 & 0xff) != 8 && (pinStates[pin] >> 8 & 0xff) != 7 && (pinStates[pin] >> 8 & 0xff) != 0) {
                    allSettled = false;
                }
            }
        }
        // The ball moves velocity/1.5 per call: vy 1500 covers 1000.
        positions[0] = (int) (positions[0] + velocities[0] / 1.5);
        positions[1] = (int) (positions[1] + velocities[1] / 1.5);
        if (positions[1] >= 126784) {
            // At the end of the lane, a ball inside the pit edge, perspectiveNear + 13 in 1/64
            // units, is turned sideways at 1024 to the side laneVariant sets (phase 4). Otherwise it sinks
            // 4 per step until its height passes -19, then leaves (phase 8).
            if (GameScreen.laneVariant == 0 && positions[0] < perspectiveNear + 13 << 6 || GameScreen.laneVariant == 1 && positions[0] > -perspectiveNear - 13 << 6) {
                positions[2] = -10;
                positions[1] = 126784;
                velocities[0] = GameScreen.laneVariant == 0 ? 1024 : -1024;
                velocities[1] = 0;
                pinStates[0] = pinStates[0] & 0xff | 0x400;
            } else if (positions[2] > -19) {
                positions[2] -= 4;
                pinStates[0] = pinStates[0] & 0xff | 0x300;
                velocities[0] = 0;
                velocities[1] = 0;
            } else {
                pinStates[0] = pinStates[0] & 0xff | 0x800;
            }
        } else if (Math.abs(positions[0]) > perspectiveNear << 6) {
            // ball drops into the gutter
            if (positions[0] > 0) {
                // With perspectiveNear 65 the gutter starts past 65 << 6 = 4160. The ball eases
                // toward (65 + 19) << 6 = 5376 by a fifth of the gap per call, so x 4200 moves to
                // 4435.
                positions[0] += ((perspectiveNear + 19 << 6) - positions[0]) / 5;
            } else {
                positions[0] += ((-perspectiveNear - 19 << 6) - positions[0]) / 5;
            }
            velocities[0] = 0;
            pinStates[0] = pinStates[0] & 0xff | 0x300;
        }
        // Key 5 pressed (a negative key state) while the ball is in phase 3 removes the ball at
        // once and reports the lane settled.
        if ((pinStates[0] >> 8 & 0xff) == 3 && GameScreen.keyStates[5] < 0) {
            pinStates[0] = pinStates[0] & 0xff | 0x800;
            allSettled = true;
        }
        return allSettled;
    }

    // quicksort of the draw order by depth
    void sortDrawOrder(int low, int high) {
        // Sorts drawOrder[low..high] in place by each body's y, smallest first, using the first
        // element as pivot. Equal keys may end up on either side. Both bounds must be valid
        // indices with low not above high. Example: y values 500, 300, 900 become 300, 500, 900.
        int first = low;
        int last = high;
        int pivot = drawOrder[low];
        int pivotY = positions[pivot * 3 + 1];
        while (low < high) {
            for (; positions[drawOrder[high] * 3 + 1] >= pivotY && low < high; high--) {}
            if (low != high) {
                drawOrder[low] = drawOrder[high];
                low++;
            }
            for (; positions[drawOrder[low] * 3 + 1] <= pivotY && low < high; low++) {}
            if (low != high) {
                drawOrder[high] = drawOrder[low];
                high--;
            }
        }
        drawOrder[low] = pivot;
        int mid = low;
        if (first < mid) {
            sortDrawOrder(first, mid - 1);
        }
        if (last > mid) {
            sortDrawOrder(mid + 1, last);
        }
    }

    /**
     * Clears scoring for all four player slots, each back to slot 0 with a full rack. Also resets
     * the offer, bonus, message and excitement state and GameScreen's current player, frame
     * display, retries and winnings, ready for a new game.
     */
    void resetFrames() {
        for (int i = 0; i < 4; i++) {
            frameIndex[i] = 0;
            frameMask[i] = 1023;
            frameScore[i] = '\0';
            for (int roll = 0; roll < 28; roll++) {
                frameRolls[i][roll] = 0;
            }
            strikeCount[i] = 0;
        }
        choiceState = -1;
        menuChoice = -1;
        openingBetTaken = false;
        GameScreen.winnings = 0;
        GameScreen.currentPlayer = 0;
        GameScreen.lastRow = 0;
        GameScreen.column = 0;
        GameScreen.inTargetZone = false;
        messageCount = 0;
        rollsTaken = 0;
        nextBonus = -1;
        bonusPoints = 0;
        excitement = 2;
        GameScreen.retries = 0;
        rollsTaken = 0;
    }

    /**
     * Chooses whose turn it is from the frame counts, then loads that player's roll slot,
     * displayed frame and rack. The mode is GameScreen.flags bits 0-2, and bits 3-4 hold the
     * extra-player count.
     */
    void updateCurrentPlayer() {
        if ((GameScreen.flags & 7) == 2 && (GameScreen.flags & 0x18) >> 3 == 0 || (GameScreen.flags & 7) == 1) {
            // Two players (mode 1, or mode 2 with count 0): player 1 bowls when player 0 is a
            // whole frame ahead, so slots 4 and 2 give frames 2 and 1. At slots 20 and 22, player
            // 0's tenth-frame balls, player 0 keeps bowling.
            if (frameIndex[0] / 2 > frameIndex[1] / 2 && frameIndex[0] != 20 && frameIndex[0] != 22) {
                GameScreen.currentPlayer = 1;
            } else {
                GameScreen.currentPlayer = 0;
            }
        } else if ((GameScreen.flags & 7) == 2) {
            // Larger groups: the loop runs from the last player down, so the lowest-numbered
            // player behind player 0 gets the turn. If nobody is behind, player 0 bowls.
            int player = 0;
            for (int other = (GameScreen.flags & 0x18) >> 3; other >= 1; other--) {
                if (frameIndex[other] / 2 < frameIndex[0] / 2 && frameIndex[0] != 20 && frameIndex[0] != 22) {
                    player = other;
                }
            }
            GameScreen.currentPlayer = player;
        } else {
            GameScreen.currentPlayer = 0;
        }
        // lastRow is the roll index, and column is its frame capped at 9, so the bonus
        // balls show as frame 10.
        GameScreen.lastRow = (byte) frameIndex[GameScreen.currentPlayer];
        GameScreen.column = GameScreen.lastRow / 2;
        if (GameScreen.column > 9) {
            GameScreen.column = 9;
        }
        pinMask = frameMask[GameScreen.currentPlayer];
    }

    /**
     * Returns the cumulative score through the given frame by recursing down to frame 0, at most
     * ten levels deep. Frames past 9 are scored as frame 9.
     */
    int computeFrameScore(int player, int frame) {
        int total = 0;
        if (frame > 9) {
            return computeFrameScore(player, frame - 1);
        }
        if (frame > 0) {
            total += computeFrameScore(player, frame - 1);
        }
        // Tenth frame: its balls in slots 18, 20 and 22 are added with no further bonus.
        if (frame == 9) {
            return total + frameRolls[player][18] + frameRolls[player][20] + frameRolls[player][22];
        }
        // A strike leaves its second slot at 0 because recordRoll skips that slot, so adding both
        // slots holds for every frame.
        int score = total + frameRolls[player][frame * 2] + frameRolls[player][frame * 2 + 1];
        // Strike bonus: the next frame's first ball, then its second ball unless that first ball
        // was a strike or the next frame is the tenth, in which case the first ball two frames on.
        // A strike followed by 3 and 4 scores 10 + 3 + 4 = 17. In frame 8 a strike reads slots 18
        // and 20.
        if (frameRolls[player][frame * 2] == 10) {
            int withNext = score + frameRolls[player][(frame + 1) * 2];
            if (frameRolls[player][(frame + 1) * 2] != 10 && frame + 1 < 9) {
                score = withNext + frameRolls[player][(frame + 1) * 2 + 1];
            } else {
                score = withNext + frameRolls[player][(frame + 2) * 2];
            }
        } else if (frameRolls[player][frame * 2] + frameRolls[player][frame * 2 + 1] == 10) {
            score += frameRolls[player][(frame + 1) * 2];
        }
        return score;
    }

    /**
     * Records the pins knocked down by one roll, rescores the player, moves their slot and rack on
     * to the next roll, and queues messages, bonus points and a bonus code. maskBefore and
     * maskAfter are the racks around the roll. pinMask must already hold the after-roll rack,
     * because the rack-cleared test below reads it.
     */
    void recordRoll(int player, int rollIndex, int maskBefore, int maskAfter) {
        messageCount = 0;
        int knocked = 0;
        int standing = 0;
        // A pin counts as knocked when its bit differs between the two masks. standing counts the
        // bits set before the roll.
        for (int i = 0; i < 10; i++) {
            int wasStanding = maskBefore >> i & 1;
            int isStanding = maskAfter >> i & 1;
            if (wasStanding != 0) {
                standing++;
            }
            if (wasStanding != (maskAfter >> i & 1)) {
                knocked++;
            }
        }
        // A roll knocking down 30% or less of the standing pins counts as poor (rollType 0) and
        // eases excitement down. 70% or more counts as good (rollType 2).
        if (knocked <= 30 * standing / 100) {
            rollType = 0;
            if (excitement > 0) {
                excitement--;
            }
        } else if (knocked >= 70 * standing / 100) {
            rollType = 2;
        } else {
            rollType = 1;
        }
        pinsKnocked = knocked;
        nextBonus = -1;
        animId = -1;
        bonusPoints = 0;
        // secondBall is 1 for spare attempts. In the tenth frame, slot 20 counts as a second ball
        // unless slot 18 was a strike, and slot 22 counts unless slots 18 and 20 made a spare or
        // slot 20 was a strike.
        int frame = rollIndex / 2;
        int secondBall = rollIndex & 1;
        if (frame == 10 && frameRolls[player][18] != 10) {
            secondBall = 1;
        }
        if (frame == 11 && frameRolls[player][18] + frameRolls[player][20] != 10 && frameRolls[player][20] != 10) {
            secondBall = 1;
        }
        frameRolls[player][rollIndex] = (byte) knocked;
        frameScore[player] = (char) computeFrameScore(player, frame);
        int nextMask;
        // Next slot and rack. A first ball that clears the rack skips one slot to the next frame
        // with a full rack. After slot 18 the player goes to 20, with a fresh rack only after a
        // strike. After slot 20 they go to 22 if 18 was a strike or 18 and 20 made a spare,
        // otherwise to 24, the finished mark; after 22 they always go to 24. Elsewhere the slot
        // moves by one, with a fresh rack on each even slot.
        if ((rollIndex & 1) == 0 && pinMask == 0 && frame < 12) {
            rollIndex += 2;
            nextMask = 1023;
        } else if (frame == 9) {
            rollIndex += 2;
            if (frameRolls[player][18] == 10) {
                nextMask = 1023;
            } else {
                nextMask = maskAfter;
            }
        } else if (frame == 10) {
            rollIndex += 2;
            if (maskAfter == 0) {
                nextMask = 1023;
            } else {
                nextMask = maskAfter;
            }
            if (frameRolls[player][18] != 10 && frameRolls[player][18] + frameRolls[player][20] != 10) {
                rollIndex = 24;
            }
        } else if (frame == 11) {
            rollIndex = 24;
            if (maskAfter == 0) {
                nextMask = 1023;
            } else {
                nextMask = maskAfter;
            }
        } else {
            rollIndex++;
            if ((rollIndex & 1) == 0) {
                nextMask = 1023;
            } else {
                nextMask = maskAfter;
            }
        }
        frameIndex[player] = rollIndex;
        frameMask[player] = nextMask;
        // A miss that ends a run of three or more strikes queues 209 and adds 350 points. The run
        // survives the miss only in mode 3 with sub-mode 2. The method then returns before the
        // code translation, so nextBonus keeps 18 or -1.
        if (knocked == 0) {
            animId = 218;
            nextBonus = -1;
            if ((GameScreen.flags & 7) != 3 || (GameScreen.flags & 0xf00) >> 8 != 2) {
                if (strikeCount[player] >= 3) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 209;
                    }
                    nextBonus = 18;
                    bonusPoints += 350;
                }
                strikeCount[player] = 0;
            }
            return;
        }
        // Leaving exactly one pin queues 207 and adds 650 points. The code choice uses the parity
        // of rollIndex after the advance above.
        if (knocked == standing - 1) {
            if (messageCount < 4) {
                messageQueue[messageCount++] = 207;
            }
            if ((rollIndex & 1) == 0) {
                nextBonus = 1;
            } else {
                nextBonus = 3;
            }
            bonusPoints += 650;
        }
        // spawnTable holds groups of six: ball (-1 for any), mask before (-1 for any), mask after,
        // message id, points and bonus code. Every group that matches adds its points, and the
        // last match sets the bonus code.
        for (int i = 0; i < GameScreen.spawnTable.length; i += 6) {
            if ((GameScreen.spawnTable[i] == -1 || secondBall == GameScreen.spawnTable[i]) && (GameScreen.spawnTable[i + 1] == -1 || GameScreen.spawnTable[i + 1] == maskBefore)
                    && maskAfter == GameScreen.spawnTable[i + 2]) {
                if (messageCount < 4) {
                    messageQueue[messageCount++] = GameScreen.spawnTable[i + 3];
                }
                nextBonus = GameScreen.spawnTable[i + 5];
                bonusPoints += GameScreen.spawnTable[i + 4];
            }
        }
        if (GameScreen.inTargetZone) {
            if (messageCount < 4) {
                messageQueue[messageCount++] = 216;
            }
            bonusPoints += 200;
        }
        // First balls only. Seven or more pins raise excitement, up to 10.
        if (secondBall == 0) {
            if (knocked >= 7 && excitement < 10) {
                excitement++;
            }
            // A non-strike first ball ends the strike run. A run of three or more earns message
            // 209 and 350 points.
            if (knocked != 10) {
                if (strikeCount[player] >= 3) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 209;
                    }
                    nextBonus = 1;
                    bonusPoints += 350;
                }
                if ((GameScreen.flags & 7) != 3 || (GameScreen.flags & 0xf00) >> 8 != 2) {
                    strikeCount[player] = 0;
                }
                // Nine on the first ball after a spare in the previous frame queues 210 and adds
                // 750 points.
                if (knocked == 9 && frame > 0 && frameRolls[player][(frame - 1) * 2] + frameRolls[player][(frame - 1) * 2 + 1] == 10) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 210;
                    }
                    nextBonus = 1;
                    bonusPoints += 750;
                }
                // A leave matches a splitMasks triple when no pin of the first mask stands but at
                // least one pin of each of the other two does. Only the first match counts, for
                // message 217 and 500 points.
                for (int i = 0; i < splitMasks.length / 3; i++) {
                    if ((maskAfter & splitMasks[i * 3]) == 0 && (maskAfter & splitMasks[i * 3 + 1]) != 0 && (maskAfter & splitMasks[i * 3 + 2]) != 0) {
                        if (messageCount < 4) {
                            messageQueue[messageCount++] = 217;
                        }
                        nextBonus = 0;
                        bonusPoints += 500;
                        break;
                    }
                }
            } else {
                // Strike awards stack. Frames 7 and 8 give 500 each. The third, sixth and eighth
                // strike in a row give 750 (not in mode 3), 800 and 850. A strike in frame 7 that
                // is also the third in a row queues 211 and 213 for 1250 points.
                strikeCount[player]++;
                if (frame == 7) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 211;
                    }
                    nextBonus = 2;
                    bonusPoints += 500;
                }
                if (frame == 8) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 212;
                    }
                    nextBonus = 2;
                    bonusPoints += 500;
                }
                if (strikeCount[player] == 3 && (GameScreen.flags & 7) != 3) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 213;
                    }
                    nextBonus = 2;
                    bonusPoints += 750;
                }
                if (strikeCount[player] == 6) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 214;
                    }
                    nextBonus = 2;
                    bonusPoints += 800;
                }
                if (strikeCount[player] == 8) {
                    if (messageCount < 4) {
                        messageQueue[messageCount++] = 215;
                    }
                    nextBonus = 2;
                    bonusPoints += 850;
                }
            }
        }
        // Turns the bonus code into the final nextBonus and animId. Code 0 gives 24 or 30 at
        // random. Code 1 gives 18. Code 2 gives 60 with animation 223 on exactly a third strike in
        // a row (outside mode 3 sub-mode 2), otherwise 36 or 42. Code 3 gives 0. Code 4 gives 6 or
        // 12 and raises excitement. Any other code becomes -1.
        switch (nextBonus) {
            case 0:
                if ((cMIDlet.nextRandom() & 1) == 0) {
                    nextBonus = 24;
                } else {
                    nextBonus = 30;
                }
                animId = 221;
                break;
            case 1:
                nextBonus = 18;
                if (animId != 218) {
                    animId = -1;
                }
                break;
            case 2:
                if (strikeCount[GameScreen.currentPlayer] == 3 && ((GameScreen.flags & 7) != 3 || (GameScreen.flags & 0xf00) >> 8 != 2)) {
                    animId = 223;
                    nextBonus = 60;
                    break;
                }
                if ((cMIDlet.nextRandom() & 1) == 0) {
                    nextBonus = 36;
                } else {
                    nextBonus = 42;
                }
                animId = 219;
                break;
            case 3:
                nextBonus = 0;
                animId = -1;
                break;
            case 4:
                if ((cMIDlet.nextRandom() & 1) == 0) {
                    nextBonus = 6;
                } else {
                    nextBonus = 12;
                }
                animId = 220;
                if (excitement < 10) {
                    excitement++;
                }
                break;
            default:
                nextBonus = -1;
                break;
        }
        System.gc();
    }

    /**
     * Opens an offer when the current rack equals the mask-before field of an optionIds group. The
     * first match, entry i, sets selectedIndex to i + 3, the range drawOfferScreen treats as a
     * spawnTable offer, and sets choiceState to 0. Returns whether an offer opened.
     */
    boolean maybeOpenOffer() {
        for (int i = 0; i < optionIds.length; i++) {
            if (GameScreen.spawnTable[optionIds[i] * 6 + 1] == pinMask) {
                if (cMIDlet.randomRange(0, 100) > -1) {
                    selectedIndex = i + 3;
                    choiceState = 0;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Draws one scoreboard cell, with the frame number above it, its balls and, once the frame has
     * begun, its running total. Returns the width to advance to the next cell's x: 30 for a
     * started tenth frame, 20 otherwise.
     */
    int drawFrameCell(int x, int y, int player, int frame) {
        byte firstRoll;
        byte secondRoll;
        byte thirdRoll;
        // Frames 0-8 use a 20x20 box with a 10x11 box for the second ball. A strike shows no
        // second ball.
        if (frame < 9) {
            firstRoll = frameRolls[player][frame * 2];
            if (firstRoll == 10) {
                secondRoll = -1;
            } else {
                secondRoll = frameRolls[player][frame * 2 + 1];
            }
            thirdRoll = -1;
            GameScreen.screenGraphics.setColor(16025083);
            GameScreen.screenGraphics.drawRect(x, y + 8, 20, 20);
            GameScreen.screenGraphics.drawRect(x + 10, y + 8, 10, 11);
        } else {
            // A tenth-frame ball appears only after its slot has been passed; slot 20 shows once
            // frameIndex exceeds 20.
            firstRoll = frameRolls[player][18];
            if (frameIndex[player] > 20) {
                secondRoll = frameRolls[player][20];
            } else {
                secondRoll = -1;
            }
            if (frameIndex[player] > 22) {
                thirdRoll = frameRolls[player][22];
            } else {
                thirdRoll = -1;
            }
            GameScreen.screenGraphics.setColor(16025083);
            GameScreen.screenGraphics.drawRect(x, y + 8, 30, 20);
            GameScreen.screenGraphics.drawRect(x + 10, y + 8, 10, 11);
            GameScreen.screenGraphics.drawRect(x + 20, y + 8, 10, 11);
        }
        drawTextString(new StringBuffer().append("").append(frame + 1).toString(), 1, 0, x + 10 - 2, y, 20);
        // Contents are drawn only for started frames, frame < (frameIndex + 1) / 2, so frameIndex
        // 5 shows frames 0-2.
        if (frame < (frameIndex[player] + 1) / 2) {
            int score = computeFrameScore(player, frame);
            // A strike draws cell 13, a spare cell 12, a zero part 10 of cell 18, and any other
            // count n part n of cell 18.
            if (firstRoll == 10) {
                GameScreen.renderer.drawFrame(x, y + 8 + 1, GameScreen.sprites[1], 9, 13, 0);
            } else if (firstRoll == 0) {
                GameScreen.renderer.drawFrame(x + 3, y + 8 + 4, GameScreen.sprites[1], 9, 18, 10);
            } else {
                GameScreen.renderer.drawFrame(x + 3, y + 8 + 4, GameScreen.sprites[1], 9, 18, firstRoll);
            }
            if (firstRoll != 10 && firstRoll + secondRoll == 10) {
                GameScreen.renderer.drawFrame(x + 10, y + 8 + 1, GameScreen.sprites[1], 9, 12, 0);
            } else if (frame == 9 && secondRoll == 10) {
                GameScreen.renderer.drawFrame(x + 10, y + 8 + 1, GameScreen.sprites[1], 9, 13, 0);
            } else if (secondRoll == 0) {
                // A zero second ball is hidden while that ball is the next one to be rolled,
                // meaning this frame with an odd frameIndex.
                if (frame != frameIndex[player] / 2 || (frameIndex[player] & 1) != 1) {
                    GameScreen.renderer.drawFrame(x + 10 + 3, y + 8 + 4, GameScreen.sprites[1], 9, 18, 10);
                }
            } else if (secondRoll > 0) {
                GameScreen.renderer.drawFrame(x + 10 + 3, y + 8 + 4, GameScreen.sprites[1], 9, 18, secondRoll);
            }
            if (frame == 9) {
                if (thirdRoll == 10) {
                    if ((firstRoll == 10 || firstRoll + secondRoll != 10) && secondRoll != 10) {
                        GameScreen.renderer.drawFrame(x + 20, y + 8 + 1, GameScreen.sprites[1], 9, 12, 0);
                    } else {
                        GameScreen.renderer.drawFrame(x + 20, y + 8 + 1, GameScreen.sprites[1], 9, 13, 0);
                    }
                } else if (thirdRoll == 0) {
                    GameScreen.renderer.drawFrame(x + 20 + 3, y + 8 + 4, GameScreen.sprites[1], 9, 18, 10);
                } else if (thirdRoll > 0) {
                    GameScreen.renderer.drawFrame(x + 20 + 3, y + 8 + 4, GameScreen.sprites[1], 9, 18, thirdRoll);
                }
            }
            if (score >= 0) {
                drawNumber(score, x + 2, y + 8 + 10 + 4, 18);
            }
            if (frame < 9) {
                return 20;
            }
            return 30;
        }
        return 20;
    }

    /**
     * Draws a 60-pixel panel for one player at y: portrait, name, money line, five frame cells
     * starting at firstFrame, and scroll arrows. firstFrame is clamped to 0-5 so the cells never
     * run past frame 9, and the clamped value is returned for the caller to keep.
     */
    int drawScoreboardPanel(int player, int y, int firstFrame, boolean showUp, boolean showDown) {
        GameScreen.screenGraphics.setClip(0, y, 176, 61);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, y, 176, 60);
        GameScreen.screenGraphics.setColor(10031513);
        GameScreen.screenGraphics.fillRect(0, y + 8 + 12, 176, 21);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, y, 177, 60);
        GameScreen.screenGraphics.setClip(12, 6 + y, 29, 29);
        GameScreen.renderer.drawFrame(12, 6 + y, GameScreen.sprites[5], 13, 0 + GameScreen.selectedSlots[player], 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(12, 6 + y, 28, 28);
        GameScreen.screenGraphics.setClip(0, y, 176, 61);
        // This compares references with "UNASSIGNED", the same literal resetSaveData stores, not
        // the string contents.
        if (GameScreen.playerNames[player] != null && GameScreen.playerNames[player] != "UNASSIGNED") {
            drawTextString(GameScreen.playerNames[player], 1, 0, 26, 36 + y, 17);
        } else {
            // A player with no name falls back to text 158 plus their portrait slot.
            drawTextBytes(textPak[158 + GameScreen.selectedSlots[player]], 1, 0, 26, 36 + y, 17);
        }
        // The money line appears only for player 0 and only when the extra-player count bits are
        // 0.
        if (player == 0 && (GameScreen.flags & 0x18) >> 3 == 0) {
            drawTextString(new StringBuffer().append(new String(textPak[32])).append(GameScreen.money).toString(), 1, 1, 12, 44 + y, 20);
        }
        if (firstFrame < 0) {
            firstFrame = 0;
        }
        if (firstFrame > 5) {
            firstFrame = 5;
        }
        int cellX = 55;
        // cellX starts at 55 and advances by each width that drawFrameCell returns.
        for (int frame = firstFrame; frame < firstFrame + 5; frame++) {
            cellX += drawFrameCell(cellX, y + 12, player, frame);
        }
        if (firstFrame > 0) {
            GameScreen.renderer.drawFrame(52, y + 12 + 8 + 10, GameScreen.sprites[1], 9, 16, 0);
        }
        if (firstFrame < 5) {
            GameScreen.renderer.drawFrame(cellX + 3, y + 12 + 8 + 10, GameScreen.sprites[1], 9, 17, 0);
        }
        if (showUp && player > 0) {
            GameScreen.renderer.drawFrame(88, y + 8, GameScreen.sprites[1], 9, 14, 0);
        }
        // The down arrow shows when another player comes below, or for player 0 in mode 2 with
        // count 0, the two-player layout that updateCurrentPlayer uses.
        if (showDown && (player < (GameScreen.flags & 0x18) >> 3 || (GameScreen.flags & 7) == 2 && (GameScreen.flags & 0x18) >> 3 == 0 && player < 1)) {
            GameScreen.renderer.drawFrame(88, y + 60 - 8, GameScreen.sprites[1], 9, 15, 0);
        }
        return firstFrame;
    }

    /**
     * Restores new-profile defaults in memory: no name, character -1, no money, step level 1 only
     * at index 1, and item states 4, 5 and 6 set to 2. It also sets a high-score table of 200 down
     * to 110 with the default names and clears flags. Nothing is stored until saveOrLoad(true)
     * runs.
     */
    void resetSaveData() {
        GameScreen.playerName = "UNASSIGNED";
        GameScreen.playerCharacter = -1;
        GameScreen.money = 0;
        for (int i = 0; i < 10; i++) {
            GameScreen.stepLevels[i] = 0;
            GameScreen.itemStates[i] = 0;
        }
        GameScreen.stepLevels[1] = 1;
        GameScreen.itemStates[5] = 2;
        GameScreen.itemStates[4] = 2;
        GameScreen.itemStates[6] = 2;
        // This writes index 10, so itemStates needs 11 entries, matching the 11 two-bit fields
        // that saveOrLoad packs.
        GameScreen.itemStates[10] = 0;
        for (int i = 0; i < 10; i++) {
            GameScreen.highScores[i] = 200 - 10 * i;
            GameScreen.highNames[i] = defaultHighNames[i];
        }
        flags = 0;
    }

    int firstStandingPin() {
        // Picks a target pin bit by priority: any of bits 0-2; then 5 if 5, 8 and 9 all stand, or
        // 3 if 3, 6 and 7 do; then any of 3-5; then 7 for the pair 6 and 7, or 8 for the pair 8
        // and 9; then any of 6-9. Returns -1 for an empty rack.
        for (int i = 0; i < 3; i++) {
            if ((pinMask >> i & 1) != 0) {
                return i;
            }
        }
        if ((pinMask >> 8 & 1) != 0 && (pinMask >> 9 & 1) != 0 && (pinMask >> 5 & 1) != 0) {
            return 5;
        }
        if ((pinMask >> 6 & 1) != 0 && (pinMask >> 7 & 1) != 0 && (pinMask >> 3 & 1) != 0) {
            return 3;
        }
        for (int i = 3; i < 6; i++) {
            if ((pinMask >> i & 1) != 0) {
                return i;
            }
        }
        if ((pinMask >> 6 & 1) != 0 && (pinMask >> 7 & 1) != 0) {
            return 7;
        }
        if ((pinMask >> 8 & 1) != 0 && (pinMask >> 9 & 1) != 0) {
            return 8;
        }
        for (int i = 6; i < 10; i++) {
            if ((pinMask >> i & 1) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This sets up the starting rack for a practice or challenge round, recording the random
     * choice in GameScreen.flags bits 12-15. Only frameMask[0] is set, so this is a one-player layout.
     */
    void setupPinsForRound(int mode, int level) {
        GameScreen.flags = GameScreen.flags & 0xfff | 0;
        switch (mode) {
            case 0:
            case 3:
                {
                    // Mode 0 draws from cardTable[0] and mode 3 from cardTable[1]. The chosen
                    // entry names a spawnTable group whose mask-after rack is used, or its
                    // mask-before rack when mask-after is empty.
                    int choice = cMIDlet.randomRange(0, GameScreen.cardTable[mode == 0 ? 0 : 1][level].length);
                    // Only four bits are stored, so the recorded choice wraps for tables longer
                    // than 16.
                    GameScreen.flags = GameScreen.flags & 0xfff | (choice & 0xf) << 12;
                    pinMask = GameScreen.spawnTable[GameScreen.cardTable[mode == 0 ? 0 : 1][level][choice] * 6 + 2];
                    if (pinMask == 0) {
                        pinMask = GameScreen.spawnTable[GameScreen.cardTable[mode == 0 ? 0 : 1][level][choice] * 6 + 1];
                    }
                    break;
                }
            case 1:
                {
                    int choice = cMIDlet.randomRange(0, GameScreen.stage1Racks[level].length);
                    GameScreen.flags = GameScreen.flags & 0xfff | (choice & 0xf) << 12;
                    pinMask = GameScreen.stage1Racks[level][choice];
                    break;
                }
            // Mode 2 always starts with a full rack and mode 4 takes the level's fixed rack. Other
            // modes leave pinMask as it was, but still copy it into frameMask[0].
            case 2:
                pinMask = 1023;
                break;
            case 4:
                pinMask = GameScreen.stage4Racks[level];
                break;
            default:
                break;
        }
        frameMask[0] = pinMask;
    }

    void drawCenteredText(String text, int font, int face, boolean left) {
        // Copies each char's low byte into the byte array, so characters above 255 lose their high
        // bits.
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        drawDialog(bytes, font, face, left);
        System.gc();
    }

    void drawTextIndex(int textId, int font, int face, boolean left) {
        drawDialog(textPak[textId], font, face, left);
    }

    /**
     * Draws a bordered dialog band at y 96-155, with text wrapped to 111x52 pixels and a portrait
     * above the left or right end using face as its frame. When left is set, the text sits at x 55
     * with anchor 6 (left, vertical centre); otherwise it is centred at x 72. Ends with the clip
     * reset to the full screen.
     */
    void drawDialog(byte[] text, int font, int face, boolean left) {
        GameScreen.screenGraphics.setClip(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, 96, 178, 59);
        int textX;
        int anchor;
        if (left) {
            textX = 55;
            anchor = 6;
        } else {
            textX = 72;
            anchor = 3;
        }
        drawTextBytes(wrapText(text, font, 111, 52), font, 0, textX, 131, anchor);
        int faceX;
        int faceY;
        if (left) {
            faceX = 12;
            faceY = 84;
        } else {
            faceX = 136;
            faceY = 84;
        }
        GameScreen.screenGraphics.setClip(faceX, faceY, 32, 31);
        GameScreen.renderer.drawFrame(1 + faceX, faceY + 1, GameScreen.sprites[5], 13, face, 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(faceX, faceY, 31, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * With showVictory, only items 0 and 3 draw anything beyond the empty band: heading 135 and
     * the prize text. Otherwise items 0 and 3 show the prize text over their label, and other
     * items show the label as a dialog. Label ids are menuTextIdsB[item] + levelSel.
     */
    void drawMenuItem(int item, int prizeText, int levelSel, boolean showVictory) {
        GameScreen.screenGraphics.setClip(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, 96, 178, 59);
        if (showVictory) {
            if (item != 0 && item != 3) {
                return;
            }
            drawTextBytes(textPak[135], 1, 0, 55, 125, 36);
            drawTextBytes(textPak[prizeText], 1, 1, 55, 126, 20);
        } else if (item != 0 && item != 3) {
            drawTextIndex(GameScreen.menuTextIdsB[item] + levelSel, 1, 6, true);
        } else {
            drawTextBytes(textPak[prizeText], 1, 1, 55, 125, 36);
            drawTextBytes(textPak[GameScreen.menuTextIdsB[item] + levelSel], 1, 0, 55, 126, 20);
        }
        GameScreen.screenGraphics.setClip(12, 84, 32, 31);
        GameScreen.renderer.drawFrame(13, 85, GameScreen.sprites[5], 13, 6, 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(12, 84, 31, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws question 118 with choices 0 and 1 and a pulsing bar under the selected choice. tick is
     * folded into 0-11 and mirrored onto colorTable 0-5, so tick 20 gives 8 and colour 3.
     */
    void drawRetryPrompt(int unusedId, int selected, int tick) {
        GameScreen.screenGraphics.setClip(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, 96, 178, 59);
        drawTextBytes(textPak[118], 0, 0, 88, 107, 17);
        animTick = tick % 12;
        if (animTick < 6) {
            GameScreen.screenGraphics.setColor(colorTable[animTick]);
        } else {
            GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
        }
        if (selected == 0) {
            GameScreen.screenGraphics.fillRect(72, 123, 32, 2);
        } else {
            GameScreen.screenGraphics.fillRect(72, 133, 32, 2);
        }
        drawTextBytes(textPak[0], 1, 0, 88, 121, 17);
        drawTextBytes(textPak[1], 1, 0, 88, 131, 17);
        GameScreen.screenGraphics.setClip(12, 72, 32, 31);
        GameScreen.renderer.drawFrame(13, 73, GameScreen.sprites[5], 13, 6, 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(12, 72, 31, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * weightStep 0 shows text 130 and a sprite. Any other step shows two balls labelled 10 -
     * weightStep and 12 + weightStep LBS (8 and 14 for step 2), and prompt 129 switches colour
     * bank every four blink ticks.
     */
    void drawResultsOverlay(int weightStep, int blink) {
        GameScreen.screenGraphics.setClip(30, 44, 137, 127);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(30, 44, 136, 126);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(30, 44, 136, 126);
        GameScreen.screenGraphics.setClip(16, 29, 32, 31);
        GameScreen.renderer.drawFrame(17, 30, GameScreen.sprites[5], 13, 0 + GameScreen.selectedSlots[0], 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(16, 29, 31, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        if (GameScreen.playerNames[0] != null && GameScreen.playerNames[0] != "UNASSIGNED") {
            drawTextString(GameScreen.playerNames[0], 0, 0, 50, 47, 6);
        } else {
            drawTextBytes(textPak[158 + GameScreen.selectedSlots[0]], 0, 0, 50, 47, 6);
        }
        drawTextBytes(textPak[117], 0, 1, 98, 70, 3);
        drawTextBytes(textPak[124 + weightStep], 1, 0, 98, 82, 3);
        if (weightStep == 0) {
            drawTextBytes(wrapText(textPak[130], 1, 126, 30), 1, 0, 98, 139, 17);
            GameScreen.renderer.drawFrame(98, 117, GameScreen.sprites[0], 4, 9, 0);
        } else {
            GameScreen.renderer.drawFrame(64, 112, GameScreen.sprites[2], 7, 5, 0);
            GameScreen.renderer.drawFrame(132, 112, GameScreen.sprites[2], 8, 5, 0);
            drawTextString(new StringBuffer().append(10 - weightStep).append(" LBS").toString(), 1, 0, 64, 132, 3);
            drawTextString(new StringBuffer().append(12 + weightStep).append(" LBS").toString(), 1, 0, 132, 132, 3);
            drawTextBytes(textPak[129], 1, (blink & 4) == 0 ? 0 : 1, 98, 152, 3);
        }
    }

    /**
     * A prize below 255 selects text 103 + prize. A prize of 255 or more uses text 93.
     */
    void drawPrizeTag(int prize) {
        GameScreen.screenGraphics.setClip(0, 96, 177, 51);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 96, 176, 50);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, 96, 177, 50);
        GameScreen.screenGraphics.setClip(6, 84, 32, 31);
        GameScreen.renderer.drawFrame(6, 84, GameScreen.sprites[5], 13, 6, 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(6, 84, 31, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        GameScreen.renderer.drawFrame(12, 121, GameScreen.sprites[0], 4, 10, 0);
        drawTextBytes(textPak[116], 1, 0, 45, 120, 36);
        if (prize < 255) {
            drawTextBytes(textPak[103 + prize], 1, 1, 45, 122, 20);
        } else {
            drawTextBytes(textPak[93], 1, 1, 45, 122, 20);
        }
    }

    /**
     * Shows the offer body and, for selectedIndex 3 or more, the quoted message text of that
     * offer's spawnTable group (field 3). Also shows the money line, the two choices 248 and 249,
     * and the portrait: player 1's slot for offer 0, frame 6 otherwise. The colour pulse reads
     * animTick without advancing it.
     */
    void drawOfferScreen() {
        GameScreen.screenGraphics.setClip(0, 96, 176, 60);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 96, 176, 50);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, 96, 178, 49);
        drawTextBytes(textPak[243], 1, 0, 3, 105, 20);
        drawTextBytes(wrapText(textPak[textIds[Math.min(selectedIndex, 3)]], 1, 134, 40), 1, 0, 3, 115, 20);
        if (selectedIndex >= 3) {
            drawTextString(new StringBuffer().append("\"").append(new String(textPak[GameScreen.spawnTable[optionIds[selectedIndex - 3] * 6 + 3]])).append("\"").toString(),
                    1, 1, 70, 135, 17);
        }
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 146, 176, 9);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawLine(0, 155, 176, 155);
        drawTextString(new StringBuffer().append(new String(textPak[32])).append(GameScreen.money).toString(), 1, 1, 88, 147, 17);
        if (animTick < 6) {
            GameScreen.screenGraphics.setColor(colorTable[animTick]);
        } else {
            GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
        }
        if (selectedOption == 0) {
            GameScreen.screenGraphics.fillRect(132, 123, 40, 3);
        } else {
            GameScreen.screenGraphics.fillRect(132, 133, 40, 3);
        }
        drawTextBytes(textPak[248], 1, 0, 152, 122, 17);
        drawTextBytes(textPak[249], 1, 0, 152, 132, 17);
        GameScreen.screenGraphics.setClip(136, 84, 32, 31);
        GameScreen.renderer.drawFrame(137, 85, GameScreen.sprites[5], 13, selectedIndex == 0 ? 0 + GameScreen.selectedSlots[1] : 6, 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(136, 84, 31, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * When menuChoice is 1 the texts are 251, 255 or 257, and 253; otherwise they are 252, 256 or
     * 258, and 254. The middle text depends on whether selectedIndex is 0. The price comes from
     * optionCosts with the index capped at 3.
     */
    void drawOfferResult() {
        GameScreen.screenGraphics.setClip(0, 96, 176, 50);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 96, 176, 50);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(-1, 96, 178, 49);
        if (menuChoice == 1) {
            drawTextBytes(textPak[251], 1, 0, 70, 105, 17);
            drawTextBytes(textPak[selectedIndex == 0 ? 255 : 257], 1, 0, 70, 117, 17);
            drawTextBytes(textPak[253], 1, 0, 89, 128, 24);
        } else {
            drawTextBytes(textPak[252], 1, 0, 70, 105, 17);
            drawTextBytes(textPak[selectedIndex == 0 ? 256 : 258], 1, 0, 70, 117, 17);
            drawTextBytes(textPak[254], 1, 0, 89, 128, 24);
        }
        drawTextString(new StringBuffer().append("$").append(optionCosts[selectedIndex < 3 ? selectedIndex : 3]).toString(), 1, 1, 91, 128, 20);
        GameScreen.renderer.drawFrame(152, 120, GameScreen.sprites[1], 9, 21, 0);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
    }

    // draws the lane image row by row, skewed by the view position
    void drawLane(int viewX, int viewDepth, int mode) {
        // The caller's clip is saved here and restored at the end, because the side fills below
        // draw across the full width.
        int clipX = GameScreen.screenGraphics.getClipX();
        int clipY = GameScreen.screenGraphics.getClipY();
        int clipWidth = GameScreen.screenGraphics.getClipWidth();
        int clipHeight = GameScreen.screenGraphics.getClipHeight();
        int step = 1;
        laneImageWidth = images[5].getWidth();
        imageOffset = ladderOffset;
        laneLength = images[5].getHeight() - imageOffset;
        // Drawn lane height is the image height minus ladderOffset and viewDepth, kept at least 1.
        // The near edge stays at bottomY, so laneTop = 208 - laneDrawHeight.
        laneDrawHeight = laneLength - viewDepth;
        if (laneDrawHeight <= 0) {
            laneDrawHeight = 1;
        }
        laneLeft = 88;
        laneTop = bottomY - laneDrawHeight;
        // Skew per source row in 1/64 pixels. With viewX 100, scrollX 0 and laneLength 200,
        // laneOffsetX = 6400 / 200 = 32, half a pixel per row. With scrollSpeed -10, laneLeft
        // becomes 88 - ((-320 + 32) >> 6) = 88 + 5 = 93.
        laneOffsetX = (viewX - scrollX << 6) / laneLength;
        laneLeft -= scrollSpeed * laneOffsetX + 32 >> 6;
        int startRow = 0;
        if (bottomY < laneDrawHeight) {
            startRow = laneDrawHeight - bottomY;
        }
        int rowStep = step * (laneDrawHeight - startRow) / images[5].getHeight();
        if (rowStep <= 0) {
            rowStep = 1;
        }
        int rowX = 0;
        int endRow = laneDrawHeight;
        // Drawing is limited to the rows inside the current clip.
        if (laneDrawHeight >= clipY + clipHeight - laneTop) {
            endRow = clipY + clipHeight - laneTop;
        }
        if (startRow <= clipY - laneTop) {
            startRow = clipY - laneTop - 1;
        }
        int firstRow = rowStep * (startRow / rowStep);
        GameScreen.screenGraphics.setColor(backgroundColor);
        int row;
        for (row = firstRow; row < endRow; row += rowStep) {
            int rowHeight = rowStep;
            // Each screen row samples source row row*laneLength/laneDrawHeight, so a shorter drawn
            // lane skips source rows. A length of 200 drawn in 100 rows reads every second row.
            int sourceRow = row * laneLength / laneDrawHeight;
            rowX = laneLeft + (sourceRow * laneOffsetX + 32 >> 6);
            if (sourceRow + rowHeight > laneLength) {
                rowHeight = laneLength - sourceRow;
            }
            // Anchor 17 (top, horizontal centre) centres each strip on rowX, the skewed centre of
            // that row.
            GameScreen.screenGraphics.drawRegion(images[5], 0, imageOffset + sourceRow, laneImageWidth, rowHeight, 0, rowX, laneTop + row, 17);
            // The background colour fills the screen beside the strip, on one side per row.
            if (rowX - laneImageWidth / 2 > 0) {
                GameScreen.screenGraphics.fillRect(0, laneTop + row, rowX - laneImageWidth / 2, rowHeight);
            } else if (rowX + laneImageWidth / 2 < 176) {
                GameScreen.screenGraphics.fillRect(rowX + laneImageWidth / 2, laneTop + row, 176 - rowX + laneImageWidth / 2, rowHeight);
            }
        }
        // laneRight keeps the last row's centre and laneBottom the row just past the last drawn.
        // The drawing code reads them later.
        laneRight = rowX;
        laneBottom = laneTop + row + rowStep;
        GameScreen.screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Loads one of two camera presets for projectPoint and drawLane. View 0 maps lane y 0-1820
     * over the whole lane image. Any other value maps 1650-1955 and skips the first 23 image rows
     * through ladderOffset.
     */
    void setPerspective(int view) {
        if (view == 0) {
            perspectiveNear = 65;
            horizonLeft = 0;
            horizonFar = 1820;
            horizonNear = 1820;
            baseWidth = 16;
            baseHeight = 75;
            spread = 8;
            minScale = 1;
            spanCount = 14;
            farSize = 320;
            nearSize = 1500;
            ladderOffset = 0;
        } else {
            perspectiveNear = 65;
            horizonLeft = 1650;
            horizonFar = 1955;
            horizonNear = 305;
            baseWidth = 34;
            baseHeight = 75;
            spread = 6;
            minScale = 1;
            spanCount = 2;
            farSize = 95;
            nearSize = 209;
            ladderOffset = 23;
        }
    }

    // maps a lane position to screenX/screenY
    void projectPoint(int worldX, int worldY, int height) {
        // Trace for view 0. At lane y 0: depth 0, distance 320, scale 16*75*1820 / (91*320) = 75,
        // so offsetY is the full laneDrawHeight and the point sits at the lane's bottom edge. At y
        // 1820: depth 64, distance 1500, scale 16, so it sits at laneTop.
        int depth = (worldY - horizonLeft << 6) / (horizonFar - horizonLeft);
        int distance = farSize + (depth * (nearSize - farSize) + 32 >> 6);
        int scale;
        if (distance == 0) {
            scale = baseHeight;
        } else {
            scale = baseWidth * baseHeight * horizonNear / ((baseWidth + baseHeight) * distance);
        }
        int offsetY = laneDrawHeight * (scale - baseWidth) / (baseHeight - baseWidth);
        screenY = laneTop + offsetY;
        int rowOffset = laneLength * (scale - baseWidth) / (baseHeight - baseWidth);
        // Sideways offset grows with scale, so a fixed lane x spreads wider near the bottom. The
        // skew term follows laneOffsetX as drawLane applies it to that row.
        int offsetX = (worldX * scale << 6) / perspectiveNear;
        screenX = laneLeft + (rowOffset * laneOffsetX + offsetX + 32 >> 6);
        int range = distance - farSize;
        // Height lifts the point by spread pixels per unit at lane y 0 and by minScale pixels at
        // the far end. In view 0 that is 8 per unit at the bottom and 1 at the top.
        screenY -= height * (spread + (minScale - spread) * range / (nearSize - farSize));
    }

    /**
     * Draws the gauge as two layers. Cell 9 fills the top gaugeHeight - height rows and cell 10
     * the lower height rows, so the fill rises with height. With suppressTick while action is
     * pressed, only cell 9 shows, at full height. With forceDraw inside the target zone, animated
     * cell 11 replaces the gauge.
     */
    void drawBallOverlay(int height, boolean forceDraw, boolean suppressTick) {
        if (gaugeHeight < 0) {
            GameScreen.renderer.setData(GameScreen.sprites[1]);
            GameScreen.renderer.setCell(9);
            GameScreen.renderer.seekPart(0);
            gaugeHeight = GameScreen.renderer.height;
        }
        if (forceDraw && GameScreen.inTargetZone) {
            if (spriteFrameCount < 0) {
                GameScreen.renderer.setData(GameScreen.sprites[1]);
                GameScreen.renderer.setCell(11);
                spriteFrameCount = GameScreen.renderer.getSpan() - 1;
            }
            GameScreen.screenGraphics.setClip(0, 0, 176, 208);
            // & evaluates both sides, so the frame advances only on even frameCounter values while
            // allowSkip is set, and wraps at the cell's span minus one.
            if (GameScreen.allowSkip & (GameScreen.frameCounter & 1) == 0) {
                spriteFrame++;
                if (spriteFrame >= spriteFrameCount) {
                    spriteFrame = 0;
                }
            }
            GameScreen.renderer.drawFrame(7, 71, GameScreen.sprites[1], 9, 11, spriteFrame);
        } else {
            if (suppressTick && GameScreen.actionPressed) {
                GameScreen.screenGraphics.setClip(7, 71, 176, gaugeHeight);
            } else {
                GameScreen.screenGraphics.setClip(7, 71, 176, gaugeHeight - height);
            }
            GameScreen.renderer.drawFrame(7, 71, GameScreen.sprites[1], 9, 9, 0);
            if (!suppressTick || !GameScreen.actionPressed) {
                GameScreen.screenGraphics.setClip(7, 71 + gaugeHeight - height, 176, height);
                GameScreen.renderer.drawFrame(7, 71, GameScreen.sprites[1], 9, 10, 0);
            }
        }
        // The "5" hint label appears only without forceDraw, with flags bit 0x4000 clear, in modes
        // 0 and 1. Language 1 adds a callout.
        if (!forceDraw && (flags & 0x4000) == 0 && ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1)) {
            drawLeftLabel(30, 75, "5");
            if (GameScreen.language == 1) {
                GameScreen.screenGraphics.setColor(13631552);
                GameScreen.screenGraphics.fillRect(38, 58, 19, 9);
                GameScreen.screenGraphics.drawLine(37, 62, 30, 62);
                GameScreen.screenGraphics.drawLine(30, 62, 14, 79);
                GameScreen.renderer.drawFrame(40, 60, GameScreen.sprites[1], 9, 25, 0);
            }
        }
    }

    /**
     * Draws a left-pointing tag: a 16-pixel point built from vertical lines, a 24x18 body, the
     * white labelOutline polygon closed back to its first point, and text at x + 40. The fill
     * colour pulses through animTick, which advances only when allowSkip and actionPressed are
     * both set.
     */
    void drawLeftLabel(int x, int y, String text) {
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        if (GameScreen.allowSkip & GameScreen.actionPressed) {
            animTick++;
            animTick %= 12;
        }
        if (animTick < 6) {
            GameScreen.screenGraphics.setColor(colorTable[animTick]);
        } else {
            GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
        }
        for (int i = 0; i < 16; i++) {
            GameScreen.screenGraphics.drawLine(x + i, y + 16 - i, x + i, y + 16 + i);
        }
        GameScreen.screenGraphics.fillRect(x + 16, y + 7, 24, 18);
        GameScreen.screenGraphics.setColor(16777215);
        int i;
        for (i = 0; i < labelOutline.length - 1; i++) {
            GameScreen.screenGraphics.drawLine(x + labelOutline[i][0], y + labelOutline[i][1], x + labelOutline[i + 1][0], y + labelOutline[i + 1][1]);
        }
        GameScreen.screenGraphics.drawLine(x + labelOutline[i][0], y + labelOutline[i][1], x + labelOutline[0][0], y + labelOutline[0][1]);
        drawTextString(text, 2, 2, x + 16 + 24, y - 1 + 16, 5);
        if (GameScreen.language == 1) {
            GameScreen.renderer.drawFrame(x + 8 + 2, y + 16 - 2, GameScreen.sprites[1], 9, 24, 0);
        }
    }

    /**
     * Mirror image of drawLeftLabel: the point is at x and the body extends to the left, with a
     * 25-pixel fill.
     */
    void drawRightLabel(int x, int y, String text) {
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        if (GameScreen.allowSkip & GameScreen.actionPressed) {
            animTick++;
            animTick %= 12;
        }
        if (animTick < 6) {
            GameScreen.screenGraphics.setColor(colorTable[animTick]);
        } else {
            GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
        }
        for (int i = 0; i < 16; i++) {
            GameScreen.screenGraphics.drawLine(x - i, y + 16 - i, x - i, y + 16 + i);
        }
        GameScreen.screenGraphics.fillRect(x - 16 - 24, y + 7, 25, 18);
        GameScreen.screenGraphics.setColor(16777215);
        int i;
        for (i = 0; i < labelOutline.length - 1; i++) {
            GameScreen.screenGraphics.drawLine(x - labelOutline[i][0], y + labelOutline[i][1], x - labelOutline[i + 1][0], y + labelOutline[i + 1][1]);
        }
        GameScreen.screenGraphics.drawLine(x - labelOutline[i][0], y + labelOutline[i][1], x - labelOutline[0][0], y + labelOutline[0][1]);
        drawTextString(text, 2, 2, x - 16 - 24, y - 1 + 16, 5);
        if (GameScreen.language == 1) {
            GameScreen.renderer.drawFrame(x - 8 - 24 + 2, y + 16 - 2, GameScreen.sprites[1], 9, 24, 0);
        }
    }

    /**
     * Plain 40x18 box without a point, with the same pulsing fill and text position as
     * drawLeftLabel.
     */
    void drawCenterLabel(int x, int y, String text) {
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        if (GameScreen.allowSkip & GameScreen.actionPressed) {
            animTick++;
            animTick %= 12;
        }
        if (animTick < 6) {
            GameScreen.screenGraphics.setColor(colorTable[animTick]);
        } else {
            GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
        }
        GameScreen.screenGraphics.fillRect(x, y + 7, 40, 18);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(x, y + 7, 40, 18);
        drawTextString(text, 2, 2, x + 16 + 24, y - 1 + 16, 5);
        if (GameScreen.language == 1) {
            GameScreen.renderer.drawFrame(x + 8 + 2, y + 16 - 2, GameScreen.sprites[1], 9, 24, 0);
        }
    }

    void drawBackground(boolean forceFront) {
        // Any space above the backdrop image is filled black. The backdrop is drawn with anchor 33
        // (bottom, horizontal centre) at laneLeft and laneTop.
        int gap = laneTop - images[6].getHeight();
        if (gap > 0) {
            GameScreen.screenGraphics.setColor(0);
            GameScreen.screenGraphics.fillRect(0, 0, 176, gap);
        }
        GameScreen.screenGraphics.drawImage(images[6], laneLeft, laneTop, 33);
        // Projecting x -200 and -100 at lane y 0 and 1800, height 45, gives the on-screen spacing
        // of 100 lane units at each end. The loop then draws four lines from x -100 in steps of
        // 100 (-100, 0, 100 and 200).
        projectPoint(-200, 0, 45);
        int nearStartX = screenX;
        projectPoint(-100, 0, 45);
        int nearX = screenX;
        int nearY = screenY;
        int nearStep = screenX - nearStartX;
        projectPoint(-200, 1800, 45);
        int farStartX = screenX;
        projectPoint(-100, 1800, 45);
        int farX = screenX;
        int farY = screenY;
        int farStep = screenX - farStartX;
        GameScreen.screenGraphics.setColor(0);
        int lines = 4;
        while (lines-- > 0) {
            GameScreen.screenGraphics.drawLine(nearX, nearY, farX, farY);
            nearX += nearStep;
            farX += farStep;
        }
        // each entry: min level, max level, x, y, height, sprite frame, animation part
        int count = ladderTable.length / 7;
        for (int i = 0; i < count; i++) {
            if (excitement >= ladderTable[7 * i + 0] && excitement < ladderTable[7 * i + 1]) {
                // Entries animate only on the front pass while allowSkip and actionPressed are
                // both set.
                if (forceFront && GameScreen.allowSkip & GameScreen.actionPressed) {
                    ladderTable[7 * i + 6]++;
                }
                projectPoint(ladderTable[7 * i + 2], ladderTable[7 * i + 3], ladderTable[7 * i + 4]);
                // drawFrame returns the next part, which is stored back so each entry keeps its
                // own animation position.
                ladderTable[7 * i + 6] = GameScreen.renderer.drawFrame(screenX, screenY, GameScreen.sprites[4], 11, ladderTable[7 * i + 5], ladderTable[7 * i + 6]);
            }
        }
    }

    void drawLoadingBar(int progress, boolean showText, boolean clear) {
        // progress runs 0-256 across the screen width: 128 gives an 88-pixel bar centred at x 88,
        // from x 44.
        int width = progress * 176 / 256;
        if (clear) {
            GameScreen.screenGraphics.setColor(4325492);
            GameScreen.screenGraphics.fillRect(0, 0, 176, 208);
        }
        GameScreen.screenGraphics.setColor(16654818);
        GameScreen.screenGraphics.fillRect(88 - width / 2, 200, width, 1);
        if (showText) {
            drawTextBytes(textPak[10], 0, 0, 88, 198, 3);
        }
    }

    /**
     * Draws the current player's portrait, name and progress line, the corner panel with frame
     * cells or a pin diagram, and the ticker. Returns the ticker's done flag, or false when state
     * is 86 or more and no ticker is drawn.
     */
    boolean drawScoreHud() {
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        GameScreen.renderer.drawFrame(10, 10, GameScreen.sprites[5], 13, 0 + GameScreen.selectedSlots[GameScreen.currentPlayer], 0);
        if (GameScreen.playerNames[GameScreen.currentPlayer] != null && GameScreen.playerNames[GameScreen.currentPlayer] != "UNASSIGNED") {
            drawTextString(GameScreen.playerNames[GameScreen.currentPlayer], 0, 0, 42, 15, 20);
        } else {
            drawTextBytes(textPak[158 + GameScreen.selectedSlots[GameScreen.currentPlayer]], 0, 0, 42, 15, 20);
        }
        // Mode 3 shows the frame as n/5 and mode 4 shows retries as n/3, both capped. Other modes
        // show the score, with " PTS" appended in language 1.
        if ((GameScreen.flags & 7) == 3) {
            drawTextString(new StringBuffer().append(Math.min(5, GameScreen.column + 1)).append("/5").toString(), 0, 1, 42, 27, 20);
        } else if ((GameScreen.flags & 7) == 4) {
            drawTextString(new StringBuffer().append(Math.min(3, GameScreen.retries + 1)).append("/3").toString(), 0, 1, 42, 27, 20);
        } else if (GameScreen.language == 1) {
            drawTextString(new StringBuffer().append((int) frameScore[GameScreen.currentPlayer]).append(" PTS").toString(), 0, 1, 42, 27, 20);
        } else {
            drawTextString(new StringBuffer().append((int) frameScore[GameScreen.currentPlayer]).append("").toString(), 0, 1, 42, 27, 20);
        }
        // The corner panel appears outside mode 4, before screen state 86, or while returnState is
        // between 64 and 84.
        if ((GameScreen.flags & 7) != 4 && (GameScreen.state < 86 || GameScreen.returnState >= 64 && GameScreen.returnState <= 84)) {
            GameScreen.screenGraphics.drawImage(images[12], 176, 0, 24);
            if (GameScreen.state <= 64 && (GameScreen.flags & 7) != 3) {
                // Frame 0 shows frames 0 and 1, frame 9 or later shows only the tenth frame
                // shifted 5 pixels, and any other frame shows the previous and the current frame.
                if (GameScreen.column == 0) {
                    drawFrameCell(156 - images[12].getWidth() / 2, 4, GameScreen.currentPlayer, GameScreen.column);
                    drawFrameCell(156 - images[12].getWidth() / 2 + 20, 4, GameScreen.currentPlayer, GameScreen.column + 1);
                } else if (GameScreen.column >= 9) {
                    drawFrameCell(156 - images[12].getWidth() / 2 + 5, 4, GameScreen.currentPlayer, GameScreen.column);
                } else {
                    drawFrameCell(156 - images[12].getWidth() / 2, 4, GameScreen.currentPlayer, GameScreen.column - 1);
                    drawFrameCell(156 - images[12].getWidth() / 2 + 20, 4, GameScreen.currentPlayer, GameScreen.column);
                }
                // Once the clock has passed lastTimeMs by 500 ms, lastTimeMs jumps to 2 s ahead of
                // the clock.
                if (GameScreen.clock > lastTimeMs + 500L) {
                    lastTimeMs = GameScreen.clock + 2000L;
                }
            } else {
                // small diagram of the standing pins
                GameScreen.screenGraphics.setClip(0, 0, 176, 208);
                GameScreen.screenGraphics.setColor(14700759);
                for (int i = 0; i < 10; i++) {
                    // Places each rack pin on a small grid: x/18 gives columns 5 pixels apart, and
                    // (y-1700)/35 gives rows 6 pixels apart going up. The pin at (36, 1770) lands
                    // 10 right and 12 up.
                    int dotX = 176 - images[12].getWidth() / 2 - 2 + pinLayout[i * 2] / 18 * 5;
                    int dotY = images[12].getHeight() - 12 + (pinLayout[i * 2 + 1] - 1700) / 35 * -6;
                    if ((pinMask >> i & 1) != 0) {
                        GameScreen.screenGraphics.fillArc(dotX, dotY, 5, 5, 0, 360);
                    } else {
                        GameScreen.screenGraphics.drawArc(dotX, dotY, 5, 5, 0, 360);
                    }
                }
                if ((GameScreen.flags & 7) != 4 && (GameScreen.flags & 7) != 3) {
                    GameScreen.renderer.drawFrame(134, 5, GameScreen.sprites[1], 9, 23, 0);
                    // Frame numbers of 10 or more draw a 1 followed by the units digit.
                    if (GameScreen.column + 1 >= 10) {
                        GameScreen.renderer.drawFrame(155, 5, GameScreen.sprites[1], 9, 18, 1);
                        GameScreen.renderer.drawFrame(159, 5, GameScreen.sprites[1], 9, 18, (GameScreen.column + 1) % 10);
                    } else {
                        GameScreen.renderer.drawFrame(157, 5, GameScreen.sprites[1], 9, 18, (GameScreen.column + 1) % 10);
                    }
                }
            }
        }
        if (GameScreen.state < 86) {
            GameScreen.renderer.drawFrame(168, 189, GameScreen.sprites[1], 9, 15, 0);
            GameScreen.screenGraphics.setClip(0, 198, 176, 10);
            GameScreen.screenGraphics.setColor(0);
            GameScreen.screenGraphics.fillRect(0, 198, 176, 10);
            return drawTickerText(0, 200, 176, 8, 20);
        }
        return false;
    }

    void drawNumber(int value, int x, int y, int frame) {
        // Draws value as digits of cell frame from the hundreds down, skipping leading zeros: 105
        // draws 1, 0, 5 and 7 draws only 7. Each digit advances x by its part width plus 1.
        // Negative values draw nothing.
        if (value < 0) {
            return;
        }
        int remaining = value;
        int divisor = 100;
        do {
            int digit = remaining / divisor;
            if (digit != 0 || value >= divisor || divisor == 1) {
                GameScreen.renderer.drawFrame(x, y, GameScreen.sprites[1], 9, frame, digit);
                GameScreen.renderer.seekPart(0);
                x += GameScreen.renderer.width + 1;
                remaining -= digit * divisor;
            }
            divisor /= 10;
        } while (divisor >= 1);
    }

    /**
     * Frames the top bar between copies of images[14] at both corners. It draws nested rectangles
     * in paletteColors 1, 2 and 3, each one pixel smaller on every side, then fills the middle
     * black.
     */
    void drawTopBar() {
        int width = images[14].getWidth();
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(width, 0, 176 - 2 * width, images[14].getHeight());
        GameScreen.screenGraphics.drawImage(images[14], 0, 0, 20);
        GameScreen.screenGraphics.drawImage(images[14], 176, 0, 24);
        int x = width;
        int y = 0;
        int barWidth = 176 - 2 * width;
        int height = images[14].getHeight();
        for (int i = 1; i < 4; i++) {
            GameScreen.screenGraphics.setColor(paletteColors[i]);
            GameScreen.screenGraphics.fillRect(x, y, barWidth, height);
            x++;
            y++;
            barWidth -= 2;
            height -= 2;
        }
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(x, y, barWidth, height);
    }

    // end-of-game sheet, revealed step by step as phase grows
    void drawScoreSheet(int phase, boolean active) {
        String[] labels = new String[5];
        int[] values = new int[5];
        int[] counts = new int[5];
        // The sheet slides up 20 pixels per phase, so phase 5 puts it at 108 and phase 10 at 8.
        // Above phase 10 it stays at 0.
        int top = phase > 10 ? 0 : 208 - phase * 20;
        GameScreen.screenGraphics.setClip(10, 10 + top, 114, 188);
        // Active phase 38 draws the sheet in inverted colours and nothing else on that call.
        if (phase == 38 && active) {
            GameScreen.screenGraphics.setColor(16777215);
        } else {
            GameScreen.screenGraphics.setColor(0);
        }
        GameScreen.screenGraphics.fillRect(10, 10 + top, 113, 187);
        if (phase == 38 && active) {
            GameScreen.screenGraphics.setColor(0);
        } else {
            GameScreen.screenGraphics.setColor(16777215);
        }
        GameScreen.screenGraphics.drawRect(10, 10 + top, 113, 187);
        GameScreen.screenGraphics.setClip(0, 198, 176, 11);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(0, 198, 176, 10);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        if (phase == 38 && active) {
            return;
        }
        GameScreen.screenGraphics.setClip(4, 4, 31, 31);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(4, 4, 30, 30);
        GameScreen.renderer.drawFrame(4, 4, GameScreen.sprites[5], 13, 0 + GameScreen.selectedSlots[GameScreen.currentPlayer], 0);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(4, 4, 30, 30);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        // Content appears in stages: name from phase 10, score rows from 15, accuracy bars from
        // 19, accuracy points from 30, totals from 34, and the closing comment from 38.
        if (phase < 10) {
            return;
        }
        if (GameScreen.playerNames[GameScreen.currentPlayer] != null && GameScreen.playerNames[GameScreen.currentPlayer] != "UNASSIGNED") {
            drawTextString(GameScreen.playerNames[GameScreen.currentPlayer], 0, 0, 42, 25, 6);
        } else {
            drawTextBytes(textPak[158 + GameScreen.selectedSlots[GameScreen.currentPlayer]], 0, 0, 42, 25, 6);
        }
        if (phase < 15) {
            return;
        }
        values[0] = frameScore[0];
        labels[0] = new StringBuffer().append("").append(values[0]).toString();
        counts[2] = 0;
        counts[1] = 0;
        int firstBalls = 0;
        int secondBalls = 0;
        // Counts strikes in counts[2] and spares in counts[1] for frames 0-8, and sums the first
        // and second balls.
        for (int frame = 0; frame < 9; frame++) {
            if (frameRolls[0][frame * 2] == 10) {
                counts[2]++;
            } else if (frameRolls[0][frame * 2] + frameRolls[0][frame * 2 + 1] == 10) {
                counts[1]++;
            }
            firstBalls += frameRolls[0][frame * 2];
            secondBalls += frameRolls[0][frame * 2 + 1];
        }
        // Tenth frame: balls after a strike count as first balls and can add more strikes.
        // Otherwise they count as second balls and can add a spare.
        int totalFirst = firstBalls + frameRolls[0][18];
        if (frameRolls[0][18] == 10) {
            counts[2]++;
            totalFirst += frameRolls[0][20];
            if (frameRolls[0][20] == 10) {
                totalFirst += frameRolls[0][22];
                counts[2]++;
                if (frameRolls[0][22] == 10) {
                    counts[2]++;
                }
            } else {
                secondBalls += frameRolls[0][22];
                if (frameRolls[0][20] + frameRolls[0][22] == 10) {
                    counts[1]++;
                }
            }
        } else {
            secondBalls += frameRolls[0][20];
            if (frameRolls[0][18] + frameRolls[0][20] == 10) {
                counts[1]++;
                if (frameRolls[0][22] == 10) {
                    counts[2]++;
                }
            }
        }
        // Accuracy weighs first balls twice as heavily as second balls, capped at 100. A total of
        // 90 first-ball pins with 12 second-ball pins gives 12*5/12 + 90*10/12 = 5 + 75 = 80.
        int accuracy = Math.min(100, secondBalls * 5 / 12 + totalFirst * 10 / 12);
        values[1] = counts[1] * 100;
        labels[1] = "*100";
        values[2] = counts[2] * 250;
        labels[2] = "*250";
        // Open frames are rollsTaken minus strikes and spares. The rows pay 100 per spare, 250 per
        // strike, 50 per open frame and 5 per accuracy point.
        counts[3] = rollsTaken - counts[2] - counts[1];
        values[3] = counts[3] * 50;
        labels[3] = "*50";
        values[4] = 5 * accuracy;
        labels[4] = "*5";
        int total = 0;
        for (int i = 0; i < 5; i++) {
            total += values[i];
        }
        int textId = 33;
        int row = 0;
        // Rows 0-3 use text ids 33-36. Row 0 shows the score as its label, while rows 1-3 show a
        // count, a multiplier and a value.
        while (textId < 37) {
            drawTextBytes(textPak[textId], 1, 0, 15, 42 + row * 12, 20);
            if (row != 1 && row != 2 && row != 3) {
                drawTextString(labels[row], 0, 0, 67, 42 + row * 12, 20);
            } else {
                drawTextString(new StringBuffer().append("").append(counts[row]).toString(), 1, 1, 65, 42 + row * 12, 24);
                drawTextString(labels[row], 1, 0, 67, 42 + row * 12, 20);
            }
            if (row != 1 && row != 2 && row != 3) {
                drawTextString(new StringBuffer().append("").append(values[row]).toString(), 0, 1, 118, 42 + row * 12, 24);
            } else {
                drawTextString(new StringBuffer().append("").append(values[row]).toString(), 1, 1, 118, 42 + row * 12, 24);
            }
            textId++;
            row++;
        }
        if (phase < 19) {
            return;
        }
        drawTextBytes(textPak[38], 1, 0, 15, 102, 20);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawLine(55, 109, 84, 109);
        if (accuracy > 0) {
            // Draws min(9, accuracy/10) + 1 bars, one more per phase after 19, each 2 pixels
            // taller than the last. Colours ramp from red through yellow to green: bar 3 is (255,
            // 150, 0) and bar 7 is (155, 255, 0).
            for (int bar = 0; bar <= Math.min(9, accuracy / 10); bar++) {
                if (phase - 19 < bar) {
                    return;
                }
                if (bar < 5) {
                    GameScreen.screenGraphics.setColor(255, bar * 50, 0);
                } else {
                    GameScreen.screenGraphics.setColor(255 - (bar - 5) * 50, 255, 0);
                }
                GameScreen.screenGraphics.fillRect(55 + bar * 3, 109 - bar - 2, 3, bar + 2);
            }
        }
        drawTextString(new StringBuffer().append("").append(accuracy).append("%").toString(), 0, 1, 118, 102, 24);
        if (phase < 30) {
            phase = 30;
        }
        if (phase < 30) {
            return;
        }
        drawTextBytes(textPak[39], 1, 0, 15, 114, 20);
        drawTextString(new StringBuffer().append("").append(accuracy).toString(), 1, 1, 65, 114, 24);
        drawTextString(labels[4], 1, 0, 67, 114, 20);
        drawTextString(new StringBuffer().append("").append(values[4]).toString(), 1, 1, 118, 114, 24);
        if (phase < 34) {
            return;
        }
        // The total is added to money and saved only on the active call at exactly phase 34.
        if (phase == 34 && active) {
            GameScreen.money += total;
            saveOrLoad(true);
        }
        drawTextBytes(textPak[40], 1, 0, 39, 137, 20);
        drawTextString(new StringBuffer().append("$").append(total).toString(), 1, 1, 118, 137, 24);
        drawTextBytes(textPak[41], 1, 0, 39, 146, 20);
        drawTextString(new StringBuffer().append("$").append(GameScreen.winnings).toString(), 1, 1, 118, 146, 24);
        drawTextString(new StringBuffer().append("$").append(GameScreen.money).toString(), 0, 1, 78, 162, 17);
        GameScreen.renderer.drawFrame(15, 147, GameScreen.sprites[1], 9, 22, phase & 0xf);
        if (phase < 38) {
            return;
        }
        if (phase == 39 && active) {
            cMIDlet.playSound(2, 1, 100, 0);
        }
        int comment;
        if (accuracy == 100) {
            comment = 6;
        } else {
            // Comment index: accuracy/17 gives 0-5 below 100 (80 gives 4), and exactly 100 uses 6.
            comment = accuracy / 17;
        }
        drawTextBytes(textPak[42 + comment], 0, 0, 66, 181, 17);
    }

    /**
     * Returns the next phase at which drawScoreSheet reveals more, such as 19 for phase 12, and -1
     * from phase 38 on.
     */
    int frameLimit(int phase) {
        if (phase < 10) {
            return 10;
        }
        if (phase < 19) {
            return 19;
        }
        if (phase < 30) {
            return 30;
        }
        if (phase < 34) {
            return 34;
        }
        if (phase < 38) {
            return 38;
        }
        return -1;
    }

    void drawBallIcon() {
        // The icon animates only while allowSkip and actionPressed are both set. The part that
        // drawFrame returns is kept for the next call.
        if (GameScreen.allowSkip && GameScreen.actionPressed) {
            iconFrame++;
        }
        GameScreen.screenGraphics.setClip(117, 30, 60, 60);
        GameScreen.screenGraphics.drawImage(images[3], 88, 208, 33);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        iconFrame = GameScreen.renderer.drawFrame(147, 60, GameScreen.sprites[0], 4, 9, iconFrame);
    }

    void drawHelpScreen() {
        // Chooses the help texts. State 20 shows body 95, and state 23 shows body 23 with title
        // 121 + selectedOption and side arrows. Otherwise the game mode decides; mode 2 picks body
        // 84 plus the extra-player count.
        int titleId = -1;
        int bodyId = -1;
        if (GameScreen.state == 20) {
            bodyId = 95;
        } else if (GameScreen.state == 23) {
            bodyId = 23;
            titleId = 121 + selectedOption;
        } else {
            switch (GameScreen.flags & 7) {
                case 0:
                    bodyId = 20;
                    break;
                case 1:
                    titleId = 92;
                    bodyId = 96;
                    break;
                case 2:
                    titleId = 93;
                    bodyId = 84 + ((GameScreen.flags & 0x18) >> 3);
                    break;
                case 3:
                    bodyId = 94;
                    break;
                default:
                    break;
            }
        }
        GameScreen.screenGraphics.setClip(5, 15, 167, 169);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(5, 15, 166, 168);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(5, 15, 166, 168);
        if (titleId >= 0) {
            if (GameScreen.state == 23) {
                GameScreen.screenGraphics.setColor(14700759);
                GameScreen.screenGraphics.fillRect(6, 40, 164, 14);
                drawTextBytes(textPak[titleId], 0, 1, 88, 45, 17);
                GameScreen.renderer.drawFrame(17, 47, GameScreen.sprites[1], 9, 16, 0);
                GameScreen.renderer.drawFrame(159, 47, GameScreen.sprites[1], 9, 17, 0);
            } else {
                drawTextBytes(textPak[titleId], 1, 0, 88, 17, 17);
            }
        }
        if (bodyId >= 0) {
            drawTextBytes(textPak[bodyId], 0, 0, 88, 31, 17);
        }
    }

    /**
     * Draws a bordered box with text textId above the two choice texts 0 and 1, then resets the
     * clip to the full screen.
     */
    void drawInfoBox(int textId) {
        GameScreen.screenGraphics.setClip(28, 72, 122, 61);
        GameScreen.screenGraphics.setColor(0);
        GameScreen.screenGraphics.fillRect(28, 72, 121, 60);
        GameScreen.screenGraphics.setColor(16777215);
        GameScreen.screenGraphics.drawRect(28, 72, 121, 60);
        drawTextBytes(textPak[textId], 0, 0, 88, 80, 17);
        drawTextBytes(textPak[0], 0, 0, 88, 102, 17);
        drawTextBytes(textPak[1], 0, 0, 88, 118, 17);
        GameScreen.screenGraphics.setClip(0, 0, 176, 208);
    }

    void setMessageIndex(int index, boolean scrolling) {
        textIndex = index;
        // A negative index clears the ticker text.
        if (textIndex < 0) {
            setMessage(null, scrolling);
        } else {
            setMessage(new String(textPak[textIndex]), scrolling);
        }
    }

    void setMessage(String text, boolean scrolling) {
        currentText = null;
        currentText = text;
        // Setting textWidth to -1 makes drawTickerText measure and place the text on its next
        // call.
        textWidth = -1;
        textFast = scrolling;
    }

    // draws the current message as a scrolling or bouncing ticker; true once it has been shown
    boolean drawTickerText(int x, int y, int width, int height, int anchor) {
        boolean done = false;
        // With no text there is nothing to show, so the ticker reports done.
        if (currentText == null) {
            return true;
        }
        if (textWidth < 0) {
            // The width comes from drawing the text at the screen's bottom-right corner and
            // reading the returned width.
            textWidth = drawTextString(currentText, 1, 0, 176, 208, anchor);
            // Fast text starts at the right edge and moves 2 pixels left per active tick. When it
            // has fully passed, it restarts at the right and reports done for that call.
            if (textFast) {
                textOffset = width;
                textDirection = -2;
            } else {
                // Slow text is centred. Text wider than the box is padded by 10 and bounces: with
                // width 176 and text 200 it starts at offset -12 and turns at 10 and at 176 - 210
                // = -34. Either way it reports done after 3 s.
                textOffset = (width - textWidth) / 2;
                if (textWidth < width) {
                    textPaused = false;
                    textDirection = 0;
                } else {
                    textPaused = true;
                    textWidth += 10;
                    textDirection = 1;
                }
                textDeadline = GameScreen.clock + 3000L;
            }
            // When textShown is set, the measuring call returns false without drawing.
            if (textShown) {
                return false;
            }
        }
        // & evaluates both sides, so the offset moves only while allowSkip and actionPressed are
        // both set.
        if (GameScreen.allowSkip & GameScreen.actionPressed) {
            textOffset += textDirection;
        }
        if (textFast) {
            if (textOffset < -textWidth) {
                textOffset = width;
                done = true;
            }
        } else {
            if (textPaused) {
                if (textOffset >= 10) {
                    textDirection = -1;
                } else if (textOffset <= width - textWidth) {
                    textDirection = 1;
                }
            }
            if (GameScreen.clock > textDeadline) {
                done = true;
            }
        }
        int clipX = GameScreen.screenGraphics.getClipX();
        int clipY = GameScreen.screenGraphics.getClipY();
        int clipWidth = GameScreen.screenGraphics.getClipWidth();
        int clipHeight = GameScreen.screenGraphics.getClipHeight();
        // The clip is the box plus 2 pixels above and below, and the caller's clip is restored
        // afterwards.
        GameScreen.screenGraphics.setClip(x, y - 2, width, height + 4);
        drawTextString(currentText, 1, 0, x + textOffset, y, anchor);
        GameScreen.screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return done;
    }

    void drawFooter(int buttons) {
        // Bit 1 draws text 3 at the bottom-left, bit 2 draws text 2 at the bottom-right, and bit 4
        // draws the ticker in the strip between them. Any set bit also draws the separator line.
        if (buttons != 0) {
            GameScreen.screenGraphics.setColor(16654818);
            GameScreen.screenGraphics.drawLine(0, 199, 176, 199);
        }
        if ((buttons & 1) == 1) {
            drawTextBytes(textPak[3], 0, 0, 4, 208, 36);
        }
        if ((buttons & 2) == 2) {
            drawTextBytes(textPak[2], 0, 0, 172, 208, 40);
        }
        if ((buttons & 4) == 4) {
            GameScreen.screenGraphics.setClip(30, 188, 116, 10);
            GameScreen.screenGraphics.drawImage(images[3], 88, 208, 33);
            drawTickerText(30, 190, 116, 8, 20);
            GameScreen.screenGraphics.setClip(0, 0, 176, 208);
        }
    }

    int textWidthPerChar(int length, int font) {
        // Rough highlight width: 5 characters in font 0 give (5 + 1) * 8 = 48 pixels.
        return (length + 1) * multipliers[font];
    }

    /**
     * A redraw or a move repaints the whole menu: background, icon, header, items and footer. A
     * redraw also restarts the hint ticker for the selected item. The pulsing highlight bar under
     * the selected item is redrawn only while allowSkip and actionPressed are both set.
     */
    void drawOptionPanel(int count, int textBase, int hintBase, int headerIdx, int selected, boolean redraw, boolean moved) {
        if (redraw || moved) {
            GameScreen.screenGraphics.setClip(0, 0, 176, 208);
            GameScreen.screenGraphics.setColor(0);
            GameScreen.screenGraphics.fillRect(0, 0, 176, 208);
            GameScreen.screenGraphics.drawImage(images[3], 88, 208, 33);
            drawBallIcon();
            if (headerIdx > 0) {
                drawTextBytes(textPak[headerIdx], 1, 0, 88, 128, 17);
            }
            for (int i = 0; i < count; i++) {
                drawTextBytes(textPak[textBase + i], 0, 0, 88, 140 + i * 12, 17);
            }
            int buttons = 2;
            if (headerIdx > 0) {
                buttons |= 1;
            }
            if (hintBase > 0) {
                buttons |= 4;
                if (redraw) {
                    setMessage(new String(textPak[hintBase + selected]), true);
                }
            }
            drawFooter(buttons);
        }
        if (GameScreen.allowSkip && GameScreen.actionPressed) {
            animTick++;
            animTick %= 12;
            if (animTick < 6) {
                GameScreen.screenGraphics.setColor(colorTable[animTick]);
            } else {
                GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
            }
            int barWidth = textWidthPerChar(textPak[textBase + selected].length, 0);
            GameScreen.screenGraphics.fillRect((176 - barWidth) / 2, 140 + selected * 12, barWidth, 4);
            drawTextBytes(textPak[textBase + selected], 0, 0, 88, 140 + selected * 12, 17);
            if (hintBase > 0) {
                if (headerIdx > 0) {
                    drawFooter(7);
                } else {
                    drawFooter(6);
                }
            }
        }
    }

    /**
     * Moves the selection with keys 1 and 2, wrapping at both ends, and loads the matching hint.
     * Keys 5 or 14 confirm and key 13 cancels when hints exist, setting selectedOption to -1; both
     * return true. Otherwise the menu is redrawn and false is returned.
     */
    boolean handleOptionInput(int count, int textBase, int hintBase, int headerIdx, boolean redraw) {
        boolean moved = false;
        if (GameScreen.keyStates[1] < 0) {
            selectedOption--;
            if (selectedOption < 0) {
                selectedOption = count - 1;
            }
            if (hintBase > 0) {
                setMessage(new String(textPak[hintBase + selectedOption]), true);
            }
            moved = true;
        } else if (GameScreen.keyStates[2] < 0) {
            selectedOption++;
            if (selectedOption >= count) {
                selectedOption = 0;
            }
            if (hintBase > 0) {
                setMessage(new String(textPak[hintBase + selectedOption]), true);
            }
            moved = true;
        } else if (GameScreen.keyStates[5] < 0 || GameScreen.keyStates[14] < 0) {
            return true;
        }
        if (GameScreen.keyStates[13] < 0 && hintBase > 0) {
            selectedOption = -1;
            return true;
        }
        drawOptionPanel(count, textBase, hintBase, headerIdx, selectedOption, redraw, moved);
        return false;
    }

    void drawRowMark(int row, int frame) {
        // Frame 0 sits 12 pixels below the row and every other frame 2 pixels above it.
        GameScreen.renderer.drawFrame(136, (frame == 0 ? 12 : -2) + 140 + row * 12, GameScreen.sprites[0], 4, frame, 0);
    }

    void drawArrows(int count) {
        // Up arrow when not on the first option, down arrow when not on the last.
        if (selectedOption > 0) {
            GameScreen.renderer.drawFrame(88, 132, GameScreen.sprites[1], 9, 14, 0);
        }
        if (selectedOption < count - 1) {
            GameScreen.renderer.drawFrame(88, 175, GameScreen.sprites[1], 9, 15, 0);
        }
    }

    /**
     * Same key handling as handleOptionInput for two options, 0 and 1, with key 13 always
     * cancelling. The box is redrawn on a move or redraw, and the highlight only while allowSkip
     * and actionPressed are set.
     */
    boolean drawOptionSelect(int textId, boolean redraw) {
        boolean moved = false;
        if (GameScreen.keyStates[1] < 0) {
            selectedOption--;
            if (selectedOption < 0) {
                selectedOption = 1;
            }
            moved = true;
        } else if (GameScreen.keyStates[2] < 0) {
            selectedOption++;
            if (selectedOption > 1) {
                selectedOption = 0;
            }
            moved = true;
        } else {
            if (GameScreen.keyStates[5] < 0 || GameScreen.keyStates[14] < 0) {
                return true;
            }
            if (GameScreen.keyStates[13] < 0) {
                selectedOption = -1;
                return true;
            }
        }
        if (moved || redraw) {
            drawInfoBox(textId);
        }
        if (GameScreen.allowSkip && GameScreen.actionPressed) {
            animTick++;
            animTick %= 12;
            if (animTick < 6) {
                GameScreen.screenGraphics.setColor(colorTable[animTick]);
            } else {
                GameScreen.screenGraphics.setColor(colorTable[11 - animTick]);
            }
            GameScreen.screenGraphics.fillRect(70, 102 + selectedOption * 16, 36, 4);
            drawTextBytes(textPak[0 + selectedOption], 0, 0, 88, 102 + selectedOption * 16, 17);
        }
        return false;
    }

    // phone-keypad style name entry: a new key appends, the same key cycles the last character
    String updateNameChar(int key, String name, char first, char last) {
        int length = name.length();
        char digit = (char) (48 + key);
        // counters[1] remembers the last key. A new key appends first, or replaces the last
        // character once the name has 8 characters.
        if (GameScreen.counters[1] != key) {
            if (length < 8) {
                name = new StringBuffer().append(name).append(first).toString();
                length++;
            } else {
                String head = name.substring(0, length - 1);
                name = new StringBuffer().append(head).append(first).toString();
            }
            GameScreen.counters[1] = key;
        } else if (first != last) {
            String head = name.substring(0, length - 1);
            char current = name.charAt(length - 1);
            char next;
            if (current == last) {
                next = digit;
            } else if (current == digit) {
                next = first;
            } else {
                next = (char) (current + 1);
            }
            name = new StringBuffer().append(head).append(next).toString();
        }
        // Every call sets deadline2 to 30 and counters[0] to 1.
        GameScreen.deadline2 = 30L;
        GameScreen.counters[0] = 1;
        return name;
    }

    /**
     * Arms a shake of at most six ticks, driven by updateShake.
     */
    void startShake(boolean horizontal, boolean vertical, int amount) {
        shakeX = horizontal;
        shakeY = vertical;
        shakeAmount = amount;
        shakeTick = 0;
        shakeActive = true;
    }

    void stopShake() {
        // translate is relative, so the shake offsets accumulate. Translating by minus the current
        // offset returns the origin to 0, 0.
        GameScreen.screenGraphics.translate(-GameScreen.screenGraphics.getTranslateX(), -GameScreen.screenGraphics.getTranslateY());
        shakeTick = -1;
        shakeActive = false;
    }

    void updateShake() {
        // Runs six ticks. The amplitude is amount - tick/3, so amount 4 gives 4, 4, 3, 3, 3, 2.
        // The sign flips on x for odd ticks and on y for even ticks, and the next call after the
        // sixth tick stops the shake.
        if (shakeActive && shakeTick <= 5) {
            shakeTick++;
            int dx = 0;
            int dy = 0;
            if (shakeX) {
                dx = shakeAmount - shakeTick / 3;
            }
            if (shakeY) {
                dy = shakeAmount - shakeTick / 3;
            }
            if ((shakeTick & 1) == 1) {
                dx *= -1;
            } else {
                dy *= -1;
            }
            GameScreen.screenGraphics.translate(dx, dy);
            return;
        }
        stopShake();
    }

    void detectLanguage() {
        try {
            // Takes the two characters five and four places from the end of microedition.locale
            // and uppercases them, so "en-US" gives "EN". Any failure, such as a missing property
            // or a shorter string, falls back to "EN".
            String locale = System.getProperty("microedition.locale");
            setLanguage(locale.substring(locale.length() - 5, locale.length() - 3).toUpperCase());
        } catch (Exception e) {
            setLanguage("EN");
        }
    }

    void setLanguage(String code) {
        // The match is exact and case-sensitive. An unknown code leaves the first entry,
        // "/TEXT_DE.pak".
        currentLangFile = langFiles[0];
        System.out.println(new StringBuffer().append("changing to language ").append(code).toString());
        for (int i = 0; i < 6; i++) {
            if (code.compareTo(langCodes[i]) == 0) {
                currentLangFile = langFiles[i];
                System.out.println(new StringBuffer().append("language num is ").append(i).toString());
            }
        }
    }

    void loadTexts(int section) {
        // Section layout: a little-endian 16-bit string count, then for each string a
        // little-endian 16-bit length followed by its bytes. Exceptions are caught, so a read
        // failure leaves whatever was loaded so far.
        cMIDlet.openResource(currentLangFile);
        cMIDlet.seekResource(section);
        try {
            short count = (short) (cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8);
            if (textPak != null) {
                for (int i = 0; i < textCount; i++) {
                    textPak[i] = null;
                }
                textPak = null;
            }
            textCount = count;
            if (textPak != null) {
                textPak = null;
            }
            textPak = new byte[textCount][];
            for (int i = 0; i < textCount; i++) {
                short length = (short) (cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8);
                if (textPak[i] != null) {
                    textPak[i] = null;
                }
                textPak[i] = new byte[length];
                cMIDlet.resourceStream.read(textPak[i], 0, length);
            }
        } catch (Exception e) {}
        cMIDlet.closeResource();
        System.gc();
    }

    // letters map to 0-25, space to 26, digits to 27-36
    byte[] encodeName(String name) {
        // Every name becomes exactly eight codes padded with 26. Lowercase letters and other
        // characters also become 26, and characters past the eighth are dropped. "AB1" gives 0, 1,
        // 28 and five 26s.
        byte[] codes = new byte[8];
        int length = name.length();
        for (int i = 0; i < 8; i++) {
            if (i < length) {
                char ch = name.charAt(i);
                if (ch >= 'A' && ch <= 'Z') {
                    codes[i] = (byte) (ch - 65);
                } else if (ch == ' ') {
                    codes[i] = 26;
                } else if (ch >= '0' && ch <= '9') {
                    codes[i] = (byte) (27 + ch - 48);
                } else {
                    codes[i] = 26;
                }
            } else {
                codes[i] = 26;
            }
        }
        return codes;
    }

    /**
     * Reads at most eight codes. Codes 0-25 become A-Z, 26 a space and 27-36 the digits; negative
     * codes, such as the saved -1 padding, also become spaces. Trailing spaces are trimmed, so the
     * codes for "AB1" come back as "AB1".
     */
    String decodeName(byte[] codes) {
        String name = new String();
        int length = codes.length;
        for (int i = 0; i < 8 && i < length; i++) {
            byte code = codes[i];
            char ch;
            if (code >= 0 && code <= 37) {
                ch = (char) (code >= 0 && code < 26 ? 65 + code : code == 26 ? 32 : 48 + (code - 26 - 1));
            } else {
                ch = ' ';
            }
            name = new StringBuffer().append(name).append(ch).toString();
        }
        return name.trim();
    }

    /**
     * This saves or loads the single 153-byte record. The layout is: settings at 0-3, scores at
     * 4-43 big-endian, names at 44-123 in 8 codes each, states at 124-133, user name at 134-141,
     * leader at 142, money at 143-146, the 11 two-bit levels at 147-149, flags at 150-151 and
     * pendingUnlocks at 152.
     */
    boolean saveOrLoad(boolean save) {
        RecordStore store = null;
        try {
            // Opens the record store, creating it if needed, and uses only its first record.
            store = RecordStore.openRecordStore("MidnightBowling", true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (save) {
                byte[] data = new byte[153];
                data[0] = GameScreen.language;
                data[1] = (byte) cMIDlet.volume;
                data[2] = (byte) (GameScreen.vibrationEnabled ? 1 : 0);
                data[3] = (byte) (GameScreen.soundOn ? 1 : 0);
                for (int i = 0; i < 10; i++) {
                    // High scores and money are stored big-endian, most significant byte first.
                    data[4 + i * 4] = (byte) (GameScreen.highScores[i] >>> 24);
                    data[4 + i * 4 + 1] = (byte) (GameScreen.highScores[i] >>> 16);
                    data[4 + i * 4 + 2] = (byte) (GameScreen.highScores[i] >>> 8);
                    data[4 + i * 4 + 3] = (byte) (GameScreen.highScores[i] & 0xff);
                    byte[] name = encodeName(GameScreen.highNames[i]);
                    int length = name.length;
                    for (int k = 0; k < 8; k++) {
                        if (k < length) {
                            data[44 + i * 8 + k] = name[k];
                        } else {
                            data[44 + i * 8 + k] = 26;
                        }
                    }
                }
                for (int i = 0; i < 10; i++) {
                    data[124 + i] = GameScreen.stepLevels[i];
                }
                byte[] userName = encodeName(GameScreen.playerName);
                int length = userName.length;
                for (int i = 0; i < 8; i++) {
                    if (i < length) {
                        data[134 + i] = userName[i];
                    } else {
                        // Unused user-name bytes are written as -1, which the loader treats as the
                        // end of the name.
                        data[134 + i] = -1;
                    }
                }
                data[142] = (byte) GameScreen.playerCharacter;
                int levels = 0;
                // Packs eleven two-bit item states into 22 bits. States of 2 at items 4, 5 and 6
                // give 0x2A00, stored as bytes 0, 42, 0.
                for (int i = 0; i < 11; i++) {
                    levels |= (GameScreen.itemStates[i] & 3) << i * 2;
                }
                data[147] = (byte) (levels & 0xff);
                data[148] = (byte) (levels >> 8 & 0xff);
                data[149] = (byte) (levels >> 16 & 0xff);
                data[150] = (byte) (flags & 0xff);
                data[151] = (byte) (flags >> 8 & 0xff);
                data[152] = pendingUnlocks;
                // Money is capped at 999999999 before it is written, and the cap also changes the
                // in-memory value.
                if (GameScreen.money > 999999999) {
                    GameScreen.money = 999999999;
                }
                data[143] = (byte) (GameScreen.money >>> 24);
                data[144] = (byte) (GameScreen.money >>> 16);
                data[145] = (byte) (GameScreen.money >>> 8);
                data[146] = (byte) (GameScreen.money & 0xff);
                // An existing first record is overwritten; otherwise a new record is added.
                if (records.hasNextElement()) {
                    store.setRecord(records.nextRecordId(), data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } else {
                try {
                    // On an empty store nextRecordId throws InvalidRecordIDException, which turns
                    // into a false return.
                    byte[] record = store.getRecord(records.nextRecordId());
                    // A record shorter than 153 bytes is rejected and nothing is loaded from it.
                    if (record.length < 153) {
                        return false;
                    }
                    GameScreen.language = record[0];
                    cMIDlet.volume = record[1] & 0xff;
                    cMIDlet.soundEnabled = cMIDlet.volume != 0;
                    GameScreen.vibrationEnabled = record[2] == 1;
                    GameScreen.soundOn = record[3] == 1;
                    for (int i = 0; i < 10; i++) {
                        GameScreen.highScores[i] = (record[4 + i * 4] & 0xff) << 24;
                        GameScreen.highScores[i] |= (record[4 + i * 4 + 1] & 0xff) << 16;
                        GameScreen.highScores[i] |= (record[4 + i * 4 + 2] & 0xff) << 8;
                        GameScreen.highScores[i] |= record[4 + i * 4 + 3] & 0xff;
                        byte[] name = new byte[8];
                        for (int k = 0; k < 8; k++) {
                            name[k] = record[44 + i * 8 + k];
                        }
                        GameScreen.highNames[i] = decodeName(name);
                    }
                    for (int i = 0; i < 10; i++) {
                        GameScreen.stepLevels[i] = record[124 + i];
                    }
                    byte[] userName = new byte[8];
                    // The user name is copied up to the first negative byte.
                    for (int i = 0; i < 8 && record[134 + i] >= 0; i++) {
                        userName[i] = record[134 + i];
                    }
                    GameScreen.playerName = decodeName(userName);
                    GameScreen.playerCharacter = record[142];
                    GameScreen.money = (record[143] & 0xff) << 24;
                    GameScreen.money |= (record[144] & 0xff) << 16;
                    GameScreen.money |= (record[145] & 0xff) << 8;
                    GameScreen.money |= record[146] & 0xff;
                    int levels = record[147] & 0xff | (record[148] & 0xff) << 8 | (record[149] & 0xff) << 16;
                    for (int i = 0; i < 11; i++) {
                        GameScreen.itemStates[i] = (byte) (levels >> i * 2 & 3);
                    }
                    flags = (short) (record[150] & 0xff);
                    flags |= (short) ((record[151] & 0xff) << 8);
                    pendingUnlocks = record[152];
                    cMIDlet.setVolume(cMIDlet.volume);
                    // The saved language byte indexes langCodes to reload the matching text file
                    // name.
                    setLanguage(langCodes[GameScreen.language]);
                } catch (InvalidRecordIDException e) {
                    records.reset();
                    return false;
                }
            }
        } catch (RecordStoreException e) {
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {}
        }
        System.gc();
        return true;
    }

    /**
     * Stores the animation's screen position and cell geometry, then reads the header at offset in
     * animData.
     */
    void setAnimation(int offset, int x, int y, int cellWidth, int cellHeight, int stepX, int stepY) {
        animX = x;
        animY = y;
        cellW = cellWidth;
        cellH = cellHeight;
        cellScale = stepX;
        cellScaleY = stepY;
        readAnimHeader(offset);
    }

    /**
     * The header is three little-endian 16-bit values: frame count, columns and rows. With 20
     * columns and pitch 2, animWidth is 40.
     */
    void readAnimHeader(int offset) {
        animStep = 0;
        animFinished = false;
        animPaused = false;
        animPos = offset;
        animFrames = animData[animPos++] & 0xff;
        animFrames |= (animData[animPos++] & 0xff) << 8;
        animCols = animData[animPos++] & 0xff;
        animCols |= (animData[animPos++] & 0xff) << 8;
        animRows = animData[animPos++] & 0xff;
        animRows |= (animData[animPos++] & 0xff) << 8;
        animWidth = animCols * cellScale;
        animHeight = animRows * cellScaleY;
    }

    // draws one frame of a run-length encoded cell animation, every other call
    void stepAnimation() {
        // The clip is set to the animation area on every call.
        GameScreen.screenGraphics.setClip(animX, animY, animWidth, animHeight);
        if (animStep >= animFrames) {
            animFinished = true;
            animStep--;
        }
        // The animPaused toggle means data is decoded only on every other call, so frames advance
        // at half the call rate.
        if (!animPaused) {
            animPaused = true;
            switch (animData[animPos++] & 0xff) {
                // Op 1 fills every cell with one palette colour.
                case 1:
                    GameScreen.screenGraphics.setColor(paletteColors[animData[animPos++]]);
                    for (int row = 0; row < animRows; row++) {
                        for (int col = 0; col < animCols; col++) {
                            GameScreen.screenGraphics.fillRect(animX + col * cellScale, animY + row * cellScaleY, cellW, cellH);
                        }
                    }
                    break;
                // Op 2 is run-length: each byte's top two bits pick the palette entry and its low
                // six bits give the run, filling cells row by row. Byte 133 (0x85) paints 5 cells
                // in paletteColors[2].
                case 2:
                    {
                        int runs = animData[animPos++] & 0xff | (animData[animPos++] & 0xff) << 8;
                        int col = 0;
                        int row = 0;
                        while (runs-- > 0) {
                            animRun = animData[animPos++] & 0xff;
                            GameScreen.screenGraphics.setColor(paletteColors[animRun >> 6]);
                            int length = animRun & 0x3f;
                            while (length-- > 0) {
                                GameScreen.screenGraphics.fillRect(animX + col * cellScale, animY + row * cellScaleY, cellW, cellH);
                                col++;
                                if (col >= animCols) {
                                    col = 0;
                                    row++;
                                }
                            }
                        }
                        break;
                    }
                // Op 3 is sparse: each byte's low six bits skip that many columns and then one
                // cell is painted, wrapping to the next row when the column passes animCols.
                case 3:
                    {
                        int runs = animData[animPos++] & 0xff | (animData[animPos++] & 0xff) << 8;
                        int col = 0;
                        int row = 0;
                        while (runs-- > 0) {
                            animRun = animData[animPos++] & 0xff;
                            GameScreen.screenGraphics.setColor(paletteColors[animRun >> 6]);
                            col += animRun & 0x3f;
                            if (col >= animCols) {
                                col -= animCols;
                                row++;
                            }
                            GameScreen.screenGraphics.fillRect(animX + col * cellScale, animY + row * cellScaleY, cellW, cellH);
                        }
                        break;
                    }
                default:
                    break;
            }
            animStep++;
        } else {
            animPaused = false;
        }
        if (animStep >= animFrames) {
            animFinished = true;
        }
    }

    /**
     * index is the byte offset of a sequence in spriteBlob. Starts that sequence at its frame 0.
     */
    void startAnimation(int index, int x, int y, int cellWidth, int cellHeight, int stepX, int stepY) {
        animPaused = false;
        animIndex = index;
        animFrameIndex = 0;
        animDone = false;
        setAnimation(spriteBlob[animIndex + animFrameIndex * 4 + 1] & 0xff | (spriteBlob[animIndex + animFrameIndex * 4 + 2] & 0xff) << 8
                | (spriteBlob[animIndex + animFrameIndex * 4 + 3] & 0xff) << 16
                | (spriteBlob[animIndex + animFrameIndex * 4 + 4] & 0xff) << 24, x, y, cellWidth, cellHeight, stepX, stepY);
    }

    /**
     * Draws one step. When the current frame's data is used up, it moves to the next frame's
     * offset in the sequence.
     */
    void updateAnimation() {
        if (animDone) {
            return;
        }
        stepAnimation();
        if (!animFinished) {
            return;
        }
        animFrameIndex++;
        if (animFrameIndex >= spriteBlob[animIndex]) {
            // past the last frame: the entry holds the loop target, negative to stop
            animFrameIndex = spriteBlob[animIndex + animFrameIndex * 4 + 1];
            if (animFrameIndex < 0) {
                animDone = true;
                return;
            }
        }
        readAnimHeader(spriteBlob[animIndex + animFrameIndex * 4 + 1] & 0xff | (spriteBlob[animIndex + animFrameIndex * 4 + 2] & 0xff) << 8
                | (spriteBlob[animIndex + animFrameIndex * 4 + 3] & 0xff) << 16
                | (spriteBlob[animIndex + animFrameIndex * 4 + 4] & 0xff) << 24);
    }

    /**
     * Section layout: a 32-bit little-endian index length and data length, then the index bytes
     * (spriteBlob) and the data bytes (animData). Returns 1 on success and -1 on a short read or
     * any exception. The resource is closed in every case.
     */
    int loadSpriteFile(String path, int section) {
        try {
            cMIDlet.openResource(path);
            cMIDlet.seekResource(section);
            int indexLength = cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8 | (cMIDlet.resourceStream.read() & 0xff) << 16
                    | (cMIDlet.resourceStream.read() & 0xff) << 24;
            int dataLength = cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8 | (cMIDlet.resourceStream.read() & 0xff) << 16
                    | (cMIDlet.resourceStream.read() & 0xff) << 24;
            if (animData != null) {
                animData = null;
            }
            animData = new byte[dataLength];
            if (spriteBlob != null) {
                spriteBlob = null;
            }
            spriteBlob = new byte[indexLength];
            if (cMIDlet.resourceStream.read(spriteBlob, 0, indexLength) != indexLength) {
                return -1;
            }
            if (cMIDlet.resourceStream.read(animData, 0, dataLength) != dataLength) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            cMIDlet.closeResource();
        }
        System.gc();
        return 1;
    }

    /**
     * FONT.pak holds three fonts, each with a glyph count, the highest character code, three
     * metrics and then one character code per glyph. The map gets one entry more than that highest
     * code, and unmapped codes stay -1. Returns 1 on success and -1 on a read error.
     */
    int loadFonts() {
        if (glyphMap != null) {
            glyphMap = null;
        }
        glyphMap = new short[3][];
        if (fontMetrics != null) {
            fontMetrics = null;
        }
        fontMetrics = new short[3][3];
        cMIDlet.openResource("/FONT.pak");
        cMIDlet.seekResource(0);
        int font = 0;
        try {
            for (; font < 3; font++) {
                short glyphCount = (short) (cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8);
                if (glyphMap[font] != null) {
                    glyphMap[font] = null;
                }
                glyphMap[font] = new short[(cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8) + 1];
                for (int i = 0; i < 3; i++) {
                    fontMetrics[font][i] = (short) (cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8);
                }
                for (int i = 0; i < glyphMap[font].length; i++) {
                    glyphMap[font][i] = -1;
                }
                for (int i = 0; i < glyphCount; i++) {
                    glyphMap[font][cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8] = (short) i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        cMIDlet.closeResource();
        System.gc();
        return 1;
    }

    /**
     * Loads the glyph sprite data from path and section. textSprite is created once and reused,
     * and only its data is swapped. Returns -1 if loading fails.
     */
    int loadPakText(String path, int section) {
        if (spriteData != null) {
            spriteData = null;
        }
        spriteData = new SpriteData();
        if (!spriteData.load(path, section)) {
            return -1;
        }
        if (textSprite == null) {
            if (textSprite != null) {
                textSprite = null;
            }
            textSprite = new Sprite();
        }
        textSprite.setData(spriteData);
        return 1;
    }

    // breaks text into lines of at most maxWidth pixels, inserting line feeds
    static final byte[] wrapText(byte[] text, int font, int maxWidth, int maxHeight) {
        short[] map = glyphMap[font];
        short[] metrics = fontMetrics[font];
        int lineWidth = 0;
        int lines = 0;
        textSprite.setCell(font);
        // maxLines is maxHeight over the line height: 52 pixels at 10 per line allow 5 lines.
        int maxLines = maxHeight / metrics[1];
        byte[] line = new byte[256];
        // The output has room for the text plus one inserted line feed per estimated line.
        byte[] out = new byte[text.length + text.length / (maxWidth / (metrics[1] - 1))];
        int outLength = 0;
        int wordWidth = 0;
        int spaceWidth = 0;
        int wordStart = 0;
        int lineLength = 0;
        for (int pos = 0; pos < text.length; pos++) {
            int end = pos;
            if (end < text.length && text[end] == 32) {
                spaceWidth = 0;
                for (; end < text.length && text[end] == 32; end++) {
                    spaceWidth += metrics[2];
                }
            }
            if (end < text.length && text[end] != 32 && text[end] != 10) {
                wordWidth = 0;
                wordStart = end;
                for (; end < text.length && text[end] != 32 && text[end] != 10; end++) {
                    if ((text[end] & 0xff) < map.length) {
                        textSprite.seekPart(map[text[end] & 0xff]);
                        wordWidth += textSprite.width + metrics[0];
                    }
                }
            }
            // A word that fits is copied into the line together with the spaces before it, and the
            // scan jumps to its end.
            if (wordWidth + spaceWidth + lineWidth <= maxWidth) {
                lineWidth += wordWidth + spaceWidth;
                wordWidth = 0;
                spaceWidth = 0;
                int k = pos;
                while (k < end) {
                    line[lineLength] = text[k];
                    k++;
                    lineLength++;
                }
                if (end < text.length) {
                    pos = end - 1;
                }
            }
            // On overflow, end of text or a line feed, the line is flushed and cleared. After an
            // overflow the scan restarts at the word that did not fit, so the spaces before it are
            // dropped. A line feed separates lines, and the loop stops after maxLines lines.
            if (wordWidth + spaceWidth + lineWidth > maxWidth || end == text.length || text[end] == 10) {
                if (lineLength != 0) {
                    for (int k = 0; line[k] != 0; k++) {
                        out[outLength++] = line[k];
                    }
                    for (int k = 0; k < 256; k++) {
                        line[k] = 0;
                    }
                    pos = wordWidth + spaceWidth + lineWidth > maxWidth ? wordStart - 1 : end;
                    wordWidth = 0;
                    spaceWidth = 0;
                    lineLength = 0;
                } else {
                    pos = end;
                }
                if (pos != text.length) {
                    out[outLength++] = 10;
                }
                lineWidth = 0;
                if (++lines == maxLines) {
                    break;
                }
            }
        }
        byte[] result = new byte[outLength];
        System.arraycopy(out, 0, result, 0, outLength);
        return result;
    }

    static int drawTextString(String text, int font, int colorBank, int x, int y, int anchor) {
        // Copies each char's low byte into a byte array, as drawCenteredText does.
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        return drawTextBytes(bytes, font, colorBank, x, y, anchor);
    }

    // draws text with the bitmap font and returns the widest line in pixels
    static int drawTextBytes(byte[] text, int font, int colorBank, int x, int y, int anchor) {
        short[] map = glyphMap[font];
        short[] metrics = fontMetrics[font];
        int maxWidth = 0;
        int startX = x;
        textSprite.setBank(colorBank);
        textSprite.setCell(font);
        int k = 0;
        // Total height is one line plus one line per line feed. The do-while reads text[0] first,
        // so the array must not be empty.
        int totalHeight = metrics[1];
        do {
            if ((text[k] & 0xff) == 10) {
                totalHeight += metrics[1];
            }
            k++;
        } while (k < text.length);
        // Honours the MIDP Graphics anchor bits: 0x20 (bottom) raises the block by its full
        // height, and 2 (vertical centre) by half.
        if ((anchor & 0x20) != 0) {
            y -= totalHeight;
        } else if ((anchor & 2) != 0) {
            y -= totalHeight >> 1;
        }
        int pos = 0;
        while (pos < text.length) {
            int lineWidth = 0;
            int scan = pos;
            int ch;
            // Measures the line up to its line feed. Mapped glyphs add their width plus
            // metrics[0], and other characters except the line feed add metrics[2].
            do {
                ch = text[scan] & 0xff;
                if (ch < map.length && map[ch] >= 0) {
                    textSprite.seekPart(map[ch]);
                    lineWidth += textSprite.width + metrics[0];
                } else if (ch != 10) {
                    lineWidth += metrics[2];
                }
                scan++;
            } while (ch != 10 && scan < text.length);
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }
            int drawX = startX;
            // Bit 8 right-aligns the line at x and bit 1 centres it on x. Otherwise the line
            // starts at x.
            if ((anchor & 8) != 0) {
                drawX -= lineWidth - 1;
            } else if ((anchor & 1) != 0) {
                drawX -= lineWidth >> 1;
            }
            int current;
            // Draws the same characters as measured, then moves down one line height for the next
            // line.
            do {
                current = text[pos++] & 0xff;
                if (current < map.length && map[current] >= 0) {
                    textSprite.seekPart(map[current]);
                    textSprite.draw(drawX, y);
                    drawX += textSprite.width + metrics[0];
                } else {
                    drawX += metrics[2];
                }
            } while (current != 10 && pos < text.length);
            y += metrics[1];
        }
        return maxWidth;
    }
}
