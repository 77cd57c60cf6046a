/*
 * Draws the screens of a J2ME game onto the shared static canvasGraphics: a header with the active
 * bowler's label and status images, a ten-cell diagram with level digits, a scrolling text line,
 * menus, a two-option dialog, soft-key labels, and multi-tap text entry. redrawStatus renders the
 * small images (backImage, iconAlt) and paints into banner and banner2 through alternateGraphics,
 * and drawHeader then blits them to the screen. The scroll text is set through setMessage or
 * setScrollText and advanced one step by each drawScrollingText call. navigateMenu and
 * navigateOptions read the keyState bits once per call and move buttonState. pushPage and endFrame
 * open and close a page transition.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen whose drawing state is mostly instance fields, while the graphics contexts, sprites,
 * text tables and game-state bytes are static and shared.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    int frameCounter = 0;
    /**
     * Ten (x, y) pairs, one per diagram cell, read in redrawStatus; for example (-45, 1826) maps
     * to cellX = 20 + (-3)*4 = 8 and cellY = 28 + 3*(-5) = 13.
     */
    int[] cellOffsets = { 0, 1730, -15, 1762, 15, 1762, -30, 1794, 0, 1794, 30, 1794, -45, 1826, -15, 1826, 15, 1826, 45, 1826 };
    static Image[] sprites = null;
    /**
     * An entry that is null or "UNASSIGNED" makes the header fall back to text 157 plus the
     * bowler's colors entry.
     */
    static String[] playerNames;
    static int[] colors;
    static int activeBowler;

    // persistent runtime variables
    int level; // level number
    public static Graphics screenGraphics;
    long elapsedMs = 0L; // duration of the last pin diagram redraw
    long lastTickMs = 0L; // time stamp taken after the pin diagram redraw
    int bonus = 0;
    int colorTheme = 0; // color theme
    long deadline;
    static byte phase = 0;
    static SpriteRenderer renderer;
    static Animation[] animations;
    int[] counters; // various counters
    int attempts;
    /**
     * 1023 sets all ten low bits; bit n picks frame 12 (set) or 13 (clear) for cell n.
     */
    int digitMask = 1023; // one bit per pin cell
    /**
     * Indexed by activeBowler; redrawStatus shows an entry's numeric char value as a decimal
     * number.
     */
    static char[] charBuffer = new char[4];
    int[] coordinateTable = { 9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512 };
    int[] thresholds = { 8000, 25000, 35000, 45000, 80000 };
    int stepCount = 0;
    int selectedIndex;
    int frameIndex;
    Image backImage;
    Image iconAlt;
    Image banner;
    Image banner2;
    public static Graphics alternateGraphics;

    int animFrame = 0;
    int lastCommand = -1; // index of the text last set by setMessage
    int scrollDir = 1;
    long elapsedTime;
    int spinPhase = 0;
    int animFrame3 = 0;
    int[] colorCycle; // highlight color cycle of the option dialog
    int buttonState; // currently selected item

    static byte gameState = 0;
    static byte nextState = -1;
    static long now; // current time, used for scroll timeouts

    static Graphics canvasGraphics = null; // the master canvas

    byte[] stateBytes = new byte[15];
    static int keyState = 0; // bit flags of the pressed keys

    /**
     * Paints the header onto canvasGraphics: the bowler frame and name, the iconAlt image built by
     * redrawStatus, one of the two banners at the right edge, and then the bottom text band. It
     * returns what drawScrollingText returns, true once the scroll text has finished.
     */
    boolean drawHeader() {
        int result;
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
        this.renderer.drawFrame(5, 5, animations[1], 0xc, 0x0 + colors[this.activeBowler], 0);

        // This test compares with != against the literal, unlike the equals call in redrawStatus.
        if ((this.playerNames[this.activeBowler] != null) && (this.playerNames[this.activeBowler] != "UNASSIGNED")) {
            drawString(this.playerNames[this.activeBowler], 0, 0, 0x1d, 5, 0x14);
        } else {
            drawBytes(textData[0x9d + colors[this.activeBowler]], 0, 0, 0x1d, 5, 0x14);
        }
       
        if (this.iconAlt != null) {
            canvasGraphics.setClip(0, 0, 0x82, 0x82);
            // 0x14 is TOP|LEFT, so the image's top-left corner sits at (29, 15).
            canvasGraphics.drawImage(this.iconAlt, 29, 15, 0x14);
        }
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
        // A low frameCounter value of 4 suppresses both banners; otherwise a banner shows while
        // gameState is below 89 or nextState is between 67 and 87.
        if (((this.frameCounter & 7) != 4)
                && ((gameState < 89) || ((nextState >= 67) && (nextState <= 87)))) {

            // banner2 is chosen while gameState is at most 67 and the low bits are not 3;
            // otherwise banner is used. Both are anchored TOP|RIGHT (0x18) at x = 130, so they sit
            // flush with the right edge.
            if (((gameState <= 67) && ((this.frameCounter & 7) != 3)) || ((this.frameCounter & 7) == 4)) {

                if (((this.frameCounter & 7) != 4) && (this.banner2 != null)) {
                    canvasGraphics.drawImage(this.banner2, 130, 0, 0x18);
                }
            } else if (banner != null) {
                canvasGraphics.drawImage(this.banner, 0x82, 0, 0x18);
            }
        }
        canvasGraphics.setClip(0, 0, 0x82, 0x82);

        // Below state 90 the band is 134 wide starting at x = -4 and gets a frame first; from 90
        // up it is a plain 130 by 11 black strip.
        if (gameState < 0x5a) {
            this.renderer.drawFrame(8, 0x70, this.animations[4], 0x10, 3,
                    0);
            canvasGraphics.setClip(-4, 0x77, 0x86, 0x13);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(-4, 0x77, 0x86, 0x13);
            result = drawScrollingText(0, 0x7a, 0x82, 9, 0x14) ? 1
                    : 0;
        } else {
            canvasGraphics.setClip(0, 0x77, 130, 11);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0x77, 0x82, 11);
            result = drawScrollingText(0, 0x7a, 0x82, 9, 0x14) ? 1
                    : 0;
        }
        return (result == 1);
    }

    // =========================================================
    // ======== status bar render routines ========
    // =========================================================
    int textColor;
    int[] bandColors = { 0xff8951, 0xffe690 };
    int scrollX;
    String creditsText;
    boolean creditsShown;
   
    /**
     * Rebuilds the status images. backImage holds the bowler label and is redrawn only when the
     * label changes. iconAlt holds a short counter text chosen by frameCounter. While gameState is
     * below 91, the cell diagram and the level digits go into banner and a slot into banner2. Both
     * banners must already hold mutable images, because getGraphics is called on them.
     */
    void redrawStatus() {
        if (colorTheme == 0) {
            textColor = 0xba2f06;
        } else {
            textColor = 0x143c2e;
        }
        
        int left = 0;
        int top = 32;
        
        int width;
        String name = "";
        String low = "";
        String label;
        
        // Same name fallback as in drawHeader: text 157 plus the bowler's colors entry.
        if (playerNames[activeBowler] != null && !playerNames[activeBowler].equals("UNASSIGNED")) {
            label = playerNames[activeBowler];
        } else {
            label = new String(textData[157 + colors[activeBowler]]);
        }

        // The check compares references, so only the very String object drawn last skips the
        // rebuild; a label made by new String never matches.
        if (label != lastTitle) {
            label = label.trim();
            width = 0;
            // Width estimate per glyph: I=3, L=4, M/N/W=6, space=2, anything else 5. For example
            // "BILL" gives 5+3+4+4 = 16 pixels for a 7-pixel-high image.
            for (int i = 0; i < label.length(); i++) {
                char ch = label.charAt(i);
                if (ch == 'I') {
                    width += 3;
                } else if (ch == 'L' ) {
                    width += 4;
                } else if ((ch == 'M') || (ch == 'N') || (ch == 'W')) {
                    width += 6;
                } else if (ch == ' ') {
                    width += 2;
                } else {
                    width += 5;
                }
            }
            if(backImage != null) backImage = null;
            try {
                backImage = Image.createImage(width, 7);
                alternateGraphics = backImage.getGraphics();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The background is black above state 89 except for 91, and 0x3201ff otherwise.
            if (gameState > 89 && (gameState != 91)) {
                alternateGraphics.setColor(0);
            } else {
                alternateGraphics.setColor(0x3201ff);
            }
            alternateGraphics.setClip(0, 0, width, 7);
            alternateGraphics.fillRect(0, 0, width, 7);
            // drawingBar is true only while drawString targets an offscreen image, and is cleared
            // right after.
            drawingBar = true;
            alternateGraphics.setClip(0, 0, width, 7);
            drawString(label, 0, 0, 0, 0, 0x14);
            drawingBar = false;
            lastTitle = label;
        }
        
        // The low three bits of frameCounter choose the text. 3 shows the level as "n/5": level 2
        // gives "3/5", while level 5 stays "5/5". Any value other than 3 or 4 shows the bowler's
        // charBuffer value. 4 shows attempts in the else branch.
        if ((frameCounter & 7) != 4) {
            if ((frameCounter & 7) == 3) {
                label = "" + (level == 5 ? level : (level + 1)) + "/5";
            } else {
            	label = "" + (int) charBuffer[activeBowler];
            }
            if(iconAlt != null) iconAlt = null;
            try {
                // The width allows 5 pixels per character, so "3/5" gets a 15-pixel image;
                // frameIndex is reused to hold this width.
                frameIndex = label.length() * 5;
                alternateGraphics = null;
                iconAlt = Image.createImage(frameIndex, 7);
                alternateGraphics = iconAlt.getGraphics();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gameState > 89 && (gameState != 91)) {
                alternateGraphics.setColor(0);
            } else {
                alternateGraphics.setColor(textColor);
            }           
            alternateGraphics.setClip(0, 0, frameIndex, 7);
            alternateGraphics.fillRect(0, 0, frameIndex, 7);
            alternateGraphics.setClip(0, 0, frameIndex, 7);
            drawingBar = true;
            drawString(label, 0, 1, 0, 0, 0x14);
            drawingBar = false;
        } else {
            if(iconAlt != null) iconAlt = null;
            // This is a fixed 22-pixel image for the "n/3" text.
            frameIndex = 22;
            try {
                alternateGraphics = null;
                iconAlt = Image.createImage(frameIndex, 7);
                alternateGraphics = iconAlt.getGraphics();
            } catch (Exception e) {
            }
            
            // Unlike the other two branches, here state 91 also gets a black background.
            if (gameState > 89)             
                alternateGraphics.setColor(0);
            
            else alternateGraphics.setColor(textColor);
          
            alternateGraphics.setClip(0, 0, frameIndex, 7);
            alternateGraphics.fillRect(0, 0, frameIndex, 7);
            alternateGraphics.setClip(0, 0, frameIndex, 7);          
            drawingBar = true;
            // attempts + 1 is capped at 3: attempts 0 shows "1/3", and attempts 5 shows "3/3".
            drawString(new StringBuffer().append("").append(Math.min(3, 1 + attempts)).append("/3").toString(), 0, 1, 0, 0, 0x14);
            drawingBar = false;
        }
        
        // Only below state 91 are the banners repainted; elapsedMs times the diagram drawing from
        // here to the digits.
        if(gameState < 91){
            this.elapsedMs = System.currentTimeMillis();
            {
                try {
                    alternateGraphics = null;
                    alternateGraphics = banner.getGraphics();
                } catch (Exception e) {
                    e.printStackTrace();
                }                
                // sprites[0x18] resets the banner background before the cells are drawn over it.
                alternateGraphics.drawImage(sprites[0x18], 0, 0, 0x14);
                alternateGraphics.setClip(0, 0, 44, 39);
                alternateGraphics.setColor(14700759);                
            }
            drawingBar = true;

            for (int cell = 0; cell < 10; cell++) {
                // x steps 4 pixels for every 15 units of the first value; y rises 5 pixels for
                // every 32 units above 1730. For example, pair (0, 1730) lands at (20, 28).
                int cellX = 20 + cellOffsets[cell * 2] / 15 * 4;
                int cellY = 28 + (cellOffsets[cell * 2 + 1] - 1730) / 32 * -5;
                
                if ((digitMask >> cell & 1) != 0) this.renderer.drawFrame(cellX, cellY,
                        this.animations[7], 0x13, 12, 0);
                
                else this.renderer.drawFrame(cellX, cellY, this.animations[7],
                        0x13, 13, 0);
            }            
            // Levels from 9 up (shown as 10 or more) shift the label 2 pixels left to make room
            // for a second digit.
            int shift = 0;
            if (level + 1 >= 10) {
                shift = -2;
            }
            this.renderer.drawFrame(8 + shift, 6, this.animations[7], 0x13, 9, 0);

            // The tens digit is always drawn as 1, at x 27; the ones digit goes at x 32. A single
            // digit sits at x 31.
            if (level + 1 >= 10) { // two digits code
                this.renderer.drawFrame(29 + shift, 6, this.animations[4],
                    0x10, 6, 1);
                this.renderer.drawFrame(34 + shift, 6, this.animations[4],
                    0x10, 6, (level + 1) % 10);
            } else {
                this.renderer.drawFrame(31, 6, this.animations[4], 0x10, 6,
                          (level + 1) % 10);
            }
            drawingBar = false;
            this.elapsedMs = System.currentTimeMillis() - this.elapsedMs;
            this.lastTickMs = System.currentTimeMillis();
            {
                try {
                    alternateGraphics = null;
                    alternateGraphics = banner2.getGraphics();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alternateGraphics.drawImage(sprites[0x18], 0, 0, 0x14);
            }
            int offset = 0;
            // Level 9 moves the slot 6 pixels left, from x 12 to x 6.
            if (level == 9) {
                offset = -6;
            }
            drawingBar = true;
            drawSlot(12 + offset, 4, activeBowler, level);
            drawingBar = false;
        }
    }

    static boolean drawingBar = false;

    // draws a number of up to three digits without leading zeros;
    // sprite selects the digit row
    void drawNumber(int value, int x, int y, int sprite) {
        // Negative values draw nothing.
        if (value < 0) {
            return;
        }
        int currx = x;
        int rest = value;
        int n = 100;

        // Divisors 100, 10 and 1. A digit is drawn once it is nonzero or value reaches the
        // divisor, which drops leading zeros: 105 draws 1, 0, 5, and 7 draws only 7. A value of 0
        // draws nothing.
        do {
            int m = rest / n;
            if ((m != 0) || (value >= n)) {
                this.renderer.drawFrame(currx, y, this.animations[4], 0x10,
                        sprite, m);
                // Each drawn digit advances x by the measured frameWidth plus a 1-pixel gap.
                this.renderer.measureFrame(0);
                currx += this.renderer.frameWidth + 1;
                rest -= m * n;
            }
            n /= 10;
        } while (n >= 1);
    }

    /* banded backdrop at the top of the screen */
    void drawBackdrop() {
        int wrap = 16;
        int wraps = 36;

        int yofs = 0;
        int bandWidth = 130 - 2 * wrap;
        int bandHeight = wraps;
        canvasGraphics.setColor(0);
        canvasGraphics.setClip(0, 0, 130, wraps);
        canvasGraphics.fillRect(0, 0, 130, wraps);
        int bandX = wrap;
        int bandY = yofs;
        for (int band = 1; band < 4; band++) {
            canvasGraphics.setColor(bandColors[band % 2]);
            canvasGraphics.fillRect(bandX, bandY, bandWidth, bandHeight);
            bandX += 1;
            bandY += 1;
            bandWidth -= 2;
            bandHeight -= 2;
        }
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(bandX, bandY, bandWidth, bandHeight);
        canvasGraphics.drawImage(sprites[25], 0, 0, 20);
        canvasGraphics.drawImage(sprites[25], 130, 0, 24);
    }

    /* animated icon at the right side of the menu */
    void drawAnimation() {
        // Runs only while both static flags are set.
        if (!animating || !allowNudge) {
            return;
        }
        animFrame++;
        canvasGraphics.setClip(92, 11, 32, 50);
        // Restores the icon area from the centered background (anchor 3 is HCENTER|VCENTER) before
        // the next frame is drawn.
        canvasGraphics.drawImage(sprites[3], 65, 65, 3);
        canvasGraphics.setClip(0, 0, 130, 130);
        // drawFrame's return value becomes the next animFrame.
        animFrame = this.renderer.drawFrame(108, 36,
                this.animations[0], 4, 9, animFrame);
    }

    // ======================================================
    // ======== dialog display routines ========
    // ======================================================
    String lastTitle = null; // name last rendered into backImage
    static boolean animating = false;
    long lastInputMs = 0;

    static boolean allowNudge = true;

    /**
     * Picks a header text and a status text index, then draws them in a black box with a white
     * border. States 20 and 23 take fixed choices; otherwise the low three bits of frameCounter
     * decide. A value of -1 means the text is skipped.
     */
    void drawMenuIcons() {

        int header = -1;
        int status = -1;
        int banner = -1;
        int height = 2;

        if (gameState == 20) {
            status = 0x54;
        } else if (gameState == 23) {
            status = 0x17;
            header = 0x6e + buttonState;
        } else {
            switch (this.frameCounter & 7) {
            case 0:
                status = 0x14;
                break;

            case 1:
                header = 0x1b;
                status = 0x55;
                break;

            case 2:
                // height moves both texts down: the header sits at 3 + height and the status at 15
                // + height, so state 42 adds 5 more pixels.
                height = 4;

                if (gameState == 42) {
                    height = 9;
                }

                header = 0x52;
                // Bits 3 and 4 of frameCounter step the status through four texts: frameCounter
                // 0x1A gives low bits 2 and text 0x4C.
                status = 0x49 + ((this.frameCounter & 0x18) >> 3);
                break;

            case 3:
                status = 0x53;
                break;

            default:
                if (gameState == 20) {
                    status = 0x54;
                }
                break;
            }
        }

        canvasGraphics.setColor(0);
       
        canvasGraphics.fillRect(5, 3, 120, 106);

        canvasGraphics.setColor(16777215);
        
        canvasGraphics.drawRect(5, 3, 120, 106);
        if (header >= 0) {
            // State 23 shows the selected option (0x6e + buttonState) in a highlighted band
            // between two arrow frames.
            if (gameState == 23) {
                canvasGraphics.setColor(14700759);
                canvasGraphics.setClip(7, 26, 115, 9);
                canvasGraphics.fillRect(7, 26, 115, 9);
                drawBytes(textData[header], 0, 1, 65,
                        27, 0x11);
                this.renderer.drawFrame(15, 30, this.animations[4], 0x10,
                        4, 0);
                this.renderer.drawFrame(112, 30, this.animations[4], 0x10,
                        5, 0);
            } else {
                drawBytes(textData[header], 0, 0, 65, 3 + height,
                        0x11);
            }
        }
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
        if (status >= 0) {
            if (status == 0x54) {
                drawBytes(textData[status], 0, 0, 65, 6, 0x11);
            } else if (status == 0x17) {
                drawBytes(textData[status], 0, 0, 65, 15,
                        0x11);
            } else {
                drawBytes(textData[status], 0, 0, 65, 3 + height + 12,
                        0x11);
            }
        }
    }

    // stock panel routine
    void drawPanel(int header) {
        // Draws the two-option box: a header at y 41, then textData[0] and textData[1] at y 57 and
        // 73. These positions match the highlight that navigateOptions draws at 57 +
        // buttonState*16.
        canvasGraphics.setClip(13, 30, 0x6a, 61);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(13, 30, 105, 60);
        canvasGraphics.setColor(0xffffff);
        canvasGraphics.drawRect(13, 30, 105, 60);
        drawBytes(textData[header], 0, 0, 65, 41, 0x11);
        drawBytes(textData[0], 0, 0, 65, 57, 0x11);
        drawBytes(textData[1], 0, 0, 65, 73, 0x11);
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
    }

    // sets the scrolling text to the text with the given index
    void setMessage(int command, boolean once) {
        // Repeating the same index does not restart the scroll; a negative index clears the text.
        if (this.lastCommand == command) {
            return;
        }

        this.lastCommand = command;
        if (this.lastCommand < 0) {
            setScrollText(null, once);
        } else {
            setScrollText(new String(textData[this.lastCommand]),once);
        }
    }

    // current scroll text length
    // initialized by drawScrollingText
    int statusCount = 0;
    boolean scrollOnce;
    
    // explicitly sets the desired scroll text immediately
    void setScrollText(String message, boolean once) {
        this.creditsText = null;
        this.creditsText = message;
        // -1 makes the next drawScrollingText call measure the text and reset the position.
        statusCount = -1;
        this.scrollOnce = once;
    }

    // scrolling text engine
    // returns true once the "once" text has scrolled out, or when
    // a static text has been shown long enough
    // if you set once = false, then the text always stays put,
    // except for very long messages, shorter than which scrolling is
    // pointless
    boolean overflowing = false;

    /**
     * Advances and draws the scroll text once per call within the given clip. When no text is set
     * it returns true at once.
     */
    boolean drawScrollingText(int clipX, int clipY, int clipWidth,
            int clipHeight, int textAnchor) {
        boolean once = false;
        if (this.creditsText == null) {
            return true;
        }
     
        // The first call after a reset measures the text; drawString's return value is kept as the
        // length in statusCount.
        if (statusCount < 0) {
            statusCount = drawString(
                    this.creditsText, 0, 0, 0x82, 0x82, textAnchor);
            
            // In once mode the text starts at the right edge and moves 1 pixel left per call, or 2
            // when the length is exactly 68 or 156.
            if (scrollOnce) {
                scrollX = clipWidth;
                scrollDir = -1;
                if (statusCount == 68 || statusCount == 156) scrollDir *= 2;
            } else {
                // In static mode the text is centered. A text at least as wide as the clip bounces
                // instead: with clip 130 and length 150 it starts at -10, the length becomes 157,
                // and it moves right until x reaches 7, then left until x is at most -27.
                scrollX = (clipWidth - statusCount)/2;
                if (statusCount >= clipWidth) {
                    overflowing = true;
                    statusCount += 7;
                    scrollDir = 1;
                } else {
                    overflowing = false;
                    scrollDir = 0;
                }
                // A static text reports done about 9000 ms after it was set, judged by the static
                // now.
                elapsedTime = now + 9000;
            }
            // With creditsShown set, the measuring call returns before drawing anything.
            if (creditsShown) return false;        	
        }   

        scrollX += scrollDir;
        if (scrollOnce) {
            // Once the text's right end passes the left edge, it wraps to the right edge and the
            // call reports done.
            if (scrollX < -statusCount) { 
                scrollX = clipWidth;
                once = true;
            }
        } else {
            // very long messages are animated to scroll by themselves
            if (overflowing) {
                if (scrollX >= 7) {
                    scrollDir = -1;
                } else if (scrollX <= clipWidth - statusCount) {
                    scrollDir = +1;
                }
            }
            if (now > elapsedTime) {
                once = true;
            }
        }
        // set the new clip and draw the final string in it
        final int olCx = canvasGraphics.getClipX();
        final int olCy = canvasGraphics.getClipY();
        final int olCw = canvasGraphics.getClipWidth();
        final int olCh = canvasGraphics.getClipHeight();

        canvasGraphics.setClip(clipX, clipY - 2, clipWidth,
                clipHeight + 2);
        // Centered static text ignores clipX and draws at x 65 with TOP|HCENTER.
        if (!overflowing && !scrollOnce) {
            drawString(this.creditsText, 0, 0, 65,
                    clipY, 0x11);
        } else {
            drawString(this.creditsText, 0, 0, clipX + scrollX,
                    clipY, textAnchor);
        }
        canvasGraphics.setClip(olCx, olCy, olCw, olCh);

        return once;
    }

    // draw footer on coordinates (0, 111)
    void drawFooter() {
        // The strip is restored from sprites[3] before the scroll text is drawn into the 86-pixel
        // window starting at x 22.
        canvasGraphics.setClip(0, 111, 130, 11);
        canvasGraphics.drawImage(this.sprites[3], 0, 0, 20);
        drawScrollingText(22, 114, 86, 9, 20);
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
    }

    /**
     * Draws Soft Key labels and the footer
     */
    void drawSoftKeys(int softKeys) {
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
      
        // Bit 1 draws the right label (RIGHT|VCENTER at x 128), bit 2 draws "OK" (LEFT|VCENTER at
        // x 2), and bit 4 draws the footer. The separator line appears with either label, except
        // in state 90.
        if ((((softKeys & 1) == 1) || ((softKeys & 2) == 2)) && (gameState != 90)) {
            canvasGraphics.setColor(0xfe21e2);
            canvasGraphics.drawLine(0, 122, 0x82, 122);
        }
        if ((softKeys & 1) == 1) {
           
        	drawString("ZP\u00d4T", 0, 0, 128, 127, 10);
            
        }
        if ((softKeys & 2) == 2) {
            
        	drawString("OK", 0, 0, 2, 127, 6);
        }
        if ((softKeys & 4) == 4) {
            drawFooter();
        }
    }

    // two arrows that shift outwards by one pixel per call
    // and snap back every third call
    void animateArrows() {
        // The background under both arrows is restored first, so the previous offsets leave no
        // trace.
        canvasGraphics.setClip(0, 96, 25, 13);
        canvasGraphics.drawImage(this.sprites[3], 0, 0, 20);
        canvasGraphics.setClip(103, 96, 27, 13);
        canvasGraphics.drawImage(this.sprites[3], 0, 0, 20);
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
        this.renderer.drawFrame(20 - spinPhase, 102,
                this.animations[4], 0x10, 4, 0);
        this.renderer.drawFrame(0x6a + spinPhase, 102,
                this.animations[4], 0x10, 5, 0);
        // spinPhase cycles 0, 1, 2, moving the arrows to x 20/106, then 19/107, then 18/108.
        spinPhase = (spinPhase + 1) % 3;

    }

    // dialogs
    boolean drawingCentered = false;
    boolean canSplit = false;
    boolean bonusAvailable = false;

    // shared menu navigation routine
    // returns true when the menu is left; buttonState is -1
    // when it was cancelled
    // draws the footer and takes care of some other animation
    boolean navigateMenu(int maxindex, int optionRange, int helpRange,
            int optionAlts, boolean forceRepaint) {
        boolean changed = false;
        boolean enabled = true;     
        int ofsLow= 0;
        if ((keyState & 4) != 0) {
            buttonState--;
            if (buttonState < 0) {
                buttonState = maxindex - 1;
            }
            changed = true;
        } else if ((keyState & 8) != 0) {
            buttonState++;
            if (buttonState >= maxindex) {
                buttonState = 0;
            }
            changed = true;
        } else if ((((keyState & 0x10) != 0) || ((keyState & 0x40000) != 0))
                && !drawingCentered) {
            return true;
        } else if (((keyState & 0x20000) != 0)
                && ((helpRange > 0) && !drawingCentered)) {
            // -1 tells the caller the menu was cancelled.
            buttonState = -1;
            return true;
        }
        if ((helpRange > 0) && (forceRepaint || changed)) {
            // The help text index is helpRange + buttonState; it is reset only on a move or a
            // forced repaint.
            setScrollText(
                    new String(textData[helpRange + buttonState]),
                    true);
        }
        // Options 82 and 83 are hidden unless bonusAvailable or canSplit is set.
        if (optionRange + buttonState == 82 && !bonusAvailable) {
            enabled = false;
        } else if ((optionRange + buttonState == 83) && !canSplit) {
            enabled = false;
        }
        if (forceRepaint || changed) {
            canvasGraphics.setClip(0, 0, 0x82, 0x82);
            canvasGraphics.drawImage(this.sprites[3], 65, 65, 3);
            drawAnimation();
            canvasGraphics.setColor(0xfe21e2);
            canvasGraphics.drawLine(0, 122, 0x82, 122);

            if (optionAlts > 0) {
                drawBytes(textData[optionAlts], 0, 0, 65, 87,
                        0x11);
            }

            if (enabled) {
                drawBytes(textData[optionRange + buttonState],
                        0, 0, 65, 99, 0x11);
            }
        }

        drawFooter();

        // When no key ends the call, the return is drawingCentered, so while that flag is set
        // every call reports the menu as left.
        return drawingCentered ? true : false;
    }

    // for menu dialogs highlight the marker depending on the style
    void drawSelectionMarker(int buttonIndex, int optionRange) {
        // Only the selected button gets a marker.
        if (buttonState != buttonIndex) {
            return;
        }
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
        int spareX = 0;
        int spareY = 0;
        if (optionRange == 0) {
            final int labelWidth = drawBytes(
                    textData[0x51 + buttonIndex], 0, spareX, 0x3c, 99, 0x11);
            // The marker sits just right of the centered label: a labelWidth of 40 puts it at (130
            // + 40)/2 - 1 = 84. optionRange 0 or 10 also picks the animation frame and the row.
            this.renderer.drawFrame((0x82 + (spareX + labelWidth)) / 2 - 1,
                    110, this.animations[0], 4, optionRange, 0);
            spareX += labelWidth + 10;
        } else if (optionRange == 10) {
            final int labelWidth = drawBytes(
                    textData[0x51 + buttonIndex], 0, spareX, 0x3a,
                    99, 0x11);
            this.renderer.drawFrame((0x82 + (spareX + labelWidth)) / 2 + 1,
                    98, this.animations[0], 4, optionRange, 0);
            spareX += labelWidth + 13;
        }
    }

    // two-option dialog (buttons 0 and 1)
    // returns true when it is confirmed or cancelled (buttonState -1)
    boolean navigateOptions(int header, boolean forceRepaint) {
        boolean changed = false;
        // Keys 1 and 2 toggle buttonState between 0 and 1 with wrap-around; confirm and cancel
        // return true, and cancel sets -1.
        if ((keyState & 1) != 0) {
            buttonState--;
            if (buttonState < 0) {
                buttonState = 1;
            }
            changed = true;
        } else if ((keyState & 2) != 0) {
            buttonState++;
            if (buttonState > 1) {
                buttonState = 0;
            }
            changed = true;
        } else if (((keyState & 0x10) != 0) || ((keyState & 0x40000) != 0)) {
            return true;
        } else if ((keyState & 0x20000) != 0) {
            buttonState = -1;
            return true;
        }

        if (changed || forceRepaint) {
            drawPanel(header);
        }

        if (animating && allowNudge) {
            // animFrame3 runs from 0 to 11. Indexes 0 to 5 are used going up, then 11 - animFrame3
            // gives 5 back down to 0, so colorCycle needs at least six entries.
            animFrame3++;
            animFrame3 %= 12;
            if (animFrame3 < 6) {
                canvasGraphics.setColor(colorCycle[animFrame3]);
            } else {
                canvasGraphics.setColor(colorCycle[11 - animFrame3]);
            }
            // The pulsing bar is drawn under the selected option, and that option's text is
            // redrawn over it.
            canvasGraphics.fillRect(50, 58 + buttonState * 16 + 1, 30, 3);
            drawBytes(textData[0 + buttonState], 0, 0, 65,
                    57 + buttonState * 16, 0x11);
        }

        // The dialog never ends through this path.
        return false;
    }

    // process a key press while entering text
    String cycleCharacter(int digit, String input, char lower, char upper) {
        // Multi-tap entry. counters[1] holds the last digit key. A new key appends lower, or
        // replaces the last character once 8 characters are reached. Pressing the same key again
        // rotates the last character; for key 2 with 'A' to 'C' it goes A, B, C, '2', A. A repeat
        // of the same key requires input to be non-empty.
        int length = input.length();
        char digitChar = (char) ('0' + digit);
        if (counters[1] != digit) {
            // another key than before: start a new character
        
            if (length < 8) {
                input += lower;
                length++;
            } else {
                String sub = input.substring(0, length - 1);
                input = sub + lower;
            }
          
          
            counters[1] = digit;
        } else if (lower != upper) {
            // same key again: rotate the last character
            String sub = input.substring(0, length - 1);
            char ch = input.charAt(length - 1);
            if (ch == upper) {
                ch = digitChar; // from the last letter to the digit
            } else if (ch == digitChar) {
                ch = lower; // from the digit back to the first letter
            } else {
                ch++; // next letter
            }
            input = sub + ch;
        }
        // Each key press resets deadline to 30 and sets counters[0] to 1.
        deadline = 30L;
        counters[0] = 1;

        return input;
    }

    // starts a page transition
    void pushPage(boolean forceAnim1, boolean forceAnim2, int pageIndex) {
        // Both prevPage and olderPage take the page being left; phaseStep 0 and active true mark
        // the transition as running.
        this.forward = forceAnim1;
        this.pageFlag = forceAnim2;
        prevPage = currentPage;
        olderPage = currentPage;
        this.currentPage = pageIndex;
        phaseStep = 0;
        active = true;
        ready2 = false;
        bounce = false;
    }

    // ends a page transition and resets the canvas transform
    void endFrame() {
    	
        // Translating by the negative of the current offsets returns the origin to (0, 0) before
        // the clip is reset.
        canvasGraphics.translate(-canvasGraphics.getTranslateX(), -canvasGraphics.getTranslateY());
        phaseStep = -1;
        active = false;
        canvasGraphics.setClip(0, 0, 0x82, 0x82);
        bounce = true;
    }

    /**
     * True between pushPage and endFrame. bounce is the opposite: endFrame sets it and pushPage
     * clears it.
     */
    boolean active = false;
    boolean bounce = false;
    boolean forward;
    boolean pageFlag;
    /**
     * -1 when no transition runs; pushPage sets it to 0.
     */
    int phaseStep = -1;
    int currentPage = 0;
    int prevPage;
    int olderPage;
    boolean ready2;
    /**
     * Texts as byte arrays indexed by number, drawn by drawBytes or turned into Strings with the
     * platform default encoding.
     */
    static byte[][] textData;
    static boolean activeFlag;
}
