/*
 * Gives a writable byte channel, tells whether it can run non-blocking, and can be closed.
 */
package org.evvevex.util;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface OutputSource {
	public boolean canDoNonBlocking();
	
	public WritableByteChannel getChannel();
	
	public void close() throws IOException;
}
