/*
 * Runs a full-screen MIDP canvas as the game's main loop, loads text, font and frame-animation
 * data from packed resources, draws bitmap text, and turns key events into per-frame bit masks.
 * run() creates a back buffer, calls initGame, then repeats repaint and serviceRepaints,
 * yield-spinning until frameIntervalMs has passed, for as long as gameState is not negative.
 * paint() works out pressed and released masks from keyState, points canvasGraphics at the back
 * buffer for drawGame, and copies the buffer to the screen. Every loader opens a resource, seeks
 * an entry, reads little-endian integers from cMIDlet.input and closes the resource. Frame scripts
 * need loadScriptData before startScript, then one advanceScript call per frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    int[] cellOffsets;
    int bonus;

    /**
     * drawBytes draws into this when gameState is 26 and debugMode is off, unless drawingBar is
     * set.
     */
    public static Graphics mainGraphics;
    /**
     * While true, run-length and skip frames still consume their run bytes but draw nothing, so
     * dataOffset stays in step with the data.
     */
    boolean drawDisabled = false;
    long deadline;
    /**
     * While this is true and buckShown is false, every paint sets overlayText to "BUCK".
     */
    boolean showBuck = false;
    boolean buckShown = false;
    String overlayText;
    /**
     * Gates flashBacklight2; when false, no flash is requested.
     */
    static boolean backlightFlash = false;
    long elapsedMs = 0L;

    static boolean activeFlag;
    static boolean animating = false;

    int level;
    int timer = 0;
    static byte subState = 0;
    static int[] sharedTable = null;

    public static int globalTimer = 0;
    int pieceIndex;
    int[] counters;
    int[] flags;
    int[] scoreTable;
    int itemIndex;

    int anchorY;
    static int angleBase = 0;
    static boolean altFrame = true;
    static boolean allowNudge = true;
    private boolean initPending;
    Image backImage;

    static boolean drawingBar = false;
    /**
     * drawBytes draws here while drawingBar is true; this takes precedence over every other
     * target.
     */
    public static Graphics alternateGraphics;

    int animFrame = 0;

    long elapsedTime;
    boolean drawingCentered = false;
    boolean active = false;
    /**
     * forward enables the horizontal shake offset and animate the vertical one.
     */
    boolean forward;
    boolean animate;
    int shakeCounter;
    /**
     * Starts at -1, so the first shake step computes its offset with phaseStep 0.
     */
    int phaseStep;

    /**
     * Shake amplitude in pixels; prevPage and olderPage hold the inverse of the last translation,
     * and ready2 says that translation still has to be undone.
     */
    int currentPage;
    int prevPage;
    int olderPage;
    boolean ready2;

    static String fileName;
    /**
     * Parallel to resourcePaths: selectLocale picks the path at the index of the matching label.
     */
    static String[] labels = {"CZ"};
    static String[] resourcePaths = {"/TEXT_CZ.pak"};
    /**
     * One byte array per text block read by loadTextBlocks; resourceSize holds how many there are.
     */
    static byte[][] textData;
    int resourceSize;

    byte[] resourceBytes;
    /**
     * Run bytes index this with their top two bits, so run frames need at least four entries.
     */
    int[] palette;
    int frameWidthCells;
    int frameHeightCells;
    /**
     * Number of paint ticks the current frame header covers; frameTicks counts ticks drawn, and
     * frameEnded is set once it reaches this.
     */
    int frameDurationTicks;
    boolean frameEnded;
    int frameTicks;
    /**
     * Read cursor into resourceBytes; each drawFrame call moves it past one record.
     */
    int dataOffset;
    int packedRun;
    /**
     * Screen origin of the frame; each cell is drawn as a fillWidth by fillHeight rectangle on a
     * cellWidth by cellHeight grid.
     */
    int clipX;
    int clipY;
    int fillWidth;
    int fillHeight;
    int cellWidth;
    int cellHeight;
    int clipWidth;
    int clipHeight;
    /**
     * Script table: at the base offset, an entry count byte, then four-byte frame offsets into
     * resourceBytes, then a byte naming the entry to loop back to.
     */
    byte[] resourceKeyBytes;
    /**
     * Base offset of the current script in resourceKeyBytes; resourceExtra is the index of its
     * current entry.
     */
    int resourceFlags;
    int resourceExtra;
    boolean scriptDone;

    static Animation fontAnimation;
    static Renderer fontRenderer;
    /**
     * Per font, maps a character code to a glyph frame index, with -1 for codes that have no
     * glyph.
     */
    static short[][] GLS;
    /**
     * Per font, three metrics: [0] is the gap added after each glyph, [1] the line height, [2] the
     * width given to spaces and unmapped characters.
     */
    static short[][] GLM;
    boolean hasAlphaBlend;

    int drawColumn;
    int drawRow;
    /**
     * run keeps looping while this is zero or more; 71 skips the frame wait and 26 changes the
     * drawBytes target.
     */
    static byte gameState = 0;
    static boolean debugMode = false;

    /**
     * Set by pause; while set, paint only copies the back buffer, and resume clears it.
     */
    static boolean exitRequested = false;
    static Random random = null;
    static long now;
    static Graphics canvasGraphics = null;
    Image backBuffer3;
    Graphics backBufferGraphics;
    long lastPaintEnd;

    long loopStart;
    long frameIntervalMs;
    long lastPaintDuration;
    /**
     * heldKeys is keyState as of the last paint; pressedKeys and releasedKeys hold the bits that
     * changed at that paint.
     */
    static int heldKeys = 0;
    static int pressedKeys = 0;
    static int releasedKeys = 0;
    static int keyState = 0;
    /**
     * Action bits to drop from keyState after the current paint, so a short tap is still seen by
     * at least one frame.
     */
    static int pendingReleases = 0;
    static boolean rightSoftHeld = false;
    static boolean leftSoftHeld = false;
    int lastKeyCode = 0;

    GameCanvas() {
        this.cellOffsets = new int[]{
            0, 1730, -15, 1762, 15, 1762,
            -30, 1794, 0, 1794, 30, 1794,
            -45, 1826, -15, 1826, 15, 1826, 45, 1826
        };
        this.pieceIndex = 0;
        this.scoreTable = new int[]{
            9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512
        };
        this.shakeCounter = 1;
        this.phaseStep = -1;
        this.currentPage = 0;
        this.frameEnded = false;
        this.frameTicks = 0;
        this.dataOffset = 0;
        this.clipX = 0;
        this.clipY = 0;
        this.fillWidth = 1;
        this.fillHeight = 1;
        this.cellWidth = 2;
        this.cellHeight = 2;
        this.initPending = true;
        this.backBuffer3 = null;
        this.backBufferGraphics = null;
        // Shortest loop iteration in milliseconds, about 17 frames per second (1000 / 58).
        this.frameIntervalMs = 58L;
        this.lastPaintDuration = 0L;
        this.lastPaintEnd = 0L;
    }

    // Screen shake: alternately offsets the drawing origin and restores it on the next call.
    void shakeScreen() {
        // Shakes only while active, phaseStep is at most 2 and shakeCounter is not negative;
        // otherwise endFrame runs instead.
        if (this.active && this.phaseStep <= 2 && this.shakeCounter >= 0) {
            if (this.ready2) {
                // Graphics.translate adds to the current origin, so the stored inverse offset
                // undoes the previous call's shift before a new one is applied.
                GameCanvas.canvasGraphics.translate(this.prevPage, this.olderPage);
                this.ready2 = false;
            } else {
                ++this.phaseStep;
                int xx = 0;
                int y = 0;
                if (this.forward) {
                    // Integer division lowers the offset by one every three steps; with
                    // currentPage 4 the steps 0, 1 and 2 all give 4, and step 3 gives 3.
                    xx = this.currentPage - this.phaseStep / 3;
                }
                if (this.animate) {
                    // The vertical offset has the opposite sign to the horizontal one, so with
                    // both enabled the shift is diagonal.
                    y = -1 * (this.currentPage - this.phaseStep / 3);
                }
                GameCanvas.canvasGraphics.translate(xx, y);
                // Calls alternate between shifting and undoing, because ready2 flips on each call.
                this.prevPage = -1 * xx;
                this.olderPage = -1 * y;
                this.ready2 = true;
            }
        } else {
            this.endFrame();
        }
    }

    void detectLocale() { // system locale detection
        String locale;
        try {
            locale = System.getProperty("microedition.locale");
            // Takes the two characters that end three before the end; for "cs-CZ" this gives "cs".
            // A null or too short property throws and falls back to "EN".
            locale = locale.substring(locale.length() - 5, locale.length() - 3);
            GameCanvas.selectLocale(locale.toUpperCase());
        } catch (Exception e) {
            GameCanvas.selectLocale("EN");
        }
    }

    static void selectLocale(String localeCode) {
        // Defaults to the first path, so an unmatched code such as "EN" still loads
        // resourcePaths[0]; a later matching label would override an earlier one.
        GameCanvas.fileName = GameCanvas.resourcePaths[0];

        for (int i = 0; i < GameCanvas.labels.length; ++i) {
            if (localeCode.compareTo(GameCanvas.labels[i]) == 0) {
                GameCanvas.fileName = GameCanvas.resourcePaths[i];
            }
        }
    }

    void loadTextBlocks(int pakIndex) {
        int sizeHi = 0;
        int sizeLo = 0;
        cMIDlet.openResource(GameCanvas.fileName);
        cMIDlet.seekEntry(pakIndex);

        try {
            // Entry layout: a 16-bit little-endian block count, then for each block a 16-bit
            // length and that many bytes.
            sizeLo = cMIDlet.input.read();
            sizeHi = cMIDlet.input.read();
            // The short cast turns counts of 32768 or more negative, which makes the array
            // allocation throw.
            int count = (short) (sizeLo & 255 | (sizeHi & 255) << 8);
            int size = 0;
            int j;
            if (GameCanvas.textData != null) {
                for (j = 0; j < this.resourceSize; ++j) {
                    GameCanvas.textData[j] = null;
                }

                GameCanvas.textData = null;
            }

            this.resourceSize = count;
            if (GameCanvas.textData != null) {
                GameCanvas.textData = null;
            }

            // Any read or allocation failure is swallowed by the empty catch, leaving textData
            // partly filled, and the resource is still closed afterwards.
            GameCanvas.textData = new byte[this.resourceSize][];

            for (j = 0; j < this.resourceSize; ++j) {
                sizeLo = cMIDlet.input.read();
                sizeHi = cMIDlet.input.read();
                size = (short) (sizeLo & 255 | (sizeHi & 255) << 8);
                if (GameCanvas.textData[j] != null) {
                    GameCanvas.textData[j] = null;
                }

                GameCanvas.textData[j] = new byte[size];
                cMIDlet.input.read(GameCanvas.textData[j], 0, size);
            }
        } catch (Exception e) {
        }

        cMIDlet.closeResource();
    }

    /**
     * Geometry is stored first because readFrameHeader uses cellWidth and cellHeight to size the
     * clip.
     */
    void setClipAndStart(int offset, int clipX, int clipY, int fillWidth, int fillHeight, int cellWidth, int cellHeight) {
        this.clipX = clipX;
        this.clipY = clipY;
        this.fillWidth = fillWidth;
        this.fillHeight = fillHeight;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.readFrameHeader(offset);
    }

    /**
     * Reads three 16-bit little-endian values, namely duration in ticks, width and height in
     * cells, and leaves dataOffset at the first drawing record.
     */
    void readFrameHeader(int offset) {
        this.frameTicks = 0;
        this.frameEnded = false;
        this.dataOffset = offset;
        this.frameDurationTicks = this.resourceBytes[this.dataOffset++] & 255;
        this.frameDurationTicks |= (this.resourceBytes[this.dataOffset++] & 255) << 8;
        this.frameWidthCells = this.resourceBytes[this.dataOffset++] & 255;
        this.frameWidthCells |= (this.resourceBytes[this.dataOffset++] & 255) << 8;
        this.frameHeightCells = this.resourceBytes[this.dataOffset++] & 255;
        this.frameHeightCells |= (this.resourceBytes[this.dataOffset++] & 255) << 8;
        // With cellWidth 2 and a width of 40 cells the clip is 80 pixels wide.
        this.clipWidth = this.frameWidthCells * this.cellWidth;
        this.clipHeight = this.frameHeightCells * this.cellHeight;
    }

    // Draws one frame: type 1 fills every cell, type 2 is run-length data, type 3 is skip-and-plot data.
    // Each run byte holds a palette index in the top two bits and a length in the low six bits.
    void drawFrame() {
        int runCount = 0;
        int run = 0;
        GameCanvas.canvasGraphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        // If the frame has already run out, it is marked ended and frameTicks is stepped back so
        // the increment at the end leaves it unchanged.
        if (this.frameTicks >= this.frameDurationTicks) {
            this.frameEnded = true;
            --this.frameTicks;
        }

        // The type byte picks the format; an unknown type consumes only that byte.
        switch (this.resourceBytes[this.dataOffset++] & 255) {
            case 1:
                // Type 1 reads a single palette-index byte and fills the whole grid with that
                // color.
                int col = this.palette[this.resourceBytes[this.dataOffset++]];
                GameCanvas.canvasGraphics.setColor(col);
                this.drawRow = 0;

                while (this.drawRow < this.frameHeightCells) {
                    this.drawColumn = 0;

                    while (this.drawColumn < this.frameWidthCells) {
                        GameCanvas.canvasGraphics.fillRect(this.clipX + this.drawColumn * this.cellWidth, this.clipY + this.drawRow * this.cellHeight, this.fillWidth, this.fillHeight);
                        ++this.drawColumn;
                    }

                    ++this.drawRow;
                }
                break;
            case 2:
                // Both run formats start with a 16-bit little-endian run count.
                runCount = this.resourceBytes[this.dataOffset++] & 255 | (this.resourceBytes[this.dataOffset++] & 255) << 8;
                this.drawColumn = 0;
                this.drawRow = 0;

                while (runCount-- > 0) {
                    this.packedRun = this.resourceBytes[this.dataOffset++] & 255;
                    if (!this.drawDisabled) {
                        GameCanvas.canvasGraphics.setColor(this.palette[this.packedRun >> 6]);
                        // For example, with a width of 10 cells, byte 76 selects palette[1] (76 >>
                        // 6) and fills 12 cells (76 & 63): columns 0 to 9 of the current row and 0
                        // to 1 of the next.
                        run = this.packedRun & 63;

                        while (run-- > 0) {
                            GameCanvas.canvasGraphics.fillRect(this.clipX + this.drawColumn * this.cellWidth, this.clipY + this.drawRow * this.cellHeight, this.fillWidth, this.fillHeight);
                            ++this.drawColumn;
                            if (this.drawColumn >= this.frameWidthCells) {
                                this.drawColumn = 0;
                                ++this.drawRow;
                            }
                        }
                    }
                }
                break;
            case 3:
                runCount = this.resourceBytes[this.dataOffset++] & 255 | (this.resourceBytes[this.dataOffset++] & 255) << 8;
                this.drawColumn = 0;
                this.drawRow = 0;

                while (runCount-- > 0) {
                    this.packedRun = this.resourceBytes[this.dataOffset++] & 255;
                    if (!this.drawDisabled) {
                        GameCanvas.canvasGraphics.setColor(this.palette[this.packedRun >> 6]);
                        // A skip byte moves the column forward and then plots one cell; with a
                        // width of 10, column 8 and byte 133 give palette[2], column 13, wrapped
                        // to column 3 on the next row.
                        this.drawColumn += this.packedRun & 63;
                        // The width is subtracted only once, so a skip lands correctly only while
                        // the column stays under twice the width.
                        if (this.drawColumn >= this.frameWidthCells) {
                            this.drawColumn -= this.frameWidthCells;
                            ++this.drawRow;
                        }

                        GameCanvas.canvasGraphics.fillRect(this.clipX + this.drawColumn * this.cellWidth, this.clipY + this.drawRow * this.cellHeight, this.fillWidth, this.fillHeight);
                    }
                }
                break;
            default:
                break;
        }

        // A duration of 0 or 1 ends the frame after its first draw.
        ++this.frameTicks;
        if (this.frameTicks >= this.frameDurationTicks) {
            this.frameEnded = true;
        }
    }

    void startScript(int scriptBaseOffset, int clipX, int clipY, int fillW, int fillH, int cellW, int cellH) {
        this.resourceFlags = scriptBaseOffset;
        this.resourceExtra = 0;
        this.scriptDone = false;
        // Entry k of the script starting at base b holds its frame offset in bytes b+4k+1 to
        // b+4k+4, little-endian; entry 0 is started here.
        this.setClipAndStart(this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 1] & 255 | (this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 2] & 255) << 8 | (this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 3] & 255) << 16 | (this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 4] & 255) << 24, clipX, clipY, fillW, fillH, cellW, cellH);
    }

    /**
     * Draws one tick; when the frame ends it moves to the next entry and reads that entry's header
     * for the following call.
     */
    void advanceScript() {
        if (!this.scriptDone) {
            this.drawFrame();
            if (this.frameEnded) {
                ++this.resourceExtra;
                // Past the last entry, the byte just after the table names the entry to continue
                // from; with 3 entries at base b it is read from b+13, so 0 loops to the start.
                if (this.resourceExtra >= this.resourceKeyBytes[this.resourceFlags]) {
                    this.resourceExtra = this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 1];
                    // The loop byte is signed, so a value of 128 or more reads as negative and
                    // stops the script; no further frames are drawn.
                    if (this.resourceExtra < 0) {
                        this.scriptDone = true;
                        return;
                    }
                }

                this.readFrameHeader(this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 1] & 255 | (this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 2] & 255) << 8 | (this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 3] & 255) << 16 | (this.resourceKeyBytes[this.resourceFlags + this.resourceExtra * 4 + 4] & 255) << 24);
            }

        }
    }

    int loadScriptData(String path, int index) {
        try {
            cMIDlet.openResource(path);
            cMIDlet.seekEntry(index);
            // The entry starts with two 32-bit little-endian sizes: the script table, then the
            // frame data, which are read in that order.
            int keysSize = (cMIDlet.input.read() & 255 | (cMIDlet.input.read() & 255) << 8 | (cMIDlet.input.read() & 255) << 16 | (cMIDlet.input.read() & 255) << 24);
            int dataSize = (cMIDlet.input.read() & 255 | (cMIDlet.input.read() & 255) << 8 | (cMIDlet.input.read() & 255) << 16 | (cMIDlet.input.read() & 255) << 24);
            if (this.resourceBytes != null) {
                this.resourceBytes = null;
            }

            this.resourceBytes = new byte[dataSize];
            if (this.resourceKeyBytes != null) {
                this.resourceKeyBytes = null;
            }

            this.resourceKeyBytes = new byte[keysSize];
            // A short read returns -1 and leaves the arrays allocated but partly filled.
            if (cMIDlet.input.read(this.resourceKeyBytes, 0, keysSize) != keysSize) {
                return -1;
            } else if (cMIDlet.input.read(this.resourceBytes, 0, dataSize) != dataSize) {
                return -1;
            } else {
                return 1;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs on every return path, including the failure returns and the success return.
            cMIDlet.closeResource();
        }
    }

    /**
     * FONT.pak entry 0 holds two fonts, each with a glyph count, the highest character code, three
     * metrics and one character code per glyph.
     */
    int loadFonts() {
        if (GLS != null) {
            GLS = null;
        }

        GLS = new short[2][];
        if (GLM != null) {
            GLM = null;
        }

        GLM = new short[2][3];
        cMIDlet.openResource("/FONT.pak");
        cMIDlet.seekEntry(0);

        try {
            for (int i = 0; i < 2; ++i) {
                short numGlyphs = (short) (cMIDlet.input.read() & 255 | (cMIDlet.input.read() & 255) << 8);
                if (GLS[i] != null) {
                    GLS[i] = null;
                }

                // Sized highest code + 1 so the code can index it directly; a highest code of 90
                // gives 91 slots.
                GLS[i] = new short[(cMIDlet.input.read() & 255 | (cMIDlet.input.read() & 255) << 8) + 1];

                for (int j = 0; j < 3; ++j) {
                    GLM[i][j] = (short) (cMIDlet.input.read() & 255 | (cMIDlet.input.read() & 255) << 8);
                }

                for (int j = 0; j < GLS[i].length; ++j) {
                    // Codes not listed below stay -1, which the text routines treat as having no
                    // glyph.
                    GLS[i][j] = -1;
                }

                for (int j = 0; j < numGlyphs; ++j) {
                    // The position in the list becomes the glyph frame index for that character
                    // code.
                    GLS[i][cMIDlet.input.read() & 255 | (cMIDlet.input.read() & 255) << 8] = (short) j;
                }
            }
        } catch (Exception e) {
            // On failure GLS and GLM are left partly filled and -1 is returned.
            cMIDlet.closeResource();
            return -1;
        }

        cMIDlet.closeResource();
        return 1;
    }

    /**
     * Returns -1 if the animation fails to load, leaving fontAnimation set to the unloaded
     * instance; the renderer is created once and only its source is replaced.
     */
    int loadFontFile(String path, int index) {
        if (fontAnimation != null) {
            fontAnimation = null;
        }

        fontAnimation = new Animation();
        if (!fontAnimation.load(path, index)) {
            return -1;
        } else {
            if (fontRenderer == null) {
                if (fontRenderer != null) {
                    fontRenderer = null;
                }

                fontRenderer = new Renderer();
            }

            fontRenderer.setSource(fontAnimation);
            return 1;
        }
    }

    // Breaks text into lines no wider than maxWidth, stopping after as many lines as fit in maxHeightPx.
    static final byte[] wrapText(byte[] txt, int fontId, int maxWidth, int maxHeightPx) {
        short[] GLS = GameCanvas.GLS[fontId];
        short[] GLM = GameCanvas.GLM[fontId];
        int len = 0;
        int lineCount = 0;
        GameCanvas.fontRenderer.setFont(fontId);
        // Line limit from the height, for example 100 pixels at a line height of 12 gives 8 lines.
        int maxLines = maxHeightPx / GLM[1];
        byte[] buffer = new byte[256];
        // Room for the input plus an estimated number of inserted line breaks.
        byte[] res = new byte[txt.length + txt.length / (maxWidth / (GLM[1] - 1))];
        int res_i = 0;
        int wordLen = 0;
        int spaceLen = 0;
        int wordStart = 0;
        int i2 = 0;
        int bufPtr = 0;

        for (int y = 0; y < txt.length; ++y) {
            int j = y;
            // Each pass measures the run of spaces at y, then the word after it, stopping at a
            // space, newline or the end.
            if (j < txt.length && txt[j] == 32) {
                spaceLen = 0;

                for (; j < txt.length && txt[j] == 32; ++j) {
                    spaceLen += GLM[2];
                }
            }

            if (j < txt.length && txt[j] != 10 && txt[j] != 32) {
                wordLen = 0;
                wordStart = j;

                for (; j < txt.length && txt[j] != 10 && txt[j] != 32; ++j) {
                    if ((txt[j] & 255) < GLS.length && GLS[txt[j] & 255] >= 0) {
                        GameCanvas.fontRenderer.setFrame(GLS[txt[j] & 255]);
                        // A glyph counts its frame width plus the gap; characters without a glyph
                        // count the space width.
                        wordLen += GameCanvas.fontRenderer.frameWidth + GLM[0];
                    } else {
                        wordLen += GLM[2];
                    }
                }
            }

            // If the spaces and the word still fit, for example 40 + 4 + 12 within a width of 60,
            // they are copied into the line buffer and y jumps to the end of the word.
            if (wordLen + spaceLen + len <= maxWidth) {
                len += wordLen + spaceLen;
                wordLen = 0;
                spaceLen = 0;

                for (i2 = y; i2 < j; ++bufPtr) {
                    buffer[bufPtr] = txt[i2];
                    ++i2;
                }

                if (j < txt.length) {
                    y = j - 1;
                }
            }

            // Keeps filling the line until a word does not fit, a newline is reached, or the text
            // ends.
            if (wordLen + spaceLen + len <= maxWidth && j != txt.length && txt[j] != 10) {
                continue;
            }

            if (bufPtr != 0) {
                // Copies the buffered line up to its first zero byte, then zeroes the buffer for
                // the next line.
                for (i2 = 0; buffer[i2] != 0; ++i2) {
                    res[res_i++] = buffer[i2];
                }

                for (i2 = 0; i2 < buffer.length; ++i2) {
                    buffer[i2] = 0;
                }

                if (wordLen + spaceLen + len > maxWidth) {
                    // Restarts at the word that did not fit, so the spaces before it are dropped
                    // at the line break.
                    y = wordStart - 1;
                } else {
                    // At a newline y points at it and the loop increment steps past it; the break
                    // added below takes its place.
                    y = j;
                }

                wordLen = 0;
                spaceLen = 0;
                bufPtr = 0;
            } else {
                // A word too wide for any line gets a line of its own.
                for (i2 = y; i2 < j; ++i2) {
                    res[res_i++] = txt[i2];
                }
                y = j;
            }

            // No break is added after the final line.
            if (y != txt.length) {
                res[res_i++] = 10;
            }

            len = 0;
            ++lineCount;
            // Text beyond maxLines lines is dropped.
            if (lineCount == maxLines) {
                break;
            }
        }

        // Trims the result to the bytes actually written.
        byte[] res2 = new byte[res_i];
        System.arraycopy(res, 0, res2, 0, res_i);
        return res2;
    }

    static int drawString(String txt, int fontId, int colorId, int x, int y, int key) {
        byte[] txt2 = new byte[txt.length()];

        for (int i = 0; i < txt.length(); ++i) {
            // Each char is narrowed to one byte, so only codes up to 255 keep their value.
            txt2[i] = (byte) txt.charAt(i);
        }

        return GameCanvas.drawBytes(txt2, fontId, colorId, x, y, key);
    }

    /**
     * Returns the pixel width of the widest line; txt must hold at least one byte, since the first
     * loop reads txt[0] unconditionally.
     */
    static int drawBytes(byte[] txt, int fontId, int colorId, int x, int y, int key) {
        Graphics g = drawingBar ? GameCanvas.alternateGraphics :
                ((gameState == 26 && !debugMode) ? mainGraphics : GameCanvas.canvasGraphics);
        short[] GLS = GameCanvas.GLS[fontId];
        short[] GLM = GameCanvas.GLM[fontId];
        int len = 0;
        int max_len = 0;
        int x2 = x;
        GameCanvas.fontRenderer.setColor(colorId);
        GameCanvas.fontRenderer.setFont(fontId);
        // Block height is one line plus one line per newline, so "AB\nC" at line height 10 is 20.
        int h = GLM[1];

        int i = 0;
        do {
            if ((txt[i] & 255) == 10) {
                h += GLM[1];
            }
            ++i;
        } while (i < txt.length);

        // Bit 32 anchors the block at its bottom edge and bit 2 centers it vertically; for the
        // 20-pixel example, bit 2 moves y up by 10.
        if ((key & 32) != 0) {
            y -= h;
        } else if ((key & 2) != 0) {
            y -= h >> 1;
        }

        i = 0;
        while (i < txt.length) {
            len = 0;
            int t = i;

            // First pass measures the line's width, stopping after a newline or at the end; t
            // remembers where the line starts for the drawing pass.
            do {
                int c = txt[i] & 255;
                if (c < GLS.length && GLS[c] >= 0) {
                    GameCanvas.fontRenderer.setFrame(GLS[c]);
                    len += GameCanvas.fontRenderer.frameWidth + GLM[0];
                } else if (c != 10) {
                    len += GLM[2];
                }

                ++i;
            } while (txt[i - 1] != 10 && i < txt.length);

            if (max_len < len) {
                max_len = len;
            }

            x = x2;
            // Bit 8 right-aligns the line so its last pixel sits at x, and bit 1 centers it.
            if ((key & 8) != 0) {
                x -= len - 1;
            } else if ((key & 1) != 0) {
                x -= len >> 1;
            }

            i = t;

            do {
                int c = txt[i++] & 255;
                // An ASCII '0' is drawn with the glyph for 'O'.
                if (c == 48) {
                    c = 79;
                }

                if (c < GLS.length && GLS[c] >= 0) {
                    GameCanvas.fontRenderer.setFrame(GLS[c]);
                    GameCanvas.fontRenderer.draw(x, y, g);
                    x += GameCanvas.fontRenderer.frameWidth + GLM[0];
                } else {
                    x += GLM[2];
                }
            } while (txt[i - 1] != 10 && i < txt.length);

            // Each line moves down by the font's line height.
            y += GLM[1];
        }

        return max_len;
    }

    /**
     * After a pause this restores full screen and showNotify and clears the pause flag; otherwise
     * it marks the canvas active and asks for a repaint.
     */
    public void resume() {
        if (exitRequested) {
            this.setFullScreenMode(true);
            this.showNotify();
            exitRequested = false;
        } else {
            activeFlag = true;
            this.repaint();
        }

    }

    public void pause() {
        // From now on paint only copies the back buffer until resume clears this.
        exitRequested = true;
    }

    public void onHide() {
    }

    public void commandAction(Command c, Displayable d) {
    }

    void clearCommands() {
        this.setCommandListener((CommandListener) null);
    }


    /**
     * Both arguments are ignored; the flash lasts 1 ms, and any exception is ignored.
     */
    static void flashBacklight2(int first, int second) {
        try {
            if (backlightFlash) {
                Display d = Display.getDisplay(cMIDlet.instance);
                d.flashBacklight(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts up and wraps past limit to 0; with limit 3, 3 gives 0 and 1 gives 2.
     */
    public int nextWrapped(int value, int limit) {
        if (++value > limit) {
            value = 0;
        }

        return value;
    }

    public void run() {
        GameCanvas.this.setFullScreenMode(true);

        try {
            // The back buffer matches the canvas size; if creation fails, both fields stay null.
            this.backBuffer3 = Image.createImage(this.getWidth(), this.getHeight());
            this.backBufferGraphics = this.backBuffer3.getGraphics();
        } catch (Exception e) {
        }

        // More than two alpha levels means the display can blend partially transparent pixels.
        this.hasAlphaBlend = cMIDlet.display.numAlphaLevels() > 2;
        this.initGame();
        this.initPending = false;
        this.drawingCentered = false;

        GameCanvas.random = new Random(System.currentTimeMillis());

        while (gameState >= 0) {
            this.loopStart = System.currentTimeMillis();

            try {
                this.repaint();
                this.serviceRepaints();
            } catch (Exception e) {
            }

            try {
                if (gameState == 71) {
                    // In state 71 the wait is skipped and the next frame is painted straight away.
                    continue;
                }

                // Yield-spins until frameIntervalMs has passed since the loop started; if painting
                // took longer, the next frame starts at once.
                while (System.currentTimeMillis() - this.loopStart < this.frameIntervalMs) {
                    Thread.yield();
                }
            } catch (Exception e) {
            }
        }

        // Reached only once gameState goes negative; the MIDlet is then destroyed.
        this.releaseResources();
        cMIDlet.instance.destroyApp(true);
    }

    public final void paint(Graphics g) {
        if (this.showBuck && !this.buckShown) {
            this.overlayText = "BUCK";
        }

        if (exitRequested) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer covers the screen from its
            // top-left corner.
            g.drawImage(this.backBuffer3, 0, 0, 20);
        } else {
            now = System.currentTimeMillis();
            if (this.initPending) {
                return;
            }

            // Updates the masks before drawGame so this frame sees the key edges since the last
            // paint.
            updateInput();
            if ((heldKeys & 262144) != 0) {
                rightSoftHeld = true;
            } else {
                rightSoftHeld = false;
            }

            if ((heldKeys & 131072) != 0) {
                leftSoftHeld = true;
            } else {
                leftSoftHeld = false;
            }

            // Held soft keys are queued for release, so they are cleared after this frame and
            // register for one frame per press.
            if (rightSoftHeld) {
                pendingReleases |= 262144;
            }

            if (leftSoftHeld) {
                pendingReleases |= 131072;
            }

            animating = true;
            ++angleBase;
            allowNudge = !allowNudge;
            altFrame = !altFrame;

            // Points drawing routines at the back buffer, so drawGame draws offscreen before the
            // copy to the screen.
            canvasGraphics = this.backBufferGraphics;
            this.drawGame();
            g.drawImage(this.backBuffer3, 0, 0, 20);

            // Time between consecutive paint completions, which covers the whole loop rather than
            // just drawing.
            this.lastPaintDuration = System.currentTimeMillis() - this.lastPaintEnd;
            this.lastPaintEnd = System.currentTimeMillis();

            if (Runtime.getRuntime().freeMemory() < 100000L) {
            }

            // Runs after drawGame so a release that arrived before the press was seen still leaves
            // the press visible for this one frame.
            clearReleasedKeys();
        }
    }

    protected void keyPressed(int keyCode) {
        this.lastKeyCode = keyCode;

        // Clears the RIGHT and LEFT bits before adding the new action, so a new press does not
        // combine with an earlier horizontal direction.
        if ((keyState & 8) != 0) {
            keyState &= -9;
        }

        if ((keyState & 8) != 0) {
            keyState &= -9;
        }

        if ((keyState & 4) != 0) {
            keyState &= -5;
        }

        if ((keyState & 4) != 0) {
            keyState &= -5;
        }

        // Holds the raw key code, not the action bit.
        globalTimer = keyCode;

        keyState |= mapKeyToAction(keyCode);

        // In states 71 and 73 a fire key also zeroes counters[2] or counters[3].
        if (gameState == 71 && (keyCode == -26 || keyCode == 20 || keyCode == 8)) {
            counters[2] = 0;
        } else if (gameState == 73 && (keyCode == -26 || keyCode == 20 || keyCode == 8)) {
            counters[3] = 0;
        }
    }

    protected void keyRepeated(int keyCode) {
    }


    protected void keyReleased(int keyCode) {
        // If a paint has already seen the key held, its bit is cleared now; otherwise clearing
        // waits until after the next paint, so a quick tap is still seen.
        if ((heldKeys & mapKeyToAction(keyCode)) != 0) {
            keyState &= ~(mapKeyToAction(keyCode));
        } else {
            pendingReleases |= mapKeyToAction(keyCode);
        }
    }

    /**
     * Codes not listed map to 0, which leaves keyState unchanged; digit keys 2, 4, 5, 6 and 8 give
     * the same bits as the direction and fire keys.
     */
    private int mapKeyToAction(int keyCode) {
        switch (keyCode) {
            case -62:
            case 5:
                return 8;  // RIGHT
            case -61:
            case 2:
                return 4;  // LEFT
            case -60:
            case 6:
                return 2;  // DOWN
            case -59:
            case 1:
                return 1;  // UP
            case -26:
            case 8:
            case 20:
                return 16; // FIRE
            case 48:
                return 32;
            case 49:
                return 64;
            case 50:
                return 1;  // 2 = UP
            case 51:
                return 256;
            case 52:
                return 4;  // 4 = LEFT
            case 53:
                return 16; // 5 = FIRE
            case 54:
                return 8;  // 6 = RIGHT
            case 55:
                return 4096;
            case 56:
                return 2;  // 8 = DOWN
            case 57:
                return 16384;
            case -6:
            case -4:
            case 21:
                return 131072;
            case -7:
            case -1:
            case 22:
                return 262144;
            case 42:
                return 32768;
            case 35:
                return 65536;
        }
        return 0;
    }

    private void updateInput() {
        // For example, held 0001 and keyState 0011 give pressed 0010 and released 0000.
        pressedKeys = ~heldKeys & keyState;
        releasedKeys = heldKeys & ~keyState;
        heldKeys = keyState;
    }

    private void clearReleasedKeys() {
        // Removes the queued releases after the frame that saw the press, then empties the queue.
        keyState &= ~pendingReleases;
        pendingReleases = 0;
    }
}
