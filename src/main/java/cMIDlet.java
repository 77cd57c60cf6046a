/*
 * Runs the MIDlet lifecycle and provides static services for the rest of the game: resource-pack
 * reading, fixed-point math tables, image assembly and sound playback. Resource reading is
 * stateful. openResource caches one pack's directory in static fields, seekResource opens a fresh
 * stream at an entry, callers read from resourceStream, and closeResource ends it, so only one
 * entry is read at a time. Sound keeps a single Player, and a new request replaces it only when
 * nothing is playing or its priority number is not higher. Raw sound data is kept per id in
 * soundData.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class cMIDlet extends MIDlet {

    public cMIDlet() {
        instance = this;
    }

    static long seedValue = 0x12345678L;

    public void startApp() {
        System.out.println("startApp");
        GameScreen.running = true;
        if (display == null) {
            display = Display.getDisplay(this);
        }
        // The first start creates the screen and its thread; later starts only show and resume the
        // existing screen.
        if (gameScreen == null) {
            gameScreen = new GameScreen();
            gameScreen.initialize();
            display.setCurrent(gameScreen);
            new Thread(gameScreen).start();
        } else {
            display.setCurrent(gameScreen);
            gameScreen.resumeGame();
        }
    }

    public void pauseApp() {
        GameScreen.paused = true;
        System.out.println("pauseApp");
        gameScreen.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        System.out.println("destroyApp");
        if (gameScreen != null) gameScreen.shutdown();
        notifyDestroyed();
    }

    static GameScreen gameScreen = null;
    static Display display = null;
    static cMIDlet instance;

    static int[] sinTable;
    static int[] cosTable;
    static int[] tanTable;
    static int[] sqrtTable;
    static Random random = null;

    /**
     * Reads entries 0 to 3 of the math pack as 32-bit little-endian ints and returns false if any
     * read throws.
     */
    static boolean loadMathTables() {
        try {
            openResource("/MATH.pak");
            seekResource(0);
            sinTable = new int[257];
            for (int i = 0; i < 257; i++) {
                // The left shift by 6 and arithmetic right shift by 8 divide by 4, rounding down,
                // for values that fit in 26 signed bits.
                sinTable[i] = (resourceStream.read() & 0xff |
                        (resourceStream.read() & 0xff) << 8 |
                        (resourceStream.read() & 0xff) << 16 |
                        (resourceStream.read() & 0xff) << 24) << 6 >> 8;
            }
            closeResource();
            // seekResource reopens the stream from the cached path, so each table needs its own
            // close and seek.
            seekResource(1);
            cosTable = new int[257];
            for (int i = 0; i < 257; i++) {
                cosTable[i] = (resourceStream.read() & 0xff |
                        (resourceStream.read() & 0xff) << 8 |
                        (resourceStream.read() & 0xff) << 16 |
                        (resourceStream.read() & 0xff) << 24) << 6 >> 8;
            }
            closeResource();
            seekResource(2);
            tanTable = new int[257];
            for (int i = 0; i < 257; i++) {
                tanTable[i] = (resourceStream.read() & 0xff |
                        (resourceStream.read() & 0xff) << 8 |
                        (resourceStream.read() & 0xff) << 16 |
                        (resourceStream.read() & 0xff) << 24) << 6 >> 8;
            }
            closeResource();
            seekResource(3);
            sqrtTable = new int[257];
            // Only 256 square-root entries are read, and they are kept unshifted.
            for (int i = 0; i < 256; i++) {
                sqrtTable[i] = resourceStream.read() & 0xff |
                        (resourceStream.read() & 0xff) << 8 |
                        (resourceStream.read() & 0xff) << 16 |
                        (resourceStream.read() & 0xff) << 24;
            }
            closeResource();
            random = new Random(System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
        System.gc();
        return true;
    }

    static int sumOfSquares(int a, int b) {
        return a * a + b * b;
    }

    /**
     * Returns a value in [low, high) when high > low, e.g. low 3 and high 7 give 3 plus n % 4, so
     * 3 to 6. Equal bounds return high without using the generator.
     */
    static int randomRange(int low, int high) {
        if (high != low) {
            int n = random.nextInt();
            if (n < 0) n *= -1;
            return low + n % (high - low);
        }
        return high;
    }

    static int nextRandom() {
        return random.nextInt();
    }

    /**
     * Angles use 256 units per turn, so the mask wraps any int into 0 to 255, e.g. 300 and 44 give
     * the same entry.
     */
    static int cosine(int angle) {
        return cosTable[angle & 0xff];
    }

    static int sine(int angle) {
        return sinTable[angle & 0xff];
    }

    /**
     * t is a tangent scaled by 256, so t = 256 is a 45-degree slope. Below that the angle rises
     * from start and above it falls back from end. For t = 256, 65536 / (1536 + 432) = 33 on both
     * branches, so they meet.
     */
    static int arctangent(int start, int end, int t) {
        if (t <= 256) {
            return start + 256 * t / (1536 + 432 * t * t / 65536);
        }
        return (int) (end - (long) t * 256 / (432 + (long) t * t * 6 / 256));
    }

    /**
     * Returns a 256-unit angle from the quadrant signs, where 64 is straight along +y, 128 is
     * along -x and 192 is along -y. For example, x = -10 and y = 10 give t = 256 and 128 - 33 =
     * 95.
     */
    static int atan2Angle(int x, int y) {
        if (x > 0) {
            if (y > 0) return arctangent(0, 64, y * 256 / x);
            if (y == 0) return 0;
            return 256 - arctangent(0, 64, -(y * 256) / x);
        } else if (x == 0) {
            if (y > 0) return 64;
            if (y == 0) return 0;
            return 192;
        } else {
            if (y > 0) return 128 - arctangent(0, 64, -(y * 256) / x);
            if (y == 0) return 128;
            return arctangent(128, 192, y * 256 / x);
        }
    }

    /**
     * Each branch shifts v right by an even count so the table index fits in 8 bits, and then
     * shifts the entry by half that count less 4. The branches only agree if entry i holds about
     * 16 times the root of i. For example, 10000 uses entry 156, which is halved, so about 200
     * gives about 100. Negative input returns 0.
     */
    static int squareRoot(int v) {
        if (v >= 65536) {
            if (v >= 16777216) {
                if (v >= 268435456) {
                    if (v >= 1073741824) {
                        return sqrtTable[v >> 24] << 8;
                    }
                    return sqrtTable[v >> 22] << 7;
                } else if (v >= 67108864) {
                    return sqrtTable[v >> 20] << 6;
                } else {
                    return sqrtTable[v >> 18] << 5;
                }
            } else if (v >= 1048576) {
                if (v >= 4194304) {
                    return sqrtTable[v >> 16] << 4;
                }
                return sqrtTable[v >> 14] << 3;
            } else if (v >= 262144) {
                return sqrtTable[v >> 12] << 2;
            } else {
                return sqrtTable[v >> 10] << 1;
            }
        } else if (v >= 256) {
            if (v >= 4096) {
                if (v >= 16384) {
                    return sqrtTable[v >> 8];
                }
                return sqrtTable[v >> 6] >> 1;
            } else if (v >= 1024) {
                return sqrtTable[v >> 4] >> 2;
            } else {
                return sqrtTable[v >> 2] >> 3;
            }
        } else if (v >= 0) {
            return sqrtTable[v] >> 4;
        }
        return 0;
    }

    static int blendX;
    static int blendY;

    /**
     * Quadratic Bezier point with t from 0 to 64; the weights (64-t)^2, 2t(64-t) and t^2 always
     * sum to 4096. At t = 32 this gives (p0 + 2*p1 + p2) / 4, and the result goes into the shared
     * blendX and blendY.
     */
    static void blendPoint(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        int t2 = t * t;
        int nt = 64 - t;
        int nt2 = nt * nt;
        int nt_t = nt * t;
        blendX = (x0 * nt2 + 2 * x1 * nt_t + x2 * t2) / 4096;
        blendY = (y0 * nt2 + 2 * y1 * nt_t + y2 * t2) / 4096;
    }

    /**
     * Builds an image from a shared header, one chosen variant body, and a shared footer. The
     * stream layout is header, footer, then variant bodies of varLen each. The buffer is arranged
     * as header, variant, footer. If the slot is already loaded, it returns 1 without reading.
     */
    static int loadImage(String path, int slot, int resourceIndex, int variant) {
        try {
            if (BowlingScreen.images[slot] != null) {
                return 1;
            }
            openResource(path);
            seekResource(resourceIndex);
            int hdrLen = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            int ftrLen = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            int varLen = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            int varCount = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            byte[] buf = new byte[hdrLen + varLen + ftrLen];
            if (resourceStream.read(buf, 0, hdrLen) != hdrLen) return -1;
            if (resourceStream.read(buf, hdrLen + varLen, ftrLen) != ftrLen) return -1;
            if (varCount < variant) return -1;
            if (variant != 0) {
                // After the header and footer, the stream sits at variant 0, so skipping variant *
                // varLen bytes reaches the chosen body.
                resourceStream.skip(variant * varLen);
            }
            if (resourceStream.read(buf, hdrLen, varLen) != varLen) return -1;
            BowlingScreen.images[slot] = Image.createImage(buf, 0, hdrLen + varLen + ftrLen);
            buf = null;
        } catch (Exception e) {
            return -1;
        } finally {
            closeResource();
        }
        System.gc();
        return 1;
    }

    /**
     * Returns a new buffer: a 6-byte header (variant count, header length, variant length), then
     * every variant body, then the image header, a varLen gap and the footer. For example, 3
     * variants of 10 bytes, a 20-byte header and a 5-byte footer give 71 bytes, with the header at
     * 36, the gap at 56 and the footer at 66.
     */
    static byte[] packImage(String path, int resourceIndex, byte[] out) {
        try {
            openResource(path);
            seekResource(resourceIndex);
            int hdrLen = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            int ftrLen = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            int varLen = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            int varCount = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            if (out != null) out = null;
            out = new byte[6 + hdrLen + varLen + ftrLen + varLen * varCount];
            out[0] = (byte) (varCount & 0xff);
            out[1] = (byte) (varCount >> 8 & 0xff);
            out[2] = (byte) (hdrLen & 0xff);
            out[3] = (byte) (hdrLen >> 8 & 0xff);
            out[4] = (byte) (varLen & 0xff);
            out[5] = (byte) (varLen >> 8 & 0xff);
            if (resourceStream.read(out, 6 + varLen * varCount, hdrLen) != hdrLen) return null;
            if (resourceStream.read(out, 6 + varLen * varCount + hdrLen + varLen, ftrLen) != ftrLen) return null;
            if (resourceStream.read(out, 6, varCount * varLen) != varCount * varLen) return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeResource();
        }
        System.gc();
        return out;
    }

    /**
     * Copies the chosen variant into the gap of a buffer from packImage and decodes the image from
     * the tail. In the 71-byte example, variant 2 copies bytes 26 to 35 into 56 and decodes 35
     * bytes from 36. Each call overwrites the gap, so one pool serves every variant.
     */
    static int sliceImage(byte[] poolBuf, int slot, int variant) {
        try {
            int varCount = poolBuf[0] & 0xff | (poolBuf[1] & 0xff) << 8;
            int hdrLen = poolBuf[2] & 0xff | (poolBuf[3] & 0xff) << 8;
            int varLen = poolBuf[4] & 0xff | (poolBuf[5] & 0xff) << 8;
            if (variant > varCount) return -1;
            System.arraycopy(poolBuf, 6 + varLen * variant, poolBuf, 6 + varLen * varCount + hdrLen, varLen);
            BowlingScreen.images[slot] = Image.createImage(poolBuf, 6 + varLen * varCount, poolBuf.length - (6 + varLen * varCount));
        } catch (Exception e) {
            return -1;
        }
        return 1;
    }

    static InputStream resourceStream;
    static String loadedPath;
    static int headerSize;
    static int[] resourceOffsets;
    static int[] resourceSizes;
    static int resourceCount;

    /**
     * The pack starts with a 2-byte little-endian count and then one 4-byte offset per entry,
     * measured from the end of that header. The stream is closed once the directory is cached.
     */
    static boolean openResource(String path) {
        // Compares references, so the directory is reused only when the same String instance is
        // passed again.
        if (path == loadedPath) return true;
        loadedPath = path;
        try {
            resourceStream = cMIDlet.class.getResourceAsStream(path);
            resourceCount = resourceStream.read() & 0xff | (resourceStream.read() & 0xff) << 8;
            // headerSize is 2 + 4 * count, e.g. 5 entries give 22, and seekResource adds it to
            // each offset.
            headerSize = 2 + (resourceCount << 2);
            resourceOffsets = new int[resourceCount];
            resourceSizes = new int[resourceCount];
            for (int i = 0; i < resourceCount; i++) {
                resourceOffsets[i] = resourceStream.read() & 0xff |
                        (resourceStream.read() & 0xff) << 8 |
                        (resourceStream.read() & 0xff) << 16 |
                        (resourceStream.read() & 0xff) << 24;
                if (i != 0) {
                    // Sizes are differences of consecutive offsets, e.g. offsets 0, 100 and 250
                    // give sizes 100 and 150.
                    resourceSizes[i - 1] = resourceOffsets[i] - resourceOffsets[i - 1];
                }
            }
            resourceStream.close();
            resourceStream = null;
            System.gc();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Needs openResource first. It fills the given array, or one sized from the directory, with
     * one read call and closes the stream afterwards.
     */
    static byte[] readResource(int resourceIndex, byte[] out) {
        if (resourceIndex < 0 || resourceIndex >= resourceCount) return null;
        seekResource(resourceIndex);
        try {
            if (out == null) {
                out = new byte[resourceSizes[resourceIndex]];
            }
            resourceStream.read(out);
        } catch (Exception e) {
        }
        closeResource();
        System.gc();
        return out;
    }

    /**
     * An index outside the directory leaves resourceStream as it was. Otherwise a new stream is
     * opened, so any stream still open should be closed before this call.
     */
    static void seekResource(int resourceIndex) {
        if (resourceIndex < 0 || resourceIndex >= resourceCount) return;
        try {
            resourceStream = cMIDlet.class.getResourceAsStream(loadedPath);
            resourceStream.skip(resourceOffsets[resourceIndex] + headerSize);
        } catch (Exception e) {
        }
    }

    static void closeResource() {
        try {
            resourceStream.close();
            resourceStream = null;
        } catch (Exception e) {
        }
    }

    // --- Sound ---
    static int volume = 100;
    static boolean soundEnabled;
    private static int currentSound;
    private static int currentPriority;
    static int pendingSound = -1;
    static byte[][] soundData;
    static Player player;
    static boolean soundPaused;

    /**
     * Ids 9 and above are played as WAV and lower ids as MIDI.
     */
    static String mimeTypeFor(int soundId) {
        if (soundId >= 9) {
            return "audio/x-wav";
        } else {
            return "audio/midi";
        }
    }

    /**
     * Priority 100 is the starting value that later requests are compared against.
     */
    static void initSound() {
        System.out.println("snd_init");
        soundPaused = false;
        currentSound = -1;
        currentPriority = 100;
        if (soundData != null) {
            soundData = null;
        }
        soundData = new byte[14][];
    }

    static void releaseSounds() {
        stopPlayback();
        if (soundData != null) {
            for (int i = 0; i < 14; i++) {
                if (soundData[i] != null) {
                    soundData[i] = null;
                }
            }
            soundData = null;
        }
        System.gc();
    }

    /**
     * Needs a pack whose entry numbers match sound ids; the entry bytes are copied into soundData
     * through a stream.
     */
    static void loadSound(String path, int soundId) {
        System.out.println("load sound " + soundId);
        if (soundId >= 14) return;
        openResource(path);
        try {
            byte[] poolData = readResource(soundId, null);
            readSoundData(soundId, new ByteArrayInputStream(poolData));
        } catch (Exception e) {
        }
        System.gc();
    }

    static void readSoundData(int soundId, InputStream input) {
        if (soundId >= 14) return;
        try {
            if (soundData[soundId] != null) {
                soundData[soundId] = null;
            }
            // For a ByteArrayInputStream, available() is the count of bytes left, so the array
            // holds the whole entry.
            soundData[soundId] = new byte[input.available()];
            input.read(soundData[soundId], 0, input.available());
        } catch (Exception e) {
        }
    }

    /**
     * Realizes, prefetches and starts a player on the stored bytes. The level is scaled by the
     * master volume, e.g. 80 at volume 50 gives 40. Failures are swallowed, so a partly set up
     * player or null can come back.
     */
    private static Player createPlayer(int soundId, int loopCount, int volumeLevel) {
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(soundData[soundId]), mimeTypeFor(soundId));
            if (p == null) {
                return null;
            }
            p.realize();
            p.prefetch();
            p.setLoopCount(loopCount);
            ((VolumeControl) p.getControl("VolumeControl")).setLevel(volumeLevel * volume / 100);
            p.start();
        } catch (Exception e) {
        }
        return p;
    }

    /**
     * pendingSound records every request, even one that is then ignored.
     */
    static void playSound(int soundId, int loopCount, int volumeLevel, int priority) {
        if (soundId >= 14 || !soundEnabled) return;
        soundPaused = false;
        pendingSound = soundId;
        // While a player is running, the same sound keeps playing, and a request is refused when
        // its priority number is higher. A lower or equal number replaces the current sound.
        if (player != null && player.getState() == Player.STARTED) {
            if (soundId == currentSound) return;
            if (priority > currentPriority) return;
        }
        try {
            stopSound();
            player = createPlayer(soundId, loopCount, volumeLevel);
            currentSound = soundId;
            currentPriority = priority;
        } catch (Exception e) {
        }
    }

    static void stopSound() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    static void stopPlayback() {
        stopSound();
    }

    /**
     * soundId is not used; this pauses the single current player once, and soundPaused blocks
     * further calls until resume.
     */
    static void pauseSound(int soundId) {
        if (soundPaused) return;
        if (player == null) return;
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
                soundPaused = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the first call can stop the player, because pauseSound sets soundPaused.
     */
    static void pauseAllSounds() {
        if (soundData == null) return;
        for (int i = 0; i < soundData.length; i++) {
            pauseSound(i);
        }
    }

    /**
     * Restarts the current player where it stopped and clears soundPaused.
     */
    static void resumeSound() {
        try {
            if (player != null) {
                player.start();
                soundPaused = false;
            }
        } catch (Exception e) {
        }
    }

    static void resumeAll() {
        resumeSound();
    }

    /**
     * Zero disables playSound. A non-zero level is stored only once soundData exists, and it
     * applies only to players created afterwards.
     */
    static void setVolume(int vol) {
        if (vol == 0) {
            soundEnabled = false;
        } else {
            soundEnabled = true;
            if (soundData == null) return;
        }
        volume = vol;
    }
}
