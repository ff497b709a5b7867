/*
 * Checked exception carrying only a message string.
 */
package de.brarador.ezperms;

public class GroupOverflowException extends Exception {

	public GroupOverflowException(String string) {
		super(string);
	}

}
