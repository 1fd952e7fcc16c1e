/*
 * Drives the jssc backend through its own socat pty pair at /dev/ttyUSB42, made once before the
 * tests and stopped after them, covering listing, a write and read round trip with reopen, and the
 * cases where openPort returns null. Each test closes the port it opened, since a second open of a
 * name that is already open returns null.
 */
package de.fennerix.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jssc.SerialPortEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jssc backend's jobs, through V24JSSCSerialPort as a calling program uses it, over a pty pair.
 */
public class V24JSSCSerialPortTest {

	private static PtyPair pty;

	@BeforeClass
	public static void startPty() throws Exception {
		pty = new PtyPair("/dev/ttyUSB42");
	}

	@AfterClass
	public static void stopPty() throws Exception {
		pty.stop();
	}

	@Test
	public void listsThePort() {
		assertTrue(new V24JSSCSerialPortCreator().createSerialPort().getPorts().contains(pty.port));
	}

	@Test
	public void roundTrip() throws Exception {
		PtyPair.Handler handler = new PtyPair.Handler();
		AbstractSerialPort port = V24JSSCSerialPort.openPort(pty.port, "test", handler);
		assertTrue(port.isOpen());
		port.setSerialPortParams(9600, 8, 1, 0);

		port.writeByte("first\n".getBytes());
		port.writeByte("second\n".getBytes());
		// 13 bytes: the two writes, 6 and 7 bytes, arrive in order.
		assertEquals("first\nsecond\n", pty.read(13));

		pty.write("reply");
		// Waits for the receive event before polling, so the handler must be told of incoming
		// data; await gives up after 5 seconds without a new entry.
		assertTrue(handler.await("event " + SerialPortEvent.RXCHAR));
		// Polls at most about 2 seconds, 100 times 20 ms, until all 5 bytes are counted.
		for (int i = 0; i < 100 && port.getInputBufferAvailable() < 5; i++) Thread.sleep(20);
		assertEquals(5, port.getInputBufferAvailable());
		assertArrayEquals("reply".getBytes(), port.getBytes(new byte[5]));

		port.closePort();
		assertFalse(port.isOpen());
		port = V24JSSCSerialPort.openPort(pty.port, "test", handler);
		assertTrue(port.isOpen());
		port.closePort();
	}

	@Test
	public void openFailsWithNull() throws Exception {
		PtyPair.Handler handler = new PtyPair.Handler();
		assertNull(V24JSSCSerialPort.openPort("", "test", handler));
		// Empty and unknown names both give null rather than an exception.
		assertNull(V24JSSCSerialPort.openPort("/dev/ttyUSB199", "test", handler));

		AbstractSerialPort port = V24JSSCSerialPort.openPort(pty.port, "test", handler);
		try {
			assertNull(V24JSSCSerialPort.openPort(pty.port, "test", handler));
		} finally {
			port.closePort();
		}
	}

}
