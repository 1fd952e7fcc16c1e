/*
 * Checked exception with no added state; only the implicit no-argument constructor exists.
 */
package de.fennerix.serialport.interfaces;

public class GeneralSerialPortException extends Exception {

	private static final long serialVersionUID = -517663473784288131L;

}
