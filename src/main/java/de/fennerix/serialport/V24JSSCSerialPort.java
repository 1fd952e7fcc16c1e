package de.fennerix.serialport;

import de.obcsystems.helpers.Hex;
import de.fennerix.serialport.interfaces.V24ControlITF;
import de.fennerix.serialport.interfaces.V24EventHandlerITF;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JSSC-based port with the same one-instance-per-JVM rule via me. inputStream and outputStream are
 * never assigned, so their getters return null.
 */
@SuppressWarnings("unused")
public class V24JSSCSerialPort extends AbstractSerialPort implements SerialPortEventListener, V24ControlITF {


	// Instance globals per port
	protected SerialPort serialPort = null;

	// Common globals
	protected static String portId = null;
	protected static String PortIdentification = "";

	/**
	 * Single worker keeps event delivery serial and in order.
	 */
	final ExecutorService single = Executors.newFixedThreadPool(1);


	private static Logger logger = LogManager.getFormatterLogger(V24JSSCSerialPort.class);

	/**
	 * This method does nothing for JSSC ports.
	 */
	public void refreshPortList() {
	}



	/**
	 * This static method returns a new serialport object and opens the specified port.
	 *
	 * @@param String specifies the virtual port that shall be accessed
	 * @@param String specifies a descriptive string for error reasons
	 * @@param V24EventHandlerITF provides access to a callback function
	 * 
	 * @@return V24JSSCSerialPort
	 * @@see de.fennerix.serialport.V24JSSCSerialPort
	 * @throws SerialPortException 
	 */
	private static synchronized V24JSSCSerialPort open(String port, String identifier, V24EventHandlerITF myHandler) throws SerialPortException {
		logger.entry(port, identifier, myHandler);

		PortIdentification = identifier;
		V24JSSCSerialPort serialPort = null;
		if (port.length() == 0)
			return null;

		portId =  port;

		try {
			serialPort = new V24JSSCSerialPort(myHandler);
		} catch (SerialPortException e) {
			if (debug) e.printStackTrace();
			return null;
		}

		logger.exit(serialPort);
		return serialPort;
	}


	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;

	protected V24EventHandlerITF myHandler = null;

	/**
	 * Starts true, unlike the RXTX class, so open failures print stack traces by default.
	 */
	protected static boolean debug = true;

	protected static V24JSSCSerialPort me= null;

	public V24JSSCSerialPort() {}

	protected V24JSSCSerialPort(V24EventHandlerITF myHandler) throws SerialPortException {
		logger.entry(myHandler);

		// Only one open port per JVM.
		if(me!=null) throw new SerialPortException(null,null,null);
		me = this;

		this.myHandler = myHandler;
		try {
			this.serialPort = new SerialPort(portId);
			this.serialPort.openPort();
		} 
		catch (Exception e) {
			// The failure is printed and swallowed, so the constructor goes on with a port that is
			// not open and the next call throws SerialPortException.
			logger.error("Port in use. Aborting."); me = null; 
			e.printStackTrace();
		}

		// Reads and drops whatever is pending so the handler sees only data arriving after open.
		this.serialPort.readBytes();

		// Registered last, after the stale input is dropped.
		this.serialPort.addEventListener(this);


		logger.exit();
	}

	/*
     *  common methods that deal with all ports
     */

	/**
	 * This method closes this serial port handle and removes all attached listeners and handles.
	 * @throws SerialPortException 
	 */
	public synchronized void closePort() throws SerialPortException {
		logger.entry();


		try {
			this.serialPort.removeEventListener();
			// Busy-waits until the output buffer is empty so pending writes go out before closing; it
			// does not time out.
			while(this.serialPort.getOutputBufferBytesCount()>0) {} 

			this.serialPort.closePort();
		} finally {
			// Also when closing fails, so that a later open is not refused; only the open instance clears me.
			single.shutdownNow();
			if (me == this) me = null;
		}
		logger.exit();
	}

	/**
	 * This method reads as many bytes from the serial port as indata can hold
	 * @throws SerialPortException 
	 */
	public synchronized byte[] getBytes(byte[] indata) throws SerialPortException {
		// Only indata.length is used; the bytes come back in a new array and indata is left
		// unchanged.
		return this.serialPort.readBytes(indata.length);
	}


