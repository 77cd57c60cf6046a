final class SpriteData {

    int lastIndex = -1;
    short frameCount;
    byte[] frameData = null;
    short partCount;
    byte[] partData = null;
    short slotCount;
    short[] slotOffsets = null;
    short cellCount;
    byte[] cellData = null;
    short indexCount;
    short[] indexTable = null;

    /**
     * Reads five tables in order, each with a little-endian 16-bit count. Slot and index tables
     * are stored as per-entry byte lengths and expanded here into running offsets with one extra
     * end entry. For example, lengths 3 and 2 give offsets {0, 3, 5}. Returns false on a short
     * read or an exception. In that case lastIndex is unchanged.
     */
    boolean load(String path, int resourceId) {
        int i;
        cMIDlet.openResource(path);
        cMIDlet.seekResource(resourceId);
        try {
            frameCount = (short) (cMIDlet.resourceStream.read() | cMIDlet.resourceStream.read() << 8);
            frameData = new byte[(frameCount & 0xffff) * 6];
            if (cMIDlet.resourceStream.read(frameData, 0, (frameCount & 0xffff) * 6) != (frameCount & 0xffff) * 6) {
                return false;
            }
            partCount = (short) (cMIDlet.resourceStream.read() | cMIDlet.resourceStream.read() << 8);
            partData = new byte[(partCount & 0xffff) * 4];
            if (cMIDlet.resourceStream.read(partData, 0, (partCount & 0xffff) * 4) != (partCount & 0xffff) * 4) {
                return false;
            }
            slotCount = (short) (cMIDlet.resourceStream.read() | cMIDlet.resourceStream.read() << 8);
            slotOffsets = new short[(slotCount & 0xffff) + 1];
            slotOffsets[0] = 0;
            for (i = 1; i < (slotCount & 0xffff) + 1; i++) {
                slotOffsets[i] = (short) ((slotOffsets[i - 1] & 0xffff) + (cMIDlet.resourceStream.read() & 0xff));
            }
            cellCount = (short) (cMIDlet.resourceStream.read() | cMIDlet.resourceStream.read() << 8);
            cellData = new byte[(cellCount & 0xffff) * 5];
            if (cMIDlet.resourceStream.read(cellData, 0, (cellCount & 0xffff) * 5) != (cellCount & 0xffff) * 5) {
                return false;
            }
            // Masking the low byte keeps a -1 (end of stream) from setting every high bit of the
            // count.
            indexCount = (short) (cMIDlet.resourceStream.read() & 0xff | (cMIDlet.resourceStream.read() & 0xff) << 8);
            indexTable = new short[(indexCount & 0xffff) + 1];
            indexTable[0] = 0;
            for (i = 1; i < (indexCount & 0xffff) + 1; i++) {
                indexTable[i] = (short) ((indexTable[i - 1] & 0xffff) + (cMIDlet.resourceStream.read() & 0xff));
            }
            System.gc();
            lastIndex = resourceId;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            cMIDlet.closeResource();
        }
    }
}
