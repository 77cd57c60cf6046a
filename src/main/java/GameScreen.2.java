/*
 * Runs the game's front end as a state machine held in the byte state. Each call to updateGame
 * runs the case for the current state, draws straight onto the shared screenGraphics and may pick
 * the state for the next call. Setup states often have no break and fall into the per-frame state
 * they lead to, so both run on the same call. Almost all data lives in static fields shared with
 * ScreenManager, cMIDlet, Sprite and SpriteData. The 20-int counters array is scratch whose slots
 * mean something different in each state. A call that returns early keeps its state and
 * needsRedraw, so that step is simply retried on the next call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that also implements Runnable; updateGame is the per-call step that moves through the
 * loading, menu and setup screens.
 */
public final class GameScreen extends Canvas implements Runnable {

    /**
     * Step index for the menu-data loader in state 5, running from 0 up to 33. States 28 to 33
     * reuse it as the id of the info page shown and of the action taken on a yes answer: 14 quits,
     * 15 leaves the stage map and 19 resets saved data.
     */
    int loadingState = 0;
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
    static int currentPlayer;
    /**
     * Reset to 0 when a game is set up. State 49 reads it: a positive value in mode 1 brings up
     * popup 121 once and clears it again.
     */
    static int column;
    static byte lastRow;
    /**
     * Per-player values set during setup. The default is 5, mode 2 derives them from player 0's
     * value, and stage opponents take one from screen.shuffleOrder; -1 marks an unused player.
     */
    static int[] levelValues;
    /**
     * 0, 2 or 4 from the difficulty menu, or the raw opponent index from state 51 on the stage
     * map.
     */
    static int difficultyLevel;
    static int[] menuTextIdsB = {136, 139, 142, 149, 152};
    boolean autoFire;
    /**
     * Deadline in the same units as clock, compared against it to time popups, unlock messages and
     * the intro's final pause. Name entry reuses it as a countdown of 30 ticking calls instead.
     */
    static long deadline2;
    /**
     * Language index 0 to 5 into ScreenManager.langCodes. Every language control wraps it at both
     * ends, so it never leaves that range.
     */
    static byte phase = 1;
    /**
     * Ten high-score entries, paired by index with highNames; a score of 0 or below is shown as
     * dashes.
     */
    static int[] highScores2 = null;
    static String[] highNames = null;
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
    /**
     * Stored name of the single stage-map player, paired with playerCharacter. State 49 sends the
     * player through character selection while the name is UNASSIGNED or the character is -1.
     */
    static String playerName = null;
    /**
     * Player's money; stage steps and items are paid from it, and it is shown on several screens.
     */
    static int money;
    static int storedValue;
    static int playerCharacter;
    /**
     * One renderer draws frames from the six SpriteData sets. Loading steps 13 to 17 fill indices
     * 3, 0, 5, 2 and 1, and slot 4 is never loaded here.
     */
    static Sprite renderer;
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
     * Colour sets assigned to screen.paletteColors: paletteA while the intro video plays, paletteB
     * from state 3 on.
     */
    int[] paletteA = {0, 16580095, 16746029, 16757106};
    int[] paletteB = {11358553, 5243021, 16770448, 16746833};
    static int[] storedValues;
    static int storedCount;
    static int frameCounter;
    static int speedFactor = 1;
    static int scrollOffset = 0;
    static boolean started = false;
    static int tickCount;
    /**
     * Requests a full repaint of the current screen. It is cleared at the end of every call that
     * does not return early.
     */
    static boolean needsRedraw;
    static boolean paused;
    static boolean inputLatched;
    static boolean inputRepeat;
    /**
     * Checked once per call as a tick: when set, highlights pulse, the intro video steps, text
     * cursors time out and several counters advance.
     */
    static boolean actionPressed = false;
    long lastTickTime = 0L;
    long frameTime = 0L;
    static boolean firstFrame = true;
    static boolean allowSkip = true;
    /**
     * Current state of the updateGame machine; -1 releases the shared data.
     */
    static byte state = 0;
    /**
     * State to return to when an info page is answered no. Values of 55 and above send the flow to
     * state 86 instead.
     */
    static byte returnState = -1;
    static boolean exitRequested = false;
    /**
     * Shared ScreenManager holding text, images, menu selection, save data and the arrays
     * allocated in state 0.
     */
    static ScreenManager screen = new ScreenManager();
    /**
     * Current time compared against deadline2; states add 1000, 2000, 2500 or 3000 to it to set
     * deadlines.
     */
    static long clock;
    static Graphics screenGraphics = null;
    Image bufferImage = null;
    Graphics bufferGraphics = null;
    static boolean vibrationEnabled = true;
    /**
     * Per-key state read by the menus; a negative value triggers a menu action. Indices 1-4 move
     * up, down, left and right, 5 and 14 confirm, and 13 goes back. Name entry also uses indices
     * 1, 8, 3, 5, 4, 9, 2 and 10 as the letter groups A-C through W-Z, and 6 and 7 as the digits 0
     * and 1.
     */
    static byte[] keyStates = new byte[15];
    byte[] keyBuffer = new byte[15];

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
                levelValues = null;
                highScores2 = null;
                highNames = null;
                screen.colorTable = null;
                stepLevels = null;
                itemStates = null;
                counters = null;
                cMIDlet.releaseSounds();
                break;
            // Fresh start: allocates every shared array with fixed sizes. ScreenManager's arrays
            // get 33 or 11 entries, so code indexing them must stay below those bounds. The six
            // sprite slots start empty and are filled by loading steps 13 to 17.
            case 0:
                if (counters != null) {
                    counters = null;
                }

                counters = new int[20];
                // Language 1 is used until the saved or detected language is known.
                phase = 1;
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

                if (highScores2 != null) {
                    highScores2 = null;
                }

                highScores2 = new int[10];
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
                if (screen.positions != null) {
                    screen.positions = null;
                }

                screen.positions = new int[33];
                if (screen.rowLengths != null) {
                    screen.rowLengths = null;
                }

                screen.rowLengths = new int[33];
                if (screen.pinStates != null) {
                    screen.pinStates = null;
                }

                screen.pinStates = new int[11];
                if (screen.velocities != null) {
                    screen.velocities = null;
                }

                screen.velocities = new int[33];
                if (screen.drawOrder != null) {
                    screen.drawOrder = null;
                }

                screen.drawOrder = new int[11];
                if (screen.pinHit != null) {
                    screen.pinHit = null;
                }

                screen.pinHit = new boolean[11];
                if (screen.pinCounters != null) {
                    screen.pinCounters = null;
                }

