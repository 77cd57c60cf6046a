/*
 * Runs the play screen of a bowling game as a state machine on the static byte gameState, advanced
 * one step per call to updateBowling. Most phases have a setup state that prepares fields and then
 * falls through or hands over to a looping state: aiming (72-73), the player's roll (74-75), a
 * random throw tuned by difficulty (76-82), the pin simulation (83-84), scoring and result display
 * (85-86), the end of the game (87-88), the pause menu (89-91), a score card viewer (92-93) and a
 * help page (94-95). Input arrives as bits in the static pressedKeys and heldKeys, and drawing
 * goes to the static canvasGraphics inside a 130 by 130 area. The int array stateValues is scratch
 * storage whose slots mean different things in each state. Entering state 89 saves the interrupted
 * state in nextState so that choosing row 0 in the menu returns to it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas subclass that is also declared as a Runnable and a CommandListener; the fields below
 * carry game, camera, ball, pin and menu state across successive calls of updateBowling.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Packed mode word: the low three bits pick the mode branch (values 0 to 4 are tested), bits
     * 3-4 give the index of the last player, bits 8-11 a challenge set and bits 12-15 an entry
     * within that set.
     */
    int gameMode = 0;
    /**
     * Read two entries per target: state 76 takes the entry at targetPin * 2 as the lane x it aims
     * at, and subtracts the ball's start x from it to form the aim direction.
     */
    int[] cellOffsets = {0, 1730, -15, 1762, 15, 1762, -30, 1794, 0, 1794, 30, 1794, -45, 1826, -15, 1826, 15, 1826, 45, 1826};
    /**
     * Shared image table: sprites[26] or sprites[27] is drawn as the header portrait according to
     * avatarIndex, sprites[6] is drawn in a small clip during the random roll, and the height of
     * sprites[25] sets the band that stays untouched when the result screen resumes.
     */
    static Image[] sprites = null;
    /**
     * A null entry makes the high score table and the result dialogs fall back to the character
     * name stored at textData[157 + playerCharacters[player]].
     */
    static String[] playerNames;
    static int[] playerCharacters;
    /**
     * Index of the player whose ball is in play; it selects the skill entry, and money, bets and
     * the skip path of state 84 are all gated on it being 0 or 1.
     */
    static int activeBowler;
    int stage;
    /**
     * Ball counter for the game. State 76 reads its low bit as the first ball (0) or second ball
     * (1) of a frame, and stage is derived from it as ballIndex / 2 in challenge play.
     */
    byte ballIndex;
    /**
     * Per-player value that scales drift and spin by (15 - skill) / 10, so skill 5 leaves them
     * unchanged and skill 10 halves them.
     */
    int[] skill;
    /**
     * Narrows the random ranges of state 76 as it grows; for example difficulty 0 gives a roll
     * spread of plus or minus 42 and difficulty 2 a spread of plus or minus 14.
     */
    int difficulty;
    Image flashImage;
    /**
     * Toggled from row 1 of the pause menu; several states test it before calling stopSound.
     */
    static boolean soundOn;
    /**
     * Forces the next repaint of the aiming or rolling states to redraw the whole lane, for
     * example after returning from the pause menu.
     */
    boolean redrawAll = false;
    public static Graphics mainGraphics;
    /**
     * Set when the pause menu is opened from states 84 and 86 so that, on return, the header and
     * scene behind the result are redrawn once and the flag is cleared.
     */
    boolean resumed;
    /**
     * Money per rank for a cleared target: the row is bonusLevel, the column a rank from 0 to 2,
     * and state 85 adds up the ranks not yet earned.
     */
    int[][] bonusPoints = {{500, 800, 1200}, {750, 1250, 1500}, {1000, 1500, 2000}, {1250, 1750, 2500}};
    /**
     * Indexed as [set 0 or other][stage][entry from bits 12-15 of gameMode]; the value times 6 is
     * the start of a six-int record in challengeData, whose slot 3 is a message id and slot 5
     * picks a panel variant.
     */
    int[][][] animTable = {{{49, 45, 46}, {17, 18, 19}, {75, 76}, {2, 3, 4, 5}, {22, 23, 24}},
            {{0, 1}, {77, 78}, {11, 13}, {2, 3}, {50, 51}}};
    /**
     * Track saved when the pause menu opens; -1 means nothing is saved, and state 91 restores it
     * and sets it back to -1.
     */
    int savedMusic = -1;
    boolean savedMusicLoop;
    int tickCount = 0;
    int avatarIndex = 0;
    /**
     * Deadline in milliseconds compared with currentTime or System time to delay skips, end the
     * pin simulation and rotate messages.
     */
    long timer;
    long messageTimer;
    static byte menuState = 0;
    /**
     * Ten scores kept in descending order with highScoreNames alongside; state 87 inserts each
     * player's final total.
     */
    static int[] highScores = null;
    static String[] highScoreNames = null;
    /**
     * Progress per slot: 4 marks a beaten opponent, 1 or 2 an opened slot, and target slots hold 4
     * + (2 - attempt) for their best clear, so 6 is the best.
     */
    static byte[] levelProgress = null;
    static byte[] unlocks = null;
    /**
     * cash persists between games, while winnings collects prizes and bets during one game and is
     * added to cash at the end unless the mode is 3.
     */
    static int cash;
    static int winnings;
    /**
     * State 73 draws the three aim bar segments at y = keyPrefix[i] - 9, that is at 99, 92 and 86.
     */
    int[] keyPrefix = {108, 101, 95};
    static Renderer renderer;
    static Animation[] animations;
    /**
     * Scratch slots reused by every state; a slot set in one state is only meaningful to the
     * states of the same phase.
     */
    int[] stateValues;
    /**
     * Camera offset used by drawLane; state 78 slides cameraX between -53 and 53 while state 83
     * replaces both with a view of the pins.
     */
    int cameraX;
    int cameraY;
    /**
     * Aim direction normalised to length 64, with the x part also multiplied by aimScale; every
     * use divides x by aimScale again.
     */
    int directionX;
    int directionY;
    int animIndex;
    int animFrame;
    /**
     * Throw strength: speed is 900 + power * 600 / 64, sound 185 plays below 64, and above 64 the
     * flash effect builds in state 75.
     */
    int power;
    int spin;
    /**
     * Set in state 76 when the random roll lands in the narrow band above 62 and at most 64.
     */
    boolean perfectAim = false;
    int bonusLevel;
    int attempt;
    boolean skipped;
    /**
     * One bit per pin in the low ten bits; 1023 has all ten set, and state 84 clears bit pin - 1
     * for each pin whose status byte ends up nonzero.
     */
    int pinsStanding = 1023;
    /**
     * Copy of pinsStanding taken in state 83 before the pins fall, so scoreBall can compare the
     * rack before and after the ball.
     */
    int previousPins;
    /**
     * Ball x, y and height; during a roll x and y are held in 1/64 units and rounded back with +
     * 32 >> 6, so y 108800 equals lane position 1700.
     */
    int[] ballPosition;
    /**
     * Per-pin state written by simulatePins; bits 8-15 hold a status byte, and entry 0 reaching 8
     * is what state 84 waits for.
     */
    int[] pinStates;
    int[] ballVelocity;
    /**
     * Per-pin timers, zeroed for all ten pins at the start of each pin simulation.
     */
    int[] pinTimers;
    boolean altOverlay;
    /**
     * Compared with frameOffset in state 82: the overlay clip and scene over it are drawn only
     * while viewTop - frameOffset is below 79.
     */
    int viewTop;
    int frameOffset;
    /**
     * Set to 1 when the player's ball leaves the lane in state 75 and reset to 0 by states 74 and
     * 85.
     */
    int gutterBall;
    boolean overlayMode;
    boolean showMarker;
    int scrollPos = 0;
    boolean entryActive = false;
    boolean scoreboardDirty = false;
    /**
     * Challenge progress: stageProgress[0] is the ball index reached, raised by 2 per cleared
     * stage, and an odd value lets set 2 retry a stage.
     */
    int[] stageProgress = new int[4];
    int[] challengeResults = new int[4];
    /**
     * Per-player ball scores; state 76 reads row 1 to see whether the previous ball scored
     * nothing.
     */
    static byte[][] frameScores = new byte[4][28];
    /**
     * Per-player running totals compared to find winners, settle bets and fill the high score
     * table, and printed after a cast to short.
     */
    static char[] fullText = new char[4];
    /**
     * Result of the last ball: points, the result animation (-1 means pick the avatar pose), money
     * earned, the text id shown and success as 0 or 1.
     */
    int pointsEarned;
    int resultAnim;
    int moneyEarned;
    int resultText;
    int success;
    /**
     * Up to four message ids shown in turn, one per second, under the result in state 86;
     * messageCount says how many are filled.
     */
    int[] messageIds = new int[4];
    int messageCount;
    int[] mask = {9, 64, 950, 131, 72, 820, 17, 202, 804, 261, 218, 544, 33, 478, 512};
    int textOffsetX;
    /**
     * Prize for beating an opponent, indexed by the opponent's character minus one, with character
     * 0 using entry 0.
     */
    int[] prizeMoney = {8000, 25000, 35000, 45000, 80000};
    /**
     * Bit flags: 0x4000 hides the aim hint, and each challenge set owns two bits at position set *
     * 2 that are both set once the set is completed.
     */
    static int achievementFlags;
    boolean bonusShown = false;
    int selectedOption;
    /**
     * Bet state: betType picks the rule, betRound counts balls since the bet (-1 for no bet),
     * betResult is -1 pending, 0 lost or 1 won, and betActive marks the end-of-game bet.
     */
    int betType;
    int betRound = -1;
    int betResult = -1;
    boolean betActive = false;
    /**
     * Stake won or lost for each bet, indexed by betType capped at 3; entry 0 is used for the
     * end-of-game bet.
     */
    int[] foodPriceArray = {4000, 2500, 3000, 4000, 1400, 1400, 1500, 1500, 1500, 1600, 2500, 1250, 1250, 1250};
    boolean pauseFlag = false;
    Image scoreboardImage;
    boolean afterShot = false;
    /**
     * Values restored into overlayX, overlayY, maxCameraY, depthScale and horizon at the start of
     * every pin simulation.
     */
    int defaultOverlayX;
    int defaultOverlayY;
    int defaultMaxCameraY;
    int defaultDepthScale;
    int defaultHorizon;
    int horizon;
    int overlayX;
    int overlayY;
    int maxCameraY;
    int depthScale;
    /**
     * Camera step and speed; both are reset to 0 and -4 after each temporary switch to camera mode
     * 1.
     */
    int cameraStep = 0;
    int cameraSpeed = -4;
    /**
     * Height of the view, set to 121 while the random throw is aimed and 130 for the pin view and
     * game end.
     */
    int viewHeight = 130;
    /**
     * Lane half width: a ball whose |x| passes laneHalfWidth << 6 is in the gutter and is then
     * drawn toward x = plus or minus (laneHalfWidth + 13).
     */
    int laneHalfWidth;
    /**
     * Scale applied to the x part of the aim direction and divided out again when the ball is
     * placed or moved.
     */
    int aimScale;
    /**
     * Output of project: the screen position of the last lane point passed to it.
     */
    int screenX;
    int screenY;
    int scrollIndex = 0;
    int selection;
    int bonusCounter = 0;
    boolean firstAim = true;
    boolean musicLoop;
    int animationTick = 0;
    int currentMusic = -1;
    int colorCycleIndex = 0;
    /**
     * Six colours played forward then backward over a 12-step cycle to pulse the highlighted menu
     * row.
     */
    int[] highlightColors;
    int menuSelection;
    /**
     * inGutter switches the roll states to gutter drawing, clearOnce asks for one extra full
     * redraw, and fadeState controls the black fill under the gutter view.
     */
    boolean inGutter = false;
    boolean clearOnce = false;
    int fadeState = 1;
    /**
     * Text table indexed by message id and passed to drawText.
     */
    static byte[][] textData;
    boolean blinking;
    /**
     * Asks the current state to redraw this frame; it is cleared after the switch unless the state
     * returned early.
     */
    static boolean needsRepaint;
    /**
     * Gates time-based steps: with it false, the states redraw without moving the ball, camera,
     * aim bar or pins.
     */
    static boolean animating = false;
    /**
     * Phase read through sin and cos of 5 * angleBase to give the ball a small circular wobble
     * while the random throw is lined up.
     */
    static int angleBase = 0;
    long lastFrameTime = 0L;
    /**
     * Lets state 78 move the camera toward the aiming offset.
     */
    static boolean aimEnabled = true;
    static byte gameState = 0;
    /**
     * State to return to when the pause menu resumes, or the state to open after state 57 at the
     * end of the game.
     */
    static byte nextState = -1;
    static long currentTime;
    static Graphics canvasGraphics = null;
    /**
     * pressedKeys is tested for one-shot actions, while heldKeys is read in state 75 for
     * continuous steering.
     */
    static int pressedKeys = 0;
    static int heldKeys = 0;

    // Runs one frame of the bowling states: aiming, rolling, scoring, results and the pause menu.
    void updateBowling() {
        switch (gameState) {
            case 72:
                {
                    // Step of the aim bar sweep: power 0 gives 4 and power 64 gives 4 + 192 / 64 =
                    // 7.
                    stateValues[3] = 4 + power * 3 / 64;
                    // The sweep position stateValues[2] lives in the 0 to 64 range and starts
                    // either at the step value or at 64 minus it, chosen at random.
                    if (cMIDlet.random(0, 100) > 50) {
                        stateValues[2] = 64 - stateValues[3];
                    } else {
                        stateValues[2] = stateValues[3];
                    }
                    stateValues[5] = 1;
                    stateValues[15] = -1;
                    stateValues[7] = 0;
                    stateValues[14] = 1;
                    renderer.setAnimation(animations[5]);
                    renderer.setSequence(3);
                    renderer.setFrame(0);
                    // Width of the ball frame; it is the first offset along the aim line before
                    // the bar segments begin.
                    stateValues[8] = renderer.frameWidth;
                    stateValues[9] = 0;
                    // Each of the three bar segments takes its width plus 4 pixels of gap, stored
                    // in stateValues[12], [11] and [10], and stateValues[9] sums them: 10 + 8 + 7
                    // = 25.
                    int[] segmentWidths = {6, 4, 3};
                    renderer.setAnimation(animations[5]);
                    for (int i = 0; i < 3; i++) {
                        stateValues[12 - i] = segmentWidths[i] + 4;
                        stateValues[9] += stateValues[12 - i];
                    }
                    // Half-second delay before aiming input; the sweep itself begins in state 73.
                    timer = System.currentTimeMillis() + 500L;
                    playMusic(184, false);
                    drawAimMarker(stateValues[0], true, false);
                    // Clip to a small strip while the lane is redrawn so that only the area around
                    // the ball is refreshed before the full-area ball draw.
                    canvasGraphics.setClip(105, 112, 20, 10);
                    drawLane(cameraX, cameraY, 1);
                    project(ballPosition[0], ballPosition[1], 0);
                    canvasGraphics.setClip(0, 0, 130, 130);
                    renderer.draw(this.screenX, this.screenY + 10, animations[5], 7, 3, 0);
                    drawOverlay();
                    needsRepaint = true;
                    redrawAll = false;
                    gameState = 73;
                    stateValues[13] = 0;
                    // Total bar length in pixels, used below to find how far the bar can reach on
                    // screen at either end of the sweep.
                    int totalWidth = 0;
                    for (int i = 0; i < 3; i++) {
                        totalWidth += stateValues[12 - i];
                    }
                    // Maps sweep position p in 0..64 to a lane x that runs from 103 at p = 0
                    // through 0 at p = 32 to -103 at p = 64, rounded with + 32 >> 6; subtracting
                    // the ball x gives the direction's x part.
                    directionX = (-103 * stateValues[2] + (64 - stateValues[2]) * 103 + 32 >> 6) - ballPosition[0];
                    // The same blend evaluated just past both ends, at p = -step and p = 64 +
                    // step, gives the widest directions the bar can point in.
                    int minOffset = (-103 * -stateValues[3] + (64 + stateValues[3]) * 103 + 32 >> 6) - ballPosition[0];
                    int maxOffset = (-103 * (64 + stateValues[3]) + -stateValues[3] * 103 + 32 >> 6) - ballPosition[0];
                    directionY = 1820 - ballPosition[1];
                    int length = cMIDlet.sqrt(cMIDlet.lengthSquared(directionX, directionY));
                    // Both extreme x parts are multiplied by aimScale and normalised to length 64
                    // like the live direction, so the projections below use the same scale.
                    int maxScaled = maxOffset * aimScale;
                    int minScaled = minOffset * aimScale;
                    int maxDirX = (maxScaled << 6) / length;
                    int minDirX = (minScaled << 6) / length;
                    directionY = (directionY << 6) / length;
                    project(ballPosition[0], ballPosition[1], 0);
                    int startX = this.screenX;
                    int startY = this.screenY;
                    // Projects a point 1820 units ahead along the extreme direction; stepX is the
                    // screen movement per depth unit in 1/64 pixels.
                    project(ballPosition[0] + (1820 * maxDirX / aimScale + 32 >> 6), ballPosition[1] + (1820 * directionY + 32 >> 6), 0);
                    int stepX = (this.screenX - startX << 6) / depthScale;
                    int stepY = (this.screenY - startY << 6) / depthScale;
                    // Screen x where the bar ends for this extreme, after the ball width and all
                    // segments; stateValues[16] and [17] become the left and right edges of the
                    // strip redrawn each frame in state 73.
                    stateValues[16] = (startX << 6) + stateValues[8] * stepX + totalWidth * stepX + 32 >> 6;
                    project(ballPosition[0] + (1820 * minDirX / aimScale + 32 >> 6), ballPosition[1] + (1820 * directionY + 32 >> 6), 0);
                    int stepX2 = (this.screenX - startX << 6) / depthScale;
                    int stepY2 = (this.screenY - startY << 6) / depthScale;
                    stateValues[17] = (startX << 6) + stateValues[8] * stepX2 + totalWidth * stepX2 + 32 >> 6;
                    break;
                }
            case 73:
                {
                    // stateValues[4] climbs by 2 per frame up to 10, and each of these frames
                    // forces a full repaint.
                    if (stateValues[4] < 10) {
                        stateValues[4] += 2;
                        needsRepaint = true;
                        stateValues[15] = 1;
                    }
                    // The first press of key bit 0x10 arms stateValues[13], and the test below
                    // then sees the same press, so one press locks the aim and moves on to state
                    // 74.
                    if (stateValues[13] == 0 && (pressedKeys & 0x10) != 0) {
                        stateValues[13] = 1;
                    }
                    if ((pressedKeys & 0x10) != 0 && stateValues[13] == 1) {
                        gameState = 74;
                        return;
                    }
                    // Key bit 0x40000 opens the pause menu: the current state is kept in nextState
                    // and the flags force a full redraw on return.
                    if ((pressedKeys & 0x40000) != 0) {
                        nextState = gameState;
                        if (soundOn) {
                            cMIDlet.stopSound();
                        }
                        gameState = 89;
                        stateValues[14] = 1;
                        stateValues[15] = 1;
                        redrawAll = true;
                        needsRepaint = true;
                        return;
                    }
                    // Each animated frame moves the position by the step and flips the step once
                    // it passes 64 or reaches 0, so step 7 from 63 goes to 70 and then back to 63.
                    if (animating) {
                        stateValues[5] = 1;
                        stateValues[2] += stateValues[3];
                        if (stateValues[2] > 64) {
                            stateValues[3] *= -1;
                        } else if (stateValues[2] <= 0) {
                            stateValues[3] *= -1;
                        }
                        // Recomputes the aim direction for the new sweep position; x is multiplied
                        // by aimScale before both parts are normalised to length 64.
                        directionX = (-103 * stateValues[2] + (64 - stateValues[2]) * 103 + 32 >> 6) - ballPosition[0];
                        directionY = 1820 - ballPosition[1];
                        int length = cMIDlet.sqrt(cMIDlet.lengthSquared(directionX, directionY));
                        directionX *= aimScale;
                        directionX = (directionX << 6) / length;
                        directionY = (directionY << 6) / length;
                        stateValues[7]++;
                    }
                    // Same screen-space stepping as state 72, now along the live direction, giving
                    // the start point of the bar in 1/64 pixels.
                    project(ballPosition[0], ballPosition[1], 0);
                    int startX = this.screenX;
                    int startY = this.screenY;
                    project(ballPosition[0] + (1820 * directionX / aimScale + 32 >> 6), ballPosition[1] + (1820 * directionY + 32 >> 6), 0);
                    int stepX = (this.screenX - startX << 6) / depthScale;
                    int stepY = (this.screenY - startY << 6) / depthScale;
                    int barX = (startX << 6) + stateValues[8] * stepX;
                    int barY = (startY << 6) + stateValues[8] * stepY;
                    // With a repaint request the whole scene is redrawn; otherwise only the strip
                    // between the stored bar edges at y 83 is refreshed.
                    if (needsRepaint) {
                        if (redrawAll) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawLane(cameraX, cameraY, 1);
                            redrawAll = false;
                        } else {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawLane(cameraX, cameraY, stateValues[5]);
                        }
                        drawBackdrop(true);
                        if ((gameMode & 7) == 4) {
                            drawTargets(false);
                        } else {
                            overlayMode = true;
                            drawScene(false);
                            overlayMode = false;
                        }
                        project(ballPosition[0], ballPosition[1], 0);
                        canvasGraphics.setClip(0, 0, 130, 130);
                        renderer.draw(this.screenX, this.screenY + 10, animations[5], 7, 3, 0);
                        drawAimMarker(stateValues[0], true, false);
                        drawOverlay();
                    } else {
                        canvasGraphics.setClip(stateValues[16], 83, stateValues[17] - stateValues[16], 20);
                        drawLane(cameraX, cameraY, stateValues[5]);
                    }
                    canvasGraphics.setClip(0, 0, 130, 130);
                    // The bar is drawn only once the camera has reached y 0 or above. Each segment
                    // sits further along the aim line by the widths before it, and renderer.draw
                    // returns the next frame, kept in stateValues[7].
                    if (cameraY <= 0) {
                        if ((gameMode & 7) == 4) {
                            drawTargets(false);
                        }
                        int offset = 0;
                        for (int i = 0; i < 3; i++) {
                            stateValues[7] = renderer.draw(barX + offset * stepX + 32 >> 6, keyPrefix[i] - 9, animations[7], 19, 7 - i, stateValues[7]);
                            offset += stateValues[12 - i];
                        }
                    }
                    if ((gameMode & 7) == 4) {
                        drawAimMarker(stateValues[0], true, false);
                    }
                    // The aim hint is shown in modes 0 and 1 until flag 0x4000 is set.
                    if ((achievementFlags & 0x4000) == 0 && ((gameMode & 7) == 0 || (gameMode & 7) == 1)) {
                        drawHint(41, 92, "5");
                    }
                    break;
                }
            case 74:
                // Roll setup: stores the last frame of the throw sequence, the frame count of the
                // spin indicator (stateValues[17]) and the frame count of the rolling ball
                // (stateValues[2]), then clears the slots the roll uses.
                renderer.setAnimation(animations[5]);
                renderer.setLayer(7);
                renderer.setSequence(2);
                stateValues[0] = renderer.frameCount() - 1;
                stateValues[1] = 0;
                renderer.setAnimation(animations[2]);
                renderer.setLayer(13);
                renderer.setSequence(2);
                stateValues[17] = renderer.frameCount();
                stateValues[6] = 0;
                renderer.setAnimation(animations[5]);
                renderer.setSequence(0);
                stateValues[2] = renderer.frameCount();
                stateValues[11] = 0;
                stateValues[5] = 0;
                stateValues[7] = 0;
                stateValues[16] = 0;
                viewTop = 130;
                stateValues[12] = 0;
                frameOffset = 0;
                gutterBall = 0;
                stateValues[13] = 0;
                stateValues[14] = 1;
                stateValues[15] = 1;
                fadeState = 1;
                overlayMode = true;
                showMarker = true;
                // Camera y at the start of the throw, eased to 0 over the throw frames in state
                // 75.
                stateValues[8] = cameraY;
                stateValues[4] = 0;
                // Switches the ball to 1/64 units for the roll; it is rounded back with + 32 >> 6
                // whenever projected.
                ballPosition[0] = ballPosition[0] << 6;
                ballPosition[1] = ballPosition[1] << 6;
                ballPosition[2] = 0;
                // Speed is 900 + power * 600 / 64 along the unit direction, times 3. For power 32
                // going straight (directionY 64) this is 1200, then 3600 per frame in 1/64 units,
                // about 56 lane units, so the 1700-unit lane takes around 30 frames.
                ballVelocity[0] = 3 * ((900 + (600 * power + 32 >> 6)) * directionX / aimScale + 32 >> 6);
                ballVelocity[1] = 3 * ((900 + (600 * power + 32 >> 6)) * directionY + 32 >> 6);
                ballVelocity[2] = 0;
                stateValues[9] = 0;
                if (power < 64) {
                    playMusic(185, false);
                } else {
                    playMusic(20, false);
                }
                stateValues[10] = 0;
                gameState = 75;
                break;
            case 75:
                {
                    if ((pressedKeys & 0x40000) != 0) {
                        nextState = gameState;
                        if (soundOn) {
                            cMIDlet.stopSound();
                        }
                        gameState = 89;
                        return;
                    }
                    if (stateValues[10] == 0 && (pressedKeys & 0x10) != 0) {
                        stateValues[10] = 1;
                    }
                    // While the throw animation plays, stateValues[1] counts up to stateValues[0]
                    // and camera y moves linearly from its start to 0; a start of 60 over 6 frames
                    // gives 50 after the first frame. The sound plays on the last frame.
                    if (stateValues[1] < stateValues[0]) {
                        if (animating) {
                            stateValues[1]++;
                            needsRepaint = true;
                            if (stateValues[1] >= stateValues[0]) {
                                cMIDlet.playSound(11, 1, 100, 0);
                            }
                            cameraY = stateValues[8] + stateValues[1] * (0 - stateValues[8]) / stateValues[0];
                        }
                        if (needsRepaint) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawLane(cameraX, cameraY, 1);
                            drawBackdrop(true);
                            if ((gameMode & 7) == 4) {
                                drawTargets(false);
                            } else {
                                altOverlay = true;
                                drawScene(false);
                                altOverlay = false;
                            }
                            project(ballPosition[0] + 32 >> 6, ballPosition[1] + 32 >> 6, 0);
                            renderer.draw(this.screenX, this.screenY + 10, animations[5], 7, 2, stateValues[1]);
                            drawOverlay();
                        }
                    } else {
                        // Once after the throw, the lane is drawn in camera mode 1 at speed 30
                        // from half the negated camera x and y -50, then mode 0 and the default
                        // step and speed are restored; setting stateValues[15] to -1 stops a
                        // repeat.
                        if (stateValues[15] > 0) {
                            afterShot = true;
                            canvasGraphics.setClip(0, 0, 130, 130);
                            setCameraMode(1);
                            cameraSpeed = 30;
                            drawLane(-cameraX / 2, -50, 1);
                            afterShot = false;
                            drawBackdrop(true);
                            cameraStep = 0;
                            cameraSpeed = -4;
                            setCameraMode(0);
                            stateValues[15] = -1;
                        }
                        if (animating) {
                            // In the gutter, the view is filled black while fadeState is positive
                            // and then the gutter is drawn.
                            if (inGutter) {
                                if (fadeState > 0) {
                                    canvasGraphics.setClip(0, 0, 130, 130);
                                    canvasGraphics.setColor(0);
                                    canvasGraphics.fillRect(0, 0, 130, 130);
                                }
                                drawGutter();
                            }
                            // Past y 1153 with spin set, drift = (10 + p * 30 / 64) * spin / p
                            // with p at least 16; for power 64 and spin 14 that is 40 * 14 / 64 =
                            // 8, scaled by skill outside mode 2, then added three times over to
                            // the x speed.
                            if (ballPosition[1] > 1153 && stateValues[4] != 0) {
                                int clampedPower = power < 16 ? 16 : power;
                                int drift = (10 + clampedPower * 30 / 64) * stateValues[4] / clampedPower;
                                if ((gameMode & 7) != 2) {
                                    drift = (15 - skill[activeBowler]) * drift / 10;
                                }
                                ballVelocity[0] += 3 * drift;
                            }
                            ballPosition[0] += ballVelocity[0];
                            ballPosition[1] += ballVelocity[1];
                            // Passing lane position 1700 ends the roll; y is pinned to 108800,
                            // which is 1700 in 1/64 units, and state 83 starts the pins.
                            if (ballPosition[1] + 32 >> 6 > 1700) {
                                gameState = 83;
                                ballPosition[1] = 108800;
                            }
                            needsRepaint = true;
                        }
                        // While on the lane, key bit 4 pushes spin negative and bit 8 positive,
                        // one unit per frame; the sign can only reverse after spin returns to 0,
                        // and stateValues[7] is set to 3 when a new direction starts.
                        if (stateValues[9] == 0) {
                            if (stateValues[4] != 0) {
                                stateValues[6]++;
                            }
                            if ((heldKeys & 4) != 0 && stateValues[4] <= 0) {
                                if (stateValues[4] == 0) {
                                    stateValues[7] = 3;
                                }
                                stateValues[4]--;
                            } else if ((heldKeys & 8) != 0 && stateValues[4] >= 0) {
                                if (stateValues[4] == 0) {
                                    stateValues[7] = 3;
                                }
                                stateValues[4]++;
                            }
                            // A second check counts half steps in stateValues[13] and moves spin
                            // one more unit in the same direction on each even count.
                            if ((heldKeys & 4) != 0 && (pressedKeys & 4) > -3 && stateValues[4] <= 0) {
                                if (stateValues[4] == 0) {
                                    stateValues[7] = 3;
                                }
                                stateValues[13]--;
                                if (Math.abs(stateValues[13]) % 2 == 0) {
                                    stateValues[4]--;
                                }
                            } else if ((heldKeys & 8) != 0 && (pressedKeys & 4) > -3 && stateValues[4] >= 0) {
                                if (stateValues[4] == 0) {
                                    stateValues[7] = 3;
                                }
                                stateValues[13]++;
                                if (Math.abs(stateValues[13]) % 2 == 0) {
                                    stateValues[4]++;
                                }
                            }
                            // Spin is kept within plus or minus 14.
                            if (stateValues[4] > 14) {
                                stateValues[4] = 14;
                            }
                            if (stateValues[4] < -14) {
                                stateValues[4] = -14;
                            }
                            // Leaving the lane: x speed stops, the height speed becomes 5, the
                            // screen shakes and the gutter flags and sounds are set.
                            if (Math.abs(ballPosition[0]) > laneHalfWidth << 6) {
                                stateValues[9] = 1;
                                gutterBall = 1;
                                ballVelocity[0] = 0;
                                ballVelocity[2] = 5;
                                startShake(2, 200);
                                triggerEffect(true, true, 3);
                                inGutter = true;
                                cMIDlet.playSound(13, 1, 100, 0);
                                playMusic(20, false);
                            }
                        } else {
                            // In the gutter, the spin indicator slides right by 3 pixels a frame,
                            // spin decays by 1 toward 0, and x moves a third of the way toward the
                            // gutter line; with half width 50 and x = 51 units, (2 * 3264 + 4032)
                            // / 3 = 3520, about 55 units.
                            stateValues[5] += 3;
                            if (stateValues[4] > 0) {
                                stateValues[4]--;
                            } else if (stateValues[4] < 0) {
                                stateValues[4]++;
                            }
                            if (ballPosition[0] < 0) {
                                ballPosition[0] = (2 * ballPosition[0] + (-laneHalfWidth - 13 << 6)) / 3;
                            } else {
                                ballPosition[0] = (2 * ballPosition[0] + (laneHalfWidth + 13 << 6)) / 3;
                            }
                            ballVelocity[0] = 0;
                            // A press of key bit 0x10 in the gutter skips the rest of the roll
                            // straight to the pin phase.
                            if ((pressedKeys & 0x10) != 0) {
                                gameState = 83;
                                ballPosition[1] = 108800;
                            }
                        }
                        // Three redraw paths: a requested full redraw, the normal lane view, or
                        // the gutter view, which also clears clearOnce and sets fadeState to 0 so
                        // the black fill stops.
                        if (needsRepaint) {
                            if (redrawAll) {
                                canvasGraphics.setClip(0, 0, 130, 130);
                                drawLane(cameraX, cameraY, 1);
                                drawBackdrop(true);
                                if ((gameMode & 7) != 4) {
                                    drawScene(false);
                                }
                                drawOverlay();
                                redrawAll = false;
                            } else if (!inGutter && !clearOnce) {
                                canvasGraphics.setClip(0, 0, 130, 130);
                                drawLane(cameraX, cameraY, 1);
                                drawBackdrop(true);
                                if ((gameMode & 7) != 4) {
                                    drawScene(false);
                                }
                                drawOverlay();
                            } else {
                                canvasGraphics.setClip(0, 0, 130, 130);
                                drawLane(cameraX, cameraY, 1);
                                canvasGraphics.setClip(0, 0, 130, 130);
                                drawBackdrop(true);
                                if ((gameMode & 7) != 4) {
                                    drawScene(false);
                                }
                                drawOverlay();
                                if (clearOnce) {
                                    clearOnce = false;
                                    fadeState = 0;
                                }
                            }
                            canvasGraphics.setClip(0, 0, 130, 130);
                            // Ball frame follows progress down the lane: frame count times y /
                            // 1700, capped at the last frame, so 8 frames at y 850 gives frame 4.
                            int frame = stateValues[2] * (ballPosition[1] + 32 >> 6) / 1700;
                            if (frame >= stateValues[2]) {
                                frame = stateValues[2] - 1;
                            }
                            animIndex = 0;
                            animFrame = frame;
                            renderer.setAnimation(animations[5]);
                            renderer.setSequence(0);
                            renderer.setFrame(animFrame);
                            // Height and width of the chosen ball frame are stored in frameOffset
                            // and stateValues[12] for the scene drawing that follows.
                            frameOffset = renderer.frameHeight;
                            stateValues[12] = renderer.frameWidth;
                            // In mode 4 drawTargets(true) returning true ends the roll at once in
                            // state 85.
                            if ((gameMode & 7) == 4 && drawTargets(true)) {
                                gameState = 85;
                            }
                            // With no spin, the indicator frame comes from a counter divided by
                            // the indicator's frame count, so it advances once per full pass of
                            // that count.
                            if (stateValues[4] == 0) {
                                stateValues[6] = stateValues[16]++ / stateValues[17];
                            }
                            canvasGraphics.setClip(0, 0, 130, 130);
                            // The indicator sequence follows the spin sign: 0 for negative, 1 for
                            // positive and 2 for none, drawn 110 + stateValues[5] pixels across.
                            stateValues[6] = renderer.draw(110 + stateValues[5], 65, animations[2], 13, stateValues[4] < 0 ? 0 : stateValues[4] == 0 ? 2 : 1, stateValues[6]);
                            // Powers above 64 build stateValues[11] by 4 each animated frame. Past
                            // 20 a white band grows to a half height of 12 with a black core,
                            // except between 12 and 16, and the flash image appears past 16; at 28
                            // the white band is y 54 height 16 and the black core y 57 height 10.
                            if (animating && power > 64) {
                                stateValues[11] += 4;
                            }
                            if (stateValues[11] > 20) {
                                int min = Math.min(12, stateValues[11] - 20);
                                canvasGraphics.setClip(0, 0, 130, 130);
                                canvasGraphics.setColor(16777215);
                                canvasGraphics.fillRect(0, 65 - min - 3, 130, 2 * min);
                                if (stateValues[11] - 20 < 12 || stateValues[11] - 20 > 16) {
                                    canvasGraphics.setColor(0);
                                    min -= 3;
                                    canvasGraphics.fillRect(0, 65 - min - 3, 130, 2 * min);
                                }
                                if (stateValues[11] - 20 > 16) {
                                    canvasGraphics.drawImage(flashImage, 65, 62, 3);
                                    fadeState = -1;
                                    if (fadeState == 0) {
                                        fadeState = -1;
                                    }
                                }
                            }
                        }
                    }
                    // The bottom 11-pixel strip is cleared and the power bar redrawn on every
                    // frame of the roll.
                    canvasGraphics.setClip(0, 119, 130, 11);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 119, 130, 11);
                    drawPowerBar(0, 122, 130, 9, 20);
                    break;
                }
            case 76:
                {
                    // Random throw setup: stateValues[3] is a roll drawn around 50 with a spread
                    // of 84 / ((difficulty + 1) * 2), so difficulty 0 spans plus or minus 42 and
                    // difficulty 2 plus or minus 14.
                    skipped = false;
                    stateValues[3] = cMIDlet.random(50 - 84 / ((difficulty + 1) * 2), 50 + 84 / ((difficulty + 1) * 2));
                    // Start offset: if every pin in mask 0x324 is down the offset is drawn only
                    // from the positive side, if every pin in 0x0ca is down only from the negative
                    // side, else from both; the ball starts at its negation.
                    if ((pinsStanding & 0x324) == 0) {
                        stateValues[1] = cMIDlet.random(0, 53 / (difficulty / 2 + 1));
                    } else if ((pinsStanding & 0xca) == 0) {
                        stateValues[1] = cMIDlet.random(-53 / (difficulty / 2 + 1), 0);
                    } else {
                        stateValues[1] = cMIDlet.random(-53 / (difficulty / 2 + 1), 53 / (difficulty / 2 + 1));
                    }
                    ballPosition[0] = -stateValues[1];
                    ballPosition[1] = 0;
                    int targetPin = pickTargetPin();
                    int aimError = cMIDlet.random(-(53 - difficulty * 12), 53 - difficulty * 12) / ((ballIndex & 1) + 1);
                    // When player 0 leads player 1 by at least 20, a roll above 64 is lowered by
                    // 5.
                    if (fullText[0] >= fullText[1] + 20) {
                        int halfError = aimError / 2;
                        if (stateValues[3] > 64) {
                            stateValues[3] -= 5;
                        }
                    }
                    // On a second ball after a first ball that scored nothing in row 1, the roll
                    // is capped at 64, which rules out the outward throw below.
                    if ((ballIndex & 1) == 1 && frameScores[1][ballIndex - 1] == 0) {
                        stateValues[3] = Math.min(64, stateValues[3]);
                    }
                    // Aims from the start x at the target's x and toward y 1820. Above difficulty
                    // 2 on a first ball, up to 4 extra units are added in the direction's own
                    // sign, and the shift is kept in stateValues[2].
                    directionX = cellOffsets[targetPin * 2] - ballPosition[0];
                    directionY = 1820 - ballPosition[1];
                    if (difficulty > 2 && (ballIndex & 1) == 0) {
                        stateValues[2] = cMIDlet.random(0, 4) * (directionX > 0 ? -1 : 1);
                        directionX += stateValues[2] * -1;
                    } else {
                        stateValues[2] = 0;
                    }
                    // Normalises the direction to length 64 after multiplying x by aimScale,
                    // matching the player's aim in state 73.
                    int length = cMIDlet.sqrt(cMIDlet.lengthSquared(directionX, directionY));
                    directionX *= aimScale;
                    directionX = (directionX << 6) / length;
                    directionY = (directionY << 6) / length;
                    if (stateValues[3] <= 64 && stateValues[3] > 62) {
                        perfectAim = true;
                    } else {
                        perfectAim = false;
                    }
                    // A roll above 64 replaces the aim with a diagonal (128, 64) or (-128, 64)
                    // toward the side the ball starts on.
                    if (stateValues[3] > 64) {
                        if (ballPosition[0] >= 0) {
                            directionX = 128;
                        } else {
                            directionX = -128;
                        }
                        directionY = 64;
                        gameState = 74;
                    }
                    // Input is cleared once, before the first automatic throw that firstAim marks.
                    if (firstAim) {
                        clearKeys();
                        firstAim = false;
                    }
                    playMusic(173, false);
                    gameState = 77;
                }
            case 77:
                // Approach setup: stateValues[8] is the last throw frame, [10] the start camera y,
                // [5] and [6] the camera x and y speeds, and [7] the lane draw mode.
                renderer.setAnimation(animations[5]);
                renderer.setLayer(7);
                renderer.setSequence(2);
                stateValues[8] = renderer.frameCount() - 1;
                stateValues[9] = 0;
                viewHeight = 121;
                cameraStep = 0;
                cameraSpeed = -4;
                stateValues[10] = cameraY;
                stateValues[5] = 0;
                stateValues[6] = 0;
                stateValues[4] = 0;
                animIndex = -1;
                animFrame = -1;
                needsRepaint = true;
                // The skip key is ignored for two seconds after setup.
                timer = System.currentTimeMillis() + 2000L;
                overlayMode = true;
                gameState = 78;
            case 78:
                if ((pressedKeys & 0x40000) != 0) {
                    nextState = gameState;
                    gameState = 89;
                    return;
                }
                // After 2 s the key, or an earlier skip, puts the camera and ball straight on the offset.
                if ((pressedKeys & 0x10) != 0 && currentTime > timer || skipped) {
                    skipped = true;
                    cameraX = stateValues[1];
                    ballPosition[0] = -cameraX;
                    ballPosition[1] = 0;
                    stateValues[7] = 1;
                    gameState = 79;
                } else {
                    // Camera x gains speed by one per frame toward the offset in stateValues[1],
                    // capped at 15, and stops in state 79 once within 15 of it; with a target of
                    // 20 from 0 the speed runs 1, 2, 3 until the window is reached.
                    if (animating & aimEnabled) {
                        if (cameraX < stateValues[1] - 15) {
                            stateValues[5]++;
                            if (stateValues[5] > 15) {
                                stateValues[5] = 15;
                            }
                            stateValues[7] = 2;
                            needsRepaint = true;
                        } else {
                            if (cameraX <= stateValues[1] + 15) {
                                gameState = 79;
                                break;
                            }
                            stateValues[5]--;
                            if (stateValues[5] < -15) {
                                stateValues[5] = -15;
                            }
                            stateValues[7] = 2;
                            needsRepaint = true;
                        }
                    }
                    // Camera x is clamped to plus or minus 53 and y to between -40 and maxCameraY,
                    // with the speed zeroed at each edge.
                    cameraX += stateValues[5];
                    if (cameraX > 53) {
                        cameraX = 53;
                        stateValues[5] = 0;
                    } else if (cameraX < -53) {
                        cameraX = -53;
                        stateValues[5] = 0;
                    }
                    cameraY += stateValues[6];
                    if (cameraY > maxCameraY) {
                        cameraY = maxCameraY;
                        stateValues[6] = 0;
                    } else if (cameraY < -40) {
                        cameraY = -40;
                        stateValues[6] = 0;
                    }
                    // The ball stays under the camera at x = -cameraX while the view slides.
                    ballPosition[0] = -cameraX;
                    ballPosition[1] = 0;
                    if (needsRepaint) {
                        canvasGraphics.setClip(0, 0, 130, 130);
                        drawLane(cameraX, cameraY, stateValues[7]);
                        canvasGraphics.setClip(0, 0, 130, 130);
                        project(ballPosition[0], ballPosition[1], 0);
                        // The ball is drawn with a small circular wobble that follows angleBase.
                        renderer.draw(this.screenX + (2 * cMIDlet.sin(5 * angleBase) + 32 >> 6),
                                this.screenY + 2 + (2 * cMIDlet.cos(5 * angleBase) + 32 >> 6), animations[5], 7, 3, 0);
                        canvasGraphics.setClip(0, 0, 130, 130);
                        drawBackdrop(true);
                        drawScene(false);
                    }
                    drawOverlay();
                }
                break;
            case 79:
                // Switches the ball to 1/64 units and arms the one-time camera pass with
                // stateValues[1] = 1.
                stateValues[1] = 1;
                ballPosition[0] = ballPosition[0] << 6;
                ballPosition[1] = ballPosition[1] << 6;
                ballPosition[2] = 0;
                gameState = 80;
            case 80:
                if ((pressedKeys & 0x40000) != 0) {
                    nextState = gameState;
                    gameState = 89;
                    return;
                }
                // Without a key press or an earlier skip, the throw frames play as in state 75,
                // easing camera y to 0.
                if ((pressedKeys & 0x10) == 0 && !skipped) {
                    if (stateValues[9] < stateValues[8]) {
                        if (animating) {
                            stateValues[9]++;
                            needsRepaint = true;
                            if (stateValues[9] >= stateValues[8]) {
                                cMIDlet.playSound(11, 1, 100, 0);
                            }
                            cameraY = stateValues[10] + stateValues[9] * (0 - stateValues[10]) / stateValues[8];
                        }
                        if (needsRepaint) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawLane(cameraX, cameraY, 1);
                            drawBackdrop(true);
                            if ((gameMode & 7) == 4) {
                                drawTargets(false);
                            } else {
                                drawScene(false);
                            }
                            project(ballPosition[0] + 32 >> 6, ballPosition[1] + 32 >> 6, 0);
                            renderer.draw(this.screenX, this.screenY, animations[5], 7, 2, stateValues[9]);
                            drawOverlay();
                        }
                        break;
                    }
                    // The outward throw triggers the screen effect as the ball leaves the hand.
                    if (stateValues[3] > 64) {
                        triggerEffect(true, true, 3);
                    }
                    // One-time pass in camera mode 1 from half the negated camera x and y -50,
                    // then mode 0 and the default step and speed return.
                    if (stateValues[1] > 0) {
                        afterShot = true;
                        canvasGraphics.setClip(0, 0, 130, 130);
                        setCameraMode(1);
                        drawLane(-cameraX / 2, -50, 1);
                        afterShot = false;
                        cameraStep = 0;
                        cameraSpeed = -4;
                        setCameraMode(0);
                        stateValues[1] = -1;
                    }
                    gameState = 81;
                    break;
                }
                // A key press or earlier skip jumps straight to the release.
                skipped = true;
                gameState = 81;
                break;
            case 81:
                {
                    // Same speed formula as the player's roll in state 74.
                    ballVelocity[0] = 3 * ((900 + (600 * power + 32 >> 6)) * directionX / aimScale + 32 >> 6);
                    ballVelocity[1] = 3 * ((900 + (600 * power + 32 >> 6)) * directionY + 32 >> 6);
                    ballVelocity[2] = 0;
                    renderer.setAnimation(animations[5]);
                    renderer.setSequence(0);
                    stateValues[5] = renderer.frameCount();
                    // Spin is scaled like drift: (10 + p * 30 / 64) * spin / p with p = max(power,
                    // 16); for power 16 and spin 4 that is 17 * 4 / 16 = 4, and mode 1 applies the
                    // skill factor.
                    int clampedPower = power < 16 ? 16 : power;
                    spin = (10 + clampedPower * 30 / 64) * spin / clampedPower;
                    if ((gameMode & 7) == 1) {
                        spin = (15 - skill[activeBowler]) * spin / 10;
                    }
                    showMarker = true;
                    overlayMode = true;
                    // One full frame of the scene is drawn before the rolling loop starts.
                    canvasGraphics.setClip(0, 0, 130, 130);
                    drawLane(cameraX, cameraY, 1);
                    drawBackdrop(true);
                    if ((gameMode & 7) == 4) {
                        drawTargets(false);
                    } else {
                        drawScene(false);
                    }
                    project(ballPosition[0] + 32 >> 6, ballPosition[1] + 32 >> 6, 0);
                    renderer.draw(this.screenX, this.screenY + 10, animations[5], 7, 2, stateValues[9]);
                    drawOverlay();
                    overlayMode = false;
                    gameState = 82;
                    break;
                }
            case 82:
                if ((pressedKeys & 0x40000) != 0) {
                    nextState = gameState;
                    gameState = 89;
                    redrawAll = true;
                    return;
                }
                if ((pressedKeys & 0x10) == 0 && !skipped) {
                    // Rolls like state 75, but spin is a fixed per-frame x acceleration past 1153
                    // and the gutter view is filled with a solid colour.
                    if (animating) {
                        if (inGutter) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            canvasGraphics.setColor(8720898);
                            canvasGraphics.fillRect(0, 0, 130, 130);
                            drawGutter();
                        }
                        if (ballPosition[1] > 1153) {
                            ballVelocity[0] += spin;
                        }
                        ballPosition[0] += ballVelocity[0];
                        ballPosition[1] += ballVelocity[1];
                        if (ballPosition[1] + 32 >> 6 > 1700) {
                            gameState = 83;
                            ballPosition[1] = 108800;
                        }
                        needsRepaint = true;
                    }
                    // stateValues[4] marks the gutter here; once set, x moves a third of the way
                    // toward the gutter line each frame.
                    if (stateValues[4] == 0) {
                        if (Math.abs(ballPosition[0]) > laneHalfWidth << 6) {
                            stateValues[4] = 1;
                            ballVelocity[0] = 0;
                            ballVelocity[2] = 5;
                            triggerEffect(true, true, 3);
                            cMIDlet.playSound(13, 1, 100, 0);
                        }
                    } else if (ballPosition[0] < 0) {
                        ballPosition[0] = (2 * ballPosition[0] + (-laneHalfWidth - 13 << 6)) / 3;
                    } else {
                        ballPosition[0] = (2 * ballPosition[0] + (laneHalfWidth + 13 << 6)) / 3;
                    }
                    if (needsRepaint) {
                        // Normal redraw; while viewTop - frameOffset is below 79, part of
                        // sprites[6] is drawn in a small clip and the scene is laid over it
                        // without the marker.
                        if (!inGutter && !clearOnce && !redrawAll) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawLane(cameraX, cameraY, 1);
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawBackdrop(true);
                            drawOverlay();
                            if (viewTop - frameOffset < 79) {
                                canvasGraphics.setClip(30, 64, 47, 13);
                                canvasGraphics.drawImage(sprites[6], overlayX, overlayY, 33);
                                canvasGraphics.setClip(0, 0, 130, 130);
                                overlayMode = true;
                                showMarker = false;
                                drawScene(false);
                                overlayMode = false;
                                showMarker = true;
                            }
                        } else {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            drawLane(cameraX, cameraY, 1);
                            drawBackdrop(true);
                            overlayMode = true;
                            drawScene(false);
                            overlayMode = false;
                            drawOverlay();
                            if (clearOnce) {
                                clearOnce = false;
                            }
                            redrawAll = false;
                        }
                        canvasGraphics.setClip(0, 0, 130, 130);
                        // Ball frame by lane progress, as in state 75.
                        int frame = stateValues[5] * (ballPosition[1] + 32 >> 6) / 1700;
                        if (frame >= stateValues[5]) {
                            frame = stateValues[5] - 1;
                        }
                        animIndex = 0;
                        animFrame = frame;
                        renderer.setAnimation(animations[5]);
                        renderer.setSequence(0);
                        renderer.setFrame(animFrame);
                        frameOffset = renderer.frameHeight;
                        stateValues[12] = renderer.frameWidth;
                        overlayMode = true;
                        drawScene(false);
                        overlayMode = false;
                    }
                    break;
                }
                // Skipping runs the remaining motion without drawing until y passes 1700; the loop
                // ends because y speed is positive, since the aim points toward y 1820 or uses
                // directionY 64.
                skipped = true;
                while (ballPosition[1] + 32 >> 6 <= 1700) {
                    if (ballPosition[1] > 1153) {
                        ballVelocity[0] += spin;
                    }
                    ballPosition[0] += ballVelocity[0];
                    ballPosition[1] += ballVelocity[1];
                }
                // After the fast roll, a ball outside the lane gets the gutter flags and a single
                // pull toward the gutter line.
                if (Math.abs(ballPosition[0]) > laneHalfWidth << 6) {
                    stateValues[4] = 1;
                    ballVelocity[0] = 0;
                    ballVelocity[2] = 5;
                    if (ballPosition[0] < 0) {
                        ballPosition[0] = (2 * ballPosition[0] + (-laneHalfWidth - 13 << 6)) / 3;
                    } else {
                        ballPosition[0] = (2 * ballPosition[0] + (laneHalfWidth + 13 << 6)) / 3;
                    }
                }
                gameState = 83;
                break;
            case 83:
                // Pin phase setup: previousPins keeps the rack before this ball, and the view
                // switches to camera mode 1 at speed 30 with camera x halved and negated and y at
                // -35.
                stateValues[3] = 0;
                previousPins = pinsStanding;
                setCameraMode(1);
                cameraStep = 0;
                cameraSpeed = 30;
                cameraX = -cameraX / 2;
                cameraY = -35;
                renderer.setAnimation(animations[5]);
                renderer.setSequence(1);
                stateValues[0] = renderer.frameCount();
                animIndex = 1;
                animFrame = 0;
                scrollPos = 0;
                viewHeight = 130;
                stateValues[2] = 0;
                // Ball speed is cut for the pin view, x to two thirds and y to a third, so 3600 in
                // y becomes 1200.
                ballVelocity[0] *= 2;
                ballVelocity[0] /= 3;
                ballVelocity[1] /= 3;
                // When all ten pins stand, the ball's x gets a small random jitter before the pins
                // are hit.
                if ((pinsStanding & 0x3ff) == 1023) {
                    ballPosition[0] += cMIDlet.random(-3, 4) << 6;
                }
                resetEffects();
                needsRepaint = true;
                // The view settings saved in the default fields are restored before the pins are
                // drawn.
                overlayY = defaultOverlayY;
                overlayX = defaultOverlayX;
                maxCameraY = defaultMaxCameraY;
                depthScale = defaultDepthScale;
                horizon = defaultHorizon;
                for (int i = 0; i < 10; i++) {
                    pinTimers[i] = 0;
                }
                canvasGraphics.setClip(0, 0, 130, 130);
                // Unless the throw was skipped, the screen is cleared and the header, portrait,
                // scoreboard and first pin frame are drawn at once.
                if (!skipped) {
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 0, 130, 130);
                    drawHeader();
                    if (avatarIndex == 0) {
                        canvasGraphics.drawImage(sprites[26], 20, 3, 20);
                    } else {
                        canvasGraphics.drawImage(sprites[27], 20, 3, 20);
                    }
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.drawImage(scoreboardImage, 0, 130, 36);
                    drawScoreboard(0, 10);
                    animFrame = 0;
                    animIndex = 1;
                    drawScene(true);
                }
                if (soundOn) {
                    cMIDlet.playSound(12, 1, 100, 0);
                    cMIDlet.stopSound();
                }
                gameState = 84;
                // The pin simulation is cut off after 3.5 seconds once entry 0 reports 8.
                timer = currentTime + 3500L;
                break;
            case 84:
                if ((pressedKeys & 0x40000) != 0) {
                    resumed = true;
                    nextState = gameState;
                    if (soundOn) {
                        cMIDlet.stopSound();
                    }
                    gameState = 89;
                    return;
                }
                // On the skip path for player 1 in these modes, simulatePins runs repeatedly
                // within this one call until entry 0's status byte is 8 and it reports settled.
                if (skipped && activeBowler == 1 && ((gameMode & 7) == 1 || (gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0)) {
                    int firstPass = 1;
                    int iterations = 0;
                    boolean settled;
                    do {
                        iterations++;
                        animating = true;
                        needsRepaint = true;
                        settled = simulatePins(0, true);
                    } while ((pinStates[0] >> 8 & 0xff) != 8 || !settled);
                    gameState = 85;
                    // Bit pin - 1 is cleared for each pin with a nonzero status byte, so pin 1
                    // clears bit value 1 and pin 10 clears 512.
                    for (int pin = 10; pin > 0; pin--) {
                        if ((pinStates[pin] >> 8 & 0xff) != 0) {
                            pinsStanding &= ~(1 << pin - 1);
                        }
                    }
                } else if (animating) {
                    // The normal path calls simulatePins once per animated frame with a phase
                    // cycling 0, 1, 2, and leaves when entry 0 reports 8 and either the timer has
                    // run out or the pins have settled.
                    needsRepaint = true;
                    stateValues[3]++;
                    if (stateValues[3] > 2) {
                        stateValues[3] = 0;
                    }
                    boolean settled = simulatePins(stateValues[3], false);
                    if ((pinStates[0] >> 8 & 0xff) == 8 && (currentTime > timer || settled)) {
                        gameState = 85;
                        for (int pin = 10; pin > 0; pin--) {
                            if ((pinStates[pin] >> 8 & 0xff) != 0) {
                                pinsStanding &= ~(1 << pin - 1);
                            }
                        }
                    }
                }
                if (needsRepaint) {
                    // After a resume or skip the header and portrait are drawn once, since only
                    // the area below the 36-pixel header is cleared each frame.
                    if (resumed || skipped) {
                        drawHeader();
                        if (avatarIndex == 0) {
                            canvasGraphics.drawImage(sprites[26], 20, 3, 20);
                        } else {
                            canvasGraphics.drawImage(sprites[27], 20, 3, 20);
                        }
                        resumed = false;
                        if (skipped) {
                            skipped = false;
                        }
                    }
                    canvasGraphics.setClip(0, 36, 130, 130);
                    // A value of 1 in stateValues[2] skips the clear for one frame and becomes 2.
                    if (stateValues[2] == 1) {
                        stateValues[2] = 2;
                    } else {
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, 0, 130, 130);
                    }
                    canvasGraphics.drawImage(scoreboardImage, 0, 130, 36);
                    drawScoreboard(0, 10);
                    // The pin animation advances two frames per redraw and wraps at the sequence
                    // length in stateValues[0].
                    animFrame += 2;
                    if (animFrame >= stateValues[0]) {
                        animFrame = 0;
                    }
                    animIndex = 1;
                    drawScene(true);
                    renderer.draw(8, 118, animations[4], 16, 3, 0);
                }
                break;
            case 85:
                // Result setup: a positive stateValues[12] runs the result flash, -1 marks a miss
                // in mode 4 that ends on the timer, and stateValues[10] and [11] are sign latches
                // for one-time drawing.
                stateValues[12] = 1;
                stateValues[1] = 1;
                betResult = -1;
                moneyEarned = 0;
                stateValues[10] = 1;
                stateValues[11] = 1;
                stateValues[6] = 0;
                stateValues[7] = 0;
                stateValues[8] = 0;
                stateValues[9] = 0;
                resetEffects();
                if ((gameMode & 7) == 4) {
                    // In mode 4 any pin still standing is a failure with no points.
                    if (pinsStanding != 0) {
                        cMIDlet.playSound(15, 1, 100, 0);
                        success = 0;
                        messageCount = 0;
                        pointsEarned = 0;
                        if (avatarIndex == 0) {
                            resultAnim = 48;
                        } else {
                            resultAnim = 54;
                        }
                        resultText = 227;
                        stateValues[12] = -1;
                    } else {
                        cMIDlet.playSound(14, 1, 100, 0);
                        success = 1;
                        pointsEarned = 10;
                        // Target slot is set * 2 + 2, so set 1 uses slot 4. Beating the stored
                        // best shows message 236 + attempt, otherwise 233 + attempt.
                        int slot = ((gameMode & 0xf00) >> 8) * 2 + 2;
                        if (4 + (2 - attempt) > levelProgress[slot]) {
                            messageIds[0] = 236 + attempt;
                        } else {
                            messageIds[0] = 233 + attempt;
                        }
                        messageCount = 1;
                        int progressSlot = ((gameMode & 0xf00) >> 8) * 2 + 2;
                        // Pays the ranks from max(0, progress - 3) up to 2 - attempt, so ranks
                        // paid by an earlier clear are not paid again. With progress 5 and attempt
                        // 0 only rank 2 is paid; with no progress, attempt 0 at level 0 pays 500 +
                        // 800 + 1200 = 2500.
                        for (int rank = Math.max(0, levelProgress[progressSlot] - 4 + 1); rank <= 2 - attempt; rank++) {
                            moneyEarned += bonusPoints[bonusLevel][rank];
                        }
                        winnings += moneyEarned;
                        resultAnim = 18;
                        resultText = 231;
                    }
                } else if ((gameMode & 7) == 3 && (gameMode & 0xf00) >> 8 != 2) {
                    if (pinsStanding != 0) {
                        cMIDlet.playSound(15, 1, 100, 0);
                        success = 0;
                        messageCount = 0;
                        pointsEarned = 0;
                        if (avatarIndex == 0) {
                            resultAnim = 48;
                        } else {
                            resultAnim = 54;
                        }
                        resultText = 227;
                    } else {
                        cMIDlet.playSound(14, 1, 100, 0);
                        success = 1;
                        moneyEarned = 0;
                        // Sets 0 and 3 show the message at slot 3 of the stage's challengeData
                        // record; the other sets show none.
                        if ((gameMode & 0xf00) >> 8 != 0 && (gameMode & 0xf00) >> 8 != 3) {
                            messageCount = 0;
                        } else {
                            messageIds[0] = challengeData[animTable[(gameMode & 0xf00) >> 8 == 0 ? 0 : 1][stage][(gameMode & 0xf000) >> 12] * 6 + 3];
                            messageCount = 1;
                        }
                        resultAnim = 18;
                        resultText = 231;
                    }
                    stateValues[12] = 1;
                } else {
                    // Other modes score the ball through scoreBall from the racks before and
                    // after, and an unset result animation falls back to the avatar pose.
                    scoreBall(activeBowler, ballIndex, previousPins, pinsStanding);
                    if (resultAnim < 0) {
                        if (avatarIndex == 0) {
                            resultAnim = 48;
                        } else {
                            resultAnim = 54;
                        }
                    }
                    cMIDlet.achievementCount += messageCount;
                    // Money and bets count only for player 0 in modes 0 and 1, or in mode 2 with
                    // last player index 0.
                    if (activeBowler == 0 && ((gameMode & 7) == 1 || (gameMode & 7) == 0 || (gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0)) {
                        winnings += moneyEarned;
                        // Bet rules: type 1 wins on a 10-point ball, type 2 loses on any other
                        // ball and wins on the third in a row, and type 3 or higher wins when the
                        // rack is cleared; a type 2 bet before round 3 leaves betResult at -1 and
                        // moves no money.
                        if (betRound >= 0) {
                            betRound++;
                            if (betType == 1) {
                                if (pointsEarned == 10) {
                                    betResult = 1;
                                } else {
                                    betResult = 0;
                                }
                            } else if (betType == 2) {
                                if (pointsEarned == 10) {
                                    if (betRound == 3) {
                                        betResult = 1;
                                    }
                                } else {
                                    betResult = 0;
                                }
                            } else if (betType >= 3) {
                                if (pinsStanding == 0) {
                                    betResult = 1;
                                } else {
                                    betResult = 0;
                                }
                            }
                            // The stake is foodPriceArray[min(betType, 3)], added on a win and
                            // taken away on a loss.
                            if (betResult == 1) {
                                winnings += foodPriceArray[betType < 3 ? betType : 3];
                            } else if (betResult == 0) {
                                winnings -= foodPriceArray[betType < 3 ? betType : 3];
                            }
                        }
                    }
                }
                // In challenge set 2 a standing pin sends an odd stageProgress[0] back to state 66
                // to retry that stage; otherwise success drops to 0.
                if (pinsStanding != 0 && (gameMode & 7) == 3 && (gameMode & 0xf00) >> 8 == 2) {
                    firstAim = true;
                    if ((stageProgress[0] & 1) == 1) {
                        ballIndex = (byte) stageProgress[0];
                        stage = ballIndex / 2;
                        gameState = 66;
                        break;
                    }
                    success = 0;
                }
                stateValues[5] = 0;
                // A positive result plays the avatar animation, clears the top band and starts the
                // flash.
                if (stateValues[12] > 0) {
                    playResultAnimation(48, 20, 4, 2, 1, 2, 2);
                    canvasGraphics.setColor(0);
                    canvasGraphics.setClip(20, 2, 90, 30);
                    canvasGraphics.fillRect(20, 2, 90, 30);
                    flashResult();
                } else {
                    blinking = false;
                }
                stateValues[8] = 0;
                gutterBall = 0;
                needsRepaint = true;
                playMusic(12, false);
                timer = currentTime + 1000L;
                // Messages stay at least two seconds, one second each.
                messageTimer = currentTime + Math.max(2, messageCount) * 1000;
                gameState = 86;
            case 86:
                // Opening the pause menu from the result keeps the latches set so the result and
                // money are drawn again on return, and the blink follows the result sign.
                if ((pressedKeys & 0x40000) != 0) {
                    resumed = true;
                    stateValues[11] = 1;
                    stateValues[10] = 1;
                    nextState = gameState;
                    if (soundOn) {
                        cMIDlet.stopSound();
                    }
                    gameState = 89;
                    if (stateValues[12] > 0) {
                        blinking = true;
                    } else {
                        blinking = false;
                    }
                    return;
                }
                // Continues on a key press, once every message has been shown while blinking, or
                // for a mode 4 miss after the one-second timer.
                if ((pressedKeys & 0x10) != 0 || stateValues[8] == 1 && blinking || stateValues[12] < 0 && currentTime > timer) {
                    // Mode 4 ends on success; a failure retries while attempt is below 3 and ends
                    // the game on the third miss.
                    if ((gameMode & 7) == 4) {
                        if (pointsEarned != 0) {
                            gameState = 87;
                            success = 1;
                        } else {
                            attempt++;
                            if (attempt < 3) {
                                gameState = 66;
                            } else {
                                gameState = 87;
                                success = 0;
                            }
                        }
                    } else {
                        // Modes other than 3 go back to state 66 for the next ball.
                        if ((gameMode & 7) != 3) {
                            gameState = 66;
                            break;
                        }
                        // A challenge success first shows the stage panel and waits for another
                        // press; the next press either ends a failure or advances stageProgress by
                        // 2 (except in set 2) and derives stage as ballIndex / 2.
                        if (stateValues[7] == 0 && success >= 1 && stage < 4) {
                            stateValues[7] = 1;
                            needsRepaint = true;
                            if (avatarIndex == 0) {
                                resultAnim = 48;
                            } else {
                                resultAnim = 54;
                            }
                            timer = System.currentTimeMillis() + 1000L;
                        } else {
                            if (success == 0) {
                                gameState = 87;
                                break;
                            }
                            if ((gameMode & 0xf00) >> 8 != 2) {
                                stageProgress[0] += 2;
                            }
                            ballIndex = (byte) stageProgress[0];
                            stage = ballIndex / 2;
                            // Stage 5 means every stage of the set is cleared.
                            if (stage == 5) {
                                success = 1;
                                gameState = 87;
                                break;
                            }
                            setupStage((gameMode & 0xf00) >> 8, stage);
                            gameState = 66;
                        }
                    }
                }
                if (needsRepaint) {
                    if (resumed) {
                        // After a resume, only the area below the header band of height
                        // sprites[25] is cleared and the lane and pins redrawn.
                        canvasGraphics.setClip(0, sprites[25].getHeight(), 130, 130 - sprites[25].getHeight());
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, sprites[25].getHeight(), 130, 130 - sprites[25].getHeight());
                        drawLane(cameraX, cameraY, 1);
                        drawScene(true);
                        resumed = false;
                    }
                    // A mode 4 miss that stopped before the lane end, with y under 108800, shows
                    // the lane and targets under the band with text 227.
                    if ((gameMode & 7) == 4 && ballPosition[1] < 108800) {
                        canvasGraphics.setClip(0, 0, 130, 130);
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, 0, 130, 130);
                        drawLane(cameraX, cameraY, 1);
                        drawBackdrop(true);
                        drawTargets(true);
                        drawOverlay();
                        canvasGraphics.setClip(0, 0, 130, 130);
                        canvasGraphics.setColor(10031513);
                        canvasGraphics.fillRect(0, 64, 130, 8);
                        drawText(textData[227], 1, 2, 65, 68, 17);
                    } else {
                        canvasGraphics.setClip(0, 0, 130, 130);
                        playResultAnimation(resultAnim, 20, 4, 2, 1, 2, 2);
                        drawHeader();
                        // The result band and sound are drawn once per result, latched by the sign
                        // of stateValues[10]. Ordinary scoring results not in the listed text ids,
                        // outside modes 3 and 4 and below 10 points, show the points as text; the
                        // others show resultText.
                        if (resultText >= 0 && stateValues[7] == 0 && stateValues[10] > 0) {
                            if (resultAnim >= 0) {
                                if (success == 0) {
                                    cMIDlet.playSound(10, 1, 100, 0);
                                } else {
                                    cMIDlet.playSound(14, 1, 100, 0);
                                }
                            } else if (success == 0) {
                                cMIDlet.playSound(15, 1, 100, 0);
                            }
                            stateValues[10] *= -1;
                            canvasGraphics.setClip(0, 0, 130, 130);
                            canvasGraphics.setColor(10031513);
                            canvasGraphics.fillRect(0, 63, 130, 8);
                            if (resultText != 227 && resultText != 230 && resultText != 229 && resultText != 228 && resultText != 232 && (gameMode & 7) != 3
                                    && (gameMode & 7) != 4 && pointsEarned != 10) {
                                if (pointsEarned > 0 && ((gameMode & 7) != 3 || (ballIndex & 1) != 1)) {
                                    drawText(new StringBuffer().append(" +  ").append(pointsEarned).toString(), 1, 2, 65, 69, 17);
                                }
                            } else {
                                drawText(textData[resultText], 1, 2, 65, 68, 17);
                            }
                        } else if (pointsEarned > 0 && ((gameMode & 7) != 3 || success < 1) && stateValues[10] > 0) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            canvasGraphics.setColor(10031513);
                            canvasGraphics.fillRect(0, 63, 130, 8);
                            drawText(new StringBuffer().append("+").append(pointsEarned).toString(), 1, 2, 65, 68, 17);
                            stateValues[10] = -1;
                        }
                        if ((gameMode & 7) == 3 && stateValues[7] > 0 && success >= 1) {
                            canvasGraphics.setClip(0, 0, 130, 130);
                            // Sets other than 0 and 3 pick a panel variant: set 2 uses
                            // challengeResults[0] and whether this is stage 3, and the rest a
                            // random variant.
                            if ((gameMode & 0xf00) >> 8 != 0 && (gameMode & 0xf00) >> 8 != 3) {
                                int variant;
                                if ((gameMode & 0xf00) >> 8 == 2) {
                                    if (stage == 3) {
                                        variant = challengeResults[0] == 0 ? 2 : 3;
                                    } else {
                                        variant = challengeResults[0] > 0 ? 1 : 0;
                                    }
                                } else {
                                    variant = cMIDlet.random(0, 2);
                                }
                                if (avatarIndex == 0) {
                                    playResultAnimation(48, 20, 4, 2, 1, 2, 2);
                                } else {
                                    playResultAnimation(54, 20, 4, 2, 1, 2, 2);
                                }
                                drawChallenge((gameMode & 0xf00) >> 8, -1, variant, false);
                            } else {
                                // Sets 0 and 3 read the stage's six-int challengeData record; slot
                                // 5 equal to 4 picks variant 0 and slot 3 is the message shown.
                                int entry = animTable[(gameMode & 0xf00) >> 8 == 0 ? 0 : 1][stage][(gameMode & 0xf000) >> 12] * 6;
                                int variant = challengeData[entry + 5] == 4 ? 0 : 1;
                                if (avatarIndex == 0) {
                                    playResultAnimation(48, 20, 4, 2, 1, 2, 2);
                                } else {
                                    playResultAnimation(54, 20, 4, 2, 1, 2, 2);
                                }
                                drawChallenge((gameMode & 0xf00) >> 8, challengeData[entry + 3], variant, false);
                            }
                        }
                    }
                }
                // The result keeps flashing while positive, except for a mode 4 ball stopped short
                // of the lane end.
                if (animating && stateValues[12] > 0 && ((gameMode & 7) != 4 || ballPosition[1] >= 108800)) {
                    flashResult();
                }
                // On the first pass both message rows are cleared, later only the text row; while
                // blinking the colour follows bit value 4 of stateValues[6].
                if (messageCount != 0 && stateValues[9] == 0) {
                    canvasGraphics.setColor(0);
                    if (stateValues[11] > 0) {
                        canvasGraphics.setClip(0, 108, 130, 22);
                        canvasGraphics.fillRect(0, 108, 130, 22);
                    } else {
                        canvasGraphics.setClip(18, 108, 89, 11);
                        canvasGraphics.fillRect(18, 108, 89, 11);
                    }
                    canvasGraphics.setClip(0, 0, 130, 130);
                    int colorIndex;
                    if ((stateValues[6] & 4) != 0 && blinking) {
                        colorIndex = 0;
                    } else {
                        colorIndex = 1;
                    }
                    int messageColor;
                    if (blinking) {
                        messageColor = colorIndex;
                    } else {
                        messageColor = 0;
                    }
                    int lineX = 0;
                    int lineY = 0;
                    drawText(textData[messageIds[stateValues[5]]], 0, messageColor, 65 + textOffsetX, 118, 33);
                    // Several messages rotate every second, and stateValues[8] = 1 records that
                    // all have been shown, which lets the press test above continue.
                    if (messageCount > 1) {
                        if (currentTime > timer) {
                            stateValues[5]++;
                            if (stateValues[5] >= messageCount) {
                                stateValues[5] = 0;
                                stateValues[8] = 1;
                            }
                            timer = currentTime + 1000L;
                            drawText(textData[239], 0, messageColor, 65 + textOffsetX, 118, 33);
                        }
                    } else {
                        stateValues[8] = 1;
                    }
                    // Money is drawn once, between two icons, for player 0 in the listed modes.
                    if (moneyEarned > 0 && activeBowler == 0 && stateValues[11] > 0 && ((gameMode & 7) == 1 || (gameMode & 7) == 4 || (gameMode & 7) == 0
                            || (gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0)) {
                        stateValues[11] *= -1;
                        canvasGraphics.setClip(0, 0, 130, 130);
                        renderer.draw(2, 118, animations[7], 19, 2, 0);
                        renderer.draw(122, 118, animations[7], 19, 2, 0);
                        drawText(new StringBuffer().append("$").append(moneyEarned).toString(), 0, colorIndex, 65, 120, 17);
                    }
                    break;
                }
                stateValues[8] = 1;
                break;
            case 87:
                {
                    // Game end setup: clears the screen and returns the camera and effects to
                    // their defaults.
                    bonusShown = false;
                    stateValues[5] = 1;
                    stateValues[3] = 7;
                    stateValues[4] = 0;
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 0, 130, 130);
                    setCameraMode(0);
                    cameraX = 0;
                    cameraY = 0;
                    viewHeight = 130;
                    cameraStep = 0;
                    cameraSpeed = -4;
                    resetEffects();
                    if ((gameMode & 7) == 1) {
                        // Mode 1 win: the opponent's character picks slot (character - 1) * 2 + 1,
                        // or 1 for characters below 2, so character 3 gives slot 5.
                        if (success == 1) {
                            int opponent = playerCharacters[1];
                            int slot;
                            if (opponent >= 2) {
                                slot = (opponent - 1) * 2 + 1;
                            } else {
                                slot = 1;
                            }
                            // The prize is paid only on the first win of that slot; the slot is
                            // then marked 4, the next slot raised to at least 2 and the one after
                            // set to 1 if below 2.
                            if (levelProgress[slot] < 4) {
                                winnings += prizeMoney[playerCharacters[1] > 0 ? playerCharacters[1] - 1 : 0];
                            }
                            levelProgress[slot] = 4;
                            if (slot < 9) {
                                if (levelProgress[slot + 1] < 2) {
                                    levelProgress[slot + 1] = 2;
                                }
                                if (slot < 8 && levelProgress[slot + 2] < 2) {
                                    levelProgress[slot + 2] = 1;
                                }
                            }
                            cMIDlet.playSound(4, 1, 100, 0);
                        } else {
                            cMIDlet.playSound(5, 1, 100, 0);
                        }
                    } else if ((gameMode & 7) == 3) {
                        // Completing all five stages of a set whose two flag bits are not both set
                        // unlocks two entries and sets the bits; set 2 unlocks entries 2 and 8 and
                        // sets bit values 0x30. The short cast keeps the low 16 bits.
                        if (stage == 5 && success == 1 && (achievementFlags & 3 << ((gameMode & 0xf00) >> 8) * 2) != 3 << ((gameMode & 0xf00) >> 8) * 2) {
                            if ((gameMode & 0xf00) >> 8 > 0) {
                                unlocks[4 - ((gameMode & 0xf00) >> 8)] = 1;
                                unlocks[6 + ((gameMode & 0xf00) >> 8)] = 1;
                            }
                            achievementFlags = (short) (achievementFlags & ~(3 << ((gameMode & 0xf00) >> 8) * 2) | 3 << ((gameMode & 0xf00) >> 8) * 2);
                            stateValues[8] = 0;
                        } else {
                            stateValues[8] = 1;
                        }
                        if (success == 1) {
                            cMIDlet.playSound(6, 1, 100, 0);
                        } else {
                            cMIDlet.playSound(5, 1, 100, 0);
                        }
                    } else if ((gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0) {
                        if (success == 1) {
                            cMIDlet.playSound(4, 1, 100, 0);
                        } else {
                            cMIDlet.playSound(5, 1, 100, 0);
                        }
                        // Mode 2 with one player index: stateValues[6] is the winner index by
                        // success and stateValues[7] is 1 when the totals differ and 2 on a tie.
                        stateValues[6] = success == 1 ? 0 : 1;
                        if (fullText[0] != fullText[1]) {
                            stateValues[7] = 1;
                        } else {
                            stateValues[7] = 2;
                        }
                    } else if ((gameMode & 7) == 4) {
                        int slot = ((gameMode & 0xf00) >> 8) * 2 + 2;
                        if (success == 1) {
                            // Stores the best clear as 4 + (2 - attempt), so 6, 5 or 4 for
                            // attempts 0, 1 or 2; stateValues[8] = 0 marks a new best for the end
                            // screen.
                            if (4 + (2 - attempt) > levelProgress[slot]) {
                                levelProgress[slot] = (byte) (4 + (2 - attempt));
                                stateValues[8] = 0;
                            } else {
                                stateValues[8] = 1;
                            }
                            cMIDlet.playSound(6, 1, 100, 0);
                        } else {
                            cMIDlet.playSound(5, 1, 100, 0);
                        }
                        cMIDlet.saveData(true);
                    } else if ((gameMode & 7) == 2) {
                        cMIDlet.playSound(3, 1, 100, 0);
                        stateValues[6] = 0;
                        // Finds the top total, keeping the lowest index among equal totals, then
                        // counts how many players share it.
                        int lastPlayer = (gameMode & 0x18) >> 3;
                        for (int p = 1; p <= lastPlayer; p++) {
                            if (fullText[p] > fullText[stateValues[6]]) {
                                stateValues[6] = p;
                            }
                        }
                        stateValues[7] = 0;
                        for (int p = 0; p <= lastPlayer; p++) {
                            if (fullText[p] == fullText[stateValues[6]]) {
                                stateValues[7]++;
                            }
                        }
                    }
                    // The end-of-game bet needs player 0 to beat player 1 outright; a tie loses
                    // the stake.
                    if (betActive) {
                        if (fullText[0] > fullText[1]) {
                            winnings += foodPriceArray[0];
                            betResult = 1;
                        } else {
                            winnings -= foodPriceArray[0];
                            betResult = 0;
                        }
                        betType = 0;
                    }
                    if ((gameMode & 7) == 0 || (gameMode & 7) == 1 || (gameMode & 7) == 2) {
                        for (int player = 0; player <= (gameMode & 0x18) >> 3; player++) {
                            int rank;
                            // Each player is placed at the first rank whose score is not higher,
                            // so a new 250 goes above an older 250; rank 10 means no place, and
                            // lower entries shift down one.
                            for (rank = 0; rank < 10 && highScores[rank] > fullText[player]; rank++) {}
                            if (rank < 10) {
                                for (int k = 9; k > rank; k--) {
                                    highScores[k] = highScores[k - 1];
                                    highScoreNames[k] = highScoreNames[k - 1];
                                }
                                highScores[rank] = fullText[player];
                                if (playerNames[player] == null) {
                                    highScoreNames[rank] = new String(textData[157 + playerCharacters[player]]);
                                } else {
                                    highScoreNames[rank] = playerNames[player];
                                }
                            }
                        }
                    }
                    // Winnings reach cash in every mode except 3, before the results are stored
                    // and saved.
                    if ((gameMode & 7) != 3) {
                        cash += winnings;
                    }
                    storeResults();
                    cMIDlet.saveData(true);
                    stateValues[1] = 0;
                    stateValues[2] = 0;
                    menuSelection = 0;
                    stateValues[5] = 0;
                    cMIDlet.gameFinished = true;
                    cMIDlet.pageRequested = false;
                    entryActive = false;
                    scoreboardDirty = true;
                    gameState = 88;
                    needsRepaint = true;
                }
            case 88:
                {
                    // Pausing from the end screen keeps the end-of-game flags set so the screen is
                    // rebuilt on return.
                    if ((pressedKeys & 0x40000) != 0) {
                        nextState = gameState;
                        if (soundOn) {
                            cMIDlet.stopSound();
                        }
                        gameState = 89;
                        cMIDlet.gameFinished = true;
                        scoreboardDirty = true;
                        bonusShown = false;
                        return;
                    }
                    if (needsRepaint) {
                        drawLane(cameraX, cameraY, 1);
                        drawBackdrop(true);
                    }
                    if ((gameMode & 7) == 3) {
                        // After a completed set the press leaves through state 57 to state 44;
                        // stateValues[8] chooses between the dialog and the trophy, which animates
                        // by stateValues[1].
                        if (stage == 5 && success == 1) {
                            canvasGraphics.setClip(0, 121, 130, 9);
                            canvasGraphics.setColor(0);
                            canvasGraphics.fillRect(0, 121, 130, 9);
                            drawText(textData[12], 0, 0, 65, 122, 17);
                            if ((pressedKeys & 0x10) != 0) {
                                gameState = 57;
                                nextState = 44;
                                break;
                            }
                            if (stateValues[8] == 1) {
                                showDialog(130, 0, 6, true);
                            } else {
                                drawTrophy((gameMode & 0xf00) >> 8, stateValues[1]);
                                if (!bonusShown) {
                                    bonusShown = true;
                                }
                            }
                        } else {
                            // After a failed or unfinished set, a two-row menu toggles with key
                            // bits 1 and 2; row 0 restarts the set from stage 0 and the other row
                            // leaves.
                            drawStageMenu((gameMode & 0xf00) >> 8, menuSelection, stateValues[1]);
                            if ((pressedKeys & 0x10) != 0) {
                                if (menuSelection == 0) {
                                    activeBowler = 0;
                                    setupStage((gameMode & 0xf00) >> 8, 0);
                                    stage = 0;
                                    ballIndex = 0;
                                    stageProgress[0] = 0;
                                    gameState = 66;
                                    break;
                                }
                                gameState = 57;
                                nextState = 44;
                                break;
                            }
                            if ((pressedKeys & 1) != 0) {
                                menuSelection = menuSelection == 0 ? 1 : 0;
                            } else if ((pressedKeys & 2) != 0) {
                                menuSelection = menuSelection == 0 ? 1 : 0;
                            }
                            drawStageMenu((gameMode & 0xf00) >> 8, menuSelection, stateValues[1]);
                        }
                    } else if ((gameMode & 7) == 4) {
                        // Mode 4 dialogs: 86 + (2 - attempt) for a new best, 85 for a repeat
                        // clear, 90 for a failure.
                        if (success == 1) {
                            if (stateValues[8] == 0) {
                                showDialog(86 + (2 - attempt), 0, 6, true);
                            } else {
                                showDialog(85, 0, 6, true);
                            }
                        } else {
                            showDialog(90, 0, 6, true);
                        }
                        canvasGraphics.setClip(0, 121, 130, 9);
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, 121, 130, 9);
                        drawText(textData[12], 0, 0, 65, 122, 17);
                        if ((pressedKeys & 0x10) != 0) {
                            nextState = 50;
                            gameState = 57;
                            break;
                        }
                    } else if ((gameMode & 7) == 0) {
                        // Mode 0 pages through the high scores, fully redrawing when the page
                        // changes; nextPage returning -1 ends at state 13.
                        if (stateValues[5] != stateValues[1]) {
                            cMIDlet.drawHighScores(stateValues[1], true);
                            stateValues[5] = stateValues[1];
                        } else {
                            cMIDlet.drawHighScores(stateValues[1], false);
                        }
                        canvasGraphics.setClip(0, 121, 130, 9);
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, 121, 130, 9);
                        drawText(textData[12], 0, 0, 65, 122, 17);
                        if ((pressedKeys & 0x10) != 0) {
                            stateValues[1] = cMIDlet.nextPage(stateValues[1]);
                            if (stateValues[1] == -1) {
                                nextState = 13;
                                gameState = 57;
                            }
                            break;
                        }
                    } else if ((gameMode & 7) == 1) {
                        // Mode 1 shows the opponent's win or loss dialog with the prize, then both
                        // names and totals on one row.
                        if (success == 1) {
                            showDialog(73 + playerCharacters[1], 0, playerCharacters[1], false);
                            drawText(textData[262], 0, 1, 82, 99, 40);
                            drawText(new StringBuffer().append(" $").append(prizeMoney[playerCharacters[1] > 0 ? playerCharacters[1] - 1 : 0]).toString(), 0, 1, 84,
                                    99, 36);
                        } else {
                            showDialog(79 + playerCharacters[1], 0, playerCharacters[1], false);
                        }
                        canvasGraphics.setColor(16654818);
                        canvasGraphics.fillRect(0, 100, 130, 10);
                        canvasGraphics.setColor(16777215);
                        canvasGraphics.drawLine(0, 110, 130, 110);
                        if (playerNames[0] != null && playerNames[0] != "UNASSIGNED") {
                            drawText(playerNames[0], 0, 0, 49, 101, 24);
                        } else {
                            drawText(textData[157 + playerCharacters[0]], 0, 0, 49, 101, 24);
                        }
                        drawText(new StringBuffer().append(" ").append((short) fullText[0]).toString(), 0, 1, 51, 101, 20);
                        drawText(textData[157 + playerCharacters[1]], 0, 0, 103, 101, 24);
                        drawText(new StringBuffer().append(" ").append((short) fullText[1]).toString(), 0, 1, 105, 101, 20);
                        canvasGraphics.setClip(0, 121, 130, 9);
                        canvasGraphics.setColor(0);
                        canvasGraphics.fillRect(0, 121, 130, 9);
                        drawText(textData[12], 0, 0, 65, 122, 17);
                        if ((pressedKeys & 0x10) != 0) {
                            nextState = 50;
                            gameState = 57;
                            break;
                        }
                    } else if ((gameMode & 7) == 2) {
                        // Mode 2 first shows a result dialog, then score cards after a press.
                        if (stateValues[2] == 0) {
                            if (betActive) {
                                drawWagerResult();
                            } else if (stateValues[7] == 1) {
                                if ((gameMode & 0x18) >> 3 == 0 && stateValues[6] == 1) {
                                    showDialog(new StringBuffer().append(new String(textData[157 + playerCharacters[stateValues[6]]])).append(" ")
                                            .append(new String(textData[153])).toString(), 0, playerCharacters[stateValues[6]], false);
                                } else {
                                    showDialog(new StringBuffer().append(playerNames[stateValues[6]]).append(" ").append(new String(textData[153]))
                                            .toString(), 0, playerCharacters[stateValues[6]], false);
                                }
                            } else if (stateValues[7] == Math.max(1, (gameMode & 0x18) >> 3) + 1) {
                                showDialog(textData[156], 0, 6, false);
                            } else {
                                showDialog(textData[154 + stateValues[7] - 2], 0, 6, false);
                            }
                            canvasGraphics.setClip(0, 121, 130, 9);
                            canvasGraphics.setColor(0);
                            canvasGraphics.fillRect(0, 121, 130, 9);
                            drawText(textData[12], 0, 0, 65, 122, 17);
                            if ((pressedKeys & 0x10) != 0) {
                                stateValues[2]++;
                                break;
                            }
                        } else {
                            // Score card page: stateValues[4] is the first player shown and
                            // stateValues[3] the column scroll from 0 to 7; up and down change the
                            // player within the last index.
                            canvasGraphics.setColor(0);
                            canvasGraphics.drawLine(0, 54, 130, 54);
                            if (scoreboardDirty) {
                                drawLane(cameraX, cameraY, 1);
                                drawScoreCard(stateValues[4], 5, stateValues[3], true, false);
                                drawScoreCard(stateValues[4] + 1, 53, stateValues[3], false, true);
                                scoreboardDirty = false;
                            }
                            drawScoreCard(stateValues[4], 5, stateValues[3], true, false);
                            drawScoreCard(stateValues[4] + 1, 53, stateValues[3], false, true);
                            canvasGraphics.setClip(0, 121, 130, 9);
                            canvasGraphics.setColor(0);
                            canvasGraphics.fillRect(0, 121, 130, 9);
                            drawText(textData[12], 0, 0, 65, 122, 17);
                            if ((pressedKeys & 0x10) != 0) {
                                nextState = 13;
                                gameState = 57;
                                break;
                            }
                            if ((pressedKeys & 4) == 0 && (pressedKeys & 4) == 0) {
                                if ((pressedKeys & 8) == 0 && (pressedKeys & 8) == 0) {
                                    if ((pressedKeys & 1) == 0 && (pressedKeys & 1) == 0) {
                                        if (((pressedKeys & 2) != 0 || (pressedKeys & 2) != 0) && stateValues[4] + 1 < (gameMode & 0x18) >> 3) {
                                            stateValues[4]++;
                                        }
                                    } else if (stateValues[4] > 0) {
                                        stateValues[4]--;
                                    }
                                } else if (stateValues[3] < 7) {
                                    stateValues[3]++;
                                }
                            } else if (stateValues[3] > 0) {
                                stateValues[3]--;
                            }
                        }
                    }
                    canvasGraphics.setClip(0, 0, 130, 130);
                    renderer.draw(8, 112, animations[4], 16, 3, 0);
                    // Reached only when no branch above broke out: a press then leaves through
                    // state 57 to state 13.
                    if ((pressedKeys & 0x10) != 0) {
                        nextState = 13;
                        gameState = 57;
                    }
                    // Each animated frame either turns a requested page or counts stateValues[1]
                    // up for the end screen animations.
                    if (animating) {
                        if (cMIDlet.pageRequested) {
                            stateValues[1] = cMIDlet.nextPage(stateValues[1]);
                            cMIDlet.pageRequested = false;
                            break;
                        }
                        stateValues[1]++;
                    }
                    break;
                }
            case 89:
                // The pause menu draws from the screen origin, so any translation left by earlier
                // drawing is undone.
                canvasGraphics.translate(-canvasGraphics.getTranslateX(), -canvasGraphics.getTranslateY());
                // Music is saved only when nothing is saved yet or music is playing, so pausing
                // again while silent keeps the earlier track.
                if (savedMusic == -1 || currentMusic != -1) {
                    savedMusic = currentMusic;
                    savedMusicLoop = musicLoop;
                }
                menuSelection = 0;
                playMusic(-1, false);
                gameState = 90;
                needsRepaint = true;
                clearKeys();
            case 90:
                menuInput: {
                    // Six rows wrap at both ends; outside modes 0 to 2 row 3 is stepped over, so
                    // moving up from row 4 lands on row 2.
                    if ((pressedKeys & 1) != 0) {
                        menuSelection--;
                        if (menuSelection < 0) {
                            menuSelection = 5;
                        }
                        if (menuSelection == 3 && (gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                            menuSelection--;
                        }
                        needsRepaint = true;
                    } else if ((pressedKeys & 2) != 0) {
                        menuSelection++;
                        if (menuSelection >= 6) {
                            menuSelection = 0;
                        }
                        if (menuSelection == 3 && (gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                            menuSelection++;
                        }
                        needsRepaint = true;
                    } else if ((pressedKeys & 0x10) == 0 && (pressedKeys & 0x40000) == 0) {
                        if ((pressedKeys & 0x20000) != 0) {
                            menuSelection = 0;
                            gameState = 91;
                            break;
                        }
                    } else {
                        // A confirm on row 1 toggles sound in place; other rows are handled by
                        // state 91.
                        switch (menuSelection) {
                            case 1:
                                break;
                            case 3:
                                if ((gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                                    break;
                                }
                                gameState = 91;
                                break menuInput;
                            default:
                                gameState = 91;
                                break menuInput;
                        }
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                        needsRepaint = true;
                    }
                }
                // Redraws the menu: cash on the bottom line, a white frame, the highlight bar at y
                // 45 + row * 11, moved up one row when row 3 is hidden, so row 4 in mode 3 sits at
                // y 78.
                if (needsRepaint) {
                    playMusic(-1, false);
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 0, 130, 130);
                    drawOverlay();
                    canvasGraphics.setClip(0, 121, 130, 9);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 121, 130, 9);
                    canvasGraphics.setClip(0, 0, 130, 130);
                    drawText(new StringBuffer().append(new String(textData[29])).append("$ ").append(cash).toString(), 0, 1, 65, 123,
                            33);
                    canvasGraphics.setColor(16777215);
                    canvasGraphics.drawRect(20, 39, 90, 71);
                    // The pulse runs index 0 to 5 forward and 6 to 11 back as 5 to 0.
                    if (colorCycleIndex < 6) {
                        canvasGraphics.setColor(highlightColors[colorCycleIndex]);
                    } else {
                        canvasGraphics.setColor(highlightColors[11 - colorCycleIndex]);
                    }
                    if (menuSelection > 3 && (gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                        canvasGraphics.fillRect(30, 45 + (menuSelection - 1) * 11, 71, 3);
                    } else {
                        canvasGraphics.fillRect(30, 45 + menuSelection * 11, 71, 3);
                    }
                    drawText(textData[21], 0, 0, 65, 44, 17);
                    drawText(new StringBuffer().append(new String(textData[22])).append(new String(textData[27 + (soundOn ? 1 : 0)])).toString(),
                            0, 0, 65, 55, 17);
                    // With row 3 hidden, each later slot shows the text one further on, and the
                    // last slot is left empty.
                    for (int row = 2; row < 6; row++) {
                        if (row >= 3 && (gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                            if (row + 1 < 6) {
                                drawText(textData[21 + row + 1], 0, 0, 65, 44 + row * 11, 17);
                            }
                        } else {
                            drawText(textData[21 + row], 0, 0, 65, 44 + row * 11, 17);
                        }
                    }
                    drawSoftKeys(3);
                }
                // Each animated frame advances the pulse and redraws the selected row's text over
                // the new bar colour.
                if (animating) {
                    colorCycleIndex++;
                    colorCycleIndex %= 12;
                    if (colorCycleIndex < 6) {
                        canvasGraphics.setColor(highlightColors[colorCycleIndex]);
                    } else {
                        canvasGraphics.setColor(highlightColors[11 - colorCycleIndex]);
                    }
                    if (menuSelection > 3 && (gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                        canvasGraphics.fillRect(30, 45 + (menuSelection - 1) * 11, 71, 3);
                    } else {
                        canvasGraphics.fillRect(30, 45 + menuSelection * 11, 71, 3);
                    }
                    if (menuSelection > 2) {
                        if (menuSelection > 3 && (gameMode & 7) != 0 && (gameMode & 7) != 1 && (gameMode & 7) != 2) {
                            drawText(textData[21 + menuSelection], 0, 0, 65, 44 + (menuSelection - 1) * 11, 17);
                        } else {
                            drawText(textData[21 + menuSelection], 0, 0, 65, 44 + menuSelection * 11, 17);
                        }
                    } else if (menuSelection == 2) {
                        drawText(textData[21 + menuSelection], 0, 0, 65, 44 + menuSelection * 11, 17);
                    } else if (menuSelection == 1) {
                        drawText(new StringBuffer().append(new String(textData[22])).append(new String(textData[27 + (soundOn ? 1 : 0)]))
                                .toString(), 0, 0, 65, 55, 17);
                    } else {
                        drawText(textData[21], 0, 0, 65, 44, 17);
                    }
                    needsRepaint = true;
                }
                break;
            case 91:
                {
                    switch (menuSelection) {
                        // Row 0 resumes the saved state with its music and sound, rows 2 to 5 open
                        // the help, score card or states 28 and 30; every choice resets the
                        // selection and saves.
                        case 0:
                            gameState = nextState;
                            clearKeys();
                            playMusic(savedMusic, savedMusicLoop);
                            savedMusic = -1;
                            pauseFlag = false;
                            redrawAll = true;
                            if (soundOn && cMIDlet.soundPending) {
                                cMIDlet.resumeSound();
                                break;
                            }
                            cMIDlet.resumeDisplay();
                            break;
                        case 2:
                            gameState = 94;
                            break;
                        case 3:
                            gameState = 92;
                            break;
                        case 4:
                            gameState = 28;
                            break;
                        case 5:
                            gameState = 30;
                            break;
                        default:
                            break;
                    }
                    menuSelection = 0;
                    cMIDlet.saveData(true);
                    needsRepaint = true;
                    return;
                }
            case 92:
                // Score card viewer starts two stages back from the current one, at least 0, on
                // the active bowler; key bit 0x10 returns to the menu.
                stateValues[15] = Math.max(stage - 2, 0);
                stateValues[16] = activeBowler;
                playMusic(12, false);
                needsRepaint = true;
                entryActive = false;
                gameState = 93;
            case 93:
                if ((pressedKeys & 0x10) != 0) {
                    playMusic(-1, false);
                    gameState = 89;
                    break;
                }
                // Key bits 4 and 8 scroll between 0 and 10, and bits 1 and 2 change the player up
                // to the last index, or up to 1 in mode 2 with one index.
                if ((pressedKeys & 4) == 0 && (pressedKeys & 4) == 0) {
                    if ((pressedKeys & 8) == 0 && (pressedKeys & 8) == 0) {
                        if ((pressedKeys & 1) == 0 && (pressedKeys & 1) == 0) {
                            if (((pressedKeys & 2) != 0 || (pressedKeys & 2) != 0) && (stateValues[16] < (gameMode & 0x18) >> 3
                                    || (gameMode & 7) == 2 && (gameMode & 0x18) >> 3 == 0 && stateValues[16] < 1)) {
                                stateValues[16]++;
                                needsRepaint = true;
                            }
                        } else if (stateValues[16] > 0) {
                            stateValues[16]--;
                            needsRepaint = true;
                        }
                    } else if (stateValues[15] < 10) {
                        stateValues[15]++;
                        needsRepaint = true;
                    }
                } else if (stateValues[15] > 0) {
                    stateValues[15]--;
                    needsRepaint = true;
                }
                if (needsRepaint) {
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 0, 130, 130);
                    drawOverlay();
                    drawScoreCard(stateValues[16], 36, stateValues[15], true, true);
                    canvasGraphics.setClip(0, 0, 130, 130);
                }
                break;
            case 94:
                // Help page: wrapped and plain texts are drawn once, and key bit 0x10 returns to
                // the pause menu.
                playMusic(12, false);
                gameState = 95;
                needsRepaint = true;
            case 95:
                if ((pressedKeys & 0x10) != 0) {
                    gameState = 89;
                    playMusic(-1, false);
                    break;
                }
                if (needsRepaint) {
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 0, 130, 130);
                    drawOverlay();
                    canvasGraphics.setClip(0, 0, 130, 130);
                    canvasGraphics.setColor(16654818);
                    canvasGraphics.drawLine(0, 120, 130, 120);
                    canvasGraphics.setClip(0, 0, 130, 130);
                    drawText(wrapText(textData[178], 0, 130, 71), 0, 0, 65, 42, 17);
                    drawText(textData[179], 0, 0, 65, 60, 17);
                    drawText(textData[183], 0, 0, 65, 71, 17);
                    drawText(textData[184], 0, 0, 65, 82, 17);
                    drawText(wrapText(textData[185], 0, 130, 71), 0, 0, 65, 93, 17);
                }
                break;
            default:
                break;
        }
        // States that return early skip this line, so a repaint they request, such as the one set
        // when opening the pause menu, carries into the next frame.
        needsRepaint = false;
    }
}
