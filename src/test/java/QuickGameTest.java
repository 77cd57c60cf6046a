import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quick game (mode 0) by keys, and the in-match ball shop and pause menu. */
public class QuickGameTest {

    private static int savedMoney() throws Exception {
        byte[] r = Game.savedRecord();
        return (r[143] & 0xff) << 24 | (r[144] & 0xff) << 16 | (r[145] & 0xff) << 8 | r[146] & 0xff;
    }

    /** Ten frames scored from the balls in the order thrown: a strike adds the next two, a spare the next one. */
    private static int tenFrames(byte[] rolls) {
        int[] balls = new int[24];
        int n = 0;
        for (int i = 0; i < 18; i += 2) {
            balls[n++] = rolls[i];
            if (rolls[i] != 10) {
                balls[n++] = rolls[i + 1];
            }
        }
        balls[n++] = rolls[18]; // the tenth frame's balls lie at 18, 20 and 22
        balls[n++] = rolls[20];
        balls[n] = rolls[22];
        int total = 0;
        for (int frame = 0, b = 0; frame < 10; frame++) {
            if (balls[b] == 10) {
                total += 10 + balls[b + 1] + balls[b + 2];
                b++;
            } else {
                total += balls[b] + balls[b + 1] + (balls[b] + balls[b + 1] == 10 ? balls[b + 2] : 0);
                b += 2;
            }
        }
        return total;
    }

    @Test
    public void quickGameIsPlayedToItsScoreSheetAndPays() throws Exception {
        Game.toAiming();
        // The first ball is aimed: power in the target zone, direction at the middle of the swing.
        Game.throwBall(32);
        Game.waitState(72);
        assertTrue(GameScreen.inTargetZone);
        // The rest are thrown as fast as the keys go.
        long end = System.currentTimeMillis() + 90000;
        while (GameScreen.state != 85 && System.currentTimeMillis() < end) {
            Game.tap(Game.FIRE);
        }
        assertEquals(85, GameScreen.state);
        assertEquals(24, GameScreen.board.frameIndex[0]);
        int total = GameScreen.board.frameScore[0];
        assertTrue(total > 0);
        assertEquals(tenFrames(GameScreen.board.frameRolls[0]), total);
        // The score sheet adds its money and saves, then the game returns to the main menu.
        while (GameScreen.state == 85 && System.currentTimeMillis() < end) {
            Game.tap(Game.FIRE);
        }
        Game.waitState(14);
        assertTrue(GameScreen.money > 0);
        assertEquals(GameScreen.money, savedMoney());
    }

    @Test
    public void ballShopAndPauseMenuInTheMatch() throws Exception {
        Game.toAiming();
        // A ball for sale: '1' opens the shop, down twice from the 5 goes to the 7, fire buys it.
        // Each browse loads its ball's picture and clears the keys, so the next key waits for it.
        GameScreen.money = 20000;
        GameScreen.itemStates[7] = 1;
        Game.press('1');
        Game.waitFor(() -> GameScreen.counters[3] == 2 && GameScreen.counters[6] == 5);
        Game.press(Game.DOWN);
        Game.waitFor(() -> GameScreen.counters[6] == 6);
        Game.press(Game.DOWN);
        Game.waitFor(() -> GameScreen.counters[6] == 7);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameScreen.counters[3] == 0);
        assertEquals(20000 - GameScreen.board.ballPrices[7], GameScreen.money);
        assertEquals(7, GameScreen.ballWeights[0]);
        assertEquals(2, GameScreen.itemStates[7]);
        assertEquals(GameScreen.money, savedMoney());
        // Paused at the power meter, the panel blacks the screen; continue repaints the lane
        // below the panel's box too. The left soft key then goes back to the aim.
        Game.tap(Game.FIRE);
        Game.waitState(68);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(87);
        Game.waitFor(() -> GameScreen.counters[18] == 0);
        Game.press(Game.FIRE);
        Game.waitState(68);
        int[] pixel = new int[1];
        Game.waitFor(() -> {
            cMIDlet.gameScreen.backBuffer.getRGB(pixel, 0, 1, 88, 170, 1, 1);
            return (pixel[0] & 0xffffff) != 0;
        });
        Game.press(Game.SOFT_LEFT);
        Game.waitState(66);
        // The right soft key pauses and the left one resumes.
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(87);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(66);
        // The phone pauses the MIDlet: the pause menu is there on its return; row 0 resumes.
        cMIDlet.instance.pauseApp();
        Game.waitState(87);
        cMIDlet.instance.startApp();
        Game.sleep(300);
        assertEquals(87, GameScreen.state);
        Game.press(Game.FIRE);
        Game.waitState(66);
        // Scoreboard from the pause menu (row 4) and back.
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(87);
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.waitFor(() -> GameScreen.board.selectedOption == 4);
        Game.press(Game.FIRE);
        Game.waitState(90);
        Game.press(Game.FIRE);
        Game.waitState(87);
        // Leave to the menu: row 5, yes.
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        Game.waitFor(() -> GameScreen.board.selectedOption == 5);
        Game.press(Game.FIRE);
        Game.waitState(32);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitState(14);
    }
}
