// PakGen: generator of the game's data packs (*.pak, read by cMIDlet.openResource and friends).
// It writes computed math tables, bitmap fonts drawn from a JDK font (1 bit, no antialiasing),
// plain English texts that are identical in all six language files, silent placeholder sounds,
// and blank placeholder art: flat single-colour shapes of the sizes the layouts need.
// Run: java -Djava.awt.headless=true src/build/java/PakGen.java <outDir>
// Each pack is a u16 entry count, u32 offsets from the end of that table, then the entries (see write).

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds every data pack the game loads: each generator returns a list of byte arrays, and write
 * wraps that list in an offset table. main calls the generators in a fixed order. The fonts made
 * first feed both the font table and the glyph drawing in artAndFonts. artAndFonts fills the
 * sprite list and the animation list side by side, so the region boxes in each animation point at
 * pixels in the sheet written beside it. Sheet packs flat shapes and glyphs into an indexed canvas
 * and emits PNGs with one or more palettes, Anim records regions, steps and cells, and section
 * encodes numbered text tables. The static outDir must be set before write runs.
 */
public class PakGen {

    /** Little-endian byte buffer. */
    static class Buf extends ByteArrayOutputStream {
        /**
         * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so u16 and u32 emit least
         * significant byte first: u32(0x01020304) gives 04 03 02 01, and negative values come out
         * in two's complement.
         */
        Buf u8(int v) { write(v); return this; }
        Buf u16(int v) { write(v); write(v >> 8); return this; }
        Buf u32(int v) { u16(v); u16(v >> 16); return this; }
        Buf add(byte[] b) { write(b, 0, b.length); return this; }
    }

    /**
     * Shared by every write call; main sets it once before the first pack.
     */
    static Path outDir;

    public static void main(String[] args) throws Exception {
        // With no argument the packs go to target/classes; createDirectories does not fail when
        // the folder already exists.
        outDir = Path.of(args.length > 0 ? args[0] : "target/classes");
        Files.createDirectories(outDir);
        write("MATH.pak", math());
        // Fonts must exist before both the font table and the art are built, since both use the
        // same Font objects.
        Font[] fonts = makeFonts();
        write("FONT.pak", List.of(fontTable(fonts)));
        List<byte[]> images = new ArrayList<>();
        List<byte[]> anims = new ArrayList<>();
        // One call fills both lists in place, so SPRITE and ANIM entries come from the same sheets
        // and regions and stay paired by index.
        artAndFonts(fonts, images, anims);
        write("SPRITE.pak", images);
        write("ANIM.pak", anims);
        write("VIDEO.pak", video());
        write("SFX.pak", sounds());
        List<byte[]> texts = texts();
        // The three text sections are built once and the same list is written to all six language
        // files.
        for (String lang : new String[] {"DE", "EN", "ES", "FR", "IT", "BR"}) write("TEXT_" + lang + ".pak", texts);
    }

    /** Writes a pack: u16 count, u32 offsets relative to the end of the table, data; plus a terminator entry. */
    static void write(String name, List<byte[]> entries) throws Exception {
        Buf b = new Buf();
        // The count includes a terminator: the last offset equals the total data length, so entry
        // k spans offset[k] to offset[k+1]. Example: entries of 3 and 5 bytes give count 3,
        // offsets 0, 3, 8, then 8 data bytes.
        b.u16(entries.size() + 1);
        int off = 0;
        // Offsets are a running sum of entry lengths, counted from the first data byte and not
        // from the start of the file.
        for (byte[] e : entries) { b.u32(off); off += e.length; }
        b.u32(off);
        for (byte[] e : entries) b.add(e);
        Files.write(outDir.resolve(name), b.toByteArray());
    }

    // ---------------------------------------------------------------- MATH

    /** sec 0 = 64*cos, sec 1 = 64*sin (swapped on purpose: cMIDlet.sine() reads sec 0 and cosine() sec 1; collidePins projects with sine()*vx + cosine()*vy, so sine() must give the x part), sec 2 = 64*tan, each stored as 4*v; sec 3 = floor(16*sqrt(i)). */
    static List<byte[]> math() {
        List<byte[]> l = new ArrayList<>();
        // t = 0, 1, 2 gives the cos, sin and tan tables, each of 257 u32 values.
        for (int t = 0; t < 3; t++) {
            Buf b = new Buf();
            for (int i = 0; i <= 256; i++) {
                // i & 255 maps i = 256 back to angle 0, so the extra 257th value repeats the first
                // one and an index one past the last step is still valid.
                double a = 2 * Math.PI * (i & 255) / 256;
                double v = t == 0 ? Math.cos(a) : t == 1 ? Math.sin(a) : Math.tan(a);
                // Math.round yields a long that is clamped to ±8388607 before the int cast. This
                // matters for tan near a quarter turn (i = 64, 192), where the raw value is huge.
                // Example: i = 32 (45°) gives cos 0.7071, 64*v = 45.25, rounded to 45 and stored
                // as 180; i = 64 tan clamps to 8388607 and is stored as 33554428.
                b.u32(4 * (int) Math.max(-8388607, Math.min(8388607, Math.round(64 * v))));
            }
            l.add(b.toByteArray());
        }
        Buf b = new Buf();
        // sqrt(256*i) equals 16*sqrt(i), truncated by the cast. Examples: i = 2 gives 22.6, stored
        // as 22; i = 255 gives 255.5, stored as 255. This table has 256 values with no extra one.
        for (int i = 0; i < 256; i++) b.u32((int) Math.sqrt(256.0 * i));
        l.add(b.toByteArray());
        return l;
    }

    // ---------------------------------------------------------------- FONTS

    static final int FIRST = 33, LAST = 126;
    // font 0: menus; font 1: small; font 2: big banners. {style, size, spacing, line height, space width}
    static final int[][] FONT_SPEC = {{Font.PLAIN, 9, 1, 8, 4}, {Font.PLAIN, 8, 1, 8, 3}, {Font.BOLD, 9, 1, 10, 4}};

    static Font[] makeFonts() {
        Font[] f = new Font[3];
        // Each font uses the logical Dialog family with the style and point size from FONT_SPEC,
        // so the glyph shapes depend on how the JDK maps that family.
        for (int i = 0; i < 3; i++) f[i] = new Font(Font.DIALOG, FONT_SPEC[i][0], FONT_SPEC[i][1]);
        return f;
    }

    static byte[] fontTable(Font[] fonts) {
        Buf b = new Buf();
        for (int f = 0; f < 3; f++) {
            // Per font: glyph count (94), last code, then spacing, line height and space width
            // from FONT_SPEC, followed by each glyph's character code in order. Glyph k of a font
            // is therefore character FIRST + k, and all three fonts share this one entry.
            b.u16(LAST - FIRST + 1).u16(LAST).u16(FONT_SPEC[f][2]).u16(FONT_SPEC[f][3]).u16(FONT_SPEC[f][4]);
            for (int c = FIRST; c <= LAST; c++) b.u16(c);
        }
        return b.toByteArray();
    }

