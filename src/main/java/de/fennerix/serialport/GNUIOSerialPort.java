package de.fennerix.serialport;

import de.fennerix.serialport.interfaces.V24ControlITF;
import de.fennerix.serialport.interfaces.V24EventHandlerITF;

import gnu.io.CommPortIdentifier;
import gnu.io.CommPortOwnershipListener;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jssc.SerialPortException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * RXTX-based port. The static me field lets only one instance with an open port exist per JVM at a
 * time.
 */
@SuppressWarnings("unused")
public class GNUIOSerialPort extends AbstractSerialPort implements SerialPortEventListener, CommPortOwnershipListener, V24ControlITF {

	
	// Instance globals per port
	protected SerialPort serialPort = null;

	// Common globals
	protected static CommPortIdentifier portId = null;
	/**
	 * Shared across all instances. Read once and kept, since a fresh read leaves out a port that is
	 * open; refreshPortList reads it anew.
	 */
	protected static List<CommPortIdentifier> portList = null;
	protected static String PortIdentification = "";

	/**
	 * One worker thread, so port events reach the handler one at a time and in arrival order.
	 */
	final ExecutorService single = Executors.newFixedThreadPool(1);


	private static Logger logger = LogManager.getFormatterLogger(GNUIOSerialPort.class);

	/**
	 * This method retrieves a list of virtual serial port names.
	 *
	 * @return String-Vektor that contains all port names,
	 *         @see Vector<String></String>
	 */
	public Vector<String> getPorts() {
		logger.entry();

		Vector<String> ports = new Vector<String>();

		// Only the first call reads the system's list; later calls reuse it.
		if (portList == null) {
			// No cached list
			portList = Collections.list(CommPortIdentifier.getPortIdentifiers());
		}

		for (CommPortIdentifier portId : portList) {
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				// do we really want it? maybe in use ?
				ports.add(portId.getName()); // accept
				logger.trace(portId.getName());
			}
		}

