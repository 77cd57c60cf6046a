/*
 * Drives the menus by key presses through Game, which runs the MIDlet headless, then checks the
 * static fields of GameScreen, BowlingScreen and cMIDlet and the saved record. Each test starts
 * again from a fresh start, so settings changed by one test don't reach the next. Screens are
 * identified by state number: 14 main menu, 17 options, 32 the reset question, 23 help, 26
 * credits, 47 mode menu, 20 high scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Front end by keys: options, help, credits, high scores and the sound switch. */
public class MenuTest {

    /** From the main menu, moves down to a row and opens it. */
    private static void openRow(int row) {
        // Counts presses from where the cursor stands, so the row number holds only if the cursor
        // starts on row 0.
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    private static String text(int id) {
        return new String(GameScreen.board.textPak[id]);
    }

    @Test
    public void optionsChangeSettingsSaveOnBackAndResetOnlyAfterYes() throws Exception {
        Game.toMainMenu();
        // A yes to the sound question leaves the volume at 99.
        assertEquals(99, cMIDlet.volume);
        openRow(2);
        Game.waitState(17);
        Game.press(Game.RIGHT);
        Game.waitFor(() -> GameScreen.language == 2);
        assertEquals("/TEXT_ES.pak", BowlingScreen.currentLangFile);
        Game.press(Game.DOWN);
        // Left takes the volume down one step of 33, from 99 to 66.
        Game.press(Game.LEFT);
        Game.waitFor(() -> cMIDlet.volume == 66);
        Game.press(Game.RIGHT);
        // Two presses to the right end at volume 0, which also switches sound off; fire then sets
        // 33 and turns it back on.
        Game.press(Game.RIGHT);
        Game.waitFor(() -> cMIDlet.volume == 0);
        assertFalse(cMIDlet.soundEnabled);
        Game.press(Game.FIRE);
        Game.waitFor(() -> cMIDlet.volume == 33);
        assertTrue(cMIDlet.soundEnabled);
        Game.press(Game.DOWN);
        boolean vibration = !GameScreen.vibrationEnabled;
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameScreen.vibrationEnabled == vibration);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(14);
        // Going back with the left soft key writes language, volume and vibration to bytes 0 to 2
        // of the record.
        byte[] saved = Game.savedRecord();
        assertEquals(2, saved[0]);
        assertEquals(33, saved[1]);
        assertEquals(vibration ? 1 : 0, saved[2]);

        // Reset data: the question starts on 'no', which leaves everything as it was.
        GameScreen.money = 5000;
        GameScreen.highScores[0] = 999;
        openRow(2);
        Game.waitState(17);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitState(32);
        Game.press(Game.FIRE);
        Game.waitState(17);
        assertEquals(5000, GameScreen.money);
        assertEquals(999, GameScreen.highScores[0]);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitState(32);
        // Up moves the reset question from its preselected 'no' to 'yes'.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitState(14);
        assertEquals(0, GameScreen.money);
        assertEquals(200, GameScreen.highScores[0]);
        // Byte 7 of the record holds the first high score.
        assertEquals(200, Game.savedRecord()[7] & 0xff);
    }

    @Test
    public void helpTurnsFourPagesAndCreditsShowTheVersion() {
        Game.toMainMenu();
        openRow(3);
        Game.waitState(23);
        // Left on page 0 goes round to page 3.
        Game.press(Game.LEFT);
        Game.waitFor(() -> GameScreen.board.selectedOption == 3);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameScreen.board.selectedOption == 1);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(14);
        // The credits use entry 20 for other text, so it is read first to check it is put back
        // after leaving.
        String menuEntry = text(20);
        openRow(4);
        Game.waitState(26);
        assertEquals("VER. 1.0.0", text(2));
        // A shorter hold than a press still leaves the credits.
        Game.hold(Game.FIRE, 60);
        Game.waitState(14);
        assertEquals(menuEntry, text(20));
    }

    @Test
    public void highScoreTableOpensFromTheModeMenuAndGoesBack() {
        Game.toMainMenu();
        openRow(1);
        Game.waitState(47);
        openRow(3);
        Game.waitState(20);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(47);
        // The mode menu keeps row 3 selected after the high-score table closes.
        assertEquals(3, GameScreen.board.selectedOption);
    }

    @Test
    public void musicPlaysOnlyWhenSoundIsOn() {
        Game.start();
        // Cleared so that the asserts can tell whether starting up queued any music.
        cMIDlet.pendingSound = -1;
        Game.waitState(8);
        Game.press(Game.FIRE);
        Game.waitState(11);
        // Down picks 'no' at the sound question.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(14);
        assertFalse(cMIDlet.soundEnabled);
        assertEquals(-1, cMIDlet.pendingSound);
        assertEquals(null, cMIDlet.player);

        Game.toMainMenu();
        assertTrue(cMIDlet.soundEnabled);
        assertEquals(1, cMIDlet.pendingSound);
        assertTrue(cMIDlet.player != null);
    }
}
