package okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes, for example read from the network, storage, or a buffer in memory.
 */
public interface Source extends Closeable {
	/**
	 * Removes up to {@code byteCount} bytes from this and appends them to {@code sink}. Returns the number of bytes read.
	 */
	long read(Buffer sink, long byteCount);

	/** Returns the timeout for this source. */
	Timeout timeout();

	/** Closes this source and releases the resources held by this source. */
	@Override
	void close() throws IOException;
}
