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
            stopLoop();
            cMIDlet.instance.destroyApp(true);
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

    /** A press and release between two frames, as a quick thumb gives it. */
    static void tap(int keyCode) {
        cMIDlet.gameScreen.keyPressed(keyCode);
        sleep(45);
        cMIDlet.gameScreen.keyReleased(keyCode);
        sleep(45);
    }

    /** Main menu entry 0, the first character, through the lane load and camera intro to aiming. */
    static void toAiming() {
        toMainMenu();
        press(FIRE);
        waitState(35);
        untilState(66);
    }

    /** A quick game at the aim, with the frame loop stopped so that the test runs the states. */
    static void stoppedAtAim() {
        toAiming();
        stopLoop();
        cMIDlet.gameScreen.clearKeys();
    }

    /** Ends the frame loop and waits until its thread has left its last frame. */
    static void stopLoop() {
        GameScreen.running = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement call : thread.getStackTrace()) {
                if (call.getClassName().equals("GameScreen") && call.getMethodName().equals("run")) {
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    assertTrue("frame loop ended", !thread.isAlive());
                }
            }
        }
    }

    /**
     * From the aim: power at 85, the meter's top below an overcharge, caught on its way down, then
     * the direction at the given swing position (0 and 64 are the ends, 32 is straight).
     */
    static void throwBall(int direction) {
        tap(FIRE);
        waitState(68);
        waitFor(() -> GameScreen.counters[0] == 85 && GameScreen.counters[2] < 0);
        tap(FIRE);
        waitState(70);
        waitFor(() -> Math.abs(GameScreen.counters[2] - direction) <= 3);
        tap(FIRE);
    }

    /** From the aim: an overcharged ball (meter above 89) flies wide and fire skips its roll. */
    static void throwWide() {
        tap(FIRE);
        waitState(68);
        waitFor(() -> GameScreen.counters[0] > 89 && GameScreen.counters[2] > 0);
        tap(FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.state != 83 && System.currentTimeMillis() < end) {
            if (GameScreen.state == 72) {
                tap(FIRE);
            }
            sleep(10);
        }
        waitState(83);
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
        waitFor(5000, condition);
    }

    static void waitFor(int ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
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
