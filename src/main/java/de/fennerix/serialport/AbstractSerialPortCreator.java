/*
 * Shared base for the creators that each make one port kind.
 */
package de.fennerix.serialport;

import de.fennerix.serialport.interfaces.SerialPortCreatorITF;

public abstract class AbstractSerialPortCreator implements SerialPortCreatorITF {

}
