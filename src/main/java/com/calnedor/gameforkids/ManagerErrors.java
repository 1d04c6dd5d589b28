/*
 * Holds one checked exception type that carries only a message.
 */
package com.calnedor.gameforkids;

public class ManagerErrors {

	public static class ManagerException extends Exception {

		public ManagerException(String message) {
			super(message);
		}
	}
}
