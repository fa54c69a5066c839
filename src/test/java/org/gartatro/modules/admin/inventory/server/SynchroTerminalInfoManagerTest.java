/*
 * Checks that getTerminalXml and readTerminalInfoFromXML round-trip every field, and that
 * getOldTerminalInfo gives null for a folder that does not exist.
 */
package org.gartatro.modules.admin.inventory.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.gartatro.modules.admin.inventory.data.SynchroTerminalInfo;
import org.junit.Test;

public class SynchroTerminalInfoManagerTest {

	private SynchroTerminalInfoManager manager = SynchroTerminalInfoManager.getManager();

	@Test
	public void xmlReadsBackAsWritten() throws Exception {
		SynchroTerminalInfo info = new SynchroTerminalInfo("PDA1", "00AA11BB22CC");
		info.setOcsid("PDA1-2026-01-02-03-04-05");
		Long[] dates = { 1L, 2L };
		// Dates {1, 2} become two DATE elements that must read back in order, and the ocsid
		// returns through DEVICEID.
		SynchroTerminalInfo read = manager.readTerminalInfoFromXML(manager.getTerminalXml(info, dates));
		assertEquals("PDA1", read.getMachinename());
		assertEquals("00AA11BB22CC", read.getDeviceuid());
		assertEquals("PDA1-2026-01-02-03-04-05", read.getOcsid());
		assertArrayEquals(dates, read.getSynchroDates());
	}

	@Test
	public void missingFolderHasNoOldInfo() throws Exception {
		// listFiles gives null here, so no file is read.
		assertNull(manager.getOldTerminalInfo("/nonexistent/xml/", new SynchroTerminalInfo("PDA1", "")));
	}
}
