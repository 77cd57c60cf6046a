import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The generated packs, read through the program's own readers. */
public class ResourceTest {

    static BowlingScreen board = new BowlingScreen();

    /** The host is started, the game loaded to its language menu, then its loop stopped. */
    @BeforeClass
    public static void host() {
        Game.start();
        Game.waitState(8);
        GameScreen.running = false;
        Game.sleep(100);
    }

    @Test
    public void mathTablesGiveTheCircleAndSquareRoots() {
        assertTrue(cMIDlet.loadMathTables());
        // sine() holds the x part and cosine() the y part, as collidePins projects them
        assertEquals(64, cMIDlet.sine(0));
        assertEquals(0, cMIDlet.sine(64));
        assertEquals(64, cMIDlet.cosine(64));
        assertEquals(-64, cMIDlet.cosine(192));
        assertEquals(100, cMIDlet.curveLookup(10000), 2);
        assertEquals(1024, cMIDlet.curveLookup(1 << 20), 16);
    }

    @Test
    public void fontsAndTextsLoad() {
        assertEquals(1, board.loadFonts());
        assertEquals(1, board.loadPakText("/ANIM.pak", 0));
        for (int f = 0; f < 3; f++) {
            assertTrue(BowlingScreen.glyphMap[f]['A'] >= 0);
            assertEquals(-1, BowlingScreen.glyphMap[f][10]);
        }
        for (int lang = 0; lang < 6; lang++) {
            board.setLanguage(BowlingScreen.langCodes[lang]);
            board.loadTexts(1);
            assertTrue(board.textCount >= 260);
            assertEquals("YES", new String(board.textPak[0]));
        }
        board.loadTexts(0);
        assertTrue(board.textCount >= 126);
        board.loadTexts(2);
        assertTrue(board.textCount >= 109);
    }

    @Test
    public void imagesAndTheirColourVariants() {
        BowlingScreen.images[5] = null;
        assertEquals(1, cMIDlet.loadImage("/SPRITE.pak", 5, 3, 1));
        assertEquals(176, BowlingScreen.images[5].getWidth());
        assertEquals(136, BowlingScreen.images[5].getHeight());
        BowlingScreen.images[5] = null;
        assertEquals(-1, cMIDlet.loadImage("/SPRITE.pak", 5, 3, 3));
        byte[] pool = cMIDlet.packImage("/SPRITE.pak", 10, null);
        assertNotNull(pool);
        assertEquals(1, cMIDlet.sliceImage(pool, 8, 10));
        assertNotNull(BowlingScreen.images[8]);
    }

    @Test
    public void spriteSetsVideoAndSounds() {
        SpriteData data = new SpriteData();
        assertTrue(data.load("/ANIM.pak", 2));
        Sprite sprite = new Sprite();
        sprite.setData(data);
        sprite.setCell(9);
        sprite.seekPart(0);
        assertEquals(100, sprite.height);
        assertFalse(new SpriteData().load("/ANIM.pak", 40));
        assertEquals(1, board.loadSpriteFile("/VIDEO.pak", 1));
        cMIDlet.initSound();
        cMIDlet.loadSound("/SFX.pak", 0);
        cMIDlet.loadSound("/SFX.pak", 13);
        assertEquals("MThd", new String(cMIDlet.soundData[0], 0, 4));
        assertEquals("RIFF", new String(cMIDlet.soundData[13], 0, 4));
    }
}
