/*
 * Holds a terminal's machine name and device uid as given to the constructor; only the uid has a
 * setter, so the name stays fixed once built.
 */
package org.gartatro.modules.admin.inventory.data;

/**
 * A terminal: its machine name and device uid.
 * 
 */
public class TerminalInfo {

	private String machinename;
	private String deviceuid;

	public TerminalInfo(String machinename, String deviceuid) {
		this.machinename = machinename;
		this.deviceuid = deviceuid;
	}

	public String getMachinename() {
		return machinename;
	}

	public String getDeviceuid() {
		return deviceuid;
	}

	public void setDeviceuid(String deviceuid) {
		this.deviceuid = deviceuid;
	}
}
