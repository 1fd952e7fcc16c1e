package de.fennerix.serialport.interfaces;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import jssc.SerialPortException;

/**
 * Contract for a serial line that mixes jssc exceptions with gnu.io ones, so implementers must map
 * failures to both libraries.
 */
public interface V24ControlITF {
	
	/*
	 *  RXTX stuff below
	 */
	
	public void closePort() throws SerialPortException;
	
	/**
	 * The array passed in and the array returned may differ; callers should use the returned one.
	 */
	public byte[] getBytes(byte[] inByte) throws SerialPortException;
	
	public boolean getDebug();
	
	/**
	 * Values follow the flow control constants of the backing library; no range is fixed here.
	 */
	public int getFlowControlMode() throws SerialPortException;
	
	public V24EventHandlerITF getHandler();
	
	/**
	 * Count of bytes readable right now, which can change before a following read.
	 */
	public int getInputBufferAvailable() throws SerialPortException;
	
	/**
	 * @return	the input stream or null.
	 */
	public InputStream getInputStream();
	
	/**
	 * @return	the output stream or null.
	 */
	public OutputStream getOutputStream();
	
	public String getPortName();

	/**
	 * Return a Vector containing all available Serial Ports as Strings,
	 * even the used ones.
	 * This uses already filtered Lists of Ports.
	 * @return a Vector< String> containing the Port names.
	 */
	public Vector<String> getPorts();

	public boolean isOpen();
	
	public void refreshPortList();
	
	public void setDebug(boolean debug);
	
	public void setDTR(boolean dtr) throws SerialPortException;
	
	/**
	 * May throw the gnu.io unsupported-operation type when the mode cannot be applied to the port.
	 */
	public void setFlowControlMode(int flowControlMode) throws SerialPortException, gnu.io.UnsupportedCommOperationException;
	
	/**
	 * will be called by Application  before init !
	 * @param eventsMask
	 * @see jssc.SerialPort
	 */
	public void setEventsMask (int eventsMask);
	
	/**
	 * Warning : return immediately if isOpen returns false
	 * 
	 * @param rts
	 * @throws SerialPortException 
	 */
	public void setRTS(boolean rts) throws SerialPortException;

	/**
	 * Return immediately
	 * Warning : return immediately if isOpen returns false
	 * 
	 * Sets the serial parameters to the serial port 
	 * interface
	 * 
	 * @param baud		baud rate
	 * @param dataBits	{DATABITS_5 . . . DATABITS_8} in SerialPort
	 * @param stopBits  {STOPBITS_1 . . . STOPBITS_2 STOPBITS_1_5} in
	 *                  SerialPort
	 * @param parity    {PARITY_NONE . . . PARITY_SPACE} in SerialPort
	 * 
	 * @throws SerialPortException 
	 * @throws gnu.io.UnsupportedCommOperationException 
	 */
	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws SerialPortException, gnu.io.UnsupportedCommOperationException;

	/**
	 * Declares no checked exception, unlike the other port operations, so write failures do not
	 * reach the caller this way.
	 */
	public void writeByte(byte[] outByte);

}
