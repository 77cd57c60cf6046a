import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Career: profile, stage map, step prices, the computer opponent and the target puzzles. */
public class CareerTest {

    @Test
    public void opponentPuzzleAndPaidStepAreEnteredFromTheMap() throws Exception {
        Game.toMainMenu();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(47);
        Game.press(Game.FIRE);
        Game.waitState(35);
        Game.press(Game.FIRE);
        Game.waitState(38);
        Game.press('*');
        Game.press('*');
        Game.press('2');
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(50);
        assertEquals("PLAYERA", GameScreen.playerName);
        Game.waitFor(() -> GameScreen.counters[4] == 1 && GameScreen.counters[3] == 0);
        Game.press(Game.FIRE);
        Game.untilState(66);
        assertEquals(9, GameScreen.flags);
        assertEquals(0, GameScreen.difficultyLevel);
        // Two balls wide, then the computer throws its frame with no key pressed.
        Game.throwWide();
        Game.tap(Game.FIRE);
        Game.waitState(66);
        Game.throwWide();
        Game.tap(Game.FIRE);
        Game.waitFor(60000, () -> GameScreen.state == 66 && GameScreen.currentPlayer == 0);
        assertEquals(2, GameScreen.board.frameIndex[1]);
        byte[] rolls = GameScreen.board.frameRolls[1];
        assertEquals(rolls[0] + rolls[1], GameScreen.board.frameScore[1]);
        Game.instantWin();
        Game.waitState(85);
        Game.press(Game.FIRE);
        Game.waitState(50);
        assertEquals(8000, GameScreen.money);
        byte[] saved = Game.savedRecord();
        assertArrayEquals(new byte[] {0, 4, 2, 1, 0}, java.util.Arrays.copyOfRange(saved, 124, 129));
        assertEquals(8000, (saved[145] & 0xff) << 8 | saved[146] & 0xff);

        // The map has moved on to step 2, a puzzle: one try missed, the second won.
        Game.waitFor(() -> GameScreen.counters[6] < 0 && GameScreen.counters[4] == 2 && GameScreen.counters[3] == 0);
        Game.untilState(66);
        assertEquals(4, GameScreen.flags);
        Game.throwWide();
        Game.tap(Game.FIRE);
        Game.untilState(66);
        assertEquals(1, GameScreen.retries);
        Game.instantWin();
        Game.waitState(85);
        assertEquals(5, GameScreen.stepLevels[2]);
        assertEquals(5, Game.savedRecord()[126]);
        Game.press(Game.FIRE);
        Game.waitState(50);

        // Step 3 costs 15000: with 8000 the popup says so and nothing is charged.
        Game.waitFor(() -> GameScreen.counters[6] < 0 && GameScreen.counters[4] == 3 && GameScreen.counters[3] == 0);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameScreen.counters[6] == 122);
        assertEquals(8000, GameScreen.money);
        assertEquals(1, GameScreen.stepLevels[3]);

        GameScreen.money = 20000; // shortcut: as if earned in more matches
        Game.waitFor(() -> GameScreen.counters[6] < 0);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameScreen.state >= 55);
        assertEquals(5000, GameScreen.money);
        assertEquals(2, GameScreen.stepLevels[3]);
        assertEquals(1, GameScreen.difficultyLevel);
        assertEquals(2, GameScreen.selectedSlots[1]);
    }

    @Test
    public void computerPowerStartAndHookFollowItsDifficulty() {
        Game.stoppedAtAim();
        try {
            for (int level = 0; level <= 4; level += 4) {
                int min = 20 + 13 * level, max = Math.max(89, 95 - 2 * level), side = 65 / (level / 2 + 1);
                boolean overcharged = false, hooked = false;
                for (int i = 0; i < 400; i++) {
                    GameScreen.difficultyLevel = level;
                    GameScreen.lastRow = (byte) (i & 1);
                    GameScreen.board.pinMask = 1023;
                    GameScreen.board.frameScore[0] = GameScreen.board.frameScore[1] = 0;
                    GameScreen.state = 73;
                    cMIDlet.gameScreen.step();
                    int power = GameScreen.counters[3], hook = GameScreen.counters[2];
                    assertTrue("power " + power, power >= min && power < max && (i % 2 == 0 || power <= 89));
                    assertTrue("start " + GameScreen.counters[1], Math.abs(GameScreen.counters[1]) <= side);
                    assertTrue("hook " + hook, Math.abs(hook) <= 3 && (hook == 0 || level > 2 && i % 2 == 0));
                    overcharged |= power > 89;
                    hooked |= hook != 0;
                }
                assertEquals(level == 0, overcharged);
                assertEquals(level == 4, hooked);
            }
            // Fire skips the walk to the start: the ball is put where the throw was aimed from.
            // With no frame tick the computer takes no step, so it cannot arrive by chance.
            GameScreen.actionPressed = false;
            GameScreen.state = 73;
            cMIDlet.gameScreen.step();
            assertEquals(75, GameScreen.state);
            GameScreen.offsetX = GameScreen.counters[1] + 40;
            GameScreen.keyStates[5] = -1;
            cMIDlet.gameScreen.step();
            assertEquals(76, GameScreen.state);
            assertEquals(-GameScreen.counters[1], GameScreen.board.positions[0]);
        } finally {
            cMIDlet.instance.destroyApp(true);
        }
    }

    @Test
    public void puzzleSuccessSavesTheBestLevelByTries() throws Exception {
        Game.stoppedAtAim();
        try {
            GameScreen.money = 0;
            GameScreen.stepLevels[4] = 2;
            puzzleThrow(1, 0);
            assertArrayEquals(new int[] {228, 226, 225}, java.util.Arrays.copyOf(GameScreen.board.messageQueue, 3));
            assertEquals(3, GameScreen.board.messageCount);
            finishThrow(84);
            assertEquals(5, GameScreen.stepLevels[4]);
            assertEquals(500 + 800, GameScreen.money);

            puzzleThrow(2, 0x200); // the third try misses: a loss keeps the level
            finishThrow(84);
            assertEquals(5, GameScreen.stepLevels[4]);
            assertEquals(0, GameScreen.board.rollType);

            puzzleThrow(2, 0); // a success below the best pays nothing and names its level
            assertEquals(1, GameScreen.board.messageCount);
            assertEquals(226, GameScreen.board.messageQueue[0]);
            assertEquals(0, GameScreen.board.bonusPoints);
            finishThrow(84);
            assertEquals(5, GameScreen.stepLevels[4]);
            assertEquals(1300, GameScreen.money);
        } finally {
            cMIDlet.instance.destroyApp(true);
        }
    }

    /** Puzzle set 1 (map step 4), start slot 0: the throw's result with the given tries used and pins left. */
    private static void puzzleThrow(int retries, int pinsLeft) {
        GameScreen.flags = 4 | 1 << 8;
        GameScreen.puzzleLayout = cMIDlet.gameScreen.puzzleLayouts[1][0]; // as state 62 picks it
        GameScreen.startSlot = 0;
        GameScreen.retries = retries;
        GameScreen.winnings = 0;
        GameScreen.board.pinMask = pinsLeft;
        GameScreen.state = 82;
        cMIDlet.gameScreen.updateState();
        assertEquals(83, GameScreen.state);
    }

    /** Confirms the throw result with fire, then runs the game end. */
    private static void finishThrow(int next) {
        GameScreen.keyStates[5] = -1;
        cMIDlet.gameScreen.updateState();
        GameScreen.keyStates[5] = 0;
        assertEquals(next, GameScreen.state);
        cMIDlet.gameScreen.updateState();
        assertEquals(85, GameScreen.state);
    }
}
