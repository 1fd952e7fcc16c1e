package de.fennerix.serialport.interfaces;

public interface V24EventHandlerITF {
	
	/**
	 * Handler for serious events that could occur in RXTX driver.
	 * Most are impossible to fix.
	 * @param errorCode
	 */
	public void handleError(int errorCode);

	/**
	 * Receives the codes selected through setEventsMask.
	 */
	public void handleEvent(int eventCode);

}
