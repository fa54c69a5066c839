package org.gartatro.modules.admin.inventory.data;

/**
 * A terminal with its inventory id and the dates of its synchronizations.
 * 
 */
public class SynchroTerminalInfo extends TerminalInfo {

	private String ocsid;
	/**
	 * Null until set. readTerminalInfoFromXML always sets it, to an empty array when the XML has
	 * no DATE.
	 */
	private Long[] synchroDates;

	public SynchroTerminalInfo(String machinename, String deviceuid) {
		super(machinename, deviceuid);
	}

	public String getOcsid() {
		return ocsid;
	}

	public void setOcsid(String ocsid) {
		this.ocsid = ocsid;
	}

	public Long[] getSynchroDates() {
		return synchroDates;
	}

	public void setSynchroDates(Long[] synchroDates) {
		this.synchroDates = synchroDates;
	}
}
