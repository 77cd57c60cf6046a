import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Save and load across a restart, the quit question, and the rules of the saved record. */
public class SaveTest {

    /** Stops the MIDlet's loop and starts it again in the same session, so the record store stays. */
    private static void restart() {
        Game.stopLoop();
        cMIDlet.gameScreen = null;
        // What a new process would not remember.
        GameScreen.money = 0;
        GameScreen.language = 1;
        GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
        cMIDlet.volume = 100;
        cMIDlet.instance.startApp();
    }

    private static void keys(int... codes) {
        for (int code : codes) {
            Game.press(code);
        }
    }

    @Test
    public void progressAndSettingsSurviveARestart() throws Exception {
        Game.toMainMenu();
        // Options changed and left with back, then the main menu's hidden $100000: each is saved
        // by the program as its keys are pressed, and the phone is restarted at once.
        keys(Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(17);
        boolean vibration = !GameScreen.vibrationEnabled;
        keys(Game.LEFT, Game.DOWN, Game.LEFT, Game.DOWN, Game.RIGHT, Game.SOFT_LEFT);
        Game.waitState(14);
        keys('7', '5', '3', '5');
        Game.waitFor(() -> GameScreen.money == 100000);

        restart();
        // The saved language skips the language choice: straight to the sound question.
        Game.waitState(11);
        assertEquals(100000, GameScreen.money);
        assertEquals(0, GameScreen.language);
        assertEquals("/TEXT_DE.pak", BowlingScreen.currentLangFile);
        assertEquals(66, cMIDlet.volume);
        assertEquals(vibration, GameScreen.vibrationEnabled);
        assertEquals("BOWLER10", GameScreen.highNames[9]);
        assertEquals(2, GameScreen.itemStates[4]);
        assertEquals(1, GameScreen.stepLevels[1]);
    }

    @Test
    public void quitAsksFirstAndYesEndsTheMidlet() {
        Game.toMainMenu();
        keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(32);
        Game.press(Game.FIRE);
        Game.waitState(14);
        keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(32);
        keys(Game.UP, Game.FIRE);
        Game.waitState(-1);
        // The loop ends, then destroyApp releases the rest.
        Game.waitFor(() -> !GameScreen.running && cMIDlet.soundData == null);
        assertNull(BowlingScreen.images);
        assertNull(GameScreen.highScores);
    }

    @Test
    public void recordLayoutRoundTripsAndAShortRecordIsRefused() throws Exception {
        Game.toMainMenu();
        BowlingScreen board = GameScreen.board;
        GameScreen.highNames[0] = "JO 7";
        GameScreen.highNames[1] = "lower-case";
        GameScreen.highScores[0] = 123456;
        GameScreen.playerName = "ANNA2";
        GameScreen.playerCharacter = 3;
        GameScreen.money = 2000000000;
        for (int i = 0; i < 11; i++) {
            GameScreen.itemStates[i] = (byte) (i % 3);
        }
        GameScreen.stepLevels[9] = 6;
        board.flags = 0x7fff;
        board.pendingUnlocks = 0x41;
        assertTrue(board.saveOrLoad(true));
        assertEquals(999999999, GameScreen.money);
        byte[] rec = Game.savedRecord();
        assertEquals(153, rec.length);
        assertEquals(999999999, (rec[143] & 0xff) << 24 | (rec[144] & 0xff) << 16 | (rec[145] & 0xff) << 8 | rec[146] & 0xff);
        // Two bits per item, item 0 lowest: 0,1,2,0,1,2,... gives 0b00_10_01_00 = 0x24 first.
        assertEquals(0x24, rec[147] & 0xff);
        assertEquals(9, rec[44]);
        assertEquals(34, rec[47]);

        GameScreen.money = 0;
        GameScreen.highNames[0] = null;
        GameScreen.playerName = null;
        java.util.Arrays.fill(GameScreen.itemStates, (byte) 0);
        board.flags = 0;
        assertTrue(board.saveOrLoad(false));
        assertEquals(999999999, GameScreen.money);
        assertEquals("JO 7", GameScreen.highNames[0]);
        assertEquals("", GameScreen.highNames[1]);
        assertEquals(123456, GameScreen.highScores[0]);
        assertEquals("ANNA2", GameScreen.playerName);
        assertEquals(3, GameScreen.playerCharacter);
        assertEquals(2, GameScreen.itemStates[8]);
        assertEquals(1, GameScreen.itemStates[10]);
        assertEquals(6, GameScreen.stepLevels[9]);
        assertEquals(0x7fff, board.flags);
        assertEquals(0x41, board.pendingUnlocks);

        RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), new byte[152], 0, 152);
        store.closeRecordStore();
        GameScreen.money = 77;
        assertFalse(board.saveOrLoad(false));
        assertEquals(77, GameScreen.money);
    }
}
