import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** In-match offers: the opening bet against the computer, the side bets, the prize offer. */
public class OfferTest {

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
            long end = System.currentTimeMillis() + 20000;
            while (GameScreen.state != 64 && System.currentTimeMillis() < end) {
                if (GameScreen.state == 60) {
                    Game.press(Game.FIRE); // skips the camera intro
                }
                Game.sleep(10);
            }
            Game.waitState(64);
            // The opening bet ($4000), "no" preselected: down and fire take it.
            assertTrue(GameScreen.board.openingBetTaken);
            assertEquals(0, GameScreen.board.selectedIndex);
            assertEquals(1, GameScreen.board.selectedOption);
            Game.tap(Game.DOWN);
            Game.waitFor(() -> GameScreen.board.selectedOption == 0);
            Game.tap(Game.FIRE);
            Game.untilState(66);
            assertTrue(GameScreen.board.openingBetTaken);
            Game.throwWide();
            // Say the first ball left the 2-3-6-7-10 split (614): the prize offer comes up, and
            // fire on "no" declines it.
            GameScreen.board.frameMask[0] = 614;
            Game.tap(Game.FIRE);
            Game.waitState(66);
            assertEquals(5, GameScreen.counters[3]);
            assertEquals(5, GameScreen.board.selectedIndex);
            Game.tap(Game.FIRE);
            Game.waitFor(() -> GameScreen.counters[3] == 0);
            assertEquals(-1, GameScreen.board.choiceState);
            Game.throwWide();
            assertEquals(0, GameScreen.winnings);
            // The computer's frame is skipped; frame 2 offers "strike next" ($2500), taken on its
            // yes/no page.
            end = System.currentTimeMillis() + 20000;
            while ((GameScreen.state != 64 || GameScreen.currentPlayer != 0) && System.currentTimeMillis() < end) {
                Game.tap(Game.FIRE);
            }
            assertEquals(1, GameScreen.board.selectedIndex);
            if (GameScreen.counters[1] == 0) {
                Game.tap(Game.FIRE); // the banner page
            }
            Game.waitFor(() -> GameScreen.counters[1] == 1);
            Game.tap(Game.DOWN);
            Game.waitFor(() -> GameScreen.board.selectedOption == 0);
            Game.tap(Game.FIRE); // the last page: it closes at once
            Game.waitState(66);
            assertEquals(0, GameScreen.board.choiceState);
            Game.throwWide(); // no strike: the bet is lost
            assertEquals(0, GameScreen.board.menuChoice);
            assertEquals(-2500, GameScreen.winnings);
            Game.tap(Game.FIRE);
            Game.waitState(66);
            assertEquals(4, GameScreen.counters[3]); // the payout notice, closed by fire
            Game.tap(Game.FIRE);
            Game.waitFor(() -> GameScreen.board.choiceState == -127);
            assertEquals(6600, GameScreen.money);
            Game.instantWin(); // a win: the opening bet pays, and score goes to money
            Game.waitState(85);
            assertEquals(6600 - 2500 + 4000, GameScreen.money);
        } finally {
            cMIDlet.random = new Random();
        }
    }

    @Test
    public void openingBetIsWonOnlyAboveTheComputersScore() {
        Game.stoppedAtAim();
        try {
            int[] computer = {121, 120, 119}; // against the player's 120
            for (int i = 0; i < computer.length; i++) {
                GameScreen.flags = 2; // one human against the computer, the bet taken
                GameScreen.board.openingBetTaken = true;
                GameScreen.board.frameScore[0] = 120;
                GameScreen.board.frameScore[1] = (char) computer[i];
                GameScreen.winnings = 0;
                GameScreen.state = 84;
                cMIDlet.gameScreen.updateState();
                assertEquals(i < 2 ? -4000 : 4000, GameScreen.winnings);
            }
        } finally {
            cMIDlet.instance.destroyApp(true);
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
            assertTrue(board.maybeOpenOffer());
            assertEquals(5 + i, board.selectedIndex); // optionIds 59-61 are offers 5-7
            assertEquals(0, board.choiceState);
        }
        for (int rack : new int[] {1023, 0, 576}) {
            board.pinMask = rack;
            board.choiceState = -1;
            assertFalse(board.maybeOpenOffer());
            assertEquals(-1, board.choiceState);
        }
    }
}
