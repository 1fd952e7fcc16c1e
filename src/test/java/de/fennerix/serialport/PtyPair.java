package de.fennerix.serialport;

import de.fennerix.serialport.interfaces.V24EventHandlerITF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the device's stand-in, a socat pseudo-terminal pair. One end is linked into /dev
 * under a name that both libraries list, the other end is read and written here as a plain file.
 */
class PtyPair {

	final String port;
	private final Process socat;
	private final FileInputStream peerIn;
	private final FileOutputStream peerOut;

	PtyPair(String port) throws Exception {
		this.port = port;
		// For /dev/ttyUSB42 the peer is /tmp/ttyUSB42Peer.
		String peer = "/tmp/" + new File(port).getName() + "Peer";
		// raw and echo=0 pass bytes unchanged and send nothing back to the writer.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + peer)
				.inheritIO().start();
		long deadline = System.currentTimeMillis() + 5000;
		// socat makes the links after start returns, so both are polled for, up to 5 seconds.
		while (!new File(port).exists() || !new File(peer).exists()) {
			if (System.currentTimeMillis() > deadline) throw new IOException("socat made no pty pair");
			Thread.sleep(50);
		}
		// Held open for the pair's life, so the peer end is never left without a reader.
		peerIn = new FileInputStream(peer);
		peerOut = new FileOutputStream(peer);
	}

	void write(String text) throws IOException {
		peerOut.write(text.getBytes(StandardCharsets.US_ASCII));
	}

	/** Reads what has come at the peer end until length bytes are there or 5 seconds pass. */
	String read(int length) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (peerIn.available() < length && System.currentTimeMillis() < deadline) Thread.sleep(20);
		// After the deadline this takes whatever is there, possibly fewer than length bytes.
		byte[] data = new byte[peerIn.available()];
		peerIn.read(data);
		return new String(data, StandardCharsets.US_ASCII);
	}

	void stop() throws Exception {
		peerIn.close();
		peerOut.close();
		// The peer streams are closed first, then socat is stopped and waited for.
		socat.destroy();
		socat.waitFor();
	}

	/** Records what a port tells its handler, as "event N" and "error N", in order. */
	static class Handler implements V24EventHandlerITF {

		/**
		 * Handlers run on the port's threads while the test polls, hence a blocking queue.
		 */
		final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<String>();

		public void handleError(int errorCode) {
			seen.add("error " + errorCode);
		}

		public void handleEvent(int eventCode) {
			seen.add("event " + eventCode);
		}

		/** Waits up to 5 seconds for the entry, dropping those before it; false when it never came. */
		boolean await(String entry) throws InterruptedException {
			// The 5 seconds restart with every entry taken.
			for (String next; (next = seen.poll(5, TimeUnit.SECONDS)) != null;)
				if (next.equals(entry)) return true;
			return false;
		}
	}

}
