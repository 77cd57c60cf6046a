import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The pack reader's refusal, which the loaders rest on: a step whose image is refused is tried again. */
public class ResourceTest {

    @Test
    public void imageVariantMissingFromItsPackIsRefused() {
        Game.start();
        Game.waitState(8);
        Game.stopLoop();
        BowlingScreen.images[5] = null;
        assertEquals(-1, cMIDlet.loadImage("/SPRITE.pak", 5, 3, 3));
        assertNull(BowlingScreen.images[5]);
    }
}
