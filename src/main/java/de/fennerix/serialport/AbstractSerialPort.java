/*
 * Gives each port method a harmless default: getters return null, false or 0, and setters,
 * closePort and writeByte do nothing. GNUIOSerialPort and V24JSSCSerialPort extend it and override
 * these with a real driver, so a caller can hold either one as an AbstractSerialPort.
 */
package de.fennerix.serialport;

import de.fennerix.serialport.interfaces.V24ControlITF;
import de.fennerix.serialport.interfaces.V24EventHandlerITF;

import gnu.io.UnsupportedCommOperationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

@SuppressWarnings("unused")
public abstract class AbstractSerialPort implements V24ControlITF, SerialPortEventListener {
	
	public void serialEvent(SerialPortEvent serialPortEvent) {
		
	}

	@Override
	public void closePort() throws SerialPortException {
		
	}

	@Override
	public byte[] getBytes(byte[] indata) throws SerialPortException {
		// Returns null, not an empty array, so a caller must check for null before reading a
		// length.
		return null;
	}

	@Override
	public boolean getDebug() {
		return false;
	}

	@Override
	public int getFlowControlMode() throws SerialPortException {
		return 0;
	}

	@Override
	public V24EventHandlerITF getHandler() {
		return null;
	}

	@Override
	public int getInputBufferAvailable() throws SerialPortException {
		return 0;
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}

	@Override
	public OutputStream getOutputStream() {
		return null;
	}

	@Override
	public String getPortName() {
		return null;
	}

	@Override
	public Vector<String> getPorts() {
		return null;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	/**
	 * Static, so it is hidden rather than overridden: a call through AbstractSerialPort always
	 * gets null, and only a call naming a subclass, such as GNUIOSerialPort.openPort, opens a
	 * port.
	 */
	public static AbstractSerialPort openPort(String portname, String id, V24EventHandlerITF handler) throws SerialPortException {
		return null;
	}

	@Override
	public void refreshPortList() {
		
	}

	@Override
	public void setDebug(boolean debugon) {
		
	}

	@Override
	public void setDTR(boolean dtr) throws SerialPortException {
		
	}

	@Override
	public void setFlowControlMode(int flowcontrolmode) throws SerialPortException, UnsupportedCommOperationException {
		
	}

	@Override
	public void setRTS(boolean rts) throws SerialPortException {
		
	}

	@Override
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws SerialPortException, UnsupportedCommOperationException {
		
	}

	@Override
	public void writeByte(byte[] data) {
		
	}

}
