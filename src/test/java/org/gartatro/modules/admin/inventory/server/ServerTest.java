/*
 * Integration tests against a running inventory server. They check the prologue reply, the null
 * result when a post cannot connect, and the plug-in's upload of a stored XML file. Each test
 * works in a temporary folder and restores user.dir or System.out where it changes them.
 */
package org.gartatro.modules.admin.inventory.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.gartatro.modules.admin.inventory.data.SynchroTerminalInfo;
import org.gartatro.modules.admin.inventory.main.DoSynchro;
import org.gartatro.modules.admin.inventory.plugin.ocs.OcsFilesManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs the inventory server that server/start.sh starts. */
public class ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void prologueAnswersSend() {
		String userdir = System.getProperty("user.dir");
		System.setProperty("user.dir", tmp.getRoot() + "/");
		try {
			// The server is expected to answer SEND to a prologue for this new name.
			assertEquals("SEND", DoSynchro.SendPrologue("prologtest-2026-01-01-00-00-00"));
		} finally {
			System.setProperty("user.dir", userdir);
		}
	}

	@Test
	public void nothingListeningGivesNull() throws Exception {
		File file = tmp.newFile();
		// Posting to a port with no listener makes sendmethod catch the IOException and return
		// null.
		assertNull(new TerminalHttpClient().sendmethod(file.getPath(), "http://127.0.0.1:9/ocsinventory/"));
	}

	@Test
	public void pluginUploadsStoredXml() throws Exception {
		String base = tmp.getRoot().getPath();
		SynchroTerminalInfoManager manager = SynchroTerminalInfoManager.getManager();
		manager.BASE_USER_XML_DIR = base + "/files/";
		String name = "plugintest-2026-01-01-00-00-00";
		SynchroTerminalInfo info = new SynchroTerminalInfo("plugintest", "00AA11BB22CC");
		info.setOcsid(name);
		new File(manager.BASE_USER_XML_DIR + "XML/").mkdirs();
		// The XML goes under base/files/XML/, the layout the plug-in built on base is expected to
		// read.
		Files.writeString(new File(manager.BASE_USER_XML_DIR + "XML/" + name + ".xml").toPath(),
				manager.getTerminalXml(info, new Long[] { 1L }));
		OcsFilesManager plugin = new OcsFilesManager(base);
		OcsFilesManager.setOCS_SERVER_ADDRESS("http://127.0.0.1/ocsinventory/");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured because the plug-in prints the server's reply, or null, instead of
		// returning it.
		System.setOut(new PrintStream(out));
		try {
			plugin.SendSynchroTerminalInfo(info, name);
			// The address set is the one posted to: nothing listens there.
			OcsFilesManager.setOCS_SERVER_ADDRESS("http://127.0.0.1:9/ocsinventory/");
			plugin.SendSynchroTerminalInfo(info, name);
		} finally {
			System.setOut(stdout);
		}
		// The first send must print a reply ending in ACCOUNT_UPDATE, and the second, to the dead
		// port, must print null last.
		assertTrue(out.toString(), out.toString().matches("(?s).*ACCOUNT_UPDATE</RESPONSE>.*\\nnull\\n"));
		assertTrue(new File(base + "/files/OCS/" + name + ".ocs").exists());
		// A name with no stored XML file must fail with IOException.
		assertThrows(IOException.class, () -> plugin.SendSynchroTerminalInfo(info, "missing"));
	}
}
