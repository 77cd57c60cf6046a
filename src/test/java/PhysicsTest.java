import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board's pin physics, with the throw set up by the program from a quick game's keys. */
public class PhysicsTest {

    @Test
    public void gutterBallLeavesTheRackAndAStraightBallKnocksItDown() {
        Game.toAiming();
        // Aimed at the end of the swing, the ball leaves the lane before the pins.
        Game.throwBall(64);
        Game.waitState(83);
        assertEquals(1023, GameScreen.board.pinMask);
        assertEquals(0, GameScreen.board.frameRolls[0][0]);
        // The second ball, straight at the same full rack.
        Game.press(Game.FIRE);
        Game.waitState(66);
        Game.throwBall(32);
        Game.waitState(83);
        assertTrue("pins left " + Integer.toBinaryString(GameScreen.board.pinMask),
            Integer.bitCount(GameScreen.board.pinMask) <= 6);
        assertEquals(10 - Integer.bitCount(GameScreen.board.pinMask), GameScreen.board.frameRolls[0][1]);
    }

    @Test
    public void nearlyStraightHitAlongTheLaneIsAQuarterTurn() {
        assertEquals(64, cMIDlet.atan2Angle(1, 100));
        assertEquals(192, cMIDlet.atan2Angle(-1, -100));
    }
}
