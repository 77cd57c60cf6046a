import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** In-match offers: the opening bet against the computer, the side bets, the prize offer. */
public class OfferTest {

    private static void tap(int keyCode) {
        cMIDlet.gameScreen.keyPressed(keyCode);
        Game.sleep(45);
        cMIDlet.gameScreen.keyReleased(keyCode);
        Game.sleep(150);
    }

    /** An overcharged ball (meter above 89) flies wide; fire skips its roll. No pin falls. */
    private static void throwWide() {
        tap(Game.FIRE);
        Game.waitState(68);
        while (GameScreen.counters[0] <= 89) {
            Game.sleep(2);
        }
        tap(Game.FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.state != 83 && System.currentTimeMillis() < end) {
            if (GameScreen.state == 72) {
                tap(Game.FIRE);
            }
            Game.sleep(10);
        }
        Game.waitState(83);
    }

    @Test
    public void offersAcceptedArePaidOrChargedAndDeclinedChangeNothing() {
        Game.toMainMenu();
        GameScreen.board.flags |= 0x1000; // multiplayer unlocked
        GameScreen.money = 6600; // enough for the $4000 bet plus $1500 or $2500, not plus $3000
        try {
            // Every draw of the throw set-up (63, which sets 64 before its offers) is 90, above
            // 85, so a side bet is offered whenever the rules allow one.
            cMIDlet.random = new Random(7) {
                public int nextInt() {
                    return GameScreen.state == 63 || GameScreen.state == 64 ? 90 : super.nextInt();
                }
            };
            // One human against the computer.
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);
            Game.waitState(47);
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);
            Game.waitState(53);
            Game.press(Game.FIRE);
            Game.waitState(35);
            Game.press(Game.FIRE);
            Game.waitState(38);
            Game.press(Game.SOFT_RIGHT);
            Game.waitState(35); // the computer's character
            Game.press(Game.FIRE);
            Game.waitState(41);
            Game.press(Game.FIRE);
            while (GameScreen.state != 64) {
                if (GameScreen.state == 60) {
                    Game.press(Game.FIRE); // skips the camera intro
                }
                Game.sleep(10);
            }
            Game.sleep(120);
            // The opening bet ($4000), "no" preselected: down and fire take it.
            assertTrue(GameScreen.board.gameOver);
            assertEquals(0, GameScreen.board.selectedIndex);
            assertEquals(1, GameScreen.board.selectedOption);
            tap(Game.DOWN);
            assertEquals(0, GameScreen.board.selectedOption);
            tap(Game.FIRE);
            assertTrue(GameScreen.board.gameOver);
            Game.untilState(66);
            throwWide();
            // Say the first ball left the 2-3-6-7-10 split (614): the prize offer comes up, and
            // fire on "no" declines it.
            GameScreen.board.frameMask[0] = 614;
            tap(Game.FIRE);
            Game.waitState(66);
            assertEquals(5, GameScreen.counters[3]);
            assertEquals(5, GameScreen.board.selectedIndex);
            tap(Game.FIRE);
            assertEquals(0, GameScreen.counters[3]);
            assertEquals(-1, GameScreen.board.choiceState);
            throwWide();
            assertEquals(0, GameScreen.score);
            // The computer's frame is skipped; frame 2 offers "strike next" ($2500), taken on its
            // yes/no page.
            long end = System.currentTimeMillis() + 20000;
            while ((GameScreen.state != 64 || GameScreen.currentPlayer != 0) && System.currentTimeMillis() < end) {
                tap(Game.FIRE);
            }
            assertEquals(1, GameScreen.board.selectedIndex);
            if (GameScreen.counters[1] == 0) {
                tap(Game.FIRE); // the banner page
            }
            tap(Game.DOWN);
            tap(Game.FIRE);
            Game.untilState(66);
            assertEquals(0, GameScreen.board.choiceState);
            throwWide(); // no strike: the bet is lost
            assertEquals(0, GameScreen.board.menuChoice);
            assertEquals(-2500, GameScreen.score);
            tap(Game.FIRE);
            Game.waitState(66);
            assertEquals(4, GameScreen.counters[3]); // the payout notice, closed by fire
            tap(Game.FIRE);
            assertEquals(-127, GameScreen.board.choiceState);
            assertEquals(6600, GameScreen.money);
            Game.instantWin(); // a win: the opening bet pays, and score goes to money
            Game.waitState(85);
            assertEquals(6600 - 2500 + 4000, GameScreen.money);
        } finally {
            cMIDlet.random = new Random();
        }
    }

    @Test
    public void prizeOfferComesOnItsThreeSplitRacksOnly() {
        if (cMIDlet.random == null) {
            cMIDlet.random = new Random();
        }
        BowlingScreen board = new BowlingScreen();
        int[] racks = {614, 110, 590}; // 2-3-6-7-10, 2-3-4-6-7, 2-3-4-7-10; not the 7-10 (576)
        for (int i = 0; i < racks.length; i++) {
            board.pinMask = racks[i];
            board.choiceState = -1;
            assertTrue(board.maybeTriggerMessage());
            assertEquals(5 + i, board.selectedIndex); // optionIds 59-61 are offers 5-7
            assertEquals(0, board.choiceState);
        }
        for (int rack : new int[] {1023, 0, 576}) {
            board.pinMask = rack;
            board.choiceState = -1;
            assertFalse(board.maybeTriggerMessage());
            assertEquals(-1, board.choiceState);
        }
    }
}
