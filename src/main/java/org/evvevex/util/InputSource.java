/*
 * Gives a readable byte channel, tells whether it can run non-blocking, and can be closed.
 */
package org.evvevex.util;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

public interface InputSource {
	public boolean canDoNonBlocking();
	
	public ReadableByteChannel getChannel();
	
	public void close() throws IOException;
}
