/*
 * Makes a V24JSSCSerialPort with no port opened and no handler.
 */
package de.fennerix.serialport;

public class V24JSSCSerialPortCreator extends AbstractSerialPortCreator{

	@Override
	public AbstractSerialPort createSerialPort() {
		
		return new V24JSSCSerialPort();
	}

}
