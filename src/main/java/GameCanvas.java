/*
 * Holds the whole state of a full-screen MIDP game canvas in fields and reacts to the platform's
 * show and hide callbacks. initFonts switches to full-screen mode, fetches small bold and plain
 * system fonts, and gives the shared static sprites array 28 fresh empty slots. releaseSprites
 * later empties those slots and drops the array, so it must run only after initFonts has allocated
 * it. hideNotify and showNotify work as a pair: a hide during states 62 to 89 parks the game in
 * state 89, while any other hide sets exitRequested, which the next showNotify consumes to turn
 * drawing back on. updateState sends each update to one of three handlers, chosen by the numeric
 * range of the static gameState.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    int direction2 = 0;
    int frameCounter = 0;
    /**
     * Ten value pairs; shapeTable uses some of the same pairs, for example (45, 1826) and (0,
     * 1730), in the second group of its rows.
     */
    int[] cellOffsets = {0, 1730, -15, 1762, 15, 1762, -30, 1794, 0, 1794, 30, 1794, -45, 1826, -15, 1826, 15, 1826, 45, 1826};
    /**
     * Static, so every GameCanvas instance shares one array: initFonts on any instance replaces
     * it, and releaseSprites on any instance clears it for all of them.
     */
    static Image[] sprites = null;
    static String[] textLines;
    static int[] sharedValues;
    static int sharedCounter;
    int level;
    byte activeCursor;
    int[][] grid;
    byte[][] byteGrid;
    int[] cellFlags;
    int cellCount;
    Image frameImage;
    Image panelImage;
    static boolean soundOn;
    boolean paused = false;
    boolean drawDisabled = false;
    boolean redrawAll = false;
    public static Graphics mainGraphics;
    String messageText = null;
    String statusText = null;
    String titleText = null;
    boolean started;
    boolean exitFlag;
    public static int globalTimer = 0;
    int startOffset;
    int[] eventTable = {0, -1, 528, 190, 550, 0, 0, -1, 80, 191, 550, 0, 0, -1, 66, 192, 850, 1, 0, -1, 516, 192, 850, 1, 0, -1,
            194, 193, 1000, 1, 0, -1, 772, 193, 1000, 1, 0, -1, 640, 194, 1100, 0, 0, -1, 320, 195, 1100, 0, 0, -1, 548,
            196, 700, 1, 0, -1, 40, 197, 850, 0, 0, -1, 576, 198, 1000, 0, 0, -1, 515, 199, 1050, 1, 0, -1, 523, 199,
            1050, 1, 0, -1, 69, 199, 1050, 1, 0, -1, 101, 199, 1050, 1, 0, -1, 616, 200, 1100, 0, 0, -1, 592, 201, 1550,
            1, 0, -1, 17, 202, 500, 1, 0, -1, 130, 202, 500, 1, 0, -1, 260, 202, 500, 1, 0, -1, 960, 203, 3000, 1, 0,
            -1, 0, 204, 3500, 2, 0, -1, 154, 205, 1700, 1, 0, -1, 23, 205, 1700, 1, 0, -1, 308, 205, 1700, 1, 0, -1, 75,
            211, 750, 1, 0, -1, 549, 211, 750, 1, 0, -1, 292, 217, 750, 1, 0, -1, 276, 217, 750, 1, 0, -1, 138, 217,
            750, 1, 0, -1, 146, 217, 750, 1, 0, -1, 152, 217, 750, 1, 0, -1, 304, 217, 750, 1, 0, -1, 52, 217, 750, 1,
            0, -1, 26, 217, 750, 1, 0, -1, 7, 217, 750, 1, 0, -1, 22, 217, 750, 1, 0, -1, 21, 217, 750, 1, 0, -1, 19,
            217, 750, 1, 0, -1, 17, 202, 500, 1, 0, -1, 130, 202, 500, 1, 0, -1, 260, 202, 500, 1, 1, -1, 17, 202, 500,
            3, 1, -1, 130, 202, 500, 3, 1, -1, 260, 202, 500, 3, 1, 64, 0, 207, 550, 4, 1, 512, 0, 208, 550, 4, 1, 256,
            0, 209, 550, 4, 1, 128, 0, 209, 550, 4, 1, 16, 0, 210, 600, 4, 1, 75, 0, 212, 850, 4, 1, 549, 0, 212, 850,
            4, 1, -1, 960, 203, 3000, 3, 1, -1, 0, 213, 1000, 4, 1, -1, 154, 205, 1250, 3, 1, -1, 23, 205, 1250, 3, 1,
            -1, 308, 205, 1250, 3, 1, 558, 0, 214, 1050, 4, 1, 620, 0, 214, 1050, 4, 1, 614, 0, 214, 1050, 4, 1, 110, 0,
            214, 1050, 4, 1, 590, 0, 214, 1050, 4, 1, 618, 0, 214, 1050, 4, 1, -1, 292, 217, 750, 3, 1, -1, 276, 217,
            750, 3, 1, -1, 138, 217, 750, 3, 1, -1, 146, 217, 750, 3, 1, -1, 152, 217, 750, 3, 1, -1, 304, 217, 750, 3,
            1, -1, 52, 217, 750, 3, 1, -1, 26, 217, 750, 3, 1, -1, 7, 217, 750, 3, 1, -1, 22, 217, 750, 3, 1, -1, 21,
            217, 750, 3, 1, -1, 19, 217, 750, 3, -1, -1, 26, 206, 850, 1, -1, -1, 52, 206, 850, 1, -1, -1, 578, 215,
            1500, 0, -1, -1, 580, 215, 1500, 0};
    /**
     * Each row is a count n followed by n value pairs, then a second count and its pairs. The
     * first row, for instance, has 2 pairs and then 4 pairs, for 1 + 4 + 1 + 8 = 14 values.
     */
    int[][][] shapeTable = {{{2, -37, 720, 38, 720, 4, 45, 1826, 15, 1826, -15, 1826, -45, 1826},
            {2, -37, 720, 38, 720, 4, 45, 1826, 15, 1826, -15, 1826, -45, 1826},
            {4, -37, 720, 38, 720, -53, 1500, 23, 1500, 1, -45, 1826},
            {4, -37, 720, 38, 720, -22, 1500, 53, 1500, 1, 45, 1826}},
            {{4, -53, 200, 23, 200, -22, 1500, 53, 1500, 1, 45, 1826},
            {4, -22, 200, 53, 200, -53, 1500, 23, 1500, 1, -45, 1826},
            {4, -22, 720, 53, 720, -53, 1500, 23, 1500, 1, -45, 1730},
            {4, -53, 720, 23, 720, -22, 1500, 53, 1500, 1, 45, 1730}},
            {{4, -37, 460, 38, 460, -53, 980, 23, 980, 4, 45, 1826, 15, 1826, -15, 1826, -45, 1826},
            {4, -37, 460, 38, 460, -22, 980, 53, 980, 4, 15, 1826, -15, 1826, -45, 1826, 45, 1826},
            {6, -53, 200, 23, 200, -22, 980, 53, 980, -37, 1500, 38, 1500, 1, 0, 1730},
            {6, -22, 200, 53, 200, -53, 980, 23, 980, -37, 1500, 38, 1500, 1, 0, 1730}},
            {{8, -53, 200, 23, 200, -37, 460, 38, 460, -37, 1240, 38, 1240, -53, 1500, 23, 1500, 1, -45, 1730},
            {8, -22, 200, 53, 200, -37, 460, 38, 460, -37, 1240, 38, 1240, -22, 1500, 53, 1500, 1, 45, 1730},
            {4, -37, 720, 38, 720, -53, 1240, 23, 1240, 1, -45, 1730},
            {4, -37, 720, 38, 720, -22, 1240, 53, 1240, 1, 45, 1730}}};
    int[][] bonusTable = {{500, 800, 1200}, {750, 1250, 1500}, {1000, 1500, 2000}, {1250, 1750, 2500}};
    int[][][] animationFrames = {{{49, 45, 46}, {17, 18, 19}, {75, 76}, {2, 3, 4, 5}, {22, 23, 24}},
            {{0, 1}, {77, 78}, {11, 13}, {2, 3}, {50, 51}}};
    int[][] pinGroups = {{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
    int[] pinPatterns = {34, 266, 68, 108, 578};
    int[] animStartIds = {131, 137, 140, 145, 150};
    /**
     * Pairs index by index with animStartIds, and each end value is at least its start, e.g. 145
     * to 148 at index 3 and 131 to 135 at index 0.
     */
    int[] animEndIds = {135, 138, 141, 148, 151};
    long stateStartTime = 0L;
    long stateTime = 0L;
    long animStartTime = 0L;
    long animTime = 0L;
    long lastUpdateTime = 0L;
    long elapsedTime = 0L;
    boolean waiting;
    boolean throwing;
    int selectedItem = -1;
    boolean menuActive;
    int menuIndex = 0;
    int menuOffset = 0;
    boolean keyDown = false;
    boolean firstUpdate = true;
    static boolean initialized = false;
    boolean showBuck = false;
    boolean needsRepaint = false;
    int speedFactor = 1;
    long startTick = 0L;
    long endTick = 0L;
    long[] timers = new long[2];
    long me;
    long pauseTime;
    static byte phase = 0;
    static int[] resourceOffsets = null;
    static String[] resourceNames = null;
    static byte[] resourceData = null;
    static byte[] resourceBuffer = null;
    static int[][] resourceTable = null;
    static String resourceName = null;
    static int resourceIndex;
    static int resourceCount;
    static int resourceLength;
    int[] charCodes = {108, 101, 95};
    static Renderer renderer;
    static Sprite[] spriteSet;
    int[] spriteIds;
    byte[][] spriteData;
    int[] shadeColors = {0, 16580095, 16746029, 16757106};
    int[] ballColors = {11358553, 5243021, 16770448, 16746833};
    int[] pathLeft = {1, 0, -10, 34, -64, 6, 64, -64, 50, 15, -64, 30, 50, 2, 500, 7, 243, 65, 65, 2, 4000, 9};
    int[] pathRight = {1, 0, -10, 70, 35, 6, 70, 35, 60, -15, -60, -20, 40, 2, 500, 7, 244, 65, 65, 2, 4000, 9};
    int[] pathCenter = {1, 0, -10, 0, 50, 6, 0, 50, 0, -30, 0, 0, 40, 2, 500, 9};
    int[] pathCross = {1, 0, -10, -65, 30, 6, -65, 30, -40, -10, 72, -25, 60, 2, 500, 9};
    int[] pathBack = {1, 0, -10, 0, -50, 6, 0, -50, 0, 40, 0, 25, 60, 2, 500, 7, 249, 65, 65, 2, 4000, 9};
    int[] activePath;
    int pathStep = 0;
    int pathX;
    int pathY;
    int pathDx;
    int pathDy;
    int[] pathBufferX;
    int[] pathBufferY;
    int ballX;
    int ballY;
    int ballAngle;
    int ballSpeed;
    int ballFrame = 0;
    boolean ballMoving = false;
    static boolean hintsOn = true;
    boolean ballReleased = false;
    boolean ballInGutter = false;
    int cellSize = 24;
    int[] ballOrder = null;
    int linesCleared;
    int[] fieldMargins = {4, 4, 4, 4};
    int playerIndex;
    int spinCount;
    boolean canDrop;
    boolean dropped;
    /**
     * 1023 is 2^10 - 1, so exactly its ten low bits are set.
     */
    int digitMask = 1023;
    int blockCount;
    int[] positions;
    int[] upcoming;
    int[] flags;
    int[] velocities;
    int[] drawOrder;
    int alphaLevel = 65;
    int[] counters2;
    boolean[] active2;
    boolean debugOn;
    int markerX;
    int markerY;
    int markerWidth;
    int markerHeight;
    boolean forceDraw;
    boolean highlight;
    int cueMode = 0;
    boolean hasChanged = false;
    boolean keyRepeat = false;
    int[] cursorX = new int[4];
    int[] cursorY = new int[4];
    int[] bestSlots = new int[4];
    /**
     * Static like sprites, so all instances read and write the same 4 by 28 byte table.
     */
    static byte[][] frameScores = new byte[4][28];
    static char[] charBuffer = new char[4];
    int charWidth;
    int charHeight;
    int pendingPoints;
    int messageIndex;
    int outcome;
    int[] choiceValues = new int[4];
    int choiceCount;
    int[] scoreTable = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
    int resultFlag;
    String[] playerNameDefaults = {"ACE", "ZED", "KIT", "REX", "SKY", "ION", "OWL", "LUX", "FOX", "JET"};
    int[] bonusCosts = {0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000};
    /**
     * Symmetric around index 5, which holds 0; indexes 4 and 6 both hold 1000, and indexes 0 and
     * 10 both hold 50000.
     */
    int[] odds = {50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};
    int[] levelValues = {8000, 25000, 35000, 45000, 80000};
    int[] ranks = {6, 4, 3, 7, 2, 9};
    int[][] combos = {{3, 2, 2, 2, 5}, {2, 2, 2, 3, 3}};
    int[] cashGoals = {20000, 50000, 100000, 175000, 350000};
    static int cash;
    static byte colCount;
    boolean finished = false;
    int balance;
    int betAmount;
    int phase2 = -1;
    int choice = -1;
    boolean pendingFlag = false;
    int[] colorIndex = {253, 254, 255, 256};
    int[] buttonIds = {55, 56, 59, 60, 61};
    int[] pointTable = {4000, 2500, 3000, 4000, 1400, 1400, 1500, 1500, 1500, 1600, 2500, 1250, 1250, 1250};
    int direction = 1;
    boolean confirmed = false;
    Image backBuffer;
    Graphics g;
    boolean bufferReady = false;
    Graphics drawTarget;
    int leftBound;
    int boardLeft;
    int boardTop;
    int boardRight;
    int boardBottom;
    int horizonX;
    int layoutFlags;
    int centerY;
    int areaHeight;
    int hudWidth;
    int hudHeight;
    int imgWidth;
    int maxY;
    int scrollSpeed;
    int inputX = 0;
    int inputY = -4;
    int viewHeight = 130;
    int bgMarker = 8720898;
    int bgPhase = 0;
    int imgOffset;
    int animFrame;
    int animSpeed;
    int animThemeKey;
    int animCount;
    int farLimit;
    int nearScale;
    int farScale;
    int streakScore;
    int maxStreak;
    int stageCount;
    int anchorX;
    int anchorY;
    int lastPower;
    int hoverIndex = -1;
    int pressedIndex = -1;
    int holdTicks = 0;
    int pointerX;
    int pointerY;
    /**
     * Seven x,y vertices inside a 40 by 32 box, with the leftmost point at (0, 16) and the other
     * points to its right.
     */
    static final int[][] ARROW_POINTS = {{16, 0}, {0, 16}, {16, 32}, {16, 22}, {40, 22}, {40, 9}, {16, 9}};
    int[] arrowBuffer;
    int[] eventQueue = {-1, 100, 0, 1820, 0, 6, 0, -1, 2, 245, 1200, 0, 8, 0, 2, 4, 245, 1200, 0, 9, 0, 4, 100, 245, 1200, 0,
            10, 0, 1, 7, 145, 1050, 0, 2, 0, 7, 100, 145, 1050, 0, 3, 0, 3, 5, 175, 900, 0, 0, 0, 5, 100, 175, 900, 0,
            1, 0, 6, 9, 145, 500, 0, 4, 0, 9, 100, 145, 500, 0, 5, 0, -1, 100, 130, 0, 0, 7, 0};
    int[] eventQueue2 = {-1, 100, 0, 1820, 0, 6, 0, 3, 6, -145, 1200, 0, 0, 0, 6, 100, -145, 1200, 0, 1, 0, 2, 5, 137, 800, 0, 2,
            0, 5, 100, 137, 800, 0, 3, 0, -1, 7, 205, 800, 0, 4, 0, 7, 100, 205, 800, 0, 5, 0, -1, 4, 150, 550, 0, 8, 0,
            4, 7, 150, 550, 0, 9, 0, 7, 100, 150, 550, 0, 10, 0};
    /**
     * Five groups of seven values whose first entry steps from -200 to 200 in steps of 100; the
     * other six values follow the same pattern in every group.
     */
    int[] motionTable = {-200, 1800, 45, -200, 0, 45, 0, -100, 1800, 45, -100, 0, 45, 0, 0, 1800, 45, 0, 0, 45, 0, 100, 1800, 45,
            100, 0, 45, 0, 200, 1800, 45, 200, 0, 45, 0};
    int gravity = 2;
    int combo;
    int lastChainWave;
    int chainLength;
    String[] mainMenuLabels = {"3: SCORE SHEET", "4 6 TO MOVE POSITION", "5 TO CONFIRM", "4 6 TO MAKE SPIN"};
    int currentGroup = 0;
    int selectedIndex = 0;
    int scrollOffset = 0;
    int maxVisible = 0;
    boolean overlayVisible = false;
    int menuHoldTicks = 0;
    int heldKey = -1;
    int menuHoldRepeatCount = 0;
    int menuDelay = 0;
    Image backImage;
    Image iconAlt;
    Image banner;
    Image banner2;
    public static Graphics alternateGraphics;
    static boolean drawingBar = false;
    boolean firstFrame = true;
    int titleIndex = 0;
    String lastTitle = null;
    int textColor;
    /**
     * The same two colour values as the last two entries of ballColors, in reverse order.
     */
    int[] bandColors = {16746833, 16770448};
    int scrollX;
    String creditsText;
    boolean creditsShown;
    int spinPhase = 0;
    int spinTarget = -1;
    int spinFrame = 0;
    int spinDirection = 1;
    boolean spinning;
    boolean spinDone = false;
    long spinStartTime;
    int spinTicks = 0;
    int spinOffset = 0;
    int[] colorCycle;
    int cycleIndex;
    boolean canSplit = false;
    boolean bonusAvailable = false;
    boolean active = false;
    boolean bounce = false;
    boolean animFinished = false;
    boolean forward;
    boolean animating;
    int flashMode = 1;
    int phaseStep = -1;
    int currentPage = 0;
    int prevPage;
    int olderPage;
    boolean pageReady;
    static String languageCode;
    static String[] labels = {"CZ"};
    /**
     * Paired by index with labels, one entry each, so index 0 links "CZ" to its pak path.
     */
    static String[] resourcePaths = {"/TEXT_CZ.pak"};
    static byte[][] textData;
    int resourceSize;
    byte[] resourceBytes;
    int[] palette;
    int textIndex;
    int textLength;
    int textLineCount;
    boolean textLoaded = false;
    int dataOffset = 0;
    int dataLength = 0;
    int currentCode;
    int glyphX = 0;
    int glyphY = 0;
    int scaleX = 1;
    int scaleY = 1;
    int spacingX = 2;
    int spacingY = 2;
    int clipWidth;
    int clipHeight;
    byte[] resourceKeyBytes;
    int resourceFlags;
    int resourceExtra;
    boolean fontLoaded;
    static Sprite fontSprite;
    static Renderer fontRenderer;
    static short[][] glyphIndexes;
    static short[][] glyphMetrics;
    boolean hasAlphaBlend;
    static boolean activeFlag;
    /**
     * Swaps 1 and 2, 4 and 5, and 6 and 7, and leaves 0 and 3 in place. Looking an index up twice
     * returns it unchanged, e.g. 4 maps to 5 and 5 maps back to 4.
     */
    static int[] orderTable = {0, 2, 1, 3, 5, 4, 7, 6};
    private Font plainFont = null;
    private Font boldFont = null;
    static boolean soundLoaded = false;
    static int soundIndex = 0;
    long lastFrameTime = 0L;
    int frameDelay = 25;
    long lastInputMs = 0L;
    static boolean vibrating = false;
    static boolean vibrationOn = true;
    static boolean allowNudge = true;
    private boolean canPause = true;
    /**
     * A byte field serves as the loop counter in releaseSprites, so it holds 28 after that loop
     * ends. That still fits the byte range.
     */
    byte spriteIndex;
    int pressedKey;
    int releasedKey;
    /**
     * A static byte, so values run from -128 to 127. updateState reads it in ranges (below 56, 56
     * to 71, 72 and up), and hideNotify checks 62 to 89.
     */
    static byte gameState = 0;
    /**
     * Starts at -1. hideNotify stores the interrupted gameState here before switching to 89,
     * unless the game was already in 89.
     */
    static byte nextState = -1;
    static byte stateBT = -1;
    /**
     * Set when the canvas is hidden outside states 62 to 89 and cleared by the next showNotify,
     * which uses it to decide whether to turn drawing back on.
     */
    static boolean exitRequested = false;
    static Random random = null;
    static int randomSeed = 0;
    static long now;
    static Graphics canvasGraphics = null;
    Image backBuffer3 = null;
    Graphics backBufferGraphics = null;
    long loopStart;
    long frameIntervalMs = 58L;
    long lastPaintDuration = 0L;
    long lastPaintEnd = 0L;
    static boolean backlightFlash = false;
    int pendingIndex = 0;
    int pendingKey = -1;
    long pendingTime = 0L;
    boolean pendingAction = false;
    String enteredName;
    /**
     * Same length, 15, as keyBuffer.
     */
    static int[] scoreArray = new int[15];
    byte[] keyBuffer = new byte[15];
    static int inputCount = 0;
    static int pressCount = 0;
    static int repeatCount = 0;
    static int holdCount = 0;
    static int releaseCount = 0;
    static boolean inputLocked = false;
    static boolean inputPending = false;
    int tickCount = 0;

    /**
     * setFullScreenMode runs before the try, so full-screen mode is requested even if a later step
     * throws. Inside the try every exception is discarded. If Font.getFont throws, sprites,
     * soundOn and started all keep their old values, because started is set to true last, only
     * after every earlier step succeeded.
     */
    void initFonts() {
        setFullScreenMode(true);
        try {
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (sprites != null) {
                sprites = null;
            }
            // Always 28 slots, matching the bound releaseSprites loops to; images held by the
            // previous array can no longer be reached through sprites.
            sprites = new Image[28];
            lastPaintDuration = 0L;
            soundOn = false;
            started = true;
        } catch (Exception e) {
        }
    }

    /**
     * Requires sprites to be non-null, because the loop indexes it without a check. The method
     * ends by setting sprites to null, so a second call needs initFonts to run in between.
     */
    void releaseSprites() {
        // With gameState at -1, one update runs before the sprites are cleared. Since -1 is below
        // 56, updateState sends it to tick().
        if (gameState == -1) {
            updateState();
        }

        for (spriteIndex = 0; spriteIndex < 28; spriteIndex++) {
            sprites[spriteIndex] = null;
        }
        sprites = null;
    }

    /**
     * Called by the platform when the canvas leaves the screen. confirmed is cleared on every
     * hide, whichever branch follows.
     */
    protected void hideNotify() {
        confirmed = false;
        // The bound is inclusive at 62 and exclusive at 90, so 89 itself falls inside. A second
        // hide while already in 89 keeps the nextState saved by the first.
        if (gameState >= 62 && gameState < 90) {
            // The state must be saved before gameState is overwritten below, or the
            // state to return to is gone.
            if (gameState != 89) {
                nextState = gameState;
            }
            gameState = 89;
            // exitFlag is raised and redrawAll asks for a full redraw. exitRequested is left
            // unchanged here, so the next showNotify after this branch only sets activeFlag.
            exitFlag = true;
            redrawAll = true;
        } else {
            // The four flags are set before cMIDlet.handleHide is called, so they stay set even if
            // that call throws, since the exception is discarded.
            try {
                exitRequested = true;
                drawDisabled = true;
                showBuck = true;
                redrawAll = true;
                cMIDlet.handleHide();
            } catch (Exception ex) {}
        }
    }

    /**
     * activeFlag is set on every show. Only a hide that took the else branch of hideNotify leaves
     * exitRequested true, and that case is undone here: drawing is allowed again, a full redraw is
     * requested and cMIDlet.resumePending is raised. showBuck stays set, and gameState is not
     * restored from nextState here.
     */
    protected void showNotify() {
        try {
            activeFlag = true;
            if (exitRequested) {
                exitRequested = false;
                drawDisabled = false;
                redrawAll = true;
                cMIDlet.resumePending = true;
            }
        } catch (Exception ex) {}
    }

    // Dispatches to the handler of the current state range.
    void updateState() {
        // Worked cases: gameState 10 goes to tick(), 60 goes to step(), and 89, the hidden state,
        // goes to runFrame(). The three ranges meet with no gap, so every byte value picks exactly
        // one handler.
        if (gameState < 56) {
            tick();
        } else if (gameState < 72) {
            step();
        } else {
            runFrame();
        }
    }
}
