/*
 * Runs a bowling game's scoring and draws its HUD panels on a MIDP Canvas. scoreThrow takes the
 * standing-pin bitmask before and after a ball, stores the pin count in frameBuffer0, refreshes
 * the running score through frameScore, and moves the bowler's roll slot and standing-pin mask
 * forward. It also gathers up to four bonus events, points and a reaction code for that ball.
 * chooseBowler then reads those slots to pick who throws next and loads that bowler's pins into
 * curFrameTicks, while pickPinSet seeds curFrameTicks from the preset tables. Each draw helper
 * paints through the shared static canvasGraphics on a 130-pixel-wide screen, so that field must
 * be set before any draw call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Nearly every method branches on frameCounter as a bitfield: bits 0-2 are read with & 7, bits 3-4
 * with (& 0x18) >> 3, bits 8-11 with (& 0xF00) >> 8, and pickPinSet writes bits 12-15.
 */
public final class GameCanvas extends Canvas
  implements Runnable, CommandListener
{
  /** Game mode bits: mode (0-2), player count (3-4), sub mode (8-11), variant (12-15). */
  int frameCounter = 0;

  // ------------------------------------------------------------------ stats
  /** Player display names. */
  static String[] playerNames;
  /** Character index per player (portrait frame and default name). */
  static int[] colors;
  /** Index of the bowler currently throwing. */
  static int activeBowler;
  /** Current frame of the active bowler (0..9). */
  int level;
  /** Next roll slot of the active bowler. */
  byte activeCursor;
  public static Graphics screenGraphics;

  // ------------------------------------------------------------------ pin sets
  /** Event table entries to pick pin sets from, per mode group and stage. */
  int[][][] animTable = {
    {
      {
        49, 45, 46
      },
      {
        17, 18, 19
      },
      {
        75, 76
      },
      {
        2, 3, 4, 5
      },
      {
        22, 23, 24
      }
    },
    {
      {
        0, 1
      },
      {
        77, 78
      },
      {
        11, 13
      },
      {
        2, 3
      },
      {
        50, 51
      }
    }
  };
  /** Pin masks to choose from per stage. */
  int[][] rollChoices = {
    {
      10, 36
    },
    {
      7, 200, 800
    },
    {
      516, 17, 66
    },
    {
      138, 292
    },
    {
      784, 208, 274, 148
    }
  };
  /** Preset pin sets. */
  int fixedPinSets[] = {
    34, 266, 68, 108, 578
  };

  /** Base string ids for pin set descriptions. */
  int pinBaseIds[] = {
    135, 138, 141, 148, 151
  };
  // ---------------------------------------------------------------- state fields
  long deadline;
  static byte stateFlag = 0;

  // --------------------------------------------------------------- menu data
  /** High score values. */
  static int highScores[] = null;
  /**
   * Ten names kept parallel to highScores; resetGame fills them from playerNameDefaults.
   */
  static String highScoreNames[] = null;
  /**
   * resetGame needs at least ten entries here; it clears them and then sets entry 1 to 1.
   */
  static byte assign[] = null;
  /**
   * resetGame writes index 10, so this array must have at least eleven entries.
   */
  static byte poolMembership[] = null;
  static int takings[][] = (int[][])null;
  /** Last pool-name confirmed by the player. */
  static String lastLabel = null;
  /** Money available for the shop. */
  static int cash;
  /**
   * Set to 0 by resetPlayers.
   */
  private static int activeFrame;
  static int selectedTileType;
  /**
   * Draws sprites within whatever clip the caller last set on canvasGraphics.
   */
  static Renderer renderer;
  /**
   * Index 1 holds the portrait and icon frames, and index 4 holds the arrow frames used by the
   * panels.
   */
  static Animation animations[];

  /**
   * When set at scoring time, scoreThrow adds event 225 and 200 points; resetPlayers clears it.
   */
  boolean rightPress = false;
  /** Pins still standing, one bit per pin. */
  int curFrameTicks = 1023;
  boolean pressed;
  /**
   * When true, drawPlayerPanel draws an extra divider and the string textData[182] under the
   * panel.
   */
  boolean hasChanged = false;

  // ------------------------------------------------------------- scoring data
  /** Next roll slot per player. */
  int[] speed = new int[4];
  /** Pins standing per player, one bit per pin. */
  int[] bestFrameScore = new int[4];
  /** Consecutive strikes per player. */
  int[] strikeStreaks = new int[4];
  /** Pins knocked down per player and roll slot. */
  static byte[][] frameBuffer0 = new byte[4][28];
  /** Running score per player. */
  static char[] charBuffer = new char[4];

  /**
   * Set by scoreThrow to the number of pins knocked down by the last ball.
   */
  int charWidth;
  /**
   * Reaction code built by scoreThrow; the final switch turns it into an animation offset, and -1
   * means no reaction.
   */
  int charHeight;
  /**
   * Bonus points scoreThrow gathered for the last ball; it starts from 0 on each call.
   */
  int pendingPoints;
  /**
   * textData id of the message for the last ball, or -1 for none.
   */
  int messageIndex;
  /**
   * 0, 1 or 2, set by the share of standing pins the last ball knocked down.
   */
  int outcome;
  /** Events generated during the last throw. */
  int frameEvents[] = new int[4];
  /** Number of events in frameEvents. */
  int numEvents;
  /** Split pin patterns, three masks per entry. */
  int scoreTable[] = {
    9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512
  };
  /**
   * Set to 1 only when the reaction switch takes case 0; otherwise 0.
   */
  int resultFlag;

  /** Default high score names. */
  String playerNameDefaults[] = {
    "ACE", "PIN", "ROLL", "LANE", "SPARE", "HOOK", "KING",
    "BALL", "GUTR", "ALLY"
  };

  // ---------------------------------------------------------------- data
  /** Options purchased bitmask. */
  static int achievementFlags;
  int auxValue;
  /**
   * Set by tryTrickThrow to the matching trick's index plus 3.
   */
  int curBetIndex;
  /**
   * -1 when no side game is running; tryTrickThrow sets it to 0 to start one.
   */
  int phase2 = -1;
  int pFlag = -1;
  /** Set once a special trick throw has been attempted this turn. */
  boolean qFlag = false;
  /** Event table entries that start a trick throw. */
  int tricks[] = {
    55, 56, 59, 60, 61
  };
  /**
   * Held between 0 and 10: a weak ball lowers it, and a first ball of seven or more pins, or
   * reaction code 4, raises it.
   */
  int gravity = 2;
  int tick;
  int stage = 0;
  /**
   * Position in a 12-step cycle; drawFrameMarker runs it forward through colorCycle and then back.
   */
  int animFrame3 = 0;
  /** HUD colour cycle. */
  int colorCycle[];
  /**
   * Byte strings looked up by id, such as 157 plus a character index for default names.
   */
  static byte[][] textData;                 // message / HUD strings
  static Graphics canvasGraphics = null;    // cached screen graphics

  /**
   * Draws one player's 58-pixel band at y: portrait, name, optional cash, three frame slots
   * starting at curFrame, and scroll arrows. It returns curFrame after clamping it to 0..7, so the
   * caller can store the adjusted value.
   */
  int drawPlayerPanel(int i, int y, int curFrame, boolean up, boolean down)
  {
    int sx;
    // panel background
    canvasGraphics.setClip(0, y + 1, 130, 57);
    canvasGraphics.setColor(0);
    canvasGraphics.fillRect(0, y + 1, 130, 57);
    canvasGraphics.setColor(10031513);
    canvasGraphics.fillRect(0, y + 8 + 10, 130, 21);
    canvasGraphics.setClip(0, 0, 130, 130);
    canvasGraphics.setColor(16777215);
    canvasGraphics.drawLine(0, y, 130, y);
    canvasGraphics.drawLine(0, y + 57 + 1, 130, y + 57 + 1);
    // player type icon
    canvasGraphics.setClip(12, 7 + y, 24, 23);
    renderer.drawSprite(12, 7 + y, animations[1], 12, 0 + colors[i], 0);
    canvasGraphics.setClip(0, y, 130, 58);
    // A null or placeholder name falls back to the character's default name string at 157 +
    // colors[i].
    if (playerNames[i] != null && playerNames[i] != "UNASSIGNED")
    {
      drawString(playerNames[i], 0, 0, 23, 31 + y, 17);
    } else
    {
      drawBytes(textData[157 + colors[i]], 0, 0, 23, 31 + y, 17);
    }

    // Cash is shown only on player 0's panel, and only when bits 3-4 of frameCounter are 0.
    if (i == 0 && ((frameCounter & 0x00000018) >> 3) == 0)
    {
      drawString((new StringBuffer(String.valueOf(new String(textData[29])))).append("$ ").
        append(cash).toString(), 0, 1, 65, 29 + y + 12, 17);
    }
    if (hasChanged)
    {
      canvasGraphics.setColor(16777215);
      canvasGraphics.drawLine(0, 29 + y + 20, 130, 29 + y + 20);
      canvasGraphics.setClip(0, 0, 130, 130);
      drawBytes(textData[182], 0, 0, 65, 29 + y + 22, 17);
    }
    // Clamping to 0..7 keeps the three visible slots inside frames 0..9; for example, curFrame 9
    // becomes 7 and shows frames 7, 8 and 9.
    if (curFrame < 0)
    {
      curFrame = 0;
    }
    if (curFrame > 7)
    {
      curFrame = 7;
    }
    sx = 55;
    // drawSlot returns the width it used, so sx moves right and ends just past the last slot
    // drawn.
    for (int i1 = curFrame; i1 < curFrame + 3; i1++)
    {
      sx += drawSlot(sx, y + 10, i, i1);
    }

    // The left arrow means earlier frames are hidden; the right arrow at sx + 3 means later frames
    // are hidden.
    if (curFrame > 0)
    {
      renderer.drawSprite(52, y + 10 + 8 + 10, animations[4], 16, 4, 0);
    }
    if (curFrame < 7)
    {
      renderer.drawSprite(sx + 3, y + 10 + 8 + 10, animations[4], 16, 5, 0);
    }
    if (up && i > 0)
    {
      renderer.drawSprite(65, y + 8, animations[4], 16, 2, 0);
    }
    // The down arrow appears when another panel follows: i is below the highest index held in bits
    // 3-4, or mode 2 with those bits at 0 shows a second panel for player 1.
    if (down && (i < (frameCounter & 0x00000018) >> 3 || (frameCounter & 7) == 2 && ((frameCounter & 0x00000018) >> 3) == 0 && i < 1))
    {
      renderer.drawSprite(65, (y + 57) - 8, animations[4], 16, 3, 0);
    }
    return curFrame;
  }

  // ------------------------------------------------------------------ scoring
  /** Resets per-player score arrays and turn state. */
  void resetPlayers()
  {
    for (int i = 0; i < 4; i++)
    {
      speed[i] = 0;
      // 1023 sets all ten low bits, which is a full rack.
      bestFrameScore[i] = 1023;
      charBuffer[i] = 0;
      for (int j = 0; j < 28; j++)
      {
        frameBuffer0[i][j] = 0;
      }
      strikeStreaks[i] = 0;
    }
    phase2 = -1;
    pFlag = -1;
    qFlag = false;
    activeFrame = 0;
    activeBowler = 0;
    activeCursor = 0;
    level = 0;
    rightPress = false;
    numEvents = 0;
    cMIDlet.turnState = 0;
    // -1 means no reaction is pending.
    charHeight = -1;
    pendingPoints = 0;
  }

  /** Chooses which bowler is currently throwing. */
  void chooseBowler()
  {
    // Two-bowler case: mode 1, or mode 2 with bits 3-4 at 0. Bowler 1 throws when bowler 0 is a
    // whole frame ahead (slot / 2), except at slots 20 and 22, where bowler 0 keeps rolling the
    // tenth-frame bonus balls. For example, slots {2, 0} compare frames 1 > 0, so bowler 1 throws.
    if ((frameCounter & 7) == 2 && ((frameCounter & 0x00000018) >> 3) == 0 || (frameCounter & 7) == 1)
    {
      if (speed[0] / 2 > speed[1] / 2 && speed[0] != 20 && speed[0] != 22)
      {
        activeBowler = 1;
      } else
      {
        activeBowler = 0;
      }
    } else if ((frameCounter & 7) == 2)
    {
      int frame = 0;
      // Scanning down from the highest index lets lower indices overwrite higher ones, so the
      // lowest-numbered bowler behind bowler 0 wins. For example, with slots {4, 4, 2}, bowler 2
      // is chosen; with nobody behind, bowler 0 throws.
      for (int i = (frameCounter & 0x00000018) >> 3; i >= 1; i--)
      {
        if (speed[i] / 2 < speed[0] / 2 && speed[0] != 20 && speed[0] != 22)
        {
          frame = i;
        }
      }

      activeBowler = frame;
    } else
    {
      activeBowler = 0;
    }
    activeCursor = (byte)speed[activeBowler];
    // Capping at 9 makes the bonus slots 20-24 count as the tenth frame.
    level = activeCursor / 2;
    if (level > 9)
    {
      level = 9;
    }

    curFrameTicks = bestFrameScore[activeBowler];
  }

  /**
   * Returns the total score for a player up to and including the given frame.
   */
  int frameScore(int i, int tmp)
  {
    // Frames past 9 are scored as frame 9. Each frame adds its two slots, a strike adds the next
    // frame's first slot plus either the frame after's first slot (on a double, or when the next
    // frame is frame 9, whose second ball is slot 20) or the next second slot, and a spare adds
    // the next first slot. Example: strike, strike, then 7 gives frame 0 =
    // 10 + 10 + 7 = 27.
    int res = 0;
    // Frame indexes 10 and 11 come from bonus slots, and they reduce to the full total through
    // frame 9.
    if (tmp > 9)
    {
      return frameScore(i, tmp - 1);
    }
    if (tmp > 0)
    {
      res = frameScore(i, tmp - 1);
    }
    if (tmp == 9)
    {
      // The tenth frame keeps its balls in slots 18, 20 and 22, so its value is their plain sum;
      // for example, three strikes add 30.
      return res + frameBuffer0[i][18] + frameBuffer0[i][20] + frameBuffer0[i][22];
    }
    res += frameBuffer0[i][tmp * 2] + frameBuffer0[i][tmp * 2 + 1];
    if (frameBuffer0[i][tmp * 2] == 10)
    {
      res += frameBuffer0[i][(tmp + 1) * 2];
      if (frameBuffer0[i][(tmp + 1) * 2] == 10 || tmp + 1 == 9)
      {
        res += frameBuffer0[i][(tmp + 2) * 2];
      } else
      {
        res += frameBuffer0[i][(tmp + 1) * 2 + 1];
      }
    } else if (frameBuffer0[i][tmp * 2] + frameBuffer0[i][tmp * 2 + 1] == 10)
    {
      res += frameBuffer0[i][(tmp + 1) * 2];
    }
    return res;
  }

  /** Records the result of a throw and picks its bonus events and reaction. */
  void scoreThrow(int bowler, int slot, int prev, int fell)
  {
    numEvents = 0;
    int pinsDown = 0;
    int pinsPrev = 0;
    // pinsPrev counts the bits set in prev, and pinsDown counts the bits that differ between prev
    // and fell.
    for (int i = 0; i < 10; i++)
    {
      int p1 = (prev >> i) & 1;
      if (p1 != 0)
      {
        pinsPrev++;
      }
      if (((prev >> i) & 1) != ((fell >> i) & 1))
      {
        pinsDown++;
      }
    }
    // The thresholds use integer division. With 10 pins standing, 0-3 down gives outcome 0 and 7
    // or more gives 2. With 3 standing, the limits are 0 and 2, so one pin down gives outcome 1.
    if (pinsDown <= 30 * pinsPrev / 100)
    {
      outcome = 0;
      if (gravity > 0)
      {
        gravity--;
      }
    } else if (pinsDown >= 70 * pinsPrev / 100)
    {
      outcome = 2;
    } else
    {
      outcome = 1;
    }

    charWidth = pinsDown;
    charHeight = -1;
    messageIndex = -1;
    pendingPoints = 0;
    // s is the ball within the frame, 0 for the first and 1 for the second.
    int frame = slot / 2;
    int s = slot & 1;
    // A bonus ball at slot 20 after no strike at 18 is a second ball on the same rack.
    if (frame == 10 && frameBuffer0[bowler][18] != 10)
    {
      s = 1;
    }
    // A ball at slot 22 counts as a second ball unless slot 20 was a strike or slots 18 and 20
    // made a spare.
    if (frame == 11 && frameBuffer0[bowler][18] + frameBuffer0[bowler][20] != 10 &&
      frameBuffer0[bowler][20] != 10)
    {
      s = 1;
    }
    frameBuffer0[bowler][slot] = (byte)pinsDown;
    // frameScore caps at frame 9, so bonus slots also update the running total.
    charBuffer[bowler] = (char)frameScore(bowler, frame);
    int nextPins;
    // An even slot with no pins left in curFrameTicks skips the frame's second slot and sets up a
    // full rack.
    if ((slot & 1) == 0 && curFrameTicks == 0 && frame < 12)
    {
      slot += 2;
      nextPins = 1023;
    } else if (frame == 9)
    {
      slot += 2;
      if (frameBuffer0[bowler][18] == 10)
      {
        nextPins = 1023;
      } else
      {
        nextPins = fell;
      }
    } else if (frame == 10)
    {
      slot += 2;
      if (fell == 0)
      {
        nextPins = 1023;
      } else
      {
        nextPins = fell;
      }
      // With no strike at 18 and no spare from 18 + 20, the frame has no third ball, so the slot
      // jumps to 24. For example, 6 then 3 ends here.
      if (frameBuffer0[bowler][18] != 10 &&
        frameBuffer0[bowler][18] + frameBuffer0[bowler][20] != 10)
      {
        slot = 24;
      }
    } else if (frame == 11)
    {
      slot = 24;
      if (fell == 0)
      {
        nextPins = 1023;
      } else
      {
        nextPins = fell;
      }
    } else
    {
      // In frames 0-8 the slot moves up by one, and reaching an even slot means a new frame with a
      // full rack.
      slot++;
      if ((slot & 1) == 0)
      {
        nextPins = 1023;
      } else
      {
        nextPins = fell;
      }
    }
    // chooseBowler reads these saved values to pick and load the next bowler.
    speed[bowler] = slot;
    bestFrameScore[bowler] = nextPins;
    // A ball with no pins down sets message 227. If it ends a streak of three or more, it adds
    // event 218 and 350 points. It returns before any other checks.
    if (pinsDown == 0)
    {
      messageIndex = 227;
      charHeight = -1;
      if (strikeStreaks[bowler] >= 3)
      {
        if (numEvents < 4)
        {
          frameEvents[numEvents++] = 218;
        }
        charHeight = 18;
        pendingPoints += 350;
      }
      // The streak survives a miss only in mode 3 with sub mode 2.
      if ((frameCounter & 7) != 3 || ((frameCounter & 0x00000F00) >> 8) != 2)
      {
        strikeStreaks[bowler] = 0;
      }
      return;
    }
    // Leaving exactly one pin adds event 216 and 650 points. Reaction 1 is used if the frame is
    // now finished (even slot), and reaction 3 if a ball remains.
    if (pinsDown == pinsPrev - 1)
    {
      if (numEvents < 4)
      {
        frameEvents[numEvents++] = 216;
      }
      if ((slot & 1) == 0)
      {
        charHeight = 1;
      } else
      {
        charHeight = 3;
      }
      pendingPoints += 650;
    }
    // eventTable rows hold six ints: ball in frame (-1 for any), required prev mask (-1 for any),
    // exact fell mask, event id, points and reaction code. Every matching row adds its points,
    // even after four events are stored, and the last match sets the reaction.
    for (int i = 0; i < eventTable.length; i += 6)
    {
      if ((eventTable[i] != -1 && s != eventTable[i]) ||
        (eventTable[i + 1] != -1 && eventTable[i + 1] != prev) ||
        fell != eventTable[i + 2])
      {
        continue;
      }
      if (numEvents < 4)
      {
        frameEvents[numEvents++] = eventTable[i + 3];
      }
      charHeight = eventTable[i + 5];
      pendingPoints += eventTable[i + 4];
    }

    if (rightPress)
    {
      if (numEvents < 4)
      {
        frameEvents[numEvents++] = 225;
      }
      pendingPoints += 200;
    }
    if (s == 0)
    {
      // A first ball of seven or more pins raises gravity, up to 10.
      if (pinsDown >= 7 && gravity < 10)
      {
        gravity++;
      }
      if (pinsDown != 10)
      {
        if (strikeStreaks[bowler] >= 3)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 218;
          }
          charHeight = 1;
          pendingPoints += 350;
        }
        if ((frameCounter & 7) != 3 || ((frameCounter & 0x00000F00) >> 8) != 2)
        {
          strikeStreaks[bowler] = 0;
        }
        // Nine pins on a first ball right after a spare frame adds event 219 and 750 points.
        if (pinsDown == 9 && frame > 0 &&
          frameBuffer0[bowler][(frame - 1) * 2] + frameBuffer0[bowler][(frame - 1) * 2 + 1] == 10)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 219;
          }
          charHeight = 1;
          pendingPoints += 750;
        }
        // Each split in scoreTable is three masks. fell must have no pin from the first mask and
        // at least one pin from each of the other two. Only the first matching split counts.
        for (int j = 0; j < scoreTable.length / 3; j++)
        {
          if ((fell & scoreTable[j * 3]) != 0 ||
            (fell & scoreTable[j * 3 + 1]) == 0 ||
            (fell & scoreTable[j * 3 + 2]) == 0)
          {
            continue;
          }
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 226;
          }
          charHeight = 0;
          pendingPoints += 500;
          break;
        }

      } else
      {
        // Strikes in frames 7 and 8 each add 500 points. Streaks of 3 (outside mode 3), 6 and 8
        // add 750, 800 and 850 points.
        strikeStreaks[bowler]++;
        if (frame == 7)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 220;
          }
          charHeight = 2;
          pendingPoints += 500;
        }
        if (frame == 8)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 221;
          }
          charHeight = 2;
          pendingPoints += 500;
        }
        if (strikeStreaks[bowler] == 3 && (frameCounter & 7) != 3)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 222;
          }
          charHeight = 2;
          pendingPoints += 750;
        }
        if (strikeStreaks[bowler] == 6)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 223;
          }
          charHeight = 2;
          pendingPoints += 800;
        }
        if (strikeStreaks[bowler] == 8)
        {
          if (numEvents < 4)
          {
            frameEvents[numEvents++] = 224;
          }
          charHeight = 2;
          pendingPoints += 850;
        }
      }
    }
    resultFlag = 0;
    // Turns the reaction code into an animation offset and a message. Where a random bit is drawn,
    // it picks between two variants.
    switch (charHeight)
    {
      case 0:
        resultFlag = 1;
        if ((cMIDlet.nextRandom() & 1) == 0)
        {
          charHeight = 24;
        } else
        {
          charHeight = 30;
        }
        messageIndex = 230;
        break;

      case 1:
        charHeight = 18;
        if (messageIndex != 227)
        {
          messageIndex = -1;
        }
        break;

      case 2:
        // A third strike in a row, outside mode 3 with sub mode 2, uses message 232 and offset 60
        // instead of the usual strike variants.
        if (strikeStreaks[activeBowler] == 3 && ((frameCounter & 7) != 3 || ((frameCounter & 0x00000F00) >> 8) != 2))
        {
          messageIndex = 232;
          charHeight = 60;
          break;
        }
        if ((cMIDlet.nextRandom() & 1) == 0)
        {
          charHeight = 36;
        } else
        {
          charHeight = 42;
        }
        messageIndex = 228;
        break;

      case 3:
        charHeight = 0;
        messageIndex = -1;
        break;

      // Code 4 comes only from eventTable rows, and it also raises gravity.
      case 4:
        if ((cMIDlet.nextRandom() & 1) == 0)
        {
          charHeight = 6;
        } else
        {
          charHeight = 12;
        }
        messageIndex = 229;
        if (gravity < 10)
        {
          gravity++;
        }
        break;

      default:
        charHeight = -1;
        break;
    }
  }

  /** Checks the trick throw pin sets and possibly starts a side game. */
  boolean tryTrickThrow()
  {
    // Only the first trick whose required prev mask equals the standing pins is considered. When
    // the random check passes, curBetIndex and phase2 start the side game; when it fails, the
    // method returns false without trying later tricks.
    for (int i = 0; i < tricks.length; i++)
    {
      if (eventTable[tricks[i] * 6 + 1] != curFrameTicks)
      {
        continue;
      }
      if (cMIDlet.randomInt(0, 100) > -1)
      {
        curBetIndex = i + 3;
        phase2 = 0;
        return true;
      }
      return false;
    }

    return false;
  }

  void resetGame()
  {
    // Sets default cash, pool state and bitmasks, and fills the high scores with 200, 190, down to
    // 110, all with default names.
    lastLabel = "UNASSIGN";
    selectedTileType = -1;
    cash = 0;
    for (int i = 0; i < 10; i++)
    {
      assign[i] = 0;
      poolMembership[i] = 0;
    }

    assign[1] = 1;
    poolMembership[5] = 2;
    poolMembership[4] = 2;
    poolMembership[6] = 2;
    poolMembership[10] = 0;
    for (int i = 0; i < 10; i++)
    {
      highScores[i] = 200 - 10 * i;
      highScoreNames[i] = playerNameDefaults[i];
    }

    achievementFlags = 0;
  }

  // --------------------------------------------------------------- pin set helpers
  int firstPinGroup()
  {
    // Picks a pin by priority and returns -1 if none stand. Pins 0-2 come first. Next, 5 is
    // returned if pins 8, 9 and 5 stand, then 3 if 6, 7 and 3 stand. After that come pins 3-5,
    // then 7 for the pair 6-7, 8 for the pair 8-9, and finally pins 6-9. For example, mask 808
    // (bits 3, 5, 8 and 9) returns 5, not 3.
    for (int i = 0; i < 3; i++)
    {
      if (((curFrameTicks >> i) & 1) != 0)
      {
        return i;
      }
    }

    if (((curFrameTicks >> 8) & 1) != 0 && ((curFrameTicks >> 9) & 1) != 0 &&
      ((curFrameTicks >> 5) & 1) != 0)
    {
      return 5;
    }
    if (((curFrameTicks >> 6) & 1) != 0 && ((curFrameTicks >> 7) & 1) != 0 &&
      ((curFrameTicks >> 3) & 1) != 0)
    {
      return 3;
    }
    for (int i = 3; i < 6; i++)
    {
      if (((curFrameTicks >> i) & 1) != 0)
      {
        return i;
      }
    }

    if (((curFrameTicks >> 6) & 1) != 0 &&
      ((curFrameTicks >> 7) & 1) != 0)
    {
      return 7;
    }
    if (((curFrameTicks >> 8) & 1) != 0 &&
      ((curFrameTicks >> 9) & 1) != 0)
    {
      return 8;
    }
    for (int i = 6; i < 10; i++)
    {
      if (((curFrameTicks >> i) & 1) != 0)
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Sets player 0's standing pins from mode group f and stage c, where c must be 0..4. For f 0 and
   * 3, a random pick from animTable (group 0 or 1) is saved in bits 12-15, and that eventTable
   * row's fell mask is used, or its prev mask when fell is 0. f 1 picks from rollChoices, f 2 sets
   * a full rack, and f 4 uses fixedPinSets. Any other f keeps the current pins.
   */
  void pickPinSet(int f, int c)
  {
    int i = -1;
    // Clears bits 12-15 before a new pick index is stored there.
    frameCounter = (frameCounter & 0x00000FFF) | (0x0000 << 12);
    switch (f)
    {
      case 0:
      case 3:
        i = cMIDlet.randomInt(0, animTable[f == 0 ? 0 : 1][c].length);
        frameCounter = (frameCounter & 0x00000FFF) | ((i & 15) << 12);
        curFrameTicks = eventTable[animTable[f == 0 ? 0 : 1][c]
          [i] * 6 + 2];
        if (curFrameTicks == 0)
        {
          curFrameTicks = eventTable[animTable[f == 0 ? 0 : 1][c]
            [i] * 6 + 1];
        }
        break;

      case 1:
        i = cMIDlet.randomInt(0, rollChoices[c].length);
        frameCounter = (frameCounter & 0x00000FFF) | ((i & 15) << 12);
        curFrameTicks = rollChoices[c][i];
        break;

      case 2:
        curFrameTicks = 1023;
        break;

      case 4:
        curFrameTicks = fixedPinSets[c];
        break;
    }

    bestFrameScore[0] = curFrameTicks;
  }

  // --------------------------------------------------------------- text helpers
  void drawTextLine(String s, int x, int y, boolean card)
  {
    // Keeps only the low 8 bits of each char, so that drawTextBox can handle the string like
    // textData bytes.
    byte[] b = new byte[s.length()];
    for (int i = 0; i < s.length(); i++)
    {
      b[i] = (byte)s.charAt(i);
    }

    drawTextBox(b, x, y, card);
    b = null;
  }

  void drawTextResource(int id, int scrollY, int frame, boolean b1)
  {
    drawTextBox(textData[id], scrollY, frame, b1);
  }

  /**
   * Draws a dialog band from y 52 to 104 with a framed portrait. When b1 is true, text is at x 10
   * with anchor TOP|LEFT (20) and the portrait is on the left. Otherwise text is centred at x 60
   * with anchor TOP|HCENTER (17) and the portrait is on the right.
   */
  void drawTextBox(byte[] text, int scrollY, int frame, boolean b1)
  {
    canvasGraphics.setClip(0, 52, 130, 53);
    canvasGraphics.setColor(0);
    canvasGraphics.fillRect(0, 52, 130, 53);
    canvasGraphics.setColor(0x00FFFFFF);
    canvasGraphics.drawRect(-1, 52, 132, 52);
    int textX = 10;
    int iconX = 12;
    int anchor = 20;
    if (!b1)
    {
      textX = 60;
      iconX = 108;
      anchor = 17;
    }
    if ((frameCounter & 7) == 1)
    {
      drawBytes(wrapText(text, scrollY, 118, 36), scrollY, 0, textX, 67, anchor);
    } else
    {
      drawBytes(wrapText(text, scrollY, 118, 36), scrollY, 0, textX, 67, anchor);
    }
    // Moves the portrait box to x 6 or 102, with the sprite inset by one pixel inside the 22-pixel
    // frame.
    iconX -= 6;
    canvasGraphics.setClip(iconX, 40, 23, 23);
    renderer.drawSprite(iconX + 1, 41, animations[1], 12, frame, 0);
    canvasGraphics.setColor(0x00FFFFFF);
    canvasGraphics.drawRect(iconX, 40, 22, 22);
    canvasGraphics.setClip(0, 0, 130, 130);
  }

  /**
   * i selects the pinBaseIds group (0..4), and c1 offsets into that group's description strings.
   * With b2 set, groups 0 and 3 draw title textData[134] over text b1. Other groups return at
   * once, leaving only the cleared band.
   */
  void drawStatusPanel(int i, int b1, int c1, boolean b2)
  {
    canvasGraphics.setClip(0, 52, 130, 48);
    canvasGraphics.setColor(0);
    canvasGraphics.fillRect(0, 52, 130, 48);
    canvasGraphics.setColor(0x00FFFFFF);
    canvasGraphics.drawRect(-1, 52, 132, 47);
    if (b2)
    {
      if (i != 0 && i != 3)
      {
        return;
      }
      drawBytes(textData[134], 0, 0, 10, 69, 20);
      drawBytes(wrapText(textData[b1], 0, 90, 35), 0, 1, 10, 77, 20);
    } else
    {
      canvasGraphics.setClip(0, 0, 130, 130);
      if (i != 0 && i != 3)
      {
        drawBytes(wrapText(textData[pinBaseIds[i] + c1], 0, 90, 35), 0, 0, 10, 69, 20);
      } else
      {
        drawBytes(wrapText(textData[b1], 0, 90, 35), 0, 1, 10, 69, 20);
        drawBytes(wrapText(textData[pinBaseIds[i] + c1], 0, 90, 35), 0, 0, 10, 77, 20);
      }
    }
    canvasGraphics.setClip(0, 0, 130, 130);
    renderer.drawSprite(13, 41, animations[1], 12, 6, 0);
    canvasGraphics.setColor(0x00FFFFFF);
    canvasGraphics.drawRect(12, 40, 22, 22);
    canvasGraphics.setClip(0, 0, 130, 130);
  }

  void drawFrameMarker(int mode, int selection, int tick)
  {
    canvasGraphics.setClip(0, 52, 130, 48);
    canvasGraphics.setColor(0);
    canvasGraphics.fillRect(0, 52, 130, 48);
    canvasGraphics.setColor(0x00FFFFFF);
    canvasGraphics.drawRect(-1, 52, 132, 47);
    drawBytes(textData[117], 0, 0, 65, 60, 17);
    // The colour runs forward and then back through colorCycle[0..5]; for example, tick 8 gives
    // step 8 and uses colorCycle[3]. colorCycle therefore needs at least six entries.
    animFrame3 = tick % 12;
    if (animFrame3 < 6)
    {
      canvasGraphics.setColor(colorCycle[animFrame3]);
    } else
    {
      canvasGraphics.setColor(colorCycle[11 - animFrame3]);
    }
    // A bar under option 0 (y 73) or option 1 (y 82) marks the current selection.
    if (selection == 0)
    {
      canvasGraphics.fillRect(51, 73, 28, 3);
    } else
    {
      canvasGraphics.fillRect(51, 82, 28, 3);
    }
    drawBytes(textData[0], 0, 0, 65, 72, 17);
    drawBytes(textData[1], 0, 0, 65, 81, 17);
    canvasGraphics.setClip(12, 40, 23, 23);
    renderer.drawSprite(13, 41, animations[1], 12, 6, 0);
    canvasGraphics.setColor(0x00FFFFFF);
    canvasGraphics.drawRect(12, 40, 22, 22);
    canvasGraphics.setClip(0, 0, 130, 130);
  }
}
