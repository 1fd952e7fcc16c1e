/*
 * Drives the gnu.io backend through one socat pty pair shared by all tests, covering listing,
 * writing through both paths, reading, closing and reopening, failed opens and event dispatch. The
 * pair is made once before the tests and stopped after them, so each test closes the port it
 * opened; a port left open would make the next open of that name return null, as openFails
 * expects.
 */
package de.fennerix.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gnu.io.NoSuchPortException;
import gnu.io.SerialPortEvent;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gnu.io backend's jobs, through GNUIOSerialPort as a calling program uses it, over a pty pair.
 */
public class GNUIOSerialPortTest {

	private static PtyPair pty;

	@BeforeClass
	public static void startPty() throws Exception {
		pty = new PtyPair("/dev/ttyUSB43");
	}

	@AfterClass
	public static void stopPty() throws Exception {
		pty.stop();
	}

	@Test
	public void listsThePortOnEveryCall() throws Exception {
		AbstractSerialPort lister = new GNUIOSerialPortCreator().createSerialPort();
		assertTrue(lister.getPorts().contains(pty.port));
		assertTrue(lister.getPorts().contains(pty.port));
		// The static list and the list after refreshPortList must also hold the name.
		assertTrue(GNUIOSerialPort.getPortsS().contains(pty.port));
		lister.refreshPortList();
		assertTrue(lister.getPorts().contains(pty.port));

		AbstractSerialPort port = GNUIOSerialPort.openPort(pty.port, "test", new PtyPair.Handler());
		try {
			assertTrue(lister.getPorts().contains(pty.port));
		} finally {
			port.closePort();
		}
	}

	@Test
	public void roundTrip() throws Exception {
		PtyPair.Handler handler = new PtyPair.Handler();
		AbstractSerialPort port = GNUIOSerialPort.openPort(pty.port, "test", handler);
		assertTrue(port.isOpen());
		port.setSerialPortParams(9600, 8, 1, 0);

		port.writeByte("first\n".getBytes());
		port.getOutputStream().write("second\n".getBytes());
		// 13 bytes is "first\n" (6) plus "second\n" (7), so both write paths must reach the peer.
		assertEquals("first\nsecond\n", pty.read(13));

		pty.write("reply");
		// Polls at most 100 times 20 ms, about 2 seconds, since the reply arrives asynchronously.
		for (int i = 0; i < 100 && port.getInputBufferAvailable() < 5; i++) Thread.sleep(20);
		assertEquals(5, port.getInputBufferAvailable());
		// Only 5 of the 8 buffer bytes arrive, and the result must hold just those 5.
		assertArrayEquals("reply".getBytes(), port.getBytes(new byte[8]));

		port.closePort();
		// Closing is expected to report error code 2 to the handler; await skips any earlier
		// entries.
		assertTrue(handler.await("error 2"));
		assertFalse(port.isOpen());
		port = GNUIOSerialPort.openPort(pty.port, "test", handler);
		assertTrue(port.isOpen());
		port.closePort();
	}

	@Test
	public void openFails() throws Exception {
		PtyPair.Handler handler = new PtyPair.Handler();
		// open gives null for an empty name but throws NoSuchPortException for an unknown one,
		// while openPort gives null for both.
		assertNull(GNUIOSerialPort.open("", "test", handler));
		try {
			GNUIOSerialPort.open("/dev/ttyUSB199", "test", handler);
			throw new AssertionError("an unknown name opened");
		} catch (NoSuchPortException expected) {
		}
		assertNull(GNUIOSerialPort.openPort("/dev/ttyUSB199", "test", handler));

		AbstractSerialPort port = GNUIOSerialPort.open(pty.port, "test", handler);
		try {
			// A second open of a name that is already open gives null rather than throwing.
			assertNull(GNUIOSerialPort.open(pty.port, "test", handler));
		} finally {
			port.closePort();
		}
	}

	/** RXTX's event loop stops on a pty, so the events are handed in as RXTX hands them. */
	@Test
	public void dispatchesEvents() throws Exception {
		PtyPair.Handler handler = new PtyPair.Handler();
		GNUIOSerialPort port = GNUIOSerialPort.open(pty.port, "test", handler);
		try {
			int[] types = { SerialPortEvent.CTS, SerialPortEvent.DSR, SerialPortEvent.RI, SerialPortEvent.BI,
					SerialPortEvent.OUTPUT_BUFFER_EMPTY, SerialPortEvent.DATA_AVAILABLE, SerialPortEvent.CD,
					SerialPortEvent.OE, SerialPortEvent.PE, SerialPortEvent.FE };
			for (int type : types) port.serialEvent(new SerialPortEvent(port.serialPort, type, false, true));

			// One worker delivers in order, so anything from the first five would come before these.
			String[] expected = { "event " + SerialPortEvent.DATA_AVAILABLE, "error 1", "event " + SerialPortEvent.OE,
					"event " + SerialPortEvent.PE, "event " + SerialPortEvent.FE };
			// poll waits up to 5 seconds per entry and returns null on timeout, so a missing entry
			// fails this assertEquals.
			for (String entry : expected) assertEquals(entry, handler.seen.poll(5, TimeUnit.SECONDS));
		} finally {
			port.closePort();
		}
	}

}