		logger.exit(ports);
		return ports;
	}

	/**
	 * This method retrieves a list of virtual serial port names.
	 *
	 * @return String-Vektor that contains all port names,
	 * 	         see Vector&lt;String&gt;
	 */
	public static Vector<String> getPortsS() {
		// Static twin of getPorts that shares the same portList.
		logger.entry();

		Vector<String> ports = new Vector<String>();

		if (portList == null) {
			// No cached list
			portList = Collections.list(CommPortIdentifier.getPortIdentifiers());
		}

		for (CommPortIdentifier portId : portList) {
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				// do we really want it? maybe in use ?
				ports.add(portId.getName()); // accept
				logger.trace(portId.getName());
			}
		}

		logger.exit(ports);
		return ports;
	}

	/**
	 * This method solely forces GNUIO to refresh its internal virtual comport list.
	 */
	@SuppressWarnings("unchecked")
	public void refreshPortList() {
		// A fresh read, which leaves out a port that is open.
		portList = Collections.list(CommPortIdentifier.getPortIdentifiers());
	}



	/**
	 * This static method returns a new serialport object and opens the specified port.
	 *
	 * @@param String specifies the virtual port that shall be accessed
	 * @@param String specifies a descriptive string for error reasons
	 * @@param V24EventHandlerITF provides access to a callback function
	 * 
	 * @@return GNUIOSerialPort
	 * @@see de.fennerix.serialport.GNUIOSerialPort
	 */
	public static synchronized GNUIOSerialPort open(String port, String identifier, V24EventHandlerITF myHandler) throws NoSuchPortException {
		// Synchronized on the class so that setting PortIdentification and portId and constructing
		// the port stay one step; the constructor reads both statics.
		logger.entry(port, identifier, myHandler);

		PortIdentification = identifier;
		GNUIOSerialPort serialPort = null;
		// An empty name gives null without a lookup; a null name would throw a
		// NullPointerException here.
		if (port.length() == 0)
			return null;

		// Throws NoSuchPortException for an unknown name, which the caller receives.
		portId =  CommPortIdentifier.getPortIdentifier(port);

		logger.debug("Owned: " + portId.isCurrentlyOwned());

		try {
			serialPort = new GNUIOSerialPort(myHandler);
		} catch (PortInUseException e) {
			if (debug) e.printStackTrace();
			// A port already held by this JVM or another owner gives null, not an exception.
			return null;
		}

		logger.exit(serialPort);
		return serialPort;
	}


	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;

	protected V24EventHandlerITF myHandler = null;

	protected static boolean debug = false;

	protected static GNUIOSerialPort me= null;


	/**
	 * Precondition: open has set portId and PortIdentification just before this runs.
	 */
	protected GNUIOSerialPort(V24EventHandlerITF myHandler) throws PortInUseException {
		logger.entry(myHandler);

		// Only one open port per JVM; a second open before closePort fails here.
		if(me!=null) throw new PortInUseException();
		me = this;

		this.myHandler = myHandler;
		try {
			//signal for portowner change
			portId.addPortOwnershipListener(this);
			//give the dust time to settle
			Thread.sleep(2000);
			// The 20 is the open timeout in milliseconds; if it fails, me is cleared so a later
			// open can try again.
			this.serialPort = (SerialPort) portId.open(PortIdentification, 20);
		} catch (PortInUseException e) {
			logger.error("Port in use. Aborting."); me = null; portId.removePortOwnershipListener(this); throw e;
		}
		catch (InterruptedException e) {
			// An interrupted wait gives up the open as a port in use does, and keeps the interrupt.
			Thread.currentThread().interrupt(); me = null; portId.removePortOwnershipListener(this); throw new PortInUseException();
		}

		try {
			this.inputStream = this.serialPort.getInputStream();
			this.outputStream = this.serialPort.getOutputStream();
		} catch (Exception e) {
			logger.error(e);
			// On stream or listener failure the object still exists with me set, but without
			// events.
			return;
		}



		try {
			this.serialPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			logger.error(e);
			return;
		}

		// All event types are enabled; serialEvent filters which ones reach the handler.
		this.serialPort.notifyOnDataAvailable(true);
		this.serialPort.notifyOnBreakInterrupt(true);
		this.serialPort.notifyOnCarrierDetect(true);
		this.serialPort.notifyOnCTS(true);
		this.serialPort.notifyOnDSR(true);
		this.serialPort.notifyOnFramingError(true);
		this.serialPort.notifyOnOutputEmpty(true);
		this.serialPort.notifyOnOverrunError(true);
		this.serialPort.notifyOnParityError(true);
		this.serialPort.notifyOnRingIndicator(true);

		logger.exit();
	}

	/**
	 * Used by the creator; it opens nothing, so serialPort stays null and port methods throw until
	 * opened.
	 */
	public GNUIOSerialPort() {

	}
	/*
     *  common methods that deal with all ports
     */

	/**
	 * This method closes this serial port handle and removes all attached listeners and handles.
	 */
	public void closePort() {
		logger.entry();
		// The listener is removed before closing so no event gets queued on the executor while the
		// port goes away.
		this.serialPort.removeEventListener();
		// Pending events are dropped, not run; the executor cannot be reused afterwards.
		single.shutdownNow();
		// Clearing me lets the next open create a new instance.
		this.serialPort.close(); me = null;
		// The ownership listener goes after the close, whose change still reaches this port's handler.
		try {
			CommPortIdentifier.getPortIdentifier(this.serialPort.getName()).removePortOwnershipListener(this);
		} catch (NoSuchPortException e) {
			logger.error(e);
		}
		logger.exit();
	}

	/**
	 * This method reads as many of the bytes that have come as indata can hold
	 * @throws SerialPortException 
	 */
	public byte[] getBytes(byte[] indata) throws SerialPortException {
		try {
			int count = this.inputStream.read(indata, 0, Math.min(indata.length, this.inputStream.available()));
			return Arrays.copyOf(indata, count);
		} catch (IOException e) {
			throw new SerialPortException(getPortName(), "getBytes", e.getMessage());
		}
	}

	/**
	 * This method returns the event handler to the interface ITF.
	 * 
	 * @see de.fennerix.serialport.interfaces.V24EventHandlerITF
	 */
	public V24EventHandlerITF getHandler() {
		logger.entry();
		logger.exit(myHandler);
		return this.myHandler;
	}

	/**
	 * This method returns the number of bytes available in the input stream
	 * @throws SerialPortException 
	 * 	
	 */
	public int getInputBufferAvailable() throws SerialPortException {
		try {
			return this.inputStream.available();
		} catch (IOException e) {
			throw new SerialPortException(getPortName(), "getInputBufferAvailable", e.getMessage());
		}
	}

	/**
	 * This method returns an InputStream object to work with.
	 * 
	 * @return InputStream
	 * 	
	 */
	public InputStream getInputStream() {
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
	public OutputStream getOutputStream() {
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
	public String getPortName() {
		logger.entry();
		logger.exit(this.serialPort.getName());
		return this.serialPort.getName();
	}

	/**
	 * The open port is the one that me holds, from a successful open until closePort.
	 */
	public boolean isOpen() {
		return me == this;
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
	 * Runs on the RXTX event thread; handing work to the single executor keeps slow handlers from
	 * blocking that thread.
	 */
	public void serialEvent(SerialPortEvent event) {		
		//Start doing some filtering, and pass them up for real work

		single.execute(new InnerRunnable(event) {
			public void run()
			{
				try {
					logger.entry(serialevent.getEventType());
					Thread.currentThread().setName("SerialPortEvents");

					switch (serialevent.getEventType()) {
					case SerialPortEvent.DATA_AVAILABLE:
						logger.debug("Event -> Data Available");
						// Only data, carrier detect and the line errors reach the handler; the
						// other events are just logged.
						myHandler.handleEvent(SerialPortEvent.DATA_AVAILABLE);
						break;
					case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
						logger.debug("Event -> Output Buffer Empty");
						break;
					case SerialPortEvent.CTS:
						logger.debug("Event -> Clear To Send");
						break;
					case SerialPortEvent.DSR:
						logger.debug("Event -> Data Set Ready");
						break;
					case SerialPortEvent.RI:
						logger.debug("Event -> Ring Indicator");
						break;
					case SerialPortEvent.CD:
						logger.debug("Event -> Carrier Detect");
						// Carrier detect is reported as error code 1, not as an event.
						myHandler.handleError(1);
						break;
					case SerialPortEvent.OE:
						logger.debug("Event -> Overrun Error");
						myHandler.handleEvent(SerialPortEvent.OE);
						break;
					case SerialPortEvent.PE:
						logger.debug("Event -> Parity Error");
						myHandler.handleEvent(SerialPortEvent.PE);
						break;
					case SerialPortEvent.FE:
						logger.debug("Event -> Framing Error");
						myHandler.handleEvent(SerialPortEvent.FE);
						break;
					case SerialPortEvent.BI:
						logger.debug("Event -> Break Interrupt");
						break;
					default:
						break;
					}
					logger.exit();
				} catch (Exception e) {
					// Handler exceptions are caught so the executor thread survives for later
					// events.
					e.printStackTrace();
				}
			}	
		});
	}




	/**
	 * This method sets the debug for class specific output.
	 * 	
	 */
	public void setDebug(boolean debugon) {
		logger.entry(debugon);
		// Static: switching debug affects every instance.
		debug = debugon;
		logger.exit();
	}


	/**
	 * This method sets passed Data Terminal Ready Pin (DTR)
	 * 
	 * @param boolean DTR
	 * 	
	 */
	public void setDTR(boolean dtr) {
		logger.entry(dtr);
		this.serialPort.setDTR(dtr);
		logger.exit();
	}

	/**
	 * This method sets passed flowcontrol mode
	 * 
	 * @param int flowcontrolmode
	 * 	
	 * @throws UnsupportedCommOperationException defined in the setFlowControlMode Method of SerialPort Class.
	 * 
	 * @see gnu.io.SerialPort
	 */    
	public void setFlowControlMode(int flowcontrolmode) throws UnsupportedCommOperationException {
		logger.entry(flowcontrolmode);
		this.serialPort.setFlowControlMode(flowcontrolmode);
		logger.exit();
	}

	/**
	 * This method sets the Request To Send Pin (RTS)
	 * 
	 * @param boolean RTS
	 * 	
	 */
	public void setRTS(boolean rts) {
		logger.entry(rts);
		this.serialPort.setRTS(rts);
		logger.exit();
	}


	/**
	 * This method sets Baudrate, Databits, Stopbits and Parity
	 * 
	 * @param int baudbaudrate
	 * @param int dataBits
	 * @param int stopBits
	 * @parm int parity
	 * 	
	 * @throws UnsupportedCommOperationException defined in the setSerialPortParams Method of SerialPord Class.
	 * 
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		logger.entry(baudrate, dataBits, stopBits, parity);
		this.serialPort.setSerialPortParams(baudrate, dataBits,
				stopBits, parity);
		logger.exit();
	}

	/**
	 * This method SOLELY writes Data to the serial port. It will not operate as expected when used prior to opening the port.
	 * 
	 * @see AbstractSerialPort@getOutputStream()
	 */
	public void writeByte(byte[] data) {
		try {
			// A write failure is printed and not thrown, so callers get no error.
			this.outputStream.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method does nothing for GNUIO ports.
	 * 
	 * @param int eventmask
	 * 	
	 */
	public void setEventsMask(int mask) {

	}

	/**
	 * This method is called when the ownership of the resource opened by this object changes.
	 * 
	 * @param int event type
	 * 	
	 */
	public void ownershipChange(int type) {
		logger.entry(type);
		logger.debug("Ownership: " + type);
		// A port that becomes unowned is passed to the handler as error code 2; other ownership
		// changes are only logged.
		if (type == PORT_UNOWNED)
			getHandler().handleError(2);
		logger.exit();
	}

	/**
	 * This method returns the currently set flowcontol mode
	 * 
	 * @return int flowcontrolmode
	 * 	
	 */
	public int getFlowControlMode() {
		logger.entry("Enter V24.getFlowCorntrolMode");
		logger.exit("Leave V24.getFlowCorntrolMode");
		return this.serialPort.getFlowControlMode();
	}

	/**
	 * This method returns the currently set debug state
	 * 
	 * @return boolean true/false
	 * 	
	 */
	public boolean getDebug() {
		logger.entry("Enter V24.getDebug");
		logger.exit("Leave V24.getDebug");
		return debug;
	}

	// Portability layer
	public static AbstractSerialPort openPort(String port, String identifier, V24EventHandlerITF myHandler) {
		// Hides AbstractSerialPort.openPort; it returns null on an empty name, an unknown name or a
		// port in use.
		try {
			return open(port, identifier, myHandler);
		} catch (NoSuchPortException e) {
			if (debug) e.printStackTrace();
			return null;
		}
	}

}
