/*
 * Presents bytes spread over several Buffer segments as one read-only ByteString without copying
 * them. The constructor walks the buffer's segment list, keeps each segment's array and marks it
 * shared. It fills directory in two halves: the running end offset of each segment within this
 * string, then each segment's start position in its array. segmentIndex binary-searches the first
 * half to find the segment for a position; getByte, rangeEquals, hashCode, toByteArray and write
 * all read the same layout. Encodings, digests, substring and toString first copy everything into
 * a plain ByteString.
 */
package okio;

import java.util.Arrays;

/** An immutable byte string implementation which uses separate byte arrays to store segments of data. */
final class SegmentedByteString extends ByteString {
	/** A map of each segment's data range in this byte string's data. */
	final transient int[] directory;
	/** Holds the byte[] segments of this byte string. */
	final transient byte[][] segments;

	SegmentedByteString(Buffer buffer, int byteCount) {
		super(null);
		Util.checkOffsetAndCount(buffer.size, 0, byteCount);
		Segment s = buffer.head;
		int segmentCount = 0;
		// The first pass only counts the segments needed to cover byteCount, so both arrays can be
		// sized.
		for(int pos = 0; pos < byteCount; ) {
			if(s.limit == s.pos) {
				throw new AssertionError("s.limit == s.pos");
			}
			pos += s.limit - s.pos;
			segmentCount++;
			s = s.next;
		}
		segments = new byte[segmentCount][];
		directory = new int[segmentCount * 2];
		s = buffer.head;
		for(int i = 0, pos = 0; pos < byteCount; i++) {
			segments[i] = s.data;
			pos += s.limit - s.pos;
			// The last segment may hold more bytes than this string covers.
			if(pos > byteCount) {
				pos = byteCount;
			}
			// Example: segments with 5, 8 and 3 readable bytes and byteCount 10 give ends 5 and 10
			// (clamped from 13); the third segment is not used.
			directory[i] = pos;
			// The second half starts at segments.length and holds each segment's read offset in
			// its array.
			directory[segments.length + i] = s.pos;
			// Marking the segment shared keeps the buffer from writing into bytes this string now
			// refers to.
			s.shared = true;
			s = s.next;
		}
	}

	private int segmentIndex(int pos) {
		// Search for the first segment who's index doesn't exceed this position.
		int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
		return i < 0 ? ~i : i;
	}

	private ByteString toByteString() {
		return new ByteString(toByteArray());
	}

	@Override
	public byte getByte(int pos) {
		// The last end offset is the total size, so pos must be below it.
		Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1L);
		int segment = segmentIndex(pos);
		int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
		int segmentPos = directory[segments.length + segment];
		// Example with ends 5 and 10: pos 7 is in segment 1, at 7 - 5 = 2 past that segment's
		// start position.
		return segments[segment][(pos - segmentOffset) + segmentPos];
	}

	@Override
	public String base64() {
		return toByteString().base64();
	}

	@Override
	public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
		// Out-of-range requests return false instead of throwing.
		if(offset < 0 || offset > size() - byteCount) {
			return false;
		}
		int seg = segmentIndex(offset);
		while(byteCount > 0) {
			int segOffset = seg == 0 ? 0 : directory[seg - 1];
			int segPos = directory[segments.length + seg];
			// This reduces to directory[seg] - offset, the bytes left in this segment from offset.
			int segRemaining = (directory[seg] - segOffset) + segOffset - offset;
			segRemaining = Math.min(byteCount, segRemaining);
			// Compares slice by slice, passing each segment's slice to the other string's
			// byte-array overload.
			if(!other.rangeEquals(otherOffset, segments[seg], segPos + (offset - segOffset), segRemaining)) {
				return false;
			}
			offset += segRemaining;
			otherOffset += segRemaining;
			byteCount -= segRemaining;
			seg++;
		}
		return true;
	}

	@Override
	public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
		if(offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
			return false;
		}
		int seg = segmentIndex(offset);
		while(byteCount > 0) {
			int segOffset = seg == 0 ? 0 : directory[seg - 1];
			int segPos = directory[segments.length + seg];
			int segRemaining = (directory[seg] - segOffset) + segOffset - offset;
			segRemaining = Math.min(byteCount, segRemaining);
			if(!Util.arrayRangeEquals(segments[seg], segPos + (offset - segOffset), other, otherOffset, segRemaining)) {
				return false;
			}
			offset += segRemaining;
			otherOffset += segRemaining;
			byteCount -= segRemaining;
			seg++;
		}
		return true;
	}

	@Override
	public ByteString md5() {
		return toByteString().md5();
	}

	@Override
	public ByteString sha1() {
		return toByteString().sha1();
	}

	@Override
	public int size() {
		return directory[segments.length - 1];
	}

	@Override
	public ByteString substring(int beginIndex, int endIndex) {
		return toByteString().substring(beginIndex, endIndex);
	}

	@Override
	public ByteString sha256() {
		return toByteString().sha256();
	}

	@Override
	public byte[] toByteArray() {
		byte[] result = new byte[directory[segments.length - 1]];
		int segmentCount = segments.length;
		for(int s = 0, segmentOffset = 0; s < segmentCount; s++) {
			int segmentPos = directory[segmentCount + s];
			int nextSegmentOffset = directory[s];
			// Each segment gives its end minus the previous end in bytes, copied from its own
			// start position.
			System.arraycopy(segments[s], segmentPos, result, segmentOffset, nextSegmentOffset - segmentOffset);
			segmentOffset = nextSegmentOffset;
		}
		return result;
	}

	@Override
	public String hex() {
		return toByteString().hex();
	}

	@Override
	void write(Buffer buffer) {
		int s = 0;
		for(int pos = 0; pos < segments.length; pos++) {
			int segmentPos = directory[segments.length + pos];
			int len = directory[pos] - s;
			// The new Segment shares the array and does not own it, so no bytes are copied into
			// the buffer.
			Segment segment = new Segment(segments[pos], segmentPos, segmentPos + len, true, false);
			// An empty buffer gets a one-element circular list; otherwise the segment is pushed
			// after the tail, head.prev.
			if(buffer.head == null) {
				segment.prev = segment;
				segment.next = segment;
				buffer.head = segment;
			} else {
				buffer.head.prev.push(segment);
			}
			s += len;
		}
		buffer.size += s;
	}

	/** Returns true if {@code o} is a byte string with the same bytes as this byte string. */
	@Override
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		} else if(o instanceof ByteString && ((ByteString) o).size() == size() && rangeEquals(0, (ByteString) o, 0, size())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String utf8() {
		return toByteString().utf8();
	}

	@Override
	public int hashCode() {
		// A cached 0 counts as not yet computed, so a string whose hash really is 0 is hashed
		// again on every call.
		int result = hashCode;
		if(result != 0) {
			return result;
		}
		result = 1;
		for(int s = 0, p = 0; s < segments.length; s++) {
			byte[] segment = segments[s];
			int segmentOffset = directory[segments.length + s];
			int end = (directory[s] - p) + segmentOffset;
			p = directory[s];
			for(int pos = segmentOffset; pos < end; pos++) {
				// Uses the same 31-based formula over the bytes in order as Arrays.hashCode, so
				// equal content hashes alike however it is split into segments.
				result = 31 * result + segment[pos];
			}
		}
		hashCode = result;
		return result;
	}

	@Override
	public String toString() {
		return toByteString().toString();
	}
}
