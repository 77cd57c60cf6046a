/**
 * Plays one animation cell from a SpriteData. A cell is a run of five-byte entries in cellData,
 * and each entry gives a frame number, a hold or jump byte and an x/y offset; each frame is a
 * range of parts, and each part points at a region of one image bank. setCell places the cursor at
 * the cell's first entry, and loadFrame decodes the entry under the cursor. draw renders the
 * current frame's parts, counts ticks and moves the cursor on, setting finished at the cell's end.
 * setData must come before setCell, and drawFrame chains every step for a one-off draw.
 */
final class Sprite {
    int width;
    int height;
    SpriteData data = null;
    int cellIndex;
    int imageIndex;
    int bank;
    int endCell;
    boolean finished = false;
    int cursor;
    int steps;
    int span;
    int firstSlot;
    int lastSlot;
    int offsetX;
    int offsetY;
    int frameNum;
    int partIndex;
    int flags;
    int mirrorFlags;
    int anchor;
    boolean frameFlip = true;
    int counter = 0;
    boolean pending = false;
    int tick;
    int holdTicks;
    int slot;

    void setData(SpriteData spriteData) {
        data = spriteData;
    }

    void setBank(int bankIndex) {
        bank = bankIndex;
    }

    void setCell(int cellIdx) {
        finished = false;
        cellIndex = cellIdx;
        cursor = data.indexTable[cellIndex] & 0xFFFF;
        steps = 0;
        endCell = data.indexTable[cellIndex + 1] & 0xFFFF;
        loadFrame();
        // span is taken after loadFrame, so a jump entry at the cell start already moved the
        // cursor.
        span = endCell - cursor;
    }

    protected void loadFrame() {
        // The low 13 bits of the two little-endian bytes give the frame number; the top 3 bits of
        // the second byte are the cell flip flags read in draw.
        frameNum = (data.cellData[cursor * 5] & 0xFF | (data.cellData[cursor * 5 + 1] & 0xFF) << 8) & 0x1fff;
        // 8191 marks a jump back to another frame of the same cell
        if (frameNum == 8191) {
            cursor = (data.indexTable[cellIndex] & 0xFFFF) + (data.cellData[cursor * 5 + 2] & 0xFF);
            frameNum = (data.cellData[cursor * 5] & 0xFF | (data.cellData[cursor * 5 + 1] & 0xFF) << 8) & 0x1fff;
        }
        tick = 0;
        firstSlot = data.slotOffsets[frameNum] & 0xFFFF;
        lastSlot = data.slotOffsets[frameNum + 1] & 0xFFFF;
        holdTicks = data.cellData[cursor * 5 + 2] & 0xFF;
        // A zero hold becomes -1, so draw never advances this entry on its own; only a pending
        // draw moves past it.
        if (holdTicks == 0) {
            holdTicks = -1;
        }
    }

    int advance(int amount) {
        int len = endCell - cursor;
        // Reduces amount modulo the remaining length, e.g. len 4 and amount 10 give 6, then 2, so
        // the cursor lands on the cell's third entry and 2 is returned.
        while (amount >= len) {
            amount -= len;
        }
        cursor = (data.indexTable[cellIndex] & 0xFFFF) + amount;
        loadFrame();
        return amount;
    }

    int getSpan() {
        return endCell - cursor;
    }

    void seekPart(int index) {
        cursor = (data.indexTable[cellIndex] & 0xFFFF) + index;
        loadFrame();
        slot = firstSlot;
        partIndex = (data.partData[slot * 4] & 0xFF | (data.partData[slot * 4 + 1] & 0xFF) << 8) & 0x1fff;
        width = data.frameData[partIndex * 6 + 3] & 0xFF;
        height = data.frameData[partIndex * 6 + 4] & 0xFF;
    }

    void draw(int x, int y) {
        for (slot = firstSlot; slot < lastSlot; slot++) {
            partIndex = (data.partData[slot * 4] & 0xFF | (data.partData[slot * 4 + 1] & 0xFF) << 8) & 0x1fff;
            // Cell flags use bit 0 for horizontal and bit 1 for vertical flipping of the whole
            // frame, while mirrorFlags holds the part's own flips.
            flags = (data.cellData[cursor * 5 + 1] & 0xFF) >> 5;
            mirrorFlags = (data.partData[slot * 4 + 1] & 0xFF) >> 5;
            offsetX = data.cellData[cursor * 5 + 3] + data.partData[slot * 4 + 2];
            offsetY = data.cellData[cursor * 5 + 4] + data.partData[slot * 4 + 3];
            // With frameFlip false, the horizontal bit is inverted, so the frame and its offsets
            // face the other way.
            if (!frameFlip) {
                if ((flags & 1) == 0) {
                    flags |= 1;
                } else {
                    flags &= ~1;
                }
            }
            if ((flags & 2) != 0) {
                offsetY *= -1;
                if ((mirrorFlags & 2) != 0) {
                    mirrorFlags &= ~2;
                } else {
                    mirrorFlags |= 2;
                }
            }
            if ((flags & 1) != 0) {
                offsetX *= -1;
                if ((mirrorFlags & 1) != 0) {
                    mirrorFlags &= ~1;
                } else {
                    mirrorFlags |= 1;
                }
            }
            offsetX += x;
            offsetY += y;
            // Only parts whose first frameData byte has the high bit set are drawn; bytes 1 to 4
            // give the source x, y, width and height.
            if ((data.frameData[partIndex * 6] & 0xFF & 0x80) != 0) {
                anchor = data.frameData[partIndex * 6] & 0xFF & 0x7f;
                imageIndex = bank;
                // TOP|LEFT when not flipped, TOP|RIGHT when flipped
                if (frameFlip) {
                    anchor = 20;
                } else {
                    anchor = 24;
                }
                GameScreen.screenGraphics.drawRegion(BowlingScreen.images[imageIndex],
                        data.frameData[partIndex * 6 + 1] & 0xFF,
                        data.frameData[partIndex * 6 + 2] & 0xFF,
                        data.frameData[partIndex * 6 + 3] & 0xFF,
                        data.frameData[partIndex * 6 + 4] & 0xFF,
                        GameScreen.directionMap[mirrorFlags],
                        offsetX, offsetY, anchor);
            }
        }
        tick++;
        if (pending || holdTicks != -1) {
            // With holdTicks 4, the entry advances once tick reaches 3 (3 > 4/2), and with
            // holdTicks 1 it advances on every draw.
            if (pending || tick > holdTicks / 2) {
                cursor++;
                steps++;
                if (cursor < endCell) {
                    loadFrame();
                } else {
                    cursor--;
                    finished = true;
                }
            }
        }
        pending = false;
    }

    int drawFrame(int x, int y, SpriteData spriteData, int bankIndex, int cellIdx, int advanceBy) {
        // pending makes this one draw step to the next entry whatever the hold time is.
        pending = true;

        setData(spriteData);
        setBank(bankIndex);

        setCell(cellIdx);

        int remaining = advance(advanceBy);

        draw(x, y);

        return remaining;
    }
}
