/*
 * Factory contract: implementations hand back an AbstractSerialPort from a no-argument call.
 */
package de.fennerix.serialport.interfaces;

import de.fennerix.serialport.AbstractSerialPort;

public interface SerialPortCreatorITF {

	public abstract AbstractSerialPort createSerialPort();

}