    /** A glyph trimmed to its ink: w, h, dy (top relative to the cap top), and 1-bit pixels. */
    record Glyph(int w, int h, int dy, byte[] px) {}

    /** Draws each character without antialiasing and trims it to its ink; dy is measured from the top of 'H'. */
    static Glyph[] glyphs(Font font, String chars) {
        // The 48x48 canvas bounds every glyph; ink only scans inside it, so anything drawn past
        // the edge would be cut from the bitmap.
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        // With all antialiasing off, every drawn pixel is 0 or 255, so the >= 128 threshold yields
        // an exact 1-bit image.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setFont(font);
        // Every character is drawn on the same baseline, so the top row of the ink of H is a fixed
        // reference. A glyph whose ink starts two rows below it gets dy 2, and one that rises
        // above it gets a negative dy.
        int capTop = ink(g, img, "H")[1];
        Glyph[] out = new Glyph[chars.length()];
        for (int i = 0; i < out.length; i++) {
            int[] r = ink(g, img, chars.substring(i, i + 1));
            // One byte per pixel, row-major within the ink box, so px has w*h entries.
            byte[] px = new byte[r[2] * r[3]];
            for (int y = 0; y < r[3]; y++) for (int x = 0; x < r[2]; x++) {
                px[y * r[2] + x] = (byte) (img.getRaster().getSample(r[0] + x, r[1] + y, 0) >= 128 ? 1 : 0);
            }
            // ink redrew the canvas for this character, so the raster still holds its pixels when
            // they are copied above.
            out[i] = new Glyph(r[2], r[3], r[1] - capTop, px);
        }
        g.dispose();
        return out;
    }

