/*
 * Draws the screens of a 130 by 130 pixel game through the shared static canvasGraphics: a
 * selection card, detail and shop panels with amount and price boxes, a curved pseudo-3D road with
 * track objects on it, a gauge, blinking arrow signs and a load bar. The road path is
 * setLevelParams to pick projection constants, then drawRoadScene, which sets horizonX,
 * areaHeight, roadHeight, roadDepth and curveFactor, then drawWorld, whose projectPoint calls read
 * those fields, so the road must be drawn first in a frame. Blinking highlights share subColor,
 * which each sign method advances modulo 12 when needAnim and needFull are both set. countBadges
 * turns cash and medalCount into bits of medalFlags and greenOption.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
  int subString = 0;
  int gameMode = 0;
  /**
   * Indices read here: 3 is the load screen image, 5 the road image cut into strips, 6 the
   * background drawn with its bottom at the horizon.
   */
  static Image[] sprites = null;
  static String[] playerNames;
  static int[] characterIds;
  int medalCount;
  public static Graphics mainGraphics;
  int counter = 0;
  long lastTime;
  static byte mode = 0;
  static int[] hScores = null;
  static int cash;
  static Renderer renderer;
  static Animation[] animations;

  /** Level points */
  int[] plObjPoints = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};

  /** Cash needed for each of the five money badges */
  int[] multTime = { 20000, 50000, 100000, 175000, 350000 };

  /**
   * Bits 2*co and 2*co+1 hold the state of money badge co, where 0 means not awarded; bit 0x1000
   * marks the medal-count badge and bit 0x4000 hides the arrow sign in drawGauge.
   */
  static int medalFlags;
  /**
   * Bits 0 to 4 mark awarded money badges and bit 0x40 the medal-count badge; countBadges counts
   * bits 0 to 6.
   */
  static byte greenOption;
  boolean mainMode = false;
  int amount;
  int choice;
  /**
   * drawPrices uses one pair of labels when this is 1 and the other pair for any other value.
   */
  int priceMode = -1;
  int[] itemDescIds = {253, 254, 255, 256};
  int[] plObjNames = { 55, 56, 59, 60, 61 };
  int[] itemPrices = { 4000, 2500, 3000, 4000, 1400, 1400, 1500, 1500, 1500, 1600, 2500, 1250, 1250, 1250 };
  Graphics backBuffer2;
  /**
   * When set, drawRoadScene draws into backBuffer2 53 rows higher, one line per strip, and records
   * its geometry in the saved fields.
   */
  boolean holdExt = false;
  Graphics targetGraphics;
  int savedHorizonX;
  int savedAreaY;
  int savedRoadHeight;
  int savedRoadDepth;
  int savedCurve;
  int curveFactor;
  int horizonX;
  int areaHeight;
  int hudWidth;
  int hudHeight;
  int roadImageWidth;
  int roadHeight;
  int roadDepth;
  int roadImageOffset;
  int inputX = 0;
  /**
   * Scales curveFactor into the horizon shift: with -4 and curveFactor 32, curveOffset =
   * (-128+32)>>6 = -2, so horizonX becomes 67.
   */
  int inputY = -4;
  /**
   * Bottom row of the road: areaHeight is this minus roadDepth.
   */
  int viewHeight = 130;
  int roadSideColor = 0x851202;
  int curveOffset = 0;
  int fovScale;
  int nearZ;
  int farZ;
  int eyeDistance;
  int nearDepth;
  int farDepth;
  int nearLift;
  int farLift;
  int markerSpacing;
  int nearScale;
  int farScale;
  int roadImageShift;
  int projectedX;
  int projectedY;
  /**
   * -1 means unset; drawGauge sets it to 74 on its first call, and gaugeFrameCount is set likewise
   * on first use.
   */
  int gaugeHeight = -1;
  int gaugeFrameCount = -1;
  int gaugeFrame = 0;
  int gaugeFillY;

  /** Outline of the arrow sign */
  static final int[][] arrowPoints =
  {
    {16, 0}, {0, 16}, {16, 32}, {16, 22},
    {40, 22}, {40, 9}, {16, 9}
  };

  /**
   * Groups of seven ints per track object, laid out as drawWorld describes.
   */
  int[] hitBoxes;
  int trackSegment = 2;
  int frameTick = 0;
  int animStep = 0;
  int subColor = 0;
  /**
   * Colour table of at least six entries, read as a triangle wave by subColor.
   */
  int[] fruitCollected;
  int subState;
  static byte[][] textData;
  int stepSize = 1;
  static boolean needAnim = false;
  static boolean needFull = true;
  static byte screenState = 0;
  static Graphics canvasGraphics = null;

  /**
   * With mainMode set and c nonzero, only the footer line is redrawn; its style flips between 0
   * and 1 every four counts of id via bit 2 (id 0 to 3 give 0, 4 to 7 give 1). Otherwise the whole
   * card is drawn, with c choosing the text at 0x7b+c and, when nonzero, two weights 10-c and
   * 12+c, so c=1 offers 9 and 13 LBS.
   */
  void drawCard(int c, int id)
  {
    if (mainMode && c!=0)
    {
      canvasGraphics.setClip(0, 0, 130, 130);
      drawText(textData[0x80], 0, (id&4)==0 ? 0 : 1, 65, 102, 3);
      return;
    }
    // card background
    canvasGraphics.setClip(-1, 16, 132, 96);
    canvasGraphics.setColor(0x000000);
    canvasGraphics.fillRect(-1, 16, 131, 95);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(-1, 16, 131, 95);
    // card image
    canvasGraphics.setClip(10, 9, 24, 24);
    // The 24 by 24 clip crops frame characterIds[0] to the box outlined next.
    renderer.drawSprite(11, 10, animations[1], 12, characterIds[0], 0);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(10, 9, 23, 23);
    canvasGraphics.setClip(0, 0, 130, 130);
    // player name, or the character's default name
    if (playerNames[0]!=null && playerNames[0]!="UNASSIGNED")
    	drawText(playerNames[0], 0, 0, 38, 27, 6);
    else
    drawText(textData[0x9d + characterIds[0]], 0, 0, 38, 27, 6);
    drawText(textData[0x74], 0, 1, 65, 40, 3);
    drawText(textData[0x7b + c], 0, 0, 65, 54, 3);

    if (c==0)
    {
      drawText(wrapText(textData[0x81], 0, 121, 30), 0, 0, 64, 88, 17);
      renderer.drawSprite(64, 79, animations[0], 4, 9, 0);
    }
    else
    {
      // weight options
      renderer.drawSprite(34, 72, animations[5], 8, 10-c, 0);
      renderer.drawSprite(94, 72, animations[5], 8, 12+c, 0);
      drawText((10-c)+" LBS", 0, 0, 34, 93, 33);
      drawText((12+c)+" LBS", 0, 0, 94, 93, 33);
      drawText(textData[0x80], 0, (id&4)==0 ? 0 : 1, 65, 102, 3);
    }
  }

  /**
   * Values of n below 0xff select the text at 0x5c+n; 0xff and above fall back to the text at
   * 0x52.
   */
  void drawDetailPanel(int n)
  {
    // card background
    canvasGraphics.setClip(0, 40, 131, 51);
    canvasGraphics.setColor(0x000000);
    canvasGraphics.fillRect(0, 40, 130, 50);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(-1, 40, 131, 50);
    // card image
    canvasGraphics.setClip(6, 28, 23, 23);
    renderer.drawSprite(6, 28, animations[1], 12, 6, 0);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(6, 28, 22, 22);
    canvasGraphics.setClip(0, 0, 130, 130);
    renderer.drawSprite(36, 43, animations[0], 4, 10, 0);
    drawText(textData[0x69], 0, 0, 65, 64, 33);
    if (n<0xff)
      drawText(textData[0x5c+n], 0, 1, 65, 66, 17);
    else
      drawText(textData[0x52], 0, 1, 65, 66, 17);
  }

  /**
   * Awards the badges that have been earned and counts the awarded ones.
   */
  int countBadges()
  {
    int c=0;
    // Thresholds rise, so the loop stops at the first one above cash: with cash 120000 only badges
    // 0 to 2 are checked.
    for (int co=0; co<5 && multTime[co]<=cash; co++)
    {
      // Only a pair still at 0 is awarded, so a badge already marked is not set again.
      if ((medalFlags&(3<<(co*2)))==(0<<(co*2)))
      {
        medalFlags=(short)((medalFlags&(~(3<<(co*2))))|(1<<(co*2)));
        greenOption |= 1<<co;
      }
    }
    // Checked only in modes 0 and 1.
    if ((medalFlags&0x00001000)==0 && (gameMode&7)<2)
    {
      // The medal-count badge needs at least nine medals; bit 0x1000 keeps it from being awarded
      // twice.
      if (medalCount>=9)
      {
        greenOption |= 0x40;
        medalFlags |= 0x00001000;
      }
    }
    // Counts set bits 0 to 6, so the result lies between 0 and 7.
    for (int j=0; j<7; j++)
      c += (greenOption>>j)&1;
    return c;
  }

  void drawStationPanel(int hole)
  {
    // A negative hole redraws only the two-option box at 85,74; any other value draws the full
    // panel.
    if (hole<0)
    {
      canvasGraphics.setClip(85, 74, 42, 15);
      canvasGraphics.setColor(0x000000);
      canvasGraphics.fillRect(85, 74, 42, 15);
      // highlight the selected option
      if (subColor<6)
        canvasGraphics.setColor(fruitCollected[subColor]);
      else
        canvasGraphics.setColor(fruitCollected[11-subColor]);
      // A bar under the first option at row 80 when subState is 0, otherwise under the second at
      // row 88; subColor 0 to 5 reads colours 0 to 5 and 6 to 11 reads 5 down to 0.
      if (subState==0)
        canvasGraphics.fillRect(87, 80, 40, 3);
      else
        canvasGraphics.fillRect(87, 88, 40, 3);
      drawText(textData[0x101], 0, 0, 107, 78, 17);
      drawText(textData[0x102], 0, 0, 107, 86, 17);
    }
    else
    {
      // panel background
      canvasGraphics.setClip(0, 44, 130, 54);
      canvasGraphics.setColor(0x000000);
      canvasGraphics.fillRect(0, 44, 130, 54);
      canvasGraphics.setColor(0xFFFFFF);
      canvasGraphics.drawRect(-1, 44, 132, 53);
      drawText(textData[0xfc], 0, 0, 3, 53, 20);
      // choice is capped at 3, so all choices from 3 up share one description.
      drawText(wrapText(textData[itemDescIds[Math.min(choice, 3)]], 0, 93, 38), 0, 0, 3, 61, 20);
      if (choice>=3)
        drawText(new String(textData[itemTable[plObjNames[choice-3]*6+3]]), 0, 1, 43, 81, 17);
      canvasGraphics.setClip(0, 0, 130, 130);
      // balance
      canvasGraphics.setColor(0x000000);
      canvasGraphics.fillRect(0, 98, 130, 9);
      canvasGraphics.setColor(0xFFFFFF);
      canvasGraphics.drawLine(0, 107, 130, 107);
      drawText(new String(textData[0x1d])+"$ "+cash, 0, 1, 65, 99, 17);
      // highlight the selected option
      if (subColor<6)
        canvasGraphics.setColor(fruitCollected[subColor]);
      else
        canvasGraphics.setColor(fruitCollected[11-subColor]);
      if (subState==0)
        canvasGraphics.fillRect(87, 80, 40, 3);
      else
        canvasGraphics.fillRect(87, 88, 40, 3);
      drawText(textData[0x101], 0, 0, 107, 78, 17);
      drawText(textData[0x102], 0, 0, 107, 86, 17);
      // selected item image
      canvasGraphics.setClip(99, 40, 23, 23);
      // Choice 0 shows the character frame characterIds[1]; any other choice shows frame 6.
      renderer.drawSprite(100, 41, animations[1], 12, (choice==0) ? characterIds[1] : 6, 0);
      canvasGraphics.setColor(0xFFFFFF);
      canvasGraphics.drawRect(99, 40, 22, 22);
      canvasGraphics.setClip(0, 0, 130, 130);
    }
  }

  void drawBalance()
  {
    // panel background
    canvasGraphics.setClip(0, 44, 130, 54);
    canvasGraphics.setColor(0x000000);
    canvasGraphics.fillRect(0, 44, 130, 54);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(-1, 44, 132, 53);
    // amount selector
    drawText(textData[0x103], 0, 0, 49, 53, 17);
    drawText("<", 0, 0, 31, 68, 24);
    drawText(">", 0, 0, 67, 68, 20);
    drawText("$"+amount, 0, 1, 49, 68, 17);
    // selected item image
    canvasGraphics.setClip(99, 40, 23, 23);
    renderer.drawSprite(100, 41, animations[1], 12, (choice==0) ? characterIds[1] : 6, 0);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(99, 40, 22, 22);
    canvasGraphics.setClip(0, 0, 130, 130);
  }

  void drawPrices()
  {
    // panel background
    canvasGraphics.setClip(0, 44, 130, 54);
    canvasGraphics.setColor(0x000000);
    canvasGraphics.fillRect(0, 44, 130, 54);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(-1, 44, 132, 53);
    // costs
    if (priceMode==1)
    {
      drawText(textData[0x104], 0, 0, 49, 53, 17);
      drawText(textData[0x106], 0, 0, 82, 73, 24);
    }
    else
    {
      drawText(textData[0x105], 0, 0, 65, 53, 17);
      drawText(textData[0x107], 0, 0, 82, 73, 24);
    }
    // Choices 0 to 2 show their own price; any larger choice shows itemPrices[3], 4000.
    drawText("$"+itemPrices[(choice<3) ? choice : 3], 0, 1, 84, 73, 20);
    canvasGraphics.setClip(0, 0, 130, 130);
  }

  /**
   * Draws the road image line by line, bent by the current curve, into the current clip.
   * @param ly track position used for the curve
   * @param uy number of image lines cut from the top of the road
   * @param ux base height of each drawn strip
   */
  void drawRoadScene(int ly, int uy, int ux)
  {
    // The back buffer sits 53 rows higher, so clip rows are moved into its coordinates.
    int shift;
    if (holdExt)
    {
      // draw into the back buffer, shifted up
      shift=-53;
      targetGraphics=backBuffer2;
    }
    else
    {
      shift=0;
      targetGraphics=canvasGraphics;
    }
    // get screen data from clipping region
    int clipX = canvasGraphics.getClipX();
    int clipY = canvasGraphics.getClipY() + shift;
    int clipWidth = canvasGraphics.getClipWidth();
    int clipHeight = canvasGraphics.getClipHeight();
    roadImageWidth = sprites[5].getWidth();
    roadImageOffset = roadImageShift;
    // roadImageShift rows are cut from the top of the road image; uy more rows are dropped from
    // what reaches the screen.
    roadHeight = sprites[5].getHeight() - roadImageOffset;
    roadDepth = roadHeight - uy;
    // Taken before roadDepth is clamped and kept at least 1 so the lineStep division never divides
    // by zero.
    int halfDepth = roadDepth > 1 ? roadDepth / 2 : 1;
    if (roadDepth <= 0)
      roadDepth = 1;
    horizonX = 65;
    // Places the road so it ends at viewHeight.
    areaHeight = viewHeight - roadDepth + shift;
    // Horizontal drift per image line in 1/64 pixel: ly 10, inputX 0, roadHeight 65 gives 640/80 =
    // 8.
    curveFactor = (ly - inputX << 6) / (roadHeight + 15);
    // Adding 32 before the shift rounds the 1/64 value to whole pixels.
    curveOffset = inputY * curveFactor + 32 >> 6;
    horizonX -= curveOffset;
    if (horizonX - 18 < 0)
      horizonX = 18;
    int firstLine = 0;
    // Skips image lines that would land above row 0 when the road is taller than viewHeight.
    if (viewHeight < roadDepth)
      firstLine = roadDepth - viewHeight;
    // Strip height: with ux 1, roadDepth 60 and firstLine 0 it is 60/30 = 2 rows per strip.
    int lineStep = ux * (roadDepth - firstLine) / halfDepth;
    if (lineStep <= 0)
      lineStep = 1;
    if (holdExt)
      lineStep = 1;
    int lineX = 0;
    int lastLine = roadDepth;
    // Stops at the clip bottom and starts one line above the clip top, so only strips touching the
    // clip are drawn.
    if (roadDepth >= clipY + clipHeight - areaHeight)
      lastLine = clipY + clipHeight - areaHeight;
    if (firstLine <= clipY - areaHeight)
      firstLine = clipY - areaHeight - 1;
    targetGraphics.setColor(roadSideColor);
    if (holdExt)
    {
      // Kept in canvas coordinates with the 9-row back buffer offset so the geometry can be
      // rebuilt later.
      savedAreaY = areaHeight - shift + 9;
      savedHorizonX = horizonX;
      savedRoadHeight = roadHeight;
      savedRoadDepth = roadDepth;
      savedCurve = curveFactor;
    }
    int line;
    for (line = firstLine; line < lastLine; line += lineStep)
    {
      int y;
      if (holdExt)
        y = areaHeight + line + 9;
      else
        y = areaHeight + line;
      int height = lineStep;
      int srcLine = line * roadHeight / roadDepth;
      lineX = horizonX + (srcLine * curveFactor + 32 >> 6);
      // Trims strips that cross the clip top or bottom so nothing outside the caller's clip is
      // touched.
      if (y <= clipY)
      {
        height -= clipY - y;
        y = clipY;
      }
      if (y + height > clipY + clipHeight)
        height -= y + height - (clipY + clipHeight);
      targetGraphics.setClip(clipX, y, clipWidth, height);
      if (holdExt)
        targetGraphics.drawImage(sprites[5], lineX, areaHeight + 9 + line - (roadImageOffset + srcLine), Graphics.TOP|Graphics.HCENTER);
      else
        targetGraphics.drawImage(sprites[5], lineX, areaHeight + line - (roadImageOffset + srcLine), Graphics.TOP|Graphics.HCENTER);
      // fill the roadside next to the strip
      if (lineX - roadImageWidth / 2 > 0)
        targetGraphics.fillRect(0, areaHeight + line, lineX - roadImageWidth / 2, height);
      else if (lineX + roadImageWidth / 2 < 130)
        targetGraphics.fillRect(lineX + roadImageWidth / 2, areaHeight + line, 130 - lineX + roadImageWidth / 2, height);
    }
    // Records the last strip's centre and a row just below it for later use.
    hudWidth = lineX;
    hudHeight = areaHeight + line + lineStep - 3;
    if (ly <= 5 && ly >= -5 || screenState < 84) { }
    // Restores the caller's clip in canvas coordinates.
    canvasGraphics.setClip(clipX, clipY - shift, clipWidth, clipHeight);
  }

  void setLevelParams(int gameMode)
  {
    // Mode 0 spans z 0 to 1820 with the whole image; any other mode spans z 1700 to 1946 and cuts
    // 17 rows from the image top.
    if (gameMode==0)
    {
      fovScale = 53;
      nearZ = 0;
      farZ = 1820;
      eyeDistance = 1820;
      nearDepth = 11;
      farDepth = 47;
      nearLift = 6;
      farLift = 1;
      markerSpacing = 17;
      nearScale = 345;
      farScale = 1474;
      roadImageShift = 0;
    }
    else
    {
      fovScale = 53;
      nearZ = 1700;
      farZ = 1946;
      eyeDistance = 246;
      nearDepth = 25;
      farDepth = 48;
      nearLift = 6;
      farLift = 1;
      markerSpacing = 2;
      nearScale = 84;
      farScale = 161;
      roadImageShift = 17;
    }
  }

  /**
   * Projects a track point to the screen into projectedX and projectedY.
   */
  void projectPoint(int drawx, int drawz, int width)
  {
    // position between the near and far plane, in 1/64
    int panx = (drawz - nearZ << 6) / (farZ - nearZ);

    int clockz = nearScale + (panx * (farScale - nearScale) + 32 >> 6);
    int depth;
    // A zero scale would divide by zero, so farDepth is used instead.
    if (clockz==0)
      depth = farDepth;
    else
      depth = nearDepth * farDepth * eyeDistance / ((nearDepth + farDepth) * clockz);

    // Uses roadDepth and areaHeight left by the last drawRoadScene; depth 17 in mode 0 lands a
    // sixth of the way down the road.
    int lineY = roadDepth * (depth - nearDepth) / (farDepth - nearDepth);
    projectedY = areaHeight + lineY;
    // The same image line the road strips used, so objects follow the road's curve.
    int srcLine = roadHeight * (depth - nearDepth) / (farDepth - nearDepth);
    // Sideways offset grows with depth and is scaled by fovScale in 1/64 pixel.
    int offsetX = (drawx * depth << 6) / fovScale;
    projectedX = horizonX + (srcLine * curveFactor + offsetX + 32 >> 6);

    int scaleDelta = clockz - nearScale;
    // Raises the point by width times a lift sliding from nearLift at nearScale to farLift at
    // farScale.
    projectedY -= width * (nearLift + (farLift - nearLift) * scaleDelta / (farScale - nearScale));
  }

  void drawGauge(int off, boolean quitter, boolean insuf)
  {
    if (gaugeHeight<0)
    {
      renderer.setAnimation(animations[3]);
      renderer.setFrame(0);
      gaugeHeight = 74;
    }
    // With quitter set and off from 58 to 64, an animated frame replaces the fill; screenState 73
    // holds it on frame 5.
    if (quitter && off<=64 && off>57)
    {
      if (gaugeFrameCount<0)
      {
        renderer.setAnimation(animations[3]);
        renderer.setFrame(2);
        gaugeFrameCount = renderer.getFrameCount() - 1;
      }
      canvasGraphics.setClip(0, 0, 130, 130);
      if (needAnim)
      {
        gaugeFrame++;
        // The cycle wraps below gaugeFrameCount, which is one less than the frame count.
        if (gaugeFrame >= gaugeFrameCount)
          gaugeFrame = 0;
      }
      if (screenState==73)
        gaugeFrame = 5;
      renderer.drawSprite(5, 36, animations[3], 14, 2, gaugeFrame);
    }
    else
    {
      // empty part of the gauge
      if (insuf && needFull)
        canvasGraphics.setClip(5, 36, 130, gaugeHeight);
      else
        canvasGraphics.setClip(5, 36, 130, gaugeHeight - off);
      renderer.drawSprite(5, 36, animations[3], 14, 0, 0);
      // filled part of the gauge
      if (!insuf || !needFull || off >= 65)
      {
        gaugeFillY = 36 + gaugeHeight - off;
        canvasGraphics.setClip(5, 36 + gaugeHeight - off, 130, off);
        renderer.drawSprite(5, 36, animations[3], 14, 1, 0);
      }
    }
    // Shown only in modes 0 and 1.
    if (!quitter && (medalFlags&0x4000)==0 && (gameMode&7)<2 && screenState<72)
    {
      drawLeftSign(20, 33, "5");
    }
  }

  void drawLeftSign(int x, int y, String string)
  {
    canvasGraphics.setClip(0, 0, 130, 130);
    // Each call advances subColor, so several signs in one frame advance it several times.
    if (needAnim & needFull)
    {
      subColor++;
      subColor %= 12;
    }
    if (subColor < 6)
      canvasGraphics.setColor(fruitCollected[subColor]);
    else
      canvasGraphics.setColor(fruitCollected[11 - subColor]);

    // Draw arrow shape using arrowPoints array
    for (int w0 = 0; w0 < 16; w0++)
      canvasGraphics.drawLine(x + w0, y + 16 - w0, x + w0, y + 16 + w0);
    canvasGraphics.fillRect(x + 16, y + 9, 24, 13);
    canvasGraphics.setColor(0xFFFFFF);

    int w0;
    for (w0 = 0; w0 < arrowPoints.length - 1; w0++)
      canvasGraphics.drawLine(x + arrowPoints[w0][0], y + arrowPoints[w0][1], x+arrowPoints[w0+1][0], y+arrowPoints[w0+1][1]);
    canvasGraphics.drawLine(x + arrowPoints[w0][0], y + arrowPoints[w0][1], x + arrowPoints[0][0], y + arrowPoints[0][1]);

    // Text is placed at the body's right end, x+40.
    drawText(string, 1, 2, x + 16 + 24, y + 16, 5);
  }

  void drawRightSign(int x, int y, String string)
  {
    canvasGraphics.setClip(0, 0, 130, 130);
    if (needAnim & needFull)
    {
      subColor++;
      subColor %= 12;
    }
    if (subColor < 6)
      canvasGraphics.setColor(fruitCollected[subColor]);
    else
      canvasGraphics.setColor(fruitCollected[11 - subColor]);

    // Draw mirrored arrow shape using arrowPoints array
    for (int w0 = 0; w0 < 16; w0++)
      canvasGraphics.drawLine(x - w0, y + 16 - w0, x - w0, y + 16 + w0);
    canvasGraphics.fillRect(x - 16 - 24, y + 9, 25, 13);
    canvasGraphics.setColor(0xFFFFFF);

    int w0;
    for (w0 = 0; w0 < arrowPoints.length - 1; w0++)
      canvasGraphics.drawLine(x - arrowPoints[w0][0], y + arrowPoints[w0][1], x - arrowPoints[w0+1][0], y + arrowPoints[w0+1][1]);
    canvasGraphics.drawLine(x - arrowPoints[w0][0], y + arrowPoints[w0][1], x - arrowPoints[0][0], y + arrowPoints[0][1]);

    drawText(string, 1, 2, x - 16 - 24, y + 16, 5);
  }

  void drawLabelBox(int x, int y, String string)
  {
    canvasGraphics.setClip(0, 0, 130, 130);
    if (needAnim & needFull)
    {
      subColor++;
      subColor %= 12;
    }
    if (subColor < 6)
      canvasGraphics.setColor(fruitCollected[subColor]);
    else
      canvasGraphics.setColor(fruitCollected[11 - subColor]);

    // Draw filled rectangle
    canvasGraphics.fillRect(x, y + 9, 40, 13);
    canvasGraphics.setColor(0xFFFFFF);
    canvasGraphics.drawRect(x, y + 9, 40, 13);

    drawText(string, 1, 2, x + 16 + 24, y + 1 + 16, 5);
  }

  void drawWorld(boolean push)
  {
    // The background is bottom-anchored at areaHeight, so rows above its top are cleared to black.
    int k = areaHeight-sprites[6].getHeight();
    if (k>0)
    {
      // clear the area above the background image
      canvasGraphics.setColor(0x000000);
      canvasGraphics.fillRect(0, 0, 130, k);
    }
    canvasGraphics.setClip(0, 0, 130, 130);
    canvasGraphics.drawImage(sprites[6], horizonX, areaHeight, Graphics.HCENTER|Graphics.BOTTOM);
    canvasGraphics.setClip(0, 0, 130, 130);
    // project two points at the near end
    projectPoint(-200, 0, 33);
    // Points at x -200 and -100 give the spacing of 100 units at z 0; the same pair at z 1800
    // gives it at the far end.
    int lastBgX = projectedX, lastBgY = projectedY;
    projectPoint(-100, 0, 33);
    int lastBgX2 = projectedX, lastBgY2 = projectedY;

    int moveX2 = projectedX - lastBgX;

    // and the same two points at the far end
    projectPoint(-200, 1800, 33);
    int tempBgX = projectedX, tempBgY = projectedY;
    projectPoint(-100, 1800, 33);
    int tempBgX2 = projectedX, tempBgY2 = projectedY;
    int moveY2 = projectedX - tempBgX;

    // four lines across the road
    canvasGraphics.setColor(0x000000);
    k = 4;
    // Draws four lines, at x -100, 0, 100 and 200, by stepping both ends by their projected
    // spacing.
    do
    {
      canvasGraphics.drawLine(lastBgX2, lastBgY2, tempBgX2, tempBgY2);
      lastBgX2 += moveX2;
      tempBgX2 += moveY2;
    }
    while (--k > 0);

    // each entry holds 7 values: first and end segment, x, z, lift, animation and frame
    k = hitBoxes.length / 7;
    for (int j = 0; j < k; j++)
    {
      // An object shows while trackSegment is from its first segment up to, not including, its
      // end.
      if (trackSegment >= hitBoxes[j * 7] && trackSegment < hitBoxes[j * 7 + 1])
      {
        if (push)
        {
          if (needAnim & needFull)
            hitBoxes[j * 7 + 6]++;
        }
        projectPoint(hitBoxes[j * 7 + 2], hitBoxes[j * 7 + 3], hitBoxes[j * 7 + 4]);
        // The frame value drawSprite returns is stored back into slot 6.
        hitBoxes[j * 7 + 6] = renderer.drawSprite(projectedX, projectedY, animations[9], 18, hitBoxes[j * 7 + 5], hitBoxes[j * 7 + 6]);
      }
    }
  }

  void drawLoadBar(int done, int total)
  {
    // Below state 56 only rows 121 and 122 of the image are redrawn, then a bar done*130/total
    // wide, centred.
    if (screenState < 56)
    {
      int w = done * 130 / total;
      canvasGraphics.setClip(0, 121, 130, 2);
      canvasGraphics.drawImage(sprites[3], 0, 0, Graphics.TOP | Graphics.LEFT);
      canvasGraphics.setColor(0xFE21E2);
      canvasGraphics.fillRect((130 - w) / 2, 122, w, 1);
      canvasGraphics.setClip(0, 0, 130, 130);
      drawText(textData[0x0A], 0, 0, 65, 114, 17);
    }
    else
    {
      canvasGraphics.setClip(0, 0, 130, 130);
      canvasGraphics.drawImage(sprites[3], 0, 0, Graphics.TOP | Graphics.LEFT);
      canvasGraphics.setClip(0, 0, 130, 130);
      drawText(textData[0x0A], 0, 0, 65, 114, 17);
      int w, y;
      // With subString above 0 the bar shrinks instead: done 1 of 4 gives width 97 starting at
      // column 16.
      if (subString > 0)
        w = (total - done) * 130 / total;
      else
        w = done * 130 / total;
      y = (130 - w) / 2;
      canvasGraphics.setClip(y, 122, w, 1);
      canvasGraphics.setColor(0xFE21E2);
      canvasGraphics.fillRect(y, 122, w, 1);
    }
  }
}