	/**
	 * This method returns the currently set debug state
	 * 
	 * @return boolean true/false
	 * 	
	 */
	public synchronized boolean getDebug() {
		logger.entry("Enter V24.getDebug");
		logger.exit("Leave V24.getDebug");
		return debug;
	}

	/**
	 * This method returns the currently set flowcontol mode
	 * 
	 * @return int flowcontrolmode
	 * 	
	 * @throws SerialPortException 
	 */
	public synchronized int getFlowControlMode() throws SerialPortException {
		logger.entry("Enter V24.getFlowCorntrolMode");
		logger.exit("Leave V24.getFlowCorntrolMode");
		return this.serialPort.getFlowControlMode();
	}

	/**
	 * This method returns the event handler to the interface ITF.
	 * 
	 * @see de.fennerix.serialport.interfaces.V24EventHandlerITF
	 */
	public synchronized V24EventHandlerITF getHandler() {
		logger.entry();
		logger.exit(myHandler);
		return this.myHandler;
	}

	/**
	 * This method returns the number of bytes available in the local device buffer
	 * @throws SerialPortException 
	 * 	
	 */
	public synchronized int getInputBufferAvailable() throws SerialPortException {

		// Gives 0 on a closed port instead of throwing.
		if(serialPort.isOpened()) {
			return serialPort.getInputBufferBytesCount();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This method returns an InputStream object to work with.
	 * 
	 * @return InputStream
	 * 	
	 */
	public synchronized InputStream getInputStream() {
		logger.entry();
		logger.exit(this.inputStream);
		return this.inputStream;
	}

	/**
	 * This method returns an OutputStream object to work with.
	 * 
	 * @return OutputStream
	 * 	
	 */
	public synchronized OutputStream getOutputStream() {
		logger.entry();
		logger.exit(this.outputStream);
		return this.outputStream;
	}

	/**
	 * This method returns the name of the current virtual serial port handle object
	 * 
	 * @return String
	 * 	
	 */
	public synchronized String getPortName() {
		logger.entry();
		logger.exit(this.serialPort.getPortName());
		return this.serialPort.getPortName();
	}

	/**
	 * This method returns a Vector that holds the names of all available ports
	 * 
	 * @return Vector<String>
	 * 	
	 */
	public synchronized Vector<String> getPorts()
	{
		logger.entry();
		// The list is read fresh on every call, which is why refreshPortList has nothing to do.
		Vector<String> vector = new Vector<String>(Arrays.asList(SerialPortList.getPortNames()));
		logger.exit(SerialPortList.getPortNames());
		return vector;
	}

	public synchronized boolean isOpen() {
		if(serialPort.isOpened()) return true;
		else return false;
	}

	/**
	 * This static method returns a new serialport object and opens the specified port.
	 *
	 * @@param String specifies the virtual port that shall be accessed
	 * @@param String specifies a descriptive string for error reasons
	 * @@param V24EventHandlerITF provides access to a callback function
	 * 
	 * @return V24JSSCSerialPort
	 * @see de.fennerix.serialport.V24JSSCSerialPort
	 */
	public static synchronized V24JSSCSerialPort openPort_2(String port, String identifier, V24EventHandlerITF myHandler) throws SerialPortException {

		// The private open is reached only through this method and openPort.
		return open(port, identifier, myHandler);
	}

	class InnerRunnable implements Runnable 
	{
		SerialPortEvent serialevent; 
		public InnerRunnable(SerialPortEvent event) 
		{
			serialevent = event;
		}

		public void run() 
		{ 	

		}
	}

	/**
	 * Synchronized, so events wait while another synchronized method holds the lock, such as
	 * closePort's busy-wait.
	 */
	public synchronized void serialEvent(SerialPortEvent event) {		
		//Start doing some filtering, and pass them up for real work

		single.execute(new InnerRunnable(event) {
			public void run()
			{
				try {
					logger.entry(serialevent.getEventType());
					Thread.currentThread().setName("SerialPortEvents");

					switch (serialevent.getEventType()) {
					case SerialPortEvent.RXCHAR:
						logger.debug("Event -> Data Available");
						myHandler.handleEvent(SerialPortEvent.RXCHAR);
						break;
					case SerialPortEvent.TXEMPTY:
						logger.debug("Event -> Output Buffer Empty");
						break;
					case SerialPortEvent.BREAK:
						logger.debug("Event -> Break Interrupt");
						break;
					case SerialPortEvent.CTS:
						logger.debug("Event -> Clear To Send");
						break;
					case SerialPortEvent.DSR:
						logger.debug("Event -> Data Set Ready");
						break;
					case SerialPortEvent.RING:
						logger.debug("Event -> Ring Indicator");
						// Event value 1 marks ring going active; otherwise ring has dropped.
						if(event.getEventValue()==1) {
							// The ring event is delivered too fast. We have to give the signal some time to settle.
							Thread.sleep(100);
							if(serialPort.isRING()) myHandler.handleEvent(SerialPortEvent.RING);
							break;
						}
						Thread.sleep(100);
						// Ring signal has left
						if(!serialPort.isRING()) myHandler.handleEvent(1024);
						break;
					default:
						break;
					}

					logger.exit();
				} catch (Exception e) {
					// Handler exceptions are caught so the worker thread survives.
					e.printStackTrace();
				}
			}	
		});
	}




	/**
	 * This method sets the debug for class specific output.
	 * 	
	 */
	public synchronized void setDebug(boolean debugon) {
		logger.entry(debugon);
		debug = debugon;
		logger.exit();
	}

	/**
	 * This method sets passed Data Terminal Ready Pin (DTR)
	 * @throws SerialPortException 
	 * 
	 * @param boolean DTR
	 * 	
	 */
	public synchronized void setDTR(boolean dtr) throws SerialPortException {
		logger.entry(dtr);
		this.serialPort.setDTR(dtr);
		logger.exit();
	}

	/**
	 * This method sets passed flowcontrol mode
	 * 
	 * @param int flowcontrolmode
	 * @throws SerialPortException 
	 */   
	public synchronized void setFlowControlMode(int flowcontrolmode) throws SerialPortException {
		logger.entry(flowcontrolmode);
		this.serialPort.setFlowControlMode(flowcontrolmode);
		logger.exit();
	}

	/**
	 * This method sets the Request To Send Pin (RTS)
	 * @throws SerialPortException 
	 * 
	 * @param boolean RTS
	 * 	
	 */
	public synchronized void setRTS(boolean rts) throws SerialPortException {
		logger.entry(rts);
		this.serialPort.setRTS(rts);
		logger.exit();
	}


	/**
	 * This method sets Baudrate, Databits, Stopbits and Parity
	 * 
	 * @param int baudrate
	 * @param int dataBits
	 * @param int stopBits
	 * @param int parity
	 * @throws SerialPortException 
	 */
	public synchronized void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws SerialPortException {
		logger.entry(baudrate, dataBits, stopBits, parity);

		// A port named tty.dummy skips parameter setup, and the call succeeds without changing
		// anything.
		if(!"tty.dummy".equals(serialPort.getPortName()))
			this.serialPort.setParams(baudrate, dataBits,stopBits, parity);

		logger.exit();
	}

	/**
	 * This method SOLELY writes Data to the serial port. It will not operate as expected when used prior to opening the port.
	 * 
	 * @see AbstractSerialPort@getOutputStream()
	 */
	public synchronized void writeByte(byte[] data){
		try {
			// A write failure is printed and not thrown, so callers get no error.
			serialPort.writeBytes(data);
			logger.trace(Hex.bytesToHex(data));
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method sets the port event mask for this serialportobject.	 
	 * 
	 * @param int eventmask
	 * 	
	 */
	public void setEventsMask(int mask) {
		try {
			serialPort.setEventsMask(mask);
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}

	// Portability layer
	public static AbstractSerialPort openPort(String port, String identifier, V24EventHandlerITF myHandler) 
			throws SerialPortException {
		// Hides AbstractSerialPort.openPort; it returns null on an empty name or a failed open.
		return openPort_2(port, identifier, myHandler);
	}

}