                screen.pinCounters = new int[11];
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
                screen.paletteColors = this.paletteA;
                // A negative result returns before the state changes, so the video load is retried
                // on the next call.
                if (screen.loadVideo("/VIDEO.pak", 0) < 0) {
                    return;
                }
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 176, 208);
                screen.startVideo(0, 24, 40, 1, 1, 1, 1);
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
                if (screen.animDone && clock > deadline2) {
                    state = 3;
                    break;
                }
                // Each ticking call steps one video frame. When that step finishes the video,
                // deadline2 is set 1000 ahead for the final pause.
                if (actionPressed && allowSkip && !screen.animDone) {
                    screen.animPaused = false;
                    screen.stepVideo();
                    if (screen.animDone) {
                        deadline2 = clock + 1000L;
                    }
                }

                break;
            case 3:
                // Loads the data needed to draw the loading screen. Any failed load returns, and
                // this whole state runs again on the next call.
                if (screen.loadResources() < 0) {
                    return;
                }

                if (screen.loadAnimation("/ANIM.pak", 0) < 0) {
                    return;
                }

                if (cMIDlet.loadImage("/SPRITE.pak", 0, 1, 0) < 0) {
                    return;
                }

                if (cMIDlet.loadImage("/SPRITE.pak", 3, 0, 0) < 0) {
                    return;
                }
                phase = 1;
                screen.setLanguage(ScreenManager.langCodes[phase]);
                screen.loadTextPack(0);
                // A repaint request raised while loading is consumed, and the state stays at 3, so
                // every load above runs once more on the next call.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }
                screen.paletteColors = paletteB;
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
                if (levelValues != null) {
                    levelValues = null;
                }

                levelValues = new int[4];
                if (screen.colorTable != null) {
                    screen.colorTable = null;
                }

                // Menus walk this table forward and back with animTick: index animTick for ticks
                // 0-5 and 11 - animTick for ticks 6-11. So tick 8 uses index 3 and the colour
                // pulses without jumping.
                screen.colorTable = new int[6];
                screen.colorTable[0] = 4325492;
                screen.colorTable[1] = 8662944;
                screen.colorTable[2] = 12208833;
                screen.colorTable[3] = 14700759;
                screen.colorTable[4] = 16204770;
                screen.colorTable[5] = 16654818;
                // As in state 3, a pending repaint makes this state run again instead of moving
                // on.
                if (needsRedraw) {
                    needsRedraw = false;
                    return;
                }
                screen.saveOrLoad(false);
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
                screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                System.out.println("loading_menudata");
                // Each call performs one load step. A failed step returns before loadingState is
                // advanced, so it is retried on the next call.
                switch (loadingState) {
                    case 0:
                        if (screen.loadResources() < 0) {
                            return;
                        }
                        break;
                    case 1:
                        if (screen.loadAnimation("/ANIM.pak", 0) < 0) {
                            return;
                        }
                        if (cMIDlet.loadImage("/SPRITE.pak", 0, 1, 0) < 0) {
                            return;
                        }
                        break;
                    case 2:
                        screen.setLanguage(ScreenManager.langCodes[phase]);
                        screen.loadTextPack(0);
                        break;
                    case 3:
                        if (cMIDlet.loadImage("/SPRITE.pak", 1, 1, 1) < 0) {
                            return;
                        }
                        break;
                    case 4:
                        if (!cMIDlet.prepareAudio()) {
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
                        // loadImageData receives the current array and its result replaces it.
                        // Null means the data is not ready, and the step is retried.
                        packNames[0] = cMIDlet.loadImageData("/SPRITE.pak", 10, packNames[0]);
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
                        if (screen.loadVideo("/VIDEO.pak", 1) < 0) {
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
                    screen.drawProgress(loadingState * 256 / 32, true, false);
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
                screen.detectLanguage();

                if (screen.saveOrLoad(false)) {
                    screen.loadTextPack(0);
                    state = 10;
                    break;
                }
                state = 7;
                screen.resetData();
                break;
            case 7:
                // Starts the language menu on language 1 and falls into state 8 with a full
                // repaint.
                phase = 1;
                screen.setLanguage(ScreenManager.langCodes[phase]);
                screen.loadTextPack(0);
                needsRedraw = true;
                state = 8;
            case 8: { // language selection
                // Up and down step through the six languages, wrapping between 0 and 5. The text
                // pack is reloaded at once, so the menu redraws in the newly chosen language.
                if (keyStates[1] < 0) {
                    --phase;
                    if (phase < 0) {
                        phase = 5;
                    }
                    screen.setLanguage(ScreenManager.langCodes[phase]);
                    screen.loadTextPack(0);
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    ++phase;
                    if (phase > 5) {
                        phase = 0;
                    }
                    screen.setLanguage(ScreenManager.langCodes[phase]);
                    screen.loadTextPack(0);
                    needsRedraw = true;
                } else if (keyStates[5] < 0 || keyStates[14] < 0) {
                    state = 9;
                    return;
                }

                // Ticking calls redraw only the highlighted row: a pulsing 3-pixel bar under the
                // language name, centred by its text width, then the name on top. The bar sits at
                // y = 136 + phase * 9, so language 2 gives y 154.
                if (actionPressed && allowSkip) {
                    screen.animTick++;
                    screen.animTick %= 12;
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }

                    int width = screen.textWidthPerChar(screen.textPak[59 + phase].length, 1);
                    screenGraphics.fillRect((176 - width) / 2, 136 + phase * 9, width, 3);
                    ScreenManager.drawTextBytes(screen.textPak[59 + phase], 1, 0, 88, 134 + phase * 9, 17);
                    screen.drawDecoration(6);
                }

                // A full repaint clears the screen, then draws the prompt, the bar and all six
                // language names 9 pixels apart from y 134.
                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    ScreenManager.drawTextBytes(screen.textPak[53 + phase], 1, 0, 88, 123, 17);
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }
                    screenGraphics.fillRect((176 - screen.textWidthPerChar(screen.textPak[59 + phase].length, 1)) / 2,
                            136 + phase * 9, screen.textWidthPerChar(screen.textPak[59 + phase].length, 1), 3);

                    for (int i = 0; i < 6; i++) {
                        ScreenManager.drawTextBytes(screen.textPak[59 + i], 1, 0, 88, 134 + i * 9, 17);
                    }

                    screen.drawDecoration(6);
                }

                break;
            }
            case 9: // language chosen
                // Saves the chosen language before the sound question.
                screen.saveOrLoad(true);
                state = 10;
                break;
            case 10:
                // Sets up the sound question with the first answer selected, and falls into state
                // 11 with a full repaint.
                screen.setMessage(new String(screen.textPak[18]), true);
                screen.selectedOption = 0;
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
                    if (screen.selectedOption == 0) {
                        screen.selectedOption = 1;
                    } else {
                        screen.selectedOption = 0;
                    }
                    needsRedraw = true;
                }

                if (actionPressed && allowSkip) {
                    screen.animTick++;
                    screen.animTick %= 12;
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }

                    // The pulse bar sits under the selected answer: y 160 for the first and 172
                    // for the second, 4 pixels high.
                    int width = screen.textWidthPerChar(screen.textPak[screen.selectedOption == 0 ? 0 : 1].length, 0);
                    screenGraphics.fillRect((176 - width) / 2, 160 + (screen.selectedOption == 0 ? 0 : 12), width, 4);
                    if (screen.selectedOption == 0) {
                        ScreenManager.drawTextBytes(screen.textPak[0], 0, 0, 88, 160, 17);
                    } else {
                        ScreenManager.drawTextBytes(screen.textPak[1], 0, 0, 88, 172, 17);
                    }
                    screen.drawDecoration(6);
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    ScreenManager.drawTextBytes(screen.textPak[17], 0, 0, 88, 140, 17);
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }

                    int width = screen.textWidthPerChar(screen.textPak[screen.selectedOption == 0 ? 0 : 1].length, 0);
                    screenGraphics.fillRect((176 - width) / 2, 160 + (screen.selectedOption == 0 ? 0 : 12), width, 4);
                    ScreenManager.drawTextBytes(screen.textPak[0], 0, 0, 88, 160, 17);
                    ScreenManager.drawTextBytes(screen.textPak[1], 0, 0, 88, 172, 17);
                    screen.drawDecoration(6);
                }

                screen.drawBallIcon();
                break;
            }
            case 12: // sound answer
                // Answer 0 turns sound on at volume 100, and answer 1 turns it off at volume 0.
                // The choice is saved at once.
                if (screen.selectedOption == 0) {
                    cMIDlet.soundEnabled = true;
                    cMIDlet.setVolume(100);
                } else {
                    cMIDlet.soundEnabled = false;
                    cMIDlet.setVolume(0);
                }
                screen.selectedOption = 0;
                screen.saveOrLoad(true);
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
                    // Finds the lowest set bit of saveByte: saveByte 0x0C gives counters[1] = 2.
                    // The scan relies on a positive counters[2] meaning such a bit exists.
                    while ((screen.saveByte & 1 << counters[1]) == 0) {
                        ++counters[1];
                    }

                    screen.saveOrLoad(true);
                    cMIDlet.playSound(8, 1, 100, 0);
                } else {
                    cMIDlet.playSound(1, -1, 100, 0);
                }
                screen.saveOrLoad(false);
                screen.selectedOption = 0;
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
                    screen.drawMenuList(3, 20 + counters[4], 27 + counters[4], -1, screen.selectedOption - counters[4], needsRedraw, false);
                    screen.refreshMenu(6);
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
                    if ((screen.saveByte & 0x40) != 0 && counters[3] == counters[2] - 1) {
                        screen.showUnlockMessage(255);
                    } else {
                        screen.showUnlockMessage(counters[1] + counters[3]);
                    }

                    // A confirm press or the deadline clears the bit just shown and saves, so the
                    // message never returns. The shift takes the whole sum, because + binds
                    // tighter than <<.
                    if (keyStates[5] < 0 || clock > deadline2) {
                        if ((screen.saveByte & 0x40) != 0 && counters[3] == counters[2] - 1) {
                            screen.saveByte &= ~0x40;
                        } else {
                            screen.saveByte &= ~(1 << counters[1] + counters[3]);
                        }

                        screen.saveOrLoad(true);
                        ++counters[3];
                        deadline2 = clock + 3000L;
                        screen.drawMenuList(3, 20 + counters[4], 27 + counters[4], -1, screen.selectedOption - counters[4], true, false);
                        screen.refreshMenu(6);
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
                            ScreenManager.drawTextString("+ $100000", 0, 1, 88, 104, 3);
                            counters[6] = 42;
                            deadline2 = clock + 2000L;
                            screen.saveOrLoad(true);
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
                        --screen.selectedOption;
                        counters[5] = 1;
                        if (screen.selectedOption < counters[4]) {
                            --counters[4];
                            if (counters[4] < 0) {
                                screen.selectedOption = 0;
                                counters[4] = 0;
                                counters[5] = 0;
                            } else {
                                needsRedraw = true;
                            }
                        }

                        if (counters[5] == 1) {
                            screen.setMessage(new String(screen.textPak[27 + screen.selectedOption]), true);
                        }
                    } else if (keyStates[2] < 0) {
                        // Down scrolls the three-row window once the selection reaches counters[4]
                        // + 3, and stops at the last of six entries. Example: selection 2 with
                        // window 0 becomes 3 with window 1.
                        ++screen.selectedOption;
                        counters[5] = 1;
                        if (screen.selectedOption >= counters[4] + 3) {
                            if (screen.selectedOption >= 6) {
                                screen.selectedOption = 5;
                                counters[5] = 0;
                            } else {
                                ++counters[4];
                                needsRedraw = true;
                            }
                        }

                        if (counters[5] == 1) {
                            screen.setMessage(new String(screen.textPak[27 + screen.selectedOption]), true);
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
                    // drawMenuList whether the selection moved on this call.
                    screen.drawMenuList(3, 20 + counters[4], 27 + counters[4], -1, screen.selectedOption - counters[4], needsRedraw, counters[5] == 1);
                    if (needsRedraw || counters[5] == 1) {
                        screen.refreshMenu(6);
                    }
                }

                screen.drawBallIcon();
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
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);

                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0 + counters[7], 70, 24);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(0, 0 + counters[7], 69, 23);

                    ScreenManager.drawTextBytes(screen.textPak[33], 1, 1, 35, 7 + counters[7], 3);
                    ScreenManager.drawTextBytes(screen.textPak[34], 1, 0, 35, 17 + counters[7], 3);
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
                    levelValues[i] = -1;
                }

                levelValues[0] = 5;
                currentPlayer = 0;
                column = 0;
                lastRow = 0;

                for (int i = 0; i < 4; i++) {
                    screen.frameIndex[i] = 0;
                }

                cMIDlet.playSound(0, 1, 100, 0);
                // Menu rows map to states: row 0 to character selection with flags 0, 1 to the
                // game mode menu, 2 to options, 3 to help and 4 to credits. Row 5 opens the exit
                // question, which returns to state 13 on no.
                switch (screen.selectedOption) {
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

                screen.selectedOption = 0;
                break;
            case 16:
                // Options entry: the first row is selected with its hint shown, and counters[0] =
                // 1 makes state 17 repaint the whole screen.
                screen.selectedOption = 0;
                screen.setMessage(new String(screen.textPak[39]), true);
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
                    --screen.selectedOption;
                    if (screen.selectedOption < 0) {
                        screen.selectedOption = 3;
                    }

                    screen.setMessage(new String(screen.textPak[39 + screen.selectedOption]), true);
                    counters[0] = 1;
                } else if (keyStates[2] < 0) {
                    ++screen.selectedOption;
                    if (screen.selectedOption >= 4) {
                        screen.selectedOption = 0;
                    }

                    screen.setMessage(new String(screen.textPak[39 + screen.selectedOption]), true);
                    counters[0] = 1;
                } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[13] < 0) {
                        state = 18;
                        screen.selectedOption = -1;
                        break;
                    }

                    if (keyStates[3] < 0) {
                        counters[0] = 1;
                        switch (screen.selectedOption) {
                            case 0:
                                --phase;
                                if (phase < 0) {
                                    phase = 5;
                                }
                                screen.setLanguage(ScreenManager.langCodes[phase]);
                                screen.loadTextPack(0);
                                screen.setMessage(new String(screen.textPak[39 + screen.selectedOption]), true);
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
                                vibrate2(2, 200);
                                break;
                            default:
                                break;
                        }
                    } else if (keyStates[4] < 0) {
                        counters[0] = 1;
                        switch (screen.selectedOption) {
                            case 0:
                                ++phase;
                                if (phase >= 6) {
                                    phase = 0;
                                }
                                screen.setLanguage(ScreenManager.langCodes[phase]);
                                screen.loadTextPack(0);
                                screen.setMessage(new String(screen.textPak[39 + screen.selectedOption]), true);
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
                                vibrate2(2, 200);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A confirm key acts like right on rows 0 to 2. On row 3 it opens the reset
                    // question (state 29), which comes back to options on a no answer.
                    counters[0] = 1;
                    switch (screen.selectedOption) {
                        case 0:
                            ++phase;
                            if (phase >= 6) {
                                phase = 0;
                            }
                            screen.setLanguage(ScreenManager.langCodes[phase]);
                            screen.loadTextPack(0);
                            screen.setMessage(new String(screen.textPak[39 + screen.selectedOption]), true);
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
                            vibrate2(2, 200);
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
                    screen.animTick++;
                    screen.animTick %= 12;
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }

                    int textWidth = screen.textWidthPerChar(screen.textPak[35 + screen.selectedOption].length, 0);
                    if (screen.selectedOption != 1 && screen.selectedOption != 2 && screen.selectedOption != 0) {
                        screenGraphics.fillRect((176 - textWidth) / 2, 140 + screen.selectedOption * 12, textWidth, 3);
                    } else {
                        int width = screen.textWidthPerChar(4, 0);
                        screenGraphics.fillRect(93 - textWidth + (screen.selectedOption == 2 ? 5 : 0), 140 + screen.selectedOption * 12, width + textWidth, 3);
                    }
                    // When nothing else asked for drawing, mode 2 is chosen so only the selected
                    // row's text is drawn again over its bar.
                    if (counters[0] == 0) {
                        counters[0] = 2;
                    }

                    screen.drawDecoration(7);
                }

                if (counters[0] != 0) {
                    if (counters[0] == 1) {
                        screenGraphics.setClip(0, 0, 176, 208);
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 176, 208);
                        screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);

                        ScreenManager.drawTextBytes(screen.textPak[22], 1, 0, 88, 125, 17);

                        if (screen.animTick < 6) {
                            screenGraphics.setColor(screen.colorTable[screen.animTick]);
                        } else {
                            screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                        }
                        int textWidth = screen.textWidthPerChar(screen.textPak[35 + screen.selectedOption].length, 0);
                        if (screen.selectedOption != 1 && screen.selectedOption != 2 && screen.selectedOption != 0) {
                            screenGraphics.fillRect((176 - textWidth) / 2, 140 + screen.selectedOption * 12, textWidth, 3);
                        } else {
                            int width = screen.textWidthPerChar(4, 0);
                            screenGraphics.fillRect(93 - textWidth + (screen.selectedOption == 2 ? 5 : 0), 140 + screen.selectedOption * 12, width + textWidth, 3);
                        }
                    }

                    // In mode 2 only the selected row's label is drawn. Value rows use a different
                    // x and anchor from row 3.
                    for (int i = 0; i < 4; i++) {
                        if (counters[0] != 2 || screen.selectedOption == i) {
                            if (i != 1 && i != 2 && i != 0) {
                                ScreenManager.drawTextBytes(screen.textPak[35 + i], 0, 0, 88, 138 + i * 12, 17);
                            } else {
                                ScreenManager.drawTextBytes(screen.textPak[35 + i], 0, 0, 91, 138 + i * 12, 24);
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
                    if (counters[0] == 1 || screen.selectedOption == 1) {
                        ScreenManager.drawTextString("<", 0, 0, 95, 150, 20);
                        ScreenManager.drawTextBytes(screen.textPak[volumeText], 1, 0, 111, 150, 17);
                        ScreenManager.drawTextString(">", 0, 0, 123, 150, 20);
                    }

                    if (counters[0] == 1 || screen.selectedOption == 2) {
                        ScreenManager.drawTextString("<", 0, 0, 95, 162, 20);
                        ScreenManager.drawTextBytes(screen.textPak[6 + (vibrationEnabled ? 0 : 1)], 1, 0, 111, 162, 17);
                        ScreenManager.drawTextString(">", 0, 0, 123, 162, 20);
                    }

                    if (counters[0] == 1 || screen.selectedOption == 0) {
                        ScreenManager.drawTextString("<", 0, 0, 95, 138, 20);
                        ScreenManager.drawTextBytes(screen.textPak[43 + phase], 1, 0, 111, 138, 17);
                        ScreenManager.drawTextString(">", 0, 0, 123, 138, 20);
                    }

                    if (counters[0] == 1) {
                        screen.drawDecoration(7);
                    }

                    counters[0] = 0;
                }

                screen.drawBallIcon();
                break;
            }
            case 18: // leaving the options menu
                // Selection -1 marks the back key, which saves the options. Either way, the main
                // menu is rebuilt in state 13.
                if (screen.selectedOption < 0) {
                    screen.saveOrLoad(true);
                    screen.selectedOption = 0;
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
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    screen.drawDecoration(1);
                    screen.drawHeader();
                    ScreenManager.drawTextString(new StringBuffer().append(new String(screen.textPak[109])).append(money).toString(), 1, 1, 88, 45, 17);
                    screenGraphics.setColor(16777215);

                    for (int i = 0; i < 10; i++) {
                        screenGraphics.drawRect(15, 60 + i * 11, 146, 11);
                        screenGraphics.drawRect(35, 60 + i * 11, 90, 11);
                        ScreenManager.drawTextString(new StringBuffer().append("").append(i + 1).toString(), 1, i == 0 ? 1 : 0, 21, 60 + i * 11 + 2, 20);
                        if (highScores2[i] > 0) {
                            ScreenManager.drawTextString(highNames[i], 1, i == 0 ? 1 : 0, 45, 60 + i * 11 + 2, 20);
                            ScreenManager.drawTextString(new StringBuffer().append("").append(highScores2[i]).toString(), 1, 1, 135, 60 + i * 11 + 2, 20);
                        } else {
                            ScreenManager.drawTextString("---", 1, i == 0 ? 1 : 0, 45, 60 + i * 11 + 2, 20);
                            ScreenManager.drawTextString("--", 1, 1, 135, 60 + i * 11 + 2, 20);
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
                ScreenManager.images[7] = null;
                if (cMIDlet.sliceImage(packNames[0], 7, 5) < 0) {
                    return;
                }

                screen.selectedOption = 0;
                screen.setMessageIndex(125, true);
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
                        --screen.selectedOption;
                        if (screen.selectedOption < 0) {
                            screen.selectedOption = 3;
                        }
                        needsRedraw = true;
                    }
                } else {
                    ++screen.selectedOption;
                    screen.selectedOption %= 4;
                    needsRedraw = true;
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    screen.drawHeader();
                    // Each page pairs wrapped text with sprite frames. Page 2 stacks frames 8, 7
                    // and 6 nine pixels apart, going upward.
                    switch (screen.selectedOption) {
                        case 0:
                            ScreenManager.drawTextString(ScreenManager.wrapText(screen.textPak[117], 0, 136, 45), 0, 0, 88, 125, 3);
                            renderer.drawFrame(88, 100, sprites[2], 7, 3, 0);
                            break;
                        case 1:
                            ScreenManager.drawTextString(ScreenManager.wrapText(screen.textPak[118], 0, 90, 60), 0, 0, 100, 114, 3);
                            renderer.drawFrame(20, 63, sprites[1], 9, 10, 0);
                            break;
                        case 2:
                            ScreenManager.drawTextString(ScreenManager.wrapText(screen.textPak[119], 0, 136, 50), 0, 0, 88, 130, 3);
                            for (int i = 0; i < 3; i++) {
                                renderer.drawFrame(88, 95 - i * 9, sprites[1], 9, 8 - i, 0);
                            }
                            break;
                        case 3:
                            ScreenManager.drawTextString(ScreenManager.wrapText(screen.textPak[120], 0, 105, 60), 0, 0, 60, 104, 3);
                            renderer.drawFrame(146, 104, sprites[1], 9, 3, 0);
                            break;
                        default:
                            break;
                    }
                }

                if (actionPressed) {
                    screen.drawDecoration(5);
                }
                break;
            case 24:
                // Drops the help image and asks for garbage collection before the main menu is
                // rebuilt.
                ScreenManager.images[7] = null;
                System.gc();
                state = 13;
                break;
            case 25:
                // Credits load text pack 2 and replace its entry 2 with VER. followed by the
                // MIDlet-Version application property. counters[3] counts scroll ticks from 0.
                screen.setLanguage(ScreenManager.langCodes[phase]);
                screen.loadTextPack(2);
                screen.textPak[2] = new StringBuffer().append("VER. ")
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
                screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                screen.drawBallIcon();
                screenGraphics.setColor(16654818);
                screenGraphics.drawLine(0, 199, 176, 199);
                ScreenManager.drawTextBytes(screen.textPak[108], 0, 0, 4, 208, 36);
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
                        ScreenManager.drawTextBytes(screen.textPak[counters[2]], counters[5], counters[4], 88, counters[1], 3);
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
                screen.setLanguage(ScreenManager.langCodes[phase]);
                screen.loadTextPack(0);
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
                screen.selectedOption = 1;
                needsRedraw = true;
            case 32: // info page with a yes/no answer
                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    // showInfoPage with true draws the page on a repaint. The call with false runs
                    // every time, and once it reports true, state 33 acts on the selection.
                    screen.showInfoPage(loadingState, true);
                    screen.drawDecoration(3);
                }

                if (screen.showInfoPage(loadingState, false)) {
                    state = 33;
                }
                break;
            case 33:
                // Any selection of 0 or above other than 1 counts as yes. Page 15 reloads text and
                // moves to state 56 with returnState 13, page 19 resets and saves data, and page
                // 14 moves to state -1, which releases everything.
                if (screen.selectedOption >= 0 && screen.selectedOption != 1) {
                    if (loadingState == 15) {
                        screen.setLanguage(ScreenManager.langCodes[phase]);
                        screen.loadTextPack(0);
                        column = 0;
                        returnState = 13;
                        state = 56;
                    } else if (loadingState == 19) {
                        screen.resetData();
                        screen.saveOrLoad(true);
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
                screen.selectedOption = 0;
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
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    screen.drawDecoration(3);
                    screen.drawHeader();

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

                    ScreenManager.drawTextBytes(screen.textPak[titleText], 1, 0, 88, 48, 17);

                    if ((flags & 7) == 0) {
                        ScreenManager.drawTextString(new StringBuffer().append(new String(screen.textPak[109])).append(money).toString(), 0, 1, 88, 181, 33);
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
                                    ScreenManager.drawTextBytes(screen.textPak[labelText], 1, 0, slot % 3 * 38 + 15 + 88 - 45 - 8, 92 + slot / 3 * 46, 17);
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
                            ScreenManager.drawTextBytes(screen.textPak[labelText], 1, 0, 65, 92, 17);
                        } else {
                            ScreenManager.drawTextBytes(screen.textPak[labelText], 1, 0, 111, 92, 17);
                        }
                    }

                    needsRedraw = false;
                }

                // Without a confirm key, back marks a cancel (selection -1) and clears this
                // player's character. A confirm key moves on to state 36 with selection 0.
                if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[13] < 0) {
                        state = 36;
                        screen.selectedOption = -1;
                        selectedSlots[currentPlayer] = -1;
                    }
                    break;
                }

                screen.selectedOption = 0;
                state = 36;
                break;
            }
            case 36: // character chosen or cancelled
                // Cancel goes back by mode. Mode 1 returns to the game mode menu, and mode 2 to
                // the previous player's character (clearing their name) or, from the first player,
                // to the player-count menu. Any other mode returns to the main menu.
                if (screen.selectedOption == -1) {
                    screen.selectedOption = 0;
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
                // entry. Mode 2 also sets the player's levelValues entry.
                switch (flags & 7) {
                    case 0:
                        state = 55;
                        levelValues[0] = 5;
                        break;
                    case 1:
                        state = 37;
                        break;
                    case 2:
                        state = 37;
                        if (currentPlayer == 0) {
                            levelValues[0] = cMIDlet.signedRandom(0, 11);
                        } else {
                            // Later players get values next to player 0's: upward when player 0's
                            // is below 10 - (count + 1), downward otherwise. Example: with count 2
                            // and player 0 at 8, 8 is not below 7, so players 1 and 2 get 7 and 6;
                            // from 3 they get 4 and 5.
                            levelValues[currentPlayer] = levelValues[0] < 10 - (((flags & 0x18) >> 3) + 1)
                                    ? levelValues[0] + currentPlayer : levelValues[0] - currentPlayer;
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
                ScreenManager.drawTextBytes(screen.textPak[71], 1, 0, 88, 128 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                screen.setMessage(new String(screen.textPak[79]), true);
                if (playerNames[currentPlayer] == null) {
                    playerNames[currentPlayer] = new String(new StringBuffer().append("PLAYER ").append(currentPlayer + 1).toString());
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

                // Each key adds a character through typeKey, given the key's number and its
                // character range. Index 1 gives A to C, 9 gives P to S and 10 gives W to Z, while
                // 6 and 7 give the digits 0 and 1.
                if (keyStates[6] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(0, playerNames[currentPlayer], '0', '0');
                } else if (keyStates[7] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(1, playerNames[currentPlayer], '1', '1');
                } else if (keyStates[1] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(2, playerNames[currentPlayer], 'A', 'C');
                } else if (keyStates[8] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(3, playerNames[currentPlayer], 'D', 'F');
                } else if (keyStates[3] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(4, playerNames[currentPlayer], 'G', 'I');
                } else if (keyStates[5] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(5, playerNames[currentPlayer], 'J', 'L');
                } else if (keyStates[4] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(6, playerNames[currentPlayer], 'M', 'O');
                } else if (keyStates[9] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(7, playerNames[currentPlayer], 'P', 'S');
                } else if (keyStates[2] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(8, playerNames[currentPlayer], 'T', 'V');
                } else if (keyStates[10] < 0) {
                    playerNames[currentPlayer] = screen.typeKey(9, playerNames[currentPlayer], 'W', 'Z');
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
                        ScreenManager.drawTextString(new StringBuffer().append(playerNames[currentPlayer].charAt(i)).append("").toString(), 1, 0,
                                (i + 1) * 6 + 61, 142 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                    }

                    if (counters[0] != 1 && length != 8) {
                        ScreenManager.drawTextString("_", 1, 0, (length + 1) * 6 + 61, 144 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                    } else {
                        ScreenManager.drawTextString("_", 1, 0, length * 6 + 61, 144 + ((flags & 0x18) >> 3 > 0 ? 28 : 0), 33);
                    }

                    screen.drawDecoration(7);
                }
                break;
            }
            case 39: // name entered
                System.gc();
                // Trimming can empty the name, and an empty result falls back to PLAYER n.
                playerNames[currentPlayer] = playerNames[currentPlayer].trim();
                if (playerNames[currentPlayer] == null || playerNames[currentPlayer] == " " || playerNames[currentPlayer].length() == 0) {
                    playerNames[currentPlayer] = new String(new StringBuffer().append("PLAYER ").append(currentPlayer + 1).toString());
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
                    screen.saveOrLoad(true);
                    state = 49;
                    break;
                }
                state = 55;
                break;
            case 40:
                // The difficulty menu starts on the middle row and falls into state 41 with a full
                // repaint.
                state = 41;
                screen.selectedOption = 1;
                needsRedraw = true;
            case 41: // difficulty selection
                if (keyStates[5] < 0 || keyStates[14] < 0) {
                    state = 42;
                    break;
                }

                if (keyStates[13] < 0) {
                    screen.selectedOption = -1;
                    state = 42;
                    break;
                }

                // Up and down cycle the three rows with wrap-around; rows are 18 pixels apart from
                // y 100.
                if (keyStates[1] < 0) {
                    screen.selectedOption--;
                    if (screen.selectedOption < 0) {
                        screen.selectedOption = 2;
                    }
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    screen.selectedOption++;
                    if (screen.selectedOption > 2) {
                        screen.selectedOption = 0;
                    }
                    needsRedraw = true;
                }

                if (actionPressed && allowSkip) {
                    screen.animTick++;
                    screen.animTick %= 12;
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }

                    screenGraphics.fillRect(58, 100 + screen.selectedOption * 18, 60, 5);
                    ScreenManager.drawTextBytes(screen.textPak[81 + screen.selectedOption], 0, 0, 88, 100 + screen.selectedOption * 18, 17);
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    screen.drawDecoration(3);
                    screen.drawHeader();
                    ScreenManager.drawTextBytes(screen.textPak[80], 0, 1, 88, 72, 17);

                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }

                    screenGraphics.fillRect(58, 100 + screen.selectedOption * 18, 60, 5);

                    for (int i = 0; i <= 2; i++) {
                        ScreenManager.drawTextBytes(screen.textPak[81 + i], 0, 0, 88, 100 + i * 18, 17);
                    }
                }
                break;
            case 42: // difficulty chosen or cancelled
                if (screen.selectedOption == -1) {
                    state = 34;
                    break;
                }

                // Rows 0, 1 and 2 give difficulty 0, 2 and 4.
                difficultyLevel = screen.selectedOption * 2;
                state = 55;
                break;
            case 43:
                // The item screen starts on row 0 with a full repaint.
                screen.selectedOption = 0;
                needsRedraw = true;
                state = 44;
            case 44: // unlockable items, two state bits per item
                // screen.flags holds two bits per item for five items, at bit 2 * item. 0 is
                // locked, 1 is drawn with a marker, and 3 gets a different preview overlay. For
                // item 2 the mask is 0x30, and state 1 reads as 0x10.
                if (keyStates[1] < 0) {
                    --screen.selectedOption;
                    if (screen.selectedOption < 0) {
                        screen.selectedOption = 4;
                    }
                    needsRedraw = true;
                } else if (keyStates[2] < 0) {
                    ++screen.selectedOption;
                    if (screen.selectedOption >= 5) {
                        screen.selectedOption = 0;
                    }
                    needsRedraw = true;
                } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[13] < 0) {
                        screen.selectedOption = -1;
                        state = 45;
                        break;
                    }
                } else if ((screen.flags & 3 << screen.selectedOption * 2) != 0 << screen.selectedOption * 2) {
                    if ((screen.flags & 3 << screen.selectedOption * 2) == 1 << screen.selectedOption * 2) {
                        screen.flags = (short) (screen.flags & ~(3 << screen.selectedOption * 2) | 2 << screen.selectedOption * 2);
                    }
                    screen.saveOrLoad(true);
                    state = 45;
                    break;
                }

                if (actionPressed && allowSkip) {
                    screen.animTick++;
                    screen.animTick %= 12;
                    if (screen.animTick < 6) {
                        screenGraphics.setColor(screen.colorTable[screen.animTick]);
                    } else {
                        screenGraphics.setColor(screen.colorTable[11 - screen.animTick]);
                    }
                    screenGraphics.fillRect(10, 106 + screen.selectedOption * 8, 156, 3);
                    ScreenManager.drawTextBytes(screen.textPak[103 + screen.selectedOption], 1, 0, 82, 104 + screen.selectedOption * 8, 17);
                    if ((screen.flags & 3 << screen.selectedOption * 2) == 1 << screen.selectedOption * 2) {
                        renderer.drawFrame(149, 104 + screen.selectedOption * 8, sprites[0], 4, 10, 0);
                    }
                    screen.drawDecoration(7);
                }

                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    screen.drawHeader();
                    // The preview is clipped to the 80 by 60 box at (49, 41). A locked item gets
                    // overlay frame 0, and an item at state 3 gets frame 1.
                    screenGraphics.setClip(49, 41, 80, 60);
                    renderer.drawFrame(51, 98, sprites[0], 4, 13, 0);
                    renderer.drawFrame(51, 98, sprites[3], 10, 3 + screen.selectedOption, 0);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawRect(49, 41, 79, 59);
                    if ((screen.flags & 3 << screen.selectedOption * 2) == 0 << screen.selectedOption * 2) {
                        renderer.drawFrame(53, 103, sprites[0], 4, 0, 0);
                    } else if ((screen.flags & 3 << screen.selectedOption * 2) == 3 << screen.selectedOption * 2) {
                        renderer.drawFrame(34, 60, sprites[0], 4, 1, 0);
                    }
                    screenGraphics.setClip(0, 0, 176, 208);
                    for (int i = 0; i < 5; i++) {
                        if ((screen.flags & 3 << i * 2) == 1 << i * 2) {
                            renderer.drawFrame(149, 104 + i * 8, sprites[0], 4, 10, 0);
                        }
                        ScreenManager.drawTextBytes(screen.textPak[103 + i], 1, 0, 82, 104 + i * 8, 17);
                    }
                    // Shows the price from screen.minigamePrices and the current money. The hint
                    // is text 115 for a locked item, otherwise 110 plus the item index.
                    ScreenManager.drawTextBytes(screen.textPak[108], 1, 0, 62, 152, 20);
                    ScreenManager.drawTextString(new StringBuffer().append("$").append(screen.minigamePrices[screen.selectedOption]).toString(), 1, 0, 60, 152, 24);
                    ScreenManager.drawTextBytes(screen.textPak[109], 1, 0, 100, 162, 24);
                    ScreenManager.drawTextString(new StringBuffer().append("").append(money).toString(), 1, 0, 102, 162, 20);
                    if ((screen.flags & 3 << screen.selectedOption * 2) == 0 << screen.selectedOption * 2) {
                        screen.setMessage(new String(screen.textPak[115]), true);
                    } else {
                        screen.setMessage(new String(screen.textPak[110 + screen.selectedOption]), true);
                    }
                    screen.drawDecoration(7);
                }

                break;
            case 45: // item chosen or cancelled
                // Back returns to the game mode menu with its item row (2) selected.
                if (screen.selectedOption < 0) {
                    screen.selectedOption = 2;
                    state = 46;
                    break;
                }

                // The item index goes into bits 8-11 of flags, so item 3 adds 0x300. Player 0 gets
                // character 0 and value 5.
                flags = flags & 0xf0ff | (screen.selectedOption & 0xf) << 8;
                levelValues[0] = 5;
                selectedSlots[0] = 0;
                state = 55;
                break;
            case 46:
                // Keeps the menu selection when it is a valid row 0-3, so returning from a
                // sub-screen highlights the row used.
                if (screen.selectedOption < 0 || screen.selectedOption >= 4) {
                    screen.selectedOption = 0;
                }
                state = 47;
                needsRedraw = true;
            case 47: { // game mode menu
                if (needsRedraw) {
                    screen.updateMenu(4, 92, 97, 21, true);
                }

                // Rows 1 and 2 can only be entered once unlocked. Row 1 needs bit 0x1000 of
                // screen.flags, and row 2 needs item 0's two bits to be non-zero.
                int previousOption = screen.selectedOption;
                if (screen.updateMenu(4, 92, 97, 21, false)
                        && (screen.selectedOption != 1 || (screen.flags & 0x1000) != 0)
                        && (screen.selectedOption != 2 || (screen.flags & 3) != 0)) {
                    state = 48;
                }

                // Row 2 is marked 0 while item 0 is locked, with hint 102 on arrival, and 10 while
                // any item is at state 1. Row 1 is likewise marked 0 while bit 0x1000 is clear
                // (hint 101), and 10 until bit 0x2000 is set.
                if ((screen.flags & 3) == 0) {
                    screen.setMenuItemState(2, 0);
                    if (previousOption != screen.selectedOption && screen.selectedOption == 2) {
                        screen.setMessage(new String(screen.textPak[102]), true);
                    }
                } else if ((screen.flags & 3) == 1 || (screen.flags & 0xc) == 4
                        || (screen.flags & 0x30) == 16 || (screen.flags & 0xc0) == 64
                        || (screen.flags & 0x300) == 256) {
                    screen.setMenuItemState(2, 10);
                }

                if ((screen.flags & 0x1000) == 0) {
                    screen.setMenuItemState(1, 0);
                    if (previousOption != screen.selectedOption && screen.selectedOption == 1) {
                        screen.setMessage(new String(screen.textPak[101]), true);
                    }
                } else if ((screen.flags & 0x2000) != 8192) {
                    screen.setMenuItemState(1, 10);
                }

                screen.drawBallIcon();
                break;
            }
            case 48: // game mode chosen or cancelled
                // Back returns to the main menu. Otherwise flags starts at -1 and is kept only for
                // row 3, the high score table.
                if (screen.selectedOption < 0) {
                    screen.selectedOption = 0;
                    state = 13;
                    break;
                }

                currentPlayer = 0;
                flags = -1;
                switch (screen.selectedOption) {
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
                        if ((screen.flags & 0x2000) != 8192) {
                            screen.flags |= 0x2000;
                            screen.saveOrLoad(true);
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
                levelValues[0] = 5;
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

                // After a mode-1 game with column set, after a mode-4 game, or when autoFire is
                // set, popup 121 shows for 2500. column and autoFire are cleared, so the popup
                // appears only once.
                if ((flags & 7) == 1 && column > 0 || (flags & 7) == 4 || autoFire) {
                    counters[6] = 121;
                    deadline2 = clock + 2500L;
                    column = 0;
                    autoFire = false;
                }

                // Cell 0 of the character sprite set gives the size used to lay out the map.
                renderer.setData(sprites[5]);
                renderer.setCell(0);
                renderer.seekPart(0);
                counters[0] = renderer.width;
                counters[1] = renderer.height;

                screen.loadTextPack(1);
                screen.setMessageIndex(110, false);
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
                                // through screen.shuffleOrder[3] and [4]. State 0 shows popup 123
                                // and blocks, while state 1 buys the item when money covers both
                                // the item and the step price; otherwise popup 122 shows and
                                // blocks.
                                needsRedraw = true;
                                counters[7] = 0;
                                if (counters[4] == 5) {
                                    if (itemStates[screen.shuffleOrder[3]] == 0) {
                                        counters[6] = 123;
                                        deadline2 = clock + 2500L;
                                        counters[7] = -1;
                                    } else if (itemStates[screen.shuffleOrder[3]] == 1) {
                                        if (money >= screen.itemPrices[screen.shuffleOrder[3]] + screen.stepPrices[counters[4]]) {
                                            money -= screen.itemPrices[screen.shuffleOrder[3]];
                                            itemStates[screen.shuffleOrder[3]] = 2;
                                            screen.saveOrLoad(true);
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
                                    if (itemStates[screen.shuffleOrder[4]] == 0) {
                                        counters[6] = 123;
                                        deadline2 = clock + 2500L;
                                        counters[7] = -1;
                                    } else if (itemStates[screen.shuffleOrder[4]] == 1) {
                                        if (money >= screen.itemPrices[screen.shuffleOrder[4]] + screen.stepPrices[counters[4]]) {
                                            money -= screen.itemPrices[screen.shuffleOrder[4]];
                                            itemStates[screen.shuffleOrder[4]] = 2;
                                            screen.saveOrLoad(true);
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
                                    if (money >= screen.stepPrices[counters[4]]) {
                                        stepLevels[counters[4]]++;
                                        money -= screen.stepPrices[counters[4]];
                                        screen.saveOrLoad(true);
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
                    screenGraphics.drawImage(ScreenManager.images[3], 88, 208, 33);
                    screenGraphics.setColor(0);
                    // A 9-pixel money line sits at the top. The map below is clipped to y 9-201
                    // and drawn as two 40-pixel lanes either side of x 88, with 2-pixel borders.
                    screenGraphics.fillRect(0, 0, 176, 9);
                    ScreenManager.drawTextString(new StringBuffer().append(new String(screen.textPak[32])).append(money).toString(), 1, 1, 88, 1, 17);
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
                                        if (itemStates[screen.shuffleOrder[3]] == 0) {
                                            messageIndex = 115;
                                            break;
                                        }
                                        if (itemStates[screen.shuffleOrder[3]] == 1) {
                                            messageIndex = 113;
                                            break;
                                        }
                                        messageIndex = 100;
                                        break;
                                    }
                                    if (counters[4] == 7) {
                                        if (itemStates[screen.shuffleOrder[4]] == 0) {
                                            messageIndex = 116;
                                            break;
                                        }
                                        if (itemStates[screen.shuffleOrder[4]] == 1) {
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

                        screen.setMessageIndex(messageIndex, false);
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
                                ScreenManager.drawTextString("GREAT!!!", 2, 2, 88, 50 + stepY, 17);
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
                                ScreenManager.drawTextBytes(screen.textPak[158 + opponent], 1, 0, 128 - counters[0] / 2, 104 + counters[1] / 2 + 3, 17);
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
                        ScreenManager.drawTextString(playerName, 1, 0, 88 + counters[0] / 2 - 40, 104 + counters[1] / 2 + 3, 17);
                    }

                    // Without a popup, the two footer labels are drawn, the right one only before
                    // step 10. With a popup, its text is wrapped to 168 pixels inside a bordered
                    // box.
                    if (counters[6] < 0) {
                        ScreenManager.drawTextBytes(screen.textPak[3], 0, 0, 5, 189, 20);
                        if (counters[4] < 10) {
                            ScreenManager.drawTextBytes(screen.textPak[2], 0, 0, 171, 189, 24);
                        }
                    } else {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 79, 176, 50);
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawRect(-1, 79, 178, 50);
                        ScreenManager.drawTextString(ScreenManager.wrapText(screen.textPak[counters[6]], 0, 168, 42), 0, 0, 88, 108, 3);
                    }
                }
                // message bar at the bottom
                screenGraphics.setClip(0, 198, 176, 10);
                // The message bar is redrawn on every call, outside the repaint block.
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 198, 176, 10);
                screen.drawMessageBar(0, 200, 176, 8, 20);
                screenGraphics.setColor(16654818);
                screenGraphics.drawLine(0, 198, 176, 198);
                break;
            case 51: // set up the opponent for the chosen step
                state = 55;
                // For opponent steps, (step - 1) / 2 gives the difficulty and, mapped as on the
                // map, the opponent character. The opponent's value comes from
                // screen.shuffleOrder, and on steps 5 and 7 player 0 gets the same value. Example:
                // step 3 gives index 1 and character 2.
                if ((flags & 7) != 4) {
                    selectedSlots[1] = (counters[4] - 1) / 2;
                    difficultyLevel = selectedSlots[1];
                    if (selectedSlots[1] == 0) {
                        selectedSlots[1] = selectedSlots[0] == 0 ? 1 : 0;
                    } else {
                        selectedSlots[1]++;
                    }
                    levelValues[1] = screen.shuffleOrder[selectedSlots[1]];
                    if (counters[4] == 5 || counters[4] == 7) {
                        levelValues[0] = levelValues[1];
                    }
                }
                break;
            case 52:
                // Player-count menu: four rows, starting on row 0.
                screen.selectedOption = 0;
                screen.updateMenu(4, 84, 88, 93, true);
                state = 53;
                break;
            case 53: // number of players menu
                if (needsRedraw) {
                    screen.updateMenu(4, 84, 88, 93, true);
                }
                if (screen.updateMenu(4, 84, 88, 93, false)) {
                    state = 54;
                }
                screen.drawBallIcon();
                break;
            case 54:
                // Back returns to the game mode menu. Otherwise the row (0 to 3) becomes the count
                // field in bits 3-4 of flags, and selection starts with player 0.
                if (screen.selectedOption < 0) {
                    screen.selectedOption = 0;
                    state = 46;
                    break;
                }
                currentPlayer = 0;
                flags = 2;
                flags = flags & 0xffe7 | (screen.selectedOption & 3) << 3;
                state = 34;
                break;
            default:
                break;
        }

        // Reached by every case that breaks. The early returns above skip it, so a pending repaint
        // carries over to the next call.
        needsRedraw = false;
    }
}
