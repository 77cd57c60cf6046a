import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: intro, loading, first-run language choice, sound question, main menu. */
public class StartTest {

    @Test
    public void firstRunReachesTheMainMenuByKeys() throws Exception {
        Game.toMainMenu();
        assertEquals("1.0.0", cMIDlet.instance.getAppProperty("MIDlet-Version"));
        assertEquals(153, Game.savedRecord().length);
    }
}
