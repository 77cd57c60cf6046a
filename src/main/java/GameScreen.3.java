/*
 * Drives one bowling match screen as a frame-by-frame state machine. step() runs once per frame
 * and switches on the static byte state; each state either prepares data and falls through into
 * its looping state, or reads keys and redraws through the shared BowlingScreen board. Loading and
 * releasing lane resources is spread over several frames by the signed fadeStep counter, and
 * camera intros play from small integer opcode scripts. The player's throw passes through aiming,
 * a bouncing power meter, a swinging direction meter and a rolling phase; the computer's throw is
 * chosen by arithmetic and then replayed with the same animations. The counters array is scratch
 * storage that each state group redefines on entry, and pausing saves the state in returnState and
 * switches to state 86.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Most fields are static, so every instance shares them and other classes can reach them; the
 * camera scripts, the key history and the autoFire, inventoryOpen and dragging flags belong to
 * each instance.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Signed step counter for state 57. Positive values 1 to 6 load lane resources, and values -2
     * to -7 reload texts and release resources. The size of the value also sets the fade bar
     * width. It moves one step after each step's work, so the value just past the last step (8 or
     * -8) reaches the default branch and leaves the sequence.
     */
    int fadeStep = 0;
    /**
     * Bit-packed match settings. Bits 0-2 (mask 7) give the mode, 0 to 4. Bits 3-4 (mask 24,
     * shifted by 3) give a small count used as a player limit and as a switch for a random lane.
     * Bits 8-11 (mask 3840, shifted by 8) give the round or puzzle set, and bits 12-15 (mask
     * 61440, shifted by 12) a card column. For example 0x213 gives mode 3, count 2 and round 2.
     */
    static int flags = 0;
    /**
     * Names shown on the mode 2 banner; a null entry makes the banner fall back to text 158 plus
     * the player's levelData value.
     */
    static String[] playerNames;
    /**
     * Per-player values: levelData[currentPlayer] picks the banner figure frame and the fallback
     * name text, and levelData[0] and levelData[1] also pick the lanePattern row and entry in mode
     * 1 and feed the lane variant choice in modes 1 and 2.
     */
    static int[] levelData;
    /**
     * Index of the thrower into levelValues, levelData and playerNames. Player 1 is sent to the
     * computer throw (state 73) in mode 1, or in mode 2 when the count field of flags is zero.
     * Only player 0 gets the offers and the tutorial pages.
     */
    static int currentPlayer;
    /**
     * Shown as frame number column + 1 and as 10 - column frames left. It also picks the cardTable
     * entry in mode 3 and seeds the selection cursor as column - 2. Once it is above 0 in modes 0
     * and 1, it sets and saves the hint flag.
     */
    static int column;
    /**
     * Counter whose parity drives the flow: even values show the info pages before aiming, and odd
     * values go straight to aiming. lastRow / 2 below 9 takes the normal path, 18 always shows the
     * pages, and values above 22 go directly to state 84.
     */
    static byte lastRow;
    /**
     * Selected ball per player, 0 to 10. It is shown as value + 6 LBS, so 4 reads 10 LBS. It picks
     * the image sliced into images[7] and, outside mode 2, scales spin by (15 - value) / 10.
     */
    static int[] levelValues;
    /**
     * Computer skill level: each level raises the minimum power by 13 and lowers the maximum by 2,
     * narrows the start range and the target spread, and above 2 adds a hook on even throws.
     */
    static int difficultyLevel;
    /**
     * Indexed as [set][column][card]. The set is 0 when the round field of flags is 0 and 1
     * otherwise; the card index comes from bits 12-15 of flags. The value times 6 plus 3 indexes
     * spawnTable for the card drawn on the last mode 3 info page.
     */
    static int[][][] cardTable = {{{49, 45, 46}, {39, 40, 41}, {75, 76}, {2, 3, 4, 5}, {22, 23, 24}},
            {{0, 1}, {77, 78}, {11, 13}, {58, 62}, {50, 51}}};
    /**
     * Base text index per round field for the mode 3 info pages: page n of round r draws text
     * frameBase[r] + n, so round 2, page 0 draws text 141.
     */
    static int[] frameBase = {132, 138, 141, 146, 151};
    /**
     * Set only by the last fire press of the hidden key sequence; once lastRow passes 22 it forces
     * rollType 1 whatever the score.
     */
    boolean autoFire;
    /**
     * True while state 66 is in rack editing, where keys toggle pinMask bits instead of moving the
     * bowler; key slot 11 leaves it and rebuilds the rack.
     */
    boolean inventoryOpen;
    /**
     * Absolute deadline in t1Time units, shared by several states: camera waits in state 60, the
     * 5000-unit page timer in state 64, the shop preview delay in state 66 and the 500-unit hint
     * in state 70.
     */
    static long deadline2;
    /**
     * Index into BowlingScreen.langCodes, applied before texts are reloaded in steps 2 and -2 of
     * state 57.
     */
    static byte phase = 1;
    static int[] highScores2 = null;
    /**
     * Availability per ball, indexed like levelValues. 0 cannot be chosen. 1 can be bought for
     * payoutTable[i] and becomes 2 on purchase. 2 can be picked freely.
     */
    static byte[] itemStates = null;
    /**
     * Spendable balance. Purchases and offers compare it with payoutTable and optionCosts, and a
     * purchase saves through board.saveOrLoad(true).
     */
    static int money;
    /**
     * Shared sprite cursor: setData, setBank, setCell and seekPart change what getSpan, height and
     * width report, so every query below first sets the data and cell it needs.
     */
    static Sprite renderer;
    /**
     * Animation data sets. Slot 4 is rebuilt for the lane variant during loading. Slot 1 holds
     * arrows, meter, trail and rolling-ball frames, slot 2 the ball-in-hand animations, and slot 5
     * the banner figure picked by levelData.
     */
    static SpriteData[] sprites;
    /**
     * Scratch slots whose meaning changes with each state group. The setup cases (59, 63, 65, 67,
     * 69, 71, 73, 74) assign the slots they use, so a looping state entered any other way would
     * read another group's values.
     */
    static int[] counters;
    /**
     * packNames[0] is the pack from which sliceImage cuts the selected ball image into images[7].
     */
    static byte[][] packNames;
    /**
     * Camera script for lane variant 1 in modes 0 and 1, read as an opcode followed by its
     * operands. 1,0,-10,64,-64 sets scroll 0, speed -10 and offset (64,-64). 6 and seven values
     * blend through six coordinates over 50 frames. 2,500 waits, 7,234,88,104 shows caption 234,
     * and 2,4000 waits again. The final 9 matches no opcode and ends the intro.
     */
    int[] playerStats = {1, 0, -10, 64, -64, 6, 64, -64, 50, 15, -64, 30, 50, 2, 500, 7, 234, 88, 104, 2, 4000, 9};
    /**
     * Lane variant 0 script for modes 0 and 1, with the same opcode layout as playerStats but its
     * own blend points and caption 235.
     */
    int[] enemyStats = {1, 0, -10, 70, 35, 6, 70, 35, 60, -15, -60, -20, 40, 2, 500, 7, 235, 88, 104, 2, 4000, 9};
    /**
     * Mode 3 intro: one set, one seven-operand blend over 40 frames, a 500-unit wait and the
     * ending 9, with no caption.
     */
    int[] bossStats = {1, 0, -10, 0, 50, 6, 0, 50, 0, -30, 0, 0, 40, 2, 500, 9};
    /**
     * Mode 2 intro, laid out like bossStats with different blend points and a 60-frame blend.
     */
    int[] itemStats = {1, 0, -10, -65, 30, 6, -65, 30, -40, -10, 72, -25, 60, 2, 500, 9};
    /**
     * Mode 4 intro with caption 241 and a 4000-unit wait before the ending opcode.
     */
    int[] scriptMode4 = {1, 0, -10, 0, -50, 6, 0, -50, 0, 40, 0, 25, 60, 2, 500, 7, 241, 88, 104, 2, 4000, 9};
    /**
     * Chosen in loading step 1 from mode and lane variant, and played by state 60 from scriptPos.
     */
    static int[] cameraScript;
    /**
     * Read position in cameraScript. Every operand read advances it, so each opcode must be
     * followed by exactly as many values as its case consumes.
     */
    static int scriptPos = 0;
    /**
     * Camera offsets passed to drawLane. During aiming offsetX is also the bowler's position,
     * clamped to plus or minus 65, and the ball's x is its negation.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Throw direction after normalisation in states 69, 70 and 73: a vector scaled to about 64
     * over its length, with the x part also multiplied by board.spanCount. An overcharged throw
     * replaces it with (128 or -128, 64).
     */
    static int cellWidth;
    static int cellHeight;
    /**
     * Handed to board through these statics. -1 in both clears them before each screen, and during
     * the roll they are set to column 0 and the current pin frame.
     */
    static int overlayColumn;
    static int overlayRow;
    /**
     * Throw strength in 1/64 steps: meter value times 64 divided by 89, so 89 gives 64 and 80
     * gives 57. Values of 64 or more show the overcharge banner, and above 64 steering is
     * disabled.
     */
    static int progress;
    /**
     * Lane variant, 0 or 1. It offsets the SPRITE.pak and ANIM.pak entries loaded in state 57, and
     * picks the background colour, ladder table and intro script.
     */
    static int difficulty = 1;
    /**
     * True when the meter value lies from 80 to 89, the band just below overcharge.
     */
    static boolean inTargetZone = false;
    /**
     * Mode 4 puzzle record. Element 0 is the object count n, followed by n (x, y) pairs. Index 2n
     * + 1 holds the number of start slots, followed by their (x, y) pairs. With n = 2 the slot
     * count is at 5 and slot 0 at 6 and 7.
     */
    static int[] highScores = null;
    static int puzzleSet;
    /**
     * Shown on the mode 4 banner as retries + 1.
     */
    static int retries;
    /**
     * Start slot chosen in state 62 among the layout's slots, and read in state 63.
     */
    static int randomSlot;
    /**
     * Set when fire is pressed during the computer's walk or release, so both animations are cut
     * short; cleared when state 73 plans the next throw.
     */
    boolean dragging;
    /**
     * Requests a full repaint for this frame. step() clears it only on paths that break out of the
     * switch, so a state that returns keeps the request for its next frame.
     */
    static boolean needsRedraw;
    static boolean paused;
    /**
     * Gates per-tick steps (meter bounce, ball motion, animation frames) so they advance only on
     * ticks, while keys are read on every call.
     */
    static boolean frameTick = false;
    /**
     * Phase given to sine and cosine, times 5, to make the ball held by the bowler wobble by about
     * two pixels.
     */
    static int swayPhase = 0;
    /**
     * Combined with frameTick to gate secondary animations: trail frames, roll frames, offer
     * animation and the computer's walk.
     */
    static boolean allowSkip = true;
    /**
     * Current state of step(). Groups of states fall through from a setup case into a looping
     * case, and 86 is the pause state.
     */
    static byte state = 0;
    /**
     * State to resume after the pause state 86. State 56 also copies it into counters[1] so state
     * 58 can return to it once resources are released.
     */
    static byte returnState = -1;
    static BowlingScreen board = new BowlingScreen();
    /**
     * Current time used for every deadline in step(); a deadline has passed only once t1Time is
     * strictly greater.
     */
    static long t1Time;
    static Graphics screenGraphics = null;
    /**
     * Signed state per key slot, tested separately for negative and positive values. For example,
     * slot 5 negative starts a throw and positive releases it, and slot 14 negative pauses.
     */
    static byte[] keyStates = new byte[15];
    /**
     * Slots 3 and 4 are set to 1 when those keys, with positive states, move the selection cursor
     * in aiming sub-mode 1.
     */
    byte[] keyHistory = new byte[15];

    // Advances the game state machine by one frame.
    void step() {
        // Each case either sets up its group and falls through, or runs once per frame and breaks.
        // A negative key slot 14 or the paused flag saves the state in returnState and switches to
        // 86. A failed load returns early, so the same step runs again on the next frame.
        switch (state) {
            // Chooses the lane variant for this match, frees images that depend on it when it
            // changed, draws the loading picture and starts the load sequence at step 1.
            case 55: {
                fadeStep = 1;
                board.setMessageIndex(-1, false);
                int previousDiff = difficulty;
                // Mode 0, or mode 2 with a nonzero count field, picks the variant at random. The
                // other modes derive it: for example mode 3 round 2 gives variant 0, mode 3 round
                // 1 gives 1, and mode 4 round 4 gives 0.
                if ((flags & 7) == 0 || (((flags & 7) == 2 && ((flags & 24) >> 3) > 0))) {
                    difficulty = cMIDlet.randomRange(0, 2);
                } else {
                    switch (flags & 7) {
                        case 1:
                        case 2:
                            if (levelData[1] != 2 && levelData[1] != 5)
                                difficulty = 1;
                            else
                                difficulty = 0;
                            break;
                        case 3:
                            if (((flags & 3840) >> 8) == 0 || ((flags & 3840) >> 8) == 3
                                || ((flags & 3840) >> 8) == 1)
                                difficulty = 1;
                            else
                                difficulty = 0;
                            break;
                        case 4:
                            if (((flags & 3840) >> 8) == 0 || ((flags & 3840) >> 8) == 4)
                                difficulty = 0;
                            else
                                difficulty = 1;
                            break;
                    }
                }
                // Slots 11, 6 and 5 are the images that steps 3 to 5 fill with variant-dependent
                // entries, so the old variant's copies are dropped and collected before the new
                // ones arrive.
                if (difficulty != previousDiff) {
                    BowlingScreen.images[11] = null;
                    BowlingScreen.images[6] = null;
                    BowlingScreen.images[5] = null;
                    System.gc();
                }
                // Anchor 33 is Graphics.HCENTER | BOTTOM, so the picture sits centred on the
                // bottom edge of the 176 by 208 screen; the bar starts full at 256.
                screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                board.drawFadeBar(256, true, false);
                state = 57;
                break;
            }
            // Starts the release sequence. The state to resume is parked in counters[1], playback
            // stops, and fadeStep -1 counts down through the unload steps.
            case 56:
                counters[1] = returnState;
                fadeStep = -1;
                state = 57;
                board.setMessageIndex(-1, false);
                cMIDlet.stopPlayback();
                break;
            case 57:
                // positive steps load the lane resources, negative steps release them
                switch (fadeStep) {
                    // From -2 downward the steps reload texts for phase, then free images 5, 6 and
                    // 11, the lane animation sprites[4] and finally the ball image in slot 7.
                    case -7:
                        BowlingScreen.images[7] = null;
                        break;
                    case -6:
                        sprites[4] = null;
                        break;
                    case -5:
                        BowlingScreen.images[11] = null;
                        break;
                    case -4:
                        BowlingScreen.images[6] = null;
                        break;
                    case -3:
                        BowlingScreen.images[5] = null;
                        break;
                    case -2:
                        board.setLanguage(BowlingScreen.langCodes[phase]);
                        board.loadTexts(0);
                        break;
                    // Steps -1 and 7 do no work, giving one frame with the bar drawn before the
                    // first step and after the last.
                    case -1:
                    case 7:
                        break;
                    // Step 1 sets lane colour and ladder table for the variant and picks the
                    // camera script. Modes 4, 2 and 3 each have their own; the rest use enemyStats
                    // for variant 0 and playerStats for variant 1.
                    case 1:
                        if (difficulty == 0) {
                            board.backgroundColor = 7867907;
                            board.ladderTable = board.textureData;
                        } else {
                            board.backgroundColor = 1128764;
                            board.ladderTable = board.sideTable;
                        }
                        if ((flags & 7) == 4)
                            cameraScript = scriptMode4;
                        else if ((flags & 7) == 2)
                            cameraScript = itemStats;
                        else if ((flags & 7) == 3)
                            cameraScript = bossStats;
                        else if (difficulty == 0)
                            cameraScript = enemyStats;
                        else
                            cameraScript = playerStats;
                        break;
                    case 2:
                        board.setLanguage(BowlingScreen.langCodes[phase]);
                        board.loadTexts(1);
                        break;
                    // A negative result from loadImage returns before fadeStep changes, so the
                    // same step is retried next frame. The variant shifts which pack entry is
                    // loaded.
                    case 3:
                        if (cMIDlet.loadImage("/SPRITE.pak", 5, 3, 0 + difficulty) < 0)
                            return;
                        break;
                    case 4:
                        if (cMIDlet.loadImage("/SPRITE.pak", 6, 4 + difficulty, 0) < 0)
                            return;
                        break;
                    case 5:
                        if (cMIDlet.loadImage("/SPRITE.pak", 11, 6 + difficulty, 0) < 0)
                            return;
                        break;
                    // A fresh SpriteData replaces the previous lane animation; if its load fails,
                    // the step is retried like the image steps.
                    case 6:
                        if (sprites[4] != null)
                            sprites[4] = null;
                        sprites[4] = new SpriteData();
                        if (!sprites[4].load("/ANIM.pak", 5 + difficulty))
                            return;
                        break;
                    // fadeStep 8 or -8 lands here after the last step and hands over to state 58.
                    default:
                        state = 58;
                        break;
                }
                // Positive runs redraw the picture and shrink the bar: after step 3, fadeStep is 4
                // and the width is (8 - 4) * 256 / 8 = 128. Negative runs grow the bar in the
                // other style, where -4 also gives 128.
                if (fadeStep > 0) {
                    fadeStep++;
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    board.drawFadeBar((8 - fadeStep) * 256 / 8, true, false);
                } else {
                    fadeStep--;
                    board.drawFadeBar(-fadeStep * 256 / 8, true, true);
                }
                System.gc();
                break;
            // Loading continues to the intro (59); unloading returns to the state that state 56
            // saved in counters[1].
            case 58:
                if (fadeStep > 0) {
                    state = 59;
                    break;
                }
                state = (byte) counters[1];
                System.gc();
                break;
            // Resets camera, scroll and script position, clears the screen to black, plays the
            // intro sound and hides the caption (counters[9] = -1) before the script runs.
            case 59:
                scriptPos = 0;
                counters[1] = 0;
                counters[9] = -1;
                board.setViewMode(0);
                board.bottomY = 198;
                board.scrollX = 0;
                board.scrollSpeed = -10;
                offsetX = 0;
                offsetY = 0;
                board.difficulty = 10;
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                cMIDlet.playSound(4, 1, 100, 0);
                board.setMessageIndex(20, false);
                state = 60;
                // fall through
            case 60:
                // The pause check saves the state and returns without clearing needsRedraw, so the
                // intro repaints fully when resumed.
                if (keyStates[14] < 0 || paused) {
                    returnState = state;
                    state = 86;
                    return;
                }
                // A negative key slot 5 skips the rest of the intro.
                if (keyStates[5] < 0) {
                    state = 61;
                } else {
                    // runs the intro camera script
                    switch (counters[1] == 0 ? cameraScript[scriptPos++] : counters[1]) {
                        // Opcode 1 takes four operands: scroll, scroll speed and both offsets, set
                        // in one frame.
                        case 1:
                            board.scrollX = cameraScript[scriptPos++];
                            board.scrollSpeed = cameraScript[scriptPos++];
                            offsetX = cameraScript[scriptPos++];
                            offsetY = cameraScript[scriptPos++];
                            counters[1] = 0;
                            break;
                        // Opcode 2 waits until t1Time passes the current time plus the operand,
                        // for example 500 units in every script's first wait.
                        case 2:
                            if (counters[1] == 0) {
                                counters[1] = 2;
                                deadline2 = t1Time + cameraScript[scriptPos++];
                            } else if (t1Time > deadline2)
                                counters[1] = 0;
                            break;
                        // Opcodes 3 and 4 each read a target and a step, and move one offset by
                        // that step every frame until it equals the target exactly.
                        case 3:
                            if (counters[1] == 0) {
                                counters[1] = 3;
                                counters[2] = cameraScript[scriptPos++];
                                counters[3] = cameraScript[scriptPos++];
                            } else {
                                if (offsetX != counters[2])
                                    offsetX += counters[3];
                                else
                                    counters[1] = 0;
                            }
                            break;
                        case 4:
                            if (counters[1] == 0) {
                                counters[1] = 4;
                                counters[2] = cameraScript[scriptPos++];
                                counters[3] = cameraScript[scriptPos++];
                            } else {
                                if (offsetY != counters[2])
                                    offsetY += counters[3];
                                else
                                    counters[1] = 0;
                            }
                            break;
                        // Opcode 5 moves both axes; counters[0] counts how many axes sat on their
                        // target this frame, and the opcode ends when both do.
                        case 5:
                            if (counters[1] == 0) {
                                counters[1] = 5;
                                counters[2] = cameraScript[scriptPos++];
                                counters[3] = cameraScript[scriptPos++];
                                counters[4] = cameraScript[scriptPos++];
                                counters[5] = cameraScript[scriptPos++];
                            } else {
                                counters[0] = 0;
                                if (offsetX != counters[2])
                                    offsetX += counters[3];
                                else
                                    counters[0]++;
                                if (offsetY != counters[4])
                                    offsetY += counters[5];
                                else
                                    counters[0]++;
                                if (counters[0] >= 2)
                                    counters[1] = 0;
                            }
                            break;
                        // Opcode 6 reads six coordinates and a frame count. Each frame blendPoint
                        // gets a fraction from 0 to 64: frame 25 of 50 gives 25 * 64 / 50 = 32.
                        // The offsets then take blendX and blendY.
                        case 6:
                            if (counters[1] == 0) {
                                counters[1] = 6;
                                counters[2] = cameraScript[scriptPos++];
                                counters[3] = cameraScript[scriptPos++];
                                counters[4] = cameraScript[scriptPos++];
                                counters[5] = cameraScript[scriptPos++];
                                counters[6] = cameraScript[scriptPos++];
                                counters[7] = cameraScript[scriptPos++];
                                counters[8] = cameraScript[scriptPos++];
                                counters[12] = 0;
                            } else {
                                counters[12]++;
                                cMIDlet.blendPoint(counters[2], counters[3], counters[4],
                                    counters[5], counters[6], counters[7], counters[12] * 64
                                        / counters[8]);
                                if (counters[12] >= counters[8])
                                    counters[1] = 0;
                                offsetX = cMIDlet.blendX;
                                offsetY = cMIDlet.blendY;
                            }
                            break;
                        // Opcode 7 sets the caption text from its first operand and keeps the
                        // other two in counters[10] and counters[11]. The caption stays until
                        // opcode 8 clears it.
                        case 7:
                            counters[1] = 0;
                            counters[9] = cameraScript[scriptPos++];
                            counters[10] = cameraScript[scriptPos++];
                            counters[11] = cameraScript[scriptPos++];
                            break;
                        case 8:
                            counters[1] = 0;
                            counters[9] = -1;
                            break;
                        // Any other value, such as the trailing 9 in every script, ends the intro.
                        default:
                            counters[1] = 0;
                            state = 61;
                            break;
                    }
                    // Redraws every frame: the lane at the current offsets, the background, a
                    // black strip below the 198-pixel lane area, the optional caption and the skip
                    // arrow.
                    screenGraphics.setClip(0, 0, 176, 208);
                    board.drawLane(offsetX, offsetY, 1);
                    board.drawBackground(true);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 198, 176, 10);
                    if (counters[9] >= 0) {
                        board.drawTextIndex(counters[9], 0, 6, true);
                    }
                    renderer.drawFrame(168, 189, sprites[1], 9, 15, 0);
                }
                break;
            // Resets frame data and routes by mode: mode 4 picks a puzzle first, mode 3 lays out
            // pins for its round, and the other modes go straight to round setup.
            case 61:
                board.resetFrames();
                if ((flags & 7) == 4) {
                    state = 62;
                    break;
                }
                if ((flags & 7) == 3) {
                    state = 63;
                    board.setupPinsForRound((flags & 3840) >> 8, 0);
                    break;
                }
                state = 63;
                break;
            // Picks one layout of the round's puzzle set, then one start slot from the count
            // stored after the object pairs.
            case 62:
                puzzleSet = (flags & 3840) >> 8;
                highScores = puzzleLayouts[puzzleSet][cMIDlet.randomRange(0, puzzleLayouts[puzzleSet].length)];
                randomSlot = cMIDlet.randomRange(0, highScores[highScores[0] * 2 + 1]);
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                state = 63;
                break;
            // Round setup clears the page and sub-mode counters, recentres the camera and places
            // objects, then chooses between the info pages (64) and aiming. counters[2] becomes
            // the page count, counters[4] the banner page, and counters[3] = 1 records that the
            // ball image is already loaded.
            case 63:
                counters[5] = 0;
                counters[1] = 0;
                counters[2] = 0;
                counters[4] = 0;
                counters[3] = 0;
                // After the first throw of modes 0, 3 and 4, the ball image from the previous
                // throw is kept.
                if (lastRow > 0) {
                    if ((flags & 7) == 0 || (flags & 7) == 4 || (flags & 7) == 3)
                        counters[3] = 1;
                }
                board.stopShake();
                board.setViewMode(0);
                offsetX = 0;
                offsetY = 0;
                board.bottomY = 198;
                board.scrollX = 0;
                board.scrollSpeed = -10;
                board.updateCurrentPlayer();
                board.setMessageIndex(12, false);
                // Mode 4 hides all eleven entries with bit 0x800 and clears pinMask except bit 9,
                // then fills entries 1 to n from the layout.
                if ((flags & 7) == 4) {
                    for (int pin = 0; pin < 11; pin++) {
                        board.pinMask &= ~(1 << pin);
                        board.pinStates[pin] = board.pinStates[pin] & 0xff | 0x800;
                    }
                    board.pinMask |= 0x200;
                    for (int i = 0; i < highScores[0]; i++) {
                        int entry = i + 1;
                        board.drawOrder[entry] = entry;
                        resetEntry(entry);
                        // Positions are fixed point with 6 fractional bits. The third coordinate
                        // is interpolated between x and minScale by how far the object's y lies
                        // between horizonLeft and horizonFar, rounded with + 32 >> 6.
                        board.positions[entry * 3] = highScores[1 + i * 2] << 6;
                        board.positions[entry * 3 + 1] = highScores[1 + i * 2 + 1] << 6;
                        int depth = (highScores[1 + i * 2 + 1] - board.horizonLeft << 6)
                            / (board.horizonFar - board.horizonLeft) * (board.nearSize - board.farSize) + 32 >> 6;
                        board.positions[entry * 3 + 2] = 5 * (board.x
                            + (board.minScale - board.x) * depth / (board.nearSize - board.farSize));
                    }
                    // Index of the chosen slot's x: skip element 0 and the n pairs to reach the
                    // slot count at 2n + 1, then one pair per slot. For n = 2 and slot 1 that
                    // gives 5 + 2 + 1 = 8.
                    int slot = highScores[0] * 2 + 1 + randomSlot * 2 + 1;
                    // Entry 10 starts at rest on the chosen slot, and entry 0 at the origin, both
                    // with state 0.
                    board.drawOrder[10] = 10;
                    board.positions[30] = highScores[slot] << 6;
                    slot++;
                    board.positions[31] = highScores[slot] << 6;
                    board.positions[32] = 0;
                    board.velocities[30] = 0;
                    board.velocities[31] = 0;
                    board.velocities[32] = 0;
                    board.pinStates[10] = 0;
                    board.drawOrder[0] = 0;
                    board.positions[0] = 0;
                    board.positions[1] = 0;
                    board.positions[2] = 0;
                    board.velocities[0] = 0;
                    board.velocities[1] = 0;
                    board.velocities[2] = 0;
                    board.pinStates[0] = 0;
                    // Only the puzzle's first throw gets a page, and the banner is drawn on it.
                    if (lastRow == 0) {
                        counters[4] = 1;
                        counters[2] = 1;
                    }
                } else if ((flags & 7) == 3) {
                    for (int pin = 1; pin < 11; pin++) {
                        board.drawOrder[pin] = pin;
                        resetEntry(pin);
                        board.positions[pin * 3] = board.pinLayout[(pin - 1) * 2] << 6;
                        board.positions[pin * 3 + 1] = board.pinLayout[(pin - 1) * 2 + 1] << 6;
                        if (((board.pinMask >> (pin - 1)) & 1) == 0) {
                            board.pinStates[pin] = board.pinStates[pin] & 0xff | 0x800;
                        }
                    }
                    board.drawOrder[0] = 0;
                    resetEntry(0);
                    // Even throws show pages. On the first throw, rounds 1, 2 and 4 get one banner
                    // page, while rounds 0 and 3 count four pages with the banner on page 3. Later
                    // even throws of rounds 0 and 3 count one page.
                    if ((lastRow & 1) == 0) {
                        state = 64;
                        if (lastRow == 0) {
                            if (((flags & 3840) >> 8) != 0 && ((flags & 3840) >> 8) != 3) {
                                counters[2] = 1;
                                counters[4] = counters[2];
                            } else {
                                counters[2] = 4;
                                counters[4] = counters[2] - 1;
                            }
                        } else if (((flags & 3840) >> 8) == 0 || ((flags & 3840) >> 8) == 3) {
                            counters[2] = 1;
                        }
                    } else {
                        // Odd throws skip the pages: round 2 goes straight to aiming, and other
                        // rounds go to state 84 with rollType 0.
                        if (((flags & 3840) >> 8) == 2) {
                            state = 65;
                            break;
                        }
                        board.rollType = 0;
                        state = 84;
                    }
                } else {
                    // Modes 0, 1 and 2 lay out the rack as mode 3 does, then route by lastRow.
                    for (int pin = 1; pin < 11; pin++) {
                        board.drawOrder[pin] = pin;
                        resetEntry(pin);
                        board.positions[pin * 3] = board.pinLayout[(pin - 1) * 2] << 6;
                        board.positions[pin * 3 + 1] = board.pinLayout[(pin - 1) * 2 + 1] << 6;
                        if (((board.pinMask >> (pin - 1)) & 1) == 0) {
                            board.pinStates[pin] = board.pinStates[pin] & 0xff | 0x800;
                        }
                    }
                    board.drawOrder[0] = 0;
                    resetEntry(0);
                    // Past 22, the throw goes to state 84 with rollType 1 if autoFire was set or
                    // frameScore[0] exceeds frameScore[1], and 0 otherwise.
                    if (lastRow > 22) {
                        if (autoFire || board.frameScore[0] > board.frameScore[1])
                            board.rollType = 1;
                        else
                            board.rollType = 0;
                        state = 84;
                        break;
                    } else if ((lastRow / 2) < 9) {
                        if ((lastRow & 1) != 0) {
                            if (currentPlayer == 1
                                && ((flags & 7) == 1 || (((flags & 7) == 2)
                                    && (((flags & 24) >> 3) == 0)))) {
                                state = 73;
                                break;
                            }
                            state = 65;
                            break;
                        }
                        state = 64;
                    } else if (lastRow == 18) {
                        state = 64;
                    } else {
                        if (currentPlayer == 1
                            && ((flags & 7) == 1 || (((flags & 7) == 2) && (((flags & 24) >> 3) == 0)))) {
                            state = 73;
                            break;
                        }
                        state = 65;
                        break;
                    }
                    // On the opening throw of mode 2 with count 0, player 0 who can afford
                    // optionCosts[0] gets an offer. Option 1 is preselected, gameOver marks the
                    // offer as open, and the page count and banner page are both set to 2.
                    if (lastRow == 0 && currentPlayer == 0 && (flags & 7) == 2
                        && ((flags & 24) >> 3) == 0 && money >= board.optionCosts[0]) {
                        if (cMIDlet.randomRange(0, 100) > -1) {
                            board.selectedOption = 1;
                            board.selectedIndex = 0;
                            board.gameOver = true;
                            counters[2] = 2;
                            counters[4] = counters[2];
                            board.setMessageIndex(259, false);
                        } else {
                            board.gameOver = false;
                        }
                    } else if (board.choiceState == -1
                        && currentPlayer == 0
                        && lastRow != 0
                        && ((flags & 7) == 0 || (((flags & 7) == 2) && (((flags & 24) >> 3) == 0)) || (flags & 7) == 1)) {
                        // Later throws of player 0 in modes 0, 1 or mode 2 with count 0, with no
                        // offer pending (choiceState -1), may get an offer when a random draw
                        // exceeds 85. If option 2 is affordable, the throw is before row 19 and
                        // strikeCount[0] is not positive, the offer is index 1 for draws below 75
                        // and index 2 otherwise. Else it is index 1 when optionCosts[1] is
                        // affordable.
                        if (cMIDlet.randomRange(0, 100) > 85) {
                            board.selectedIndex = -1;
                            if (lastRow <= 18 && board.strikeCount[0] <= 0
                                && money >= board.optionCosts[2]
                                && (!board.gameOver || money >= board.optionCosts[2] + board.optionCosts[0])) {
                                board.selectedIndex = cMIDlet.randomRange(0, 100) < 75 ? 1 : 2;
                            } else if (money >= board.optionCosts[1]) {
                                board.selectedIndex = 1;
                            }
                            // An offer opens the prompt on page 1 with selectedOption 1, which
                            // declines when confirmed.
                            if (board.selectedIndex >= 0) {
                                board.selectedOption = 1;
                                board.choiceState = 0;
                                counters[2] = 1;
                            }
                        }
                    } else if (board.choiceState > 0 && board.menuChoice >= 0) {
                        // An accepted option (choiceState above 0, menuChoice set) gets one page
                        // with the banner moved to 1, so page 0 draws the payout screen.
                        counters[2] = 1;
                        counters[4] = counters[2];
                    }
                    // On mode 1's first throw, player 0 gets tutorial pages whose count is
                    // lanePattern at levelData[0] and levelData[1] - 1, with the index never below
                    // 0.
                    if (currentPlayer == 0 && lastRow == 0 && (flags & 7) == 1) {
                        counters[2] =
                            board.lanePattern[levelData[0]][Math.max(0, levelData[1] - 1)];
                        counters[4] = counters[2];
                    }
                }

                // While bit 0x4000 of board.flags is clear, the aiming screens draw key labels.
                // The bit is set and saved once column is above 0 in modes 0 and 1.
                if ((board.flags & 0x4000) == 0) {
                    if ((flags & 7) == 0 || (flags & 7) == 1) {
                        if (column > 0) {
                            board.flags |= 0x4000;
                            board.saveOrLoad(true);
                        }
                    }
                }

                // Clears the overlay, arms the 5000-unit page timer and forces a full repaint
                // before the page loop.
                overlayColumn = -1;
                overlayRow = -1;
                deadline2 = t1Time + 5000L;
                needsRedraw = true;
                state = 64;
                // fall through
            case 64:
                // counters[1] is the page currently shown.
                if (keyStates[14] >= 0 && !paused) {
                    // counters[5] is set to 1 on the way to pause, so on return the page timer
                    // restarts with a full 5000 units.
                    if (counters[5] == 1) {
                        deadline2 = t1Time + 5000L;
                        counters[5] = 0;
                    }
                    // The yes/no prompt appears when page 1 is up with choiceState 0, or on page 0
                    // of the opening throw while the mode 2 offer is open.
                    if (((counters[1] == 1) && (board.choiceState == 0))
                        || ((counters[1] == 0) && lastRow == 0 && currentPlayer == 0
                            && board.gameOver)) {
                        board.setMessageIndex((board.menuChoice >= 0) ? 12 : 259, false);
                        // Key slots 1 and 2 flip selectedOption. Slot 5 confirms and turns the
                        // page at once (deadline 0). Confirming with selectedOption 1 withdraws
                        // the offer: choiceState and selectedIndex are reset and the opening offer
                        // is closed.
                        if (keyStates[1] >= 0 && keyStates[2] >= 0) {
                            if (keyStates[5] < 0) {
                                counters[1]++;
                                deadline2 = 0L;
                                if (board.selectedOption == 1) {
                                    board.choiceState = -1;
                                    board.selectedIndex = -1;
                                    if (lastRow == 0 && board.gameOver) {
                                        board.gameOver = false;
                                    }
                                }
                                needsRedraw = true;
                            }
                        } else {
                            board.selectedOption = board.selectedOption == 0 ? 1 : 0;
                            needsRedraw = true;
                        }
                        // The non-short-circuit & evaluates both flags; animTick cycles from 0 to
                        // 11 to animate the prompt.
                        if (frameTick & allowSkip) {
                            board.animTick++;
                            board.animTick %= 12;
                            needsRedraw = true;
                        }
                    } else if (t1Time > deadline2
                        || keyStates[5] < 0 || keyStates[3] < 0 || keyStates[4] < 0) {
                        // Other pages turn on timeout or on key slots 5, 3 or 4. With counters[2]
                        // = 4, the pages run from 0 to 4, and the trigger seen on page 4 leaves,
                        // to state 73 for a computer player and to aiming otherwise.
                        if (counters[1] >= counters[2]) {
                            if (currentPlayer == 1
                                && ((flags & 7) == 1 || (((flags & 7) == 2) && (((flags & 24) >> 3) == 0))))
                                state = 73;
                            else
                                state = 65;
                            // Before leaving, the ball image is sliced into slot 7 unless
                            // counters[3] says it is already there; a failed slice returns and is
                            // retried next frame.
                            if (counters[3] == 0) {
                                BowlingScreen.images[7] = null;
                                System.gc();
                                if (cMIDlet.sliceImage(packNames[0], 7, levelValues[currentPlayer]) < 0)
                                    return;
                            }
                            if (board.menuChoice >= 0)
                                board.choiceState = -127;
                            break;
                        }
                        counters[1]++;
                        deadline2 = t1Time + 5000L;
                        needsRedraw = true;
                    }

                    if (needsRedraw) {
                        screenGraphics.setClip(0, 0, 176, 208);
                        board.drawLane(offsetX, offsetY, 1);
                        board.drawBackground(true);
                        if ((flags & 7) == 4)
                            board.drawPinBars(false);
                        else
                            board.drawScene(false);
                        // The banner page draws a band, the figure frame for
                        // levelData[currentPlayer] and a title by mode: the retry number in mode
                        // 4, the frame number in mode 3 except round 2, the player name in mode 2,
                        // and otherwise the frame number with frames left.
                        if (counters[1] == counters[4]) {
                            screenGraphics.setClip(0, 0, 176, 208);
                            screenGraphics.setColor(10031513);
                            screenGraphics.fillRect(0, 94, 176, 15);
                            renderer.drawFrame(30, 86, sprites[5], 13, 0 + levelData[currentPlayer], 0);
                            board.setMessageIndex(-1, false);
                            if ((flags & 7) == 4) {
                                BowlingScreen.drawTextString(
                                    new StringBuffer().append(new String(board.textPak[232])).append(" ")
                                        .append(retries + 1).toString(),
                                    0, 0, 70, 100, 20);
                            } else if ((flags & 7) == 3
                                && ((flags & 7) != 3 || ((flags & 3840) >> 8) != 2)) {
                                BowlingScreen.drawTextString(
                                    new StringBuffer().append(new String(board.textPak[233])).append(" ")
                                        .append(column + 1).toString(),
                                    0, 0, 70, 100, 20);
                            } else if ((flags & 7) == 2) {
                                if (playerNames[currentPlayer] != null
                                    && playerNames[currentPlayer] != "UNASSIGNED") {
                                    BowlingScreen.drawTextString(playerNames[currentPlayer], 0, 0, 70, 100, 20);
                                } else {
                                    BowlingScreen.drawTextBytes(
                                        board.textPak[158 + levelData[currentPlayer]], 0, 0, 70, 100, 20);
                                }
                                board.setMessage(
                                    new StringBuffer().append(new String(board.textPak[231])).append(" ")
                                        .append(column + 1).toString(),
                                    false);
                            } else {
                                BowlingScreen.drawTextString(
                                    new StringBuffer().append(new String(board.textPak[231])).append(" ")
                                        .append(column + 1).toString(),
                                    0, 0, 70, 100, 20);
                                if ((flags & 7) != 3 || ((flags & 3840) >> 8) != 2) {
                                    // For column 0 to 8 the message counts 10 - column frames
                                    // left, so column 7 gives 3; from column 9 on, text 179 is
                                    // shown.
                                    if ((9 - column) > 0)
                                        board.setMessage(
                                            new StringBuffer()
                                                .append(10 - column)
                                                .append(" ")
                                                .append(new String(board.textPak[178]))
                                                .toString(),
                                            false);
                                    else
                                        board.setMessageIndex(179, false);
                                }
                            }
                        } else if ((flags & 7) == 3) {
                            // Mode 3 pages other than the banner: rounds 1, 2 and 4 show one fixed
                            // text, while rounds 0 and 3 step through frameBase texts and show the
                            // card from cardTable on the last page.
                            if (((flags & 3840) >> 8) != 0 && ((flags & 3840) >> 8) != 3) {
                                board.drawTextIndex(frameBase[(flags & 3840) >> 8] + 0, 1, 6, true);
                            } else if (counters[1] < counters[2] - 1) {
                                board.drawTextIndex(frameBase[(flags & 3840) >> 8] + counters[1], 1, 6, true);
                            } else {
                                board.drawMenuItem((flags & 3840) >> 8,
                                    spawnTable[cardTable[((flags & 3840) >> 8) == 0 ? 0 : 1][column][(flags & 61440) >> 12] * 6 + 3],
                                    0, true);
                            }
                        } else if ((flags & 7) == 1 && lastRow == 0 && currentPlayer == 0) {
                            int lineOffset = 0;
                            for (int i = 0; i < levelData[1] - 1; i++)
                                lineOffset += board.lanePattern[levelData[0]][i];
                            int lineIndex = lineOffset + counters[1];
                            System.out.println(new StringBuffer().append("j = ").append(lineIndex)
                                .toString());
                            // Odd pages pass levelData[0] and true, and even pages pass
                            // levelData[1] and false.
                            board.drawTextIndex((levelData[0] == 0 ? 50 : 64) + lineIndex, 1,
                                levelData[(counters[1] & 1) == 1 ? 0 : 1], (counters[1] & 1) == 1);
                        } else if ((flags & 7) == 4) {
                            board.drawTextIndex(240, 1, 6, true);
                        } else if (board.choiceState != 0
                            && (lastRow != 0 || currentPlayer != 0 || !board.gameOver)) {
                            // Outside the special modes, an accepted option draws the payout
                            // screen. An open offer (choiceState 0, or the opening offer) falls to
                            // the prize screen.
                            if (board.menuChoice >= 0 && board.choiceState > 0) {
                                board.drawPayoutScreen();
                            }
                        } else {
                            board.drawPrizeScreen();
                        }

                        // Breaking after a repaint leaves the ball-image load to a later frame
                        // without one.
                        board.drawScoreHud();
                        break;
                    }
                    // Loads the current player's ball image once per round; counters[3] = 1
                    // records that it is loaded.
                    if (counters[3] == 0) {
                        BowlingScreen.images[7] = null;
                        System.gc();
                        if (cMIDlet.sliceImage(packNames[0], 7, levelValues[currentPlayer]) < 0)
                            return;
                        counters[3] = 1;
                    }
                    break;
                }
                // On the pause path, counters[5] = 1 makes the page timer restart on return.
                counters[5] = 1;
                returnState = state;
                state = 86;
                return;
            // Aiming setup. counters[7] is the last frame of bank 7 cell 4, used by sub-mode 3.
            // counters[3] selects the sub-mode: 0 aim, 1 cursor, 2 ball shop, 3 animation, 4
            // payout notice, 5 prize offer. counters[9] tracks the hidden key sequence.
            case 65:
                counters[9] = 0;
                autoFire = false;
                inventoryOpen = false;
                renderer.setData(sprites[2]);
                renderer.setBank(7);
                renderer.setCell(4);
                counters[7] = renderer.getSpan() - 1;
                counters[8] = 0;

                // Modes other than 4 sort entries 0 to 10 for drawing before aiming.
                if ((flags & 7) != 4)
                    board.sortDrawOrder(0, 10);

                board.bottomY = 198;
                board.scrollX = 0;
                board.scrollSpeed = -10;

                counters[0] = 0;
                counters[3] = 0;
                board.setMessageIndex(169, false);
                // An accepted option starts in sub-mode 4, which shows the payout until fire is
                // pressed.
                if (board.choiceState > 0) {
                    if (board.menuChoice >= 0) {
                        counters[3] = 4;
                        board.setMessageIndex(12, false);
                    }
                } else if (board.choiceState == -1
                    && (lastRow & 1) == 1
                    && money >= board.optionCosts[3]
                    && (!board.gameOver || (money >= board.optionCosts[3] + board.optionCosts[0]))
                    && ((flags & 7) == 0 || (((flags & 7) == 2) && (((flags & 24) >> 3) == 0)) || (flags & 7) == 1)
                    && board.maybeTriggerMessage()) {
                    // On odd throws in modes 0, 1 or mode 2 with count 0, the prize offer opens
                    // when option 3 is affordable and maybeTriggerMessage returns true.
                    // optionCosts[0] is kept in reserve while the opening offer is open.
                    counters[3] = 5;
                    board.selectedOption = 1;
                    board.setMessageIndex(12, false);
                }

                // Sub-mode 1 starts its cursor at column - 2 and its player choice at the current
                // player. counters[5] is the browsed ball and counters[6] the ball whose image is
                // loaded.
                counters[4] = column - 2;
                counters[10] = currentPlayer;
                counters[5] = levelValues[currentPlayer];
                counters[6] = counters[5];
                overlayColumn = -1;
                overlayRow = -1;
                needsRedraw = true;
                state = 66;
                // fall through
            case 66:
                // Keys are handled unless paused, but the prize offer (sub-mode 5) keeps running
                // while paused. counters[2] = 1 is the drawLane argument and becomes 2 while the
                // bowler moves.
                if ((keyStates[14] >= 0) && (!paused || (counters[3] == 5))) {
                    counters[2] = 1;
                    switch (counters[3]) {
                        case 0:
                            needsRedraw = true;
                            if (inventoryOpen) {
                                // rack editing: each key toggles one pin
                                if (keyStates[6] < 0) {
                                    if (((board.pinMask >> 0) & 1) != 0)
                                        board.pinMask &= ~1;
                                    else
                                        board.pinMask |= 1;
                                } else if (keyStates[7] < 0) {
                                    if (((board.pinMask >> 1) & 1) != 0)
                                        board.pinMask &= ~2;
                                    else
                                        board.pinMask |= 2;
                                } else if (keyStates[1] < 0) {
                                    if (((board.pinMask >> 2) & 1) != 0)
                                        board.pinMask &= ~4;
                                    else
                                        board.pinMask |= 4;
                                } else if (keyStates[8] < 0) {
                                    if (((board.pinMask >> 3) & 1) != 0)
                                        board.pinMask &= ~8;
                                    else
                                        board.pinMask |= 8;
                                } else if (keyStates[3] < 0) {
                                    if (((board.pinMask >> 4) & 1) != 0)
                                        board.pinMask &= ~0x10;
                                    else
                                        board.pinMask |= 0x10;
                                } else if (keyStates[5] < 0) {
                                    if (((board.pinMask >> 5) & 1) != 0)
                                        board.pinMask &= ~0x20;
                                    else
                                        board.pinMask |= 0x20;
                                } else if (keyStates[4] < 0) {
                                    if (((board.pinMask >> 6) & 1) != 0)
                                        board.pinMask &= ~0x40;
                                    else
                                        board.pinMask |= 0x40;
                                } else if (keyStates[9] < 0) {
                                    if (((board.pinMask >> 7) & 1) != 0)
                                        board.pinMask &= ~0x80;
                                    else
                                        board.pinMask |= 0x80;
                                } else if (keyStates[2] < 0) {
                                    if (((board.pinMask >> 8) & 1) != 0)
                                        board.pinMask &= ~0x100;
                                    else
                                        board.pinMask |= 0x100;
                                } else if (keyStates[10] < 0) {
                                    if (((board.pinMask >> 9) & 1) != 0)
                                        board.pinMask &= ~0x200;
                                    else
                                        board.pinMask |= 0x200;
                                } else if (keyStates[12] < 0) {
                                    if (board.pinMask != 0)
                                        board.pinMask = 0;
                                    else
                                        board.pinMask = 1023;
                                } else if (keyStates[11] < 0) {
                                    inventoryOpen = false;
                                    counters[9] = 0;
                                    for (int pin = 1; pin < 11; pin++) {
                                        board.drawOrder[pin] = pin;
                                        board.positions[pin * 3] = board.pinLayout[(pin - 1) * 2] << 6;
                                        board.positions[pin * 3 + 1] = board.pinLayout[(pin - 1) * 2 + 1] << 6;
                                        board.positions[pin * 3 + 2] = 0;
                                        board.velocities[pin * 3] = 0;
                                        board.velocities[pin * 3 + 1] = 0;
                                        board.velocities[pin * 3 + 2] = 0;
                                        board.pinStates[pin] = 0;
                                        if (((board.pinMask >> (pin - 1)) & 1) == 0)
                                            board.pinStates[pin] = board.pinStates[pin] & 0xff | 0x800;
                                    }
                                }
                                break;
                            }

                            // counters[9] tracks a hidden key sequence
                            if (keyStates[5] < 0) {
                                // The sequence is slots 9, 5, 8 and then 5 or 6. The final 5 jumps
                                // to state 84 with autoFire, rollType 1, currentFrame 10 and
                                // pinMask 0, and column 5 in mode 3. Outside the sequence, fire
                                // starts the power meter (67).
                                if (counters[9] != 1) {
                                    if (counters[9] == 3) {
                                        autoFire = true;
                                        board.rollType = 1;
                                        board.currentFrame = 10;
                                        board.pinMask = 0;
                                        if ((flags & 7) == 3)
                                            column = 5;
                                        state = 84;
                                        return;
                                    }
                                    counters[9] = 0;
                                    state = 67;
                                    return;
                                }
                                counters[9]++;
                            } else if (keyStates[8] < 0) {
                                // Slot 8 advances the sequence from step 2. Otherwise it resets
                                // the sequence and, outside modes 3 and 4, opens sub-mode 1 with
                                // text 173.
                                if (counters[9] == 2)
                                    counters[9]++;
                                else {
                                    counters[9] = 0;
                                    if ((flags & 7) != 4 && (flags & 7) != 3) {
                                        counters[3] = 1;
                                        board.setMessageIndex(173, false);
                                    }
                                }
                            } else if (keyStates[9] < 0) {
                                // Slot 9 starts the sequence only from step 0; pressed at any
                                // other step, it resets it.
                                if (counters[9] == 0)
                                    counters[9]++;
                                else
                                    counters[9] = 0;
                            } else if (keyStates[7] < 0) {
                                // Slot 7 opens the ball shop with the current ball preselected,
                                // except in mode 2 and in mode 1 stages 3 and 4.
                                if ((flags & 7) != 2
                                    && ((flags & 7) != 1 || levelData[1] != 3 && levelData[1] != 4)) {
                                    counters[3] = 2;
                                    board.setMessageIndex(165, false);
                                    counters[5] = levelValues[currentPlayer];
                                    counters[6] = counters[5];
                                }
                                counters[9] = 0;
                            } else if (keyStates[3] > 0) {
                                // Positive slots 3 and 4 accelerate the bowler by 2 per frame up
                                // to 4 either way. A frame with none of the handled keys stops it.
                                counters[0] += 2;
                                if (counters[0] > 4)
                                    counters[0] = 4;
                                counters[2] = 2;
                                counters[9] = 0;
                            } else if (keyStates[4] > 0) {
                                counters[0] -= 2;
                                if (counters[0] < -4)
                                    counters[0] = -4;
                                counters[2] = 2;
                                counters[9] = 0;
                            } else if (keyStates[6] < 0) {
                                // Slot 6 at step 3 opens rack editing; at any other step it resets
                                // the sequence.
                                if (counters[9] == 3)
                                    inventoryOpen = true;
                                else
                                    counters[9] = 0;
                            } else if (counters[0] != 0)
                                counters[0] = 0;

                            // offsetX moves by the velocity and stops at plus or minus 65, where
                            // the velocity is zeroed; the ball follows at -offsetX, y 0.
                            offsetX += counters[0];
                            if (offsetX > 65) {
                                offsetX = 65;
                                counters[0] = 0;
                                counters[2] = 1;
                            } else if (offsetX < -65) {
                                offsetX = -65;
                                counters[0] = 0;
                                counters[2] = 1;
                            }
                            board.positions[0] = -offsetX;
                            board.positions[1] = 0;
                            break;
                        case 1:
                            // In the cursor sub-mode, a slot 3 or 4 state above 10 or from -9 to
                            // -1 moves counters[4]: slot 4 raises it up to 5 and slot 3 lowers it
                            // down to 0. Positive states are also recorded in keyHistory, and
                            // other values fall through to slots 1, 2, 5 and 8.
                            if (keyStates[3] <= 10 && (keyStates[3] >= 0 || keyStates[3] <= -10)) {
                                if (keyStates[4] <= 10 && (keyStates[4] >= 0 || keyStates[4] <= -10)) {
                                    // Slots 1 and 2 step counters[10] down to 0 or up to its
                                    // limit; slot 8 or 5 clears the keys and returns to aiming.
                                    if (keyStates[1] < 0 && counters[10] > 0) {
                                        counters[10]--;
                                        needsRedraw = true;
                                        break;
                                    }
                                    if (keyStates[2] < 0) {
                                        // The upper limit is the count field of flags, except in
                                        // mode 2 with count 0, where it is 1. For example, count 2
                                        // allows 0 to 2.
                                        if (counters[10] >= (flags & 24) >> 3
                                            && ((flags & 7) != 2 || (flags & 24) >> 3 != 0 || counters[10] >= 1)) {
                                            break;
                                        }
                                        counters[10]++;
                                        needsRedraw = true;
                                        break;
                                    }
                                    if (keyStates[8] >= 0 && keyStates[5] >= 0) {
                                        break;
                                    }
                                    counters[3] = 0;
                                    board.setMessageIndex(169, false);
                                    clearKeys();
                                    needsRedraw = true;
                                    break;
                                }
                                if (keyStates[4] > 0)
                                    keyHistory[4] = 1;
                                if (counters[4] < 5)
                                    counters[4]++;
                                needsRedraw = true;
                                break;
                            }
                            if (keyStates[3] > 0)
                                keyHistory[3] = 1;
                            if (counters[4] > 0)
                                counters[4]--;
                            needsRedraw = true;
                            break;
                        // In the ball shop, slots 1 and 2 browse from 0 to 10 and set the deadline
                        // to now, so the preview reloads on a later frame. Slot 7 leaves through
                        // the animation, first restoring the image of the ball actually held. Slot
                        // 5 picks the browsed ball.
                        case 2:
                            if (keyStates[1] < 0) {
                                counters[5]--;
                                if (counters[5] < 0)
                                    counters[5] = 0;
                                else {
                                    needsRedraw = true;
                                    deadline2 = t1Time + 0L;
                                }
                            } else if (keyStates[2] < 0) {
                                counters[5]++;
                                if (counters[5] > 10)
                                    counters[5] = 10;
                                else {
                                    needsRedraw = true;
                                    deadline2 = t1Time + 0L;
                                }
                            } else if (keyStates[7] < 0) {
                                counters[3] = 3;
                                counters[8] = 0;
                                needsRedraw = true;
                                if (levelValues[currentPlayer] != counters[5]) {
                                    BowlingScreen.images[7] = null;
                                    if (cMIDlet.sliceImage(packNames[0], 7, levelValues[currentPlayer]) < 0)
                                        return;
                                }
                            } else if (keyStates[5] < 0) {
                                // State 0 cannot be picked. State 1 is bought only when money
                                // exceeds the price (price 500 needs 501), then saved, sounded and
                                // marked owned. States 1 and 2 then become the player's ball.
                                if (itemStates[counters[5]] == 0)
                                    break;
                                if (itemStates[counters[5]] == 1) {
                                    if (board.payoutTable[counters[5]] >= money)
                                        break;
                                    money -= board.payoutTable[counters[5]];
                                    itemStates[counters[5]] = 2;
                                    board.saveOrLoad(true);
                                    cMIDlet.playSound(7, 1, 100, 0);
                                }
                                System.gc();
                                if (levelValues[currentPlayer] != counters[5])
                                    levelValues[currentPlayer] = counters[5];

                                counters[3] = 3;
                                counters[8] = 0;
                            }
                            // When the browsed ball differs from the loaded preview and the
                            // deadline has passed, its image is sliced into slot 7 and the hint
                            // matches its state: 168 unavailable, 167 for sale, 165 owned.
                            if ((counters[6] != counters[5])
                                && (t1Time > deadline2)) {
                                BowlingScreen.images[7] = null;
                                if (cMIDlet.sliceImage(packNames[0], 7, counters[5]) < 0)
                                    return;
                                System.gc();
                                clearKeys();
                                counters[6] = counters[5];
                                needsRedraw = true;
                                switch (itemStates[counters[5]]) {
                                    case 0:
                                        board.setMessageIndex(168, false);
                                        break;
                                    case 1:
                                        board.setMessageIndex(167, false);
                                        break;
                                    case 2:
                                        board.setMessageIndex(165, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // Plays bank 7 cell 4 one frame per tick up to counters[7], then returns
                        // to aiming on the next tick.
                        case 3:
                            if (counters[8] < counters[7]) {
                                if (frameTick) {
                                    counters[8]++;
                                    needsRedraw = true;
                                }
                                break;
                            }
                            if (frameTick) {
                                counters[3] = 0;
                                needsRedraw = true;
                                board.setMessageIndex(169, false);
                            }
                            break;
                        // The payout notice waits for fire, then sets choiceState to -127 and
                        // returns to aiming.
                        case 4:
                            if (keyStates[5] < 0) {
                                counters[3] = 0;
                                board.setMessageIndex(169, false);
                                needsRedraw = true;
                                board.choiceState = -127;
                            }
                            break;
                        // In the prize offer, slots 1 and 2 flip the choice. Fire keeps the offer
                        // with choiceState 0, or withdraws it with -1 when selectedOption is 1,
                        // and aiming resumes.
                        case 5:
                            if (keyStates[5] < 0) {
                                if (board.selectedOption == 1)
                                    board.choiceState = -1;
                                else
                                    board.choiceState = 0;

                                counters[3] = 0;
                                board.setMessageIndex(169, false);
                                needsRedraw = true;
                            } else if ((keyStates[1] < 0) || (keyStates[2] < 0)) {
                                board.selectedOption = board.selectedOption == 0 ? 1 : 0;
                                needsRedraw = true;
                            }
                            if (frameTick & allowSkip) {
                                board.animTick++;
                                board.animTick %= 12;
                                needsRedraw = true;
                            }
                            break;
                        default:
                            break;
                    }
                    // Redraws lane, background and rack (pin bars in mode 4), then the layer of
                    // the active sub-mode.
                    if (needsRedraw) {
                        screenGraphics.setClip(0, 0, 176, 208);
                        board.drawLane(offsetX, offsetY, counters[2]);

                        screenGraphics.setClip(0, 0, 176, 208);
                        board.drawBackground(counters[3] == 0);
                        if ((flags & 7) == 4)
                            board.drawPinBars(false);
                        else
                            board.drawScene(false);

                        switch (counters[3]) {
                            case 0:
                                screenGraphics.setClip(0, 0, 176, 202);
                                // Projects the ball's lane position to the screen and adds the
                                // sway, each term rounded from 1/64 units with + 32 >> 6.
                                board.projectPoint(board.positions[0], board.positions[1], 0);
                                renderer.drawFrame(board.screenX + (2 * cMIDlet.sine(5 * swayPhase) + 32 >> 6),
                                    board.screenY + 2 + (2 * cMIDlet.cosine(5 * swayPhase) + 32 >> 6),
                                    sprites[2], 7, 3, 0);

                                // Key hints are drawn until bit 0x4000 has been set.
                                if ((board.flags & 0x4000) == 0) {
                                    if ((flags & 7) == 0 || (flags & 7) == 1) {
                                        board.drawLeftLabel(5, 120, "4");
                                        board.drawRightLabel(171, 120, "6");
                                    }
                                }
                                break;
                            case 1:
                                // drawPinsAndBalls returns the cursor value it keeps, which
                                // replaces counters[4].
                                counters[4] = board.drawPinsAndBalls(counters[10], 74, counters[4],
                                    true, true);
                                break;
                            case 2:
                                screenGraphics.setClip(0, 0, 176, 202);
                                BowlingScreen.drawTextString(
                                    new StringBuffer()
                                        .append(new String(board.textPak[32])).append(money).toString(),
                                    1, 1, 88, 198, 33);
                                // WAIT is shown until the browsed ball's preview is loaded. Frames
                                // 14 and 15 appear only when browsing further down or up is
                                // possible, and the weight reads counters[5] + 6, so 10 shows 16
                                // LBS.
                                if (counters[6] != counters[5]) {
                                    BowlingScreen.drawTextString("WAIT", 1, 0, 68, 158, 17);
                                } else {
                                    renderer.drawFrame(68, 158, sprites[2], 7, 5, 0);
                                    switch (itemStates[counters[5]]) {
                                        case 0:
                                            renderer.drawFrame(68, 158, sprites[1], 9, 20, 0);
                                            break;
                                        case 1:
                                            BowlingScreen.drawTextString(
                                                new StringBuffer().append("$").append(
                                                    board.payoutTable[counters[5]]).toString(),
                                                1, 1, 68, 160, 17);
                                            break;
                                        case 2:
                                            renderer.drawFrame(68, 158, sprites[1], 9, 19, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (counters[5] > 0)
                                    renderer.drawFrame(114, 151, sprites[1], 9, 14, 0);
                                if (counters[5] < 10)
                                    renderer.drawFrame(114, 168, sprites[1], 9, 15, 0);
                                BowlingScreen.drawTextString(
                                    new StringBuffer().append(counters[5] + 6).append(" LBS").toString(),
                                    0, 0, 128, 158, 24);
                                break;
                            case 3:
                                screenGraphics.setClip(0, 0, 176, 202);
                                board.projectPoint(board.positions[0], board.positions[1], 0);
                                renderer.drawFrame(board.screenX, board.screenY, sprites[2], 7, 4,
                                    counters[8]);
                                break;
                            case 4:
                                board.drawPayoutScreen();
                                break;
                            case 5:
                                board.drawPrizeScreen();
                                break;
                            default:
                                break;
                        }
                    }
                    // When drawScoreHud returns true, the hint rotates. In aiming, 169 alternates
                    // with 170, 171 or 172 depending on mode. In the shop, 165 leads to 166, which
                    // goes back to 165, or to 168 for an unavailable ball.
                    if (board.drawScoreHud()) {
                        if (counters[3] == 0) {
                            if (board.textIndex != 169)
                                board.setMessageIndex(169, false);
                            else if ((flags & 7) != 2
                                && ((flags & 7) != 1 || levelData[1] != 3 && levelData[1] != 4)) {
                                if ((flags & 7) != 3 && (flags & 7) != 4)
                                    board.setMessageIndex(170, false);
                                else
                                    board.setMessageIndex(172, false);
                            } else
                                board.setMessageIndex(171, false);
                        } else if (counters[3] == 2) {
                            switch (board.textIndex) {
                                case 165:
                                    board.setMessageIndex(166, false);
                                    break;
                                case 166:
                                    if (itemStates[counters[5]] == 0)
                                        board.setMessageIndex(168, false);
                                    else
                                        board.setMessageIndex(165, false);
                                    break;
                                case 168:
                                    board.setMessageIndex(166, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                // On the pause path, resuming lands in state 66 with the sub-mode and counters
                // intact.
                returnState = state;
                state = 86;
                return;
            // Power meter setup: counters[0] is the meter value, counters[2] its step of 5 either
            // way, and counters[1] the maximum, taken from the height of cell 9 part 0.
            // counters[3] lowers the ball 4 pixels a frame to 16.
            case 67:
                counters[3] = 0;
                counters[0] = 0;
                counters[2] = 5;
                renderer.setData(sprites[1]);
                renderer.setCell(9);
                renderer.seekPart(0);
                counters[1] = renderer.height;
                board.setMessageIndex(174, false);
                needsRedraw = true;
                state = 68;
                // fall through
            case 68:
                if (keyStates[14] >= 0 && !paused) {
                    // A positive slot 5 state fires. Values up to 89 go to the direction meter
                    // with progress scaled by 64/89, so 80 gives 57 and sets inTargetZone.
                    // Anything above 89 overcharges: the direction step is skipped, and a fixed
                    // (±128, 64) vector is used on the ball's side, with a shake and vibration.
                    if (keyStates[5] > 0) {
                        if (counters[0] <= 89 && counters[0] > 79)
                            inTargetZone = true;
                        else
                            inTargetZone = false;
                        progress = (counters[0] << 6) / 89;
                        if (counters[0] <= 89) {
                            state = 69;
                            break;
                        }
                        if (board.positions[0] >= 0)
                            cellWidth = 128;
                        else
                            cellWidth = -128;
                        cellHeight = 64;
                        state = 71;
                        board.setMessageIndex(-1, false);
                        vibrate(2, 500);
                        board.startShake(true, true, 5);
                        break;
                    }
                    // Slot 13 cancels back to aiming, where state 65 resets the sub-mode counters.
                    if (keyStates[13] < 0) {
                        state = 65;
                        break;
                    }
                    // Each tick moves the meter 5 and reverses at the ends; with a maximum of 100
                    // it runs 0, 5 … 100, 95 … 0, 5.
                    if (frameTick) {
                        counters[0] += counters[2];
                        if (counters[0] >= counters[1]) {
                            counters[0] = counters[1];
                            counters[2] = -5;
                        } else if (counters[0] <= 0) {
                            counters[0] = 0;
                            counters[2] = 5;
                        }
                    }
                    if (counters[3] < 16) {
                        counters[3] += 4;
                        needsRedraw = true;
                    }
                    if (needsRedraw) {
                        board.drawLane(offsetX, offsetY, 1);
                        board.drawBackground(true);
                        if ((flags & 7) == 4)
                            board.drawPinBars(false);
                        else
                            board.drawScene(false);
                        board.projectPoint(board.positions[0], board.positions[1], 0);
                        renderer.drawFrame(board.screenX, board.screenY + counters[3], sprites[2],
                            7, 3, 0);
                        BowlingScreen.drawTextBytes(board.textPak[3], 0, 0, 8, 189, 20);
                        board.drawScoreHud();
                    }
                    // The meter overlay is drawn every frame, even when the scene is not
                    // repainted.
                    board.drawBallOverlay(counters[0], false, false);
                    break;
                }
                returnState = state;
                state = 86;
                return;
            // Direction meter setup: counters[3] is the swing speed, 3 + progress * 3 / 64, so
            // progress 57 swings 5 per tick. counters[2] is the swing position from 0 to 64,
            // starting near one end chosen at random.
            case 69: {
                counters[3] = 3 + progress * 3 / 64;
                if (cMIDlet.randomRange(0, 100) > 50)
                    counters[2] = 64 - counters[3];
                else
                    counters[2] = counters[3];
                // counters[8] is the ball sprite height where the trail starts. counters[10] to
                // counters[12] are the trail part heights plus one for cells 6 to 8, counters[9]
                // is their sum and counters[17] the widest part. counters[15] and counters[16]
                // start the trail's x span at 88.
                counters[5] = 1;
                counters[7] = 0;
                renderer.setData(sprites[2]);
                renderer.setCell(3);
                renderer.seekPart(0);
                counters[8] = renderer.height;
                counters[9] = 0;
                renderer.setData(sprites[1]);
                for (int part = 0; part < 3; part++) {
                    renderer.setCell(6 + part);
                    renderer.seekPart(0);
                    counters[10 + part] = renderer.height + 1;
                    counters[9] += counters[10 + part];
                    counters[17] = Math.max(counters[17], renderer.width);
                }
                counters[16] = 88;
                counters[15] = 88;
                // The hint deadline is 500 units away, and counters[13] latches the first fire
                // press.
                deadline2 = t1Time + 500L;
                counters[14] = 0;
                board.setMessageIndex(175, false);
                counters[13] = 0;
                needsRedraw = true;
                state = 70;
                // The target x blends 165 and -165 by counters[2] / 64 (0 gives 165, 32 gives 0,
                // 64 gives -165), minus the ball's x; y is 1700 minus the ball's y. The vector is
                // divided by curveLookup of its squared length and scaled by 64, with x also times
                // spanCount.
                cellWidth = (-165 * counters[2] + (64 - counters[2]) * 165 + 32 >> 6) - board.positions[0];
                cellHeight = 1700 - board.positions[1];
                int length = cMIDlet.curveLookup(cMIDlet.sumOfSquares(cellWidth, cellHeight));
                cellWidth *= board.spanCount;
                cellWidth = (cellWidth << 6) / length;
                cellHeight = (cellHeight << 6) / length;
            }
                // fall through
            case 70:
                if (keyStates[14] >= 0 && !paused) {
                    // Fire must be seen negative and then positive, so a key still held from the
                    // power meter does not release the ball.
                    if (counters[13] == 0 && keyStates[5] < 0)
                        counters[13] = 1;
                    if (keyStates[5] > 0 && counters[13] == 1) {
                        state = 71;
                        return;
                    }
                    // counters[5] = 1 is the drawLane argument here. The swing reverses once
                    // counters[2] passes 64 or reaches 0, so a value slightly above 64 can last
                    // one tick.
                    if (frameTick) {
                        counters[5] = 1;
                        counters[2] += counters[3];
                        if (counters[2] > 64)
                            counters[3] *= -1;
                        else if (counters[2] <= 0)
                            counters[3] *= -1;
                    }
                    // The direction is recomputed only when the swing moved or a repaint is due;
                    // counters[7] advances the trail animation.
                    if (frameTick || needsRedraw) {
                        cellWidth = (-165 * counters[2] + (64 - counters[2]) * 165 + 32 >> 6) - board.positions[0];
                        cellHeight = 1700 - board.positions[1];
                        int length = cMIDlet.curveLookup(cMIDlet.sumOfSquares(cellWidth, cellHeight));
                        cellWidth *= board.spanCount;
                        cellWidth = (cellWidth << 6) / length;
                        cellHeight = (cellHeight << 6) / length;
                        if (allowSkip)
                            counters[7]++;
                    }

                    // The trail starts at the ball's screen point and ends at the point 1820 lane
                    // units along the direction. The step per row is their difference in 1/64
                    // pixels over laneDrawHeight, and the trail begins counters[8] steps along.
                    board.projectPoint(board.positions[0], board.positions[1], 0);
                    int startX = board.screenX;
                    int startY = board.screenY;
                    board.projectPoint(board.positions[0] + (1820 * cellWidth / board.spanCount + 32 >> 6),
                        board.positions[1] + (1820 * cellHeight + 32 >> 6), 0);
                    int stepX = (board.screenX - startX << 6) / board.laneDrawHeight;
                    int stepY = (board.screenY - startY << 6) / board.laneDrawHeight;
                    int trailX = (startX << 6) + counters[8] * stepX;
                    int trailY = (startY << 6) + counters[8] * stepY;
                    // Without a full repaint, only a clip rectangle is redrawn: the trail's x span
                    // from the previous frame, widened by half the widest part, with the trail's
                    // height.
                    if (needsRedraw) {
                        screenGraphics.setClip(0, 0, 176, 208);
                    } else {
                        screenGraphics.setClip(counters[15] - counters[17] / 2,
                            (trailY + counters[9] * stepY + 32 >> 6) + 16 + 1,
                            counters[16] + counters[17] / 2 - (counters[15] - counters[17] / 2),
                            counters[9]);
                    }
                    board.drawLane(offsetX, offsetY, counters[5]);

                    if (needsRedraw) {
                        board.drawBackground(false);
                        if ((flags & 7) == 4)
                            board.drawPinBars(false);
                        else
                            board.drawScene(false);
                    } else if ((flags & 7) == 4)
                        board.drawPinBars(false);
                    screenGraphics.setClip(0, 0, 176, 208);

                    // Draws the trail parts from cell 8 down to cell 6, each after the previous
                    // part's height in steps, and widens counters[15] and counters[16] to the x
                    // range covered, for the next frame's clip.
                    int distance = 0;
                    for (int part = 0; part < 3; part++) {
                        counters[7] = renderer.drawFrame(trailX + distance * stepX + 32 >> 6,
                            (trailY + distance * stepY + 32 >> 6) + 16, sprites[1], 9, 8 - part,
                            counters[7]);
                        distance += counters[12 - part];
                        if (counters[15] > trailX + distance * stepX + 32 >> 6)
                            counters[15] = trailX + distance * stepX + 32 >> 6;
                        if (counters[16] < trailX + distance * stepX + 32 >> 6)
                            counters[16] = trailX + distance * stepX + 32 >> 6;
                    }

                    // The ball and the centre key hint are drawn only on full repaints.
                    if (needsRedraw) {
                        renderer.drawFrame(startX, startY + 16, sprites[2], 7, 3, 0);
                        if ((board.flags & 0x4000) == 0) {
                            if ((flags & 7) == 0 || (flags & 7) == 1)
                                board.drawCenterLabel(64, 163, "5");
                        }
                        board.drawScoreHud();
                    }

                    // Once the 500-unit deadline has passed, the meter frame jumps to the last
                    // frame of its animation a single time, and a full repaint follows.
                    if ((counters[14] == 0) && (t1Time > deadline2)) {
                        counters[14] = 1;
                        board.meterFrame = board.spriteFrameCount - 1;
                        needsRedraw = true;
                    }
                    board.drawBallOverlay(counters[0], true, t1Time < deadline2);
                    break;
                }
                returnState = state;
                state = 86;
                return;
            // Roll setup: counters[0] is the last release frame and counters[1] the current one.
            // counters[2] and counters[3] are the frame counts for pins and the rolling ball.
            // Positions become fixed point with 6 fractional bits.
            case 71:
                renderer.setData(sprites[2]);
                renderer.setBank(7);
                renderer.setCell(2);
                counters[0] = renderer.getSpan() - 1;
                counters[1] = 0;
                renderer.setData(sprites[2]);
                renderer.setCell(0);
                counters[2] = renderer.getSpan();
                renderer.setData(sprites[1]);
                renderer.setCell(0);
                counters[3] = renderer.getSpan() - 1;
                counters[6] = 0;
                counters[5] = 0;
                counters[7] = 0;
                counters[4] = 0;
                board.positions[0] <<= 6;
                board.positions[1] <<= 6;
                board.positions[2] = 0;
                // Speed is 1100 plus 900 * progress / 64, times the direction, rounded and
                // doubled. Progress 64 with a straight direction (x 0, y 64) gives 2 * 2000 = 4000
                // per tick along y.
                board.velocities[0] = 2 * ((1100 + (900 * progress + 32 >> 6)) * cellWidth / board.spanCount + 32 >> 6);
                board.velocities[1] = 2 * ((1100 + (900 * progress + 32 >> 6)) * cellHeight + 32 >> 6);
                board.velocities[2] = 0;
                counters[9] = 0;
                // Throws below full power show text 176; a full-power throw clears the message.
                if (progress < 64)
                    board.setMessageIndex(176, false);
                else
                    board.setMessageIndex(-1, false);
                counters[10] = 0;
                counters[11] = 0;
                state = 72;
                // fall through
            case 72:
                if (keyStates[14] >= 0 && !paused) {
                    if (counters[10] == 0 && keyStates[5] < 0)
                        counters[10] = 1;
                    // The release animation plays first, one frame per tick, with sound 9 on its
                    // last frame; the ball does not move until it ends.
                    if (counters[1] < counters[0]) {
                        if (frameTick) {
                            counters[1]++;
                            needsRedraw = true;
                            if (counters[1] >= counters[0]) {
                                cMIDlet.playSound(9, 1, 100, 0);
                            }
                        }
                        if (needsRedraw) {
                            board.drawLane(offsetX, offsetY, 1);
                            board.drawBackground(true);
                            if ((flags & 7) == 4)
                                board.drawPinBars(false);
                            else
                                board.drawScene(false);
                            board.projectPoint(board.positions[0] + 32 >> 6, board.positions[1] + 32 >> 6, 0);
                            renderer.drawFrame(board.screenX, board.screenY + 16, sprites[2],
                                7, 2, counters[1]);
                            board.drawScoreHud();
                        }
                        break;
                    }
                    if (frameTick) {
                        // Past y 1133, spin bends the ball. Power is at least 16, and spin = (10 +
                        // power * 10 / 64) * counters[4] / power, so power 64 with counters[4] 12
                        // gives 3. Outside mode 2 this is scaled by (15 - ball) / 10, and twice
                        // the result is added to the sideways speed.
                        if (board.pendingRequest)
                            board.updateShake();
                        if (board.positions[1] > 1133 && counters[4] != 0) {
                            int power = progress < 16 ? 16 : progress;
                            int spin = (10 + power * 10 / 64) * counters[4] / power;
                            if ((flags & 7) != 2)
                                spin = (15 - levelValues[currentPlayer]) * spin / 10;
                            board.velocities[0] += 2 * spin;
                        }
                        board.positions[0] += board.velocities[0];
                        board.positions[1] += board.velocities[1];
                        // Past y 1624 in whole units, the roll ends in state 80.
                        if (board.positions[1] + 32 >> 6 > 1624)
                            state = 80;
                        needsRedraw = true;
                    }
                    // While the ball is on the lane, counters[6] advances the ball animation by 1
                    // per tick, or by 2 when spin is set.
                    if (counters[9] == 0) {
                        if (frameTick && allowSkip) {
                            if (counters[4] == 0)
                                counters[6]++;
                            else
                                counters[6] += 2;
                        }
                        // Steering works only up to progress 64. A positive slot 3 or 4 adds 1 to
                        // the spin, and a state of -1 or -2 adds 2, only while the spin is zero or
                        // already that way; the spin is clamped to ±12.
                        if (progress <= 64) {
                            if (keyStates[3] > 0 && counters[4] <= 0)
                                counters[4]--;
                            else if (keyStates[4] > 0 && counters[4] >= 0)
                                counters[4]++;
                            if (keyStates[3] < 0 && keyStates[3] > -3 && counters[4] <= 0)
                                counters[4] -= 2;
                            else if (keyStates[4] < 0 && keyStates[4] > -3 && counters[4] >= 0)
                                counters[4] += 2;
                        }
                        if (counters[4] > 12)
                            counters[4] = 12;
                        if (counters[4] < -12)
                            counters[4] = -12;

                        // ball left the lane into the gutter
                        if (Math.abs(board.positions[0]) > board.perspectiveNear << 6) {
                            // The ball drops: sideways speed stops and velocities[2] becomes 5,
                            // with vibration, sound 11, message 20, and a shake unless at full
                            // power.
                            counters[9] = 1;
                            board.velocities[0] = 0;
                            board.velocities[2] = 5;
                            vibrate(2, 200);
                            if (progress < 64) {
                                board.startShake(true, true, 3);
                            }
                            cMIDlet.playSound(11, 1, 100, 0);
                            board.setMessageIndex(20, false);
                        }
                    } else {
                        // In the gutter, the side icon slides right 3 pixels per frame, spin
                        // decays toward ±1, and x eases a third of the way per frame toward
                        // perspectiveNear + 13 on its side. Fire skips ahead to y 105600, which is
                        // 1650 << 6.
                        counters[5] += 3;
                        if (counters[4] > 1)
                            counters[4]--;
                        else if (counters[4] < -1)
                            counters[4]++;
                        if (board.positions[0] < 0)
                            board.positions[0] =
                                (2 * board.positions[0] + (-board.perspectiveNear - 13 << 6)) / 3;
                        else
                            board.positions[0] =
                                (2 * board.positions[0] + (board.perspectiveNear + 13 << 6)) / 3;
                        board.velocities[0] = 0;
                        if (keyStates[5] < 0) {
                            state = 80;
                            board.positions[1] = 105600;
                        }
                    }

                    if (needsRedraw) {
                        board.drawLane(offsetX, offsetY, 1);
                        board.drawBackground(true);
                        // The pin frame is counters[2] times y / 1650, capped at the last frame.
                        // The ball frame uses counters[3] the same way plus an edge shift of 6 - 6
                        // * (65 - |x|) / 65, so x 39 adds 4; the sum is capped too.
                        int pinFrame = counters[2] * (board.positions[1] + 32 >> 6) / 1650;
                        if (pinFrame >= counters[2])
                            pinFrame = counters[2] - 1;
                        int ballFrame = -1;
                        if (counters[9] == 0) {
                            ballFrame = counters[3] * (board.positions[1] + 32 >> 6) / 1650;
                            int edgeShift = 6 - 6 * (65 - Math.abs(board.positions[0] + 32 >> 6)) / 65;
                            if (edgeShift > 0)
                                ballFrame += edgeShift;
                            if (ballFrame >= counters[3])
                                ballFrame = counters[3] - 1;
                        }
                        // In mode 4, drawPinBars(true) returning true ends the roll early in state
                        // 82.
                        if ((flags & 7) == 4) {
                            overlayColumn = 0;
                            overlayRow = pinFrame;
                            if (board.drawPinBars(true))
                                state = 82;
                        } else {
                            overlayColumn = 0;
                            overlayRow = pinFrame;
                            board.drawLaneObjects(false, 0, ballFrame);
                        }
                        screenGraphics.setClip(0, 0, 176, 208);
                        // The side icon at 152 + counters[5] shows frame 4, 3 or 5 for negative,
                        // zero or positive spin.
                        counters[6] = renderer.drawFrame(152 + counters[5], 120, sprites[1], 9,
                            counters[4] < 0 ? 4 : counters[4] == 0 ? 3 : 5, counters[6]);
                        board.drawScoreHud();
                    }
                    // At progress 64 or more, counters[11] grows 4 per tick. Past 20, a white band
                    // grows to 12 pixels either side of y 104, with a black band 3 pixels smaller
                    // inside except while the excess is 12 to 16. Text 242 appears once the excess
                    // passes 16.
                    if (frameTick && progress >= 64) {
                        counters[11] += 4;
                    }
                    if (counters[11] > 20) {
                        int halfHeight = Math.min(12, counters[11] - 20);
                        screenGraphics.setClip(0, 0, 176, 208);
                        screenGraphics.setColor(16777215);
                        screenGraphics.fillRect(0, 104 - halfHeight, 176, 2 * halfHeight);
                        if (counters[11] - 20 < 12 || counters[11] - 20 > 16) {
                            screenGraphics.setColor(0);
                            halfHeight -= 3;
                            screenGraphics.fillRect(0, 104 - halfHeight, 176, 2 * halfHeight);
                        }
                        if (counters[11] - 20 > 16) {
                            BowlingScreen.drawTextBytes(board.textPak[242], 0, 0, 88, 107, 3);
                        }
                    }
                    break;
                }
                returnState = state;
                state = 86;
                return;
            case 73: {
                // computer player picks its throw
                dragging = false;
                // Power is drawn between 20 + 13 * level and the larger of 89 and 95 - 2 * level.
                // Level 2 gives 46 to 91, so values above 89 overcharge.
                int minPower = 20 + difficultyLevel * 13;
                int maxPower = Math.max(89, 95 - difficultyLevel * 2);
                counters[3] = cMIDlet.randomRange(minPower, maxPower);
                // With none of pinMask bits 2, 5, 8 and 9 set, the start offset is drawn from 0 to
                // 65 / (level / 2 + 1). With none of bits 1, 3, 6 and 7 set, it comes from the
                // mirrored negative range, and otherwise from both. Level 2 gives a half-width of
                // 32.
                if ((board.pinMask & 0x324) == 0) {
                    counters[1] = cMIDlet.randomRange(0, 65 / (difficultyLevel / 2 + 1));
                } else if ((board.pinMask & 0xca) == 0) {
                    counters[1] = cMIDlet.randomRange(-65 / (difficultyLevel / 2 + 1), 0);
                } else {
                    counters[1] = cMIDlet.randomRange(-65 / (difficultyLevel / 2 + 1),
                        65 / (difficultyLevel / 2 + 1));
                }
                // The ball starts at x -counters[1], the offset that state 75 later walks offsetX
                // toward.
                board.positions[0] = -counters[1];
                board.positions[1] = 0;
                // The aim spread shrinks by 12 per level and is halved on odd throws; level 3
                // gives up to 29 either way, or 14 on an odd throw.
                int targetPin = board.firstStandingPin();
                int spread = cMIDlet.randomRange(-(65 - difficultyLevel * 12), 65 - difficultyLevel * 12)
                    / ((lastRow & 1) + 1);
                // When frameScore[0] is at least 15 above frameScore[1], the spread halves and
                // power is nudged: down 5 if above 89, up 10 if below 75.
                if (board.frameScore[0] >= board.frameScore[1] + 15) {
                    spread /= 2;
                    if (counters[3] > 89)
                        counters[3] -= 5;
                    else if (counters[3] < 75)
                        counters[3] += 10;
                }
                // Odd throws cap power at 89, so they never overcharge.
                if ((lastRow & 1) == 1)
                    counters[3] = Math.min(89, counters[3]);
                // The direction runs from the ball to the target pin's pinLayout x plus the
                // spread, and 1820 down the lane.
                cellWidth = board.pinLayout[targetPin * 2] - board.positions[0] + spread;
                cellHeight = 1820 - board.positions[1];
                // Above level 2 on even throws, a hook of 0 to 3 is stored in counters[2] with the
                // sign opposite to the aim, and the aim is pushed that much further out.
                if (difficultyLevel > 2 && (lastRow & 1) == 0) {
                    counters[2] = cMIDlet.randomRange(0, 4) * (cellWidth > 0 ? -1 : 1);
                    cellWidth += counters[2] * -1;
                } else
                    counters[2] = 0;

                // Normalised like the player's direction: divided by curveLookup of the squared
                // length, scaled by 64, with x times spanCount.
                int length = cMIDlet.curveLookup(cMIDlet.sumOfSquares(cellWidth, cellHeight));
                cellWidth *= board.spanCount;
                cellWidth = (cellWidth << 6) / length;
                cellHeight = (cellHeight << 6) / length;

                // inTargetZone and progress follow the same 80-to-89 and 64/89 rules as a human
                // throw.
                if (counters[3] <= 89 && counters[3] > 79)
                    inTargetZone = true;
                else
                    inTargetZone = false;

                progress = (counters[3] << 6) / 89;

                // An overcharged computer throw gets the same fixed (±128, 64) direction as the
                // player's.
                if (counters[3] > 89) {
                    if (board.positions[0] >= 0)
                        cellWidth = 128;
                    else
                        cellWidth = -128;
                    cellHeight = 64;
                    state = 71;
                }
                board.setMessageIndex(164, false);
                state = 74;
            }
                // fall through
            case 74:
                // Computer approach setup: counters[8] is the last release frame, counters[10] the
                // camera y to glide back from, and counters[5] and counters[6] the walking
                // velocity.
                renderer.setData(sprites[2]);
                renderer.setBank(7);
                renderer.setCell(2);
                counters[8] = renderer.getSpan() - 1;
                counters[9] = 0;
                board.bottomY = 198;
                board.scrollX = 0;
                board.scrollSpeed = -10;
                counters[10] = offsetY;
                counters[5] = 0;
                counters[6] = 0;
                counters[4] = 0;
                overlayColumn = -1;
                overlayRow = -1;
                needsRedraw = true;
                state = 75;
                // fall through
            case 75:
                // The computer walks offsetX toward counters[1], changing its speed by 1 per tick
                // up to 15, and stops within 15 of the target. counters[7] = 2 is the drawLane
                // argument while it moves.
                if (keyStates[14] >= 0 && !paused) {
                    if (keyStates[5] >= 0 && !dragging) {
                        if (frameTick & allowSkip) {
                            if (offsetX < counters[1] - 15) {
                                counters[5]++;
                                if (counters[5] > 15)
                                    counters[5] = 15;
                                counters[7] = 2;
                                needsRedraw = true;
                            } else {
                                if (offsetX <= counters[1] + 15) {
                                    state = 76;
                                    break;
                                }
                                counters[5]--;
                                if (counters[5] < -15)
                                    counters[5] = -15;
                                counters[7] = 2;
                                needsRedraw = true;
                            }
                        }

                        // The limits match the player's: ±65 sideways, and from -50 to laneLength
                        // along the lane.
                        offsetX += counters[5];
                        if (offsetX > 65) {
                            offsetX = 65;
                            counters[5] = 0;
                        } else if (offsetX < -65) {
                            offsetX = -65;
                            counters[5] = 0;
                        }
                        offsetY += counters[6];
                        if (offsetY > board.laneLength) {
                            offsetY = board.laneLength;
                            counters[6] = 0;
                        } else if (offsetY < -50) {
                            offsetY = -50;
                            counters[6] = 0;
                        }
                        board.positions[0] = -offsetX;
                        board.positions[1] = 0;

                        if (needsRedraw) {
                            screenGraphics.setClip(0, 0, 176, 208);
                            board.drawLane(offsetX, offsetY, counters[7]);

                            screenGraphics.setClip(0, 0, 176, 202);
                            board.projectPoint(board.positions[0], board.positions[1], 0);
                            renderer.drawFrame(board.screenX + (2 * cMIDlet.sine(5 * swayPhase) + 32 >> 6),
                                board.screenY + 2 + (2 * cMIDlet.cosine(5 * swayPhase) + 32 >> 6),
                                sprites[2], 7, 3, 0);

                            screenGraphics.setClip(0, 0, 176, 208);
                            board.drawBackground(true);
                            board.drawScene(false);
                        }

                        board.drawScoreHud();
                        break;
                    }
                    // A fire press, or an earlier skip, snaps the bowler to the target at once;
                    // the ball keeps the position from before the snap.
                    dragging = true;
                    board.positions[0] = -offsetX;
                    board.positions[1] = 0;
                    offsetX = counters[1];
                    counters[7] = 1;
                    state = 76;
                    break;
                }
                returnState = state;
                state = 86;
                return;
            // Converts the ball position to fixed point, as state 71 does for the player.
            case 76:
                board.positions[0] <<= 6;
                board.positions[1] <<= 6;
                board.positions[2] = 0;
                state = 77;
                // fall through
            case 77:
                // Plays the release animation one frame per tick while the camera y glides
                // linearly back to 0; from -50 over 8 frames it is -25 at frame 4. Sound 9 marks
                // the last frame.
                if (keyStates[14] >= 0 && !paused) {
                    if (keyStates[5] >= 0 && !dragging) {
                        if (counters[9] < counters[8]) {
                            if (frameTick) {
                                counters[9]++;
                                needsRedraw = true;
                                if (counters[9] >= counters[8]) {
                                    cMIDlet.playSound(9, 1, 100, 0);
                                }
                                offsetY = counters[10] + counters[9] * (0 - counters[10])
                                    / counters[8];
                            }
                            if (needsRedraw) {
                                board.drawLane(offsetX, offsetY, 1);
                                board.drawBackground(true);
                                if ((flags & 7) == 4)
                                    board.drawPinBars(false);
                                else
                                    board.drawScene(false);
                                board.projectPoint(board.positions[0] + 32 >> 6,
                                    board.positions[1] + 32 >> 6, 0);
                                renderer.drawFrame(board.screenX, board.screenY, sprites[2], 7, 2,
                                    counters[9]);
                                board.drawScoreHud();
                            }
                            break;
                        }
                        // An overcharged computer throw shakes and vibrates here, like the
                        // player's.
                        if (counters[3] > 89) {
                            vibrate(2, 500);
                            board.startShake(true, true, 5);
                        }
                        state = 78;
                        break;
                    }
                    // Fire skips the rest of the release.
                    dragging = true;
                    state = 78;
                    break;
                }
                returnState = state;
                state = 86;
                return;
            default:
                break;
        }
        // Reached only through break, so a repaint request survives any frame that returned early.
        needsRedraw = false;
    }
}
