package org.gartatro.modules.admin.inventory.terminal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.gartatro.modules.admin.inventory.data.TerminalInfo;

/**
 * Collects this terminal's details.
 * 
 */
public class TerminalInfoManager {

	private static TerminalInfoManager manager = new TerminalInfoManager();

	public static TerminalInfoManager getManager() {
		return manager;
	}

	/**
	 * @return this terminal's host name, and as device uid the hardware
	 *         address of its first network interface that has one.
	 */
	public TerminalInfo getTerminalInfo() throws IOException {
		StringBuffer deviceuid = new StringBuffer();
		// Interfaces are visited in the order the system lists them, and the first one with a
		// hardware address wins.
		for (NetworkInterface ni : Collections.list(NetworkInterface
				.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			if (mac != null && mac.length > 0) {
				for (int i = 0; i < mac.length; i++)
					deviceuid.append(String.format("%02X", mac[i]));
				break;
			}
		}
		// With no such interface, the uid is empty.
		return new TerminalInfo(InetAddress.getLocalHost().getHostName(),
				deviceuid.toString());
	}
}
