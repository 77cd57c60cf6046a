import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

/** Multiplayer on one phone, the challenges, and the unlocks that money and the tour give. */
public class ModesTest {

    @Test
    public void twoPlayersTakeTurnsAndTheWinnerIsRanked() throws Exception {
        Game.toMainMenu();
        GameScreen.board.flags |= 0x1000; // multiplayer unlocked, as after the whole tour
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(47);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(53);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(35);
        assertEquals(2 | 1 << 3, GameScreen.flags);
        assertEquals(0x3000, GameScreen.board.flags & 0x3000);
        Game.press(Game.FIRE);
        Game.waitState(38);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(35);
        assertEquals(1, GameScreen.currentPlayer);
        assertEquals(0, GameScreen.counters[GameScreen.selectedSlots[0]]); // taken, so hidden
        assertNotEquals(GameScreen.selectedSlots[0], GameScreen.selectedSlots[1]);
        Game.press(Game.FIRE);
        Game.waitState(38);
        Game.press(Game.SOFT_RIGHT);
        Game.untilState(66);
        assertEquals(0, GameScreen.currentPlayer);
        for (int i = 0; i < 3 && GameScreen.currentPlayer == 0; i++) {
            Game.throwWide();
            Game.untilState(66);
        }
        assertEquals(1, GameScreen.currentPlayer);
        assertEquals(2, GameScreen.board.frameIndex[0]);
        assertEquals(0, GameScreen.board.frameIndex[1]);

        GameScreen.board.frameScore[0] = 180; // shortcut: the totals of a whole game
        GameScreen.board.frameScore[1] = 195;
        Game.instantWin();
        Game.waitState(85);
        assertEquals(1, GameScreen.counters[6]); // the winner
        assertEquals(1, GameScreen.counters[7]); // alone
        // Each score goes in above the first lower or equal one; the tenth drops out.
        assertArrayEquals(new int[] {200, 195, 190, 180, 180, 170, 160, 150, 140, 130}, GameScreen.highScores);
        assertEquals("PLAYER 2", GameScreen.highNames[1]);
        assertEquals("PLAYER 1", GameScreen.highNames[3]);
        assertEquals("BOWLER3", GameScreen.highNames[4]);
        assertEquals(195, Game.savedRecord()[4 + 4 + 3] & 0xff);
    }

    @Test
    public void challengeUnlockedByMoneyIsEnteredAndWon() throws Exception {
        Game.toMainMenu();
        for (char key : "7535".toCharArray()) {
            Game.press(key); // the main menu's hidden $100000
        }
        // Until its text has gone, fire would only end the key sequence.
        Game.waitFor(() -> GameScreen.money == 100000 && GameScreen.counters[6] == 0);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(17);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(14);
        assertEquals(0x15, GameScreen.board.flags); // challenges 0-2 new
        assertEquals(7, GameScreen.board.pendingUnlocks); // three unlock messages pending
        for (int i = 0; i < 3; i++) {
            Game.press(Game.FIRE);
        }
        Game.waitFor(() -> GameScreen.board.pendingUnlocks == 0);
        assertEquals(0, Game.savedRecord()[152]);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(47);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(44);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.untilState(66);
        assertEquals(0x103, GameScreen.flags & 0xfff);
        assertEquals(0x19, GameScreen.board.flags); // challenge 1 seen
        Game.instantWin();
        Game.waitState(85);
        assertEquals(0x1d, GameScreen.board.flags); // challenge 1 completed
        assertEquals(1, GameScreen.itemStates[3]); // its prize balls are for sale
        assertEquals(1, GameScreen.itemStates[7]);
        byte[] saved = Game.savedRecord();
        assertEquals(0x1d, saved[150]);
        assertEquals(1, saved[147] >> 6 & 3); // ball 3: bits 6-7 of the ball states
        assertEquals(1, saved[148] >> 6 & 3); // ball 7: bits 14-15
        Game.press(Game.FIRE);
        Game.waitState(44);
    }

    @Test
    public void countActiveFlagsAwardsChallengesByMoneyAndMultiplayerByTheTour() {
        Game.toMainMenu();
        GameScreen game = cMIDlet.gameScreen;
        BowlingScreen board = GameScreen.board;
        board.pendingUnlocks = 0;
        Arrays.fill(GameScreen.stepLevels, (byte) 0);
        try {
            board.flags = 0x7; // challenge 0 completed, 1 new: neither is awarded again
            GameScreen.money = 500000;
            assertEquals(3, game.countActiveFlags());
            assertEquals(0x157, board.flags);
            assertEquals(0x1c, board.pendingUnlocks);

            Arrays.fill(GameScreen.stepLevels, 1, 10, (byte) 4);
            GameScreen.stepLevels[8] = 2; // one puzzle open
            assertEquals(3, game.countActiveFlags());
            assertEquals(0, board.flags & 0x1000);
            GameScreen.stepLevels[8] = 6;
            assertEquals(4, game.countActiveFlags());
            assertEquals(0x1157, board.flags);
            assertEquals(0x5c, board.pendingUnlocks);
        } finally {
            board.pendingUnlocks = 0; // a reset of data keeps pendingUnlocks, so the next start would show these
        }
    }
}
