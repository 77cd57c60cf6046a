/*
 * Runs a 130×130 game screen as a numbered state machine. Each call to tick reads the static
 * gameState once, does that state's loading, key handling and drawing on canvasGraphics, and sets
 * gameState for the next call. Screens usually come as a setup state that raises activeFlag and
 * falls through to a loop state, which repaints only while activeFlag or redrawAll is set. States
 * 0 and 4 allocate the shared arrays, and many states then reuse the int[] counters array and the
 * deadline field with meanings that change from state to state. When a load step fails, tick
 * returns early and leaves gameState as it was, so the same step runs again on the next call.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

  /**
   * During loading (state 5) this counts the resource step. In the confirm dialog (states 28 to
   * 33) it holds the dialog id 14, 15 or 19 that is passed to navigateOptions and tested in state
   * 33.
   */
  int direction2 = 0;
  /**
   * A packed game setup rather than a frame count. Bits 0–2 hold a mode: states 49, 51 and 55
   * write 1, 2, 3 or 4 there. Bits 3–4, read as (frameCounter & 0x18) >> 3, hold an extra-player
   * count. Bits 8–11 hold an entry index written by states 46 and 51. For example, mode 2 with two
   * extra players is 2 | 2 << 3 = 18.
   */
  int frameCounter = 0;
  /**
   * State 4 reads the even entries as x offsets for slots 1 to 10 (0, -15, 15, -30, ...). It
   * always passes cellOffsets[1] = 1730 as the second argument, so tick reads no other odd entry.
   */
  int[] cellOffsets = {0, 1730, -15, 1762, 15, 1762, -30, 1794, 0, 1794, 30, 1794, -45, 1826, -15, 1826, 15, 1826, 45, 1826};
  static Image[] sprites = null;
  static String[] playerNames;
  static int[] colors;
  static int activeBowler;
  int replayCount;
  byte turnIndex;
  int[][] levelData;
  byte[][] cellGrid;
  int[] cardValues;
  int arrowIndex;
  Image logoImage;
  static boolean soundOn;
  boolean redrawAll = false;
  public static Graphics mainGraphics;
  boolean exitFlag;
  int nextState2;
  boolean promptShown;
  int subState = 0;
  static boolean debugMode = false;
  long deadline;
  static byte phase = 0;
  static int[] highScores = null;
  static String[] highScoreNames = null;
  static byte[] byteBuffer = null;
  static byte[] byteBuffer2 = null;
  static String lastLabel = null;
  static int cash;
  static int cursorIndex;
  static Renderer renderer;
  static Animation[] animations;
  int[] counters;
  byte[][] pieceData;
  /**
   * palette points at bgColors during the intro and is switched to fgColors in state 3.
   */
  int[] bgColors = {0, 16580095, 16746029, 16757106};
  int[] fgColors = {11358553, 5243021, 16770448, 16746833};
  int[] cardX;
  int[] cardY;
  int rowCount;
  int pageIndex = 0;
  int[] positions;
  int[] levelBuffer;
  int[] flags;
  int[] velocities;
  int[] drawOrder;
  int[] counters2;
  boolean[] active2;
  boolean loaded;
  int[] playerTotals = new int[4];
  int[] layoutData = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
  /**
   * Indexed by ladder step 0–9. Only steps 3, 5, 7 and 9 carry a price, and state 51 charges it
   * when that step's byteBuffer value is 1 and cash covers it.
   */
  int[] unlockCosts = {0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000};
  /**
   * Indexed by an opponentTiers value. State 51 charges upgradeCosts[opponentTiers[3]] =
   * upgradeCosts[7] = 5000 at step 5, and upgradeCosts[opponentTiers[4]] = upgradeCosts[2] = 10000
   * at step 7.
   */
  int[] upgradeCosts = {50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};
  int[] scoreThresholds = {8000, 25000, 35000, 45000, 80000};
  /**
   * State 52 maps a ladder opponent character 0–5 through this table into cardValues[1]. Entries 3
   * and 4 also index byteBuffer2 and upgradeCosts for the gated steps 5 and 7.
   */
  int[] opponentTiers = {6, 4, 3, 7, 2, 9};
  /**
   * State 45 shows this price for each of its five entries while that entry's achievement bits are
   * still 0.
   */
  int[] cashGoals = {20000, 50000, 100000, 175000, 350000};
  /**
   * Holds two bits per entry for entries 0–4, at mask 3 << entry * 2. The mode menu also tests
   * bits 0x1000 and 0x2000. State 45 moves an entry from value 1 to value 2 when it is confirmed.
   */
  static int achievementFlags;
  /**
   * Holds one bit per pending badge. State 14 shows the badges starting from the lowest set bit
   * and clears each bit when its screen is dismissed. Bit 0x40 is kept for an extra badge that is
   * always shown last.
   */
  static byte badgeBits;
  int anchorX;
  int anchorY;
  int stepIndex = 0;
  int itemIndex;
  int offset = 0;
  int animFrame3 = 0;
  /**
   * State 4 fills this with six shades. Highlight bars step animFrame3 through 0–11 and use index
   * animFrame3 for 0–5 and 11 - animFrame3 for 6–11, so the colour rises and then falls. For
   * example, animFrame3 = 8 uses colorCycle[3].
   */
  int[] colorCycle;
  /**
   * The cursor of the current menu. Many screens also set it to -1 to record that the back key
   * ended the screen, and the next state checks for that before it acts on a choice.
   */
  int buttonState;
  boolean drawingCentered = false;
  boolean canSplit = false;
  boolean bonusAvailable = false;
  static String[] labels = {"CZ"};
  static byte[][] textData;
  int[] palette;
  boolean isHit;
  /**
   * A one-tick repaint request. Setup states and key handlers set it, drawing code reads it, and
   * the bottom of tick clears it. An early return skips that reset, so the request carries over to
   * the next tick.
   */
  static boolean activeFlag;
  static boolean animating = false;
  /**
   * Gates advancing the intro script and the animated highlight and footer drawing on several
   * screens.
   */
  static boolean allowNudge = true;
  static byte gameState = 0;
  /**
   * The state a confirm dialog returns to when it is cancelled (state 33). State 33 redirects
   * values of 56 or more to state 89.
   */
  static byte nextState = -1;
  static boolean exitRequested = false;
  /**
   * Compared with deadlines built as now + 3000 or now + 6000. tick reads it but does not update
   * it.
   */
  static long now;
  static Graphics canvasGraphics = null;
  String overlayText;
  byte[] inputBuffer = new byte[15];
  /**
   * tick treats this as a mask of pressed keys. On most screens 0x10 and 0x40000 confirm, 0x20000
   * goes back, and the pairs 1/2 and 4/8 move the cursor. In name entry (state 39) the same bits
   * select letter groups instead.
   */
  static int keyBitmap = 0;

  // Advances the current screen state by one frame.
  void tick() {
    switch (gameState) {
      case -1:
        if (playerNames != null) {
          for (int i = 0; i < 4; i++) {
            if (playerNames[i] != null) {
              playerNames[i] = null;
            }
          }
        }
        // State -1 drops every shared array and hands off to cMIDlet.release(). gameState stays at
        // -1, so later ticks repeat this release.
        playerNames = null;
        levelData = null;
        cellGrid = null;
        colors = null;
        cardValues = null;
        highScores = null;
        highScoreNames = null;
        colorCycle = null;
        byteBuffer = null;
        byteBuffer2 = null;
        counters = null;
        cMIDlet.release();
        break;

      // State 0 creates the counters scratch array, the renderer and ten empty animation slots.
      // Every later state that indexes counters (up to counters[13]) depends on this state having
      // run first.
      case 0:
        if (counters != null) {
          counters = null;
        }
        counters = new int[20];
        phase = 0;
        if (renderer != null) {
          renderer = null;
        }
        renderer = new Renderer();
        if (animations != null) {
          animations = null;
        }
        animations = new Animation[10];
        for (int i = 0; i < 10; i++) {
          animations[i] = null;
        }
        gameState = 1;
        break;

      case 1:
        palette = bgColors;
        counters[0] = 0;
        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, 130, 130);
        // A negative result returns without changing gameState. State 1 then runs again on the
        // next tick, clearing the screen again, until the script data loads.
        if (loadScriptData("/VIDEO.pak", 0) < 0) {
          return;
        }
        canvasGraphics.setClip(0, 0, 130, 130);
        startScript(0, 31, 49, 1, 1, 1, 1);
        gameState = 2;
        // The intro must run for at least 500 ms after this point before state 2 can leave.
        deadline = System.currentTimeMillis() + 500L;
        break;

      case 2:
        // A repaint request restarts the intro script from its first step and resets the step
        // count in counters[0] and the 500 ms deadline.
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          palette = bgColors;
          counters[0] = 0;
          startScript(0, 31, 49, 1, 1, 1, 1);
          deadline = System.currentTimeMillis() + 500L;
          activeFlag = false;
        }
        // State 2 leaves only when the script has set isHit and the last deadline has passed.
        if (isHit && System.currentTimeMillis() > deadline) {
          gameState = 3;
          break;
        }
        if (animating && allowNudge && !isHit) {
          advanceScript();
          counters[0]++;
          // When advanceScript sets isHit, the sprite, font and animation packs load in that same
          // tick and the deadline moves 500 ms later. A negative result from any load returns
          // before the deadline is updated.
          if (isHit) {
            if (cMIDlet.loadSprites("/SPRITE.pak", 3, 0, 0) < 0) {
              return;
            }
            if (loadFonts() < 0) {
              return;
            }
            if (loadFontFile("/ANIM.pak", 0) < 0) {
              return;
            }
            if (cMIDlet.loadSprites("/SPRITE.pak", 0, 1, 0) < 0) {
              return;
            }
            deadline = System.currentTimeMillis() + 500L;
          }
        }
        break;

      case 3:
        // State 3 switches palette to fgColors and moves on to state 4.
        gameState = 4;
        palette = fgColors;
        break;

      // State 4 allocates the per-session arrays. Each guard that sets an array to null before new
      // only drops the old reference; it has no other effect.
      case 4:
        counters[0] = 0;
        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, 130, 130);
        if (highScores != null) {
          highScores = null;
        }
        highScores = new int[10];
        if (highScoreNames != null) {
          highScoreNames = null;
        }
        highScoreNames = new String[10];
        if (byteBuffer != null) {
          byteBuffer = null;
        }
        byteBuffer = new byte[10];
        if (positions != null) {
          positions = null;
        }
        positions = new int[33];
        if (levelBuffer != null) {
          levelBuffer = null;
        }
        levelBuffer = new int[33];
        if (flags != null) {
          flags = null;
        }
        flags = new int[11];
        if (velocities != null) {
          velocities = null;
        }
        velocities = new int[33];
        if (drawOrder != null) {
          drawOrder = null;
        }
        drawOrder = new int[11];
        if (cardX != null) {
          cardX = null;
        }
        cardX = new int[11];
        if (cardY != null) {
          cardY = null;
        }
        cardY = new int[11];
        if (byteBuffer2 != null) {
          byteBuffer2 = null;
        }
        byteBuffer2 = new byte[11];
        if (active2 != null) {
          active2 = null;
        }
        active2 = new boolean[11];
        if (counters2 != null) {
          counters2 = null;
        }
        counters2 = new int[11];
        if (pieceData != null) {
          pieceData = null;
        }
        pieceData = new byte[1][];
        exitFlag = false;
        // Record setup and level parameters come before the slot loop. Each drawDetailPanel2 call
        // leaves its result in anchorX and anchorY, which the loop copies right away.
        cMIDlet.initRecords();
        setLevelParams(0);
        // Slots 1–10 get positions, and slot 0 of cardX and cardY stays 0. For example, i = 4
        // passes cellOffsets[6] = -30 and i = 10 passes cellOffsets[18] = 45, each with the fixed
        // second argument 1730.
        for (int i = 1; i < 11; i++) {
          drawDetailPanel2(cellOffsets[(i - 1) * 2], cellOffsets[1], 0);
          cardX[i] = anchorX;
          cardY[i] = anchorY;
        }
        if (playerNames != null) {
          playerNames = null;
        }
        playerNames = new String[4];
        if (colors != null) {
          colors = null;
        }
        colors = new int[4];
        if (cardValues != null) {
          cardValues = null;
        }
        cardValues = new int[4];
        // Player 0 starts with card value 5. States 15, 37, 46 and 50 apply the same default
        // again.
        cardValues[0] = 5;
        if (levelData != null) {
          levelData = null;
        }
        levelData = new int[4][10];
        if (cellGrid != null) {
          cellGrid = null;
        }
        cellGrid = new byte[4][21];
        if (colorCycle != null) {
          colorCycle = null;
        }
        // The six values form the pulse ramp for the highlight bars. The drawing code walks them
        // forward and then back.
        colorCycle = new int[6];
        colorCycle[0] = 4325492;
        colorCycle[1] = 8662944;
        colorCycle[2] = 12208833;
        colorCycle[3] = 14700759;
        colorCycle[4] = 16204770;
        colorCycle[5] = 16654818;
        canvasGraphics.setClip(0, 0, 130, 130);
        // In MIDP Graphics, anchor 20 is TOP|LEFT, so sprites[3] is placed from the screen's
        // top-left corner. Later calls with anchor 3 (HCENTER|VCENTER) at 65,65 centre the same
        // image instead.
        canvasGraphics.drawImage(sprites[3], 0, 0, 20);
        direction2 = 0;
        gameState = 5;
        phase = 0;
        // nextState2 is set next to every loadTextBlocks call: 1 after block 0, 2 after block 2
        // (credits) and 0 after block 1 (ladder).
        selectLocale(labels[phase]);
        loadTextBlocks(0);
        nextState2 = 1;
        break;

      case 5:
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.drawImage(sprites[3], 0, 0, 20);
        }
        // State 5 runs one resource step per tick, indexed by direction2, so drawLoadBar can
        // advance between steps. A failing step returns before direction2++, so the same step is
        // tried again on the next tick.
        switch (direction2) {
          case 0:
            activeFlag = true;
            break;

          case 1:
            if (loadFonts() < 0) {
              return;
            }
            break;

          case 2:
            if (cMIDlet.loadSprites("/SPRITE.pak", 2, 2, 0) < 0) {
              return;
            }
            if (cMIDlet.loadSprites("/SPRITE.pak", 1, 1, 1) < 0) {
              return;
            }
            break;

          case 3:
            break;

          case 4:
            if (!cMIDlet.isReady()) {
              return;
            }
            break;

          case 5:
            if (cMIDlet.loadSprites("/SPRITE.pak", 4, 8, 0) < 0) {
              return;
            }
            break;

          case 6:
            if (animations[0] != null) {
              animations[0] = null;
            }
            animations[0] = new Animation();
            if (!animations[0].load("/ANIM.pak", 1)) {
              return;
            }
            break;

          case 7:
            if (cMIDlet.loadSprites("/SPRITE.pak", 17, 15, 0) < 0) {
              return;
            }
            if (animations[6] != null) {
              animations[6] = null;
            }
            animations[6] = new Animation();
            if (!animations[6].load("/ANIM.pak", 3)) {
              return;
            }
            break;

          case 8:
            if (cMIDlet.loadSprites("/SPRITE.pak", 12, 9, 0) < 0) {
              return;
            }
            break;

          case 9:
            if (animations[1] != null) {
              animations[1] = null;
            }
            animations[1] = new Animation();
            if (!animations[1].load("/ANIM.pak", 7)) {
              return;
            }
            break;

          case 10:
            if (animations[4] != null) {
              animations[4] = null;
            }
            animations[4] = new Animation();
            if (!animations[4].load("/ANIM.pak", 6)) {
              return;
            }
            break;

          case 11:
            if (cMIDlet.loadSprites("/SPRITE.pak", 16, 12, 0) < 0) {
              return;
            }
            break;

          case 12:
            if (cMIDlet.loadSprites("/SPRITE.pak", 13, 11, 0) < 0) {
              return;
            }
            break;

          case 13:
            if (cMIDlet.loadSprites("/SPRITE.pak", 14, 10, 0) < 0) {
              return;
            }
            break;

          case 14:
            if (cMIDlet.loadSprites("/SPRITE.pak", 8, 14, 0) < 0) {
              return;
            }
            if (cMIDlet.loadSprites("/SPRITE.pak", 7, 13, 5) < 0) {
              return;
            }
            break;

          case 15:
            if (animations[5] != null) {
              animations[5] = null;
            }
            animations[5] = new Animation();
            if (!animations[5].load("/ANIM.pak", 2)) {
              return;
            }
            break;

          case 16:
            if (animations[2] != null) {
              animations[2] = null;
            }
            animations[2] = new Animation();
            if (!animations[2].load("/ANIM.pak", 4)) {
              return;
            }
            break;

          case 17:
            if (animations[3] != null) {
              animations[3] = null;
            }
            animations[3] = new Animation();
            if (!animations[3].load("/ANIM.pak", 5)) {
              return;
            }
            break;

          case 18:
            if (animations[7] != null) {
              animations[7] = null;
            }
            animations[7] = new Animation();
            if (!animations[7].load("/ANIM.pak", 10)) {
              return;
            }
            if (cMIDlet.loadSprites("/SPRITE.pak", 19, 19, 0) < 0) {
              return;
            }
            break;

          default:
            // Steps 19 and later load the 16 sound effects one per tick, using counters[0], which
            // state 4 reset to 0. Sounds load while direction2 runs from 19 to 34, which matches
            // the 34 passed to drawLoadBar. The tick with direction2 = 35 switches to state 6.
            if (counters[0] < 16) {
              cMIDlet.loadSound(counters[0], "/SFX.pak");
              counters[0]++;
            } else {
              gameState = 6;
            }
            break;
        }
        drawLoadBar(direction2, 34);
        direction2++;
        if (activeFlag) {
          activeFlag = false;
        }
        break;

      case 6:
        detectLocale();
        // The boolean returned by setMusic(false) picks the path. true loads text block 0 and goes
        // straight to state 10; false calls resetGame() and reaches state 10 through state 7.
        if (cMIDlet.setMusic(false)) {
          phase = 0;
          selectLocale(labels[phase]);
          loadTextBlocks(0);
          gameState = 10;
          nextState2 = 1;
        } else {
          gameState = 7;
          resetGame();
        }
        break;

      case 7:
        gameState = 10;
        phase = 0;
        selectLocale(labels[phase]);
        loadTextBlocks(0);
        nextState2 = 1;
        // This return skips the activeFlag reset at the bottom of tick.
        return;

      case 9:
        cMIDlet.setMusic(true);
        gameState = 10;
        break;

      case 10:
        // State 10 sets the scroll text, puts the cursor on entry 0 and clears the screen. It then
        // falls through into state 11 with a repaint already requested.
        setScrollText(new String(textData[18]), true);
        buttonState = 0;
        gameState = 11;
        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, 130, 130);
        activeFlag = true;
        // fall through
      case 11:
        if (exitRequested) {
          gameState = 12;
          return;
        }
        // Either confirm bit leaves the menu for state 12 with the current buttonState. Bits 1 and
        // 2 move between the two entries and wrap around: 0 - 1 becomes 1 and 1 + 1 becomes 0.
        if ((keyBitmap & 0x10) == 0 && (keyBitmap & 0x40000) == 0) {
          if ((keyBitmap & 1) != 0) {
            buttonState--;
            if (buttonState < 0) {
              buttonState = 1;
            }
            activeFlag = true;
          } else if ((keyBitmap & 2) != 0) {
            buttonState++;
            if (buttonState > 1) {
              buttonState = 0;
            }
            activeFlag = true;
          }

          // On animating ticks only the highlight bar and its label are redrawn, in the next
          // shade. The bar sits at y 97 for entry 0 and y 105 for entry 1.
          if (animating) {
            canvasGraphics.setClip(0, 0, 130, 130);
            animFrame3++;
            animFrame3 %= 12;
            if (animFrame3 < 6) {
              canvasGraphics.setColor(colorCycle[animFrame3]);
            } else {
              canvasGraphics.setColor(colorCycle[11 - animFrame3]);
            }
            canvasGraphics.fillRect(50, 97 + (buttonState == 0 ? 0 : 8), 30, 3);
            if (buttonState == 0) {
              drawBytes(textData[0], 0, 0, 65, 95, 17);
            } else {
              drawBytes(textData[1], 0, 0, 65, 103, 17);
            }
          }

          // A full repaint draws the backdrop, the title and both labels, then a soft-key set
          // chosen by allowNudge.
          if (activeFlag || redrawAll) {
            canvasGraphics.setClip(0, 0, 130, 130);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, 130, 130);
            canvasGraphics.drawImage(sprites[3], 65, 65, 3);
            drawBytes(textData[17], 0, 0, 65, 87, 17);
            animFrame3++;
            animFrame3 %= 12;
            if (animFrame3 < 6) {
              canvasGraphics.setColor(colorCycle[animFrame3]);
            } else {
              canvasGraphics.setColor(colorCycle[11 - animFrame3]);
            }
            canvasGraphics.fillRect(50, 97 + (buttonState == 0 ? 0 : 8), 30, 3);

            drawBytes(textData[0], 0, 0, 65, 95, 17);

            drawBytes(textData[1], 0, 0, 65, 103, 17);
            if (!allowNudge) {
              drawSoftKeys(6);
            } else {
              drawSoftKeys(2);
            }
            if (redrawAll) {
              redrawAll = false;
            }
            activeFlag = false;
          }

          if (animating && allowNudge) {
            drawFooter();
          }

          drawAnimation();
        } else {
          gameState = 12;
        }
        break;

      case 12:
        // Entry 0 of the first menu sets soundOn and entry 1 clears it. The cursor is then reset
        // for the main menu.
        if (buttonState == 0) {
          soundOn = true;
        } else {
          soundOn = false;
        }
        buttonState = 0;
        cMIDlet.setMusic(true);
        gameState = 13;
        break;

      case 13:
        // State 13 sets up the main menu. counters[7] is the y offset of the sliding box and
        // starts at -24, off screen. counters[8] counts animating ticks, counters[2] holds the
        // number of pending badges and counters[3] how many have been shown.
        counters[13] = 1;
        counters[7] = -24;
        counters[8] = 0;
        counters[3] = 0;
        counters[4] = 0;
        counters[5] = 0;
        counters[2] = countBadges();
        if (counters[2] > 0) {
          counters[1] = 0;
          // Finds the lowest set bit of badgeBits; for example, badgeBits = 0b1100 gives
          // counters[1] = 2. The loop never ends if countBadges reports more than zero while no
          // bit is set. Later badges are taken as bit counters[1] + counters[3], that is, the bits
          // that follow the first.
          while ((badgeBits & 1 << counters[1]) == 0) {
            counters[1]++;
          }
          cMIDlet.setMusic(true);
          cMIDlet.playTone(8, 1, 100, 0);
        } else {
          cMIDlet.playTone(1, -1, 100, 0);
        }
        cMIDlet.setMusic(false);
        buttonState = 0;
        activeFlag = true;
        // Each badge screen stays up for at most 6000 ms unless key 0x10 dismisses it earlier.
        deadline = now + 6000L;
        gameState = 14;
        // fall through
      case 14:
        if (redrawAll) {
          // A redrawAll request replays the menu tones and turns into a full repaint.
          cMIDlet.playTone(0, 1, 100, 0);
          cMIDlet.playTone(1, -1, 100, 0);
          redrawAll = false;
          activeFlag = true;
        }
        if (counters[13] > 0) {
          drawAnimation();
        }
        if (activeFlag) {
          drawLoadBar2(6, 20, 30, -1, true);
        }
        // While badges remain, they take the place of menu input. The last one becomes the extra
        // badge (panel 255) when bit 0x40 is still set; otherwise panel counters[1] + counters[3]
        // is drawn.
        if (counters[2] > 0 && counters[3] < counters[2]) {
          // the last badge screen shows the extra badge when its bit is set
          if ((badgeBits & 0x40) != 0 && counters[3] == counters[2] - 1) {
            drawDetailPanel(255);
          } else {
            drawDetailPanel(counters[1] + counters[3]);
          }

          if ((keyBitmap & 0x10) != 0 || now > deadline) {
            // Dismissing a badge repaints the top half, clears that badge's bit, moves to the next
            // badge with a fresh 6 s deadline and redraws the menu centred. After the final badge,
            // a tone plays.
            canvasGraphics.setClip(0, 0, 130, 65);
            canvasGraphics.drawImage(sprites[3], 0, 0, 20);
            if ((badgeBits & 0x40) != 0 && counters[3] == counters[2] - 1) {
              badgeBits &= ~0x40;
            } else {
              badgeBits &= ~(1 << counters[1] + counters[3]);
            }
            cMIDlet.setMusic(true);
            counters[3]++;
            deadline = now + 6000L;
            counters[13] = 1;
            drawingCentered = true;
            drawLoadBar2(6, 20, 30, -1, true);
            drawingCentered = false;
            if (counters[3] >= counters[2]) {
              cMIDlet.playTone(1, -1, 100, 0);
            }
          }
        } else {
          // drawLoadBar2 returns true when a choice is finished. A negative buttonState then
          // restores the saved cursor and the screen stays in state 14; otherwise state 15 acts on
          // the choice.
          int previous = buttonState;
          if (drawLoadBar2(6, 20, 30, -1, false)) {
            if (buttonState >= 0) {
              gameState = 15;
            } else {
              buttonState = previous;
            }
          }
        }

        if (counters[13] >= 0) {
          if (allowNudge) {
            animateArrows();
          }
          drawSoftKeys(2);
        }

        // While soundOn is set, counters[7] climbs one pixel per tick to 0 for the first 80
        // animating ticks and then drops back to -24. A full slide therefore takes 24 ticks. The
        // clip rectangle moves with the box, so only its strip is repainted.
        if (soundOn) {
          if (animating) {
            counters[8]++;
          }

          if (counters[8] < 80) {
            if (counters[7] < 0) {
              counters[7]++;
            }
          } else if (counters[7] > -24) {
            counters[7]--;
          }
          canvasGraphics.setClip(0, 0 + counters[7], 70, 25);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          canvasGraphics.drawImage(sprites[3], 65, 130, 33);

          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0 + counters[7] - 1, 70, 25);
          canvasGraphics.setColor(16777215);
          canvasGraphics.drawRect(0, 0 + counters[7] - 1, 69, 24);

          drawBytes(textData[36], 0, 1, 35, 7 + counters[7], 3);

          drawBytes(textData[37], 0, 0, 35, 17 + counters[7], 3);
        }
        break;

      case 15:
        // State 15 resets all four player slots to -1 and the totals to 0, then branches on the
        // main-menu choice. Entry 5 opens confirm dialog 30 with nextState 13, so cancelling
        // returns to the menu.
        for (int i = 0; i < 4; i++) {
          playerNames[i] = null;
          colors[i] = -1;
          cardValues[i] = -1;
          for (int i1 = 0; i1 < 10; i1++) {
            levelData[i][i1] = -1;
          }
          for (int i1 = 0; i1 < 21; i1++) {
            cellGrid[i][i1] = -1;
          }
        }
        cardValues[0] = 5;
        activeBowler = 0;
        replayCount = 0;
        turnIndex = 0;
        for (int i = 0; i < 4; i++) {
          playerTotals[i] = 0;
        }
        cMIDlet.playTone(0, 1, 100, 0);
        switch (buttonState) {
          case 0:
            gameState = 34;
            frameCounter = 0;
            break;
          case 1:
            gameState = 47;
            break;
          case 2:
            gameState = 16;
            break;
          case 3:
            gameState = 22;
            break;
          case 4:
            gameState = 25;
            break;
          case 5:
            nextState = 13;
            gameState = 30;
            break;
          default:
            break;
        }
        buttonState = 0;
        break;

      case 16:
        // State 16 opens the options screen on entry 0 and requests a full repaint through
        // counters[0] = 1.
        buttonState = 0;
        setScrollText(new String(textData[41]), true);
        counters[0] = 1;
        gameState = 17;
        break;

      case 17:
        // In state 17, counters[0] = 1 means the whole screen is redrawn. Any change sets it and
        // the drawing block clears it.
        drawAnimation();
        if (activeFlag) {
          counters[0] = 1;
        }
        // Keys 4 and 8 cycle the two entries with wraparound and load scroll text 41 +
        // buttonState, so entry 0 shows text 41 and entry 1 shows text 42.
        if ((keyBitmap & 4) != 0) {
          buttonState--;
          if (buttonState < 0) {
            buttonState = 1;
          }
          setScrollText(new String(textData[41 + buttonState]), true);
          counters[0] = 1;
        } else if ((keyBitmap & 8) != 0) {
          buttonState++;
          if (buttonState >= 2) {
            buttonState = 0;
          }
          setScrollText(new String(textData[41 + buttonState]), true);
          counters[0] = 1;
        } else if ((keyBitmap & 0x40000) == 0 && (keyBitmap & 0x10) == 0) {
          // Back leaves through state 18 with buttonState -1.
          if ((keyBitmap & 0x20000) != 0) {
            gameState = 18;
            buttonState = -1;
            break;
          }
        } else {
          // Confirm on entry 0 flips soundOn in place. Entry 1 opens confirm dialog 29, which
          // returns to state 16 if cancelled.
          counters[0] = 1;
          switch (buttonState) {
            case 0:
              if (soundOn) {
                soundOn = false;
              } else {
                soundOn = true;
              }
              break;

            case 1:
              nextState = 16;
              gameState = 29;
              break;

            default:
              break;
          }
        }

        if (counters[0] != 0) {
          if (counters[0] == 1) {
            canvasGraphics.setClip(0, 0, 130, 130);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, 130, 130);
            canvasGraphics.drawImage(sprites[3], 65, 65, 3);

            drawBytes(textData[28], 0, 0, 65, 87, 17);
          }
          if (buttonState == 0) {
            if (soundOn) {
              drawBytes(textData[39], 0, 0, 65, 99, 17);
            } else {
              drawBytes(textData[48], 0, 0, 65, 99, 17);
            }
          } else if (buttonState == 0) {
            drawBytes(textData[43 + phase], 0, 0, 65, 99, 17);
          } else {
            drawBytes(textData[39 + buttonState], 0, 0, 65, 99, 17);
          }
          animateArrows();
          counters[0] = 0;
        }
        drawSoftKeys(3);
        drawFooter();
        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(16654818);
        canvasGraphics.drawLine(0, 122, 130, 122);
        break;

      case 18:
        // Both paths go back to state 13. Only the back path (negative buttonState) also calls
        // setMusic(true) and resets the cursor.
        if (buttonState < 0) {
          cMIDlet.setMusic(true);
          buttonState = 0;
          gameState = 13;
          break;
        }
        gameState = 13;
        break;

      case 19:
        // States 19 and 20 show the score table, fully repainted only when activeFlag is set. Back
        // goes through state 21 to the mode menu, state 47.
        activeFlag = true;
        gameState = 20;
        // fall through
      case 20:
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          canvasGraphics.drawImage(sprites[3], 65, 65, 3);
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(5, 1, 119, 114);
          canvasGraphics.setColor(16777215);
          canvasGraphics.drawRect(5, 1, 119, 114);
          canvasGraphics.setClip(0, 0, 130, 130);
          drawSoftKeys(1);
          canvasGraphics.setColor(16654818);
          canvasGraphics.drawLine(0, 122, 130, 122);
          drawBytes(textData[84], 0, 0, 65, 4, 17);
          drawString(new StringBuffer().append(new String(textData[98])).append("$ ").append(cash).toString(), 0, 1,
                  65, 13, 17);
          canvasGraphics.setColor(16777215);
          // Rows are 9 px apart starting at y 21, and row i's text sits at y 21 + 9i + 2, so row 3
          // is at 50. A slot whose score is 0 or less shows a placeholder name built from i, with
          // 250.
          for (int i = 0; i < 10; i++) {
            canvasGraphics.drawLine(9, 21 + i * 9, 121, 21 + i * 9);
            drawString(new StringBuffer().append("").append(i + 1).toString(), 0, 0, 15, 21 + i * 9 + 1, 20);
            if (highScores[i] > 0) {
              drawString(highScoreNames[i], 0, i == 0 ? 1 : 0, 39, 21 + i * 9 + 2, 20);
              drawString(new StringBuffer().append("").append(highScores[i]).toString(), 0, 1, 99, 21 + i * 9 + 2,
                      20);
            } else {
              drawString(new StringBuffer().append("TRY").append(i).toString(), 0, 0, 39, 21 + i * 9 + 2, 20);
              drawString("250", 0, 0, 99, 21 + i * 9 + 2, 20);
            }
          }
          canvasGraphics.drawLine(9, 111, 121, 111);
          canvasGraphics.drawLine(9, 21, 9, 111);
          canvasGraphics.drawLine(121, 21, 121, 111);
          canvasGraphics.drawLine(29, 21, 29, 111);
          canvasGraphics.drawLine(87, 21, 87, 111);
        }
        if ((keyBitmap & 0x20000) != 0) {
          gameState = 21;
        }
        break;

      case 21:
        gameState = 47;
        break;

      case 22:
        // States 22 and 23 show four help pages. Keys 0x10 and 8 go forward, key 4 goes back, and
        // both directions wrap: buttonState 3 + 1 becomes 0 and 0 - 1 becomes 3.
        buttonState = 0;
        setMessage(114, true);
        activeFlag = true;
        gameState = 23;
        // fall through
      case 23:
        if ((keyBitmap & 0x20000) != 0) {
          gameState = 24;
          break;
        }
        if ((keyBitmap & 0x10) == 0 && (keyBitmap & 8) == 0) {
          if ((keyBitmap & 4) != 0) {
            buttonState--;
            if (buttonState < 0) {
              buttonState = 3;
            }
            activeFlag = true;
          }
        } else {
          buttonState++;
          buttonState %= 4;
          activeFlag = true;
        }
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          canvasGraphics.drawImage(sprites[3], 65, 65, 3);
          drawInfoPanel();
          // The clip keeps each page's wrapped text and sprite inside the info panel.
          canvasGraphics.setClip(5, 3, 120, 106);
          switch (buttonState) {
            case 0:
              drawBytes(wrapText(textData[106], 0, 90, 45), 0, 0, 65, 85, 3);
              renderer.drawSprite(65, 70, animations[5], 7, 3, 0);
              break;
            case 1:
              drawBytes(wrapText(textData[107], 0, 80, 60), 0, 0, 82, 65, 3);
              renderer.drawSprite(20, 34, animations[3], 14, 1, 0);
              break;
            case 2:
              drawBytes(wrapText(textData[108], 0, 90, 50), 0, 0, 65, 87, 3);
              for (int i1 = 0; i1 < 3; i1++) {
                renderer.drawSprite(65, 70 - i1 * 9, animations[7], 19, 7 - i1, 0);
              }
              break;
            case 3:
              drawBytes(wrapText(textData[109], 0, 80, 60), 0, 0, 46, 65, 3);
              renderer.drawSprite(101, 65, animations[2], 13, 2, 0);
              break;
            default:
              break;
          }
        }
        drawSoftKeys(1);
        break;

      case 24:
        gameState = 13;
        break;

      case 25:
        // State 25 loads text block 2 for the credits and replaces textData[2] with a version line
        // read from the JAR manifest.
        selectLocale(labels[phase]);
        loadTextBlocks(2);
        nextState2 = 2;
        try {
          byte data[] = new byte[512];
          InputStream stream = "/META-INF/MANIFEST.MF".getClass().getResourceAsStream("/META-INF/MANIFEST.MF");
          stream.read(data);
          stream.close();
          String str = new String(data);
          int s = str.indexOf("MIDlet-Version:");
          int e = str.indexOf("\n", s);
          // The substring starts 16 characters after the key: 15 for the key text itself and one
          // for the space after it. It ends at e - 1, dropping the character just before the
          // newline, which assumes CRLF line endings. If anything throws, the empty catch leaves
          // textData[2] as loaded.
          textData[2] = new StringBuffer().append("VER. ").append(str.substring(s + 16, e - 1)).toString().getBytes();
          str = null;
          data = null;
          stream = null;
        } catch (Exception e) {
        }
        overlayText = new String(textData[2]);
        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, 130, 130);
        canvasGraphics.setColor(16654818);
        canvasGraphics.drawLine(0, 122, 130, 122);

        canvasGraphics.setClip(0, 0, 130, 130);
        drawBytes(textData[110], 0, 0, 128, 127, 10);

        // The credits draw into logoImage, a 130×104 off-screen ring buffer. counters[6] is the
        // write head row, counters[7] the top row of the current line, counters[9] that line's
        // height, counters[8] the index of the line in textData, and counters[4] and counters[5]
        // the style arguments passed to drawBytes.
        counters[3] = 0;
        try {
          logoImage = Image.createImage(130, 104);
          mainGraphics = logoImage.getGraphics();
        } catch (Exception e) {
        }
        counters[6] = 0;
        counters[7] = 0;
        counters[8] = 0;
        counters[9] = 12;
        counters[5] = 0;
        counters[4] = 1;
        mainGraphics.setClip(0, 0, 130, 104);
        mainGraphics.setColor(0);
        mainGraphics.fillRect(0, 0, 130, 104);
        gameState = 26;
        // fall through
      case 26:
        if (animating) {
          counters[3]++;
        }
        // Back stops the credits at state 27, which reloads block 0 and frees the buffer.
        if ((keyBitmap & 0x20000) != 0) {
          gameState = 27;
          break;
        }

        try {
          // A 50 ms sleep per tick paces the scroll at 2 rows per tick.
          Thread.sleep(50L);
        } catch (Exception e) {
        }
        mainGraphics.setClip(0, 0, 130, 104);
        // When the head wraps past row 104, the line top is moved so it stays the same distance
        // behind the head. For example, head 103 and top 95 give i = 8; the head becomes 105 % 104
        // = 1 and the top becomes 1 - 8 - 2 = -9, keeping the gap at 10.
        if (counters[6] + 2 > 104) {
          int i = counters[6] - counters[7];
          counters[6] = (counters[6] + 2) % 104;
          counters[7] = counters[6] - i - 2;
        } else {
          counters[6] += 2;
        }
        // Once the head has passed the whole current line, the rest of its slot is cleared, the
        // top moves down by its height, and the next line's height and style are chosen.
        if (counters[7] + counters[9] < counters[6]) {
          if (counters[8] == 107) {
            counters[8] = 0;
            counters[7] = 0;
            counters[6] = 0;
            counters[5] = 0;
            counters[4] = 1;
            counters[9] = 12;
            mainGraphics.setClip(0, 0, 130, 104);
            mainGraphics.setColor(0);
            mainGraphics.fillRect(0, 0, 130, 104);
          } else {
            counters[8]++;
            mainGraphics.setClip(0, counters[7] + 7, 130, counters[9] - 7);
            mainGraphics.setColor(0);
            mainGraphics.fillRect(0, counters[7] + 7, 130, counters[9] - 7);
            counters[7] += counters[9];
            switch (0 + counters[8] + 1) {
              case 0:
              case 1:
              case 2:
                counters[4] = 1;
                counters[5] = 0;
                break;

              case 3:
                counters[4] = 1;
                counters[5] = 0;
                counters[9] = 24;
                break;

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
                counters[9] = 24;
                counters[4] = 0;
                counters[5] = 0;
                break;

              default:
                counters[9] = 12;
                counters[4] = 0;
                counters[5] = 0;
                break;
            }

            if (counters[8] == 107) {
              counters[5] = 0;
              counters[4] = 0;
              counters[9] = 102;
            }
          }
        }
        // The rows just exposed are cleared each tick and the current line is redrawn at its top,
        // except during the closing gap.
        mainGraphics.setClip(0, counters[7] - 2, 130, (counters[6] - counters[7]) + 2);
        mainGraphics.setColor(0);
        mainGraphics.fillRect(0, counters[7], 130, counters[6] - counters[7]);
        if (counters[8] != 107) {
          drawBytes(textData[0 + counters[8]], counters[5], counters[4], 65, counters[7], 17);
        }
        // The buffer is blitted in two pieces so it appears to scroll up. With head 30, buffer
        // rows 30–103 land at screen y 13–86 and rows 0–29 at y 87–116.
        canvasGraphics.setClip(0, 13, 130, 104 - counters[6]);
        canvasGraphics.drawImage(logoImage, 0, 13 - counters[6], 20);
        canvasGraphics.setClip(0, 13 + (104 - counters[6]), 130, counters[6]);
        canvasGraphics.drawImage(logoImage, 0, 13 + (104 - counters[6]), 20);
        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 116, 130, 3);

        if (activeFlag) {
          canvasGraphics.setColor(0);
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.fillRect(0, 0, 130, 130);
          canvasGraphics.setColor(16654818);
          canvasGraphics.drawLine(0, 122, 130, 122);
          canvasGraphics.setClip(0, 13, 130, 104 - counters[6]);
          canvasGraphics.drawImage(logoImage, 0, 13 - counters[6], 20);
          canvasGraphics.setClip(0, 13 + (104 - counters[6]), 130, counters[6]);
          canvasGraphics.drawImage(logoImage, 0, 13 + (104 - counters[6]), 20);
        }

        canvasGraphics.setClip(0, 0, 130, 130);
        canvasGraphics.setColor(16777215);
        // debugMode is true only for this one drawBytes call.
        debugMode = true;
        drawBytes(textData[110], 0, 0, 128, 127, 10);
        debugMode = false;
        break;

      case 27:
        selectLocale(labels[phase]);
        loadTextBlocks(0);
        nextState2 = 1;
        logoImage = null;
        mainGraphics = null;
        gameState = 13;
        break;

      case 28:
        // States 28, 29 and 30 each store a dialog id in direction2. State 31 then puts the cursor
        // on entry 1 and falls into the dialog loop, state 32.
        direction2 = 15;
        gameState = 31;
        break;

      case 29:
        direction2 = 19;
        gameState = 31;
        break;

      case 30:
        direction2 = 14;
        gameState = 31;
        break;

      case 31:
        gameState = 32;
        buttonState = 1;
        activeFlag = true;
        // fall through
      case 32:
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          navigateOptions(direction2, true);
          drawSoftKeys(3);
        }
        // navigateOptions(direction2, false) returns true once a choice is made, and the outcome
        // is left in buttonState.
        if (navigateOptions(direction2, false)) {
          gameState = 33;
        }
        break;

      case 33:
        // Any choice other than 1 (and not -1) confirms. Dialog 15 reloads text and goes to state
        // 57 with nextState 13, dialog 19 resets the game, and any other id shuts down through
        // state -1.
        if (buttonState >= 0 && buttonState != 1) {
          if (direction2 == 15) {
            selectLocale(labels[phase]);
            loadTextBlocks(0);
            nextState2 = 1;
            nextState = 13;
            gameState = 57;
          } else if (direction2 == 19) {
            resetGame();
            cMIDlet.setMusic(true);
            gameState = 13;
          } else {
            gameState = -1;
          }
        } else {
          // Cancelling returns to nextState with a redrawAll repaint, except that values of 56 or
          // more go to state 89.
          if (nextState >= 56) {
            gameState = 89;
            break;
          }
          gameState = nextState;
          redrawAll = true;
        }
        buttonState = 0;
        break;

      case 34:
        // State 34 is character selection. counters[0..5] mark which of the six characters can be
        // picked, and characters already taken by players 0..activeBowler-1 are set to 0.
        for (int i = 0; i < 6; i++) {
          counters[i] = 1;
        }
        for (int i = 0; i < activeBowler; i++) {
          counters[colors[i]] = 0;
        }
        renderer.setAnimation(animations[0]);
        renderer.setSpeed(4);
        // A player with no pick gets the first free character. In mode 2 with no extra players,
        // the second player gets colors[0] + 1 instead.
        if (colors[activeBowler] == -1) {
          colors[activeBowler] = 0;
          if ((frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 && activeBowler == 1) {
            colors[1] = colors[0] + 1;
          } else {
            for (int i = 1; i < 6 && counters[colors[activeBowler]] == 0; i++) {
              colors[activeBowler] = i;
            }
          }
        }
        gameState = 36;
        activeFlag = true;
        // fall through
      case 36:
        // Grid mode applies in mode 2 with extra players, or in mode 2 without them for player 1.
        // It lays six characters out in a 3×2 grid: bits 1 and 2 jump a row (±3) only onto a free
        // cell, and bits 4 and 8 step sideways with wraparound, skipping taken cells. Other modes
        // offer characters 0 and 1 only.
        if ((frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 > 0
                || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 && activeBowler == 1) {
          if ((keyBitmap & 1) != 0 && colors[activeBowler] >= 3 && counters[colors[activeBowler] - 3] == 1) {
            colors[activeBowler] -= 3;
            activeFlag = true;
          } else if ((keyBitmap & 2) != 0 && colors[activeBowler] < 3 && counters[colors[activeBowler] + 3] == 1) {
            colors[activeBowler] += 3;
            activeFlag = true;
          } else if ((keyBitmap & 4) != 0 && colors[activeBowler] > 0) {
            do {
              colors[activeBowler]--;
              if (colors[activeBowler] < 0) {
                colors[activeBowler] = 5;
              }
            } while (counters[colors[activeBowler]] == 0);
            activeFlag = true;
          } else if ((keyBitmap & 8) != 0 && colors[activeBowler] < 5) {
            do {
              colors[activeBowler]++;
              colors[activeBowler] %= 6;
            } while (counters[colors[activeBowler]] == 0);
            activeFlag = true;
          }
        } else if ((keyBitmap & 4) != 0) {
          colors[activeBowler] = 0;
          activeFlag = true;
        } else if ((keyBitmap & 8) != 0) {
          colors[activeBowler] = 1;
          activeFlag = true;
        }
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          canvasGraphics.drawImage(sprites[3], 65, 65, 3);
          drawSoftKeys(3);
          drawInfoPanel();
          int titleIdx;
          // The title text depends on the mode and player: 54 by default, 59 for the second of two
          // players, and 55 + activeBowler when extra players are present.
          if ((frameCounter & 7) == 2) {
            if ((frameCounter & 0x18) >> 3 == 0) {
              if (activeBowler == 0) {
                titleIdx = 54;
              } else {
                titleIdx = 59;
              }
            } else {
              titleIdx = 55 + activeBowler;
            }
          } else {
            titleIdx = 54;
          }
          drawBytes(textData[titleIdx], 0, 0, 65, 29, 17);
          if ((frameCounter & 7) == 0) {
            drawString(new StringBuffer().append(new String(textData[98])).append("$ ").append(cash).toString(), 0, 1,
                    65, 107, 33);
          }
          if ((frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 > 0
                  || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 && activeBowler == 1) {
            for (int i2 = 0; i2 < 6; i2++) {
              if (counters[i2] != 0) {
                // A grid cell is at x = (i % 3) * 28 + 26 and y = 44 + (i / 3) * 32; for example,
                // i = 4 is at (54, 76). The selected cell's label is centred at x + 11, 24 px
                // lower.
                renderer.drawSprite(i2 % 3 * 28 + 65 - 34 - 5, 44 + i2 / 3 * 32, animations[1], 12, 0 + i2, 0);
                canvasGraphics.setColor(16777215);
                canvasGraphics.drawRect(i2 % 3 * 28 + 65 - 34 - 5, 44 + i2 / 3 * 32, 23, 22);
                if (i2 == colors[activeBowler]) {
                  int labelIdx;
                  if ((frameCounter & 0x18) >> 3 > 0) {
                    labelIdx = 62 + activeBowler;
                  } else {
                    labelIdx = 61;
                  }
                  drawBytes(textData[labelIdx], 0, 0, i2 % 3 * 28 + 11 + 65 - 34 - 5, 68 + i2 / 3 * 32, 17);
                }
              }
            }
          } else {
            renderer.drawSprite(34, 52, animations[1], 12, 0, 0);
            canvasGraphics.setColor(16777215);
            canvasGraphics.drawRect(34, 52, 23, 22);
            renderer.drawSprite(73, 52, animations[1], 12, 1, 0);
            canvasGraphics.setColor(16777215);
            canvasGraphics.drawRect(73, 52, 23, 22);
            int labelIdx;
            if ((frameCounter & 7) == 0) {
              labelIdx = 66 + colors[0];
            } else {
              labelIdx = 62 + activeBowler;
            }
            if (colors[activeBowler] == 0) {
              drawBytes(textData[labelIdx], 0, 0, 45, 79, 17);
            } else {
              drawBytes(textData[labelIdx], 0, 0, 84, 79, 17);
            }
            drawSoftKeys(3);
          }
        }
        // Confirm goes to state 37 with buttonState 0. Back goes to state 37 with -1 and clears
        // this player's pick.
        if ((keyBitmap & 0x10) == 0 && (keyBitmap & 0x40000) == 0) {
          if ((keyBitmap & 0x20000) != 0) {
            gameState = 37;
            buttonState = -1;
            colors[activeBowler] = -1;
          }
          break;
        }
        buttonState = 0;
        gameState = 37;
        break;

      case 37:
        // Going back from selection: mode 1 returns to the mode menu, and mode 2 steps back to the
        // previous player (clearing that player's name) or, for player 0, to the player-count
        // menu. Any other mode returns to the main menu.
        if (buttonState == -1) {
          buttonState = 0;
          switch (frameCounter & 7) {
            case 1:
              gameState = 47;
              break;

            case 2:
              if (activeBowler > 0) {
                activeBowler--;
                playerNames[activeBowler] = null;
                playerNames[activeBowler] = null;
                gameState = 34;
              } else {
                gameState = 53;
              }
              break;

            default:
              gameState = 13;
              break;
          }
          break;
        }
        switch (frameCounter & 7) {
          case 0:
            gameState = 56;
            cardValues[0] = 5;
            break;

          case 1:
            gameState = 38;
            cardValues[0] = 5;
            break;

          case 2:
            gameState = 38;
            if (activeBowler == 0) {
              // Player 0 gets the random value returned by cMIDlet.randomInt(0, 11).
              cardValues[0] = cMIDlet.randomInt(0, 11);
            } else {
              // Later players get values next to player 0's. With two extra players the threshold
              // is 10 - 3 = 7: cardValues[0] = 4 gives 5 and 6, while cardValues[0] = 9 gives 8
              // and 7.
              cardValues[activeBowler] = cardValues[0] < 10 - (((frameCounter & 0x18) >> 3) + 1)
                      ? cardValues[0] + activeBowler : cardValues[0] - activeBowler;
            }
            // Two players with no extra count branch to the three-entry menu (state 41) instead of
            // name entry.
            if ((frameCounter & 0x18) >> 3 == 0 && activeBowler == 1) {
              gameState = 41;
            }
            break;

          default:
            gameState = 13;
            break;
        }
        break;

      case 38:
        // Before name entry, if the chosen character is in the grid's second row, that row is
        // redrawn in the top row's place (y 44) so it stays visible above the name box.
        if (((frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 > 0
                || (frameCounter & 7) == 2 && (frameCounter & 0x18) >> 3 == 0 && activeBowler == 1)
                && colors[activeBowler] >= 3) {
          canvasGraphics.setColor(0);
          canvasGraphics.setClip(16, 44, 95, 31);
          canvasGraphics.fillRect(16, 44, 95, 31);
          canvasGraphics.setClip(0, 0, 130, 130);

          for (int i1 = 3; i1 < 6; i1++) {
            if (counters[i1] != 0) {
              renderer.drawSprite(i1 % 3 * 28 + 65 - 34 - 5, 44, animations[1], 12, 0 + i1, 0);
              canvasGraphics.setColor(16777215);
              canvasGraphics.drawRect(i1 % 3 * 28 + 65 - 34 - 5, 44, 23, 22);
              if (i1 == colors[activeBowler]) {
                int labelIdx;
                if ((frameCounter & 0x18) >> 3 > 0) {
                  labelIdx = 62 + activeBowler;
                } else {
                  labelIdx = 61;
                }
                drawBytes(textData[labelIdx], 0, 0, i1 % 3 * 28 + 11 + 65 - 34 - 5, 68, 17);
              }
            }
          }
        }
        // counters[11] is the vertical offset of the name box. counters[10] starts at 1 for the
        // single space in the default name; it goes up when a space is appended and down when a
        // deleted character was a space. State 40 uses the default name when this count equals the
        // name length.
        counters[11] = 0;
        counters[10] = 1;
        canvasGraphics.setColor(0);
        canvasGraphics.setClip(16, 76, 95, 33);
        canvasGraphics.fillRect(16, 76, 95, 33);
        canvasGraphics.setClip(0, 0, 130, 130);
        drawBytes(textData[60], 0, 0, 65, 82 + counters[11], 17);
        drawSoftKeys(3);
        setScrollText(new String(textData[68]), true);
        // A player without a name gets a default built from a fixed prefix and the player number.
        if (playerNames[activeBowler] == null) {
          playerNames[activeBowler] = new String(new StringBuffer().append("HRAC ").append(activeBowler + 1).toString());
          counters[1] = -1;
          counters[0] = 0;
        }
        // Here deadline is a countdown in animating ticks, not milliseconds.
        deadline = 30L;
        gameState = 39;
        break;

      case 39:
        // Any repaint request during name entry returns to character selection.
        if (activeFlag) {
          gameState = 34;
          break;
        }
        // While counters[0] is 1, 30 animating ticks later counters[1] returns to -1 and
        // counters[0] to 0. This is the same reset done after a delete or a space.
        if (animating && counters[0] == 1 && deadline-- <= 0L) {
          counters[1] = -1;
          deadline = 30L;
          counters[0] = 0;
        }
        // Key 0x8000 deletes the last character. On an empty name, counters[10] is reset instead
        // and len becomes -1, so tick returns early and skips the rest of this tick.
        if ((keyBitmap & 0x8000) != 0) {
          counters[0] = 0;
          String disp = "";
          int len = playerNames[activeBowler].length();
          if (len > 0) {
            disp = playerNames[activeBowler].substring(0, len - 1);
            if (playerNames[activeBowler].charAt(len - 1) == ' ') {
              counters[10]--;
            }
          } else {
            counters[10] = 0;
          }
          playerNames[activeBowler] = disp;
          len--;
          if (len < 0) {
            return;
          }
          counters[1] = -1;
        } else if ((keyBitmap & 0x10000) != 0) {
          // A space is appended only when counters[0] is not 1 and the name is shorter than 8, so
          // names stay at most 8 characters long.
          int len = playerNames[activeBowler].length();
          if (counters[0] != 1 && len < 8) {
            playerNames[activeBowler] = new StringBuffer().append(playerNames[activeBowler]).append(" ").toString();
            counters[10]++;
            len++;
            counters[1] = -1;
          }
          counters[1] = -1;
          counters[0] = 0;
        }

        // Each key bit calls cycleCharacter with a group number and a character range. For
        // example, bit 0x100 passes group 3 with 'D' to 'F', and bit 0x4000 passes group 9 with
        // 'W' to 'Z'.
        if ((keyBitmap & 0x20) != 0) {
          playerNames[activeBowler] = cycleCharacter(0, playerNames[activeBowler], '0', '0');
        } else if ((keyBitmap & 0x40) != 0) {
          playerNames[activeBowler] = cycleCharacter(1, playerNames[activeBowler], '1', '1');
        } else if ((keyBitmap & 1) != 0) {
          playerNames[activeBowler] = cycleCharacter(2, playerNames[activeBowler], 'A', 'C');
        } else if ((keyBitmap & 0x100) != 0) {
          playerNames[activeBowler] = cycleCharacter(3, playerNames[activeBowler], 'D', 'F');
        } else if ((keyBitmap & 4) != 0) {
          playerNames[activeBowler] = cycleCharacter(4, playerNames[activeBowler], 'G', 'I');
        } else if ((keyBitmap & 0x10) != 0) {
          playerNames[activeBowler] = cycleCharacter(5, playerNames[activeBowler], 'J', 'L');
        } else if ((keyBitmap & 8) != 0) {
          playerNames[activeBowler] = cycleCharacter(6, playerNames[activeBowler], 'M', 'O');
        } else if ((keyBitmap & 0x1000) != 0) {
          playerNames[activeBowler] = cycleCharacter(7, playerNames[activeBowler], 'P', 'S');
        } else if ((keyBitmap & 2) != 0) {
          playerNames[activeBowler] = cycleCharacter(8, playerNames[activeBowler], 'T', 'V');
        } else if ((keyBitmap & 0x4000) != 0) {
          playerNames[activeBowler] = cycleCharacter(9, playerNames[activeBowler], 'W', 'Z');
        }
        // Confirm finishes the name in state 40. Back discards it and returns to character
        // selection.
        if ((keyBitmap & 0x40000) != 0) {
          gameState = 40;
          break;
        }
        if ((keyBitmap & 0x20000) != 0) {
          playerNames[activeBowler] = null;
          playerNames[activeBowler] = null;
          gameState = 34;
          break;
        }
        if (animating) {
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(38, 92 + counters[11], 54, 13);
          canvasGraphics.setColor(16777215);
          canvasGraphics.drawRect(38, 92 + counters[11], 54, 13);

          int len = playerNames[activeBowler].length();

          // Character i is drawn at x = (i + 1) * 6 + 38, so the third character (i = 2) sits at
          // 56. The underscore cursor follows the last character, or sits on the last one when the
          // name is full or counters[0] is 1.
          for (int i = 0; i < len; i++) {
            drawString(new StringBuffer().append(playerNames[activeBowler].charAt(i)).append("").toString(), 0, 0,
                    (i + 1) * 6 + 38, 92 + counters[11] + 13 - 2, 33);
          }

          if (counters[0] != 1 && len != 8) {
            drawString("_", 0, 0, (len + 1) * 6 + 38, 92 + counters[11] + 13, 33);
          } else {
            drawString("_", 0, 0, len * 6 + 38, 92 + counters[11] + 13, 33);
          }
          if (allowNudge) {
            drawFooter();
            canvasGraphics.setColor(16654818);
            canvasGraphics.drawLine(0, 122, 130, 122);
          }
        }
        break;

      case 40:
        // A missing name, or one that is only spaces by the counters[10] count, is replaced with
        // the default.
        if (playerNames[activeBowler] == null || counters[10] == playerNames[activeBowler].length()) {
          playerNames[activeBowler] = new String(new StringBuffer().append("HRAC ").append(activeBowler + 1).toString());
        }

        // In mode 2 with extra players, players below the extra count move on to the next player.
        // For example, with an extra count of 2, players 0 and 1 move on and player 2 finishes.
        // With no extra players, only player 0 moves on.
        if ((frameCounter & 7) == 2 && (activeBowler < (frameCounter & 0x18) >> 3
                || activeBowler == 0 && (frameCounter & 0x18) >> 3 == 0)) {
          activeBowler++;
          gameState = 34;
          break;
        }
        // Exactly frameCounter == 1 (mode 1 with no other bits) saves the name and character into
        // lastLabel and cursorIndex and opens the ladder (state 50).
        if (frameCounter == 1) {
          lastLabel = playerNames[activeBowler];
          cursorIndex = colors[activeBowler];
          cMIDlet.setMusic(true);
          gameState = 50;
          break;
        }
        gameState = 56;
        break;

      case 41:
        // States 41 and 42 show a three-entry menu with the cursor starting on entry 1. Confirm
        // and back both go to state 43, which turns the choice into arrowIndex 0, 2 or 4, or
        // returns to selection when buttonState is -1.
        gameState = 42;
        buttonState = 1;
        activeFlag = true;
        // fall through
      case 42:
        if ((keyBitmap & 0x10) == 0 && (keyBitmap & 0x40000) == 0) {
          if ((keyBitmap & 0x20000) != 0) {
            buttonState = -1;
            gameState = 43;
            break;
          }
          if ((keyBitmap & 1) != 0) {
            buttonState--;
            if (buttonState < 0) {
              buttonState = 2;
            }
            activeFlag = true;
          } else if ((keyBitmap & 2) != 0) {
            buttonState++;
            if (buttonState > 2) {
              buttonState = 0;
            }
            activeFlag = true;
          }
          if (animating && allowNudge) {
            animFrame3++;
            animFrame3 %= 12;
            if (animFrame3 < 6) {
              canvasGraphics.setColor(colorCycle[animFrame3]);
            } else {
              canvasGraphics.setColor(colorCycle[11 - animFrame3]);
            }
            canvasGraphics.fillRect(45, 55 + buttonState * 12, 40, 3);
            drawBytes(textData[70 + buttonState], 0, 0, 65, 53 + buttonState * 12, 17);
          }
          if (activeFlag) {
            canvasGraphics.setClip(0, 0, 130, 130);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, 130, 130);
            canvasGraphics.drawImage(sprites[3], 65, 65, 3);

            drawSoftKeys(3);
            drawInfoPanel();
            drawBytes(textData[69], 0, 1, 65, 37, 17);

            if (animFrame3 < 6) {
              canvasGraphics.setColor(colorCycle[animFrame3]);
            } else {
              canvasGraphics.setColor(colorCycle[11 - animFrame3]);
            }
            canvasGraphics.fillRect(45, 55 + buttonState * 12, 40, 3);
            for (int i = 0; i <= 2; i++) {
              drawBytes(textData[70 + i], 0, 0, 65, 53 + i * 12, 17);
            }
          }
          break;
        }
        gameState = 43;
        break;

      case 43:
        if (buttonState == -1) {
          gameState = 34;
          break;
        }
        arrowIndex = buttonState * 2;
        gameState = 56;
        break;

      case 44:
        // States 44 and 45 list five entries, each read from its two-bit field in
        // achievementFlags. Keys 4 and 8 cycle the entries with wraparound, and back leaves
        // through state 46 with -1.
        buttonState = 0;
        activeFlag = true;
        gameState = 45;
        // fall through
      case 45:
        if ((keyBitmap & 4) != 0) {
          buttonState--;
          if (buttonState < 0) {
            buttonState = 4;
          }
          activeFlag = true;
        } else if ((keyBitmap & 8) != 0) {
          buttonState++;
          if (buttonState >= 5) {
            buttonState = 0;
          }
          activeFlag = true;
        } else if ((keyBitmap & 0x10) == 0 && (keyBitmap & 0x40000) == 0) {
          if ((keyBitmap & 0x20000) != 0) {
            buttonState = -1;
            gameState = 46;
            break;
          }
        } else if ((achievementFlags & 3 << buttonState * 2) != 0 << buttonState * 2) {
          // an unlocked entry that is not yet marked gets marked as chosen
          if ((achievementFlags & 3 << buttonState * 2) == 1 << buttonState * 2) {
            // Confirm only works on an entry whose bits are nonzero, and a value of 1 is rewritten
            // as 2. For entry 2 the mask is 0x30, so 0x10 becomes 0x20. The (short) cast keeps
            // only the low 16 bits, which covers every flag bit used here.
            achievementFlags = (short) (achievementFlags & ~(3 << buttonState * 2) | 2 << buttonState * 2);
          }
          cMIDlet.setMusic(true);
          gameState = 46;
          break;
        }
        if (animating && allowNudge) {
          animFrame3++;
          animFrame3 %= 12;
          drawBytes(textData[92 + buttonState], 0, 0, 65, 75, 17);
          if ((achievementFlags & 3 << buttonState * 2) == 1 << buttonState * 2) {
            renderer.drawSprite(74, 36, animations[0], 4, 10, 0);
          }
          drawFooter();
        }
        if (activeFlag) {
          canvasGraphics.setClip(0, 0, 130, 130);
          canvasGraphics.setColor(0);
          canvasGraphics.fillRect(0, 0, 130, 130);
          canvasGraphics.drawImage(sprites[3], 65, 65, 3);

          canvasGraphics.setColor(0);
          canvasGraphics.setClip(3, 11, 122, 95);
          canvasGraphics.fillRect(3, 11, 122, 95);
          canvasGraphics.setColor(16777215);

          canvasGraphics.setClip(2, 10, 124, 97);
          canvasGraphics.drawRect(2, 10, 123, 96);

          canvasGraphics.setClip(25, 27, 79, 44);
          renderer.drawSprite(31, 73, animations[0], 4, 13, 0);
          renderer.drawSprite(31, 73, animations[6], 17, 3 + buttonState, 0);

          canvasGraphics.setColor(16777215);
          canvasGraphics.setClip(25, 26, 81, 46);
          canvasGraphics.drawRect(25, 26, 80, 45);

          canvasGraphics.setClip(0, 0, 130, 130);
          // Bit value 0 draws sprite 0 and 3 draws sprite 1; value 1 adds sprite 10 both here and
          // on animating ticks.
          if ((achievementFlags & 3 << buttonState * 2) == 0 << buttonState * 2) {
            renderer.drawSprite(33, 70, animations[0], 4, 0, 0);
          } else if ((achievementFlags & 3 << buttonState * 2) == 3 << buttonState * 2) {
            renderer.drawSprite(12, 34, animations[0], 4, 1, 0);
          }

          if ((achievementFlags & 3 << buttonState * 2) == 1 << buttonState * 2) {
            renderer.drawSprite(74, 36, animations[0], 4, 10, 0);
          }

          canvasGraphics.setClip(0, 0, 130, 130);

          drawBytes(textData[83], 0, 0, 65, 17, 17);

          // The arrow sprites bracket the label using its drawn width. For example, w = 40 puts
          // them at x 42 and 88.
          int w = drawBytes(textData[92 + buttonState], 0, 0, 65, 75, 17);
          renderer.drawSprite((130 - w) / 2 - 3, 78, animations[4], 16, 4, 0);
          renderer.drawSprite(130 - (130 - w) / 2 + 3, 78, animations[4], 16, 5, 0);

          drawBytes(textData[98], 0, 0, 65, 85, 17);
          drawString(new StringBuffer().append("$ ").append(cash).toString(), 0, 0, 65, 95, 17);

          // An entry still at 0 scrolls its cashGoals price followed by textData[97], for example
          // "$50000 " plus that text for entry 1. Any other value scrolls textData[99 + entry].
          String priceStr = new StringBuffer()
                  .append("$")
                  .append(Integer.toString(cashGoals[buttonState]))
                  .toString();
          String d3 = new StringBuffer().append(priceStr).append(" ").toString();
          String goalText = new StringBuffer().append(d3).append(new String(textData[97])).toString();
          if ((achievementFlags & 3 << buttonState * 2) == 0 << buttonState * 2) {
            setScrollText(goalText, true);
          } else {
            setScrollText(new String(textData[99 + buttonState]), true);
          }
          drawSoftKeys(7);
        }
        break;

      case 46:
        // Back returns to the mode menu with its cursor on entry 2.
        if (buttonState < 0) {
          buttonState = 2;
          gameState = 47;
          break;
        }
        // Stores the chosen entry in bits 8–11, keeping mode 3 from state 49. For example, entry 4
        // gives (3 & 0xf0ff) | 4 << 8 = 1027.
        frameCounter = frameCounter & 0xf0ff | (buttonState & 0xf) << 8;
        cardValues[0] = 5;
        colors[0] = 0;
        gameState = 56;
        break;

      case 47:
        if (buttonState < 0 || buttonState >= 4) {
          buttonState = 0;
        }
        gameState = 48;
        // canSplit is true when entry 0 holds 2 or 3 and none of entries 1–4 holds 1.
        // bonusAvailable needs both 0x1000 and 0x2000.
        if ((achievementFlags & 3) != 0 && (achievementFlags & 3) != 1 && (achievementFlags & 0xc) != 4
                && (achievementFlags & 0x30) != 16 && (achievementFlags & 0xc0) != 64
                && (achievementFlags & 0x300) != 256) {
          canSplit = true;
        } else {
          canSplit = false;
        }
        if ((achievementFlags & 0x1000) != 0 && (achievementFlags & 0x2000) == 8192) {
          bonusAvailable = true;
        } else {
          bonusAvailable = false;
        }
        activeFlag = true;
        // fall through
      case 48: {
        drawAnimation();
        if (activeFlag) {
          drawLoadBar2(4, 81, 86, 27, true);
        }
        int previous = buttonState;
        // Entry 1 needs bit 0x1000 and entry 2 needs nonzero entry-0 bits. Picking a locked entry
        // keeps the menu in state 48.
        if (drawLoadBar2(4, 81, 86, 27, false) && (buttonState != 1 || (achievementFlags & 0x1000) != 0)
                && (buttonState != 2 || (achievementFlags & 3) != 0)) {
          gameState = 49;
        }
        // Locked entries show icon 0 and scroll an explanation when the cursor first lands on
        // them. An unlocked entry with something new (a field at 1, or 0x1000 without 0x2000)
        // shows icon 10.
        if ((achievementFlags & 3) == 0) {
          setOptionIcon(2, 0);
          if (previous != buttonState && buttonState == 2) {
            setScrollText(new String(textData[91]), true);
          }
        } else if ((achievementFlags & 3) == 1 || (achievementFlags & 0xc) == 4 || (achievementFlags & 0x30) == 16
                || (achievementFlags & 0xc0) == 64 || (achievementFlags & 0x300) == 256) {
          setOptionIcon(2, 10);
        }
        if ((achievementFlags & 0x1000) == 0) {
          setOptionIcon(1, 0);
          if (previous != buttonState && buttonState == 1) {
            setScrollText(new String(textData[90]), true);
          }
        } else if ((achievementFlags & 0x2000) != 8192) {
          setOptionIcon(1, 10);
        }
        if (allowNudge) {
          animateArrows();
        }
        drawSoftKeys(3);
        break;
      }

      case 49:
        if (buttonState < 0) {
          buttonState = 0;
          gameState = 13;
          break;
        }
        activeBowler = 0;
        // frameCounter is set to -1 first, so entry 3 and any unmatched choice leave it at -1.
        // Entry 1 sets 0x2000 the first time it is chosen and follows that with setMusic(true).
        frameCounter = -1;
        switch (buttonState) {
          case 0:
            frameCounter = 1;
            gameState = 50;
            break;
          case 1:
            frameCounter = 2;
            gameState = 53;
            cMIDlet.playTone(0, 1, 100, 0);
            if ((achievementFlags & 0x2000) != 8192) {
              achievementFlags |= 0x2000;
              cMIDlet.setMusic(true);
            }
            break;
          case 2:
            frameCounter = 3;
            gameState = 44;
            cMIDlet.playTone(0, 1, 100, 0);
            break;
          case 3:
            gameState = 19;
            break;
          default:
            break;
        }
        break;

      case 50:
        // State 50 sets up the ladder. It needs a saved profile: lastLabel not the unassigned
        // marker or empty, and cursorIndex not -1. Without one it goes to character selection,
        // which comes back here through state 40.
        if (!lastLabel.equals("UNASSIGN") && cursorIndex != -1 && !lastLabel.equals("")) {
          colors[0] = cursorIndex;
          playerNames[0] = lastLabel;
          cardValues[0] = 5;
          counters[7] = 1;
          counters[2] = 0;
          counters[3] = 0;
          counters[4] = 0;
          counters[5] = 0;
          counters[6] = -1;
          deadline = 0L;
          // Finds the first step whose next entry in byteBuffer is still 0. For example,
          // {3,2,2,1,0,...} stops at step 3; outside mode 4 the entry before it (2) is below 4, so
          // the view starts two steps back at step 1. counters[3] = 4 then scrolls it forward.
          while (counters[4] < 9 && byteBuffer[counters[4] + 1] != 0) {
            counters[4]++;
          }
          if (counters[4] == 9 && byteBuffer[9] >= 4) {
            counters[4]++;
          } else if (counters[4] >= 1) {
            if ((frameCounter & 7) != 4 && byteBuffer[counters[4] - 1] < 4) {
              counters[4] -= 2;
            } else {
              counters[4]--;
            }
            counters[4] = Math.max(0, counters[4]);
            counters[3] = 4;
          }
          // Steps are 36 px apart, and counters[2] is the scroll position in pixels.
          counters[2] = counters[4] * 36;
          // A replay (mode 1 with replayCount above 0) or mode 4 shows message 120 for 3 s.
          if ((frameCounter & 7) == 1 && replayCount > 0 || (frameCounter & 7) == 4) {
            counters[6] = 120;
            deadline = now + 3000L;
            replayCount = 0;
            promptShown = false;
          }
          renderer.setAnimation(animations[1]);
          renderer.selectSequence(0);
          renderer.selectFrame(0);
          // The character frame size is kept in counters[0] and counters[1] and used to centre
          // sprites, names and the highlight box.
          counters[0] = renderer.frameWidth;
          counters[1] = renderer.frameHeight;
          loadTextBlocks(1);
          nextState2 = 0;
          activeFlag = true;
          gameState = 51;
        } else {
          gameState = 34;
          break;
        }
        // fall through
      case 51:
        // In state 51 a message stays up until its deadline. While it is up, keys and scrolling
        // are ignored.
        if (counters[6] >= 0 && now > deadline) {
          counters[6] = -1;
          activeFlag = true;
        }
        if (counters[6] < 0) {
          // Back opens dialog 15 through state 28, with nextState 50 to return here, and forces a
          // header repaint.
          if ((keyBitmap & 0x20000) != 0) {
            nextState = 50;
            gameState = 28;
            counters[7] = 1;
            return;
          }
          // Key 1 scrolls forward only if the next step has been reached, or if step 9 holds value
          // 4. Key 2 scrolls back only from step 2 upward.
          if ((keyBitmap & 1) != 0) {
            if (counters[4] < 9 && byteBuffer[counters[4] + 1] != 0) {
              counters[3] = 4;
            } else if (counters[4] == 9 && byteBuffer[counters[4]] == 4) {
              counters[3] = 4;
            } else {
              counters[3] = 0;
            }
          } else if ((keyBitmap & 2) != 0) {
            if (counters[4] > 1) {
              counters[3] = -4;
            }
          } else if ((keyBitmap & 0x10) != 0 || (keyBitmap & 0x40000) != 0) {
            if (counters[4] == 0) {
              // Confirm at step 0 writes 3 into it. Step 10 does nothing.
              byteBuffer[counters[4]] = 3;
            } else if (counters[4] != 10) {
              if ((counters[4] & 1) == 0) {
                if (byteBuffer[counters[4]] > 1) {
                  frameCounter = 4;
                  // An even step with value above 1 starts mode 4 with index (step - 2) / 2. For
                  // example, step 6 gives 4 | 2 << 8 = 516.
                  frameCounter = frameCounter & 0xf0ff | ((counters[4] - 2) / 2 & 0xf) << 8;
                  gameState = 52;
                  break;
                }
              } else {
                activeFlag = true;
                counters[8] = 0;
                // Steps 5 and 7 are also gated by byteBuffer2. Value 0 shows message 122, and
                // value 1 charges the upgrade when cash covers the upgrade plus the step price. At
                // step 5 that means 5000 + 20000 = 25000, of which only 5000 is taken now. The 3 s
                // message that follows holds back the step charge and the match start until a
                // later confirm.
                if (counters[4] == 5) {
                  if (byteBuffer2[opponentTiers[3]] == 0) {
                    counters[6] = 122;
                    deadline = now + 3000L;
                    counters[8] = -1;
                  } else if (byteBuffer2[opponentTiers[3]] == 1) {
                    if (cash >= upgradeCosts[opponentTiers[3]] + unlockCosts[counters[4]]) {
                      cash -= upgradeCosts[opponentTiers[3]];
                      byteBuffer2[opponentTiers[3]] = 2;
                      cMIDlet.setMusic(true);
                      counters[6] = 118;
                      deadline = now + 3000L;
                      cMIDlet.playTone(7, 1, 100, 0);
                    } else {
                      counters[6] = 121;
                      deadline = now + 3000L;
                      counters[8] = -1;
                    }
                  }
                } else if (counters[4] == 7) {
                  if (byteBuffer2[opponentTiers[4]] == 0) {
                    counters[6] = 122;
                    deadline = now + 3000L;
                    counters[8] = -1;
                  } else if (byteBuffer2[opponentTiers[4]] == 1) {
                    if (cash >= upgradeCosts[opponentTiers[4]] + unlockCosts[counters[4]]) {
                      cash -= upgradeCosts[opponentTiers[4]];
                      byteBuffer2[opponentTiers[4]] = 2;
                      cMIDlet.setMusic(true);
                      counters[6] = 119;
                      deadline = now + 3000L;
                      cMIDlet.playTone(7, 1, 100, 0);
                    } else {
                      counters[6] = 121;
                      deadline = now + 3000L;
                      counters[8] = -1;
                    }
                  }
                }
                // The step price is charged only when no message is pending, and the step value
                // then moves from 1 to 2. Too little cash shows message 121 for 3 s.
                if (byteBuffer[counters[4]] == 1 && deadline < now && counters[8] >= 0) {
                  if (cash >= unlockCosts[counters[4]]) {
                    byteBuffer[counters[4]]++;
                    cash -= unlockCosts[counters[4]];
                    cMIDlet.setMusic(true);
                  } else {
                    counters[6] = 121;
                    deadline = now + 3000L;
                    counters[8] = -1;
                  }
                }
                if (byteBuffer[counters[4]] > 1 && deadline < now) {
                  // An opened odd step starts a match in mode 1 with the extra-player field set to
                  // 1: (1 & 0xffe7) | 8 = 9.
                  frameCounter = 1;
                  frameCounter = frameCounter & 0xffe7 | 8;
                  gameState = 52;
                  break;
                }
              }
            }
          }
          if (counters[3] != 0) {
            // Scrolling clamps to 0 at the bottom and 360 (step 10) at the top. Moving back below
            // 36 snaps to 36, so key 2 cannot reach step 0.
            counters[2] += counters[3];
            if (counters[2] < 0) {
              counters[2] = 0;
              counters[3] = 0;
            } else if (counters[2] < 36 && counters[3] < 0) {
              counters[2] = 36;
              counters[3] = 0;
            } else if (counters[2] / 36 >= 10) {
              counters[2] = 360;
              counters[3] = 0;
            }
            activeFlag = true;
            counters[5] = 0;
            counters[4] = counters[2] / 36;
          }
        }
        if (activeFlag) {
          if (counters[7] > 0) {
            canvasGraphics.setClip(0, 0, 130, 130);
            canvasGraphics.drawImage(sprites[3], 65, 65, 3);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, 130, 9);
            drawString(new StringBuffer().append(new String(textData[29])).append("$ ").append(cash).toString(), 0, 1,
                    65, 1, 17);
            canvasGraphics.setColor(13762750);
            canvasGraphics.drawLine(0, 9, 130, 9);
            counters[7] = -1;
          } else {
            canvasGraphics.setClip(0, 10, 130, 130);
            canvasGraphics.drawImage(sprites[3], 65, 65, 3);
          }
          canvasGraphics.setClip(0, 9, 130, 112);
          canvasGraphics.setColor(3342434);
          canvasGraphics.fillRect(25, 0, 40, 130);
          canvasGraphics.setColor(13762750);
          canvasGraphics.fillRect(23, 0, 2, 130);
          canvasGraphics.setColor(7941047);
          canvasGraphics.fillRect(65, 0, 40, 130);
          canvasGraphics.setColor(13762750);
          canvasGraphics.fillRect(105, 0, 2, 130);
          canvasGraphics.setColor(13762750);
          canvasGraphics.fillRect(64, 0, 2, 130);
          // When scrolling lands on an exact multiple of 36 with no message up, the current step
          // is fixed and the scroll text is chosen from the step's value. Odd steps hold opponents
          // and even steps hold other items.
          if (counters[2] % 36 == 0 && counters[6] < 0) {
            counters[3] = 0;
            counters[4] = counters[2] / 36;
            counters[5] = counters[4] & 1;
            int message = 0;
            if (counters[4] >= 10) {
              message = 111;
            } else if ((counters[4] & 1) == 1) {
              switch (byteBuffer[counters[4]]) {
                case 1:
                  if (counters[4] == 5) {
                    if (byteBuffer2[opponentTiers[3]] == 0) {
                      message = 114;
                      break;
                    }
                    if (byteBuffer2[opponentTiers[3]] == 1) {
                      message = 112;
                      break;
                    }
                    message = 98;
                    break;
                  }
                  if (counters[4] == 7) {
                    if (byteBuffer2[opponentTiers[4]] == 0) {
                      message = 115;
                      break;
                    }
                    if (byteBuffer2[opponentTiers[4]] == 1) {
                      message = 113;
                      break;
                    }
                    message = 99;
                    break;
                  }
                  // An opened-step text is 96 + (step - 1) / 2, so step 3 gives 97. Steps 5 and 7
                  // use their own gate texts.
                  message = 96 + (counters[4] - 1) / 2;
                  break;
                case 2:
                case 3:
                  if (counters[4] == 1 && colors[0] == 1) {
                    message = 91;
                    break;
                  }
                  if (counters[4] < 9) {
                    message = 92 + (counters[4] - 1) / 2;
                    break;
                  }
                  message = 110;
                  break;
                case 4:
                  message = 101;
                  break;
                default:
                  break;
              }
            } else {
              switch (byteBuffer[counters[4]]) {
                case 2:
                case 3:
                  message = 105;
                  break;
                case 4:
                case 5:
                  message = 107;
                  break;
                case 6:
                  message = 108;
                  break;
                default:
                  break;
              }
            }
            setMessage(message, false);
          }
          for (int i = 0; i <= 10; i++) {
            // Row i is drawn rowY = counters[2] - 36i from its base position. At counters[2] = 72,
            // row 2 is at offset 0 and row 3 at -36.
            int rowY = -36 * i + counters[2];
            if (i == 0) {
              canvasGraphics.setColor(3342434);
              canvasGraphics.fillRect(66, 53 + rowY, 39, 24);
              renderer.drawSprite(79, 53 + rowY + 2, animations[0], 4, 7, 0);
            } else if (i == 10) {
              canvasGraphics.setColor(3342434);
              canvasGraphics.fillRect(66, 53 + rowY, 39, 24);
              renderer.drawSprite(76, 53 + rowY + 4, animations[0], 4, 8, 0);
              if (i == counters[4]) {
                canvasGraphics.setColor(10031513);
                canvasGraphics.fillRect(0, 35 + rowY, 130, 15);
                drawString("SUPER!!", 1, 2, 65, 35 + rowY, 17);
              }
            } else if ((i & 1) == 0) {
              canvasGraphics.setColor(3342434);
              canvasGraphics.fillRect(66, 53 + rowY, 39, 24);
              switch (byteBuffer[i]) {
                case 1:
                  renderer.drawSprite(66, 53 + rowY, animations[0], 4, 3, 0);
                  renderer.drawSprite(66, 69 + rowY, animations[0], 4, 0, 0);
                  break;
                case 2:
                  renderer.drawSprite(66, 53 + rowY, animations[0], 4, 3, 0);
                  break;
                case 4:
                  renderer.drawSprite(66, 53 + rowY, animations[0], 4, 6, 0);
                  break;
                case 5:
                  renderer.drawSprite(66, 53 + rowY, animations[0], 4, 5, 0);
                  break;
                case 6:
                  renderer.drawSprite(66, 53 + rowY, animations[0], 4, 4, 0);
                  break;
                default:
                  break;
              }
            } else {
              // Odd row i shows opponent i >> 1, shifted by one, except that row 1 shows whichever
              // of characters 0 and 1 the player did not pick. For example, row 5 gives 2, which
              // becomes 3.
              int opponent = i >> 1;
              if (opponent == 0) {
                opponent = cursorIndex == 0 ? 1 : 0;
              } else {
                opponent++;
              }
              // Only the focused odd step, once scrolling has stopped, gets the framed box with
              // the opponent's portrait and name. Other rows show a placeholder sprite while their
              // value is 0, and an extra marker when it is 4.
              if (i == counters[4] && counters[3] == 0) {
                canvasGraphics.setColor(9897358);
                canvasGraphics.drawRect(10, 65 - counters[1] / 2 - 7, 109, counters[1] + 8 + 14 - 1);
                canvasGraphics.setColor(13762750);
                canvasGraphics.fillRect(11, 65 - counters[1] / 2 - 7 + 1, 108, counters[1] + 8 + 14 - 2);
                canvasGraphics.setColor(0);
                canvasGraphics.drawLine(9, 65 - counters[1] / 2 - 7 + 6, 9,
                        65 - counters[1] / 2 - 7 + counters[1] + 8 + 14);
                canvasGraphics.drawLine(10, 65 - counters[1] / 2 - 7 + counters[1] + 8 + 14,
                        114, 65 - counters[1] / 2 - 7 + counters[1] + 8 + 14);
                renderer.drawSprite(65, 65, animations[0], 4, 12, 0);
                renderer.drawSprite(105 - counters[0], 65 - counters[1] / 2 + rowY, animations[1], 12, 0 + opponent, 0);
                drawBytes(textData[157 + opponent], 0, 0, 105 - counters[0] / 2, 65 + counters[1] / 2 + 3, 17);
              } else {
                if (byteBuffer[i] == 0) {
                  renderer.drawSprite(85 - counters[0] / 2, 65 - counters[1] / 2 + rowY, animations[0], 4, 11, 0);
                } else {
                  renderer.drawSprite(85 - counters[0] / 2, 65 - counters[1] / 2 + rowY, animations[1], 12,
                          0 + opponent, 0);
                }
                if (byteBuffer[i] == 4) {
                  renderer.drawSprite(85 - counters[0] / 2, 65 - counters[1] / 2 + rowY, animations[0], 4, 1, 0);
                }
              }
            }
          }
          renderer.drawSprite(counters[5] == 0 ? 45 - counters[0] / 2 : 25, 65 - counters[1] / 2, animations[1], 12,
                  0 + cursorIndex, 0);
          if (counters[5] == 1 && counters[3] == 0) {
            drawString(lastLabel, 0, 0, 65 + counters[0] / 2 - 40, 65 + counters[1] / 2 + 3, 17);
          }
          // Message 120 uses a 30 px box and every other message a 50 px box, both centred at y
          // 65.
          if (counters[6] >= 0 && counters[6] != 120) {
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 40, 130, 50);
            canvasGraphics.setColor(16777215);
            canvasGraphics.drawRect(-1, 40, 132, 50);
            drawBytes(wrapText(textData[counters[6]], 0, 114, 34), 0, 0, 65, 65, 3);
          }
          if (counters[6] == 120) {
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 50, 130, 30);
            canvasGraphics.setColor(16777215);
            canvasGraphics.drawRect(-1, 50, 132, 30);
            drawBytes(wrapText(textData[counters[6]], 0, 114, 34), 0, 0, 65, 65, 3);
          }
          drawString("ZP\u00d4T", 0, 0, 128, 117, 10);
          if (counters[4] != 10) {
            drawString("OK", 0, 0, 2, 117, 6);
          }
        }
        // The divider and footer strip are redrawn every tick, whether or not a repaint was
        // requested.
        canvasGraphics.setColor(0);
        canvasGraphics.drawLine(0, 9, 130, 9);
        canvasGraphics.setClip(0, 119, 130, 11);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 119, 130, 11);
        drawFooterBar(0, 122, 130, 9, 20);
        canvasGraphics.setColor(16654818);
        canvasGraphics.drawLine(0, 117, 130, 117);
        break;

      case 52:
        gameState = 56;
        // Outside mode 4, the opponent is taken from the ladder step with the same mapping used in
        // state 51. For example, step 3 gives index 1, which becomes character 2 and cardValues[1]
        // = opponentTiers[2] = 3. Steps 5 and 7 also copy that value into cardValues[0].
        if ((frameCounter & 7) != 4) {
          colors[1] = (counters[4] - 1) / 2;
          arrowIndex = colors[1];
          if (colors[1] == 0) {
            colors[1] = colors[0] == 0 ? 1 : 0;
          } else {
            colors[1]++;
          }
          cardValues[1] = opponentTiers[colors[1]];
          if (counters[4] == 5 || counters[4] == 7) {
            cardValues[0] = cardValues[1];
          }
        }
        break;

      case 53:
        // States 53 and 54 show the player-count menu through drawLoadBar2 and move on to state 55
        // once it reports a choice.
        buttonState = 0;
        drawLoadBar2(4, 73, 77, 82, true);
        gameState = 54;
        break;

      case 54:
        if (activeFlag) {
          drawLoadBar2(4, 73, 77, 82, true);
        }
        if (drawLoadBar2(4, 73, 77, 82, false)) {
          gameState = 55;
        }
        drawAnimation();
        animateArrows();
        drawSoftKeys(3);
        break;

      case 55:
        // Back returns to the mode menu. Otherwise the choice goes into bits 3–4; for example,
        // entry 2 gives 2 | 2 << 3 = 18. Selection then starts again from player 0.
        if (buttonState < 0) {
          buttonState = 0;
          gameState = 47;
          break;
        }
        activeBowler = 0;
        frameCounter = 2;
        frameCounter = frameCounter & 0xffe7 | (buttonState & 3) << 3;
        gameState = 34;
        break;

      default:
        break;
    }
    // Clears the repaint request after every completed state. The early returns above skip this
    // line.
    activeFlag = false;
  }

}
