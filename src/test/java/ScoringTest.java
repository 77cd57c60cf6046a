/*
 * Scoring is checked on a fresh BowlingScreen: each test feeds balls through recordRoll, then
 * reads the running total, the ball index and the stored rolls. Before each test the math tables
 * are loaded, GameScreen.flags is cleared and the frames are reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Scoring rules of the board: recordRoll, computeFrameScore and the pay rules. */
public class ScoringTest {

    BowlingScreen board;

    @Before
    public void setUp() {
        assertTrue(cMIDlet.loadMathTables());
        GameScreen.flags = 0;
        board = new BowlingScreen();
        board.resetFrames();
    }

    /** Knocks down the given counts of the standing pins, one ball each, as the match does. */
    void roll(int... counts) {
        for (int n : counts) {
            // The current frame's standing pins are taken, and the lowest set bits are cleared
            // first, n of them; for example, 1023 with n = 3 gives 1016.
            int before = board.frameMask[0];
            int after = before;
            for (int i = 0; i < 10 && n > 0; i++) {
                if ((after >> i & 1) != 0) {
                    after &= ~(1 << i);
                    n--;
                }
            }
            board.pinMask = after;
            board.recordRoll(0, board.frameIndex[0], before, after);
        }
    }

    @Test
    public void perfectGameScores300AndGutterGameZero() {
        roll(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertEquals(300, board.frameScore[0]);
        // Twelve strikes and twenty gutter balls both leave the index at 24, so it counts slots,
        // not balls.
        assertEquals(24, board.frameIndex[0]);
        board.resetFrames();
        roll(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(0, board.frameScore[0]);
        assertEquals(24, board.frameIndex[0]);
    }

    @Test
    public void strikeAndSpareTakeTheirBonusBalls() {
        roll(10, 7, 3, 4, 2);
        // 10+7+3, then 7+3+4, then 4+2
        assertEquals(20, board.computeFrameScore(0, 0));
        // The result is a running total up to that frame: 20, then 20 + 14.
        assertEquals(34, board.computeFrameScore(0, 1));
        assertEquals(40, board.frameScore[0]);
    }

    @Test
    public void tenthFrameSpareGivesAThirdBall() {
        for (int f = 0; f < 9; f++) {
            roll(0, 0);
        }
        roll(6, 4, 5);
        // Nine empty frames, then 6 + 4 with 5 as the bonus ball, makes 15.
        assertEquals(15, board.frameScore[0]);
        assertEquals(24, board.frameIndex[0]);
    }

    @Test
    public void splitIsNamedAndPaidFromThePayRules() {
        // 5-10 left standing (bits 4 and 9) after the first ball
        board.pinMask = 528;
        board.recordRoll(0, 0, 1023, 528);
        assertEquals(181, board.messageQueue[0]);
        assertTrue(board.bonusPoints >= 550);
        // From 1023 to 528 knocks down 8 pins, so the index moves one slot and the frame keeps 528
        // standing for the second ball.
        assertEquals(1, board.frameIndex[0]);
        assertEquals(528, board.frameMask[0]);
        assertArrayEquals(new byte[] {8, 0}, new byte[] {board.frameRolls[0][0], board.frameRolls[0][1]});
    }
}
