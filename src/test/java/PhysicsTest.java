import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board's pin physics: a ball rolled into the rack as states 71-81 set it up. */
public class PhysicsTest {

    /** Racks ten pins, starts the ball at the foul end of the pin view and runs updatePhysics until all is settled. */
    static int pinsDown(int ballX, int ballVx) {
        assertTrue(cMIDlet.loadMathTables());
        GameScreen.flags = 0;
        GameScreen.currentPlayer = 0;
        GameScreen.levelValues = new int[] {5, 5, 5, 5};
        BowlingScreen board = new BowlingScreen();
        board.positions = new int[33];
        board.velocities = new int[33];
        board.pinStates = new int[11];
        board.drawOrder = new int[11];
        board.pinHit = new boolean[11];
        board.pinCounters = new int[11];
        board.setPerspective(1);
        for (int pin = 1; pin < 11; pin++) {
            board.positions[pin * 3] = board.pinLayout[(pin - 1) * 2] << 6;
            board.positions[pin * 3 + 1] = board.pinLayout[(pin - 1) * 2 + 1] << 6;
        }
        // A full-power ball as state 71 gives it (2 * 2000 along y), halved by state 80.
        board.positions[0] = ballX;
        board.positions[1] = 1650 << 6;
        board.velocities[0] = ballVx;
        board.velocities[1] = 2000;
        int steps = 0;
        boolean settled;
        do {
            settled = board.updatePhysics(0, true);
        } while ((board.pinStates[0] >> 8 != 8 || !settled) && ++steps < 2000);
        assertTrue("settled", steps < 2000);
        int down = 0;
        for (int pin = 1; pin < 11; pin++) {
            if (board.pinStates[pin] >> 8 != 0) {
                down++;
            }
        }
        return down;
    }

    @Test
    public void straightStrongBallKnocksPinsAndGutterBallNone() {
        assertTrue(pinsDown(0, 0) >= 5);
        assertTrue(pinsDown(8 << 6, -40) >= 5);
        assertEquals(0, pinsDown(80 << 6, 0));
        assertEquals(0, pinsDown(-80 << 6, 0));
    }
}
