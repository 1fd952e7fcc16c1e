/*
 * Makes a GNUIOSerialPort with no port opened and no handler.
 */
package de.fennerix.serialport;

public class GNUIOSerialPortCreator extends AbstractSerialPortCreator{

	@Override
	public AbstractSerialPort createSerialPort() {

		return new GNUIOSerialPort();
	}

}