    /** Draws s in white on black with its baseline at 8 + ascent and returns the ink box {x, y, w, h}. */
    static int[] ink(Graphics2D g, BufferedImage img, String s) {
        // The whole canvas is cleared first, so ink from the previous character cannot widen this
        // box.
        g.setColor(java.awt.Color.BLACK);
        g.fillRect(0, 0, 48, 48);
        g.setColor(java.awt.Color.WHITE);
        // Drawing at x 8 and 8 pixels below the ascent leaves a margin, so ink that overhangs left
        // of the origin or above the ascent still lands on the canvas.
        g.drawString(s, 8, 8 + g.getFontMetrics().getAscent());
        // Bounds start inverted (min at 48, max at -1), so the first lit pixel sets all four; x1
        // still at -1 afterwards means nothing was drawn.
        int x0 = 48, y0 = 48, x1 = -1, y1 = -1;
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) {
            if (img.getRaster().getSample(x, y, 0) >= 128) {
                x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y);
            }
        }
        // Any character with no visible ink throws. FIRST starts at 33, so the space character is
        // never passed here.
        if (x1 < 0) throw new IllegalStateException("no ink for '" + s + "' in " + g.getFont());
        // The bounds are inclusive, hence the +1: ink from column 10 to 14 is 5 pixels wide.
        return new int[] {x0, y0, x1 - x0 + 1, y1 - y0 + 1};
    }

    static String glyphChars() {
        StringBuilder sb = new StringBuilder();
        // Yields the 94 characters from '!' to '~' in code order, the same order fontTable lists,
        // so glyph index equals position in that list.
        for (int c = FIRST; c <= LAST; c++) sb.append((char) c);
        return sb.toString();
    }

    // ---------------------------------------------------------------- SHEETS (images)

    /** An indexed image filled item by item, left to right in shelves. Palette index 0 is transparent. */
    static class Sheet {
        /**
         * Shelf width: an item that would end past maxW starts a new shelf.
         */
        final int maxW;
        /**
         * A fixed 256-pixel stride, with a pixel at (x, y) stored at y*256 + x; entry later crops
         * to the used w by h.
         */
        final byte[] px = new byte[256 * 256];
        /**
         * Entry 0 is the transparent slot, so the first drawn colour gets index 1.
         */
        final List<Integer> pal = new ArrayList<>(List.of(0));
        /**
         * x, y are the placement cursor, rowH is the tallest item on the current shelf, and w, h
         * are the used extent of the sheet.
         */
        int x, y, rowH, w, h;

        Sheet(int maxW) { this.maxW = maxW; }

        int color(int rgb) {
            // A colour already present at index 1 or above is reused; otherwise it is appended, so
            // a drawn colour never gets index 0.
            int i = pal.indexOf(rgb);
            if (i < 1) { pal.add(rgb); i = pal.size() - 1; }
            return i;
        }

        /** Places a w*h item and returns {x, y, w, h}; mask holds 1 where the colour goes. */
        int[] put(int iw, int ih, byte[] mask, int rgb) {
            // Example with maxW 128: three 38-wide items land at x 0, 38 and 76; a fourth would
            // end at 152, so it moves to x 0 on a new shelf one rowH lower.
            if (x + iw > maxW) { x = 0; y += rowH; rowH = 0; }
            int c = color(rgb);
            for (int j = 0; j < ih; j++) for (int i = 0; i < iw; i++) {
                // Only mask pixels set to 1 are written; pixels set to 0 keep whatever the canvas
                // holds, which is 0 (transparent) for a fresh area.
                if (mask[j * iw + i] != 0) px[(y + j) * 256 + x + i] = (byte) c;
            }
            int[] r = {x, y, iw, ih};
            x += iw; rowH = Math.max(rowH, ih);
            // w and h grow to the farthest right edge and lowest bottom placed so far. The size
            // check runs after drawing, so a sheet past 256 pixels aborts the build.
            w = Math.max(w, x); h = Math.max(h, y + ih);
            if (w > 256 || h > 256) throw new IllegalStateException("sheet larger than 256");
            return r;
        }

        int[] rect(int iw, int ih, int rgb) { return shape(iw, ih, rgb, 'R'); }
        int[] disc(int iw, int ih, int rgb) { return shape(iw, ih, rgb, 'D'); }

        /** R = rectangle, F = 1-px frame, D = disc, U/N/L/G = triangle pointing up/down/left/right. */
        int[] shape(int iw, int ih, int rgb, char kind) {
            byte[] m = new byte[iw * ih];
            for (int j = 0; j < ih; j++) for (int i = 0; i < iw; i++) {
                // dx and dy are the pixel centre relative to the item centre in units of the item
                // size, from about -0.5 to 0.5. For iw = 16 and i = 0, dx = 0.03125 - 0.5 =
                // -0.46875.
                double dx = (i + 0.5) / iw - 0.5, dy = (j + 0.5) / ih - 0.5;
                boolean on = switch (kind) {
                    case 'F' -> i == 0 || j == 0 || i == iw - 1 || j == ih - 1;
                    // Inside the ellipse inscribed in the box: a radius of 0.5 in these units
                    // gives a circle when iw equals ih.
                    case 'D' -> dx * dx + dy * dy <= 0.25;
                    // The allowed half-width grows by row, so the apex is at the top. With ih = 4,
                    // row 0 allows |dx| <= 0.125 and row 3 allows 0.5, the full width.
                    case 'U' -> Math.abs(dx) <= (j + 1.0) / ih / 2;
                    // The reverse of 'U': row 0 is full width and the last row is narrowest, so
                    // the apex is at the bottom.
                    case 'N' -> Math.abs(dx) <= (ih - j + 0.0) / ih / 2;
                    // The same rule on columns: 'L' is narrowest in column 0, so its apex is on
                    // the left; 'G' is widest there, so its apex is on the right.
                    case 'L' -> Math.abs(dy) <= (i + 1.0) / iw / 2;
                    case 'G' -> Math.abs(dy) <= (iw - i + 0.0) / iw / 2;
                    // 'R' and any other letter fill the whole box.
                    default -> true;
                };
                m[j * iw + i] = (byte) (on ? 1 : 0);
            }
            return put(iw, ih, m, rgb);
        }

        /**
         * The glyph's 1-bit ink bitmap serves directly as the mask, so the glyph takes exactly its
         * trimmed size on the sheet.
         */
        int[] glyph(Glyph g, int rgb) { return put(g.w, g.h, g.px, rgb); }

        int[] palette() { return pal.stream().mapToInt(Integer::intValue).toArray(); }

        /** A SPRITE.pak entry; variants are whole palettes of the sheet's length (none given = the sheet's own). */
        byte[] entry(int[]... variants) {
            if (variants.length == 0) variants = new int[][] {palette()};
            for (int[] v : variants) if (v.length != pal.size()) throw new IllegalStateException("palette size");
            byte[] idx = new byte[w * h];
            // Crops each 256-wide canvas row to the used width w.
            for (int j = 0; j < h; j++) System.arraycopy(px, j * 256, idx, j * w, w);
            return pngEntry(w, h, idx, variants);
        }
    }

    // ---------------------------------------------------------------- PNG

    static byte[] chunk(String type, byte[] data) {
        // PNG fields are big-endian. The length covers only the data; the CRC-32 covers the type
        // and data but not the length, as PNG requires.
        Buf b = new Buf();
        b.write(data.length >>> 24); b.write(data.length >> 16); b.write(data.length >> 8); b.write(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        b.add(t).add(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int c = (int) crc.getValue();
        b.write(c >>> 24); b.write(c >> 16); b.write(c >> 8); b.write(c);
        return b.toByteArray();
    }

    /**
     * Big-endian counterpart of Buf.u32, used for PNG and MIDI fields.
     */
    static byte[] be32(int... v) {
        Buf b = new Buf();
        for (int x : v) { b.write(x >>> 24); b.write(x >> 16); b.write(x >> 8); b.write(x); }
        return b.toByteArray();
    }

    /** Header = signature + IHDR, body[k] = PLTE + tRNS of palette k, footer = IDAT + IEND. Colour type 3, depth 8. */
    static byte[] pngEntry(int w, int h, byte[] idx, int[][] pals) {
        // IHDR holds width and height, then bit depth 8, colour type 3 (palette), and compression,
        // filter and interlace methods 0.
        Buf ihdr = new Buf().add(be32(w, h)).u8(8).u8(3).u8(0).u8(0).u8(0);
        byte[] hdr = new Buf().add(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}).add(chunk("IHDR", ihdr.toByteArray())).toByteArray();
        // PNG starts each scanline with a filter byte; it is left 0 (no filter), which is why
        // every row takes w + 1 bytes.
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) System.arraycopy(idx, y * w, raw, y * (w + 1) + 1, w);
        // Level-9 Deflater producing a zlib stream, the format IDAT expects.
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        // A single deflate call must finish into a buffer of raw length plus 1024; if it does not,
        // the build stops instead of writing truncated data.
        byte[] z = new byte[raw.length + 1024];
        int zl = d.deflate(z);
        if (!d.finished()) throw new IllegalStateException("deflate buffer too small");
        d.end();
        // IDAT and IEND form a footer shared by every palette variant, so the pixel data is stored
        // only once.
        byte[] ftr = new Buf().add(chunk("IDAT", java.util.Arrays.copyOf(z, zl))).add(chunk("IEND", new byte[0])).toByteArray();
        List<byte[]> bodies = new ArrayList<>();
        for (int[] p : pals) {
            byte[] plte = new byte[p.length * 3], trns = new byte[p.length];
            for (int i = 0; i < p.length; i++) {
                plte[i * 3] = (byte) (p[i] >> 16); plte[i * 3 + 1] = (byte) (p[i] >> 8); plte[i * 3 + 2] = (byte) p[i];
                // Index 0 gets alpha 0 and every other index alpha 255.
                trns[i] = (byte) (i == 0 ? 0 : 255);
            }
            bodies.add(new Buf().add(chunk("PLTE", plte)).add(chunk("tRNS", trns)).toByteArray());
        }
        // Layout: u16 header length, u16 footer length, u16 body length, u16 variant count, then
        // header, footer and all bodies. A complete PNG for variant k is header + body k + footer,
        // because PLTE and tRNS must come before IDAT.
        Buf b = new Buf().u16(hdr.length).u16(ftr.length).u16(bodies.get(0).length).u16(bodies.size()).add(hdr).add(ftr);
        for (byte[] body : bodies) {
            // Only one body length is stored, so every body must be the same size. entry already
            // forces equal palette sizes, which keeps the bodies equal.
            if (body.length != bodies.get(0).length) throw new IllegalStateException("variant lengths differ");
            b.add(body);
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- ANIM (SpriteData)

    /** SpriteData builder: every region gets its own part and its own one-part frame, so frame index = region index. */
    static class Anim {
        /**
         * regions collects 6 bytes per region and steps 5 bytes per step.
         */
        final Buf regions = new Buf(), steps = new Buf();
        /**
         * Step counts of the cells, in the order they were added.
         */
        final List<Integer> spans = new ArrayList<>();
        int nReg, nSteps;

        int reg(int[] r, boolean drawn) {
            // Flag 0x80 marks a drawn region. x, y, w and h take one byte each, so sheet positions
            // must stay below 256. The index returned is both the region and the frame number.
            regions.u8(drawn ? 0x80 : 0).u8(r[0]).u8(r[1]).u8(r[2]).u8(r[3]).u8(0);
            return nReg++;
        }

        int reg(int[] r) { return reg(r, true); }

        /** A cell of n steps showing region (frame) f with origin dx, dy. */
        Anim cell(int n, int f, int dx, int dy) {
            // Repeats one frame n times: cell(8, f, 0, 0) makes 8 identical steps.
            for (int i = 0; i < n; i++) step(f, dx, dy);
            spans.add(n);
            return this;
        }

        /**
         * dx and dy are single bytes, so negative origins are stored in two's complement: -10
         * becomes 0xF6.
         */
        void step(int f, int dx, int dy) { steps.u16(f).u8(0).u8(dx).u8(dy); nSteps++; }

        /** A cell whose steps show the given frames in order, all with origin dx, dy. */
        Anim cellOf(int[] frames, int dx, int dy) {
            for (int f : frames) step(f, dx, dy);
            spans.add(frames.length);
            return this;
        }

        byte[] bytes() {
            // After the regions comes one part per region, each pointing at region i with zero
            // offsets. Next is one part count of 1 per frame, then the steps and the cell spans.
            // Each span takes one byte.
            Buf b = new Buf().u16(nReg).add(regions.toByteArray()).u16(nReg);
            for (int i = 0; i < nReg; i++) b.u16(i).u8(0).u8(0);
            b.u16(nReg);
            for (int i = 0; i < nReg; i++) b.u8(1);
            b.u16(nSteps).add(steps.toByteArray()).u16(spans.size());
            for (int s : spans) b.u8(s);
            return b.toByteArray();
        }
    }

    // ---------------------------------------------------------------- ART

    static final int WHITE = 0xFFFFFF, YELLOW = 0xFFE040, ORANGE = 0xFF9030, GREY = 0x808080, DARK = 0x303030;
    static final int RED = 0xE03030, GREEN = 0x30C050, BLUE = 0x4070E0, GOLD = 0xE0C030;

    static void artAndFonts(Font[] fonts, List<byte[]> img, List<byte[]> anim) {
        String chars = glyphChars();
        // The slot numbers are fixed by the game's pack indices. All 15 sprite slots and 8
        // animation slots are filled below.
        byte[][] sprite = new byte[15][];
        byte[][] an = new byte[8][];

        // Font sheets: fonts 0 and 1 share SPRITE 1 (variant 0 white, 1 highlight), font 2 is SPRITE 2.
        Sheet s1 = new Sheet(128), s2 = new Sheet(128);
        // All three fonts share one Anim. Regions are registered font by font, so glyph k of font
        // f is region f*94 + k, and each font gets one 94-step cell.
        Anim a0 = new Anim();
        for (int f = 0; f < 3; f++) {
            Glyph[] gl = glyphs(fonts[f], chars);
            int[] frames = new int[gl.length];
            // Fonts 0 and 1 go into s1 in white and font 2 into s2 in orange, so each sheet holds
            // one drawn colour and has a 2-entry palette.
            for (int i = 0; i < gl.length; i++) frames[i] = a0.reg((f < 2 ? s1 : s2).glyph(gl[i], f < 2 ? WHITE : ORANGE));
            // Each step carries the glyph's dy as its vertical origin, so a glyph drawn at a
            // line's cap top sits on the common baseline.
            for (int i = 0; i < gl.length; i++) a0.step(frames[i], 0, gl[i].dy);
            a0.spans.add(gl.length);
        }
        an[0] = a0.bytes();
        // s1's palette is {0, WHITE}; the second variant swaps white for yellow on the same
        // pixels.
        sprite[1] = s1.entry(new int[] {0, WHITE}, new int[] {0, YELLOW});
        sprite[2] = s2.entry();

        // Full-size opaque backdrops.
        sprite[0] = flat(176, 208, 0x182038);
        sprite[4] = flat(176, 72, 0x283048);
        sprite[5] = flat(176, 72, 0x302838);
        sprite[12] = flat(48, 48, 0x303850);
        sprite[14] = flat(10, 52, 0x404858);

        // Lane (SPRITE 3): lane colour with a gutter on each side; variant = lane colours.
        Sheet lane = new Sheet(176);
        // 14 + 148 + 14 = 176 fills the shelf width exactly, so all three strips sit on one row.
        // The repeated gutter colour reuses palette index 1, giving the palette {0, gutter, lane}.
        lane.rect(14, 136, 0x604028);
        lane.rect(148, 136, 0xD0A060);
        lane.rect(14, 136, 0x604028);
        // Both variants have three entries: the sheet's own colours, and one replacing the gutter
        // with 0x304850 and the lane with 0x90B0B8.
        sprite[3] = lane.entry(lane.palette(), new int[] {0, 0x304850, 0x90B0B8});

        // ANIM 1 (bank 4 = SPRITE 8): map and menu marks.
        Sheet s8 = new Sheet(128);
        Anim a1 = new Anim();
        // The lock region is shared by cells 0 and 2, each drawn 10 pixels above its anchor.
        int lock = a1.reg(s8.rect(10, 10, 0xB0B0B0));
        a1.cell(1, lock, 0, -10);
        a1.cell(1, a1.reg(s8.shape(28, 28, RED, 'F')), 0, 0);
        a1.cell(1, lock, 0, -10);
        for (int rgb : new int[] {0xB07030, 0xC0C0C0, GOLD, BLUE}) a1.cell(1, a1.reg(s8.rect(38, 14, rgb)), 0, 0);
        a1.cell(1, a1.reg(s8.rect(14, 14, GREEN)), 0, 0);
        a1.cell(1, a1.reg(s8.rect(20, 14, ORANGE)), 0, 0);
        // An origin of -12, -12 centres the 24-pixel disc on its anchor.
        a1.cell(1, a1.reg(s8.disc(24, 24, BLUE)), -12, -12);
        a1.cell(1, a1.reg(s8.rect(12, 8, YELLOW)), 0, 0);
        a1.cell(1, a1.reg(s8.rect(28, 28, 0x404040)), 0, 0);
        a1.cell(1, a1.reg(s8.rect(16, 10, RED)), -8, -5);
        // An origin of (0, -56) puts the panel's bottom-left corner on the anchor.
        a1.cell(1, a1.reg(s8.rect(76, 56, 0x203048)), 0, -56);
        an[1] = a1.bytes();
        sprite[8] = s8.entry();

        // ANIM 2 (bank 9 = SPRITE 9): game overlays, gauges, marks, arrows and digits.
        Sheet s9 = new Sheet(128);
        Anim a2 = new Anim();
        // The gauges are drawn into the sheet here but registered later, so their sheet positions
        // follow drawing order while their frame numbers follow reg order.
        int[] gaugeEmpty = s9.rect(10, 100, 0x404040), gaugeFull = s9.rect(10, 100, RED);
        int[] bonusA = s9.rect(10, 100, GOLD), bonusB = s9.rect(10, 100, WHITE);
        // A 1x1 box at the sheet corner gives the region valid bounds while its drawn flag stays
        // clear.
        a2.cell(8, a2.reg(new int[] {0, 0, 1, 1}, false), 0, 0);                 // 0 ball overlay (not drawn)
        int base = a2.reg(s9.rect(8, 4, DARK));
        // Both cells reuse one region, and -4, -2 centres the 8x4 base on the anchor.
        a2.cell(1, base, -4, -2).cell(1, base, -4, -2);                          // 1, 2 pin bases
        for (int rgb : new int[] {GREY, BLUE, ORANGE}) a2.cell(1, a2.reg(s9.disc(16, 16, rgb)), -8, -8); // 3-5 spin
        int trail = a2.reg(s9.rect(5, 7, YELLOW));
        a2.cell(1, trail, -2, 0).cell(1, trail, -2, 0).cell(1, trail, -2, 0);    // 6-8 aim trail
        a2.cell(1, a2.reg(gaugeEmpty), 0, 0).cell(1, a2.reg(gaugeFull), 0, 0);   // 9, 10 power gauge
        // One cell of two steps that alternates the gold and white gauges.
        a2.cellOf(new int[] {a2.reg(bonusA), a2.reg(bonusB)}, 0, 0);            // 11 bonus gauge
        a2.cell(1, a2.reg(s9.shape(9, 9, BLUE, 'F')), 0, 0);                     // 12 spare
        a2.cell(1, a2.reg(s9.rect(9, 9, RED)), 0, 0);                            // 13 strike
        a2.cell(1, a2.reg(s9.shape(7, 4, WHITE, 'U')), -3, 0);                   // 14 up
        a2.cell(1, a2.reg(s9.shape(7, 4, WHITE, 'N')), -3, 0);                   // 15 down
        a2.cell(1, a2.reg(s9.shape(4, 7, WHITE, 'L')), -2, -3);                  // 16 left
        a2.cell(1, a2.reg(s9.shape(4, 7, WHITE, 'G')), -2, -3);                  // 17 right
        // The digit frames are registered in character order, so step k of this cell shows digit k
        // and the last step shows '-'.
        a2.cellOf(digits(fonts[1], s9, a2), 0, 0);                               // 18 digits 0-9 and '-'
        a2.cell(1, a2.reg(s9.rect(10, 10, GREEN)), -5, -5);                      // 19 owned
        a2.cell(1, a2.reg(s9.rect(10, 10, RED)), -5, -5);                        // 20 unavailable
        a2.cell(1, a2.reg(s9.disc(14, 14, GOLD)), 0, 0);                         // 21 money
        a2.cell(1, a2.reg(s9.rect(16, 16, BLUE)), 0, 0);                         // 22 score sheet
        a2.cell(1, a2.reg(s9.rect(20, 6, GREY)), 0, 0);                          // 23 FRAME label
        a2.cell(1, a2.reg(s9.rect(8, 8, GREY)), 0, 0);                           // 24 key hint
        a2.cell(1, a2.reg(s9.rect(8, 8, GREY)), 0, 0);                           // 25 key hint
        an[2] = a2.bytes();
        sprite[9] = s9.entry();

        // ANIM 3 (banks 7/8 = SPRITE 10, 11 ball colours): balls are discs in palette index 1.
        Sheet s10 = new Sheet(64);
        Anim a3 = new Anim();
        int big = a3.reg(s10.disc(24, 24, WHITE));
        int[] roll = new int[8];
        int[] sizes = {12, 11, 10, 9, 7, 6, 5, 4};
        for (int i = 0; i < 8; i++) roll[i] = a3.reg(s10.disc(sizes[i], sizes[i], WHITE));
        // -size/2 centres each disc horizontally using integer division (size 7 gives -3), and
        // -size puts its bottom on the anchor.
        for (int i = 0; i < 8; i++) a3.step(roll[i], -sizes[i] / 2, -sizes[i]);
        // The span is added by hand because these steps were written with step rather than cell.
        a3.spans.add(8);                                                         // 0 rolling ball
        // Cells 1 to 4 all reuse the largest rolling disc, roll[0] at 12 pixels, and differ only
        // in step count and height above the anchor.
        a3.cell(4, roll[0], -6, -12);                                            // 1 pin view
        a3.cell(4, roll[0], -6, -28);                                            // 2 release
        a3.cell(1, roll[0], -6, -28);                                            // 3 in hand
        a3.cell(2, roll[0], -6, -12);                                            // 4 shop exit
        a3.cell(1, big, -12, -12);                                               // 5 preview
        an[3] = a3.bytes();
        int[] ballColours = {0x3060E0, 0xE03030, 0x30B040, 0xE0C030, 0x9040C0, 0xE08020,
            0x20B0C0, 0xE060A0, 0x806040, 0x707070, 0x202020};
        int[][] ballPals = new int[11][];
        // Every ball palette keeps transparent index 0 and replaces the sheet's white at index 1,
        // giving 11 recoloured variants of one set of pixels.
        for (int k = 0; k < 11; k++) ballPals[k] = new int[] {0, ballColours[k]};
        sprite[10] = s10.entry(ballPals);

        // ANIM 4 (bank 10 = SPRITE 11): pins and challenge previews.
        Sheet s11 = new Sheet(240);
        Anim a4 = new Anim();
        a4.cell(1, a4.reg(s11.rect(6, 16, WHITE)), -3, -16);
        a4.cell(8, a4.reg(s11.rect(8, 14, WHITE)), -4, -14);
        a4.cell(8, a4.reg(s11.rect(14, 6, WHITE)), -7, -6);
        // Each 76x56 preview is anchored by its bottom-left corner like the map panel in ANIM 1.
        for (int rgb : new int[] {0x204060, 0x206040, 0x604020, 0x402060, 0x606020}) a4.cell(1, a4.reg(s11.rect(76, 56, rgb)), 0, -56);
        an[4] = a4.bytes();
        sprite[11] = s11.entry();

        // ANIM 5/6 (bank 11 = SPRITE 6/7): lane-side decorations, not drawn.
        for (int v = 0; v < 2; v++) {
            Sheet s = new Sheet(16);
            Anim a = new Anim();
            // A 16x24 rectangle exactly fills the 16-wide sheet, and its region is marked not
            // drawn.
            int r = a.reg(s.rect(16, 24, v == 0 ? 0x506070 : 0x607050), false);
            // 11 one-step cells all show the same region, with the bottom centre on the anchor.
            for (int c = 0; c < 11; c++) a.cell(1, r, -8, -24);
            an[5 + v] = a.bytes();
            sprite[6 + v] = s.entry();
        }

        // ANIM 7 (bank 13 = SPRITE 13): six character portraits and the host.
        Sheet s13 = new Sheet(112);
        Anim a7 = new Anim();
        // With 28-pixel portraits on a 112-wide shelf, four fit per row, so the seven make a
        // 112x56 sheet.
        for (int rgb : new int[] {0xC04040, 0x4060C0, 0x40A040, 0xC0A040, 0x8040A0, 0x40A0A0, 0xA0A0A0}) a7.cell(1, a7.reg(s13.rect(28, 28, rgb)), 0, 0);
        an[7] = a7.bytes();
        sprite[13] = s13.entry();

        // List.of rejects null elements, so every slot of both arrays must be filled before this
        // point.
        img.addAll(List.of(sprite));
        anim.addAll(List.of(an));
    }

    static byte[] flat(int w, int h, int rgb) {
        // The sheet is exactly w wide, so the single rectangle fills it and the palette is {0,
        // rgb}.
        Sheet s = new Sheet(w);
        s.rect(w, h, rgb);
        return s.entry();
    }

    /** Digits 0-9 and '-' drawn from the small font into equal boxes (drawNumber advances by the box width + 1). */
    static int[] digits(Font font, Sheet s, Anim a) {
        Glyph[] g = glyphs(font, "0123456789-");
        int w = 0, top = 0, bottom = 0;
        // The shared box takes the widest glyph, the highest top and the lowest bottom relative to
        // the top of 'H'. top and bottom start at 0, so the box always reaches up to that
        // reference line.
        for (Glyph d : g) { w = Math.max(w, d.w); top = Math.min(top, d.dy); bottom = Math.max(bottom, d.dy + d.h); }
        int h = bottom - top;
        int[] frames = new int[g.length];
        for (int k = 0; k < g.length; k++) {
            byte[] m = new byte[w * h];
            // ox centres each digit, rounding up: a 3-wide glyph in a 5-wide box gets ox = (5 - 3
            // + 1) / 2 = 1. oy keeps each glyph's height relative to the shared top.
            int ox = (w - g[k].w + 1) / 2, oy = g[k].dy - top;
            for (int y = 0; y < g[k].h; y++) for (int x = 0; x < g[k].w; x++) m[(oy + y) * w + ox + x] = g[k].px[y * g[k].w + x];
            // Every digit is placed in a box of the same size, so each frame has equal width.
            frames[k] = a.reg(s.put(w, h, m, WHITE));
        }
        return frames;
    }

    // ---------------------------------------------------------------- VIDEO

    static List<byte[]> video() {
        // sec 0: one entry (1 segment, then stop), one op filling 128x128 cells with colour 0.
        byte[] intro = new Buf().u32(6).u32(8).u8(1).u32(0).u8(0xFF).u16(1).u16(128).u16(128).u8(1).u8(0).toByteArray();
        // sec 1: 11 banner entries of 6 bytes sharing one blank segment (78x26 cells, op 0).
        Buf b = new Buf().u32(66).u32(7);
        // Every banner entry holds the same values, so all of them refer to the one segment
        // written after them.
        for (int i = 0; i < 11; i++) b.u8(1).u32(0).u8(0xFF);
        b.u16(1).u16(78).u16(26).u8(0);
        return List.of(intro, b.toByteArray());
    }

    // ---------------------------------------------------------------- SFX

    static List<byte[]> sounds() {
        List<byte[]> l = new ArrayList<>();
        // Silent type-0 MIDI: program change, then end of track after one bar (384 ticks at 96 per beat).
        byte[] track = {0x00, (byte) 0xC0, 0x00, (byte) 0x83, 0x00, (byte) 0xFF, 0x2F, 0x00};
        // The MThd body is 6 bytes: format 0, one track, and a division of 0x60 = 96 ticks per
        // quarter note.
        byte[] midi = new Buf().add("MThd".getBytes(StandardCharsets.US_ASCII)).add(be32(6)).add(new byte[] {0, 0, 0, 1, 0, 0x60})
            .add("MTrk".getBytes(StandardCharsets.US_ASCII)).add(be32(track.length)).add(track).toByteArray();
        // Silent WAV: PCM mono 8000 Hz 8 bit, 800 samples of 0x80 (0.1 s).
        byte[] data = new byte[800];
        java.util.Arrays.fill(data, (byte) 0x80);
        // The RIFF size is 36 + data length: 4 bytes for "WAVE", 8 + 16 for the fmt chunk, and 8
        // for the data header. The fmt fields are PCM, 1 channel, 8000 Hz, byte rate 8000 =
        // 8000*1*1, block align 1, and 8 bits. In unsigned 8-bit PCM, 0x80 is the silent midpoint.
        byte[] wav = new Buf().add("RIFF".getBytes(StandardCharsets.US_ASCII)).u32(36 + data.length).add("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
            .u32(16).u16(1).u16(1).u32(8000).u32(8000).u16(1).u16(8).add("data".getBytes(StandardCharsets.US_ASCII)).u32(data.length).add(data).toByteArray();
        // 14 entries: the first 9 are the same MIDI array and the remaining 5 the same WAV array.
        for (int i = 0; i < 14; i++) l.add(i < 9 ? midi : wav);
        return l;
    }

    // ---------------------------------------------------------------- TEXT

    /** Each line is "id text". Ids not listed get the filler "TEXT id". */
    static final String MENU_TEXTS = """
        0 YES
        1 NO
        2 SELECT
        3 BACK
        6 ON
        7 OFF
        10 LOADING
        14 QUIT GAME?
        15 RETURN TO MAIN MENU?
        17 ENABLE SOUND?
        18 UP AND DOWN CHOOSE, 5 CONFIRMS
        19 RESET ALL DATA?
        20 QUICK GAME
        21 GAME MODES
        22 OPTIONS
        23 HELP
        24 CREDITS
        25 EXIT
        27 PLAY ONE GAME AGAINST THE CPU
        28 TOUR, MULTIPLAYER AND CHALLENGES
        29 LANGUAGE, VOLUME, VIBRATION AND DATA
        30 HOW TO PLAY THE GAME
        31 WHO MADE THIS GAME
        32 LEAVE THE GAME
        33 SOUND IS ON
        34 SEE OPTIONS
        35 LANGUAGE
        36 VOLUME
        37 VIBRATION
        38 RESET DATA
        39 CHOOSE THE LANGUAGE OF THE TEXTS
        40 SET THE SOUND VOLUME
        41 TURN VIBRATION ON OR OFF
        42 ERASE ALL SAVED PROGRESS
        43 DE
        44 EN
        45 ES
        46 FR
        47 IT
        48 BR
        49 OFF
        50 LOW
        51 MED
        52 MAX
        53 CHOOSE LANGUAGE
        54 CHOOSE LANGUAGE
        55 CHOOSE LANGUAGE
        56 CHOOSE LANGUAGE
        57 CHOOSE LANGUAGE
        58 CHOOSE LANGUAGE
        59 DEUTSCH
        60 ENGLISH
        61 ESPANOL
        62 FRANCAIS
        63 ITALIANO
        64 PORTUGUES
        65 CHOOSE BOWLER
        66 PLAYER 1 CHOOSE
        67 PLAYER 2 CHOOSE
        68 PLAYER 3 CHOOSE
        69 PLAYER 4 CHOOSE
        70 CHOOSE OPPONENT
        71 ENTER NAME
        72 CPU
        73 PLAYER 1
        74 PLAYER 2
        75 PLAYER 3
        76 PLAYER 4
        77 ANNA
        78 BEN
        79 KEYS 2 TO 9 TYPE LETTERS, 0 AND 1 DIGITS, * DELETES, # ADDS A SPACE, THE RIGHT SOFT KEY FINISHES, THE LEFT ONE GOES BACK
        80 DIFFICULTY
        81 EASY
        82 NORMAL
        83 HARD
        84 VS CPU
        85 2 PLAYERS
        86 3 PLAYERS
        87 4 PLAYERS
        88 ONE GAME AGAINST THE CPU
        89 TWO PLAYERS TAKE TURNS
        90 THREE PLAYERS TAKE TURNS
        91 FOUR PLAYERS TAKE TURNS
        92 TOUR
        93 MULTIPLAYER
        94 CHALLENGES
        95 HIGH SCORES
        96 BEAT EVERY OPPONENT
        97 PLAY A TOUR OF MATCHES AND EARN MONEY
        98 PLAY WITH FRIENDS ON ONE PHONE
        99 SPECIAL TASKS FOR EXPERTS
        100 THE BEST SCORES SO FAR
        101 WIN EVERY TOUR STEP TO UNLOCK MULTIPLAYER
        102 EARN MONEY TO UNLOCK CHALLENGES
        103 CHALLENGE 1
        104 CHALLENGE 2
        105 CHALLENGE 3
        106 CHALLENGE 4
        107 CHALLENGE 5
        108 PRICE
        109 MONEY: $
        110 KNOCK DOWN THE PINS IN FEW TRIES
        111 CONVERT THE SPARES
        112 HIT THE TARGET PINS
        113 BOWL WITH A HEAVY BALL
        114 BOWL A PERFECT FRAME
        115 THIS CHALLENGE IS STILL LOCKED
        116 UNLOCKED:
        117 MOVE WITH LEFT AND RIGHT, THEN PRESS 5 TO START THE THROW.
        118 PRESS 5 AGAIN TO SET THE POWER.
        119 A STRIKE ADDS THE NEXT TWO BALLS, A SPARE THE NEXT ONE.
        120 WIN MONEY IN THE TOUR AND BUY BETTER BALLS.
        121 AIMING
        122 POWER
        123 SCORING
        124 TOUR
        125 LEFT AND RIGHT CHANGE THE PAGE
        """;

    static final String GAME_TEXTS = """
        0 YES
        1 NO
        2 SELECT
        3 BACK
        6 ON
        7 OFF
        10 LOADING
        12 PRESS 5 TO CONTINUE
        14 QUIT GAME?
        15 RETURN TO MAIN MENU?
        20 PRESS 5 TO SKIP
        21 CONTINUE
        22 VOLUME
        23 VIBRATION
        24 HELP
        25 SCORECARD
        26 MAIN MENU
        27 EXIT GAME
        28 OFF
        29 LOW
        30 MED
        31 MAX
        32 $
        33 SCORE
        34 SPARES
        35 STRIKES
        36 OTHERS
        38 ACCURACY
        39 ACCURACY BONUS
        40 TOTAL
        41 BONUS
        42 KEEP PRACTISING
        43 NOT BAD
        44 FAIR GAME
        45 GOOD GAME
        46 VERY GOOD
        47 EXCELLENT
        48 PERFECT
        50 WELCOME TO THE TOUR. BEAT EACH OPPONENT TO MOVE ON.
        51 EACH WIN GIVES YOU MONEY.
        52 SPEND THE MONEY ON NEW BALLS.
        53 A HEAVIER BALL HITS THE PINS HARDER.
        54 A LIGHTER BALL IS EASIER TO SPIN.
        55 MOVE ON THE MAP WITH UP AND DOWN.
        56 PRESS 5 TO PLAY THE MARKED STEP.
        57 SOME STEPS SELL ITEMS.
        58 SOME STEPS NEED AN ITEM.
        59 CHALLENGES UNLOCK NEW MODES.
        60 AIM FIRST, THEN SET THE POWER.
        61 WATCH THE POWER METER.
        62 STOP IT NEAR THE TOP.
        63 TOO MUCH POWER IS RISKY.
        64 WELCOME TO THE TOUR. SPIN CURVES THE BALL.
        65 USE SPIN TO HIT THE POCKET.
        66 A STRIKE IS WORTH A LOT.
        67 A SPARE IS WORTH A BIT LESS.
        68 TEN FRAMES MAKE A GAME.
        69 THE BEST SCORE WINS.
        70 GOOD LUCK ON THE TOUR.
        71 YOU CAN SAVE AND COME BACK.
        72 PRESS 5 TO GO ON.
        73 THE NEXT STEP IS OPEN.
        74 THE TOUR IS COMPLETE.
        75 WELL DONE.
        76 YOU WIN THIS MATCH.
        77 YOU WIN THIS MATCH.
        78 YOU WIN THIS MATCH.
        79 YOU WIN THIS MATCH.
        80 YOU WIN THIS MATCH.
        81 YOU WIN THIS MATCH.
        82 YOU LOSE THIS MATCH. TRY AGAIN.
        83 YOU LOSE THIS MATCH. TRY AGAIN.
        84 YOU LOSE THIS MATCH. TRY AGAIN.
        85 YOU LOSE THIS MATCH. TRY AGAIN.
        86 YOU LOSE THIS MATCH. TRY AGAIN.
        87 YOU LOSE THIS MATCH. TRY AGAIN.
        88 DONE AGAIN. NO NEW BEST.
        89 NEW BEST RESULT.
        90 NEW BEST RESULT.
        91 NEW BEST RESULT.
        92 NOT DONE. TRY AGAIN.
        93 PLAY THIS STEP WITH THE SECOND BOWLER
        94 THIS STEP HAS MORE LEVELS
        95 THIS STEP HAS MORE LEVELS
        96 THIS STEP HAS MORE LEVELS
        97 THIS STEP HAS MORE LEVELS
        98 BEAT THIS OPPONENT TO GO ON
        99 BEAT THIS OPPONENT TO GO ON
        100 BEAT THIS OPPONENT TO GO ON
        101 BEAT THIS OPPONENT TO GO ON
        102 BEAT THIS OPPONENT TO GO ON
        103 OPPONENT BEATEN
        107 CHALLENGE LEVEL 1
        108 CHALLENGE LEVEL 2
        109 CHALLENGE LEVEL 3
        110 START OF THE TOUR
        111 THE LAST STEP BEFORE THE GOAL
        112 THE GOAL OF THE TOUR
        113 AN ITEM IS FOR SALE HERE
        114 AN ITEM IS FOR SALE HERE
        115 YOU NEED AN ITEM TO PASS
        116 YOU NEED AN ITEM TO PASS
        117 RESULTS
        118 TRY AGAIN?
        119 ITEM BOUGHT.
        120 ITEM BOUGHT.
        121 GAME OVER.
        122 NOT ENOUGH MONEY.
        123 YOU NEED AN ITEM FIRST.
        124 STAGE 1
        125 STAGE 2
        126 STAGE 3
        127 STAGE 4
        128 STAGE 5
        129 PRESS 5
        130 YOU GET A NEW BALL.
        131 YOU HAVE DONE THIS ALREADY.
        132 KNOCK DOWN ALL PINS.
        133 YOU HAVE THREE TRIES.
        134 PRESS 5 TO START.
        135 NEXT:
        136 STAGE DONE.
        137 WELL PLAYED.
        138 CONVERT EVERY SPARE.
        139 STAGE DONE.
        140 WELL PLAYED.
        141 HIT ONLY THE MARKED PINS.
        142 STAGE DONE.
        143 WELL PLAYED.
        144 GOOD AIM.
        145 ON TO THE NEXT.
        146 THIS BALL IS HEAVY.
        147 USE MORE POWER.
        148 PRESS 5 TO START.
        149 STAGE DONE.
        150 WELL PLAYED.
        151 BOWL A PERFECT FRAME.
        152 ALL DONE.
        153 WELL PLAYED.
        154 WINS!
        155 TWO PLAYERS TIE!
        156 THREE PLAYERS TIE!
        157 ALL PLAYERS TIE!
        158 ANNA
        159 BEN
        160 CARLA
        161 DAN
        162 EVA
        163 FINN
        164 CPU IS THROWING
        165 CHOOSE A BALL WITH UP AND DOWN
        166 PRESS 5 TO TAKE THIS BALL
        167 HEAVIER BALLS HIT HARDER
        168 LIGHTER BALLS SPIN MORE
        169 MOVE WITH LEFT AND RIGHT
        170 5 THROWS, 1 SHOP, 3 SCORES
        171 5 THROWS, 3 SCORES
        172 5 THROWS, 1 SHOP
        173 LEFT AND RIGHT SCROLL, UP AND DOWN PICK THE PLAYER, 5 GOES BACK
        174 PRESS 5 TO SET THE POWER
        175 5 AIMS, LEFT AND RIGHT SPIN
        176 LOW POWER MAKES A SLOW BALL.
        178 FRAMES LEFT
        179 LAST FRAME
        180 TAKE YOUR TIME AND AIM WELL.
        181 5-10 SPLIT
        182 5-7 SPLIT
        183 BABY SPLIT
        184 BABY SPLIT PLUS
        185 8-10 SPLIT
        186 7-9 SPLIT
        187 3-6-10
        188 4-6 SPLIT
        189 7-10 SPLIT
        190 WASHOUT
        191 BIG FOUR
        192 5-7-10 SPLIT
        193 SLEEPER
        194 7-8-9-10
        195 STRIKE
        196 BUCKET
        197 CLUSTER
        198 7 PIN SPARE
        199 10 PIN SPARE
        200 9 PIN SPARE
        201 5 PIN SPARE
        202 FENCE
        203 FENCE SPARE
        204 SPARE
        205 SPLIT CONVERTED
        206 2-7-10 SPLIT
        207 ONE PIN LEFT
        208 THREE PIN CLUSTER
        209 STREAK ENDED
        210 NINE AFTER A SPARE
        211 STRIKE IN FRAME 8
        212 STRIKE IN FRAME 9
        213 TURKEY
        214 SIX IN A ROW
        215 EIGHT IN A ROW
        216 BONUS BALL
        217 SPLIT LEFT
        218 MISS
        219 STRIKE!
        220 SPARE!
        221 SPLIT!
        222 SUCCESS!
        223 TURKEY!
        224 KEEP GOING
        225 ONE MORE
        226 GOOD THROW
        227 NEW RECORD
        228 TRY AGAIN
        229 ALMOST
        230 -
        231 FRAME
        232 TRY
        233 ROUND
        234 A NEW MATCH STARTS.
        235 GET READY TO BOWL.
        240 KNOCK DOWN AS MANY PINS AS YOU CAN.
        241 BEST RESULT
        242 TOO STRONG!
        243 OFFER
        244 BET $4000 THAT YOU BEAT THE COMPUTER.
        245 BET $2500 ON A STRIKE WITH THE NEXT BALL.
        246 BET $3000 ON THREE STRIKES IN A ROW.
        247 BET $1500 THAT YOU CLEAR THIS RACK:
        248 ACCEPT
        249 DECLINE
        251 YOU WON
        252 YOU LOST
        253 WON:
        254 LOST:
        255 YOU BEAT THE COMPUTER
        256 THE COMPUTER BEAT YOU
        257 YOUR BET CAME IN
        258 YOUR BET DID NOT COME IN
        259 UP AND DOWN CHOOSE, 5 CONFIRMS
        """;

    static final String CREDIT_TEXTS = """
        0 BOWLING
        1 A JAVA ME GAME
        2 VER.
        3 PROGRAM
        4 GAME CODE
        6 DATA
        7 GENERATED AT BUILD TIME
        10 GRAPHICS
        11 FLAT PLACEHOLDER SHAPES
        12 FONTS
        13 DRAWN FROM A JDK FONT
        14 TEXTS
        15 PLAIN ENGLISH
        16 SOUND
        17 SILENT PLACEHOLDERS
        22 MUSIC
        23 NONE YET
        24 LEVELS
        25 FROM THE GAME CODE
        28 TESTING
        29 THE TEAM
        35 TOOLS
        36 JAVA AND MAVEN
        37 EMULATOR
        38 MICROEMULATOR
        40 THANKS
        41 TO ALL PLAYERS
        58 LICENCE
        59 SEE THE PROJECT
        66 CONTACT
        67 SEE THE PROJECT
        69 VERSION
        70 SEE ABOVE
        71 PLATFORM
        72 MIDP 2.0 AND CLDC 1.1
        73 SCREEN
        74 176 X 208
        75 INPUT
        76 PHONE KEYPAD
        77 SAVES
        78 RECORD STORE
        88 THE END
        89 THANK YOU FOR PLAYING
        107 TEXT 107
        108 BACK
        """;

    static List<byte[]> texts() {
        // Each count is one more than the highest id listed: 125, 259 and 108. Credits use a blank
        // filler instead of "TEXT id".
        return List.of(section(MENU_TEXTS, 126, "TEXT "), section(GAME_TEXTS, 260, "TEXT "), section(CREDIT_TEXTS, 109, null));
    }

    /** u16 count, then count x {u16 length, bytes}. Unlisted ids get filler ("TEXT id", or a blank line when filler is null). */
    static byte[] section(String src, int count, String filler) {
        // The array is sized by count, so an id at or above count throws. If an id appears twice,
        // the later line wins.
        String[] t = new String[count];
        for (String line : src.split("\n")) {
            line = line.strip();
            if (line.isEmpty()) continue;
            // Splits at the first space only, so the text keeps its inner spaces. A line without a
            // space would make sp -1 and fail.
            int sp = line.indexOf(' ');
            t[Integer.parseInt(line.substring(0, sp))] = line.substring(sp + 1);
        }
        Buf b = new Buf().u16(count);
        for (int i = 0; i < count; i++) {
            // Example: menu id 4 is not listed, so it becomes "TEXT 4"; credit id 5 is not listed,
            // so it becomes a single space.
            String s = t[i] != null ? t[i] : filler != null ? filler + i : " ";
            // Only printable ASCII or a newline passes, so the US_ASCII encoding below is lossless
            // at one byte per character.
            for (char c : s.toCharArray()) if (c < 0x20 && c != 10 || c > 0x7E) throw new IllegalStateException("bad char in text " + i);
            byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
            // Each string has a u16 byte length followed by its bytes, so string i is found by
            // skipping the i strings before it.
            b.u16(bytes.length).add(bytes);
        }
        return b.toByteArray();
    }
}
