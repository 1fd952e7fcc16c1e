/*
 * Checked exception with no added state, and a separate type from
 * gnu.io.UnsupportedCommOperationException.
 */
package de.fennerix.serialport.interfaces;

public class UnsupportedCommOperationException extends Exception {

	private static final long serialVersionUID = 7929479703092399645L;

}
