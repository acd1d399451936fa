package okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The project's okio parts as okio's Buffer uses them. */
public class OkioTest {
    private static final byte[] BYTES = new byte[20000];

    static {
        new Random(1).nextBytes(BYTES);
    }

    /** A snapshot of a buffer of several segments, as Buffer hands it out. */
    private static ByteString snapshot() {
        Buffer buffer = new Buffer();
        // Three writes leave three segments, the first two not full.
        buffer.write(BYTES, 0, 5000);
        buffer.write(new Buffer().write(BYTES, 5000, 7000), 7000);
        buffer.write(BYTES, 12000, 8000);
        ByteString snapshot = buffer.snapshot();
        assertEquals(SegmentedByteString.class, snapshot.getClass());
        return snapshot;
    }

    @Test
    public void segmentedSnapshotReadsAndComparesLikeAFlatByteString() {
        ByteString snapshot = snapshot();
        ByteString flat = ByteString.of(BYTES);
        for (int pos : new int[] {0, 4999, 5000, 8191, 8192, 11999, 12000, 19999})
            assertEquals(BYTES[pos], snapshot.getByte(pos));
        try {
            snapshot.getByte(20000);
            throw new AssertionError("read past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertArrayEquals(BYTES, snapshot.toByteArray());
        assertTrue(snapshot.equals(flat));
        assertTrue(flat.equals(snapshot));
        assertEquals(flat.hashCode(), snapshot.hashCode());
        assertTrue(snapshot.rangeEquals(4000, flat, 4000, 9000));
        assertTrue(snapshot.rangeEquals(4000, BYTES, 4000, 9000));
        assertFalse(snapshot.rangeEquals(4000, flat, 4001, 9000));
        assertFalse(snapshot.rangeEquals(15000, BYTES, 15000, 6000));
        assertFalse(snapshot.equals(ByteString.of(BYTES, 0, 19999)));
        assertEquals(flat.base64(), snapshot.base64());
        assertEquals(flat.hex(), snapshot.hex());
        assertEquals(flat.utf8(), snapshot.utf8());
        assertEquals(flat.md5(), snapshot.md5());
        assertEquals(flat.sha1(), snapshot.sha1());
        assertEquals(flat.sha256(), snapshot.sha256());
    }

    @Test
    public void snapshotWritesItsBytesIntoABufferThroughSinkAndSource() throws Exception {
        Buffer written = new Buffer().write(snapshot());
        assertArrayEquals(BYTES, written.readByteArray());
        Sink sink = new Buffer();
        Source source = new Buffer().write(snapshot());
        Buffer moved = new Buffer();
        assertEquals(20000, source.read(moved, 20000));
        sink.write(moved, 20000);
        assertArrayEquals(BYTES, ((Buffer) sink).readByteArray());
    }
}
