package org.evvevex.util;

/**
 * Thrown by Services when a provider can't be found, loaded or made.
 */
public class ServiceConfigurationError extends Error {
	private static final long serialVersionUID = 1L;

	public ServiceConfigurationError(String message) {
		super(message);
	}
	
	/**
	 * With only a cause, getMessage gives the cause's toString, as Throwable does.
	 */
	public ServiceConfigurationError(Throwable cause) {
		super(cause);
	}
}
