/*
 * A full-screen MIDP Canvas that also implements Runnable and keeps almost all game state in
 * static fields, so every part of the program shares one copy. Visibility callbacks set the redraw
 * and pause flags and pause sounds. releaseImages and unloadAssets create and drop the 15-slot
 * Bowling.images cache. dispatchScreen sends control to one of three update routines depending on
 * the current state value. Large constant tables for spawning, waves, timings, menus and stats sit
 * beside this logic.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable
{
    /**
     * fadeStep is the only counter here kept per instance; most others are static.
     */
    int fadeStep = 0;
    static int flags = 0;
    static String[] playerNames;
    static int[] levelData;
    static int currentPlayer;
    static int column;
    static byte lastRow;
    static int[] levelValues;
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
    int[][][] waveTiles = {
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
    static int[][] menuPositions = {
        { 10, 36 },
        { 7, 200, 800 },
        { 516, 17, 66 },
        { 138, 292 },
        { 784, 208, 274, 148 }
    };
    /**
     * keyCodes, frameBase and menuTextIdsB each have five entries.
     */
    static int[] keyCodes = { 34, 266, 68, 108, 578 };
    static int[] frameBase = { 132, 138, 141, 146, 151 };
    static int[] menuTextIdsB = { 136, 139, 142, 149, 152 };
    boolean autoFire;
    boolean inventoryOpen;
    static int lastKey = -1;
    static boolean pendingFlag;
    static long deadline2;
    static long endTime;
    static byte phase = 1;
    static int[] highScores2 = null;
    static String[] highNames = null;
    static byte[] spriteBytes = null;
    static byte[] packBytes = null;
    static int[][] grid = (int[][]) null;
    static String playerName = null;
    static int money;
    static int animTimer;
    static int enemyCount;
    static Renderer renderer;
    static Sprite[] sprites;
    static int[] counters;
    static byte[][] packNames;
    int[] paletteA = { 0, 16580095, 16746029, 16757106 };
    int[] paletteB = { 11358553, 5243021, 16770448, 16746833 };
    /**
     * playerStats, enemyStats and scriptMode4 have 22 entries; bossStats and itemStats have 16.
     */
    int[] playerStats = { 1, 0, -10, 64, -64, 6, 64, -64, 50, 15, -64, 30, 50, 2, 500, 7, 234, 88, 104, 2, 4000, 9 };
    int[] enemyStats = { 1, 0, -10, 70, 35, 6, 70, 35, 60, -15, -60, -20, 40, 2, 500, 7, 235, 88, 104, 2, 4000, 9 };
    int[] bossStats = { 1, 0, -10, 0, 50, 6, 0, 50, 0, -30, 0, 0, 40, 2, 500, 9 };
    int[] itemStats = { 1, 0, -10, -65, 30, 6, -65, 30, -40, -10, 72, -25, 60, 2, 500, 9 };
    int[] scriptMode4 = { 1, 0, -10, 0, -50, 6, 0, -50, 0, 40, 0, 25, 60, 2, 500, 7, 241, 88, 104, 2, 4000, 9 };
    static int[] palette;
    static int scriptPos = 0;
    static int offsetX;
    static int offsetY;
    static int cellWidth;
    static int cellHeight;
    static int level;
    static int selectedIndex;
    static int kills;
    static int combo;
    static int difficulty = 1;
    static int frameCount = 0;
    static boolean inTargetZone = false;
    static boolean active = true;
    static boolean dirty = false;
    static int[] highScores = null;
    static int difficulty2;
    static int pendingWave;
    static int randomSlot;
    boolean dragging;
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
    static boolean actionPressed = false;
    static int bonus = 0;
    long lastFrameTime = 0L;
    /**
     * Matches frameDelay's 40.
     */
    int fps = 40;
    long elapsed = 0L;
    static boolean gameOver = false;
    static boolean soundOn = true;
    static boolean allowSkip = true;
    private boolean loading = true;
    /**
     * state picks the routine in dispatchScreen: below 55, from 55 to 77, or 78 and above.
     */
    static byte state = 0;
    static byte returnState = -1;
    static byte prevScreen = -1;
    static boolean busy = false;
    /**
     * Created once, when the class is loaded.
     */
    static Bowling bowling = new Bowling();
    static long clock;
    static Graphics screenGraphics = null;
    Image backBuffer = null;
    Graphics bufferGraphics = null;
    long deadline;
    long frameDelay = 40L;
    long frameDuration = 0L;
    long lastPaintTime = 0L;
    static boolean soundEnabled = true;
    /**
     * keyStates and keyHistory hold 15 entries each.
     */
    static byte[] keyStates = new byte[15];
    byte[] keyHistory = new byte[15];

    /**
     * Replaces the cache with a new empty 15-slot array, so every entry is null until it is filled
     * again. It also resets frameDuration to 0 and asks for garbage collection. Any Exception
     * thrown inside is swallowed, so the caller never sees a failure.
     */
    void releaseImages()
    {
        try
        {
            if (Bowling.images != null)
            {
                Bowling.images = null;
            }
            Bowling.images = new Image[15];
            frameDuration = 0L;
            System.gc();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Bowling.images must be non-null and hold at least 15 slots, or the loop throws. Afterwards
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
        for (int i1 = 0; i1 < 15; i1++)
        {
            Bowling.images[i1] = null;
        }
        Bowling.images = null;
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
}
