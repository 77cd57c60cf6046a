import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quick game (mode 0) by keys, and the in-match ball shop and pause menu. */
public class QuickGameTest {

    /** A press and release between two frames, as a quick thumb gives it. */
    private static void tap(int keyCode) {
        cMIDlet.gameScreen.keyPressed(keyCode);
        Game.sleep(45);
        cMIDlet.gameScreen.keyReleased(keyCode);
        Game.sleep(45);
    }

    private static int savedMoney() throws Exception {
        byte[] r = Game.savedRecord();
        return (r[143] & 0xff) << 24 | (r[144] & 0xff) << 16 | (r[145] & 0xff) << 8 | r[146] & 0xff;
    }

    /** Main menu entry 0, the first character, through the lane load and camera intro to aiming. */
    private static void toAiming() {
        Game.toMainMenu();
        Game.press(Game.FIRE);
        Game.waitState(35);
        Game.untilState(66);
    }

    @Test
    public void quickGameIsPlayedToItsScoreSheetAndPays() throws Exception {
        toAiming();
        // The first ball is aimed: power in the target zone, direction at the middle of the swing.
        tap(Game.FIRE);
        Game.waitState(68);
        while (GameScreen.counters[0] < 80 || GameScreen.counters[0] > 85) {
            Game.sleep(2);
        }
        tap(Game.FIRE);
        assertTrue(GameScreen.inTargetZone);
        Game.waitState(70);
        while (Math.abs(GameScreen.counters[2] - 32) > 3) {
            Game.sleep(2);
        }
        tap(Game.FIRE);
        Game.waitState(82);
        assertTrue("pins fell", GameScreen.board.pinMask != 1023);
        // The rest are thrown as fast as the keys go.
        long end = System.currentTimeMillis() + 90000;
        while (GameScreen.state != 85 && System.currentTimeMillis() < end) {
            tap(Game.FIRE);
        }
        assertEquals(85, GameScreen.state);
        assertEquals(24, GameScreen.board.frameIndex[0]);
        int total = GameScreen.board.frameScore[0];
        assertTrue(total > 0);
        assertEquals(GameScreen.board.computeFrameScore(0, 9), total);
        // The score sheet adds its money and saves, then the game returns to the main menu.
        while (GameScreen.state == 85 && System.currentTimeMillis() < end) {
            tap(Game.FIRE);
        }
        Game.waitState(14);
        assertTrue(GameScreen.money > 0);
        assertEquals(GameScreen.money, savedMoney());
    }

    @Test
    public void ballShopAndPauseMenuInTheMatch() throws Exception {
        toAiming();
        // A ball for sale: '1' opens the shop, down twice from the 5 goes to the 7, fire buys it.
        GameScreen.money = 20000;
        GameScreen.itemStates[7] = 1;
        Game.press('1');
        assertEquals(2, GameScreen.counters[3]);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.sleep(200);
        Game.press(Game.FIRE);
        Game.sleep(500);
        assertEquals(0, GameScreen.counters[3]);
        assertEquals(20000 - GameScreen.board.payoutTable[7], GameScreen.money);
        assertEquals(7, GameScreen.levelValues[0]);
        assertEquals(2, GameScreen.itemStates[7]);
        assertEquals(GameScreen.money, savedMoney());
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
        Game.press(Game.FIRE);
        Game.waitState(90);
        Game.press(Game.FIRE);
        Game.waitState(87);
        // Leave to the menu: row 5, yes.
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitState(32);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitState(14);
    }
}
