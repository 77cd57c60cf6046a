/*
 * A full-screen MIDP Canvas that also implements Runnable and keeps almost all game state in
 * static fields, so every part of the program shares one copy. Visibility callbacks set the redraw
 * and pause flags and pause sounds. releaseImages and unloadAssets create and drop the 15-slot
 * BowlingScreen.images cache. dispatchScreen sends control to one of three update routines depending on
 * the current state value. Large constant tables for spawning, waves, timings, menus and stats sit
 * beside this logic.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable
{
    /**
     * fadeStep is the only counter here kept per instance; most others are static.
     */
    int fadeStep = 0;
    /**
     * Setup word read through masks. Bits 0-2 hold the mode: 0 from the main menu's first entry, 1
     * the stage map, 2 several named players, 3 the item screen, 4 an even stage step. Bits 3-4
     * hold the player count field from state 53, and bits 8-11 an item or step index. For example
     * 2 | 1 << 3 is mode 2 with count field 1.
     */
    static int flags = 0;
    /**
     * Names of up to four players. Entries stay null until name entry fills them, starting from
     * the default PLAYER n.
     */
    static String[] playerNames;
    /**
     * Character chosen by each player, 0 to 5, or -1 while unchosen; state 34 reads the earlier
     * players' entries to block those characters.
     */
    static int[] selectedSlots;
    /**
     * Index of the thrower into ballWeights, selectedSlots and playerNames. Player 1 is sent to the
     * computer throw (state 73) in mode 1, or in mode 2 when the count field of flags is zero.
     * Only player 0 gets the offers and the tutorial pages.
     */
    static int currentPlayer;
    /**
     * Reset to 0 when a game is set up. State 49 reads it: a positive value in mode 1 brings up
     * popup 121 once and clears it again.
     */
    static int column;
    /**
     * Counter whose parity drives the flow: even values show the info pages before aiming, and odd
     * values go straight to aiming. lastRow / 2 below 9 takes the normal path, 18 always shows the
     * pages, and values above 22 go directly to state 84.
     */
    static byte lastRow;
    /**
     * Per-player values set during setup. The default is 5, mode 2 derives them from player 0's
     * value, and stage opponents take one from board.opponentBalls; -1 marks an unused player.
     */
    static int[] ballWeights;
    /**
     * 0, 2 or 4 from the difficulty menu, or the raw opponent index from state 51 on the stage
     * map.
     */
    static int difficultyLevel;
    static boolean needsRefresh = false;
    /**
     * One flat int array: the line breaks are only layout, and the first and last lines differ in
     * length from the rest, so any code that steps through it in fixed strides must check its
     * bounds.
     */
    static int[] spawnTable = {
        0, -1, 528, 181, 550, 0, 0,
        -1, 80, 182, 550, 0, 0,
        -1, 66, 183, 850, 1, 0,
        -1, 516, 183, 850, 1, 0,
        -1, 194, 184, 1000, 1, 0,
        -1, 772, 184, 1000, 1, 0,
        -1, 640, 185, 1100, 0, 0,
        -1, 320, 186, 1100, 0, 0,
        -1, 548, 187, 700, 1, 0,
        -1, 40, 188, 850, 0, 0,
        -1, 576, 189, 1000, 0, 0,
        -1, 515, 190, 1050, 1, 0,
        -1, 523, 190, 1050, 1, 0,
        -1, 69, 190, 1050, 1, 0,
        -1, 101, 190, 1050, 1, 0,
        -1, 616, 191, 1100, 0, 0,
        -1, 592, 192, 1550, 1, 0,
        -1, 17, 193, 500, 1, 0,
        -1, 130, 193, 500, 1, 0,
        -1, 260, 193, 500, 1, 0,
        -1, 960, 194, 3000, 1, 0,
        -1, 0, 195, 3500, 2, 0,
        -1, 154, 196, 1700, 1, 0,
        -1, 23, 196, 1700, 1, 0,
        -1, 308, 196, 1700, 1, 0,
        -1, 75, 202, 750, 1, 0,
        -1, 549, 202, 750, 1, 0,
        -1, 292, 208, 750, 1, 0,
        -1, 276, 208, 750, 1, 0,
        -1, 138, 208, 750, 1, 0,
        -1, 146, 208, 750, 1, 0,
        -1, 152, 208, 750, 1, 0,
        -1, 304, 208, 750, 1, 0,
        -1, 52, 208, 750, 1, 0,
        -1, 26, 208, 750, 1, 0,
        -1, 7, 208, 750, 1, 0,
        -1, 22, 208, 750, 1, 0,
        -1, 21, 208, 750, 1, 0,
        -1, 19, 208, 750, 1, 0,
        -1, 17, 193, 500, 1, 0,
        -1, 130, 193, 500, 1, 0,
        -1, 260, 193, 500, 1, 1,
        -1, 17, 193, 500, 3, 1,
        -1, 130, 193, 500, 3, 1,
        -1, 260, 193, 500, 3, 1,
        64, 0, 198, 550, 4, 1,
        512, 0, 199, 550, 4, 1,
        256, 0, 200, 550, 4, 1,
        2048, 0, 200, 550, 4, 1,
        16, 0, 201, 600, 4, 1,
        75, 0, 203, 850, 4, 1,
        549, 0, 203, 850, 4, 1,
        -1, 960, 194, 3000, 3, 1,
        -1, 0, 204, 1000, 4, 1,
        -1, 154, 196, 1250, 3, 1,
        -1, 23, 196, 1250, 3, 1,
        -1, 308, 196, 1250, 3, 1,
        558, 0, 205, 1050, 4, 1,
        620, 0, 205, 1050, 4, 1,
        614, 0, 205, 1050, 4, 1,
        110, 0, 205, 1050, 4, 1,
        590, 0, 205, 1050, 4, 1,
        618, 0, 205, 1050, 4, 1,
        -1, 292, 208, 750, 3, 1,
        -1, 276, 208, 750, 3, 1,
        -1, 138, 208, 750, 3, 1,
        -1, 146, 208, 750, 3, 1,
        -1, 152, 208, 750, 3, 1,
        -1, 304, 208, 750, 3, 1,
        -1, 52, 208, 750, 3, 1,
        -1, 26, 208, 750, 3, 1,
        -1, 7, 208, 750, 3, 1,
        -1, 22, 208, 750, 3, 1,
        -1, 21, 208, 750, 3, 1,
        -1, 19, 208, 750, 3, -1,
        -1, 26, 197, 850, 1, -1,
        -1, 52, 197, 850, 1, -1,
        -1, 578, 206, 1500, 0, -1,
        -1, 580, 206, 1500, 0
    };
    /**
     * Per instance, not static: four groups of four rows each, and the rows differ in length, so
     * code must read each row's own length.
     */
    int[][][] puzzleLayouts = {
        {
            { 2, -35, 698, 35, 698, 4, 54, 1805, 18, 1805, -18, 1805, -54, 1805 },
            { 2, -35, 698, 35, 698, 4, 54, 1805, 18, 1805, -18, 1805, -54, 1805 },
            { 4, -35, 698, 35, 698, -60, 1456, 10, 1456, 1, -54, 1805 },
            { 4, -35, 698, 35, 698, -10, 1456, 60, 1456, 1, 54, 1805 }
        },
        {
            { 4, -60, 194, 10, 194, -10, 1456, 60, 1456, 1, 54, 1805 },
            { 4, -10, 194, 60, 194, -60, 1456, 10, 1456, 1, -54, 1805 },
            { 4, -10, 698, 60, 698, -60, 1456, 10, 1456, 1, -54, 1700 },
            { 4, -60, 698, 10, 698, -10, 1456, 60, 1456, 1, 54, 1700 }
        },
        {
            { 4, -35, 446, 35, 446, -60, 951, 10, 951, 4, 54, 1805, 18, 1805, -18, 1805, -54, 1805 },
            { 4, -35, 446, 35, 446, -10, 951, 60, 951, 4, 18, 1805, -18, 1805, -54, 1805, 54, 1805 },
            { 6, -60, 194, 10, 194, -10, 951, 60, 951, -35, 1456, 35, 1456, 1, 0, 1700 },
            { 6, -10, 194, 60, 194, -60, 951, 10, 951, -35, 1456, 35, 1456, 1, 0, 1700 }
        },
        {
            { 8, -60, 194, 10, 194, -35, 446, 35, 446, -35, 1203, 35, 1203, -60, 1456, 10, 1456, 1, -54, 1700 },
            { 8, -10, 194, 60, 194, -35, 446, 35, 446, -35, 1203, 35, 1203, -10, 1456, 60, 1456, 1, 54, 1700 },
            { 4, -35, 698, 35, 698, -60, 1203, 10, 1203, 1, -54, 1700 },
            { 4, -35, 698, 35, 698, -10, 1203, 60, 1203, 1, 54, 1700 }
        }
    };
    /**
     * Four rows of three values, each row rising left to right; for example, difficultyTimes[2][1]
     * is 1500.
     */
    int[][] difficultyTimes = {
        { 500, 800, 1200 },
        { 750, 1250, 1500 },
        { 1000, 1500, 2000 },
        { 1250, 1750, 2500 }
    };
    /**
     * Jagged table of two groups with five rows each; rows hold two to four entries.
     */
    static int[][][] cardTable = {
        { { 49, 45, 46 }, { 39, 40, 41 }, { 75, 76 }, { 2, 3, 4, 5 }, { 22, 23, 24 } },
        { { 0, 1 }, { 77, 78 }, { 11, 13 }, { 58, 62 }, { 50, 51 } }
    };
    static int[][] stage1Racks = {
        { 10, 36 },
        { 7, 200, 800 },
        { 516, 17, 66 },
        { 138, 292 },
        { 784, 208, 274, 148 }
    };
    /**
     * stage4Racks, infoPageTexts and menuTextIdsB each have five entries.
     */
    static int[] stage4Racks = { 34, 266, 68, 108, 578 };
    /**
     * Base text index per round field for the mode 3 info pages: page n of round r draws text
     * infoPageTexts[r] + n, so round 2, page 0 draws text 141.
     */
    static int[] infoPageTexts = {132, 138, 141, 146, 151};
    static int[] menuTextIdsB = { 136, 139, 142, 149, 152 };
    /**
     * Set only by the last fire press of the hidden key sequence; once lastRow passes 22 it forces
     * rollType 1 whatever the score.
     */
    boolean cheatWin;
    /**
     * True while state 66 is in rack editing, where keys toggle pinMask bits instead of moving the
     * bowler; key slot 11 leaves it and rebuilds the rack.
     */
    boolean rackEditing;
    /**
     * savedMessageIndex and savedMessageShown hold the message index and shown flag saved when the
     * pause menu opens; savedMessageIndex -1 means nothing is saved.
     */
    static int savedMessageIndex = -1;
    static boolean pendingFlag;
    /**
     * Deadline in the same units as clock, compared against it to time popups, unlock messages and
     * the intro's final pause. Name entry reuses it as a countdown of 30 ticking calls instead.
     */
    static long deadline2;
    static long endTime;
    /**
     * Language index 0 to 5 into BowlingScreen.langCodes. Every language control wraps it at both
     * ends, so it never leaves that range.
     */
    static byte language = 1;
    /**
     * Ten high-score entries, paired by index with highNames; a score of 0 or below is shown as
     * dashes.
     */
    static int[] highScores = null;
    static String[] highNames = null;
    static byte[] spriteBytes = null;
    static byte[] packBytes = null;
    static int[][] grid = null;
    /**
     * Stored name of the single stage-map player, paired with playerCharacter. State 49 sends the
     * player through character selection while the name is UNASSIGNED or the character is -1.
     */
    static String playerName = null;
    /**
     * Player's money; stage steps and items are paid from it, and it is shown on several screens.
     */
    static int money;
    static int animTimer;
    static int enemyCount;
    /**
     * One renderer draws frames from the six SpriteData sets. Loading steps 13 to 17 fill indices
     * 3, 0, 5, 2 and 1, and slot 4 is never loaded here.
     */
    static Sprite renderer;
    /**
     * Animation data sets. Slot 4 is rebuilt for the lane variant during loading. Slot 1 holds
     * arrows, meter, trail and rolling-ball frames, slot 2 the ball-in-hand animations, and slot 5
     * the banner figure picked by selectedSlots.
     */
    static SpriteData[] sprites;
    /**
     * Twenty scratch ints reused by every state. Each state sets the slots it needs on entry and
     * gives them its own meaning, so a value is only meaningful inside the states that set it.
     */
    static int[] counters;
    /**
     * Holds one raw data block read from SPRITE.pak in loading step 11; the help screen cuts its
     * image out of it.
     */
    static byte[][] packNames;
    /**
     * Colour sets assigned to board.paletteColors: paletteA while the intro video plays, paletteB
     * from state 3 on.
     */
    int[] paletteA = {0, 16580095, 16746029, 16757106};
    int[] paletteB = { 11358553, 5243021, 16770448, 16746833 };
    /**
     * introScriptVariant1, introScriptVariant0 and introScriptMode4 have 22 entries;
     * introScriptMode3 and introScriptMode2 have 16.
     */
    int[] introScriptVariant1 = { 1, 0, -10, 64, -64, 6, 64, -64, 50, 15, -64, 30, 50, 2, 500, 7, 234, 88, 104, 2, 4000, 9 };
    /**
     * Lane variant 0 script for modes 0 and 1, with the same opcode layout as introScriptVariant1 but its
     * own blend points and caption 235.
     */
    int[] introScriptVariant0 = {1, 0, -10, 70, 35, 6, 70, 35, 60, -15, -60, -20, 40, 2, 500, 7, 235, 88, 104, 2, 4000, 9};
    /**
     * Mode 3 intro: one set, one seven-operand blend over 40 frames, a 500-unit wait and the
     * ending 9, with no caption.
     */
    int[] introScriptMode3 = {1, 0, -10, 0, 50, 6, 0, 50, 0, -30, 0, 0, 40, 2, 500, 9};
    /**
     * Mode 2 intro, laid out like introScriptMode3 with different blend points and a 60-frame blend.
     */
    int[] introScriptMode2 = {1, 0, -10, -65, 30, 6, -65, 30, -40, -10, 72, -25, 60, 2, 500, 9};
    /**
     * Mode 4 intro with caption 241 and a 4000-unit wait before the ending opcode.
     */
    int[] introScriptMode4 = {1, 0, -10, 0, -50, 6, 0, -50, 0, 40, 0, 25, 60, 2, 500, 7, 241, 88, 104, 2, 4000, 9};
    static int[] palette;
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
    static int aimX;
    static int aimY;
    /**
     * Cell and frame of the ball's animation (sprites[2], bank 7), handed to board through these
     * statics. -1 in both clears them before each screen, and during the roll they are set to cell
     * 0 and the current roll frame.
     */
    static int ballAnimCell;
    static int ballAnimFrame;
    static int kills;
    static int combo;
    /**
     * Lane variant, 0 or 1. It offsets the SPRITE.pak and ANIM.pak entries loaded in state 57, and
     * picks the background colour, ladder table and intro script.
     */
    static int laneVariant = 1;
    static int frameCount = 0;
    /**
     * True when the meter value lies from 80 to 89, the band just below overcharge.
     */
    static boolean inTargetZone = false;
    static boolean active = true;
    static boolean dirty = false;
    /**
     * Mode 4 puzzle record. Element 0 is the object count n, followed by n (x, y) pairs. Index 2n
     * + 1 holds the number of start slots, followed by their (x, y) pairs. With n = 2 the slot
     * count is at 5 and slot 0 at 6 and 7.
     */
    static int[] puzzleLayout = null;
    static int difficulty2;
    static int pendingWave;
    /**
     * Start slot chosen in state 62 among the layout's slots, and read in state 63.
     */
    static int startSlot;
    /**
     * Set when fire is pressed during the computer's walk or release, so both animations are cut
     * short; cleared when state 73 plans the next throw.
     */
    boolean throwSkipped;
    /**
     * Requests a full repaint of the current screen. It is cleared at the end of every call that
     * does not return early.
     */
    static boolean needsRedraw;
    static boolean paused;
    static int showCount = 0;
    static boolean actionHeld;
    static boolean resetFlag;
    /**
     * A permutation of 0 to 7 that swaps 1 and 2, 4 and 5, and 6 and 7, and leaves 0 and 3
     * unchanged. Applying it twice gives back the start index, for example 4 to 5 to 4.
     */
    static int[] directionMap = { 0, 2, 1, 3, 5, 4, 7, 6 };
    /**
     * Checked once per call as a tick: when set, highlights pulse, the intro video steps, text
     * cursors time out and several counters advance.
     */
    static boolean actionPressed = false;
    static int blinkCounter = 0;
    long lastFrameTime = 0L;
    /**
     * Matches frameDelay's 40.
     */
    int fps = 40;
    long elapsed = 0L;
    static boolean gameOver = false;
    static boolean soundOn = true;
    /**
     * Combined with actionPressed to gate secondary animations: trail frames, roll frames, offer
     * animation and the computer's walk.
     */
    static boolean allowSkip = true;
    private boolean loading = true;
    /**
     * state picks the routine in dispatchScreen: below 55, from 55 to 77, or 78 and above.
     */
    static byte state = 0;
    /**
     * State to return to when an info page is answered no. Values of 55 and above send the flow to
     * state 86 instead.
     */
    static byte returnState = -1;
    static byte prevScreen = -1;
    static boolean busy = false;
    /**
     * Current time compared against deadline2; states add 1000, 2000, 2500 or 3000 to it to set
     * deadlines.
     */
    static long clock;
    static Graphics screenGraphics = null;
    Image backBuffer = null;
    Graphics bufferGraphics = null;
    long deadline;
    long frameDelay = 40L;
    long frameDuration = 0L;
    long lastPaintTime = 0L;
    static boolean vibrationEnabled = true;
    /**
     * keyStates and keyHistory hold 15 entries each.
     */
    static byte[] keyStates = new byte[15];
    /**
     * Slots 3 and 4 are set to 1 when those keys, with positive states, move the selection cursor
     * in aiming sub-mode 1.
     */
    byte[] keyHistory = new byte[15];

    /**
     * Step index for the menu-data loader in state 5, running from 0 up to 33. States 28 to 33
     * reuse it as the id of the info page shown and of the action taken on a yes answer: 14 quits,
     * 15 leaves the stage map and 19 resets saved data.
     */
    int loadingState = 0;
    /**
     * Progress level of stage-map steps 0 to 9, where 0 is locked. Odd steps use levels 0-4 and
     * even steps 0-6, and reaching 4 unlocks the following step.
     */
    static byte[] stepLevels = null;
    /**
     * State of each item: 0 blocks the stage step that needs it, 1 lets it be bought and 2 marks
     * it bought.
     */
    static byte[] itemStates = null;
    static int[][] valueTable = null;
    static int storedValue;
    static int playerCharacter;
    static int[] storedValues;
    static int storedCount;
    static int frameCounter;
    static int speedFactor = 1;
    static int scrollOffset = 0;
    static boolean started = false;
    static int tickCount;
    static boolean inputLatched;
    static boolean inputRepeat;
    long lastTickTime = 0L;
    long frameTime = 0L;
    static boolean firstFrame = true;
    static boolean exitRequested = false;
    /**
     * Shared BowlingScreen holding text, images, menu selection, save data and the arrays
     * allocated in state 0.
     */
    static BowlingScreen board = new BowlingScreen();
    /**
     * Chosen in loading step 1 from mode and lane variant, and played by state 60 from scriptPos.
     */
    static int[] cameraScript;
    /**
     * Throw strength in 1/64 steps: meter value times 64 divided by 89, so 89 gives 64 and 80
     * gives 57. Values of 64 or more show the overcharge banner, and above 64 steering is
     * disabled.
     */
    static int throwPower;
    static int puzzleSet;
    /**
     * Shown on the mode 4 banner as retries + 1.
     */
    static int retries;
    /**
     * Phase given to sine and cosine, times 5, to make the ball held by the bowler wobble by about
     * two pixels.
     */
    static int swayPhase = 0;
    static boolean savedMessageShown;

    static int winnings;
    static int hookStep;
    /**
     * Selects banner 48 when 0 and banner 54 otherwise.
     */
    static int animStyle = 1;
    static boolean ready = true;
    long lastFrame = 0L;
    static boolean running;
    /**
     * Bits of keys pressed since the last pass began, and of keys released since then. The loop
     * applies the releases between dispatches, under the lock of keyStates.
     */
    static int freshKeys;
    static int pendingReleases;

    /**
     * Replaces the cache with a new empty 15-slot array, so every entry is null until it is filled
     * again. It also resets frameDuration to 0 and asks for garbage collection. Any Exception
     * thrown inside is swallowed, so the caller never sees a failure.
     */
    void releaseImages()
    {
        try
        {
            if (BowlingScreen.images != null)
            {
                BowlingScreen.images = null;
            }
            BowlingScreen.images = new Image[15];
            frameDuration = 0L;
            System.gc();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * BowlingScreen.images must be non-null and hold at least 15 slots, or the loop throws. Afterwards
     * the field is null, so releaseImages has to run before the cache is used again.
     */
    void unloadAssets()
    {
        // When state is -1, one dispatch runs before the images are cleared; since -1 is below 55,
        // that call is updateGame.
        if (state == -1)
        {
            dispatchScreen();
        }
        // Clearing each slot before dropping the array lets the images be collected even if
        // another reference to the array still exists.
        for (int i = 0; i < 15; i++)
        {
            BowlingScreen.images[i] = null;
        }
        BowlingScreen.images = null;
        System.gc();
    }

    /**
     * Called by the platform when the canvas leaves the screen: input is cleared and sounds pause,
     * so nothing stays held or keeps playing while hidden.
     */
    public void hideNotify()
    {
        needsRedraw = true;
        clearKeys();
        cMIDlet.pauseAllSounds();
    }

    /**
     * Called by the platform when the canvas becomes visible: it sets the redraw, pause and
     * refresh flags, and showCount records how many times this has happened.
     */
    public void showNotify()
    {
        needsRedraw = true;
        paused = true;
        needsRefresh = true;
        showCount++;
    }

    // Picks the update routine by the range the current state falls in.
    void dispatchScreen()
    {
        // Examples: state 54 goes to updateGame, 55 and 77 go to step, 78 goes to updateState.
        if (state < 55)
        {
            updateGame();
        }
        else if (state < 78)
        {
            step();
        }
        else
        {
            updateState();
        }
    }
    /**
     * Sets up the canvas before cMIDlet shows it and starts its thread: the image cache, full
     * screen, and the 176x208 back buffer that every state draws into through screenGraphics.
     */
    void initialize()
    {
        releaseImages();
        setFullScreenMode(true);
        backBuffer = Image.createImage(176, 208);
        bufferGraphics = backBuffer.getGraphics();
        screenGraphics = bufferGraphics;
        state = 0;
        needsRedraw = true;
        clearKeys();
    }

    /**
     * The frame loop: one dispatch per tick of frameDelay ms. Held keys count up once per tick, a
     * release is seen by one dispatch only, and state -1 ends the MIDlet.
     */
    public void run()
    {
        while (running && state != -1)
        {
            clock = System.currentTimeMillis();
            actionPressed = true;
            allowSkip = !allowSkip;
            swayPhase++;
            frameCounter++;
            blinkCounter++;
            // A release is seen by this dispatch, unless its key was pressed since the last pass:
            // that one is seen held first and released after this dispatch.
            int deferred;
            synchronized (keyStates)
            {
                deferred = pendingReleases & freshKeys;
                for (int i = 1; i < 15; i++)
                {
                    if (((pendingReleases & ~freshKeys) >> i & 1) != 0)
                    {
                        releaseKey(i);
                    }
                    else if (keyStates[i] > 0 && keyStates[i] < 127)
                    {
                        keyStates[i]++;
                    }
                }
                pendingReleases = 0;
                freshKeys = 0;
            }
            boolean wasPaused = paused;
            screenGraphics = bufferGraphics;
            dispatchScreen();
            if (wasPaused)
            {
                paused = false;
            }
            synchronized (keyStates)
            {
                for (int i = 1; i < 15; i++)
                {
                    if (keyStates[i] < 0)
                    {
                        keyStates[i] = 0;
                    }
                    if ((deferred >> i & 1) != 0)
                    {
                        releaseKey(i);
                    }
                }
            }
            repaint();
            serviceRepaints();
            lastPaintTime = System.currentTimeMillis();
            frameDuration = lastPaintTime - clock;
            try
            {
                if (frameDuration < frameDelay)
                {
                    Thread.sleep(frameDelay - frameDuration);
                }
            }
            catch (InterruptedException ex)
            {
            }
        }
        if (state == -1)
        {
            unloadAssets();
            cMIDlet.instance.destroyApp(true);
        }
    }

    public void paint(Graphics g)
    {
        if (backBuffer != null)
        {
            g.drawImage(backBuffer, 0, 0, 20);
        }
    }

    void resumeGame()
    {
        setFullScreenMode(true);
        needsRedraw = true;
        cMIDlet.resumeAll();
        repaint();
    }

    void pauseGame()
    {
        cMIDlet.pauseAllSounds();
        clearKeys();
    }

    void shutdown()
    {
        running = false;
        if (BowlingScreen.images != null)
        {
            unloadAssets();
        }
        cMIDlet.releaseSounds();
    }

    protected void keyPressed(int keyCode)
    {
        int k = keySlot(keyCode);
        synchronized (keyStates)
        {
            if (k > 0 && keyStates[k] <= 0)
            {
                keyStates[k] = 1;
                freshKeys |= 1 << k;
            }
        }
    }

    protected void keyReleased(int keyCode)
    {
        int k = keySlot(keyCode);
        synchronized (keyStates)
        {
            if (k > 0)
            {
                pendingReleases |= 1 << k;
            }
        }
    }

    /**
     * Leaves minus the frames held for one dispatch, unless auto-repeat already served the hold.
     */
    void releaseKey(int k)
    {
        if (keyStates[k] > 0)
        {
            keyStates[k] = keyHistory[k] != 0 ? 0 : (byte) -keyStates[k];
        }
        keyHistory[k] = 0;
    }

    /**
     * Key slots: 1-4 up, down, left, right (also '2', '8', '4', '6'), 5 fire or '5', 6-12 the keys
     * '0', '1', '3', '7', '9', '*', '#', 13 the left and 14 the right soft key; 0 is no slot.
     */
    int keySlot(int keyCode)
    {
        switch (keyCode)
        {
        case KEY_NUM0:
            return 6;
        case KEY_NUM1:
            return 7;
        case KEY_NUM2:
            return 1;
        case KEY_NUM3:
            return 8;
        case KEY_NUM4:
            return 3;
        case KEY_NUM5:
            return 5;
        case KEY_NUM6:
            return 4;
        case KEY_NUM7:
            return 9;
        case KEY_NUM8:
            return 2;
        case KEY_NUM9:
            return 10;
        case KEY_STAR:
            return 11;
        case KEY_POUND:
            return 12;
        case -6:
        case 21:
            return 13;
        case -7:
        case 22:
            return 14;
        }
        try
        {
            switch (getGameAction(keyCode))
            {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
            }
        }
        catch (IllegalArgumentException ex)
        {
        }
        return 0;
    }

    void clearKeys()
    {
        for (int i = 0; i < 15; i++)
        {
            keyStates[i] = 0;
            keyHistory[i] = 0;
        }
        freshKeys = 0;
        pendingReleases = 0;
    }

    static void vibrate(int count, int duration)
    {
        if (vibrationEnabled)
        {
            Display.getDisplay(cMIDlet.instance).vibrate(duration);
        }
    }

    /**
     * Puts the ball (0) or pin i back to rest and standing: position, velocity and state cleared.
     */
    void resetEntry(int i)
    {
        for (int j = 3 * i; j < 3 * i + 3; j++)
        {
            board.positions[j] = 0;
            board.velocities[j] = 0;
        }
        board.pinStates[i] = 0;
    }

    /**
     * Awards each challenge whose cash goal money has reached (state 0 to 1, unlock bit i in
     * pendingUnlocks), and multiplayer (0x1000, bit 0x40) once all nine stage-map steps are won.
     * Returns the number of pending unlock messages.
     */
    int countActiveFlags()
    {
        for (int i = 0; i < 5 && board.challengePrices[i] <= money; i++)
        {
            if ((board.flags >> 2 * i & 3) == 0)
            {
                board.flags |= 1 << 2 * i;
                board.pendingUnlocks |= 1 << i;
            }
        }
        int won = 0;
        for (int i = 1; i < 10; i++)
        {
            if (stepLevels[i] >= 4)
            {
                won++;
            }
        }
        if ((board.flags & 0x1000) == 0 && won >= 9)
        {
            board.flags |= 0x1000;
            board.pendingUnlocks |= 0x40;
        }
        int count = 0;
        for (int i = 0; i < 7; i++)
        {
            count += board.pendingUnlocks >> i & 1;
        }
        return count;
    }


    /*
     * Runs the game's front end as a state machine held in the byte state. Each call to updateGame
     * runs the case for the current state, draws straight onto the shared screenGraphics and may pick
     * the state for the next call. Setup states often have no break and fall into the per-frame state
     * they lead to, so both run on the same call. Almost all data lives in static fields shared with
     * BowlingScreen, cMIDlet, Sprite and SpriteData. The 20-int counters array is scratch whose slots
     * mean something different in each state. A call that returns early keeps its state and
     * needsRedraw, so that step is simply retried on the next call.
     */

    /**
     * A Canvas that also implements Runnable; updateGame is the per-call step that moves through the
     * loading, menu and setup screens.
     */

    /**
     * Called once per frame. The order of cases matters only where a case has no break and falls
     * through. Moving or splitting those adjacent pairs would leave the first frame of the next
     * screen undrawn or its counters unset.
     */
    void updateGame() {
        switch (state) {
            case -1: // release everything before quitting
                // Each player name is dropped before the array itself; the bound of 4 matches the
                // array size from state 4.
                if (playerNames != null) {
                    for (int i = 0; i < 4; i++) {
                        if (playerNames[i] != null) {
                            playerNames[i] = null;
                        }
                    }
                }

                // Releasing these references lets the garbage collector reclaim them before the
                // sounds are released. The renderer and sprite sets are not cleared here.
                playerNames = null;
                selectedSlots = null;
                ballWeights = null;
                highScores = null;
                highNames = null;
                board.colorTable = null;
                stepLevels = null;
                itemStates = null;
                counters = null;
                cMIDlet.releaseSounds();
                break;
            // Fresh start: allocates every shared array with fixed sizes. BowlingScreen's arrays
            // get 33 or 11 entries, so code indexing them must stay below those bounds. The six
            // sprite slots start empty and are filled by loading steps 13 to 17.
            case 0:
                if (counters != null) {
                    counters = null;
                }

                counters = new int[20];
                // Language 1 is used until the saved or detected language is known.
                language = 1;
                if (renderer != null) {
                    renderer = null;
                }

                renderer = new Sprite();
                if (sprites != null) {
                    sprites = null;
                }

                sprites = new SpriteData[6];
                for (int i = 0; i < 6; i++) {
                    sprites[i] = null;
                }

                if (highScores != null) {
                    highScores = null;
                }

                highScores = new int[10];
                if (highNames != null) {
                    highNames = null;
                }

                highNames = new String[10];
                if (stepLevels != null) {
                    stepLevels = null;
                }

                stepLevels = new byte[10];
                if (itemStates != null) {
                    itemStates = null;
                }

                itemStates = new byte[11];
                if (board.positions != null) {
                    board.positions = null;
                }

                board.positions = new int[33];
                if (board.pinRefs != null) {
                    board.pinRefs = null;
                }

                board.pinRefs = new int[33];
                if (board.pinStates != null) {
                    board.pinStates = null;
                }

                board.pinStates = new int[11];
                if (board.velocities != null) {
                    board.velocities = null;
                }

                board.velocities = new int[33];
                if (board.drawOrder != null) {
                    board.drawOrder = null;
                }

                board.drawOrder = new int[11];
                if (board.pinHit != null) {
                    board.pinHit = null;
                }

                board.pinHit = new boolean[11];
                if (board.pinCounters != null) {
                    board.pinCounters = null;
                }

                board.pinCounters = new int[11];
                if (packNames != null) {
                    packNames = null;
                }

                packNames = new byte[1][];
                // Sound setup runs once all arrays exist; the intro video state follows on the
                // next call.
                cMIDlet.initSound();
                state = 1;
                break;
            case 1: // intro video
                // The intro uses paletteA. State 3 switches to paletteB for every later screen.
                board.paletteColors = this.paletteA;
                // A negative result returns before the state changes, so the video load is retried
                // on the next call.
                if (board.loadSpriteFile("/VIDEO.pak", 0) < 0) {
                    return;
                }
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                board.startAnimation(0, 24, 40, 1, 1, 1, 1);
                state = 2;
                break;
            case 2: // intro video playback
                // A repaint request or pause during playback goes back to state 1, which reloads
                // the video and starts it again.
                if (needsRedraw || paused) {
                    state = 1;
                    return;
                }
                // Playback ends only once the video is done and a further 1000 of clock has passed
                // since its last frame was stepped.
                if (board.animDone && clock > deadline2) {
                    state = 3;
                    break;
                }
                // Each ticking call steps one video frame. When that step finishes the video,
                // deadline2 is set 1000 ahead for the final pause.
                if (actionPressed && allowSkip && !board.animDone) {
                    board.animPaused = false;
                    board.updateAnimation();
                    if (board.animDone) {
                        deadline2 = clock + 1000L;
                    }
                }

                break;
            case 3:
                // Loads the data needed to draw the loading screen. Any failed load returns, and
                // this whole state runs again on the next call.
                if (board.loadFonts() < 0) {
                    return;
                }

                if (board.loadPakText("/ANIM.pak", 0) < 0) {
                    return;
                }

                if (cMIDlet.loadImage("/SPRITE.pak", 0, 1, 0) < 0) {
                    return;
                }

                if (cMIDlet.loadImage("/SPRITE.pak", 3, 0, 0) < 0) {
                    return;
                }
                language = 1;
                board.setLanguage(BowlingScreen.langCodes[language]);
                board.loadTexts(0);
                // A repaint request raised while loading is consumed, and the state stays at 3, so
                // every load above runs once more on the next call.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }
                board.paletteColors = paletteB;
                state = 4;
                break;
            case 4:
                // Allocates the per-player arrays for four players and the six-colour pulse table,
                // then reads saved data and starts the loader at step 0.
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                if (playerNames != null) {
                    playerNames = null;
                }

                playerNames = new String[4];
                if (selectedSlots != null) {
                    selectedSlots = null;
                }

                selectedSlots = new int[4];
                if (ballWeights != null) {
                    ballWeights = null;
                }

                ballWeights = new int[4];
                if (board.colorTable != null) {
                    board.colorTable = null;
                }

                // Menus walk this table forward and back with animTick: index animTick for ticks
                // 0-5 and 11 - animTick for ticks 6-11. So tick 8 uses index 3 and the colour
                // pulses without jumping.
                board.colorTable = new int[6];
                board.colorTable[0] = 4325492;
                board.colorTable[1] = 8662944;
                board.colorTable[2] = 12208833;
                board.colorTable[3] = 14700759;
                board.colorTable[4] = 16204770;
                board.colorTable[5] = 16654818;
                // As in state 3, a pending repaint makes this state run again instead of moving
                // on.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }
                board.saveOrLoad(false);
                loadingState = 0;
                needsRedraw = true;
                // No break: the flow falls into state 5 on the same call. needsRedraw is still
                // true there, so loader step 0 runs but the counter does not advance, and step 0
                // repeats on the next call.
                state = 5;
            case 5: // loading menu data, one step per call
                // Every step first redraws the backdrop image bottom-centred, so the progress bar
                // drawn afterwards sits on a clean image.
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                System.out.println("loading_menudata");
                // Each call performs one load step. A failed step returns before loadingState is
                // advanced, so it is retried on the next call.
                switch (loadingState) {
                    case 0:
                        if (board.loadFonts() < 0) {
                            return;
                        }
                        break;
                    case 1:
                        if (board.loadPakText("/ANIM.pak", 0) < 0) {
                            return;
                        }
                        if (cMIDlet.loadImage("/SPRITE.pak", 0, 1, 0) < 0) {
                            return;
                        }
                        break;
                    case 2:
                        board.setLanguage(BowlingScreen.langCodes[language]);
                        board.loadTexts(0);
                        break;
                    case 3:
                        if (cMIDlet.loadImage("/SPRITE.pak", 1, 1, 1) < 0) {
                            return;
                        }
                        break;
                    case 4:
                        if (!cMIDlet.loadMathTables()) {
                            return;
                        }
                        break;
                    case 5:
                        if (cMIDlet.loadImage("/SPRITE.pak", 4, 8, 0) < 0) {
                            return;
                        }
                        break;
                    case 6:
                        if (cMIDlet.loadImage("/SPRITE.pak", 13, 13, 0) < 0) {
                            return;
                        }
                        break;
                    case 7:
                        if (cMIDlet.loadImage("/SPRITE.pak", 9, 9, 0) < 0) {
                            return;
                        }
                        break;
                    case 8:
                        if (cMIDlet.loadImage("/SPRITE.pak", 12, 12, 0) < 0) {
                            return;
                        }
                        break;
                    case 9:
                        if (cMIDlet.loadImage("/SPRITE.pak", 10, 11, 0) < 0) {
                            return;
                        }
                        break;
                    case 10:
                        if (cMIDlet.loadImage("/SPRITE.pak", 2, 2, 0) < 0) {
                            return;
                        }
                        break;
                    case 11:
                        // packImage receives the current array and its result replaces it.
                        // Null means the data is not ready, and the step is retried.
                        packNames[0] = cMIDlet.packImage("/SPRITE.pak", 10, packNames[0]);
                        if (packNames[0] == null) {
                            return;
                        }
                        break;
                    case 12:
                        if (cMIDlet.loadImage("/SPRITE.pak", 14, 14, 0) < 0) {
                            return;
                        }
                        break;
                    case 13:
                        // Each sprite set is allocated anew before loading, so a retried step
                        // always starts with a fresh object.
                        if (sprites[3] != null) {
                            sprites[3] = null;
                        }
                        sprites[3] = new SpriteData();
                        if (!sprites[3].load("/ANIM.pak", 4)) {
                            return;
                        }
                        break;
                    case 14:
                        if (sprites[0] != null) {
                            sprites[0] = null;
                        }
                        sprites[0] = new SpriteData();
                        if (!sprites[0].load("/ANIM.pak", 1)) {
                            return;
                        }
                        break;
                    case 15:
                        if (sprites[5] != null) {
                            sprites[5] = null;
                        }
                        sprites[5] = new SpriteData();
                        if (!sprites[5].load("/ANIM.pak", 7)) {
                            return;
                        }
                        break;
                    case 16:
                        if (sprites[2] != null) {
                            sprites[2] = null;
                        }
                        sprites[2] = new SpriteData();
                        if (!sprites[2].load("/ANIM.pak", 3)) {
                            return;
                        }
                        break;
                    case 17:
                        if (sprites[1] != null) {
                            sprites[1] = null;
                        }
                        sprites[1] = new SpriteData();
                        if (!sprites[1].load("/ANIM.pak", 2)) {
                            return;
                        }
                        break;
                    case 18:
                        if (board.loadSpriteFile("/VIDEO.pak", 1) < 0) {
                            return;
                        }
                        break;
                    default: {
                        // the remaining steps load the sound effects
                        int soundIndex = loadingState - 19;
                        System.out.println(new StringBuffer().append("i:").append(soundIndex).toString());
                        if (soundIndex < 14) {
                            cMIDlet.loadSound("/SFX.pak", soundIndex);
                            System.out.println(new StringBuffer().append("game_state:").append(state).toString());
                            System.out.println(new StringBuffer().append("game_loadingState:").append(loadingState).toString());
                            break;
                        }
                        System.out.println("load sound finished");
                        state = 6;
                        System.out.println("load meundata finished");
                        System.out.println(new StringBuffer().append("game_state:").append(state).toString());
                        break;
                    }
                }
                // Progress is drawn from step 2 on, scaled as 256 over 32 steps: step 16 draws
                // 128, and the final step 33 draws 264.
                if (loadingState >= 2) {
                    board.drawLoadingBar(loadingState * 256 / 32, true, false);
                }
                // The counter advances only when no repaint is pending, so a repaint request makes
                // the current step run again.
                if (!needsRedraw) {
                    loadingState++;
                }
                break;
            case 6: // menu data loaded
                System.out.println("STATE_LOADING_MENUDATA_QUIT");
                // When saveOrLoad(false) reports true, the language menu is skipped and the flow
                // goes straight to the sound question in state 10. Otherwise the saved data is
                // reset and the language menu follows.
                board.detectLanguage();

                if (board.saveOrLoad(false)) {
                    board.loadTexts(0);
                    state = 10;
                    break;
                }
                state = 7;
                board.resetSaveData();
                break;
            case 7:
                // Starts the language menu on language 1 and falls into state 8 with a full
                // repaint.
                language = 1;
                board.setLanguage(BowlingScreen.langCodes[language]);
                board.loadTexts(0);
                needsRedraw = true;
                state = 8;
            case 8: { // language selection
                // Up and down step through the six languages, wrapping between 0 and 5. The text
                // pack is reloaded at once, so the menu redraws in the newly chosen language.
                if (keyStates[1] < 0) {
                    --language;
                    if (language < 0) {
                        language = 5;
                    }
                    board.setLanguage(BowlingScreen.langCodes[language]);
                    board.loadTexts(0);
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    ++language;
                    if (language > 5) {
                        language = 0;
                    }
                    board.setLanguage(BowlingScreen.langCodes[language]);
                    board.loadTexts(0);
                    needsRedraw = true;
                } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                    state = 9;
                    return;
                }

                // Ticking calls redraw only the highlighted row: a pulsing 3-pixel bar under the
                // language name, centred by its text width, then the name on top. The bar sits at
                // y = 136 + language * 9, so language 2 gives y 154.
                if (actionPressed && allowSkip) {
                    board.animTick++;
                    board.animTick %= 12;
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }

                    int width = board.textWidthPerChar(board.textPak[59 + language].length, 1);
                    screenGraphics.fillRect((176 - width) / 2, 136 + language * 9, width, 3);
                    BowlingScreen.drawTextBytes(board.textPak[59 + language], 1, 0, 88, 134 + language * 9, 17);
                    board.drawFooter(6);
                }

                // A full repaint clears the screen, then draws the prompt, the bar and all six
                // language names 9 pixels apart from y 134.
                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    BowlingScreen.drawTextBytes(board.textPak[53 + language], 1, 0, 88, 123, 17);
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }
                    screenGraphics.fillRect((176 - board.textWidthPerChar(board.textPak[59 + language].length, 1)) / 2,
                            136 + language * 9, board.textWidthPerChar(board.textPak[59 + language].length, 1), 3);

                    for (int i = 0; i < 6; i++) {
                        BowlingScreen.drawTextBytes(board.textPak[59 + i], 1, 0, 88, 134 + i * 9, 17);
                    }

                    board.drawFooter(6);
                }

                break;
            }
            case 9: // language chosen
                // Saves the chosen language before the sound question.
                board.saveOrLoad(true);
                state = 10;
                break;
            case 10:
                // Sets up the sound question with the first answer selected, and falls into state
                // 11 with a full repaint.
                board.setMessage(new String(board.textPak[18]), true);
                board.selectedOption = 0;
                state = 11;
                needsRedraw = true;
            case 11: { // sound on/off question
                if (keyStates[5] < 0 || keyStates[14] < 0) {
                    state = 12;
                    break;
                }

                // Either vertical key flips between the two answers, so the pair works as a
                // two-way switch.
                if (keyStates[1] < 0 || keyStates[2] < 0) {
                    if (board.selectedOption == 0) {
                        board.selectedOption = 1;
                    } else {
                        board.selectedOption = 0;
                    }
                    needsRedraw = true;
                }

                if (actionPressed && allowSkip) {
                    board.animTick++;
                    board.animTick %= 12;
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }

                    // The pulse bar sits under the selected answer: y 160 for the first and 172
                    // for the second, 4 pixels high.
                    int width = board.textWidthPerChar(board.textPak[board.selectedOption == 0 ? 0 : 1].length, 0);
                    screenGraphics.fillRect((176 - width) / 2, 160 + (board.selectedOption == 0 ? 0 : 12), width, 4);
                    if (board.selectedOption == 0) {
                        BowlingScreen.drawTextBytes(board.textPak[0], 0, 0, 88, 160, 17);
                    } else {
                        BowlingScreen.drawTextBytes(board.textPak[1], 0, 0, 88, 172, 17);
                    }
                    board.drawFooter(6);
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    BowlingScreen.drawTextBytes(board.textPak[17], 0, 0, 88, 140, 17);
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }

                    int width = board.textWidthPerChar(board.textPak[board.selectedOption == 0 ? 0 : 1].length, 0);
                    screenGraphics.fillRect((176 - width) / 2, 160 + (board.selectedOption == 0 ? 0 : 12), width, 4);
                    BowlingScreen.drawTextBytes(board.textPak[0], 0, 0, 88, 160, 17);
                    BowlingScreen.drawTextBytes(board.textPak[1], 0, 0, 88, 172, 17);
                    board.drawFooter(6);
                }

                board.drawBallIcon();
                break;
            }
            case 12: // sound answer
                // Answer 0 turns sound on at volume 99, the top of the 0/33/66/99 steps of the
                // options, and answer 1 turns it off at volume 0. The choice is saved at once.
                if (board.selectedOption == 0) {
                    cMIDlet.soundEnabled = true;
                    cMIDlet.setVolume(99);
                } else {
                    cMIDlet.soundEnabled = false;
                    cMIDlet.setVolume(0);
                }
                board.selectedOption = 0;
                board.saveOrLoad(true);
                state = 13;
                break;
            case 13:
                // Main menu entry. counters[1] is the lowest pending unlock bit, [2] the number of
                // pending unlock messages and [3] those shown so far. [4] is the first visible
                // menu row, [5] whether the selection moved, [6] the hidden key-sequence step, [7]
                // the y offset of the sound box and [8] its tick count.
                counters[6] = 0;
                counters[7] = -24;
                counters[8] = 0;
                counters[3] = 0;
                counters[4] = 0;
                counters[5] = 0;
                // counters[2] takes the result of countActiveFlags. When it is positive, sound 8
                // plays and sound 1 waits until the messages are gone; otherwise sound 1 starts
                // here.
                counters[2] = countActiveFlags();
                if (counters[2] > 0) {
                    counters[1] = 0;
                    // Finds the lowest set bit of pendingUnlocks: pendingUnlocks 0x0C gives counters[1] = 2.
                    // The scan relies on a positive counters[2] meaning such a bit exists.
                    while ((board.pendingUnlocks & 1 << counters[1]) == 0) {
                        ++counters[1];
                    }

                    board.saveOrLoad(true);
                    cMIDlet.playSound(8, 1, 100, 0);
                } else {
                    cMIDlet.playSound(1, -1, 100, 0);
                }
                board.saveOrLoad(false);
                board.selectedOption = 0;
                needsRedraw = true;
                // Each unlock message stays for 3000 of clock unless confirmed earlier. No break,
                // so the menu is drawn on this same call.
                deadline2 = clock + 3000L;
                state = 14;
            case 14: { // main menu
                if (needsRedraw) {
                    // Three rows are shown, starting at row counters[4]. Text ids 20 and 27 plus
                    // that row pick the entries, and the selection is passed relative to the first
                    // visible row.
                    board.drawOptionPanel(3, 20 + counters[4], 27 + counters[4], -1, board.selectedOption - counters[4], needsRedraw, false);
                    board.drawArrows(6);
                }

                // While paused with sound on, a confirm press ends this call early; without one,
                // sound 1 is started again.
                if (paused && cMIDlet.soundEnabled) {
                    if (keyStates[5] < 0) {
                        return;
                    }

                    cMIDlet.playSound(1, -1, 100, 0);
                }

                if (counters[2] > 0 && counters[3] < counters[2]) {
                    // show the pending unlock messages one after another
                    if ((board.pendingUnlocks & 0x40) != 0 && counters[3] == counters[2] - 1) {
                        board.drawPrizeTag(255);
                    } else {
                        board.drawPrizeTag(counters[1] + counters[3]);
                    }

                    // A confirm press or the deadline clears the bit just shown and saves, so the
                    // message never returns. The shift takes the whole sum, because + binds
                    // tighter than <<.
                    if (keyStates[5] < 0 || clock > deadline2) {
                        if ((board.pendingUnlocks & 0x40) != 0 && counters[3] == counters[2] - 1) {
                            board.pendingUnlocks &= ~0x40;
                        } else {
                            board.pendingUnlocks &= ~(1 << counters[1] + counters[3]);
                        }

                        board.saveOrLoad(true);
                        ++counters[3];
                        deadline2 = clock + 3000L;
                        board.drawOptionPanel(3, 20 + counters[4], 27 + counters[4], -1, board.selectedOption - counters[4], true, false);
                        board.drawArrows(6);
                        // When the last pending message has gone, sound 1 starts.
                        if (counters[3] >= counters[2]) {
                            cMIDlet.playSound(1, -1, 100, 0);
                        }
                    }
                } else {
                    // counters[5] records whether the selection moved on this call, so it is
                    // cleared first.
                    counters[5] = 0;
                    // hidden key sequence that adds money
                    if (keyStates[9] < 0) {
                        // The sequence is keys 9, 5, 8 and 5, tracked in counters[6] as steps 0 to
                        // 3. Any key out of order resets it, and pressing key 9 again at step 1
                        // also resets it.
                        if (counters[6] == 0) {
                            ++counters[6];
                        } else {
                            counters[6] = 0;
                        }
                    } else if (keyStates[5] < 0) {
                        // Key 5 with no sequence in progress acts as confirm and opens the
                        // selected entry.
                        if (counters[6] == 0) {
                            state = 15;
                            break;
                        }

                        if (counters[6] == 1) {
                            ++counters[6];
                        } else if (counters[6] == 3) {
                            // Completing the sequence adds 100000 and saves. counters[6] becomes
                            // 42, so once the 2000 deadline passes, a full redraw clears the text.
                            money += 100000;
                            BowlingScreen.drawTextString("+ $100000", 0, 1, 88, 104, 3);
                            counters[6] = 42;
                            deadline2 = clock + 2000L;
                            board.saveOrLoad(true);
                        } else {
                            counters[6] = 0;
                        }
                    } else if (keyStates[8] < 0) {
                        if (counters[6] == 2) {
                            ++counters[6];
                        } else {
                            counters[6] = 0;
                        }
                    } else if (keyStates[1] < 0) {
                        // Up moves the selection, and above the first visible row the window
                        // scrolls up. When the window is already at row 0 the move is undone
                        // without a redraw or a new hint. Example: selection 1 with window 1 goes
                        // to 0 and window 0, with a redraw.
                        --board.selectedOption;
                        counters[5] = 1;
                        if (board.selectedOption < counters[4]) {
                            --counters[4];
                            if (counters[4] < 0) {
                                board.selectedOption = 0;
                                counters[4] = 0;
                                counters[5] = 0;
                            } else {
                                needsRedraw = true;
                            }
                        }

                        if (counters[5] == 1) {
                            board.setMessage(new String(board.textPak[27 + board.selectedOption]), true);
                        }
                    } else if (keyStates[2] < 0) {
                        // Down scrolls the three-row window once the selection reaches counters[4]
                        // + 3, and stops at the last of six entries. Example: selection 2 with
                        // window 0 becomes 3 with window 1.
                        ++board.selectedOption;
                        counters[5] = 1;
                        if (board.selectedOption >= counters[4] + 3) {
                            if (board.selectedOption >= 6) {
                                board.selectedOption = 5;
                                counters[5] = 0;
                            } else {
                                ++counters[4];
                                needsRedraw = true;
                            }
                        }

                        if (counters[5] == 1) {
                            board.setMessage(new String(board.textPak[27 + board.selectedOption]), true);
                        }
                    } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                        state = 15;
                        break;
                    }

                    if (counters[6] == 42 && clock >= deadline2) {
                        needsRedraw = true;
                        counters[6] = 0;
                    }
                    // The list is drawn in full on a repaint, and the last argument tells
                    // drawOptionPanel whether the selection moved on this call.
                    board.drawOptionPanel(3, 20 + counters[4], 27 + counters[4], -1, board.selectedOption - counters[4], needsRedraw, counters[5] == 1);
                    if (needsRedraw || counters[5] == 1) {
                        board.drawArrows(6);
                    }
                }

                board.drawBallIcon();
                // With sound on, a small box slides in from above the screen. counters[7] rises
                // from -24 to -1 by one pixel per call until counters[8] reaches 80 ticks, then
                // slides back to -24.
                if (cMIDlet.soundEnabled) {
                    if (actionPressed) {
                        counters[8]++;
                    }

                    if (counters[8] < 80) {
                        if (counters[7] < -1) {
                            counters[7]++;
                        }
                    } else if (counters[7] > -24) {
                        counters[7]--;
                    }

                    // Redrawing the backdrop inside the box area wipes the box's previous position
                    // before it is painted at its new offset.
                    screenGraphics.setClip(0, 0 + counters[7] + 1, 70, 24);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);

                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0 + counters[7], 70, 24);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(0, 0 + counters[7], 69, 23);

                    BowlingScreen.drawTextBytes(board.textPak[33], 1, 1, 35, 7 + counters[7], 3);
                    BowlingScreen.drawTextBytes(board.textPak[34], 1, 0, 35, 17 + counters[7], 3);
                }
                break;
            }
            case 15: // main menu choice
                // Resets all four players to no name, no character and value -1, then gives player
                // 0 the default value 5 before any mode starts.
                cMIDlet.stopSound();

                for (int i = 0; i < 4; i++) {
                    playerNames[i] = null;
                    selectedSlots[i] = -1;
                    ballWeights[i] = -1;
                }

                ballWeights[0] = 5;
                currentPlayer = 0;
                column = 0;
                lastRow = 0;

                for (int i = 0; i < 4; i++) {
                    board.frameIndex[i] = 0;
                }

                cMIDlet.playSound(0, 1, 100, 0);
                // Menu rows map to states: row 0 to character selection with flags 0, 1 to the
                // game mode menu, 2 to options, 3 to help and 4 to credits. Row 5 opens the exit
                // question, which returns to state 13 on no.
                switch (board.selectedOption) {
                    case 0:
                        state = 34;
                        flags = 0;
                        break;
                    case 1:
                        state = 46;
                        break;
                    case 2:
                        state = 16;
                        break;
                    case 3:
                        state = 22;
                        break;
                    case 4:
                        state = 25;
                        break;
                    case 5:
                        returnState = 13;
                        state = 30;
                        break;
                    default:
                        break;
                }

                board.selectedOption = 0;
                break;
            case 16:
                // Options entry: the first row is selected with its hint shown, and counters[0] =
                // 1 makes state 17 repaint the whole screen.
                board.selectedOption = 0;
                board.setMessage(new String(board.textPak[39]), true);
                counters[0] = 1;
                state = 17;
                break;
            case 17: { // options menu
                // counters[0] is the repaint mode here: 1 for the full screen, 2 for the selected
                // row only and 0 for nothing. It goes back to 0 once the drawing below is done.
                if (needsRedraw) {
                    counters[0] = 1;
                }

                // Up and down move through the four rows with wrap-around and update the hint
                // text.
                if (keyStates[1] < 0) {
                    --board.selectedOption;
                    if (board.selectedOption < 0) {
                        board.selectedOption = 3;
                    }

                    board.setMessage(new String(board.textPak[39 + board.selectedOption]), true);
                    counters[0] = 1;
                } else if (keyStates[2] < 0) {
                    ++board.selectedOption;
                    if (board.selectedOption >= 4) {
                        board.selectedOption = 0;
                    }

                    board.setMessage(new String(board.textPak[39 + board.selectedOption]), true);
                    counters[0] = 1;
                } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[13] < 0) {
                        state = 18;
                        board.selectedOption = -1;
                        break;
                    }

                    if (keyStates[3] < 0) {
                        counters[0] = 1;
                        switch (board.selectedOption) {
                            case 0:
                                --language;
                                if (language < 0) {
                                    language = 5;
                                }
                                board.setLanguage(BowlingScreen.langCodes[language]);
                                board.loadTexts(0);
                                board.setMessage(new String(board.textPak[39 + board.selectedOption]), true);
                                break;
                            case 1:
                                // Volume moves in steps of 33 through 0, 33, 66 and 99. Going
                                // below 0 wraps to 99, and 99 + 33 in the other direction wraps to
                                // 0.
                                cMIDlet.volume -= 33;
                                if (cMIDlet.volume < 0) {
                                    cMIDlet.volume = 99;
                                }
                                cMIDlet.setVolume(cMIDlet.volume);
                                break;
                            case 2:
                                vibrationEnabled = !vibrationEnabled;
                                vibrate(2, 200);
                                break;
                            default:
                                break;
                        }
                    } else if (keyStates[4] < 0) {
                        counters[0] = 1;
                        switch (board.selectedOption) {
                            case 0:
                                ++language;
                                if (language >= 6) {
                                    language = 0;
                                }
                                board.setLanguage(BowlingScreen.langCodes[language]);
                                board.loadTexts(0);
                                board.setMessage(new String(board.textPak[39 + board.selectedOption]), true);
                                break;
                            case 1:
                                cMIDlet.volume += 33;
                                if (cMIDlet.volume > 99) {
                                    cMIDlet.volume = 0;
                                }
                                cMIDlet.setVolume(cMIDlet.volume);
                                break;
                            case 2:
                                vibrationEnabled = !vibrationEnabled;
                                vibrate(2, 200);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A confirm key acts like right on rows 0 to 2. On row 3 it opens the reset
                    // question (state 29), which comes back to options on a no answer.
                    counters[0] = 1;
                    switch (board.selectedOption) {
                        case 0:
                            ++language;
                            if (language >= 6) {
                                language = 0;
                            }
                            board.setLanguage(BowlingScreen.langCodes[language]);
                            board.loadTexts(0);
                            board.setMessage(new String(board.textPak[39 + board.selectedOption]), true);
                            break;
                        case 1:
                            cMIDlet.volume += 33;
                            if (cMIDlet.volume > 99) {
                                cMIDlet.volume = 0;
                            }
                            cMIDlet.setVolume(cMIDlet.volume);
                            break;
                        case 2:
                            vibrationEnabled = !vibrationEnabled;
                            vibrate(2, 200);
                            break;
                        case 3:
                            returnState = 16;
                            state = 29;
                            break;
                        default:
                            break;
                    }
                }

                // Ticking calls pulse the bar under the selected row. Rows 0-2 carry a value, so
                // their bar starts at 93 minus the label width (5 more on row 2) and spans the
                // label plus four characters; row 3 gets a centred bar.
                if (actionPressed && allowSkip) {
                    board.animTick++;
                    board.animTick %= 12;
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }

                    int textWidth = board.textWidthPerChar(board.textPak[35 + board.selectedOption].length, 0);
                    if (board.selectedOption != 1 && board.selectedOption != 2 && board.selectedOption != 0) {
                        screenGraphics.fillRect((176 - textWidth) / 2, 140 + board.selectedOption * 12, textWidth, 3);
                    } else {
                        int width = board.textWidthPerChar(4, 0);
                        screenGraphics.fillRect(93 - textWidth + (board.selectedOption == 2 ? 5 : 0), 140 + board.selectedOption * 12, width + textWidth, 3);
                    }
                    // When nothing else asked for drawing, mode 2 is chosen so only the selected
                    // row's text is drawn again over its bar.
                    if (counters[0] == 0) {
                        counters[0] = 2;
                    }

                    board.drawFooter(7);
                }

                if (counters[0] != 0) {
                    if (counters[0] == 1) {
                        screenGraphics.setClip(0, 0, 176, 208);
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 176, 208);
                        screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);

                        BowlingScreen.drawTextBytes(board.textPak[22], 1, 0, 88, 125, 17);

                        if (board.animTick < 6) {
                            screenGraphics.setColor(board.colorTable[board.animTick]);
                        } else {
                            screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                        }
                        int textWidth = board.textWidthPerChar(board.textPak[35 + board.selectedOption].length, 0);
                        if (board.selectedOption != 1 && board.selectedOption != 2 && board.selectedOption != 0) {
                            screenGraphics.fillRect((176 - textWidth) / 2, 140 + board.selectedOption * 12, textWidth, 3);
                        } else {
                            int width = board.textWidthPerChar(4, 0);
                            screenGraphics.fillRect(93 - textWidth + (board.selectedOption == 2 ? 5 : 0), 140 + board.selectedOption * 12, width + textWidth, 3);
                        }
                    }

                    // In mode 2 only the selected row's label is drawn. Value rows use a different
                    // x and anchor from row 3.
                    for (int i = 0; i < 4; i++) {
                        if (counters[0] != 2 || board.selectedOption == i) {
                            if (i != 1 && i != 2 && i != 0) {
                                BowlingScreen.drawTextBytes(board.textPak[35 + i], 0, 0, 88, 138 + i * 12, 17);
                            } else {
                                BowlingScreen.drawTextBytes(board.textPak[35 + i], 0, 0, 91, 138 + i * 12, 24);
                            }
                        }
                    }

                    // Maps the volume to its label text: 0, 33 and 66 each have their own id, and
                    // any other value, normally 99, uses id 52.
                    int volumeText;
                    if (cMIDlet.volume == 0) {
                        volumeText = 49;
                    } else if (cMIDlet.volume == 33) {
                        volumeText = 50;
                    } else if (cMIDlet.volume == 66) {
                        volumeText = 51;
                    } else {
                        volumeText = 52;
                    }

                    // Each value is drawn between < and > arrows, only on a full repaint or when
                    // its row is selected. Language, volume and vibration lie at y 138, 150 and
                    // 162.
                    if (counters[0] == 1 || board.selectedOption == 1) {
                        BowlingScreen.drawTextString("<", 0, 0, 95, 150, 20);
                        BowlingScreen.drawTextBytes(board.textPak[volumeText], 1, 0, 111, 150, 17);
                        BowlingScreen.drawTextString(">", 0, 0, 123, 150, 20);
                    }

                    if (counters[0] == 1 || board.selectedOption == 2) {
                        BowlingScreen.drawTextString("<", 0, 0, 95, 162, 20);
                        BowlingScreen.drawTextBytes(board.textPak[6 + (vibrationEnabled ? 0 : 1)], 1, 0, 111, 162, 17);
                        BowlingScreen.drawTextString(">", 0, 0, 123, 162, 20);
                    }

                    if (counters[0] == 1 || board.selectedOption == 0) {
                        BowlingScreen.drawTextString("<", 0, 0, 95, 138, 20);
                        BowlingScreen.drawTextBytes(board.textPak[43 + language], 1, 0, 111, 138, 17);
                        BowlingScreen.drawTextString(">", 0, 0, 123, 138, 20);
                    }

                    if (counters[0] == 1) {
                        board.drawFooter(7);
                    }

                    counters[0] = 0;
                }

                board.drawBallIcon();
                break;
            }
            case 18: // leaving the options menu
                // Selection -1 marks the back key, which saves the options. Either way, the main
                // menu is rebuilt in state 13.
                if (board.selectedOption < 0) {
                    board.saveOrLoad(true);
                    board.selectedOption = 0;
                    state = 13;
                    break;
                }
                state = 13;
                break;
            case 19:
                // Falls into the high score table with a full repaint.
                needsRedraw = true;
                state = 20;
            case 20: // high score table
                // The table is drawn only on a repaint: money at the top, then ten 11-pixel rows
                // from y 60 with rank, name and score. The first row uses a different text style.
                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    board.drawFooter(1);
                    board.drawTopBar();
                    BowlingScreen.drawTextString(new StringBuffer().append(new String(board.textPak[109])).append(money).toString(), 1, 1, 88, 45, 17);
                    screenGraphics.setColor(16777215);

                    for (int i = 0; i < 10; i++) {
                        screenGraphics.drawRect(15, 60 + i * 11, 146, 11);
                        screenGraphics.drawRect(35, 60 + i * 11, 90, 11);
                        BowlingScreen.drawTextString(new StringBuffer().append("").append(i + 1).toString(), 1, i == 0 ? 1 : 0, 21, 60 + i * 11 + 2, 20);
                        if (highScores[i] > 0) {
                            BowlingScreen.drawTextString(highNames[i], 1, i == 0 ? 1 : 0, 45, 60 + i * 11 + 2, 20);
                            BowlingScreen.drawTextString(new StringBuffer().append("").append(highScores[i]).toString(), 1, 1, 135, 60 + i * 11 + 2, 20);
                        } else {
                            BowlingScreen.drawTextString("---", 1, i == 0 ? 1 : 0, 45, 60 + i * 11 + 2, 20);
                            BowlingScreen.drawTextString("--", 1, 1, 135, 60 + i * 11 + 2, 20);
                        }
                    }
                }

                // Back returns through state 21 to the game mode menu.
                if (keyStates[13] < 0) {
                    state = 21;
                }
                break;
            case 21:
                state = 46;
                break;
            case 22:
                // Help entry: image 7 is cut from packNames[0], read in loading step 11. A
                // negative result retries on the next call; otherwise the flow falls into state 23
                // on page 0.
                BowlingScreen.images[7] = null;
                if (cMIDlet.sliceImage(packNames[0], 7, 5) < 0) {
                    return;
                }

                board.selectedOption = 0;
                board.setMessageIndex(125, true);
                needsRedraw = true;
                state = 23;
            case 23: // help pages
                inputLatched = false;
                inputRepeat = false;
                if (keyStates[13] < 0) {
                    state = 24;
                    break;
                }

                // Four pages cycle. Left goes back, wrapping to page 3, and right or confirm goes
                // forward modulo 4.
                if (keyStates[5] >= 0 && keyStates[4] >= 0) {
                    if (keyStates[3] < 0) {
                        --board.selectedOption;
                        if (board.selectedOption < 0) {
                            board.selectedOption = 3;
                        }
                        needsRedraw = true;
                    }
                } else {
                    ++board.selectedOption;
                    board.selectedOption %= 4;
                    needsRedraw = true;
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    board.drawTopBar();
                    // Each page pairs wrapped text with sprite frames. Page 2 stacks frames 8, 7
                    // and 6 nine pixels apart, going upward.
                    switch (board.selectedOption) {
                        case 0:
                            BowlingScreen.drawTextBytes(BowlingScreen.wrapText(board.textPak[117], 0, 136, 45), 0, 0, 88, 125, 3);
                            renderer.drawFrame(88, 100, sprites[2], 7, 3, 0);
                            break;
                        case 1:
                            BowlingScreen.drawTextBytes(BowlingScreen.wrapText(board.textPak[118], 0, 90, 60), 0, 0, 100, 114, 3);
                            renderer.drawFrame(20, 63, sprites[1], 9, 10, 0);
                            break;
                        case 2:
                            BowlingScreen.drawTextBytes(BowlingScreen.wrapText(board.textPak[119], 0, 136, 50), 0, 0, 88, 130, 3);
                            for (int i = 0; i < 3; i++) {
                                renderer.drawFrame(88, 95 - i * 9, sprites[1], 9, 8 - i, 0);
                            }
                            break;
                        case 3:
                            BowlingScreen.drawTextBytes(BowlingScreen.wrapText(board.textPak[120], 0, 105, 60), 0, 0, 60, 104, 3);
                            renderer.drawFrame(146, 104, sprites[1], 9, 3, 0);
                            break;
                        default:
                            break;
                    }
                }

                if (actionPressed) {
                    board.drawFooter(5);
                }
                break;
            case 24:
                // Drops the help image and asks for garbage collection before the main menu is
                // rebuilt.
                BowlingScreen.images[7] = null;
                System.gc();
                state = 13;
                break;
            case 25:
                // Credits load text pack 2 and replace its entry 2 with VER. followed by the
                // MIDlet-Version application property. counters[3] counts scroll ticks from 0.
                board.setLanguage(BowlingScreen.langCodes[language]);
                board.loadTexts(2);
                board.textPak[2] = new StringBuffer().append("VER. ")
                        .append(cMIDlet.instance.getAppProperty("MIDlet-Version"))
                        .toString().getBytes();
                screenGraphics.setClip(0, 0, 176, 208);
                counters[3] = 0;
                state = 26;
            case 26: // scrolling credits
                if (actionPressed) {
                    counters[3]++;
                }

                // Back or either confirm key ends the credits; state 27 then reloads the normal
                // text pack.
                if (keyStates[13] < 0 || keyStates[5] < 0 || keyStates[14] < 0) {
                    state = 27;
                    break;
                }

                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                board.drawBallIcon();
                screenGraphics.setColor(16654818);
                screenGraphics.drawLine(0, 199, 176, 199);
                BowlingScreen.drawTextBytes(board.textPak[108], 0, 0, 4, 208, 36);
                // Credit lines are clipped to y 8-197, so they scroll beneath the fixed footer
                // line.
                screenGraphics.setClip(0, 8, 176, 190);
                counters[2] = 0;
                // The first line starts at y = 210 - 2 * ticks, and each line is 12 pixels lower;
                // after 20 ticks the first line sits at 170. counters[2] indexes textPak over 107
                // lines.
                counters[1] = 198 - counters[3] * 2 + 12;
                while (counters[2] < 107) {
                    // A line below y 210 is off-screen, so the loop stops there. The return also
                    // skips the needsRedraw reset at the end.
                    if (counters[1] > 210) {
                        return;
                    }
                    switch (counters[2]) {
                        case 0:
                        case 1:
                        case 2:
                            counters[4] = 1;
                            counters[5] = 0;
                            break;
                        case 3:
                        case 6:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                        case 22:
                        case 24:
                        case 28:
                        case 35:
                        case 37:
                        case 40:
                        case 58:
                        case 66:
                        case 69:
                        case 71:
                        case 73:
                        case 75:
                        case 77:
                        case 88:
                            // section title: one empty line before it
                            counters[1] += 12;
                            counters[4] = 0;
                            counters[5] = 0;
                            break;
                        default:
                            counters[4] = 0;
                            counters[5] = 1;
                            break;
                    }
                    // Lines above y -4 are not drawn but still move the position down.
                    if (counters[1] > -4) {
                        BowlingScreen.drawTextBytes(board.textPak[counters[2]], counters[5], counters[4], 88, counters[1], 3);
                    }
                    counters[1] += 12;
                    counters[2]++;
                }
                // Once the bottom of the text has left the top, the tick count resets and the
                // credits start again from below.
                if (counters[1] < -4) {
                    counters[3] = 0;
                }
                break;
            case 27:
                // Restores text pack 0, which the credits replaced, before the main menu.
                board.setLanguage(BowlingScreen.langCodes[language]);
                board.loadTexts(0);
                state = 13;
                break;
            case 28:
                // States 28, 29 and 30 choose the info page and its yes-action by storing 15, 19
                // or 14 in loadingState. All three then share states 31 to 33.
                loadingState = 15;
                state = 31;
                break;
            case 29:
                loadingState = 19;
                state = 31;
                break;
            case 30:
                loadingState = 14;
                state = 31;
                break;
            case 31:
                // Info pages start with option 1, which state 33 treats as no, and fall into state
                // 32 with a full repaint.
                state = 32;
                board.selectedOption = 1;
                needsRedraw = true;
            case 32: // info page with a yes/no answer
                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    // drawOptionSelect with true draws the page on a repaint. The call with false runs
                    // every time, and once it reports true, state 33 acts on the selection.
                    board.drawOptionSelect(loadingState, true);
                    board.drawFooter(3);
                }

                if (board.drawOptionSelect(loadingState, false)) {
                    state = 33;
                }
                break;
            case 33:
                // Any selection of 0 or above other than 1 counts as yes. Page 15 reloads text and
                // moves to state 56 with returnState 13, page 19 resets and saves data, and page
                // 14 moves to state -1, which releases everything.
                if (board.selectedOption >= 0 && board.selectedOption != 1) {
                    if (loadingState == 15) {
                        board.setLanguage(BowlingScreen.langCodes[language]);
                        board.loadTexts(0);
                        column = 0;
                        returnState = 13;
                        state = 56;
                    } else if (loadingState == 19) {
                        board.resetSaveData();
                        board.saveOrLoad(true);
                        state = 13;
                    } else {
                        state = -1;
                    }
                } else {
                    // A no answer (option 1 or a negative one) goes back to returnState, or to
                    // state 86 when returnState is 55 or above.
                    if (returnState >= 55) {
                        state = 86;
                        break;
                    }
                    state = returnState;
                }
                board.selectedOption = 0;
                break;
            case 34:
                // mark the characters that are still free
                for (int i = 0; i < 6; i++) {
                    counters[i] = 1;
                }

                // Characters already taken by earlier players are cleared, so counters[0..5] keep
                // 1 only for free characters.
                for (int i = 0; i < currentPlayer; i++) {
                    counters[selectedSlots[i]] = 0;
                }

                // A player with no choice yet gets a default. In mode 2 with count field 0, the
                // second player takes the character after player 0's. Otherwise the loop picks the
                // first free one: with 0 and 1 taken it stops at 2.
                if (selectedSlots[currentPlayer] == -1) {
                    selectedSlots[currentPlayer] = 0;
                    if ((flags & 7) == 2 && (flags & 0x18) >> 3 == 0 && currentPlayer == 1) {
                        selectedSlots[1] = selectedSlots[0] + 1;
                    } else {
                        for (int i = 1; i < 6 && counters[selectedSlots[currentPlayer]] == 0; i++) {
                            selectedSlots[currentPlayer] = i;
                        }
                    }
                }

                // No break: falls into state 35 with a full repaint.
                state = 35;
                needsRedraw = true;
            case 35: { // character selection
                // The full 3 by 2 grid is used in mode 2 when the count field is positive, or for
                // the second player when it is 0; other setups choose only between characters 0
                // and 1. In the grid, up and down move by 3 only onto a free character.
                if ((flags & 7) == 2 && (flags & 0x18) >> 3 > 0
                        || (flags & 7) == 2 && (flags & 0x18) >> 3 == 0 && currentPlayer == 1) {
                    if (keyStates[1] < 0 && selectedSlots[currentPlayer] >= 3 && counters[selectedSlots[currentPlayer] - 3] == 1) {
                        selectedSlots[currentPlayer] -= 3;
                        needsRedraw = true;
                    } else if (keyStates[2] < 0 && selectedSlots[currentPlayer] < 3 && counters[selectedSlots[currentPlayer] + 3] == 1) {
                        selectedSlots[currentPlayer] += 3;
                        needsRedraw = true;
                    } else if (keyStates[3] < 0) {
                        // Left and right step with wrap-around and skip taken characters. The loop
                        // ends at the latest when it comes back to the player's own, free slot.
                        do {
                            selectedSlots[currentPlayer]--;
                            if (selectedSlots[currentPlayer] < 0) {
                                selectedSlots[currentPlayer] = 5;
                            }
                        } while (counters[selectedSlots[currentPlayer]] == 0);
                        needsRedraw = true;
                    } else if (keyStates[4] < 0) {
                        do {
                            selectedSlots[currentPlayer]++;
                            selectedSlots[currentPlayer] %= 6;
                        } while (counters[selectedSlots[currentPlayer]] == 0);
                        needsRedraw = true;
                    }
                } else if (keyStates[3] < 0) {
                    selectedSlots[currentPlayer] = 0;
                    needsRedraw = true;
                } else if (keyStates[4] < 0) {
                    selectedSlots[currentPlayer] = 1;
                    needsRedraw = true;
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    board.drawFooter(3);
                    board.drawTopBar();

                    // Title text: mode 2 with count 0 uses 65 for the first player and 70 for the
                    // second, mode 2 with a count uses 66 + player, and other modes use 65.
                    int titleText;
                    if ((flags & 7) == 2) {
                        if ((flags & 0x18) >> 3 == 0) {
                            if (currentPlayer == 0) {
                                titleText = 65;
                            } else {
                                titleText = 70;
                            }
                        } else {
                            titleText = 66 + currentPlayer;
                        }
                    } else {
                        titleText = 65;
                    }

                    BowlingScreen.drawTextBytes(board.textPak[titleText], 1, 0, 88, 48, 17);

                    if ((flags & 7) == 0) {
                        BowlingScreen.drawTextString(new StringBuffer().append(new String(board.textPak[109])).append(money).toString(), 0, 1, 88, 181, 33);
                    }
                    if ((flags & 7) == 2 && (flags & 0x18) >> 3 > 0
                            || (flags & 7) == 2 && (flags & 0x18) >> 3 == 0 && currentPlayer == 1) {
                        // Grid cells are 38 pixels apart across and 46 down from (35, 60), so slot
                        // 4 sits at (73, 106). Only free characters are drawn, and the selected
                        // one gets a label under its box.
                        for (int slot = 0; slot < 6; slot++) {
                            if (counters[slot] != 0) {
                                renderer.drawFrame(slot % 3 * 38 + 88 - 45 - 8, 60 + slot / 3 * 46, sprites[5], 13, 0 + slot, 0);
                                screenGraphics.setColor(16777215);
                                screenGraphics.drawRect(slot % 3 * 38 + 88 - 45 - 8, 60 + slot / 3 * 46, 30, 30);
                                if (slot == selectedSlots[currentPlayer]) {
                                    int labelText;
                                    if ((flags & 0x18) >> 3 > 0) {
                                        labelText = 73 + currentPlayer;
                                    } else {
                                        labelText = 72;
                                    }
                                    BowlingScreen.drawTextBytes(board.textPak[labelText], 1, 0, slot % 3 * 38 + 15 + 88 - 45 - 8, 92 + slot / 3 * 46, 17);
                                }
                            }
                        }
                    } else {
                        // Two-choice layout: characters 0 and 1 side by side at x 50 and 96, with
                        // the label under the chosen one. In mode 0 the label is text 77 plus
                        // player 0's character; otherwise it is 73 plus the player index.
                        renderer.drawFrame(50, 60, sprites[5], 13, 0, 0);
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawRect(50, 60, 30, 30);
                        renderer.drawFrame(96, 60, sprites[5], 13, 1, 0);
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawRect(96, 60, 30, 30);
                        int labelText;
                        if ((flags & 7) == 0) {
                            labelText = 77 + selectedSlots[0];
                        } else {
                            labelText = 73 + currentPlayer;
                        }
                        if (selectedSlots[currentPlayer] == 0) {
                            BowlingScreen.drawTextBytes(board.textPak[labelText], 1, 0, 65, 92, 17);
                        } else {
                            BowlingScreen.drawTextBytes(board.textPak[labelText], 1, 0, 111, 92, 17);
                        }
                    }

                    needsRedraw = false;
                }

                // Without a confirm key, back marks a cancel (selection -1) and clears this
                // player's character. A confirm key moves on to state 36 with selection 0.
                if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[13] < 0) {
                        state = 36;
                        board.selectedOption = -1;
                        selectedSlots[currentPlayer] = -1;
                    }
                    break;
                }

                board.selectedOption = 0;
                state = 36;
                break;
            }
            case 36: // character chosen or cancelled
                // Cancel goes back by mode. Mode 1 returns to the game mode menu, and mode 2 to
                // the previous player's character (clearing their name) or, from the first player,
                // to the player-count menu. Any other mode returns to the main menu.
                if (board.selectedOption == -1) {
                    board.selectedOption = 0;
                    switch (flags & 7) {
                        case 1:
                            state = 46;
                            break;
                        case 2:
                            if (currentPlayer > 0) {
                                --currentPlayer;
                                playerNames[currentPlayer] = null;
                                playerNames[currentPlayer] = null;
                                state = 34;
                                break;
                            }
                            state = 52;
                            break;
                        default:
                            state = 13;
                            break;
                    }
                    break;
                }

                // On confirm, mode 0 goes to state 55 with value 5, and modes 1 and 2 go to name
                // entry. Mode 2 also sets the player's ballWeights entry.
                switch (flags & 7) {
                    case 0:
                        state = 55;
                        ballWeights[0] = 5;
                        break;
                    case 1:
                        state = 37;
                        break;
                    case 2:
                        state = 37;
                        if (currentPlayer == 0) {
                            ballWeights[0] = cMIDlet.randomRange(0, 11);
                        } else {
                            // Later players get values next to player 0's: upward when player 0's
                            // is below 10 - (count + 1), downward otherwise. Example: with count 2
                            // and player 0 at 8, 8 is not below 7, so players 1 and 2 get 7 and 6;
                            // from 3 they get 4 and 5.
                            ballWeights[currentPlayer] = ballWeights[0] < 10 - (((flags & 0x18) >> 3) + 1)
                                    ? ballWeights[0] + currentPlayer : ballWeights[0] - currentPlayer;
                        }
                        // With count field 0, the second player skips name entry and picks a
                        // difficulty instead.
                        if ((flags & 0x18) >> 3 == 0 && currentPlayer == 1) {
                            state = 40;
                        }
                        break;
                    default:
                        state = 13;
                        break;
                }
                break;
            case 37:
                // Name entry setup shows the prompt, 28 pixels lower when the count field is set,
                // and gives an unnamed player the default PLAYER n. counters[0] and [1] hold the
                // cursor state, and deadline2 becomes a 30-call countdown, not a clock time.
                BowlingScreen.drawTextBytes(board.textPak[71], 1, 0, 88, 128 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                board.setMessage(new String(board.textPak[79]), true);
                if (playerNames[currentPlayer] == null) {
                    playerNames[currentPlayer] = new StringBuffer().append("PLAYER ").append(currentPlayer + 1).toString();
                    counters[1] = -1;
                    counters[0] = 0;
                }

                deadline2 = 30L;
                state = 38;
                needsRedraw = true;
                break;
            case 38: { // name input
                // A repaint request while typing goes back to character selection, which redraws
                // the screen.
                if (needsRedraw) {
                    state = 34;
                    break;
                }

                // While counters[0] is 1, ticking calls count deadline2 down. After 30 of them
                // counters[0] and [1] are reset, which moves the cursor past the last character.
                if (actionPressed && counters[0] == 1 && deadline2-- <= 0L) {
                    counters[1] = -1;
                    deadline2 = 30L;
                    counters[0] = 0;
                }

                if (keyStates[11] < 0) { // delete
                    counters[0] = 0;
                    String name = "";
                    int nameLength = playerNames[currentPlayer].length();
                    if (nameLength > 0) {
                        name = playerNames[currentPlayer].substring(0, nameLength - 1);
                    }
                    playerNames[currentPlayer] = name;
                    // When the name was already empty, the call returns here and counters[1] is
                    // left as it was.
                    if (--nameLength < 0) {
                        return;
                    }
                    counters[1] = -1;
                } else if (keyStates[12] < 0) { // space
                    int nameLength = playerNames[currentPlayer].length();
                    // A space is added only when the name is under 8 characters and counters[0] is
                    // not 1. Either way the cursor state resets.
                    if (counters[0] != 1 && nameLength < 8) {
                        playerNames[currentPlayer] = new StringBuffer().append(playerNames[currentPlayer]).append(" ").toString();
                        counters[1] = -1;
                    }
                    counters[1] = -1;
                    counters[0] = 0;
                }

                // Each key adds a character through updateNameChar, given the key's number and its
                // character range. Index 1 gives A to C, 9 gives P to S and 10 gives W to Z, while
                // 6 and 7 give the digits 0 and 1.
                if (keyStates[6] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(0, playerNames[currentPlayer], '0', '0');
                } else if (keyStates[7] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(1, playerNames[currentPlayer], '1', '1');
                } else if (keyStates[1] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(2, playerNames[currentPlayer], 'A', 'C');
                } else if (keyStates[8] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(3, playerNames[currentPlayer], 'D', 'F');
                } else if (keyStates[3] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(4, playerNames[currentPlayer], 'G', 'I');
                } else if (keyStates[5] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(5, playerNames[currentPlayer], 'J', 'L');
                } else if (keyStates[4] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(6, playerNames[currentPlayer], 'M', 'O');
                } else if (keyStates[9] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(7, playerNames[currentPlayer], 'P', 'S');
                } else if (keyStates[2] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(8, playerNames[currentPlayer], 'T', 'V');
                } else if (keyStates[10] < 0) {
                    playerNames[currentPlayer] = board.updateNameChar(9, playerNames[currentPlayer], 'W', 'Z');
                }

                // Only key 14 finishes the name here, since key 5 types J to L. Key 13 clears the
                // name and goes back to character selection.
                if (keyStates[14] < 0) {
                    state = 39;
                    break;
                }

                if (keyStates[13] < 0) {
                    playerNames[currentPlayer] = null;
                    playerNames[currentPlayer] = null;
                    state = 34;
                    break;
                }

                // Ticking calls clear the 54 by 14 field and draw each character 6 pixels apart
                // from x 67. The cursor goes after the text, or under the last character while
                // counters[0] is 1 or the name is 8 long. A three-letter name puts it at x 85.
                if (actionPressed) {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(61, 130 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 54, 14);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(61, 130 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 54, 14);
                    int length = playerNames[currentPlayer].length();
                    for (int i = 0; i < length; i++) {
                        BowlingScreen.drawTextString(new StringBuffer().append(playerNames[currentPlayer].charAt(i)).append("").toString(), 1, 0,
                                (i + 1) * 6 + 61, 142 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                    }

                    if (counters[0] != 1 && length != 8) {
                        BowlingScreen.drawTextString("_", 1, 0, (length + 1) * 6 + 61, 144 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                    } else {
                        BowlingScreen.drawTextString("_", 1, 0, length * 6 + 61, 144 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                    }

                    board.drawFooter(7);
                }
                break;
            }
            case 39: // name entered
                System.gc();
                // Trimming can empty the name, and an empty result falls back to PLAYER n.
                playerNames[currentPlayer] = playerNames[currentPlayer].trim();
                if (playerNames[currentPlayer] == null || playerNames[currentPlayer] == " " || playerNames[currentPlayer].length() == 0) {
                    playerNames[currentPlayer] = new StringBuffer().append("PLAYER ").append(currentPlayer + 1).toString();
                }

                // In mode 2, name entry repeats for the next player until the count field is
                // reached. So count 0 still takes two players, and count n takes n + 1.
                if ((flags & 7) == 2 && (currentPlayer < (flags & 0x18) >> 3 || currentPlayer == 0 && (flags & 0x18) >> 3 == 0)) {
                    ++currentPlayer;
                    state = 34;
                    break;
                }

                // Only flags exactly 1, the stage map with no other bits set, stores the name and
                // character as the stored profile and returns to the map in state 49.
                if (flags == 1) {
                    playerName = playerNames[0];
                    playerCharacter = selectedSlots[0];
                    board.saveOrLoad(true);
                    state = 49;
                    break;
                }
                state = 55;
                break;
            case 40:
                // The difficulty menu starts on the middle row and falls into state 41 with a full
                // repaint.
                state = 41;
                board.selectedOption = 1;
                needsRedraw = true;
            case 41: // difficulty selection
                if (keyStates[5] < 0 || keyStates[14] < 0) {
                    state = 42;
                    break;
                }

                if (keyStates[13] < 0) {
                    board.selectedOption = -1;
                    state = 42;
                    break;
                }

                // Up and down cycle the three rows with wrap-around; rows are 18 pixels apart from
                // y 100.
                if (keyStates[1] < 0) {
                    board.selectedOption--;
                    if (board.selectedOption < 0) {
                        board.selectedOption = 2;
                    }
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    board.selectedOption++;
                    if (board.selectedOption > 2) {
                        board.selectedOption = 0;
                    }
                    needsRedraw = true;
                }

                if (actionPressed && allowSkip) {
                    board.animTick++;
                    board.animTick %= 12;
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }

                    screenGraphics.fillRect(58, 100 + board.selectedOption * 18, 60, 5);
                    BowlingScreen.drawTextBytes(board.textPak[81 + board.selectedOption], 0, 0, 88, 100 + board.selectedOption * 18, 17);
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    board.drawFooter(3);
                    board.drawTopBar();
                    BowlingScreen.drawTextBytes(board.textPak[80], 0, 1, 88, 72, 17);

                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }

                    screenGraphics.fillRect(58, 100 + board.selectedOption * 18, 60, 5);

                    for (int i = 0; i <= 2; i++) {
                        BowlingScreen.drawTextBytes(board.textPak[81 + i], 0, 0, 88, 100 + i * 18, 17);
                    }
                }
                break;
            case 42: // difficulty chosen or cancelled
                if (board.selectedOption == -1) {
                    state = 34;
                    break;
                }

                // Rows 0, 1 and 2 give difficulty 0, 2 and 4.
                difficultyLevel = board.selectedOption * 2;
                state = 55;
                break;
            case 43:
                // The item screen starts on row 0 with a full repaint.
                board.selectedOption = 0;
                needsRedraw = true;
                state = 44;
            case 44: // unlockable items, two state bits per item
                // board.flags holds two bits per item for five items, at bit 2 * item. 0 is
                // locked, 1 is drawn with a marker, and 3 gets a different preview overlay. For
                // item 2 the mask is 0x30, and state 1 reads as 0x10.
                if (keyStates[1] < 0) {
                    --board.selectedOption;
                    if (board.selectedOption < 0) {
                        board.selectedOption = 4;
                    }
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    ++board.selectedOption;
                    if (board.selectedOption >= 5) {
                        board.selectedOption = 0;
                    }
                    needsRedraw = true;
                } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[13] < 0) {
                        board.selectedOption = -1;
                        state = 45;
                        break;
                    }
                } else if ((board.flags & 3 << board.selectedOption * 2) != 0 << board.selectedOption * 2) {
                    if ((board.flags & 3 << board.selectedOption * 2) == 1 << board.selectedOption * 2) {
                        board.flags = (short) (board.flags & ~(3 << board.selectedOption * 2) | 2 << board.selectedOption * 2);
                    }
                    board.saveOrLoad(true);
                    state = 45;
                    break;
                }

                if (actionPressed && allowSkip) {
                    board.animTick++;
                    board.animTick %= 12;
                    if (board.animTick < 6) {
                        screenGraphics.setColor(board.colorTable[board.animTick]);
                    } else {
                        screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                    }
                    screenGraphics.fillRect(10, 106 + board.selectedOption * 8, 156, 3);
                    BowlingScreen.drawTextBytes(board.textPak[103 + board.selectedOption], 1, 0, 82, 104 + board.selectedOption * 8, 17);
                    if ((board.flags & 3 << board.selectedOption * 2) == 1 << board.selectedOption * 2) {
                        renderer.drawFrame(149, 104 + board.selectedOption * 8, sprites[0], 4, 10, 0);
                    }
                    board.drawFooter(7);
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    board.drawTopBar();
                    // The preview is clipped to the 80 by 60 box at (49, 41). A locked item gets
                    // overlay frame 0, and an item at state 3 gets frame 1.
                    screenGraphics.setClip(49, 41, 80, 60);
                    renderer.drawFrame(51, 98, sprites[0], 4, 13, 0);
                    renderer.drawFrame(51, 98, sprites[3], 10, 3 + board.selectedOption, 0);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(49, 41, 79, 59);
                    if ((board.flags & 3 << board.selectedOption * 2) == 0 << board.selectedOption * 2) {
                        renderer.drawFrame(53, 103, sprites[0], 4, 0, 0);
                    } else if ((board.flags & 3 << board.selectedOption * 2) == 3 << board.selectedOption * 2) {
                        renderer.drawFrame(34, 60, sprites[0], 4, 1, 0);
                    }
                    screenGraphics.setClip(0, 0, 176, 208);
                    for (int i = 0; i < 5; i++) {
                        if ((board.flags & 3 << i * 2) == 1 << i * 2) {
                            renderer.drawFrame(149, 104 + i * 8, sprites[0], 4, 10, 0);
                        }
                        BowlingScreen.drawTextBytes(board.textPak[103 + i], 1, 0, 82, 104 + i * 8, 17);
                    }
                    // Shows the price from board.challengePrices and the current money. The hint
                    // is text 115 for a locked item, otherwise 110 plus the item index.
                    BowlingScreen.drawTextBytes(board.textPak[108], 1, 0, 62, 152, 20);
                    BowlingScreen.drawTextString(new StringBuffer().append("$").append(board.challengePrices[board.selectedOption]).toString(), 1, 0, 60, 152, 24);
                    BowlingScreen.drawTextBytes(board.textPak[109], 1, 0, 100, 162, 24);
                    BowlingScreen.drawTextString(new StringBuffer().append("").append(money).toString(), 1, 0, 102, 162, 20);
                    if ((board.flags & 3 << board.selectedOption * 2) == 0 << board.selectedOption * 2) {
                        board.setMessage(new String(board.textPak[115]), true);
                    } else {
                        board.setMessage(new String(board.textPak[110 + board.selectedOption]), true);
                    }
                    board.drawFooter(7);
                }

                break;
            case 45: // item chosen or cancelled
                // Back returns to the game mode menu with its item row (2) selected.
                if (board.selectedOption < 0) {
                    board.selectedOption = 2;
                    state = 46;
                    break;
                }

                // The item index goes into bits 8-11 of flags, so item 3 adds 0x300. Player 0 gets
                // character 0 and value 5.
                flags = flags & 0xf0ff | (board.selectedOption & 0xf) << 8;
                ballWeights[0] = 5;
                selectedSlots[0] = 0;
                state = 55;
                break;
            case 46:
                // Keeps the menu selection when it is a valid row 0-3, so returning from a
                // sub-screen highlights the row used.
                if (board.selectedOption < 0 || board.selectedOption >= 4) {
                    board.selectedOption = 0;
                }
                state = 47;
                needsRedraw = true;
            case 47: { // game mode menu
                if (needsRedraw) {
                    board.handleOptionInput(4, 92, 97, 21, true);
                }

                // Rows 1 and 2 can only be entered once unlocked. Row 1 needs bit 0x1000 of
                // board.flags, and row 2 needs item 0's two bits to be non-zero.
                int previousOption = board.selectedOption;
                if (board.handleOptionInput(4, 92, 97, 21, false)
                        && (board.selectedOption != 1 || (board.flags & 0x1000) != 0)
                        && (board.selectedOption != 2 || (board.flags & 3) != 0)) {
                    state = 48;
                }

                // Row 2 is marked 0 while item 0 is locked, with hint 102 on arrival, and 10 while
                // any item is at state 1. Row 1 is likewise marked 0 while bit 0x1000 is clear
                // (hint 101), and 10 until bit 0x2000 is set.
                if ((board.flags & 3) == 0) {
                    board.drawRowMark(2, 0);
                    if (previousOption != board.selectedOption && board.selectedOption == 2) {
                        board.setMessage(new String(board.textPak[102]), true);
                    }
                } else if ((board.flags & 3) == 1 || (board.flags & 0xc) == 4
                        || (board.flags & 0x30) == 16 || (board.flags & 0xc0) == 64
                        || (board.flags & 0x300) == 256) {
                    board.drawRowMark(2, 10);
                }

                if ((board.flags & 0x1000) == 0) {
                    board.drawRowMark(1, 0);
                    if (previousOption != board.selectedOption && board.selectedOption == 1) {
                        board.setMessage(new String(board.textPak[101]), true);
                    }
                } else if ((board.flags & 0x2000) != 8192) {
                    board.drawRowMark(1, 10);
                }

                board.drawBallIcon();
                break;
            }
            case 48: // game mode chosen or cancelled
                // Back returns to the main menu. Otherwise flags starts at -1 and is kept only for
                // row 3, the high score table.
                if (board.selectedOption < 0) {
                    board.selectedOption = 0;
                    state = 13;
                    break;
                }

                currentPlayer = 0;
                flags = -1;
                switch (board.selectedOption) {
                    case 0:
                        flags = 1;
                        state = 49;
                        break;
                    case 1:
                        flags = 2;
                        state = 52;
                        cMIDlet.playSound(0, 1, 100, 0);
                        // Choosing the several-player mode sets bit 0x2000 once and saves, so row
                        // 1's mark is not shown again.
                        if ((board.flags & 0x2000) != 8192) {
                            board.flags |= 0x2000;
                            board.saveOrLoad(true);
                        }
                        break;
                    case 2:
                        flags = 3;
                        state = 43;
                        cMIDlet.playSound(0, 1, 100, 0);
                        break;
                    case 3:
                        state = 19;
                        break;
                    default:
                        break;
                }
                break;
            case 49:
                // Stage map setup, which goes first through character selection when no profile is
                // stored. counters[0] and [1] hold the character sprite's width and height, [2]
                // the scroll position at 35 pixels per step, [3] the scroll speed and [4] the
                // current step 0-10. [5] is the player's side, [6] a popup text id or -1, and [7]
                // is -1 after a blocked purchase.
                if (playerName == "UNASSIGNED" || playerCharacter == -1) {
                    state = 34;
                    break;
                }

                selectedSlots[0] = playerCharacter;
                playerNames[0] = playerName;
                ballWeights[0] = 5;
                counters[2] = 0;
                counters[3] = 0;
                counters[4] = 0;
                counters[5] = 0;
                counters[6] = -1;
                deadline2 = 0L;

                // start at the highest step reached so far
                while (counters[4] < 9 && stepLevels[counters[4] + 1] != 0) {
                    ++counters[4];
                }

                // Example: with stepLevels 3, 4, 1, 0 the scan stops at step 2. Step 1 is at 4, so
                // the start is one back at step 1, and speed 5 scrolls the map forward to step 2.
                // Outside mode 4 the start is two back when the previous step is below 4, clamped
                // at 0. When step 9 is at 4 or more, the start is step 10.
                if (counters[4] == 9 && stepLevels[9] >= 4) {
                    ++counters[4];
                } else if (counters[4] >= 1) {
                    if ((flags & 7) != 4 && stepLevels[counters[4] - 1] < 4) {
                        counters[4] -= 2;
                    } else {
                        --counters[4];
                    }

                    counters[4] = Math.max(0, counters[4]);
                    counters[3] = 5;
                }
                counters[2] = counters[4] * 35;

                // After a mode-1 game with column set, after a mode-4 game, or when cheatWin is
                // set, popup 121 shows for 2500. column and cheatWin are cleared, so the popup
                // appears only once.
                if ((flags & 7) == 1 && column > 0 || (flags & 7) == 4 || cheatWin) {
                    counters[6] = 121;
                    deadline2 = clock + 2500L;
                    column = 0;
                    cheatWin = false;
                }

                // Cell 0 of the character sprite set gives the size used to lay out the map.
                renderer.setData(sprites[5]);
                renderer.setCell(0);
                renderer.seekPart(0);
                counters[0] = renderer.width;
                counters[1] = renderer.height;

                board.loadTexts(1);
                board.setMessageIndex(110, false);
                needsRedraw = true;
                state = 50;
            case 50: // stage map
                // Input is read only while no popup is shown. Back asks through page 15 whether to
                // leave the map, with returnState 49 and flags cleared.
                if (counters[6] < 0) {
                    if (keyStates[13] < 0) {
                        returnState = 49;
                        state = 28;
                        flags = 0;
                        return;
                    }

                    // These movement tests use positive key values, while selection uses negative
                    // ones. Forward starts a +5 scroll only when the next step is unlocked, or
                    // toward step 10 when step 9 is at level 4. Back starts -5 from any step above
                    // 0.
                    if (keyStates[1] > 0) {
                        if (counters[4] < 9 && stepLevels[counters[4] + 1] != 0) {
                            counters[3] = 5;
                        } else if (counters[4] == 9 && stepLevels[counters[4]] == 4) {
                            counters[3] = 5;
                        } else {
                            counters[3] = 0;
                        }
                    } else if (keyStates[2] > 0) {
                        if (counters[4] > 0) {
                            counters[3] = -5;
                        }
                    } else if ((keyStates[5] < 0 || keyStates[14] < 0) && counters[3] == 0) {
                        // Selecting step 0 sets it to level 3, and step 10 does nothing. An even
                        // step at level 2 or more starts a mode-4 game with index (step - 2) / 2
                        // in bits 8-11, so step 4 gives index 1.
                        if (counters[4] == 0) {
                            stepLevels[counters[4]] = 3;
                        } else if (counters[4] != 10) {
                            if ((counters[4] & 1) == 0) {
                                if (stepLevels[counters[4]] > 1) {
                                    flags = 4;
                                    flags = flags & 0xf0ff | ((counters[4] - 2) / 2 & 0xf) << 8;
                                    state = 51;
                                    break;
                                }
                            } else {
                                // Odd steps hold opponents. Steps 5 and 7 also need an item, taken
                                // through board.opponentBalls[3] and [4]. State 0 shows popup 123
                                // and blocks, while state 1 buys the item when money covers both
                                // the item and the step price; otherwise popup 122 shows and
                                // blocks.
                                needsRedraw = true;
                                counters[7] = 0;
                                if (counters[4] == 5) {
                                    if (itemStates[board.opponentBalls[3]] == 0) {
                                        counters[6] = 123;
                                        deadline2 = clock + 2500L;
                                        counters[7] = -1;
                                    } else if (itemStates[board.opponentBalls[3]] == 1) {
                                        if (money >= board.ballPrices[board.opponentBalls[3]] + board.stepPrices[counters[4]]) {
                                            money -= board.ballPrices[board.opponentBalls[3]];
                                            itemStates[board.opponentBalls[3]] = 2;
                                            board.saveOrLoad(true);
                                            counters[6] = 119;
                                            deadline2 = clock + 2500L;
                                            cMIDlet.playSound(7, 1, 100, 0);
                                        } else {
                                            counters[6] = 122;
                                            deadline2 = clock + 2500L;
                                            counters[7] = -1;
                                        }
                                    }
                                } else if (counters[4] == 7) {
                                    if (itemStates[board.opponentBalls[4]] == 0) {
                                        counters[6] = 123;
                                        deadline2 = clock + 2500L;
                                        counters[7] = -1;
                                    } else if (itemStates[board.opponentBalls[4]] == 1) {
                                        if (money >= board.ballPrices[board.opponentBalls[4]] + board.stepPrices[counters[4]]) {
                                            money -= board.ballPrices[board.opponentBalls[4]];
                                            itemStates[board.opponentBalls[4]] = 2;
                                            board.saveOrLoad(true);
                                            counters[6] = 120;
                                            deadline2 = clock + 2500L;
                                            cMIDlet.playSound(7, 1, 100, 0);
                                        } else {
                                            counters[6] = 122;
                                            deadline2 = clock + 2500L;
                                            counters[7] = -1;
                                        }
                                    }
                                }
                                // A step at level 1 is paid for only when no popup deadline is
                                // pending and nothing was blocked. Buying an item sets a new
                                // deadline, so the step price is taken on a later press. Example:
                                // price 300 and money 500 leave 200 and level 2.
                                if (stepLevels[counters[4]] == 1 && deadline2 < clock && counters[7] >= 0) {
                                    if (money >= board.stepPrices[counters[4]]) {
                                        stepLevels[counters[4]]++;
                                        money -= board.stepPrices[counters[4]];
                                        board.saveOrLoad(true);
                                    } else {
                                        counters[6] = 122;
                                        deadline2 = clock + 2500L;
                                        counters[7] = -1;
                                    }
                                }
                                // A paid odd step starts a mode-1 game with count field 1 (flags
                                // 9) through state 51.
                                if (stepLevels[counters[4]] > 1 && deadline2 < clock && counters[7] >= 0) {
                                    flags = 1;
                                    flags = flags & 0xffe7 | 8;
                                    state = 51;
                                }
                            }
                        }
                    }
                    // Key 6 cycles the current step's level: odd steps through 0-4, even steps
                    // through 0-6 skipping 3 except on step 0. Reaching 4 unlocks the next step,
                    // and on an odd step the one after that too.
                    if (keyStates[6] < 0 && counters[4] < 10) {
                        stepLevels[counters[4]]++;
                        if ((counters[4] & 1) == 1) {
                            stepLevels[counters[4]] %= 5;
                        } else {
                            stepLevels[counters[4]] %= 7;
                            if (counters[4] > 0 && stepLevels[counters[4]] == 3) {
                                stepLevels[counters[4]]++;
                            }
                        }
                        if (stepLevels[counters[4]] == 4 && counters[4] < 9) {
                            stepLevels[counters[4] + 1] = 1;
                            if ((counters[4] & 1) == 1) {
                                stepLevels[counters[4] + 2] = 1;
                            }
                        }
                        needsRedraw = true;
                    }
                }

                // scroll between steps, 35 pixels per step
                if (counters[3] != 0) {
                    // Example: moving forward from 70 at +5 reaches 105 after seven calls, where
                    // the drawing code stops the scroll at step 3. Moving back is held at 35, so
                    // scrolling never returns to step 0, and 350 (step 10) is the upper limit.
                    counters[2] += counters[3];
                    if (counters[2] < 0) {
                        counters[2] = 0;
                        counters[3] = 0;
                    } else if (counters[2] < 35 && counters[3] < 0) {
                        counters[2] = 35;
                        counters[3] = 0;
                    } else if (counters[2] / 35 >= 10) {
                        counters[2] = 350;
                        counters[3] = 0;
                    }
                    needsRedraw = true;
                    counters[5] = 0;
                    counters[4] = counters[2] / 35;
                }

                // A popup ends once its deadline passes, with a repaint to remove it.
                if (counters[6] >= 0 && clock > deadline2) {
                    counters[6] = -1;
                    needsRedraw = true;
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                    screenGraphics.setColor(0);
                    // A 9-pixel money line sits at the top. The map below is clipped to y 9-201
                    // and drawn as two 40-pixel lanes either side of x 88, with 2-pixel borders.
                    screenGraphics.fillRect(0, 0, 176, 9);
                    BowlingScreen.drawTextString(new StringBuffer().append(new String(board.textPak[32])).append(money).toString(), 1, 1, 88, 1, 17);
                    screenGraphics.setClip(0, 9, 176, 193);
                    screenGraphics.setColor(3342434);
                    screenGraphics.fillRect(48, 0, 40, 208);
                    screenGraphics.setColor(13762750);
                    screenGraphics.fillRect(46, 0, 2, 208);
                    screenGraphics.setColor(7941047);
                    screenGraphics.fillRect(88, 0, 40, 208);
                    screenGraphics.setColor(13762750);
                    screenGraphics.fillRect(128, 0, 2, 208);
                    screenGraphics.setColor(13762750);
                    screenGraphics.fillRect(87, 0, 2, 208);
                    // Only when the scroll rests on a step, a position that is a multiple of 35,
                    // does it stop and take that step and side. The hint is then 110 at the start
                    // and 112 at the end. Other steps choose it from their level and, on steps 5
                    // and 7, from the state of the needed item.
                    if (counters[2] % 35 == 0) {
                        counters[3] = 0;
                        counters[4] = counters[2] / 35;
                        counters[5] = counters[4] & 1;
                        int messageIndex = 0;
                        if (counters[4] == 0) {
                            messageIndex = 110;
                        } else if (counters[4] >= 10) {
                            messageIndex = 112;
                        } else if ((counters[4] & 1) == 1) {
                            switch (stepLevels[counters[4]]) {
                                case 1:
                                    if (counters[4] == 5) {
                                        if (itemStates[board.opponentBalls[3]] == 0) {
                                            messageIndex = 115;
                                            break;
                                        }
                                        if (itemStates[board.opponentBalls[3]] == 1) {
                                            messageIndex = 113;
                                            break;
                                        }
                                        messageIndex = 100;
                                        break;
                                    }
                                    if (counters[4] == 7) {
                                        if (itemStates[board.opponentBalls[4]] == 0) {
                                            messageIndex = 116;
                                            break;
                                        }
                                        if (itemStates[board.opponentBalls[4]] == 1) {
                                            messageIndex = 114;
                                            break;
                                        }
                                        messageIndex = 101;
                                        break;
                                    }
                                    // Level 1 hints are 98 + (step - 1) / 2, so step 3 gives 99.
                                    // Levels 2 and 3 use 94 + (step - 1) / 2, except 93 on step 1
                                    // with character 1 and 111 on step 9.
                                    messageIndex = 98 + (counters[4] - 1) / 2;
                                    break;
                                case 2:
                                case 3:
                                    if (counters[4] == 1 && selectedSlots[0] == 1) {
                                        messageIndex = 93;
                                        break;
                                    }
                                    if (counters[4] < 9) {
                                        messageIndex = 94 + (counters[4] - 1) / 2;
                                        break;
                                    }
                                    messageIndex = 111;
                                    break;
                                case 4:
                                    messageIndex = 103;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (stepLevels[counters[4]]) {
                                case 2:
                                case 3:
                                    messageIndex = 107;
                                    break;
                                case 4:
                                case 5:
                                    messageIndex = 108;
                                    break;
                                case 6:
                                    messageIndex = 109;
                                    break;
                                default:
                                    break;
                            }
                        }

                        board.setMessageIndex(messageIndex, false);
                    }

                    for (int step = 0; step <= 10; step++) {
                        // Each step is drawn 35 pixels above the previous one, offset by the
                        // scroll: at scroll 70, step 2 has offset 0 and step 3 has -35.
                        int stepY = -35 * step + counters[2];
                        if (step == 0) {
                            screenGraphics.setColor(3342434);
                            screenGraphics.fillRect(89, 97 + stepY, 39, 15);
                            renderer.drawFrame(102, 97 + stepY, sprites[0], 4, 7, 0);
                        } else if (step == 10) {
                            screenGraphics.setColor(3342434);
                            screenGraphics.fillRect(89, 97 + stepY, 39, 15);
                            renderer.drawFrame(99, 97 + stepY, sprites[0], 4, 8, 0);
                            if (step == counters[4]) {
                                screenGraphics.setColor(10031513);
                                screenGraphics.fillRect(0, 50 + stepY, 176, 15);
                                BowlingScreen.drawTextString("GREAT!!!", 2, 2, 88, 50 + stepY, 17);
                            }
                        } else if ((step & 1) == 0) {
                            // Even steps show a frame chosen by their level. Level 1 adds a second
                            // frame below it, and level 3 has none.
                            screenGraphics.setColor(3342434);
                            screenGraphics.fillRect(89, 97 + stepY, 39, 15);
                            switch (stepLevels[step]) {
                                case 1:
                                    renderer.drawFrame(89, 97 + stepY, sprites[0], 4, 3, 0);
                                    renderer.drawFrame(89, 113 + stepY, sprites[0], 4, 0, 0);
                                    break;
                                case 2:
                                    renderer.drawFrame(89, 97 + stepY, sprites[0], 4, 3, 0);
                                    break;
                                case 4:
                                    renderer.drawFrame(89, 97 + stepY, sprites[0], 4, 6, 0);
                                    break;
                                case 5:
                                    renderer.drawFrame(89, 97 + stepY, sprites[0], 4, 5, 0);
                                    break;
                                case 6:
                                    renderer.drawFrame(89, 97 + stepY, sprites[0], 4, 4, 0);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // opponent on this step, skipping the player's own character
                            int opponent = step >> 1;
                            if (opponent == 0) {
                                opponent = playerCharacter == 0 ? 1 : 0;
                            } else {
                                opponent++;
                            }

                            // The opponent on the current resting step is framed in a box sized
                            // from the sprite height, with its name below. Other steps show a
                            // locked frame at level 0 and an extra marker at level 4.
                            if (step == counters[4] && counters[3] == 0) {
                                screenGraphics.setColor(9897358);
                                screenGraphics.drawRect(41, 104 - counters[1] / 2 - 7, 93, counters[1] + 8 + 14 - 1);
                                screenGraphics.setColor(13762750);
                                screenGraphics.fillRect(42, 104 - counters[1] / 2 - 7 + 1, 92, counters[1] + 8 + 14 - 2);
                                screenGraphics.setColor(0);
                                screenGraphics.drawLine(40, 104 - counters[1] / 2 - 7 + 6, 40, 104 - counters[1] / 2 - 7 + counters[1] + 8 + 14);
                                screenGraphics.drawLine(41, 104 - counters[1] / 2 - 7 + counters[1] + 8 + 14, 129, 104 - counters[1] / 2 - 7 + counters[1] + 8 + 14);
                                renderer.drawFrame(88, 104, sprites[0], 4, 12, 0);
                                renderer.drawFrame(128 - counters[0], 104 - counters[1] / 2 + stepY, sprites[5], 13, 0 + opponent, 0);
                                BowlingScreen.drawTextBytes(board.textPak[158 + opponent], 1, 0, 128 - counters[0] / 2, 104 + counters[1] / 2 + 3, 17);
                            } else {
                                if (stepLevels[step] == 0) {
                                    renderer.drawFrame(108 - counters[0] / 2, 104 - counters[1] / 2 + stepY, sprites[0], 4, 11, 0);
                                } else {
                                    renderer.drawFrame(108 - counters[0] / 2, 104 - counters[1] / 2 + stepY, sprites[5], 13, 0 + opponent, 0);
                                }

                                if (stepLevels[step] == 4) {
                                    renderer.drawFrame(108 - counters[0] / 2, 104 - counters[1] / 2 + stepY, sprites[0], 4, 1, 0);
                                }
                            }
                        }
                    }

                    // The player is drawn left of the path on even steps and at x 48 on odd ones.
                    // The name shows only when resting on an odd step.
                    renderer.drawFrame(counters[5] == 0 ? 68 - counters[0] / 2 : 48, 104 - counters[1] / 2, sprites[5], 13, 0 + playerCharacter, 0);

                    if (counters[5] == 1 && counters[3] == 0) {
                        BowlingScreen.drawTextString(playerName, 1, 0, 88 + counters[0] / 2 - 40, 104 + counters[1] / 2 + 3, 17);
                    }

                    // Without a popup, the two footer labels are drawn, the right one only before
                    // step 10. With a popup, its text is wrapped to 168 pixels inside a bordered
                    // box.
                    if (counters[6] < 0) {
                        BowlingScreen.drawTextBytes(board.textPak[3], 0, 0, 5, 189, 20);
                        if (counters[4] < 10) {
                            BowlingScreen.drawTextBytes(board.textPak[2], 0, 0, 171, 189, 24);
                        }
                    } else {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 79, 176, 50);
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawRect(-1, 79, 178, 50);
                        BowlingScreen.drawTextBytes(BowlingScreen.wrapText(board.textPak[counters[6]], 0, 168, 42), 0, 0, 88, 108, 3);
                    }
                }
                // message bar at the bottom
                screenGraphics.setClip(0, 198, 176, 10);
                // The message bar is redrawn on every call, outside the repaint block.
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 198, 176, 10);
                board.drawTickerText(0, 200, 176, 8, 20);
                screenGraphics.setColor(16654818);
                screenGraphics.drawLine(0, 198, 176, 198);
                break;
            case 51: // set up the opponent for the chosen step
                state = 55;
                // For opponent steps, (step - 1) / 2 gives the difficulty and, mapped as on the
                // map, the opponent character. The opponent's value comes from
                // board.opponentBalls, and on steps 5 and 7 player 0 gets the same value. Example:
                // step 3 gives index 1 and character 2.
                if ((flags & 7) != 4) {
                    selectedSlots[1] = (counters[4] - 1) / 2;
                    difficultyLevel = selectedSlots[1];
                    if (selectedSlots[1] == 0) {
                        selectedSlots[1] = selectedSlots[0] == 0 ? 1 : 0;
                    } else {
                        selectedSlots[1]++;
                    }
                    ballWeights[1] = board.opponentBalls[selectedSlots[1]];
                    if (counters[4] == 5 || counters[4] == 7) {
                        ballWeights[0] = ballWeights[1];
                    }
                }
                break;
            case 52:
                // Player-count menu: four rows, starting on row 0.
                board.selectedOption = 0;
                board.handleOptionInput(4, 84, 88, 93, true);
                state = 53;
                break;
            case 53: // number of players menu
                if (needsRedraw) {
                    board.handleOptionInput(4, 84, 88, 93, true);
                }
                if (board.handleOptionInput(4, 84, 88, 93, false)) {
                    state = 54;
                }
                board.drawBallIcon();
                break;
            case 54:
                // Back returns to the game mode menu. Otherwise the row (0 to 3) becomes the count
                // field in bits 3-4 of flags, and selection starts with player 0.
                if (board.selectedOption < 0) {
                    board.selectedOption = 0;
                    state = 46;
                    break;
                }
                currentPlayer = 0;
                flags = 2;
                flags = flags & 0xffe7 | (board.selectedOption & 3) << 3;
                state = 34;
                break;
            default:
                break;
        }

        // Reached by every case that breaks. The early returns above skip it, so a pending repaint
        // carries over to the next call.
        needsRedraw = false;
    }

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

    /**
     * Most fields are static, so every instance shares them and other classes can reach them; the
     * camera scripts, the key history and the cheatWin, rackEditing and throwSkipped flags belong to
     * each instance.
     */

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
                int previousVariant = laneVariant;
                // Mode 0, or mode 2 with a nonzero count field, picks the variant at random. The
                // other modes derive it: for example mode 3 round 2 gives variant 0, mode 3 round
                // 1 gives 1, and mode 4 round 4 gives 0.
                if ((flags & 7) == 0 || (((flags & 7) == 2 && ((flags & 24) >> 3) > 0))) {
                    laneVariant = cMIDlet.randomRange(0, 2);
                } else {
                    switch (flags & 7) {
                        case 1:
                        case 2:
                            if (selectedSlots[1] != 2 && selectedSlots[1] != 5)
                                laneVariant = 1;
                            else
                                laneVariant = 0;
                            break;
                        case 3:
                            if (((flags & 3840) >> 8) == 0 || ((flags & 3840) >> 8) == 3
                                || ((flags & 3840) >> 8) == 1)
                                laneVariant = 1;
                            else
                                laneVariant = 0;
                            break;
                        case 4:
                            if (((flags & 3840) >> 8) == 0 || ((flags & 3840) >> 8) == 4)
                                laneVariant = 0;
                            else
                                laneVariant = 1;
                            break;
                    }
                }
                // Slots 11, 6 and 5 are the images that steps 3 to 5 fill with variant-dependent
                // entries, so the old variant's copies are dropped and collected before the new
                // ones arrive.
                if (laneVariant != previousVariant) {
                    BowlingScreen.images[11] = null;
                    BowlingScreen.images[6] = null;
                    BowlingScreen.images[5] = null;
                    System.gc();
                }
                // Anchor 33 is Graphics.HCENTER | BOTTOM, so the picture sits centred on the
                // bottom edge of the 176 by 208 screen; the bar starts full at 256.
                screenGraphics.drawImage(BowlingScreen.images[3], 88, 208, 33);
                board.drawLoadingBar(256, true, false);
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
                    // From -2 downward the steps reload texts for language, then free images 5, 6 and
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
                        board.setLanguage(BowlingScreen.langCodes[language]);
                        board.loadTexts(0);
                        break;
                    // Steps -1 and 7 do no work, giving one frame with the bar drawn before the
                    // first step and after the last.
                    case -1:
                    case 7:
                        break;
                    // Step 1 sets lane colour and ladder table for the variant and picks the
                    // camera script. Modes 4, 2 and 3 each have their own; the rest use introScriptVariant0
                    // for variant 0 and introScriptVariant1 for variant 1.
                    case 1:
                        if (laneVariant == 0) {
                            board.backgroundColor = 7867907;
                            board.ladderTable = board.textureData;
                        } else {
                            board.backgroundColor = 1128764;
                            board.ladderTable = board.sideTable;
                        }
                        if ((flags & 7) == 4)
                            cameraScript = introScriptMode4;
                        else if ((flags & 7) == 2)
                            cameraScript = introScriptMode2;
                        else if ((flags & 7) == 3)
                            cameraScript = introScriptMode3;
                        else if (laneVariant == 0)
                            cameraScript = introScriptVariant0;
                        else
                            cameraScript = introScriptVariant1;
                        break;
                    case 2:
                        board.setLanguage(BowlingScreen.langCodes[language]);
                        board.loadTexts(1);
                        break;
                    // A negative result from loadImage returns before fadeStep changes, so the
                    // same step is retried next frame. The variant shifts which pack entry is
                    // loaded.
                    case 3:
                        if (cMIDlet.loadImage("/SPRITE.pak", 5, 3, 0 + laneVariant) < 0)
                            return;
                        break;
                    case 4:
                        if (cMIDlet.loadImage("/SPRITE.pak", 6, 4 + laneVariant, 0) < 0)
                            return;
                        break;
                    case 5:
                        if (cMIDlet.loadImage("/SPRITE.pak", 11, 6 + laneVariant, 0) < 0)
                            return;
                        break;
                    // A fresh SpriteData replaces the previous lane animation; if its load fails,
                    // the step is retried like the image steps.
                    case 6:
                        if (sprites[4] != null)
                            sprites[4] = null;
                        sprites[4] = new SpriteData();
                        if (!sprites[4].load("/ANIM.pak", 5 + laneVariant))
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
                    board.drawLoadingBar((8 - fadeStep) * 256 / 8, true, false);
                } else {
                    fadeStep--;
                    board.drawLoadingBar(-fadeStep * 256 / 8, true, true);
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
                board.setPerspective(0);
                board.bottomY = 198;
                board.scrollX = 0;
                board.scrollSpeed = -10;
                offsetX = 0;
                offsetY = 0;
                board.excitement = 10;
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
                        // Opcode 2 waits until clock passes the current time plus the operand,
                        // for example 500 units in every script's first wait.
                        case 2:
                            if (counters[1] == 0) {
                                counters[1] = 2;
                                deadline2 = clock + cameraScript[scriptPos++];
                            } else if (clock > deadline2)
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
                puzzleLayout = puzzleLayouts[puzzleSet][cMIDlet.randomRange(0, puzzleLayouts[puzzleSet].length)];
                startSlot = cMIDlet.randomRange(0, puzzleLayout[puzzleLayout[0] * 2 + 1]);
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
                board.setPerspective(0);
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
                    for (int i = 0; i < puzzleLayout[0]; i++) {
                        int entry = i + 1;
                        board.drawOrder[entry] = entry;
                        resetEntry(entry);
                        // Positions are fixed point with 6 fractional bits. The third coordinate
                        // is interpolated between x and minScale by how far the object's y lies
                        // between horizonLeft and horizonFar, rounded with + 32 >> 6.
                        board.positions[entry * 3] = puzzleLayout[1 + i * 2] << 6;
                        board.positions[entry * 3 + 1] = puzzleLayout[1 + i * 2 + 1] << 6;
                        int depth = (puzzleLayout[1 + i * 2 + 1] - board.horizonLeft << 6)
                            / (board.horizonFar - board.horizonLeft) * (board.nearSize - board.farSize) + 32 >> 6;
                        board.positions[entry * 3 + 2] = 5 * (board.spread
                            + (board.minScale - board.spread) * depth / (board.nearSize - board.farSize));
                    }
                    // Index of the chosen slot's x: skip element 0 and the n pairs to reach the
                    // slot count at 2n + 1, then one pair per slot. For n = 2 and slot 1 that
                    // gives 5 + 2 + 1 = 8.
                    int slot = puzzleLayout[0] * 2 + 1 + startSlot * 2 + 1;
                    // Entry 10 starts at rest on the chosen slot, and entry 0 at the origin, both
                    // with state 0.
                    board.drawOrder[10] = 10;
                    board.positions[30] = puzzleLayout[slot] << 6;
                    slot++;
                    board.positions[31] = puzzleLayout[slot] << 6;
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
                        break;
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
                    // Past 22, the throw goes to state 84 with rollType 1 if cheatWin was set or
                    // frameScore[0] exceeds frameScore[1], and 0 otherwise.
                    if (lastRow > 22) {
                        if (cheatWin || board.frameScore[0] > board.frameScore[1])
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
                    // optionCosts[0] gets an offer. Option 1 is preselected, openingBetTaken marks the
                    // offer as open, and the page count and banner page are both set to 2.
                    if (lastRow == 0 && currentPlayer == 0 && (flags & 7) == 2
                        && ((flags & 24) >> 3) == 0 && money >= board.optionCosts[0]) {
                        if (cMIDlet.randomRange(0, 100) > -1) {
                            board.selectedOption = 1;
                            board.selectedIndex = 0;
                            board.openingBetTaken = true;
                            counters[2] = 2;
                            counters[4] = counters[2];
                            board.setMessageIndex(259, false);
                        } else {
                            board.openingBetTaken = false;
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
                                && (!board.openingBetTaken || money >= board.optionCosts[2] + board.optionCosts[0])) {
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
                    // tutorialPageCounts at selectedSlots[0] and selectedSlots[1] - 1, with the index never below
                    // 0.
                    if (currentPlayer == 0 && lastRow == 0 && (flags & 7) == 1) {
                        counters[2] =
                            board.tutorialPageCounts[selectedSlots[0]][Math.max(0, selectedSlots[1] - 1)];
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
                ballAnimCell = -1;
                ballAnimFrame = -1;
                deadline2 = clock + 5000L;
                needsRedraw = true;
                state = 64;
                // fall through
            case 64:
                // counters[1] is the page currently shown.
                if (keyStates[14] >= 0 && !paused) {
                    // counters[5] is set to 1 on the way to pause, so on return the page timer
                    // restarts with a full 5000 units.
                    if (counters[5] == 1) {
                        deadline2 = clock + 5000L;
                        counters[5] = 0;
                    }
                    // The yes/no prompt appears when page 1 is up with choiceState 0, or on page 0
                    // of the opening throw while the mode 2 offer is open.
                    if (((counters[1] == 1) && (board.choiceState == 0))
                        || ((counters[1] == 0) && lastRow == 0 && currentPlayer == 0
                            && board.openingBetTaken)) {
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
                                    if (lastRow == 0 && board.openingBetTaken) {
                                        board.openingBetTaken = false;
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
                        if (actionPressed & allowSkip) {
                            board.animTick++;
                            board.animTick %= 12;
                            needsRedraw = true;
                        }
                    } else if (clock > deadline2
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
                                if (cMIDlet.sliceImage(packNames[0], 7, ballWeights[currentPlayer]) < 0)
                                    return;
                            }
                            if (board.menuChoice >= 0)
                                board.choiceState = -127;
                            break;
                        }
                        counters[1]++;
                        deadline2 = clock + 5000L;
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
                        // selectedSlots[currentPlayer] and a title by mode: the retry number in mode
                        // 4, the frame number in mode 3 except round 2, the player name in mode 2,
                        // and otherwise the frame number with frames left.
                        if (counters[1] == counters[4]) {
                            screenGraphics.setClip(0, 0, 176, 208);
                            screenGraphics.setColor(10031513);
                            screenGraphics.fillRect(0, 94, 176, 15);
                            renderer.drawFrame(30, 86, sprites[5], 13, 0 + selectedSlots[currentPlayer], 0);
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
                                        board.textPak[158 + selectedSlots[currentPlayer]], 0, 0, 70, 100, 20);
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
                            // text, while rounds 0 and 3 step through infoPageTexts texts and show the
                            // card from cardTable on the last page.
                            if (((flags & 3840) >> 8) != 0 && ((flags & 3840) >> 8) != 3) {
                                board.drawTextIndex(infoPageTexts[(flags & 3840) >> 8] + 0, 1, 6, true);
                            } else if (counters[1] < counters[2] - 1) {
                                board.drawTextIndex(infoPageTexts[(flags & 3840) >> 8] + counters[1], 1, 6, true);
                            } else {
                                board.drawMenuItem((flags & 3840) >> 8,
                                    spawnTable[cardTable[((flags & 3840) >> 8) == 0 ? 0 : 1][column][(flags & 61440) >> 12] * 6 + 3],
                                    0, true);
                            }
                        } else if ((flags & 7) == 1 && lastRow == 0 && currentPlayer == 0) {
                            int lineOffset = 0;
                            for (int i = 0; i < selectedSlots[1] - 1; i++)
                                lineOffset += board.tutorialPageCounts[selectedSlots[0]][i];
                            int lineIndex = lineOffset + counters[1];
                            System.out.println(new StringBuffer().append("j = ").append(lineIndex)
                                .toString());
                            // Odd pages pass selectedSlots[0] and true, and even pages pass
                            // selectedSlots[1] and false.
                            board.drawTextIndex((selectedSlots[0] == 0 ? 50 : 64) + lineIndex, 1,
                                selectedSlots[(counters[1] & 1) == 1 ? 0 : 1], (counters[1] & 1) == 1);
                        } else if ((flags & 7) == 4) {
                            board.drawTextIndex(240, 1, 6, true);
                        } else if (board.choiceState != 0
                            && (lastRow != 0 || currentPlayer != 0 || !board.openingBetTaken)) {
                            // Outside the special modes, an accepted option draws the payout
                            // screen. An open offer (choiceState 0, or the opening offer) falls to
                            // the prize screen.
                            if (board.menuChoice >= 0 && board.choiceState > 0) {
                                board.drawOfferResult();
                            }
                        } else {
                            board.drawOfferScreen();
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
                        if (cMIDlet.sliceImage(packNames[0], 7, ballWeights[currentPlayer]) < 0)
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
                cheatWin = false;
                rackEditing = false;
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
                    && (!board.openingBetTaken || (money >= board.optionCosts[3] + board.optionCosts[0]))
                    && ((flags & 7) == 0 || (((flags & 7) == 2) && (((flags & 24) >> 3) == 0)) || (flags & 7) == 1)
                    && board.maybeOpenOffer()) {
                    // On odd throws in modes 0, 1 or mode 2 with count 0, the prize offer opens
                    // when option 3 is affordable and maybeOpenOffer returns true.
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
                counters[5] = ballWeights[currentPlayer];
                counters[6] = counters[5];
                ballAnimCell = -1;
                ballAnimFrame = -1;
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
                            if (rackEditing) {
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
                                    rackEditing = false;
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
                                // to state 84 with cheatWin, rollType 1, column 10 and
                                // pinMask 0, and column 5 in mode 3. Outside the sequence, fire
                                // starts the power meter (67).
                                if (counters[9] != 1) {
                                    if (counters[9] == 3) {
                                        cheatWin = true;
                                        board.rollType = 1;
                                        column = 10;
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
                                    && ((flags & 7) != 1 || selectedSlots[1] != 3 && selectedSlots[1] != 4)) {
                                    counters[3] = 2;
                                    board.setMessageIndex(165, false);
                                    counters[5] = ballWeights[currentPlayer];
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
                                    rackEditing = true;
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
                                    deadline2 = clock + 0L;
                                }
                            } else if (keyStates[2] < 0) {
                                counters[5]++;
                                if (counters[5] > 10)
                                    counters[5] = 10;
                                else {
                                    needsRedraw = true;
                                    deadline2 = clock + 0L;
                                }
                            } else if (keyStates[7] < 0) {
                                counters[3] = 3;
                                counters[8] = 0;
                                needsRedraw = true;
                                if (ballWeights[currentPlayer] != counters[5]) {
                                    BowlingScreen.images[7] = null;
                                    if (cMIDlet.sliceImage(packNames[0], 7, ballWeights[currentPlayer]) < 0)
                                        return;
                                }
                            } else if (keyStates[5] < 0) {
                                // State 0 cannot be picked. State 1 is bought only when money
                                // exceeds the price (price 500 needs 501), then saved, sounded and
                                // marked owned. States 1 and 2 then become the player's ball.
                                if (itemStates[counters[5]] == 0)
                                    break;
                                if (itemStates[counters[5]] == 1) {
                                    if (board.ballPrices[counters[5]] >= money)
                                        break;
                                    money -= board.ballPrices[counters[5]];
                                    itemStates[counters[5]] = 2;
                                    board.saveOrLoad(true);
                                    cMIDlet.playSound(7, 1, 100, 0);
                                }
                                System.gc();
                                if (ballWeights[currentPlayer] != counters[5])
                                    ballWeights[currentPlayer] = counters[5];

                                counters[3] = 3;
                                counters[8] = 0;
                            }
                            // When the browsed ball differs from the loaded preview and the
                            // deadline has passed, its image is sliced into slot 7 and the hint
                            // matches its state: 168 unavailable, 167 for sale, 165 owned.
                            if ((counters[6] != counters[5])
                                && (clock > deadline2)) {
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
                                if (actionPressed) {
                                    counters[8]++;
                                    needsRedraw = true;
                                }
                                break;
                            }
                            if (actionPressed) {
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
                            if (actionPressed & allowSkip) {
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
                                // drawScoreboardPanel returns the cursor value it keeps, which
                                // replaces counters[4].
                                counters[4] = board.drawScoreboardPanel(counters[10], 74, counters[4],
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
                                                    board.ballPrices[counters[5]]).toString(),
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
                                board.drawOfferResult();
                                break;
                            case 5:
                                board.drawOfferScreen();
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
                                && ((flags & 7) != 1 || selectedSlots[1] != 3 && selectedSlots[1] != 4)) {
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
                    // with throwPower scaled by 64/89, so 80 gives 57 and sets inTargetZone.
                    // Anything above 89 overcharges: the direction step is skipped, and a fixed
                    // (±128, 64) vector is used on the ball's side, with a shake and vibration.
                    if (keyStates[5] > 0) {
                        if (counters[0] <= 89 && counters[0] > 79)
                            inTargetZone = true;
                        else
                            inTargetZone = false;
                        throwPower = (counters[0] << 6) / 89;
                        if (counters[0] <= 89) {
                            state = 69;
                            break;
                        }
                        if (board.positions[0] >= 0)
                            aimX = 128;
                        else
                            aimX = -128;
                        aimY = 64;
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
                    if (actionPressed) {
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
            // Direction meter setup: counters[3] is the swing speed, 3 + throwPower * 3 / 64, so
            // throwPower 57 swings 5 per tick. counters[2] is the swing position from 0 to 64,
            // starting near one end chosen at random.
            case 69: {
                counters[3] = 3 + throwPower * 3 / 64;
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
                deadline2 = clock + 500L;
                counters[14] = 0;
                board.setMessageIndex(175, false);
                counters[13] = 0;
                needsRedraw = true;
                state = 70;
                // The target x blends 165 and -165 by counters[2] / 64 (0 gives 165, 32 gives 0,
                // 64 gives -165), minus the ball's x; y is 1700 minus the ball's y. The vector is
                // divided by squareRoot of its squared length and scaled by 64, with x also times
                // spanCount.
                aimX = (-165 * counters[2] + (64 - counters[2]) * 165 + 32 >> 6) - board.positions[0];
                aimY = 1700 - board.positions[1];
                int length = cMIDlet.squareRoot(cMIDlet.sumOfSquares(aimX, aimY));
                aimX *= board.spanCount;
                aimX = (aimX << 6) / length;
                aimY = (aimY << 6) / length;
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
                    if (actionPressed) {
                        counters[5] = 1;
                        counters[2] += counters[3];
                        if (counters[2] > 64)
                            counters[3] *= -1;
                        else if (counters[2] <= 0)
                            counters[3] *= -1;
                    }
                    // The direction is recomputed only when the swing moved or a repaint is due;
                    // counters[7] advances the trail animation.
                    if (actionPressed || needsRedraw) {
                        aimX = (-165 * counters[2] + (64 - counters[2]) * 165 + 32 >> 6) - board.positions[0];
                        aimY = 1700 - board.positions[1];
                        int length = cMIDlet.squareRoot(cMIDlet.sumOfSquares(aimX, aimY));
                        aimX *= board.spanCount;
                        aimX = (aimX << 6) / length;
                        aimY = (aimY << 6) / length;
                        if (allowSkip)
                            counters[7]++;
                    }

                    // The trail starts at the ball's screen point and ends at the point 1820 lane
                    // units along the direction. The step per row is their difference in 1/64
                    // pixels over laneDrawHeight, and the trail begins counters[8] steps along.
                    board.projectPoint(board.positions[0], board.positions[1], 0);
                    int startX = board.screenX;
                    int startY = board.screenY;
                    board.projectPoint(board.positions[0] + (1820 * aimX / board.spanCount + 32 >> 6),
                        board.positions[1] + (1820 * aimY + 32 >> 6), 0);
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
                    if ((counters[14] == 0) && (clock > deadline2)) {
                        counters[14] = 1;
                        board.spriteFrame = board.spriteFrameCount - 1;
                        needsRedraw = true;
                    }
                    board.drawBallOverlay(counters[0], true, clock < deadline2);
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
                // Speed is 1100 plus 900 * throwPower / 64, times the direction, rounded and
                // doubled. Progress 64 with a straight direction (x 0, y 64) gives 2 * 2000 = 4000
                // per tick along y.
                board.velocities[0] = 2 * ((1100 + (900 * throwPower + 32 >> 6)) * aimX / board.spanCount + 32 >> 6);
                board.velocities[1] = 2 * ((1100 + (900 * throwPower + 32 >> 6)) * aimY + 32 >> 6);
                board.velocities[2] = 0;
                counters[9] = 0;
                // Throws below full power show text 176; a full-power throw clears the message.
                if (throwPower < 64)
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
                        if (actionPressed) {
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
                    if (actionPressed) {
                        // Past y 1133, spin bends the ball. Power is at least 16, and spin = (10 +
                        // power * 10 / 64) * counters[4] / power, so power 64 with counters[4] 12
                        // gives 3. Outside mode 2 this is scaled by (15 - ball) / 10, and twice
                        // the result is added to the sideways speed.
                        if (board.shakeActive)
                            board.updateShake();
                        if (board.positions[1] > 1133 && counters[4] != 0) {
                            int power = throwPower < 16 ? 16 : throwPower;
                            int spin = (10 + power * 10 / 64) * counters[4] / power;
                            if ((flags & 7) != 2)
                                spin = (15 - ballWeights[currentPlayer]) * spin / 10;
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
                        if (actionPressed && allowSkip) {
                            if (counters[4] == 0)
                                counters[6]++;
                            else
                                counters[6] += 2;
                        }
                        // Steering works only up to throwPower 64. A positive slot 3 or 4 adds 1 to
                        // the spin, and a state of -1 or -2 adds 2, only while the spin is zero or
                        // already that way; the spin is clamped to ±12.
                        if (throwPower <= 64) {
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
                            if (throwPower < 64) {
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
                        // The roll frame is counters[2] times y / 1650, capped at the last frame.
                        // The overlay part uses counters[3] the same way plus an edge shift of 6 - 6
                        // * (65 - |x|) / 65, so x 39 adds 4; the sum is capped too.
                        int rollFrame = counters[2] * (board.positions[1] + 32 >> 6) / 1650;
                        if (rollFrame >= counters[2])
                            rollFrame = counters[2] - 1;
                        int overlayPart = -1;
                        if (counters[9] == 0) {
                            overlayPart = counters[3] * (board.positions[1] + 32 >> 6) / 1650;
                            int edgeShift = 6 - 6 * (65 - Math.abs(board.positions[0] + 32 >> 6)) / 65;
                            if (edgeShift > 0)
                                overlayPart += edgeShift;
                            if (overlayPart >= counters[3])
                                overlayPart = counters[3] - 1;
                        }
                        // In mode 4, drawPinBars(true) returning true ends the roll early in state
                        // 82.
                        if ((flags & 7) == 4) {
                            ballAnimCell = 0;
                            ballAnimFrame = rollFrame;
                            if (board.drawPinBars(true))
                                state = 82;
                        } else {
                            ballAnimCell = 0;
                            ballAnimFrame = rollFrame;
                            board.drawPinsAndBalls(false, 0, overlayPart);
                        }
                        screenGraphics.setClip(0, 0, 176, 208);
                        // The side icon at 152 + counters[5] shows frame 4, 3 or 5 for negative,
                        // zero or positive spin.
                        counters[6] = renderer.drawFrame(152 + counters[5], 120, sprites[1], 9,
                            counters[4] < 0 ? 4 : counters[4] == 0 ? 3 : 5, counters[6]);
                        board.drawScoreHud();
                    }
                    // At throwPower 64 or more, counters[11] grows 4 per tick. Past 20, a white band
                    // grows to 12 pixels either side of y 104, with a black band 3 pixels smaller
                    // inside except while the excess is 12 to 16. Text 242 appears once the excess
                    // passes 16.
                    if (actionPressed && throwPower >= 64) {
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
                throwSkipped = false;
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
                aimX = board.pinLayout[targetPin * 2] - board.positions[0] + spread;
                aimY = 1820 - board.positions[1];
                // Above level 2 on even throws, a hook of 0 to 3 is stored in counters[2] with the
                // sign opposite to the aim, and the aim is pushed that much further out.
                if (difficultyLevel > 2 && (lastRow & 1) == 0) {
                    counters[2] = cMIDlet.randomRange(0, 4) * (aimX > 0 ? -1 : 1);
                    aimX += counters[2] * -1;
                } else
                    counters[2] = 0;

                // Normalised like the player's direction: divided by squareRoot of the squared
                // length, scaled by 64, with x times spanCount.
                int length = cMIDlet.squareRoot(cMIDlet.sumOfSquares(aimX, aimY));
                aimX *= board.spanCount;
                aimX = (aimX << 6) / length;
                aimY = (aimY << 6) / length;

                // inTargetZone and throwPower follow the same 80-to-89 and 64/89 rules as a human
                // throw.
                if (counters[3] <= 89 && counters[3] > 79)
                    inTargetZone = true;
                else
                    inTargetZone = false;

                throwPower = (counters[3] << 6) / 89;

                // An overcharged computer throw gets the same fixed (±128, 64) direction as the
                // player's.
                if (counters[3] > 89) {
                    if (board.positions[0] >= 0)
                        aimX = 128;
                    else
                        aimX = -128;
                    aimY = 64;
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
                ballAnimCell = -1;
                ballAnimFrame = -1;
                needsRedraw = true;
                state = 75;
                // fall through
            case 75:
                // The computer walks offsetX toward counters[1], changing its speed by 1 per tick
                // up to 15, and stops within 15 of the target. counters[7] = 2 is the drawLane
                // argument while it moves.
                if (keyStates[14] >= 0 && !paused) {
                    if (keyStates[5] >= 0 && !throwSkipped) {
                        if (actionPressed & allowSkip) {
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
                    // A fire press, or an earlier skip, snaps the bowler and the ball to the target
                    // at once.
                    throwSkipped = true;
                    offsetX = counters[1];
                    board.positions[0] = -offsetX;
                    board.positions[1] = 0;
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
                    if (keyStates[5] >= 0 && !throwSkipped) {
                        if (counters[9] < counters[8]) {
                            if (actionPressed) {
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
                    throwSkipped = true;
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

    /*
     * Runs one bowling round frame by frame as a state machine. updateState reads the byte state, does
     * that state's work, then either sets the next state or breaks to wait for input or time. The
     * setup states 78, 80, 82, 84, 86, 89 and 91 fall through on purpose, so their first display frame
     * runs in the same call. All data are shared through static fields: chiefly the BowlingScreen board,
     * the scratch array counters (whose slots mean different things per state), keyStates, clock and
     * flags, whose bit fields select mode, players and stage. Pausing stores the state in returnState,
     * and state 88 restores it.
     */

    // Game screen: runs the bowling round (aiming, throwing, scoring), the result screens
    // and the in-game menus.

    // Advances the game state machine by one frame.
    void updateState()
    {
        // Each call handles exactly one state. A throw runs 78, 79, 80, 81, 82, 83, then 84 and 85
        // at game end, while 86 to 92 form the pause menu and its sub-screens. Paths ending in
        // break reach the needsRedraw reset at the bottom; return paths skip it.
        switch (state)
        {
        // Throw setup. Positions and velocities are fixed point with 6 fractional bits. The speed
        // factor runs from 1100 at throwPower 0 to 2000 at throwPower 64, since (900*64+32)>>6 =
        // 900. With throwPower 64 and aimY 64, (2000*64+32)>>6 = 2000, and times 3 gives
        // velocities[1] = 6000 per step.
        case 78:
            {
            // The sideways speed uses the same factor but takes aimX divided by board.spanCount,
            // so the aim sets the angle; aimX 0 rolls straight.
            board.velocities[0] = 3 * (((1100 + ((900 * throwPower + 32) >> 6)) * aimX / board.spanCount + 32) >> 6);
            board.velocities[1] = 3 * (((1100 + ((900 * throwPower + 32) >> 6)) * aimY + 32) >> 6);
            board.velocities[2] = 0;
            // Reads the frame spans of two sprite sets: counters[5] for the ball animation, and
            // counters[6] (one less than its span) for the second animation drawn in state 79.
            renderer.setData(sprites[2]);
            renderer.setCell(0);
            counters[5] = renderer.getSpan();
            renderer.setData(sprites[1]);
            renderer.setCell(0);
            counters[6] = renderer.getSpan() - 1;
            // hookStep is the sideways push added each step once the ball passes 1133. power is
            // held at 16 or more, so the divisor is never below 16. With throwPower 64 and
            // counters[2] 32, (10+30)*32/64 = 20. With throwPower 0, power is 16 and (10+7)*32/16 =
            // 34.
            int power = throwPower < 16 ? 16 : throwPower;
            hookStep = (10 + power * 30 / 64) * counters[2] / power;
            // In mode 1 the curve is scaled by the current player's level value: 5 keeps it, 10
            // halves it, 15 removes it.
            if ((GameScreen.flags & 7) == 1)
            {
                hookStep = ((15 - ballWeights[currentPlayer]) * hookStep) / 10;
            }
            // No break, so the first rolling frame runs in this same call.
            state = 79;
            }

        // Rolling. Key 14 or the paused flag hands control to the pause menu, and returnState
        // remembers where to come back.
        case 79:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                return;
            }
            // Normal stepping continues while keyStates[5] is not negative and no skip has begun.
            // A key 5 press, or throwSkipped already set, takes the else branch, which finishes the
            // roll at once.
            if (keyStates[5] >= 0 && !throwSkipped)
            {
                // Motion advances only while actionPressed is set; drawing below still happens
                // whenever needsRedraw is set.
                if (actionPressed)
                {
                    if (board.shakeActive)
                    {
                        board.stopShake();
                    }
                    // Past raw position 1133 the curve starts: each step adds 3*hookStep to
                    // the sideways speed, so the path bends more the further the ball travels.
                    if (board.positions[1] > 1100 + 33)
                    {
                        board.velocities[0] += 3 * hookStep;
                    }
                    board.positions[0] += board.velocities[0];
                    board.positions[1] += board.velocities[1];
                    // (p + 32) >> 6 rounds the fixed-point distance to whole units. The ball
                    // reaches the pins past 1650; for example, positions[1] = 105664 rounds to
                    // 1651 and ends the roll.
                    if ((board.positions[1] + 32) >> 6 > 1600 + 50)
                    {
                        state = 80;
                    }
                    needsRedraw = true;
                }
                // counters[4] is 0 while the ball is on the lane and 1 once it is in the gutter.
                // State 84 clears it again.
                if (counters[4] == 0)
                {
                    // the ball left the lane
                    if (Math.abs(board.positions[0]) > board.perspectiveNear << 6)
                    {
                        // Entering the gutter stops sideways motion, sets velocities[2] to 5, and
                        // fires vibration, a shake and a sound. This happens only once, because
                        // counters[4] now blocks this branch.
                        counters[4] = 1;
                        board.velocities[0] = 0;
                        board.velocities[2] = 5;
                        vibrate(2, 200);
                        board.startShake(true, true, 3);
                        cMIDlet.playSound(11, 1, 100, 0);
                    }
                } else
                if (board.positions[0] < 0)
                {
                    board.positions[0] = (board.positions[0] * 2 + ((-board.perspectiveNear - 13) << 6)) / 3;
                } else
                {
                    // The same pull, toward +(perspectiveNear + 13) units, on the right side.
                    board.positions[0] = (board.positions[0] * 2 + ((board.perspectiveNear + 13) << 6)) / 3;
                }
                if (needsRedraw)
                {
                    board.drawLane(offsetX, offsetY, 1);
                    board.drawBackground(true);
                    // The ball frame grows in proportion to distance over the 1650-unit lane. With
                    // counters[5] = 8 and 825 units travelled the frame is 4; the clamp keeps the
                    // index below counters[5] at the very end.
                    int rollFrame = (counters[5] * ((board.positions[1] + 32) >> 6 )) / (1600+50);
                    if (rollFrame >= counters[5])
                    {
                        rollFrame = counters[5] - 1;
                    }
                    // overlayPart stays -1 once the ball is in the gutter, and drawPinsAndBalls receives it
                    // as its third argument.
                    int overlayPart = -1;
                    if (counters[4] == 0)
                    {
                        overlayPart = (counters[6] * ((board.positions[1] + 32) >> 6)) / (1600+50);
                        // edgeShift adds frames the farther the ball is from the centre line: 0 at x = 0,
                        // 3 at 32 units, 6 at 65 units, and 12 at 130 units. Negative values are
                        // not applied.
                        int edgeShift = 6 - 6 * (65 - Math.abs((board.positions[0] + 32) >> 6)) / 65;
                        if (edgeShift > 0)
                        {
                            overlayPart += edgeShift;
                        }
                        if (overlayPart >= counters[6])
                        {
                            overlayPart = counters[6] - 1;
                        }
                    }
                    // ballAnimCell and ballAnimFrame are static fields set here for the draw call that
                    // follows.
                    ballAnimCell = 0;
                    ballAnimFrame = rollFrame;
                    board.drawPinsAndBalls(false, 0, overlayPart);
                }
                // The score HUD is drawn every frame of this state, even when the lane was not
                // redrawn.
                board.drawScoreHud();
            } else
            {
                // the throw is skipped: move the ball down to the pins at once
                throwSkipped = true;
                // Repeats the same integration as the per-frame branch, without drawing, until the
                // rounded distance passes 1650.
                do
                {
                    if ((board.positions[1] + 32) >> 6L > 1600+50) {
                        break;
                    }
                    if (board.positions[1] > 1100 + 33)
                    {
                        board.velocities[0] += 3 * hookStep;
                    }
                    board.positions[0] += board.velocities[0];
                    board.positions[1] += board.velocities[1];
                } while (true);
                // Only the final position is tested here. A gutter ball gets a single step of the
                // pull toward the edge line rather than one per frame.
                if (Math.abs(board.positions[0]) > board.perspectiveNear << 6)
                {
                    counters[4] = 1;
                    board.velocities[0] = 0;
                    board.velocities[2] = 5;
                    if (board.positions[0] < 0)
                    {
                        board.positions[0] = (board.positions[0] * 2 + ((-board.perspectiveNear - 13) << 6)) / 3;
                    } else
                    {
                        board.positions[0] = (board.positions[0] * 2 + ((board.perspectiveNear + 13) << 6)) / 3;
                    }
                }
                state = 80;
            }
            break;

        // Switches to the pin view. Perspective becomes 1, x is halved and mirrored, y moves to
        // -60, and the pin mask before the throw is kept in board.maskBeforeRoll while pinMask is later
        // reduced. Falls into 81.
        case 80:
            counters[3] = 0;
            board.maskBeforeRoll = board.pinMask;
            board.setPerspective(1);
            board.scrollX = 0;
            board.scrollSpeed = 44;
            offsetX = -offsetX / 2;
            offsetY = -60;
            renderer.setData(sprites[2]);
            renderer.setCell(1);
            counters[0] = renderer.getSpan();
            ballAnimCell = 1;
            ballAnimFrame = 0;
            board.bottomY = 208;
            board.pinsSettling = 0;
            board.velocities[0] *= 2;
            board.velocities[0] /= 2;
            // The forward speed is halved for the pin phase.
            board.velocities[1] /= 2;
            // pinMask holds one bit per pin, bit i for pin i+1, and 1023 means all ten are set.
            // Only a full rack gets a random sideways nudge of randomRange(-3, 4) whole units.
            if ((board.pinMask & 0x3ff) == 1023)
            {
                board.positions[0] += cMIDlet.randomRange(-3, 4) << 6;
            }
            board.stopShake();
            needsRedraw = true;
            for (int pin = 0; pin < 10; pin++)
            {
                board.pinCounters[pin] = 0;
            }
            // After 3500 ms of clock time, the pin phase may end even if updatePhysics has not
            // reported completion.
            deadline2 = clock + 3500L;
            state = 81;
            board.positions[2] = 0;

        // Pin action. On each redraw the top bar and banner are redrawn, with banner 48 or 54
        // chosen by animStyle.
        case 81:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                return;
            }
            if (needsRedraw)
            {
                board.drawTopBar();
                if (animStyle == 0)
                {
                    board.startAnimation(48, 10, BowlingScreen.images[14].getHeight() / 2 - 26, 2, 1, 2, 2);
                } else
                {
                    board.startAnimation(54, 10, BowlingScreen.images[14].getHeight() / 2 - 26, 2, 1, 2, 2);
                }
                board.updateAnimation();
            }
            // After a skipped roll by player 1, in mode 1 or in mode 2 with a zero player field,
            // the whole pin simulation is run to its end in this one call.
            if (throwSkipped && currentPlayer == 1 && ((GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0))
            {
                boolean settled = false;

                do
                {
                    actionPressed = true;
                    needsRedraw = true;

                    settled = board.updatePhysics(0, true);
                } while (((board.pinStates[0] >> 8) & 0xff) != 8 || !settled);
                state = 82;
                // Any pin whose state byte in pinStates is nonzero loses its bit in pinMask; pin
                // maps to bit pin-1, so pin 10 clears 0x200. pinMask == 0 is what state 82
                // treats as a cleared rack.
                for (int pin = 10; pin > 0; pin--)
                {
                    if (((board.pinStates[pin] >> 8) & 0xff) != 0)
                    {
                        board.pinMask = board.pinMask & ~(1 << (pin - 1));
                    }
                }

            } else
            if (actionPressed)
            {
                needsRedraw = true;
                counters[3]++;
                // counters[3] is reset on reaching 2, so it alternates 1, 0, 1, 0 and updatePhysics
                // gets those values on alternate frames.
                if (counters[3] > 1)
                {
                    counters[3] = 0;
                }
                boolean settled = board.updatePhysics(counters[3], false);
                // The phase ends when pinStates[0] reports 8 and either the 3500 ms deadline has
                // passed or updatePhysics returned true. The mask is then reduced the same way as in
                // the skipped path.
                if (((board.pinStates[0] >> 8) & 0xff) == 8 && (clock > deadline2 || settled))
                {
                    state = 82;
                    for (int pin = 10; pin > 0; pin--)
                    {
                        if (((board.pinStates[pin] >> 8) & 0xff) != 0)
                        {
                            board.pinMask = board.pinMask & ~(1 << (pin - 1));
                        }
                    }

                }
            }
            if (needsRedraw)
            {
                // The clip leaves out the top bar drawn by drawTopBar.
                screenGraphics.setClip(0, BowlingScreen.images[14].getHeight(), 176, 208);

                // When pinsSettling is 1, the black clear is skipped for this one frame and the
                // value moves to 2, so the skip happens once.
                if (board.pinsSettling == 1)
                {
                    board.pinsSettling = 2;
                } else
                {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                }
                board.drawLane(offsetX, offsetY, 1);
                board.sortDrawOrder(0, 10);
                // ballAnimFrame steps two frames per redraw and wraps at counters[0], the span
                // read in state 80.
                ballAnimFrame += 2;
                if (ballAnimFrame >= counters[0])
                {
                    ballAnimFrame = 0;
                }
                ballAnimCell = 1;
                board.drawPinsAndBalls(true, -1, -1);

                renderer.drawFrame(168, 200, sprites[1], 9, 15, 0);
            }
            break;

        // Result of the throw. The branch is chosen by flags & 7: mode 4, mode 3 outside stage 2,
        // or everything else, which goes through board.recordRoll.
        case 82:
            board.menuChoice = -1;
            board.bonusPoints = 0;
            counters[7] = 0;
            counters[8] = 0;
            // In mode 4, any bit left in pinMask is a failure shown with text 218; a cleared rack
            // is a success.
            if ((GameScreen.flags & 7) == 4)
            {
                if (board.pinMask != 0)
                {
                    cMIDlet.playSound(13, 1, 100, 0);
                    board.rollType = 0;
                    board.messageCount = 0;
                    board.pinsKnocked = 0;
                    if (animStyle == 0)
                    {
                        board.nextBonus = 48;
                    } else
                    {
                        board.nextBonus = 54;
                    }
                    board.animId = 218;
                } else
                {
                    cMIDlet.playSound(12, 1, 100, 0);
                    board.rollType = 1;
                    board.pinsKnocked = 10;
                    // stepIndex picks this stage's slot in stepLevels, 2 + stage*2, so stage 1 uses index
                    // 4. The level earned is 4 + (2 - retries): 6 on the first try, 4 on the
                    // third. Message 227+retries is used only if that level beats the stored one.
                    int stepIndex = 2 + ((GameScreen.flags & 0xf00) >> 8) * 2;
                    if (4 + (2 - retries) > stepLevels[stepIndex])
                    {
                        board.messageQueue[0] = 227 + retries;
                    } else
                    {
                        board.messageQueue[0] = 224 + retries;
                    }
                    board.messageCount = 1;
                    // Points are paid only for levels not earned before, with tier running from
                    // stepLevels - 3 (at least 0) up to 2 - retries. For example, stored 4, first
                    // try, startSlot 0 gives tier 1 and 2, so 800 + 1200 = 2000. A stored 6 pays
                    // nothing.
                    for (int tier = Math.max(0, (stepLevels[stepIndex] - 4) + 1); tier <= 2 - retries; tier++)
                    {
                        board.bonusPoints = board.bonusPoints + difficultyTimes[startSlot][tier];
                        board.messageQueue[board.messageCount++] = 226 - tier;
                    }

                    winnings += board.bonusPoints;
                    board.nextBonus = 18;
                    board.animId = 222;
                }

            } else
            if ((GameScreen.flags & 7) == 3 && (GameScreen.flags & 0xf00) >> 8 != 2)
            {
                // Mode 3 outside stage 2: pins left standing fail the throw, a cleared rack
                // succeeds.
                if (board.pinMask != 0)
                {
                    cMIDlet.playSound(13, 1, 100, 0);
                    board.rollType = 0;
                    board.messageCount = 0;
                    board.pinsKnocked = 0;
                    if (animStyle == 0)
                    {
                        board.nextBonus = 48;
                    } else
                    {
                        board.nextBonus = 54;
                    }
                    board.animId = 218;
                } else
                {
                    cMIDlet.playSound(12, 1, 100, 0);
                    board.rollType = 1;
                    board.bonusPoints = 0;
                    if ((GameScreen.flags & 0xf00) >> 8 == 0 || (GameScreen.flags & 0xf00) >> 8 == 3)
                    {
                        // In stages 0 and 3, the success message comes from spawnTable. cardTable
                        // gives a record for this column and card field, the record is multiplied
                        // by 6 because records are six entries long, and entry 3 is the text. For
                        // example, stage 0, column 1, card 0 reads record 39, so spawnTable[237].
                        board.messageQueue[0] = spawnTable[6 * cardTable[(GameScreen.flags & 0xf00) >> 8 != 0 ? 1 : 0][column][(GameScreen.flags & 0xf000) >> 12] + 3];
                        board.messageCount = 1;
                        board.nextBonus = 18;
                    } else
                    {
                        board.messageCount = 0;
                        board.nextBonus = 18;
                    }
                    board.animId = 222;
                }

            } else
            {
                // Records the roll for the current player, using the pin mask from before the
                // throw (saved in state 80) and after it.
                board.recordRoll(currentPlayer, lastRow, board.maskBeforeRoll, board.pinMask);
                if (board.rollType == 0)
                {
                    cMIDlet.playSound(13, 1, 100, 0);
                } else
                if (board.rollType == 2)
                {
                    cMIDlet.playSound(12, 1, 100, 0);
                }
                // A negative nextBonus falls back to the animStyle default banner.
                if (board.nextBonus < 0)
                {
                    if (animStyle == 0)
                    {
                        board.nextBonus = 48;
                    } else
                    {
                        board.nextBonus = 54;
                    }
                }

                board.rollsTaken += board.messageCount;
                // Money changes here only for player 0, in modes 0 and 1 and in mode 2 with a zero
                // player field.
                if (currentPlayer == 0 && ((GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0))
                {
                    winnings += board.bonusPoints;
                    // A non-negative choiceState counts rolls while a choice is active, and
                    // selectedIndex sets its rule. Choice 1 pays on a ten-pin roll. Choice 2 loses
                    // on any roll below ten and pays only on a ten at count 3. Choice 3 or more
                    // pays when pinMask is 0. menuChoice 1 adds and 0 subtracts
                    // optionCosts[min(selectedIndex, 3)]; it stays -1 when undecided.
                    if (board.choiceState >= 0)
                    {
                        board.choiceState++;
                        if (board.selectedIndex == 1)
                        {
                            if (board.pinsKnocked == 10)
                            {
                                board.menuChoice = 1;
                            } else
                            {
                                board.menuChoice = 0;
                            }
                        } else
                        if (board.selectedIndex == 2)
                        {
                            if (board.pinsKnocked == 10)
                            {
                                if (board.choiceState == 3)
                                {
                                    board.menuChoice = 1;
                                }
                            } else
                            {
                                board.menuChoice = 0;
                            }
                        } else
                        if (board.selectedIndex >= 3)
                        {
                            if (board.pinMask == 0)
                            {
                                board.menuChoice = 1;
                            } else
                            {
                                board.menuChoice = 0;
                            }
                        }
                        if (board.menuChoice == 1)
                        {
                            winnings += board.optionCosts[board.selectedIndex < 3 ? board.selectedIndex : 3];
                        } else
                        if (board.menuChoice == 0)
                        {
                            winnings -= board.optionCosts[board.selectedIndex < 3 ? board.selectedIndex : 3];
                        }
                    }
                }

            }
            // In mode 3 stage 2 with pins left, an odd frameIndex[0] sends play straight back
            // to throwing (state 63) at the same column, skipping the result display. An even
            // value marks the throw as failed.
            if ((GameScreen.flags & 7) == 3 && (GameScreen.flags & 0xf00) >> 8 == 2 && board.pinMask != 0)
            {
                if ((board.frameIndex[0] & 1) == 1)
                {
                    lastRow = (byte) board.frameIndex[0];
                    column = lastRow / 2;
                    state = 63;
                    break;
                }
                board.rollType = 0;
            }
            // From here counters[5] indexes the message being shown and counters[8] flags that all
            // have been shown.
            counters[5] = 0;
            counters[8] = 0;
            needsRedraw = true;
            board.setMessageIndex(12, false);
            deadline2 = clock + 1000L;
            // The result stays up at least one second per queued message and never less than two:
            // three messages give 3000 ms.
            endTime = clock + (Math.max(2, board.messageCount) * 1000);
            state = 83;

            // The hold becomes 10 s in modes 0 and 1 when board.flags bit 0x4000 is clear and
            // rollsTaken equals this roll's nonzero messageCount. State 83 draws text 180 under
            // the same condition.
            if ((board.flags & 0x4000) == 0 && board.rollsTaken == board.messageCount && board.rollsTaken > 0 && ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1))
            {
                endTime = clock + 10000L;
            }

        // Result display. animDone is set before pausing so the automatic exit below can still
        // pass after resume.
        case 83:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                board.animDone = true;
                
                return;
            }
            // Leaves on a key 5 press, or on its own once the message queue has been shown in
            // full, endTime has passed and the animation is done.
            if (keyStates[5] < 0 || counters[8] == 1 && clock > endTime && board.animDone)
            {
                if ((GameScreen.flags & 7) == 4)
                {
                    // Mode 4: a success ends the stage. A failure allows retries up to 3, and the
                    // third failure goes to state 84 as a loss.
                    if (board.pinsKnocked != 0)
                    {
                        state = 84;
                        board.rollType = 1;
                    } else
                    {
                        retries++;
                        if (retries < 3)
                        {
                            state = 63;
                        } else
                        {
                            state = 84;
                            board.rollType = 0;
                        }
                    }
                } else
                if ((GameScreen.flags & 7) == 3)
                {
                    // Mode 3: after a success before column 4, one extra 3 s pass shows a card
                    // (counters[7] = 1) before advancing.
                    if (counters[7] == 0 && board.rollType > 0 && column < 4)
                    {
                        counters[7] = 1;
                        needsRedraw = true;
                        if (animStyle == 0)
                        {
                            board.nextBonus = 48;
                        } else
                        {
                            board.nextBonus = 54;
                        }
                        endTime = clock + 3000L;
                    } else
                    {
                        if (board.rollType == 0)
                        {
                            state = 84;
                            break;
                        }
                        if ((GameScreen.flags & 0xf00) >> 8 != 2)
                        {
                            // frameIndex[0] advances by 2 per column, so column is lastRow/2:
                            // value 8 becomes 10, column 5, and the stage ends. Stage 2 does
                            // not advance it here.
                            board.frameIndex[0] += 2;
                        }
                        lastRow = (byte) board.frameIndex[0];
                        column = lastRow / 2;
                        if (column == 5)
                        {
                            if ((GameScreen.flags & 0xf00) >> 8 == 2)
                            {
                                // Stage 2 counts as won only if strikeCount[0] is at least 1;
                                // other stages that reach column 5 are won.
                                board.rollType = board.strikeCount[0] >= 1 ? 1 : 0;
                            } else
                            {
                                board.rollType = 1;
                            }
                            state = 84;
                            break;
                        }

                        // Sets up the pins for the new column and returns to throwing.
                        board.setupPinsForRound((GameScreen.flags & 0xf00) >> 8, column);
                        state = 63;
                    }
                } else
                {
                    // All other modes return to throwing after every roll.
                    state = 63;
                }
            }
            if (needsRedraw)
            {
                // A mode 4 ball that stopped short of 1650 units never reached the pins, so the
                // lane view stays and text 218 is shown in a bar at y 97.
                if ((GameScreen.flags & 7) == 4 && board.positions[1] < 1650 << 6)
                {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    board.drawLane(offsetX, offsetY, 1);
                    board.drawBackground(true);
                    board.drawPinBars(true);
                    board.drawScoreHud();
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0x991199);
                    screenGraphics.fillRect(0, 97, 176, 15);
                    board.drawTextBytes(board.textPak[218], 2, 2, 88, 104, 17);
                } else
                {
                    // The banner is restarted with the style chosen in state 82 or 83.
                    board.startAnimation(board.nextBonus, 10, BowlingScreen.images[14].getHeight() / 2 - 26, 2, 1, 2, 2);
                    board.drawTopBar();

                    screenGraphics.setClip(0, BowlingScreen.images[14].getHeight(), 176, 208 - BowlingScreen.images[14].getHeight());
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, BowlingScreen.images[14].getHeight(), 176, 208 - BowlingScreen.images[14].getHeight());
                    board.drawLane(offsetX, offsetY, 1);
                    board.drawPinsAndBalls(true, -1, -1);
                    if (board.animId >= 0 && counters[7] == 0)
                    {
                        screenGraphics.setColor(0x991199);
                        screenGraphics.fillRect(0, 97, 176, 15);
                        // The pin count is appended to the banner only outside modes 3 and 4, when
                        // fewer than ten pins fell, and for banners other than 218 to 221 and 223.
                        if ((board.animId != 218 && board.animId != 221 && board.animId != 220 && board.animId != 219 && board.animId != 223)
                                && (GameScreen.flags & 7) != 3 && (GameScreen.flags & 7) != 4 && (board.pinsKnocked != 10))
                        {
                            board.drawTextString(new String(board.textPak[board.animId]) + " +" + board.pinsKnocked, 2, 2, 88, 104, 17);
                        } else
                        {
                            board.drawTextBytes(board.textPak[board.animId], 2, 2, 88, 104, 17);
                        }
                    } else
                    if (board.pinsKnocked > 0 && ((GameScreen.flags & 7) != 3 || board.rollType < 1))
                    {
                        // With no banner, a plain "+n" bar is drawn when pins fell, except after a
                        // successful mode 3 roll.
                        screenGraphics.setColor(0x991199);
                        screenGraphics.fillRect(0, 97, 176, 15);

                        board.drawTextString("+" + board.pinsKnocked, 2, 2, 88, 104, 17);
                    }
                    // Once counters[7] is set after a mode 3 success, the card is drawn. In stage
                    // 2 its variant depends on strikeCount[0] and on whether column is 3. In
                    // stages 0 and 3 it comes from entries 3 and 5 of the spawnTable record. In
                    // other stages the variant is random on each redraw.
                    if ((GameScreen.flags & 7) == 3 && counters[7] > 0 && board.rollType >= 1)
                    {
                        screenGraphics.setClip(0, 0, 176, 208);

                        int cardVariant = 0;
                        if ((GameScreen.flags & 0xf00) >> 8 != 0 && (GameScreen.flags & 0xf00) >> 8 != 3)
                        {
                            if ((GameScreen.flags & 0xf00) >> 8 == 2)
                            {
                                if (column == 3)
                                {
                                    cardVariant = board.strikeCount[0] != 0 ? 3 : 2;
                                } else
                                {
                                    cardVariant = board.strikeCount[0] > 0 ? 1 : 0;
                                }
                            } else
                            {
                                cardVariant = cMIDlet.randomRange(0, 2);
                            }
                            board.drawMenuItem((GameScreen.flags & 0xf00) >> 8, -1, cardVariant, false);
                        } else
                        {
                            int ruleBase = 6 * cardTable[(GameScreen.flags & 0xf00) >> 8 != 0 ? 1 : 0][column][(GameScreen.flags & 0xf000) >> 12];
                            cardVariant = spawnTable[ruleBase + 5] != 4 ? 1 : 0;
                            board.drawMenuItem((GameScreen.flags & 0xf00) >> 8, spawnTable[ruleBase + 3], cardVariant, false);
                        }
                    } else
                    if ((board.flags & 0x4000) == 0 && board.rollsTaken == board.messageCount && board.rollsTaken > 0 && ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1))
                    {
                        board.drawTextIndex(180, 1, 6, true);
                    }
                    renderer.drawFrame(168, 200, sprites[1], 9, 15, 0);
                }
            }
            // The banner animation advances only on action ticks while allowSkip is set, and never
            // in the mode 4 short-ball view.
            if (actionPressed & allowSkip)
            {
                if (!((GameScreen.flags & 7) == 4 && board.positions[1] < 1650 << 6))
                {
                    board.updateAnimation();
                }
            }
            
            if (board.messageCount != 0)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 168, 176, 23);
                // blinking text
                int blinkStyle = (blinkCounter & 4) == 0 ? 1 : 0;

                // counters[5] picks which queued message is drawn; blinkStyle switches the text style
                // every four counts of bonus.
                board.drawTextBytes(board.textPak[board.messageQueue[counters[5]]], 0, blinkStyle, 88, 178, 3);

                // step through the queued messages once a second
                if (board.messageCount > 1)
                {
                    // When the last message has had its second, the index wraps to 0 and
                    // counters[8] marks the queue complete. State 83 needs this before it can
                    // leave on its own.
                    if (clock > deadline2)
                    {
                        counters[5]++;
                        if (counters[5] >= board.messageCount)
                        {
                            counters[5] = 0;
                            counters[8] = 1;
                        }
                        deadline2 = clock + 1000L;
                        board.drawTextBytes(board.textPak[230], 0, blinkStyle, 88, 178, 3);
                    }
                } else
                {
                    counters[8] = 1;
                }

                // The bonus amount, framed by two sprite frames, appears only for player 0 in the
                // modes that credit money.
                if (board.bonusPoints > 0 && currentPlayer == 0 && ((GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 4 || (GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0))
                {
                    renderer.drawFrame(4, 179, sprites[1], 9, 21, 0);
                    renderer.drawFrame(156, 179, sprites[1], 9, 21, 0);
                    board.drawTextString("$" + board.bonusPoints, 0, blinkStyle, 88, 188, 3);
                }
            } else
            {
                // With no messages queued there is nothing to wait for.
                counters[8] = 1;
            }
            break;

        // Game-over bookkeeping, done once before the result pages. Sets the overview camera, then
        // by mode awards progress, settles any pending choice, records high scores, adds winnings to
        // money and saves.
        case 84:
            {
            counters[3] = 10;
            counters[4] = 0;
            screenGraphics.setClip(0, 0, 176, 208);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, 176, 208);
            board.setPerspective(0);
            offsetX = 0;
            offsetY = 0;
            board.bottomY = 198;
            board.scrollX = 0;
            board.scrollSpeed = -10;
            
            if ((GameScreen.flags & 7) == 1)
            {
                if (board.rollType == 1)
                {
                    // Mode 1 win: opponent slot opponent maps to stepLevels index 1 for slots 0 and 1,
                    // else 2*opponent - 1, so slot 3 gives 5. A first win pays opponentPrizes[opponent - 1]
                    // (opponentPrizes[0] for slot 0) and clears counters[8]; a repeat win sets it to 1.
                    int opponent = selectedSlots[1];
                    int stepIndex = 0;
                    if (opponent >= 2)
                    {
                        stepIndex = 2 + ((opponent - 1) * 2) - 1;
                    } else
                    {
                        stepIndex = 1;
                    }
                    if (stepLevels[stepIndex] < 4)
                    {
                        winnings += board.opponentPrizes[selectedSlots[1] > 0 ? opponent - 1 : 0];
                        counters[8] = 0;
                    } else
                    {
                        counters[8] = 1;
                    }
                    // The beaten entry becomes 4. The next entry is raised to at least 2, and the
                    // one after set to 1 if below 2; the bounds checks keep both indices at 9 or
                    // less.
                    stepLevels[stepIndex] = 4;
                    if (stepIndex < 9)
                    {
                        if (stepLevels[stepIndex + 1] < 2)
                        {
                            stepLevels[stepIndex + 1] = 2;
                        }
                        if (stepIndex < 8 && stepLevels[stepIndex + 2] < 2)
                        {
                            stepLevels[stepIndex + 2] = 1;
                        }
                    }
                    cMIDlet.playSound(3, 1, 100, 0);
                }
            } else
            if ((GameScreen.flags & 7) == 3)
            {
                // Mode 3, final column won. board.flags holds two bits per stage at position stage*2,
                // so stage 1 uses mask 0xC. Only while that pair is not fully set are images 7 and
                // 8 reloaded through sliceImage.
                if ((column == 5) && (board.rollType == 1) && ((board.flags & (0x3 << (((GameScreen.flags & 0xf00) >> 8)*2))) != 
                   (0x3 << (((GameScreen.flags & 0xf00) >> 8)*2))))
                {
                    BowlingScreen.images[7] = null;
                    // A negative sliceImage result returns without changing state, so the next call
                    // runs state 84 again from the top.
                    if (cMIDlet.sliceImage(packNames[0], 7, 4 - ((GameScreen.flags & 0xf00) >> 8)) >= 0)
                    {
                        BowlingScreen.images[8] = null;
                        if (cMIDlet.sliceImage(packNames[0], 8, 6 + ((GameScreen.flags & 0xf00) >> 8)) >= 0)
                        {
                            if (((GameScreen.flags & 0xf00) >> 8) > 0)
                            {
                                // For stages above 0, itemStates entries 4 - stage and 6 + stage
                                // are set to 1.
                                itemStates[4 - ((GameScreen.flags & 0xf00) >> 8)] = 1;
                                itemStates[6 + ((GameScreen.flags & 0xf00) >> 8)] = 1;
                            }
                            // The stage's pair of bits ends up set, so the test above fails on any
                            // later win of this stage.
                            board.flags &= ~(0x3 << (((GameScreen.flags & 0xf00) >> 8) * 2));
                            board.flags |= (0x3 << (((GameScreen.flags & 0xf00) >> 8) * 2));
    
                            counters[8] = 0;
                            System.gc();
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else 
                {
                    counters[8] = 1;
                }
                if(board.rollType == 1) {
                    cMIDlet.playSound(6, 1, 100, 0);
                } else {
                    cMIDlet.playSound(5, 1, 100, 0);
                }
            } else
            if ((GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0)
            {
                if(board.rollType == 1) {
                    cMIDlet.playSound(3, 1, 100, 0);
                } else {
                    cMIDlet.playSound(5,1,100,0);
                }

                // Mode 2 with a zero player field: counters[6] is the winner index (0 when
                // rollType is 1). counters[7] is 2 for equal scores unless cheatWin is set,
                // otherwise 1.
                counters[6] = board.rollType == 1 ? 0 : 1;
                if (board.frameScore[0] == board.frameScore[1] && !cheatWin)
                {
                    counters[7] = 2;
                } else
                {
                    counters[7] = 1;
                }
            } else
            if ((GameScreen.flags & 7) == 4)
            {
                // Mode 4 keeps the best level per stage at index 2 + stage*2; counters[8] is 0
                // only when this run improved it.
                int stepIndex = 2 + ((GameScreen.flags & 0xf00) >> 8) * 2;

                if(board.rollType == 1) {
                    if ((4 + (2 - retries)) > stepLevels[stepIndex])
                    {
                        stepLevels[stepIndex] = (byte)(4 + (2 - retries));
                        counters[8] = 0;
                    } else {
                        counters[8] = 1;
                    }
                    cMIDlet.playSound(6, 1, 100, 0);
                } else {
                    cMIDlet.playSound(5, 1, 100, 0);
                }

                board.saveOrLoad(true);
            } else
            if ((GameScreen.flags & 7) == 2)
            {
                cMIDlet.playSound(2, 1, 100, 0); 
                counters[6] = 0;
                // Mode 2 with more players: counters[6] becomes the first player with the top
                // score, since only a strictly greater score replaces it, and counters[7] counts
                // players sharing that score. Scores 120, 150, 150 give 1 and 2.
                int lastPlayer = (GameScreen.flags & 0x18) >> 3;
                for (int player = 1; player <= lastPlayer; player++)
                {
                    if (board.frameScore[player] > board.frameScore[counters[6]])
                    {
                        counters[6] = player;
                    }
                }
                counters[7] = 0;
                for (int player = 0; player <= lastPlayer; player++)
                {
                    if (board.frameScore[player] == board.frameScore[counters[6]])
                    {
                        counters[7]++;
                    }
                }
            }
            
            // With board.openingBetTaken set (the opening bet taken), optionCosts[0] is settled: player 0
            // loses it unless their score beats player 1's or cheatWin is set.
            if (board.openingBetTaken)
            {
                if (board.frameScore[0] <= board.frameScore[1] && !cheatWin)
                {
                    winnings -= board.optionCosts[0];
                    board.menuChoice = 0;
                } else
                {
                    winnings += board.optionCosts[0];
                    board.menuChoice = 1;
                }
                board.selectedIndex = 0;
            }
            if ((GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 2)
            {
                // enter each player's score into the high score table
                for (int player = 0; player <= (GameScreen.flags & 0x18) >> 3; player++)
                {
                    int rank = 0;
                    // highScores stays sorted high to low. rank is the first slot whose score is
                    // not above the new one, so a tie lands above the older entry, the rest shift
                    // down and the tenth drops. With 200, 180, 150 and a new 180, rank is 1.
                    while (rank < 10 && highScores[rank] > board.frameScore[player])
                    {
                        rank++;
                    }
                    if (rank < 10)
                    {
                        for (int slot = 9; slot > rank; slot--)
                        {
                            highScores[slot] = highScores[slot - 1];
                            highNames[slot] = highNames[slot - 1];
                        }

                        highScores[rank] = board.frameScore[player];
                        if (playerNames[player] == null)
                        {
                            highNames[rank] = new String(board.textPak[158 + selectedSlots[player]]);
                        } else
                        {
                            highNames[rank] = playerNames[player];
                        }
                    }
                }

            }
            // winnings, as changed by the bonus and choice steps above, is added to money before
            // saving.
            money += winnings;
            countActiveFlags();
            board.saveOrLoad(true);
            // Result-page counters are reset; there is no break, so the first page draws in this
            // call.
            counters[1] = 0;
            counters[5] = 0;
            counters[2] = 0;
            board.selectedOption = 0;
            board.setMessageIndex(12, false);
            state = 85;
            needsRedraw = true;
            }

        // Result pages, one per mode, all closing with the footer bar and sprite drawn at the end.
        case 85:
            if (keyStates[14] < 0 || paused)
            {
                returnState = state;
                state = 86;
                return;
            }
            if (needsRedraw || actionPressed & allowSkip)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                board.drawLane(offsetX, offsetY, 1);
                board.drawBackground(true);
            }
            // Mode 3 after the final column was won: key 5 frees image 8 and leaves through state
            // 56 with returnState 43. Otherwise text 131 or the results overlay is drawn, animated
            // by counters[1].
            if ((GameScreen.flags & 7) == 3)
            {
                if (column == 5 && board.rollType == 1)
                {
                    if (keyStates[5] < 0)
                    {
                        BowlingScreen.images[8] = null;
                        System.gc();
                        state = 56;
                        returnState = 43;
                        break;
                    } else
                    if ((GameScreen.flags & 0xf00) >> 8 > 0 && counters[8] == 1)
                    {
                        board.drawTextIndex(131, 1, 6, true);
                    } else
                    {
                        board.drawResultsOverlay((GameScreen.flags & 0xf00) >> 8, counters[1]);
                    }
                } else  {
                    // Otherwise the bonus panel offers two choices in board.selectedOption, toggled by
                    // keys 1 and 2. Choice 0 restarts the stage from column 0; choice 1 leaves.
                    board.drawRetryPrompt((GameScreen.flags & 0xf00) >> 8, board.selectedOption, counters[1]);
                    if(keyStates[5] < 0) {
                        if(board.selectedOption == 0) {
                            currentPlayer = 0;
                            board.setupPinsForRound((GameScreen.flags & 0xf00) >> 8, 0);
                            column = 0;
                            lastRow = 0;
                            board.frameIndex[0] = 0;
                            state = 63;
                        } else {
                            state = 56;
                            returnState = 43;
                        }
                        break;
                    } else
                    if (keyStates[1] < 0)
                    {
                        if(board.selectedOption ==0) {
                            board.selectedOption = 1;
                        } else {
                            board.selectedOption = 0;
                        }
                    } else
                    if (keyStates[2] < 0)
                    {
                        if(board.selectedOption ==0) {
                            board.selectedOption = 1;
                        } else {
                            board.selectedOption = 0;
                        }
                    }
                }
            } else
            if ((GameScreen.flags & 7) == 4)
            {
                // Mode 4 text: a new best shows 89 + (2 - retries), so 91 on a first try; a repeat
                // shows 88; a loss shows 92.
                if (board.rollType == 1)
                {
                    if (counters[8] == 0)
                    {
                        board.drawTextIndex(89 + (2 - retries), 1, 6, true);
                    } else
                    {
                        board.drawTextIndex(88, 1, 6, true);
                    }
                } else
                {
                    board.drawTextIndex(92, 1, 6, true);
                }
                if (keyStates[5] < 0)
                {
                    returnState = 49;
                    state = 56;
                    break;
                }
            } else
            if ((GameScreen.flags & 7) == 0)
            {
                // Mode 0: counters[1] is the score sheet page. counters[5] remembers the page last
                // drawn, so drawScoreSheet gets true only on a page change. Key 5 asks frameLimit
                // for the next page, and -1 leaves to state 56.
                if (counters[5] != counters[1])
                {
                    board.drawScoreSheet(counters[1], true);
                    counters[5] = counters[1];
                } else
                {
                    board.drawScoreSheet(counters[1], false);
                }

                if (keyStates[5] < 0)
                {
                    counters[1] = board.frameLimit(counters[1]);
                    if (counters[1] == -1)
                    {
                        returnState = 13;
                        state = 56;
                    }
                    break;
                }
            } else
            if ((GameScreen.flags & 7) == 1)
            {
                // Mode 1: the result text is 76 + opponent slot on a win and 82 + slot on a loss.
                // It is followed by the reward line for a first win and both scores in a bar at y
                // 156.
                int resultText = -1;
                if (board.rollType == 1)
                {
                    resultText = 76 + selectedSlots[1];
                } else
                {
                    resultText = 82 + selectedSlots[1];
                }

                board.drawTextIndex(resultText, 1, selectedSlots[1], false);
                if (board.rollType == 1 && counters[8] == 0)
                {
                    board.drawTextBytes(board.textPak[253], 1, 1, 87, 155, 40);
                    board.drawTextString(" $" + board.opponentPrizes[selectedSlots[1] > 0 ? selectedSlots[1] - 1 : 0], 1, 1, 89, 155, 36);
                }
                screenGraphics.setColor(0xfe21e2);
                screenGraphics.fillRect(0, 156, 176, 10);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawLine(0, 166, 176, 166);
                if (playerNames[0] != null && playerNames[0] != "UNASSIGNED")
                {
                    board.drawTextString(playerNames[0], 1, 0, 54, 157, 24);
                } else
                {
                    board.drawTextBytes(board.textPak[158 + selectedSlots[0]], 1, 0, 54, 157, 24);
                }
                // Scores are cast to short before printing.
                board.drawTextString(" " + (short)(board.frameScore[0]), 1, 1, 56, 157, 20);

                board.drawTextBytes(board.textPak[158 + selectedSlots[1]], 1, 0, 139, 157, 24);
                board.drawTextString(" " + (short)(board.frameScore[1]), 1, 1, 141, 157, 20);
                if (keyStates[5] < 0)
                {
                    returnState = 49;
                    state = 56;
                    break;
                }
            } else
            if ((GameScreen.flags & 7) == 2)
            {
                // Mode 2, first page. counters[7] 1 names the winner, max(1, player field) + 1
                // draws text 157, and other tie counts draw 155 + counters[7] - 2. Key 5 moves on
                // to the scoreboard.
                if (counters[2] == 0)
                {
                    if (board.openingBetTaken)
                    {
                        board.drawOfferResult();
                    } else
                    if (counters[7] == 1)
                    {
                        if ((GameScreen.flags & 0x18) >> 3 == 0 && counters[6] == 1)
                        {
                            board.drawCenteredText((new String(board.textPak[158 + selectedSlots[counters[6]]])) + " " + new String(board.textPak[154]), 0, selectedSlots[counters[6]], false);
                        } else
                        {
                            board.drawCenteredText(playerNames[counters[6]] + " " + new String(board.textPak[154]), 0, selectedSlots[counters[6]], false);
                        }
                    } else
                    if (counters[7] == Math.max(1, (GameScreen.flags & 0x18) >> 3) + 1)
                    {
                        board.drawDialog(board.textPak[157], 0, 6, false);
                    } else
                    {
                        board.drawDialog(board.textPak[155 + counters[7] - 2], 0, 6, false);
                    }

                    if (keyStates[5] < 0)
                    {
                        counters[2]++;
                        break;
                    }
                } else
                {
                    // The scoreboard shows two players at y 44 and 104. Keys 3 and 4 move
                    // counters[3] within 0 to 5; keys 1 and 2 page counters[4], keeping
                    // counters[4] + 1 below the player field.
                    board.drawScoreboardPanel(counters[4], 44, counters[3], true, false);
                    board.drawScoreboardPanel(counters[4] + 1, 104, counters[3], false, true);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 103, 176, 2);
                    if (keyStates[5] < 0)
                    {
                        returnState = 13;
                        state = 56;
                        break;
                    } else
                    if (keyStates[3] > 0)
                    {
                        if (counters[3] > 0)
                        {
                            counters[3]--;
                        }
                    } else
                    if (keyStates[4] > 0)
                    {
                        if (counters[3] < 5)
                        {
                            counters[3]++;
                        }
                    } else
                    if (keyStates[1] < 0)
                    {
                        if (counters[4] > 0)
                        {
                            counters[4]--;
                        }
                    } else
                    if (keyStates[2] < 0 && counters[4] + 1 < (GameScreen.flags & 0x18) >> 3)
                    {
                        counters[4]++;
                    }
                }
            }
            screenGraphics.setClip(0, 0, 176, 208);
            board.drawTickerText(0, 200, 176, 8, 20);
            renderer.drawFrame(168, 189, sprites[1], 9, 15, 0);
            // Every branch above that reacts to key 5 breaks first, so this catch-all applies only
            // when none of them did.
            if (keyStates[5] < 0)
            {
                returnState = 13;
                state = 56;
            }
            // counters[1] advances on action ticks; the result drawing calls above receive it.
            if (actionPressed & allowSkip)
            {
                counters[1]++;
            }
            break;
        // Pause menu setup. counters[18] starts at 104, half the screen height, for the opening
        // animation. The shown message is saved in savedMessageIndex and keys unless one is already saved
        // and none is active; case 88 restores it on resume.
        case 86:
            counters[18] = 104;
            board.selectedOption = 0;
            if (savedMessageIndex == -1 || board.textIndex != -1)
            {
                savedMessageIndex = board.textIndex;
                savedMessageShown = board.textShown;
            }
            board.setMessageIndex(-1, false);
            clearKeys();
            state = 87;
            needsRedraw = true;

        // Menu navigation over rows 0 to 6 held in board.selectedOption, wrapping both ways. Row 4 is
        // skipped outside modes 0, 1 and 2.
        case 87:
            {
            if (paused) {
                board.selectedOption = 0;
            }
            if (keyStates[1] < 0)
            {
                board.selectedOption--;
                if (board.selectedOption < 0)
                {
                    board.selectedOption = 6;
                }
                // item 4 is only shown in modes 0, 1 and 2
                if (board.selectedOption == 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                {
                    board.selectedOption--;
                }
                needsRedraw = true;
            } else
            if (keyStates[2] < 0)
            {
                board.selectedOption++;
                if (board.selectedOption >= 7)
                {
                    board.selectedOption = 0;
                }
                if (board.selectedOption == 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                {
                    board.selectedOption++;
                }
                needsRedraw = true;
                
            } else
            if (keyStates[5] >= 0 && keyStates[14] >= 0)
            {
                // While neither key 5 nor key 14 is pressed, key 13 resumes by going to state 88
                // with row 0, and keys 3 and 4 adjust the volume or sound rows.
                if (keyStates[13] < 0)
                {
                    board.selectedOption = 0;
                    state = 88;
                    break;
                } else
                {

                    if (board.selectedOption == 1)
                    {
                        // Volume moves in steps of 33 across 0, 33, 66, 99 and wraps both ways: 0
                        // minus 33 gives 99, and 99 plus 33 gives 0 and stops playback.
                        // soundEnabled follows whether the volume is nonzero.
                        if (keyStates[3] < 0)
                        {
                            cMIDlet.volume -= 33;
                            if (cMIDlet.volume < 0)
                            {
                                cMIDlet.volume = 99;
                            }
                            cMIDlet.setVolume(cMIDlet.volume);
                            if (cMIDlet.volume == 0)
                            {
                                cMIDlet.stopPlayback();
                            }
                            cMIDlet.soundEnabled = cMIDlet.volume != 0;
                            needsRedraw = true;
                        } else
                        if (keyStates[4] < 0)
                        {
                            cMIDlet.volume += 33;
                            if (cMIDlet.volume > 99)
                            {
                                cMIDlet.volume = 0;
                                cMIDlet.stopPlayback();
                            }
                            cMIDlet.setVolume(cMIDlet.volume);
                            cMIDlet.soundEnabled = cMIDlet.volume != 0;
                            needsRedraw = true;
                        }
                    } else
                    if (board.selectedOption == 2)
                    {
                        if (keyStates[3] < 0 || keyStates[4] < 0)
                        {
                            // Toggles vibrationEnabled and gives a short vibration as feedback.
                            vibrationEnabled = !vibrationEnabled;
                            vibrate(2, 200);
                            needsRedraw = true;
                        }
                    }
                }
            } else
            {
                // Key 5 or 14 activates the selected row. Row 1 steps the volume up and row 2
                // toggles vibration; every other row goes to state 88, which acts on the same row
                // number.
                switch (board.selectedOption)
                {
                case 1:
                    cMIDlet.volume += 33;
                    if (cMIDlet.volume > 99)
                    {
                        cMIDlet.volume = 0;
                        cMIDlet.stopPlayback();
                    }
                    cMIDlet.setVolume(cMIDlet.volume);
                    if (cMIDlet.volume == 0)
                    {
                        cMIDlet.soundEnabled = false;
                    }
                    needsRedraw = true;
                    break;

                case 2:
                    vibrationEnabled = !vibrationEnabled;
                    vibrate(2, 200);
                    needsRedraw = true;
                    break;

                case 4:
                    state = 88;
                    break;

                case 5:
                case 3:
                default:
                    state = 88;
                    break;
                }
            }
            // The panel opens from the centre. counters[18] drops by 10 per frame from 104 to -6,
            // then is set to 0, and the cleared band covers rows counters[18] to 207 -
            // counters[18]; at 64 that is rows 64 to 143.
            if (counters[18] > 0)
            {
                counters[18] -= 10;
                needsRedraw = true;
            } else
            if (counters[18] < 0)
            {
                counters[18] = 0;
                needsRedraw = true;
            }
            screenGraphics.setClip(0, counters[18], 176, (104 - counters[18]) * 2);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, counters[18], 176, (104 - counters[18]) * 2);
            board.drawScoreHud();
            screenGraphics.setClip(0, 0, 176, 208);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 198, 176, 10);

            // Money is shown in the bottom strip cleared just above.
            board.drawTextString(new String(board.textPak[32]) + money, 1, 1, 88, 198, 33);
            board.drawFooter(3);

            screenGraphics.setClip(20, 54, 137, 101);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(20, 54, 136, 100);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawRect(20, 54, 136, 100);
            // the selection bar pulses through the colour table and back
            if (board.animTick < 6)
            {
                screenGraphics.setColor(board.colorTable[board.animTick]);
            } else
            {
                screenGraphics.setColor(board.colorTable[11 - board.animTick]);
            }

            // Rows are 12 pixels apart from y 68; when row 4 is hidden, rows 5 and 6 are drawn one
            // line higher.
            if (board.selectedOption > 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
            {
                screenGraphics.fillRect(21, 68 + (board.selectedOption - 1) * 12, 135, 4);
            } else
            {
                screenGraphics.fillRect(21, 68 + board.selectedOption * 12, 135, 4);
            }

            board.drawTextBytes(board.textPak[21], 0, 0, 88, 68, 17);

            // The volume label is textPak[28 + volume/33], so 0, 33, 66, 99 pick labels 28 to 31.
            board.drawTextString(new String(board.textPak[22]) + " " + new String(board.textPak[28 + cMIDlet.volume / 33]), 0, 0, 88, 80, 17);

            board.drawTextString(new String(board.textPak[23]) + " " + new String(board.textPak[vibrationEnabled ? 6 : 7]), 0, 0, 88, 92, 17);

            for (int row = 3; row < 7; row++)
            {
                if (row < 4 || (GameScreen.flags & 7) == 0 || (GameScreen.flags & 7) == 1 || (GameScreen.flags & 7) == 2)
                {
                    board.drawTextBytes(board.textPak[21 + row], 0, 0, 88, 68 + row * 12, 17);
                } else
                if (row + 1 < 7)
                {
                    board.drawTextBytes(board.textPak[21 + (row + 1)], 0, 0, 88, 68 + row * 12, 17);
                }
            }
            // On action ticks animTick advances modulo 12, and only the selection bar and its
            // label are redrawn. Ticks 0 to 5 step up the colour table and 6 to 11 step back down
            // through 5 to 0.
            if (actionPressed)
            {
                board.animTick++;

                board.animTick %= 12;

                if (board.animTick < 6)
                {
                    screenGraphics.setColor(board.colorTable[board.animTick]);
                } else
                {
                    screenGraphics.setColor(board.colorTable[11 - board.animTick]);
                }
                if (board.selectedOption > 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                {
                    screenGraphics.fillRect(21, 68 + (board.selectedOption - 1) * 12, 135, 4);
                } else
                {
                    screenGraphics.fillRect(21, 68 + board.selectedOption * 12, 135, 4);
                }
                if (board.selectedOption > 2)
                {
                    if (board.selectedOption > 4 && (GameScreen.flags & 7) != 0 && (GameScreen.flags & 7) != 1 && (GameScreen.flags & 7) != 2)
                    {
                        board.drawTextBytes(board.textPak[21 + board.selectedOption], 0, 0, 88, 68 + (board.selectedOption - 1) * 12, 17);
                    } else
                    {
                        board.drawTextBytes(board.textPak[21 + board.selectedOption], 0, 0, 88, 68 + board.selectedOption * 12, 17);
                    }
                } else
                if (board.selectedOption == 1)
                {
                    board.drawTextString(new String(board.textPak[22]) + " " + new String(board.textPak[28 + cMIDlet.volume / 33]), 0, 0, 88, 80, 17);
                } else
                if (board.selectedOption == 2)
                {
                    board.drawTextString(new String(board.textPak[23]) + " " + new String(board.textPak[vibrationEnabled ? 6 : 7]), 0, 0, 88, 92, 17);
                } else
                {
                    board.drawTextBytes(board.textPak[21], 0, 0, 88, 68, 17);
                }
            }
            break;
            }

        // Help screen: the text is drawn once on entry, and key 5 or 13 returns to the menu.
        case 91:
            state = 92;
            board.setMessageIndex(-1, false);
            needsRedraw = true;

        case 92:
            if (keyStates[5] < 0 || keyStates[13] < 0)
            {
                state = 86;
                board.setMessageIndex(-1, false);
                break;
            }
            if (needsRedraw)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                board.drawScoreHud();

                screenGraphics.setClip(0, 0, 176, 208);
                board.drawFooter(1);
                screenGraphics.setClip(20, 54, 137, 101);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(20, 54, 136, 100);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawRect(20, 54, 136, 100);
                // Long entries are wrapped to widths of 130 and 136 pixels before drawing.
                board.drawTextBytes(board.wrapText(board.textPak[169], 1, 130, 100), 1, 0, 88, 68, 17);
                board.drawTextBytes(board.textPak[170], 1, 0, 88, 92, 17);
                board.drawTextBytes(board.textPak[174], 1, 0, 88, 104, 17);
                board.drawTextBytes(board.textPak[175], 1, 0, 88, 116, 17);
                board.drawTextBytes(board.wrapText(board.textPak[176], 1, 136, 100), 1, 0, 88, 128, 17);
                screenGraphics.setClip(0, 0, 176, 208);
                board.drawTextBytes(board.textPak[12], 1, 0, 88, 202, 17);
            }
            break;

        // Acts on the chosen menu row: 0 resumes returnState and restores the saved message, 3
        // opens help, 4 the scoreboard viewer, and 5 and 6 leave to states 28 and 30. Progress is
        // saved, and needsRedraw stays true so the next state repaints fully.
        case 88:
            {
            switch (board.selectedOption)
            {
            case 0:
                state = returnState;
                board.setMessageIndex(savedMessageIndex, savedMessageShown);
                savedMessageIndex = -1;
                // On resume board.selectedOption becomes 1 for states before 85 and 0 for the result
                // pages.
                if (state < 85)
                {
                    board.selectedOption = 1;
                } else
                {
                    board.selectedOption = 0; 
                }
                break;
            case 3:
                state = 91;
                break;
            case 4:
                state = 89;
                break;
            case 5:
                state = 28;
                break;
            case 6:
                state = 30;
                break;
            default:
                break;
            }
            screenGraphics.setClip(0, 0, 176, 208);
            board.saveOrLoad(true);
            needsRedraw = true;
            return;
            }
        // Scoreboard viewer. counters[15] is the first column shown, starting two before the
        // current column, and counters[16] is the player shown.
        case 89:
            counters[15] = Math.max(column - 2, 0);
            counters[16] = currentPlayer;
            needsRedraw = true;
            state = 90;

        case 90:
            if (keyStates[5] < 0)
            {
                board.setMessageIndex(-1, false);
                state = 86;
                break;
            } else
            {
                // Keys 3 and 4 act on a fresh press (a negative value above -10) or, after being
                // held past 10, on every frame, which gives auto-repeat; keyHistory marks the
                // hold. counters[15] stays within 0 to 5.
                if (keyStates[3] > 10 || keyStates[3] < 0 && keyStates[3] > -10)
                {
                    if (keyStates[3] > 0)
                    {
                        keyHistory[3] = 1;
                    }
                    if (counters[15] > 0)
                    {
                        counters[15]--;
                    }
                    needsRedraw = true;
                } else
                if (keyStates[4] > 10 || keyStates[4] < 0 && keyStates[4] > -10)
                {
                    if (keyStates[4] > 0)
                    {
                        keyHistory[4] = 1;
                    }
                    if (counters[15] < 5)
                    {
                        counters[15]++;
                    }
                    needsRedraw = true;
                } else
                if (keyStates[1] < 0)
                {
                    if (counters[16] > 0)
                    {
                        counters[16]--;
                        needsRedraw = true;
                    }

                } else
                if (keyStates[2] < 0 && (counters[16] < (GameScreen.flags & 0x18) >> 3 || (GameScreen.flags & 7) == 2 && ((GameScreen.flags & 0x18) >> 3) == 0 && counters[16] < 1))
                {
                    // Key 2 pages up to the player field, or up to player 1 in mode 2 with a zero
                    // player field.
                    counters[16]++;
                    needsRedraw = true;
                }
            }
            if (needsRedraw)
            {
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                board.drawScoreHud();

                board.drawScoreboardPanel(counters[16], 74, counters[15], true, true);
                screenGraphics.setClip(0, 0, 176, 208);
                board.drawTextBytes(board.textPak[12], 1, 0, 88, 202, 17);
            }
            break;
        default:
            break;
        }
        // Cleared after every break path; the early returns keep the flag as it was.
        needsRedraw = false;
    }
}
