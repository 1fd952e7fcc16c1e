import de.fennerix.serialport.AbstractSerialPort;
import de.fennerix.serialport.GNUIOSerialPort;
import de.fennerix.serialport.GNUIOSerialPortCreator;
import de.fennerix.serialport.V24JSSCSerialPort;
import de.fennerix.serialport.V24JSSCSerialPortCreator;
import de.fennerix.serialport.interfaces.SerialPortCreatorITF;
import de.fennerix.serialport.interfaces.V24EventHandlerITF;

/**
 * Example of the calling program's part: lists the ports, opens one, sets 9600 8N1, writes a line,
 * reads back what comes and closes. Arguments: the backend (jssc or rxtx) and the port name.
 */
public class PortExample {

	public static void main(String[] args) throws Exception {
		// Any first argument other than "rxtx" selects the jssc backend.
		boolean rxtx = "rxtx".equals(args[0]);
		String name = args[1];
		V24EventHandlerITF handler = new V24EventHandlerITF() {
			public void handleError(int errorCode) {
				System.out.println("handleError " + errorCode);
			}

			public void handleEvent(int eventCode) {
				System.out.println("handleEvent " + eventCode);
			}
		};

		// The creator only lists ports; the port itself comes from the static openPort below.
		SerialPortCreatorITF creator = rxtx ? new GNUIOSerialPortCreator() : new V24JSSCSerialPortCreator();
		System.out.println("ports: " + creator.createSerialPort().getPorts());

		AbstractSerialPort port = rxtx ? GNUIOSerialPort.openPort(name, "PortExample", handler)
				: V24JSSCSerialPort.openPort(name, "PortExample", handler);
		// openPort reports a failed open as null rather than an exception.
		if (port == null) {
			System.out.println("cannot open " + name);
			return;
		}
		port.setSerialPortParams(9600, 8, 1, 0);
		port.writeByte("hello\n".getBytes());
		// The reply gets half a second; the buffer is sized to what has come by then, so later
		// bytes stay unread.
		Thread.sleep(500);
		byte[] reply = port.getBytes(new byte[port.getInputBufferAvailable()]);
		System.out.print("read: " + new String(reply));
		port.closePort();
	}

}
