package org.evvevex.util;

import java.io.IOException;

/**
 * Thrown when a source that is already closed is closed again.
 */
public class ClosedSourceException extends IOException {
	/**
	 * An explicit value keeps the serial form from depending on the compiler's computed default.
	 */
	private static final long serialVersionUID = 1L;
}
