import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode in this JVM and plays it by keys. */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A fresh start with an empty record store, as on a new phone. */
    static void start() {
        if (cMIDlet.instance != null && GameScreen.running) {
            cMIDlet.instance.destroyApp(true);
            sleep(200);
        }
        cMIDlet.instance = null;
        cMIDlet.gameScreen = null;
        GameScreen.state = 0;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", Game.class.getResource("/bowling.jad").getPath(), "cMIDlet"});
        assertTrue("MIDlet started", cMIDlet.instance != null && MIDletBridge.getCurrentMIDlet() == cMIDlet.instance);
    }

    /** From a fresh start through language and sound questions to the main menu. */
    static void toMainMenu() {
        start();
        waitState(8);
        press(FIRE);
        waitState(11);
        press(FIRE);
        waitState(14);
    }

    static void waitState(int state) {
        long end = System.currentTimeMillis() + 20000;
        while (GameScreen.state != state && System.currentTimeMillis() < end) {
            sleep(10);
        }
        assertEquals("state", state, GameScreen.state);
        sleep(120);
    }

    static void press(int keyCode) {
        hold(keyCode, 90);
    }

    static void hold(int keyCode, int ms) {
        cMIDlet.gameScreen.keyPressed(keyCode);
        sleep(ms);
        cMIDlet.gameScreen.keyReleased(keyCode);
        sleep(120);
    }

    /** The one saved record, as the phone keeps it. */
    static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        return record;
    }

    /** The hidden key sequence 7, 5, 3, 5 at the aim: the match is won at once. */
    static void instantWin() {
        press('7');
        press('5');
        press('3');
        press('5');
    }

    /** Presses fire through pages and intros until the state is reached. */
    static void untilState(int state) {
        long end = System.currentTimeMillis() + 20000;
        while (GameScreen.state != state && System.currentTimeMillis() < end) {
            press(FIRE);
        }
        waitState(state);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
