/*
 * Advances a one-frame state machine keyed by the static gameState byte: it loads or releases
 * resources one step per call behind a progress bar, plays a scripted camera intro, lays out ten
 * pins in a triangle or a target layout, shows pre-turn message pages and optional wager prompts,
 * then lets the player aim, pick a ball and stop a swinging power gauge. States hand off by
 * assigning gameState, and several set-up states run straight into the next state in the same
 * call. Scratch values live in the shared counters array, whose slots mean different things in
 * each state, so each state relies on the one before it having filled them. Input arrives as the
 * keysPressed and keysHeld bit masks and time as now, all set outside step(); activeFlag asks for
 * a redraw and is cleared only when a call reaches the end of step().
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Loading step counter for state 58. State 56 starts it at 1 for the forward (load) run and
     * state 57 at -1 for the reverse (release) run. Each step moves it one further from zero, and
     * its sign picks the exit taken in state 59.
     */
    int direction2 = 0;
    /**
     * Packed settings read as bit fields. Bits 0-2 are the mode tested all through step(); bits
     * 3-4, bits 8-11 and bits 12-15 are further options. For example, the value 0x0203 has mode 3
     * and the value 2 in bits 8-11.
     */
    int frameCounter = 0;
    /**
     * Ten (x, y) pairs for the pins, in rows of one, two, three and four. Pin k uses pair k-1, and
     * state 66 multiplies each pair by 64 into positions. Pair 0 is also projected to seed
     * alphaLevel.
     */
    int[] cellOffsets = {0, 1730, -15, 1762, 15, 1762, -30, 1794, 0, 1794, 30, 1794, -45, 1826, -15, 1826, 15, 1826, 45, 1826};
    static Image[] sprites = null;
    /**
     * colors[activeBowler] picks the banner frame in state 67, colors[0] picks a row of combos,
     * and colors[1] takes part in the theme and ball-picker tests.
     */
    static int[] colors;
    static int activeBowler;
    int level;
    byte activeCursor;
    /**
     * Ball choice per bowler, from 0 to 10, as set by the ball picker in state 69. It is shown as
     * the value plus 6 LBS, and in loading step 3 any value other than 5 triggers a sprite load.
     */
    int[] cardValues;
    Image backgroundImage;
    static boolean soundOn;
    boolean redrawAll = false;
    public static Graphics mainGraphics;
    int nextState2;
    /**
     * Indexed as [row][level][bits 12-15 of frameCounter], where row is 0 when bits 8-11 are zero
     * and 1 otherwise. The entry found, times 6 plus 3, indexes challengeData for the mode 3
     * status panel.
     */
    int[][][] animTable = {{{49, 45, 46}, {17, 18, 19}, {75, 76}, {2, 3, 4, 5}, {22, 23, 24}},
            {{0, 1}, {77, 78}, {11, 13}, {2, 3}, {50, 51}}};
    /**
     * First text resource for each value of frameCounter bits 8-11 in mode 3. The page number held
     * in counters[1] is added to it.
     */
    int[] labelOffsets = {131, 137, 140, 145, 150};
    boolean gameOver;
    int bonus = 0;
    int colorTheme = 0;
    /**
     * Millisecond time compared with now or the system clock. It ends script waits, message pages
     * and the pre-aim pause.
     */
    long deadline;
    /**
     * Index into languageCodes for the locale selected in loading steps 12 and -12.
     */
    static byte phase = 0;
    static int[] highScores = null;
    static byte[] byteBuffer2 = null;
    static int[][] matrix = null;
    static int cash;
    static Renderer renderer;
    static Animation[] animations;
    // scratch registers shared by the game states
    int[] counters;
    /**
     * Camera scripts for state 63. Each command code is followed by its operands: 1 takes four
     * values, 2 one wait in ms, 3 and 4 a target and a step, 5 two targets and two steps, 6 seven
     * curve values and 7 three values; any other code ends the script. This one reads: set inputX
     * 0, inputY -10 and the camera to (34, -64); curve over 50 frames; wait 500 ms; show text 243;
     * wait 4000 ms; end.
     */
    int[] presetBack = {1, 0, -10, 34, -64, 6, 64, -64, 50, 15, -64, 30, 50, 2, 500, 7, 243, 65, 65, 2, 4000, 9};
    int[] presetFront = {1, 0, -10, 70, 35, 6, 70, 35, 60, -15, -60, -20, 40, 2, 500, 7, 244, 65, 65, 2, 4000, 9};
    /**
     * presetLow and presetHigh run the same place, curve and wait sequence as the others but end
     * without a text command, so nothing is overlaid.
     */
    int[] presetLow = {1, 0, -10, 0, 50, 6, 0, 50, 0, -30, 0, 0, 40, 2, 500, 9};
    int[] presetHigh = {1, 0, -10, -65, 30, 6, -65, 30, -40, -10, 72, -25, 60, 2, 500, 9};
    int[] presetMid = {1, 0, -10, 0, -50, 6, 0, -50, 0, 40, 0, 25, 60, 2, 500, 7, 249, 65, 65, 2, 4000, 9};
    /**
     * Script chosen in loading step 1 from the mode and theme; scriptPos is its read index and is
     * reset to 0 in state 62.
     */
    int[] activeScript;
    int scriptPos = 0;
    /**
     * Camera x offset, clamped to ±31 while the intro draws and to ±53 while aiming; posY is the
     * matching y offset.
     */
    int cursorX2;
    int posY;
    int targetX;
    int targetY;
    int markedSlot;
    int markedItem;
    /**
     * Gauge value at the moment of release in state 71, copied to lastPower as well.
     */
    int lastDistance;
    /**
     * Set when the gauge was released between 58 and 64 inclusive.
     */
    boolean atEdge = false;
    /**
     * Layout used in mode 4. Entry 0 is a count n, followed by n (x, y) pairs; entry 2n+1 is the
     * number of target choices, and the choice pairs follow it.
     */
    int[] ballOrder = null;
    /**
     * Holds bits 8-11 of frameCounter in mode 4 and selects the row of pinLayouts that ballOrder
     * is drawn from.
     */
    int linesCleared;
    int attempts;
    /**
     * Target choice index within ballOrder, drawn at random in state 65.
     */
    int totalPoints;
    boolean canMove;
    /**
     * Bit k-1 is set while element k is live. The default 1023 has all ten low bits set; a cleared
     * bit makes state 66 mark that element with 0x800 in flags.
     */
    int digitMask = 1023;
    /**
     * Three ints per element (x, y, z), in 64ths of the layout units. Slot 0 is the thrown ball,
     * slots 1 to 10 are pins, and in mode 4 slot 10 holds the target.
     */
    int[] positions;
    /**
     * One entry per element. Bit 0x800 is set for elements removed from play, and the low byte is
     * kept whenever it is set.
     */
    int[] flags;
    int[] velocities;
    int[] drawOrder;
    /**
     * Reset in state 66 to the projected x of the first pin.
     */
    int alphaLevel = 65;
    boolean forceDraw;
    boolean aiming;
    int[] cursorX = new int[4];
    int[] bestSlots = new int[4];
    /**
     * After the last turn, entry 0 greater than entry 1 gives outcome 1, otherwise outcome 0.
     */
    static char[] charBuffer = new char[4];
    int outcome;
    int[] scoreTable = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
    /**
     * Price of each ball index 0 to 10 in the picker; a purchase needs cash strictly greater than
     * the price.
     */
    int[] odds = {50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};
    /**
     * Number of message pages per round, row colors[0] and column round; state 67 sums earlier
     * rounds to find the current page's text.
     */
    int[][] combos = {{3, 2, 2, 2, 5}, {2, 2, 2, 3, 3}};
    /**
     * Bit 0x4000 is set once, on the first turn past level 0 in modes 0 and 1, and then saved;
     * while it is clear, state 69 shows the two key signs.
     */
    static int achievementFlags;
    int scoreBase;
    int betAmount;
    /**
     * Wager prompt state: -1 means no prompt, 0 means the prompt is offered, and -127 is set once
     * a wager is settled or dismissed.
     */
    int choiceState = -1;
    int choice = -1;
    boolean pendingFlag = false;
    /**
     * Cash thresholds; indices 0 to 3 gate the opening offer, the single and double wagers and the
     * trick-throw offer.
     */
    int[] pointTable = {4000, 2500, 3000, 4000, 1400, 1400, 1500, 1500, 1500, 1600, 2500, 1250, 1250, 1250};
    int direction = 1;
    boolean confirmed = false;
    Image backBuffer;
    Graphics backBuffer2;
    /**
     * Upper clamp for posY while aiming; -40 is the lower clamp.
     */
    int maxY;
    int inputX = 0;
    int inputY = -4;
    int viewHeight = 130;
    /**
     * Replaced in loading step 1 by one of two values chosen by colorTheme.
     */
    int bgMarker = 8720898;
    int animSpeed;
    int animCount;
    int hitCount;
    int farSize;
    int maxStreak;
    int maxHeight;
    int anchorX;
    int anchorY;
    int lastPower;
    int[] hitBoxes;
    /**
     * 10 while the intro runs and 2 from state 64 on.
     */
    int gravity = 2;
    int cursor;
    int itemIndex;
    /**
     * Sub-mode of state 69: 0 aim, 1 player panel, 2 ball picker, 3 pick-up animation, 4 wager
     * result, 5 trick-throw offer, 6 balance screen.
     */
    int itemCount;
    /**
     * Counts loading steps 6, 13 and 18 as they succeed; reset to 0 when the release run returns.
     */
    int infoCount = 0;
    int helpSelected = -1;
    int hintCount = 0;
    Image backImage;
    Image banner;
    Image banner2;
    public static Graphics alternateGraphics;
    static boolean drawingBar = false;
    boolean firstFrame = true;
    boolean creditsShown;
    int animFrame = 0;
    /**
     * Compared with message numbers when the ticker finishes, to choose the next message in the
     * cycle.
     */
    int lastCommand = -1;
    int animFrame3 = 0;
    int buttonState;
    /**
     * Locale codes indexed by phase.
     */
    static String[] languageCodes = {"CZ"};
    static byte[][] textData;
    int multiplier = 1;
    static boolean activeFlag;
    static boolean animating = false;
    static int angleBase = 0;
    long lastInputMs = 0L;
    static boolean allowNudge = true;
    /**
     * Current state of step(). nextState holds the state to resume after the pause state 89, and
     * state 57 copies it into counters[1] as the state to return to once releasing is done.
     */
    static byte gameState = 0;
    static byte nextState = -1;
    /**
     * Current time in ms, compared with deadline.
     */
    static long now;
    static Graphics canvasGraphics = null;
    /**
     * Key bit masks: keysPressed holds keys newly pressed this frame and is tested for single
     * actions, while keysHeld is tested for continuous movement.
     */
    static int keysPressed = 0;
    static int keysHeld = 0;

    /**
     * Runs one frame of the current gameState and may change it. States 62, 66, 68 and 70 have no
     * break, so their set-up runs straight into states 63, 67, 69 and 71 in the same call. A
     * return skips the final reset of activeFlag, so the redraw request carries into the next
     * frame.
     */
    void step() {
        switch (gameState) {
            case 56:
                setMessage(-1, false);
                canvasGraphics.setClip(0, 0, 130, 130);
                // Draws the loading backdrop centred on the 130x130 screen (HCENTER|VCENTER
                // anchor) before the first load step.
                canvasGraphics.drawImage(sprites[3], 65, 65, 3);
                drawLoadBar(0, 24);
                direction2 = 1;
                int previousTheme = colorTheme;
                // Theme 0 is used in mode 0, and in mode 2 when bits 3-4 are nonzero. Modes 1 to 4
                // pick by the switch, and modes 5 to 7 match no case, so colorTheme keeps its
                // earlier value. For example, mode 4 with bits 8-11 equal to 2 gives theme 1.
                if ((frameCounter & 7) != 0 && ((frameCounter & 7) != 2 || (frameCounter & 0x18) >> 3 <= 0)) {
                    switch (frameCounter & 7) {
                        case 1:
                        case 2:
                            if (colors[1] != 2 && colors[1] != 5) {
                                colorTheme = 1;
                            } else {
                                colorTheme = 0;
                            }
                            break;

                        case 3:
                            if ((frameCounter & 0xf00) >> 8 != 0 && (frameCounter & 0xf00) >> 8 != 3 && (frameCounter & 0xf00) >> 8 != 1) {
                                colorTheme = 0;
                            } else {
                                colorTheme = 1;
                            }
                            break;

                        case 4:
                            if ((frameCounter & 0xf00) >> 8 != 0 && (frameCounter & 0xf00) >> 8 != 4) {
                                colorTheme = 1;
                            } else {
                                colorTheme = 0;
                            }
                            break;
                    }
                } else {
                    colorTheme = 0;
                }
                // These are the sprites whose loads in steps 9, 15 and 18 add colorTheme to an
                // argument. Nulling them on a theme change forces those steps to load the matching
                // set.
                if (colorTheme != previousTheme) {
                    sprites[18] = null;
                    sprites[6] = null;
                    sprites[5] = null;
                }
                gameState = 58;
                break;

            case 57:
                setMessage(-1, false);
                direction2 = -1;
                canvasGraphics.setClip(0, 0, 130, 130);
                canvasGraphics.drawImage(sprites[3], 0, 0, 20);
                // Saves the state to resume into counters[1]; state 59 restores it when the
                // reverse run hits its default case.
                counters[1] = nextState;
                gameState = 58;
                break;

            case 58:
                // While a redraw is requested, the backdrop is repainted at the top-left (TOP|LEFT
                // anchor) under the progress bar.
                if (activeFlag) {
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.drawImage(sprites[3], 0, 0, 20);
                }
                switch (direction2) {

                    // Negative steps run the release sequence from -1 downward, dropping the
                    // sprites and animation loaded going forward. The listed no-op values still
                    // advance the bar, and the first unlisted value, -24, ends the run.
                    case -23:
                        sprites[15] = null;
                        break;

                    case -22:
                    case -20:
                    case -19:
                    case -17:
                    case -16:
                    case -14:
                    case -11:
                    case -10:
                    case -8:
                    case -7:
                    case -5:
                    case -4:
                    case -3:
                    case -1:
                    case 2:
                    case 7:
                    case 8:
                    case 10:
                    case 14:
                    case 16:
                    case 19:
                    case 20:
                        break;

                    case -21:
                        sprites[25] = null;
                        break;

                    case -18:
                        sprites[6] = null;
                        break;

                    case -15:
                        sprites[18] = null;
                        break;

                    case -13:
                        sprites[24] = null;
                        break;

                    case -12:
                        // The release run also switches the text back to block 0, while the load
                        // run picks block 1 in step 12.
                        selectLocale(languageCodes[phase]);
                        loadTextBlocks(0);
                        nextState2 = 1;
                        break;

                    case -9:
                        sprites[5] = null;
                        break;

                    case -6:
                        animations[9] = null;
                        break;

                    case -2:
                        // On a failed load the method returns before direction2 moves, so the same
                        // step is tried again on the next call.
                        if (cMIDlet.loadSprite("/SPRITE.pak", 4, 8, 0) < 0) {
                            return;
                        }
                        if (animations[0] != null) {
                            animations[0] = null;
                        }
                        animations[0] = new Animation();
                        if (!animations[0].load("/ANIM.pak", 1)) {
                            return;
                        }
                        break;

                    case 1:
                        // Picks the theme's hit boxes and background value, then the intro script
                        // by mode: 4 gives presetMid, 2 presetHigh, 3 presetLow, and any other
                        // mode gives presetFront or presetBack by theme.
                        if (colorTheme == 0) {
                            bgMarker = 7867907;
                            hitBoxes = eventQueue;
                        } else {
                            bgMarker = 1128764;
                            hitBoxes = eventQueue2;
                        }
                        if ((frameCounter & 7) == 4) {
                            activeScript = presetMid;
                        } else if ((frameCounter & 7) == 2) {
                            activeScript = presetHigh;
                        } else if ((frameCounter & 7) == 3) {
                            activeScript = presetLow;
                        } else if (colorTheme == 0) {
                            activeScript = presetFront;
                        } else {
                            activeScript = presetBack;
                        }
                        break;

                    case 3:
                        // Value 5 needs no extra load; any other ball choice replaces sprites[7]
                        // with that ball's frame.
                        if (cardValues[activeBowler] != 5) {
                            sprites[7] = null;
                            if (cMIDlet.loadSprite("/SPRITE.pak", 7, 13, cardValues[activeBowler]) < 0) {
                                return;
                            }
                        }
                        break;

                    case 4:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 26, 20, 0) < 0) {
                            return;
                        }
                        if (cMIDlet.loadSprite("/SPRITE.pak", 27, 21, 0) < 0) {
                            return;
                        }
                        break;

                    case 5:
                        // A failed image creation is swallowed and leaves banner and banner2 as
                        // they were.
                        try {
                            banner = Image.createImage(44, 39);
                            banner2 = Image.createImage(44, 39);
                        } catch (Exception e) {
                        }
                        break;

                    case 6:
                        // A fresh Animation is built each time; loading entry 8 or 9 follows
                        // colorTheme.
                        if (animations[9] != null) {
                            animations[9] = null;
                        }
                        animations[9] = new Animation();
                        if (!animations[9].load("/ANIM.pak", 8 + colorTheme)) {
                            return;
                        }
                        infoCount++;
                        break;

                    case 9:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 5, 3, 0 + colorTheme) < 0) {
                            return;
                        }
                        break;

                    case 11:
                        if (loadScriptData("/VIDEO.pak", 1) < 0) {
                            return;
                        }
                        break;

                    case 12:
                        selectLocale(languageCodes[phase]);
                        loadTextBlocks(1);
                        nextState2 = 0;
                        break;

                    case 13:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 24, 17, 0) < 0) {
                            return;
                        }
                        infoCount++;
                        break;

                    case 15:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 18, 6 + colorTheme, 0) < 0) {
                            return;
                        }
                        break;

                    case 17:
                        // Renders the label text once into an 84x7 image. drawingBar is raised
                        // only around the drawBytes call.
                        try {
                            backgroundImage = Image.createImage(84, 7);
                            alternateGraphics = backgroundImage.getGraphics();
                        } catch (Exception exception) {
                        }
                        alternateGraphics.setClip(0, 0, 84, 7);
                        alternateGraphics.setColor(0);
                        alternateGraphics.fillRect(0, 0, 84, 7);
                        drawingBar = true;
                        drawBytes(textData[251], 0, 0, 42, 0, 17);
                        drawingBar = false;
                        break;

                    case 18:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 6, 4 + colorTheme, 0) < 0) {
                            return;
                        }
                        infoCount++;
                        break;

                    case 21:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 25, 18, 0) < 0) {
                            return;
                        }
                        break;

                    case 22:
                        // Runs nine physics updates before play starts and keeps the last result
                        // in canMove.
                        for (int j = 0; j < 9; j++) {
                            canMove = updatePhysics(0, true);
                            cMIDlet.playSound(12, 0, 100, 0);
                        }
                        break;

                    case 23:
                        if (cMIDlet.loadSprite("/SPRITE.pak", 15, 16, 0) < 0) {
                            return;
                        }
                        break;

                    // The first step value with no case ends the run; the forward run reaches it
                    // at 24 after 23 steps.
                    default:
                        gameState = 59;
                        break;
                }
                // Advancing even after the default case is harmless, because state 59 only reads
                // the sign.
                if (direction2 > 0) {
                    direction2++;
                    drawLoadBar(direction2, 24);
                } else {
                    direction2--;
                    drawLoadBar(direction2, 24);
                }
                break;

            case 59:
                // A finished forward run allocates the 130x77 back buffer and goes on to the
                // intro; a finished reverse run drops it and returns to the saved state.
                if (direction2 > 0) {
                    gameState = 62;
                    try {
                        backBuffer = Image.createImage(130, 77);
                        backBuffer2 = backBuffer.getGraphics();
                    } catch (Exception exception1) {
                    }
                } else {
                    gameState = (byte) counters[1];
                    infoCount = 0;
                    backBuffer = null;
                    backBuffer2 = null;
                }
                break;

            case 62:
                // Resets the script interpreter: counters[1] 0 means no command is running, and
                // counters[9] -1 means no text overlay.
                scriptPos = 0;
                counters[1] = 0;
                counters[9] = -1;
                setLevelParams(0);
                viewHeight = 121;
                inputX = 0;
                inputY = -4;
                cursorX2 = 0;
                posY = 0;
                gravity = 10;
                cMIDlet.playSound(2, 1, 100, 0);
                setMessage(20, false);
                gameState = 63;

            case 63:
                // Pause key: the current state is remembered in nextState so play can resume
                // there, and any sound is stopped.
                if ((keysPressed & 0x40000) != 0) {
                    nextState = gameState;
                    if (soundOn) {
                        cMIDlet.stopSound();
                    }
                    gameState = 89;
                    return;
                }
                // The confirm key skips the rest of the intro, but the command already read still
                // runs and draws this frame.
                if ((keysPressed & 0x10) != 0) {
                    gameState = 64;
                }
                // scripted camera intro: a new command and its operands are read from activeScript,
                // a running command keeps its code in counters[1]
                int command = counters[1] != 0 ? counters[1] : activeScript[scriptPos++];
                switch (command) {
                    case 1:
                        inputX = activeScript[scriptPos++];
                        inputY = activeScript[scriptPos++];
                        cursorX2 = activeScript[scriptPos++];
                        posY = activeScript[scriptPos++];
                        counters[1] = 0;
                        break;

                    case 2:
                        if (counters[1] == 0) {
                            counters[1] = 2;
                            // Command 2 waits: 500 as the operand sets deadline to now plus 500,
                            // and the command finishes on the first frame after that time.
                            deadline = now + activeScript[scriptPos++];
                            break;
                        }
                        if (now > deadline) {
                            counters[1] = 0;
                        }
                        break;

                    case 3:
                        if (counters[1] == 0) {
                            counters[1] = 3;
                            // Commands 3 and 4 step one axis by counters[3] per frame until it
                            // equals counters[2]; from 0 with target 30 and step 5 this takes six
                            // frames.
                            counters[2] = activeScript[scriptPos++];
                            counters[3] = activeScript[scriptPos++];
                            break;
                        }
                        if (cursorX2 != counters[2]) {
                            cursorX2 += counters[3];
                        } else {
                            counters[1] = 0;
                        }
                        break;

                    case 4:
                        if (counters[1] == 0) {
                            counters[1] = 4;
                            counters[2] = activeScript[scriptPos++];
                            counters[3] = activeScript[scriptPos++];
                            break;
                        }
                        if (posY != counters[2]) {
                            posY += counters[3];
                        } else {
                            counters[1] = 0;
                        }
                        break;

                    case 5:
                        if (counters[1] == 0) {
                            counters[1] = 5;
                            counters[2] = activeScript[scriptPos++];
                            counters[3] = activeScript[scriptPos++];
                            counters[4] = activeScript[scriptPos++];
                            counters[5] = activeScript[scriptPos++];
                            break;
                        }
                        // counters[0] counts the axes already at their target; the command ends
                        // only when both x and y have arrived.
                        counters[0] = 0;
                        if (cursorX2 != counters[2]) {
                            cursorX2 += counters[3];
                        } else {
                            counters[0]++;
                        }
                        if (posY != counters[4]) {
                            posY += counters[5];
                        } else {
                            counters[0]++;
                        }
                        if (counters[0] >= 2) {
                            counters[1] = 0;
                        }
                        break;

                    case 6:
                        if (counters[1] == 0) {
                            counters[1] = 6;
                            counters[2] = activeScript[scriptPos++];
                            counters[3] = activeScript[scriptPos++];
                            counters[4] = activeScript[scriptPos++];
                            counters[5] = activeScript[scriptPos++];
                            counters[6] = activeScript[scriptPos++];
                            counters[7] = activeScript[scriptPos++];
                            counters[8] = activeScript[scriptPos++];
                            counters[12] = 0;
                            break;
                        }
                        // counters[12] is the frame count, and the curve parameter runs on a 0-64
                        // scale. With 50 frames, frame 1 gives 64/50 = 1 and frame 50 gives 64,
                        // the end point; the point comes back through cMIDlet.curveX and curveY.
                        counters[12]++;
                        cMIDlet.interpolate(counters[2], counters[3], counters[4], counters[5], counters[6], counters[7], (counters[12] * 64) / counters[8]);
                        if (counters[12] >= counters[8]) {
                            counters[1] = 0;
                        }
                        cursorX2 = cMIDlet.curveX;
                        posY = cMIDlet.curveY;
                        break;

                    case 7:
                        counters[1] = 0;
                        // Shows text resource counters[9] over the scene until a command 8 or the
                        // end of the intro; counters[10] and counters[11] keep the other two
                        // operands.
                        counters[9] = activeScript[scriptPos++];
                        counters[10] = activeScript[scriptPos++];
                        counters[11] = activeScript[scriptPos++];
                        break;

                    case 8:
                        counters[1] = 0;
                        counters[9] = -1;
                        break;

                    default:
                        counters[1] = 0;
                        gameState = 64;
                        break;
                }
                canvasGraphics.setClip(0, 0, 130, 130);
                // Clamped after any command, so presetBack's starting x of 34 is drawn at 31.
                if (cursorX2 > 31) {
                    cursorX2 = 31;
                } else if (cursorX2 < -31) {
                    cursorX2 = -31;
                }
                drawRoadScene(cursorX2, posY, 1);
                drawWorld(true);
                canvasGraphics.setColor(0);
                canvasGraphics.fillRect(0, 119, 130, 11);
                drawScrollingText(0, 122, 130, 9, 20);
                if (counters[9] >= 0) {
                    drawTextResource(counters[9], 0, 6, true);
                }
                renderer.drawFrame(8, 112, animations[4], 16, 3, 0);
                break;

            case 64:
                gravity = 2;
                // Mode 4 goes to its own set-up, mode 3 picks a pin set and starts at level 0, and
                // every other mode resets the players and starts at turn 0.
                if ((frameCounter & 7) == 4) {
                    activeBowler = 0;
                    gameState = 65;
                    break;
                }
                if ((frameCounter & 7) == 3) {
                    activeBowler = 0;
                    gameState = 66;
                    pickPinSet((frameCounter & 0xf00) >> 8, 0);
                    level = 0;
                    activeCursor = 0;
                    cursorX[0] = 0;
                    break;
                }
                resetPlayers();
                cMIDlet.turnIndex = 0;
                activeBowler = 0;
                gameState = 66;

                break;

            case 65:
                colors[activeBowler] = 0;
                // Picks the layout row from bits 8-11, then a random layout in that row, then a
                // target choice within it, with the count stored at ballOrder[2n+1] as the upper
                // value.
                linesCleared = (frameCounter & 0xf00) >> 8;
                ballOrder = pinLayouts[linesCleared][cMIDlet.random(0, pinLayouts[linesCleared].length)];
                totalPoints = cMIDlet.random(0, ballOrder[ballOrder[0] * 2 + 1]);
                attempts = 0;
                gameState = 66;
                break;

            case 66:
                // Per-turn set-up. counters[1] counts pages shown, counters[2] is the page count,
                // counters[4] picks which page gets the banner, counters[3] is 1 for a continuing
                // turn in modes 0, 3 and 4, and counters[5] allows a page's text to be drawn.
                counters[5] = 1;
                direction = 1;
                counters[1] = 0;
                counters[2] = 0;
                counters[4] = 1;
                counters[3] = 0;
                if (activeCursor > 0 && ((frameCounter & 7) == 0 || (frameCounter & 7) == 4 || (frameCounter & 7) == 3)) {
                    counters[3] = 1;
                }
                setLevelParams(0);
                cursorX2 = 0;
                posY = 0;
                viewHeight = 121;
                inputX = 0;
                inputY = -4;
                buttonState = 0;
                // alphaLevel takes anchorX as read after projecting the head pin.
                projectPoint(cellOffsets[0], cellOffsets[1], 0);
                alphaLevel = anchorX;
                renderer.setAnimation(animations[9]);
                renderer.setSequence(6);
                itemIndex = renderer.getFrameCount();
                cursor = 0;
                chooseBowler();
                setMessage(12, false);
                // One value per pair of turns, capped at 10: turns 0 and 1 give 1, turns 18 and 19
                // give 10, and turn 20 would give 11 and is capped.
                counters[0] = activeCursor / 2 + 1;
                if (counters[0] > 10) {
                    counters[0] = 10;
                }
                if ((frameCounter & 7) == 4) {
                    int j;
                    // Mode 4 marks all eleven elements as removed, then sets bit 9 alone in
                    // digitMask before placing the layout's entries.
                    for (j = 0; j < 11; j++) {
                        digitMask &= ~(1 << j);
                        flags[j] = 0x800 | flags[j] & 0xff;
                    }

                    digitMask |= 0x200;
                    j = ballOrder[0];
                    for (int ball = 0; ball < ballOrder[0]; ball++) {
                        drawOrder[ball + 1] = ball + 1;
                        positions[(ball + 1) * 3] = 64 * ballOrder[1 + ball * 2];
                        positions[(ball + 1) * 3 + 1] = 64 * ballOrder[1 + ball * 2 + 1];
                        // Maps y linearly from the range animSpeed to animCount onto z from
                        // hitCount to farSize, scaled by 5. A y equal to animSpeed gives depth 0,
                        // (32 + 0) >> 6 = 0 and z = 5 * hitCount; a y equal to animCount gives
                        // depth 64, then exactly maxHeight - maxStreak, and z = 5 * farSize. The
                        // added 32 rounds the >> 6.
                        int depth = 64 * (ballOrder[1 + ball * 2 + 1] - animSpeed) / (animCount - animSpeed);
                        depth = 32 + depth * (maxHeight - maxStreak);
                        depth >>= 6;
                        positions[(ball + 1) * 3 + 2] = 5 * (hitCount + (farSize - hitCount) * depth / (maxHeight - maxStreak));
                        flags[ball + 1] = 0;
                    }

                    // Skips the n entry pairs and the choice count to reach the chosen pair. With
                    // n = 3 the pairs sit at 1 to 6, the count at 7, and choice k at 8 + 2k and 9
                    // + 2k.
                    int l = ballOrder[0] * 2 + 1 + totalPoints * 2 + 1;
                    drawOrder[10] = 10;
                    positions[30] = 64 * ballOrder[l];
                    positions[31] = 64 * ballOrder[++l];
                    positions[32] = 0;
                    velocities[30] = 0;
                    velocities[31] = 0;
                    velocities[32] = 0;
                    flags[10] = 0;
                    drawOrder[0] = 0;
                    positions[0] = 0;
                    positions[1] = 0;
                    positions[2] = 0;
                    velocities[0] = 0;
                    velocities[1] = 0;
                    velocities[2] = 0;
                    flags[0] = 0;
                    // On the first mode 4 turn a single page is shown, with the banner on the last
                    // page.
                    if (activeCursor == 0) {
                        counters[4] = 0;
                        counters[2] = 1;
                    }
                } else if ((frameCounter & 7) == 3) {
                    // Places all ten pins from cellOffsets at rest; those whose digitMask bit is
                    // clear are flagged 0x800 so they stay out of play.
                    for (int k = 1; k < 11; k++) {
                        drawOrder[k] = k;
                        positions[k * 3] = 64 * cellOffsets[(k - 1) * 2];
                        positions[k * 3 + 1] = 64 * cellOffsets[(k - 1) * 2 + 1];
                        positions[k * 3 + 2] = 0;
                        velocities[k * 3] = 0;
                        velocities[k * 3 + 1] = 0;
                        velocities[k * 3 + 2] = 0;
                        flags[k] = 0;
                        if ((digitMask >> (k - 1) & 1) == 0) {
                            flags[k] = 0x800 | flags[k] & 0xff;
                        }
                    }

                    drawOrder[0] = 0;
                    positions[0] = 0;
                    positions[1] = 0;
                    positions[2] = 0;
                    velocities[0] = 0;
                    velocities[1] = 0;
                    velocities[2] = 0;
                    flags[0] = 0;
                    // Even turns in mode 3 go to the message pages. Turn 0 shows four pages with
                    // the banner on a later page for option values 0 and 3, and one page
                    // otherwise. Odd turns go straight to aiming for option 2 and end the game for
                    // any other option.
                    if ((activeCursor & 1) == 0) {
                        gameState = 67;
                        if (activeCursor == 0) {
                            if ((frameCounter & 0xf00) >> 8 != 0 && (frameCounter & 0xf00) >> 8 != 3) {
                                counters[4] = 0;
                                counters[2] = 1;
                            } else {
                                counters[2] = 4;
                                counters[4] = 2;
                            }
                        } else if ((frameCounter & 0xf00) >> 8 == 0 || (frameCounter & 0xf00) >> 8 == 3) {
                            counters[2] = 1;
                        }
                    } else {
                        if ((frameCounter & 0xf00) >> 8 == 2) {
                            gameState = 68;
                            break;
                        }
                        outcome = 0;
                        gameState = 87;
                        break;
                    }
                } else {
                    // Every other mode re-racks the pins the same way, then picks the next state
                    // from activeCursor: even turns before turn 18 show pages, odd ones aim, and
                    // after turn 22 the game ends.
                    for (int l = 1; l < 11; l++) {
                        drawOrder[l] = l;
                        positions[l * 3] = 64 * cellOffsets[(l - 1) * 2];
                        positions[l * 3 + 1] = 64 * cellOffsets[(l - 1) * 2 + 1];
                        positions[l * 3 + 2] = 0;
                        velocities[l * 3] = 0;
                        velocities[l * 3 + 1] = 0;
                        velocities[l * 3 + 2] = 0;
                        flags[l] = 0;
                        if ((digitMask >> (l - 1) & 1) == 0) {
                            flags[l] = 0x800 | flags[l] & 0xff;
                        }
                    }

                    drawOrder[0] = 0;
                    positions[0] = 0;
                    positions[1] = 0;
                    positions[2] = 0;
                    velocities[0] = 0;
                    velocities[1] = 0;
                    velocities[2] = 0;
                    flags[0] = 0;
                    if (activeCursor > 22) {
                        if ((frameCounter & 0x18) >> 3 >= 0) {
                            outcome = charBuffer[0] <= charBuffer[1] ? 0 : 1;
                        }
                        gameState = 87;
                        break;
                    }
                    // Turns 18 and above belong to the last frame. There, turn 18 shows pages and
                    // turns 19 to 22 go straight to the throw, to state 76 for bowler 1 in mode 1
                    // or in mode 2 with zero bits 3-4.
                    if (activeCursor / 2 < 9) {
                        if ((activeCursor & 1) != 0) {
                            if (activeBowler == 1 && ((frameCounter & 7) == 1 || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0)) {
                                firstFrame = true;
                                gameState = 76;
                                break;
                            }
                            firstFrame = true;
                            gameState = 68;
                            break;
                        }
                        gameState = 67;
                    } else {
                        if (activeCursor != 18) {
                            if (activeBowler == 1 && ((frameCounter & 7) == 1 || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0)) {
                                deadline = System.currentTimeMillis() + 4000L;
                                firstFrame = true;
                                gameState = 76;
                                break;
                            }
                            firstFrame = true;
                            gameState = 68;
                            break;
                        }
                        gameState = 67;
                    }
                    // On turn 0 of mode 2 with zero bits 3-4, a player with at least pointTable[0]
                    // cash is offered the opening choice with two pages and message 268;
                    // pendingFlag keeps the prompt up in state 67.
                    if (activeCursor == 0 && activeBowler == 0 && (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 && cash >= pointTable[0]) {
                        if (cMIDlet.random(0, 100) > -1) {
                            buttonState = 1;
                            betAmount = 0;
                            pendingFlag = true;
                            counters[2] = 2;
                            counters[4] = 0;
                            setMessage(268, false);
                        } else {
                            pendingFlag = false;
                        }
                    } else if (choiceState == -1 && activeBowler == 0 && activeCursor != 0 && (((frameCounter & 7) == 0 || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0) || (frameCounter & 7) == 1)) {
                        if (cMIDlet.random(0, 100) > 85) {
                            betAmount = -1;
                            if (activeCursor > 18 || bestSlots[0] > 0 || cash < pointTable[2]) {
                                if (cash >= pointTable[1]) {
                                    betAmount = 1;
                                }
                            } else {
                                betAmount = cMIDlet.random(0, 100) >= 75 ? 2 : 1;
                            }
                            if (betAmount >= 0) {
                                buttonState = 1;
                                choiceState = 0;
                                counters[2] = 1;
                            }
                        }
                    } else if (choiceState >= 0 && choice >= 0) {
                        counters[2] = 1;
                        counters[4] = 0;
                    }
                    // The first mode 1 turn takes its page count from combos. With colors[0] = 1
                    // and colors[1] = 3 this is combos[1][2] = 2, and a colors[1] of 0 is clamped
                    // to column 0.
                    if (activeBowler == 0 && activeCursor == 0 && (frameCounter & 7) == 1) {
                        counters[2] = combos[colors[0]][Math.max(0, colors[1] - 1)];
                        counters[4] = 0;
                    }
                }
                // Records the 0x4000 achievement bit and saves it the first time a mode 0 or 1
                // game reaches level 1.
                if ((achievementFlags & 0x4000) == 0 && ((frameCounter & 7) == 0 || (frameCounter & 7) == 1) && level > 0) {
                    achievementFlags |= 0x4000;
                    cMIDlet.saveData(true);
                }
                markedSlot = -1;
                markedItem = -1;
                // Falls into state 67 with a 4 s page deadline and a full redraw requested.
                deadline = now + 4000L;
                activeFlag = true;
                firstFrame = true;
                confirmed = false;
                forceDraw = true;
                aiming = false;
                gameState = 67;

            case 67:
                // The HUD and ticker are prepared once per entry, not every frame.
                if (firstFrame) {
                    prepareHud();
                    updateTicker();
                    firstFrame = false;
                }
                if ((keysPressed & 0x40000) != 0) {
                    nextState = gameState;
                    if (soundOn) {
                        cMIDlet.stopSound();
                    }
                    gameState = 89;
                    confirmed = false;
                    return;
                }
                // While a wager or the opening offer is up, the left and right keys (bits 1 and 2)
                // flip buttonState and the confirm key moves on a page. Confirming with
                // buttonState 1 withdraws the offer: choiceState -1 and betAmount -1.
                if (counters[1] == 1 && choiceState == 0 || (counters[1] == 0 && activeCursor == 0 && activeBowler == 0 && pendingFlag)) {
                    setMessage(choice >= 0 ? 12 : 268, false);
                    if ((keysPressed & 3) != 0) {
                        direction = -1;
                        buttonState = buttonState != 0 ? 0 : 1;
                        activeFlag = true;
                    } else if ((keysPressed & 0x10) != 0) {
                        counters[1]++;
                        deadline = 0L;
                        if (buttonState == 1) {
                            choiceState = -1;
                            betAmount = -1;
                            if (activeCursor == 0 && pendingFlag) {
                                pendingFlag = false;
                            }
                        } else {
                            setMessage(12, false);
                        }
                        activeFlag = true;
                    }
                    if (animating) {
                        animFrame3++;
                        animFrame3 %= 12;
                        activeFlag = true;
                    }
                } else if (deadline == 0L || (keysPressed & 0x10) != 0 || (keysPressed & 4) != 0 || (keysPressed & 8) != 0 || now > deadline) {
                    counters[5] = 1;
                    if (counters[1] >= counters[2]) {
                        if (activeBowler == 1 && ((frameCounter & 7) == 1 || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0)) {
                            gameState = 76;
                        } else {
                            gameState = 68;
                        }
                        if (choice >= 0) {
                            choiceState = -127;
                        }
                        break;
                    }
                    counters[1]++;
                    // Mode 2 with zero bits 3-4 clears the deadline, so its next page comes on the
                    // following frame; other modes wait 2 s.
                    if ((frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0) {
                        deadline = 0L;
                    } else {
                        deadline = System.currentTimeMillis() + 2000L;
                    }
                    activeFlag = true;
                }
                if (activeFlag) {
                    canvasGraphics.setClip(0, 0, 130, 130);
                    drawRoadScene(cursorX2, posY, 1);
                    drawWorld(true);
                    if (confirmed) {
                        drawStationPanel(-1);
                    }
                    if ((frameCounter & 7) == 4) {
                        drawBars(false);
                    } else {
                        drawBalls(false);
                    }
                    updateTicker();
                    // The name banner shows on the first page when counters[4] is 1, or on the
                    // last page when it is 0. The title carries the attempt number in mode 4 and
                    // level + 1 otherwise.
                    if (counters[1] == 0 && counters[4] == 1 || (counters[1] == counters[2] && counters[4] == 0)) {
                        canvasGraphics.setClip(0, 0, 130, 130);
                        canvasGraphics.setColor(10031513);
                        canvasGraphics.fillRect(0, 55, 130, 14);
                        renderer.drawFrame(17, 51, animations[1], 12, 0 + colors[activeBowler], 0);
                        setMessage(-1, false);
                        if ((frameCounter & 7) == 4) {
                            drawString((new StringBuffer()).append(new String(textData[241])).append(" ").append(attempts + 1).toString(), 0, 0, 54, 58, 20);
                            break;
                        }
                        if ((frameCounter & 7) == 3 && ((frameCounter & 7) != 3 || (frameCounter & 0xf00) >> 8 != 2)) {
                            drawString((new StringBuffer()).append(new String(textData[242])).append(" ").append(level + 1).toString(), 0, 0, 54, 58, 20);
                            break;
                        }
                        if ((frameCounter & 7) == 2) {
                            drawString((new StringBuffer()).append(new String(textData[240])).append(" ").append(level + 1).toString(), 0, 0, 54, 58, 20);
                            setScrollText((new StringBuffer()).append(new String(textData[240])).append(" ").append(level + 1).toString(), false);
                            break;
                        }
                        drawString((new StringBuffer()).append(new String(textData[240])).append(" ").append(level + 1).toString(), 0, 0, 54, 58, 20);
                        // Before the last frame the ticker counts down the frames left, so level 3
                        // gives 10 - 3 = 7; at level 9 message 188 is shown instead.
                        if (9 - level > 0) {
                            setScrollText((new StringBuffer()).append(new String(textData[187])).append(" ").append(10 - level).toString(), false);
                        } else {
                            setMessage(188, false);
                        }
                        canvasGraphics.setClip(0, 119, 130, 11);
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, 119, 130, 11);
                        drawScrollingText(0, 122, 130, 9, 20);
                        break;
                    }
                    // Mode 3 shows a single label unless bits 8-11 are 0 or 3. In that case it
                    // shows a label per page, a banner on the second-to-last page, and the
                    // challenge status panel last.
                    if ((frameCounter & 7) == 3) {
                        if ((frameCounter & 0xf00) >> 8 != 0 && (frameCounter & 0xf00) >> 8 != 3) {
                            drawTextResource(labelOffsets[(frameCounter & 0xf00) >> 8] + 0, 0, 6, true);
                            break;
                        }
                        if (counters[1] < counters[2] - 1) {
                            drawTextResource(labelOffsets[(frameCounter & 0xf00) >> 8] + counters[1], 0, 6, true);
                            break;
                        }
                        if (counters[1] == counters[2] - 1) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            canvasGraphics.setColor(10031513);
                            canvasGraphics.fillRect(0, 55, 130, 14);
                            renderer.drawFrame(17, 51, animations[1], 12, 0 + colors[activeBowler], 0);
                            drawString((new StringBuffer()).append(new String(textData[242])).append(" ").append(level + 1).toString(), 0, 0, 54, 58, 20);
                            break;
                        }
                        drawStatusPanel((frameCounter & 0xf00) >> 8, challengeData[animTable[(frameCounter & 0xf00) >> 8 == 0 ? 0 : 1][level][(frameCounter & 0xf000) >> 12] * 6 + 3], 0, true);
                        break;
                    }
                    // Text index = pages of all earlier rounds plus the current page. With
                    // colors[0] = 0, colors[1] = 3 and page 1 this is 3 + 2 + 1 = 6, giving
                    // resource 47 + 6 = 53. Setting counters[5] to -1 draws it once per page.
                    if ((frameCounter & 7) == 1 && activeCursor == 0 && activeBowler == 0) {
                        if (counters[5] > 0) {
                            int textIndex = 0;
                            for (int round = 0; round < colors[1] - 1; round++) {
                                textIndex += combos[colors[0]][round];
                            }
                            textIndex += counters[1];
                            drawTextResource((colors[0] == 0 ? 47 : 61) + textIndex, 0, colors[(counters[1] & 1) == 1 ? 0 : 1], (counters[1] & 1) == 1);
                            counters[5] = -1;
                        }
                        break;
                    }
                    if ((frameCounter & 7) == 4) {
                        drawTextResource(249, 0, 6, true);
                        break;
                    }
                    // With no prompt pending, only a settled wager result is drawn; otherwise the
                    // wager panel is shown and confirmed is set so later frames redraw only that
                    // panel.
                    if (!(choiceState == 0 || (activeCursor == 0 && activeBowler == 0 && pendingFlag))) {
                        if (choice >= 0 && choiceState > 0) {
                            drawBetResult();
                        }
                        break;
                    }
                    drawStationPanel(1);
                    setMessage(268, false);
                    if (!confirmed) {
                        confirmed = true;
                    }
                }
                break;

            case 68:
                // Aiming set-up: counters[7] is the last frame of the pick-up animation, and
                // counters[5] and counters[6] start as the bowler's current ball.
                renderer.setAnimation(animations[5]);
                renderer.setGroup(7);
                renderer.setSequence(4);
                counters[7] = renderer.getFrameCount() - 1;
                counters[8] = 0;
                counters[11] = -1;
                if ((frameCounter & 7) != 4) {
                    sortByY(0, 10);
                }
                forceDraw = true;
                aiming = false;
                if (firstFrame) {
                    firstFrame = false;
                    prepareHud();
                }
                keysPressed = 0;
                viewHeight = 121;
                inputX = 0;
                counters[0] = 0;
                counters[1] = 0;
                counters[10] = -1;
                helpSelected = -1;
                itemCount = 0;
                setMessage(178, false);
                // A placed wager opens sub-mode 4 to show its result. Otherwise, on odd turns in
                // modes 0, 1, and 2 with zero bits 3-4, with enough cash and when tryTrickThrow
                // returns true, sub-mode 5 offers a trick throw.
                if (choiceState >= 0) {
                    if (choice >= 0) {
                        itemCount = 4;
                        setMessage(12, false);
                    }
                } else if (choiceState == -1 && (activeCursor & 1) == 1 && cash >= pointTable[3] && ((frameCounter & 7) == 0 || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 || (frameCounter & 7) == 1) && tryTrickThrow()) {
                    itemCount = 5;
                    buttonState = 1;
                    setMessage(12, false);
                }
                // counters[4] and counters[12] are the row and player shown by the player panel in
                // sub-mode 1.
                counters[4] = level - 1;
                counters[12] = activeBowler;
                counters[5] = cardValues[activeBowler];
                counters[6] = counters[5];
                markedSlot = -1;
                markedItem = -1;
                direction = 1;
                confirmed = false;
                activeFlag = true;
                gameState = 69;
                // deadline equals now, so the confirm key in sub-mode 0 is accepted at once; the
                // state then falls into 69.
                deadline = now;

            case 69:
                // bonus cycles through the values nextWrapped gives with 2 on each frame of this
                // state.
                bonus = nextWrapped(bonus, 2);
                if ((keysPressed & 0x40000) != 0 && !gameOver) {
                    nextState = gameState;
                    if (soundOn) {
                        cMIDlet.stopSound();
                    }
                    gameState = 89;
                    confirmed = false;
                    return;
                }
                counters[2] = 1;
                switch (itemCount) {

                    case 0:
                        activeFlag = true;
                        // The confirm key starts the throw by moving to state 70.
                        if ((keysPressed & 0x10) != 0 && now >= deadline) {
                            gameState = 70;
                            return;
                        }
                        // Key bit 0x100 opens the player panel, except in modes 3 and 4.
                        if ((keysPressed & 0x100) != 0 && (frameCounter & 7) != 4 && (frameCounter & 7) != 3) {
                            itemCount = 1;
                            counters[10] = 1;
                            helpSelected = -1;
                            setMessage(182, false);
                        }
                        if ((keysPressed & 0x40) != 0) {
                            // The ball picker is not offered in mode 2, or in mode 1 when
                            // colors[1] is 3 or 4.
                            if ((frameCounter & 7) != 2 && ((frameCounter & 7) != 1 || colors[1] != 3 && colors[1] != 4)) {
                                itemCount = 2;
                                setMessage(174, false);
                                counters[5] = cardValues[activeBowler];
                                counters[6] = counters[5];
                            }
                        } else if ((keysHeld & 4) != 0) {
                            counters[0] += 2;
                            if (counters[0] > 15) {
                                counters[0] = 15;
                            }
                            counters[2] = 1;
                        } else if ((keysHeld & 8) != 0) {
                            counters[0] -= 2;
                            if (counters[0] < -15) {
                                counters[0] = -15;
                            }
                            counters[2] = 1;
                        } else if (counters[0] != 0) {
                            counters[0] = 0;
                        }
                        cursorX2 += counters[0];
                        if (cursorX2 > 53) {
                            cursorX2 = 53;
                            counters[0] = 0;
                        } else if (cursorX2 < -53) {
                            cursorX2 = -53;
                            counters[0] = 0;
                        }
                        posY += counters[1];
                        if (posY > maxY) {
                            posY = maxY;
                            counters[1] = 0;
                        } else if (posY < -40) {
                            posY = -40;
                            counters[1] = 0;
                        }
                        // The ball sits opposite the camera offset, so moving the view right
                        // places the ball further left.
                        positions[0] = -cursorX2;
                        positions[1] = 0;
                        break;

                    case 1:
                        if ((keysPressed & 4) != 0) {
                            counters[4]--;
                            activeFlag = true;
                        } else if ((keysPressed & 8) != 0) {
                            counters[4]++;
                            activeFlag = true;
                        } else if ((keysPressed & 1) != 0 && counters[12] > 0) {
                            counters[12]--;
                            activeFlag = true;
                        } else if ((keysPressed & 2) != 0) {
                            // The player index cannot go past bits 3-4 of frameCounter, except
                            // that mode 2 with zero bits 3-4 allows index 1.
                            if (counters[12] < (frameCounter & 0x18) >> 3 || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 && counters[12] < 1) {
                                counters[12]++;
                                activeFlag = true;
                            }
                        } else if ((keysPressed & 0x110) != 0) {
                            activeFlag = true;
                            counters[10] = -1;
                            itemCount = 0;
                            setMessage(178, false);
                        }
                        break;

                    case 2:
                        // Balls 0 to 10 are browsed without wrapping; key bit 0x40 cancels back to
                        // the bowler's current ball and plays the pick-up animation.
                        if ((keysPressed & 1) != 0) {
                            counters[5]--;
                            if (counters[5] < 0) {
                                counters[5] = 0;
                            } else {
                                activeFlag = true;
                            }
                        } else if ((keysPressed & 2) != 0) {
                            counters[5]++;
                            if (counters[5] > 10) {
                                counters[5] = 10;
                            } else {
                                activeFlag = true;
                            }
                        } else if ((keysPressed & 0x40) != 0) {
                            itemCount = 3;
                            counters[8] = 0;
                            if (cardValues[activeBowler] != counters[5]) {
                                counters[5] = cardValues[activeBowler];
                            }
                            activeFlag = true;
                        } else if ((keysPressed & 0x10) != 0) {
                            // Status 0 cannot be chosen; status 1 is bought when cash exceeds odds
                            // for that ball, which makes it status 2 and saves; status 2 is chosen
                            // at no cost. Any change of ball then sets counters[11] to 1 and plays
                            // the pick-up.
                            if (byteBuffer2[counters[5]] != 0) {
                                if (byteBuffer2[counters[5]] != 1 || odds[counters[5]] < cash) {
                                    if (byteBuffer2[counters[5]] == 1) {
                                        counters[11] = 1;
                                        cash -= odds[counters[5]];
                                        byteBuffer2[counters[5]] = 2;
                                        cMIDlet.saveData(true);
                                    }
                                    if (cardValues[activeBowler] != counters[5]) {
                                        counters[11] = 1;
                                        cardValues[activeBowler] = counters[5];
                                        switch (byteBuffer2[counters[5]]) {
                                            case 0:
                                                setMessage(177, false);
                                                break;

                                            case 1:
                                                setMessage(176, false);
                                                break;

                                            case 2:
                                                setMessage(174, false);
                                                break;
                                        }
                                    }
                                    itemCount = 3;
                                    counters[8] = 0;
                                    activeFlag = true;
                                }
                            }
                        }
                        if ((keysPressed & 1) != 0 || (keysPressed & 2) != 0) {
                            if (byteBuffer2[counters[5]] == 0) {
                                setMessage(177, false);
                            } else {
                                setMessage(174, false);
                            }
                        }
                        break;

                    case 3:
                        // A changed ball reloads sprites[7], then the pick-up animation moves one
                        // frame per animating tick until counters[7] and returns to aiming.
                        if (counters[6] != counters[5]) {
                            sprites[7] = null;
                            if (cMIDlet.loadSprite("/SPRITE.pak", 7, 13, counters[5]) < 0) {
                            }
                            counters[11] = -1;
                            counters[6] = counters[5];
                            activeFlag = true;
                        }
                        if (counters[8] < counters[7]) {
                            if (animating) {
                                counters[8]++;
                                activeFlag = true;
                            }
                        } else if (animating) {
                            itemCount = 0;
                            activeFlag = true;
                            setMessage(178, false);
                        }
                        break;

                    case 4:
                        // The confirm key closes the wager result and marks the wager settled with
                        // -127.
                        if ((keysPressed & 0x10) != 0) {
                            itemCount = 0;
                            setMessage(178, false);
                            activeFlag = true;
                            choiceState = -127;
                        }
                        break;

                    case 5:
                        // Confirming keeps the trick throw with buttonState 0 (choiceState 0) or
                        // declines it with 1 (choiceState -1); the left and right keys (bits 1 and
                        // 2) flip the choice.
                        if ((keysPressed & 0x10) != 0) {
                            if (buttonState == 1) {
                                choiceState = -1;
                            } else {
                                choiceState = 0;
                            }
                            activeFlag = true;
                            confirmed = false;
                            itemCount = 0;
                            setMessage(178, false);
                        } else if ((keysPressed & 3) != 0) {
                            confirmed = true;
                            buttonState = buttonState != 0 ? 0 : 1;
                            activeFlag = true;
                        }
                        // A bitwise & on two booleans: both must be true; animFrame3 cycles from 0
                        // to 11.
                        if (animating & allowNudge) {
                            animFrame3++;
                            animFrame3 %= 12;
                            activeFlag = true;
                        }
                        break;
                }
                if (activeFlag) {
                    // Once a panel has been confirmed, only that panel is redrawn and the scene is
                    // left as it is.
                    if (confirmed) {
                        drawStationPanel(-1);
                        break;
                    } else {
                        canvasGraphics.setClip(0, 0, 130, 130);
                        drawRoadScene(cursorX2, posY, counters[2]);
                        canvasGraphics.setClip(0, 0, 130, 130);
                        drawWorld(itemCount == 0);
                        if ((frameCounter & 7) == 4) {
                            drawBars(false);
                        } else {
                            drawBalls(false);
                        }
                        switch (itemCount) {

                            case 0:
                                canvasGraphics.setClip(0, 0, 130, 130);
                                projectPoint(positions[0], positions[1], 0);
                                // The ball marker bobs by sine and cosine of 5 * angleBase, scaled
                                // by 2, with 32 added before the >> 6 so the offset is rounded.
                                renderer.drawFrame(anchorX + ((2 * cMIDlet.sin(5 * angleBase) + 32) >> 6), anchorY + 2 + ((2 * cMIDlet.cos(5 * angleBase) + 32) >> 6), animations[5], 7, 3, 0);
                                if ((achievementFlags & 0x4000) == 0 && ((frameCounter & 7) == 0 || (frameCounter & 7) == 1)) {
                                    drawLeftSign(5, 78, "4");
                                    drawRightSign(125, 78, "6");
                                }
                                break;

                            case 1:
                                canvasGraphics.setClip(0, 0, 130, 130);
                                projectPoint(positions[0], positions[1], 0);
                                renderer.drawFrame(anchorX, anchorY, animations[5], 7, 3, 0);
                                if (counters[10] > 0) {
                                    counters[4] = drawPlayerPanel(counters[12], 40, counters[4], true, true);
                                }
                                break;

                            case 2:
                                canvasGraphics.setClip(0, 0, 130, 130);
                                // Ball picker view: cash, the ball frame, a lock icon (status 0),
                                // a price (status 1) or an owned icon (status 2), up and down
                                // arrows at each end of the 0-10 range, and the weight as the
                                // index plus 6, so index 0 is 6 LBS and index 10 is 16 LBS.
                                drawString((new StringBuffer()).append(new String(textData[29])).append("$ ").append(cash).toString(), 0, 1, 65, 129, 33);
                                renderer.drawFrame(45, 100, animations[5], 8, 6 + counters[5], 0);
                                switch (byteBuffer2[counters[5]]) {

                                    case 0:
                                        renderer.drawFrame(45, 100, animations[7], 19, 1, 0);
                                        break;

                                    case 1:
                                        drawString((new StringBuffer()).append("$").append(odds[counters[5]]).toString(), 0, 1, 45, 108, 17);
                                        break;

                                    case 2:
                                        renderer.drawFrame(45, 100, animations[7], 19, 0, 0);
                                        break;
                                }
                                if (counters[5] > 0) {
                                    renderer.drawFrame(83, 93, animations[4], 16, 2, 0);
                                }
                                if (counters[5] < 10) {
                                    renderer.drawFrame(83, 110, animations[4], 16, 3, 0);
                                }
                                drawString((new StringBuffer()).append(counters[5] + 6).append(" LBS").toString(), 0, 0, 94, 98, 24);
                                break;

                            case 3:
                                canvasGraphics.setClip(0, 0, 130, 130);
                                // While counters[11] is positive after a change, only the arrows
                                // and weight are drawn; the reload in sub-mode 3 resets it to -1
                                // so the pick-up frames show.
                                if (counters[11] > 0) {
                                    if (counters[5] > 0) {
                                        renderer.drawFrame(83, 93, animations[4], 16, 2, 0);
                                    }
                                    if (counters[5] < 10) {
                                        renderer.drawFrame(83, 110, animations[4], 16, 3, 0);
                                    }
                                    drawString((new StringBuffer()).append(counters[5] + 6).append(" LBS").toString(), 0, 0, 94, 98, 24);
                                    break;
                                }
                                projectPoint(positions[0], positions[1], 0);
                                renderer.drawFrame(anchorX, anchorY, animations[5], 7, 4, counters[8]);
                                break;

                            case 4:
                                drawBetResult();
                                break;

                            case 5:
                                drawStationPanel(1);
                                if (!confirmed) {
                                    confirmed = true;
                                }
                                break;

                            case 6:
                                balance();
                                break;
                        }
                    }
                }
                // Each time the ticker finishes a message, the next one is chosen: aiming shows
                // 178 and then a mode-specific hint, and the picker alternates 174 or 177 with
                // 175.
                if (updateTicker()) {
                    if (itemCount == 0) {
                        if (lastCommand != 178) {
                            setMessage(178, false);
                        } else if ((frameCounter & 7) == 2 || (frameCounter & 7) == 1 && (colors[1] == 3 || colors[1] == 4)) {
                            setMessage(180, false);
                        } else if ((frameCounter & 7) == 1 || (frameCounter & 7) == 0) {
                            setMessage(179, false);
                        } else if ((frameCounter & 7) == 3) {
                            setMessage(181, false);
                        }
                    } else if (itemCount == 2) {
                        switch (lastCommand) {

                            case 174:
                                setMessage(175, false);
                                break;

                            case 175:
                                if (byteBuffer2[counters[5]] == 0) {
                                    setMessage(177, false);
                                } else {
                                    setMessage(174, false);
                                }
                                break;

                            case 177:
                                setMessage(175, false);
                                break;
                        }
                    }
                }
                break;

            case 70:
                // Throw set-up: counters[0] is the gauge value, counters[1] its maximum of 74,
                // counters[2] its step, counters[3] -1 until release, and counters[4] and
                // counters[5] the drop animation; falls into state 71.
                counters[4] = 0;
                counters[3] = -1;
                counters[5] = 0;
                counters[0] = 0;
                counters[2] = 2;
                deadline = System.currentTimeMillis() + 500L;
                renderer.setAnimation(animations[3]);
                renderer.setSequence(0);
                counters[1] = 74;
                setMessage(183, false);
                canvasGraphics.setClip(0, 0, 130, 130);
                drawRoadScene(cursorX2, posY, 1);
                canvasGraphics.setClip(0, 0, 130, 130);
                drawWorld(true);
                projectPoint(positions[0], positions[1], 0);
                renderer.drawFrame(anchorX, anchorY + counters[4], animations[5], 7, 3, 0);
                activeFlag = true;
                redrawAll = false;
                gameState = 71;

            case 71:
                // Restores a zero step so the gauge keeps moving.
                if (counters[2] == 0) {
                    counters[2] = 2;
                }
                if ((keysPressed & 0x40000) != 0) {
                    nextState = gameState;
                    if (soundOn) {
                        cMIDlet.stopSound();
                    }
                    gameState = 89;
                    redrawAll = true;
                    activeFlag = true;
                    return;
                }
                // After release, the ball drops 2 pixels per frame; from 0 it reaches 10 after
                // five frames and the state moves on.
                if (counters[3] > 0) {
                    if (counters[4] < 10) {
                        counters[5]++;
                        counters[4] += 2;
                        activeFlag = true;
                    } else {
                        gameState = 72;
                    }
                }
                // Releasing between 58 and 64 sets atEdge. At 65 or more the throw goes off the
                // side the ball is on, targetX ±128 and targetY 64, in state 74; other values wait
                // for the drop above.
                if ((keysPressed & 0x10) != 0) {
                    counters[3] = 1;
                    if (counters[0] <= 64 && counters[0] > 57) {
                        atEdge = true;
                    } else {
                        atEdge = false;
                    }
                    lastDistance = counters[0];
                    lastPower = lastDistance;
                    if (lastDistance >= 65) {
                        if (positions[0] >= 0) {
                            targetX = 128;
                        } else {
                            targetX = -128;
                        }
                        targetY = 64;
                        gameState = 74;
                        pushPage(true, true, 3);
                    }
                    return;
                }
                // Key bit 0x20000 cancels the throw and returns to aiming.
                if ((keysPressed & 0x20000) != 0) {
                    gameState = 68;
                    break;
                }
                // power gauge swings between 0 and counters[1]
                if (animating && counters[3] < 0) {
                    counters[0] += counters[2];
                    // Moving up by 2 from 72 gives 74, which is held at the maximum and turns the
                    // step to -2; at 0 the step turns back to 2.
                    if (counters[0] >= counters[1]) {
                        counters[0] = counters[1];
                        counters[2] = -2;
                    } else if (counters[0] <= 0) {
                        counters[0] = 0;
                        counters[2] = 2;
                    }
                }
                if (activeFlag) {
                    if (redrawAll) {
                        redrawAll = false;
                    }
                    canvasGraphics.setClip(0, 0, 130, 130);
                    drawRoadScene(cursorX2, posY, 1);
                    drawWorld(true);
                    if ((frameCounter & 7) == 4) {
                        drawBars(false);
                    } else {
                        drawBalls(false);
                    }
                    canvasGraphics.setClip(0, 0, 130, 130);
                    projectPoint(positions[0], positions[1], 0);
                    renderer.drawFrame(anchorX, anchorY + counters[4], animations[5], 7, 3, 0);
                    updateTicker();
                    canvasGraphics.setClip(0, 0, 130, 130);
                    drawBytes(textData[3], 0, 0, 105, 113, 20);
                }
                // Before release the gauge is drawn moving; afterwards it is drawn with both flags
                // set.
                if (counters[3] < 0) {
                    drawGauge(counters[0], false, false);
                    break;
                }
                drawGauge(counters[0], true, true);
                break;
        }
        // Reached only when a state breaks instead of returning, so redraw requests made just
        // before a return survive into the next frame.
        activeFlag = false;
    }

}
