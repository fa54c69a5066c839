/*
 * Tests the synchronization entry point end to end, both by running the main class as a child JVM
 * in a temporary folder and by calling Synchronize twice with user.dir pointed there, then
 * checking the files left behind.
 */
package org.gartatro.modules.admin.inventory.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import org.gartatro.modules.admin.inventory.server.SynchroTerminalInfoManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DoSynchroTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the class in a fresh JVM with this test's class path and dir as its working folder,
	 * reading all output before waitFor so the child cannot block on a full pipe; a nonzero exit
	 * fails with that output.
	 */
	private String run(File dir) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DoSynchro.class.getName())
				.directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test
	public void startCreatesThenReadsServerProperties() throws Exception {
		File dir = tmp.getRoot();
		File props = new File(dir, "OCSfiles/conf/server.properties");
		assertTrue(run(dir).contains("server.properties file created"));
		assertEquals("server.address=127.0.0.1", Files.readString(props.toPath()));
		assertTrue(new File(dir, "WEB-INF/conf/misc.properties").exists());

		// The spaces and newline check that the value is trimmed; the port has no listener, so the
		// prologue must fail while one XML file is still written.
		Files.writeString(props.toPath(), "server.address= 127.0.0.1:9 \n");
		String out = run(dir);
		assertTrue(out, out.contains("Server address set to 127.0.0.1:9\n"));
		assertTrue(out, out.contains("Prolog problems"));
		assertEquals(1, new File(dir, "OCSfiles/xml").list().length);
	}

	@Test
	public void missingServerPropertiesReadsEmpty() {
		assertEquals("", DoSynchro.ReadServerProps(tmp.getRoot() + "/none"));
	}

	@Test
	public void synchronizeKeepsNameAndAddsDates() throws Exception {
		String userdir = System.getProperty("user.dir");
		// The test relies on Synchronize resolving its folders from user.dir; finally restores it
		// for other tests.
		System.setProperty("user.dir", tmp.getRoot() + "/");
		try {
			DoSynchro.Synchronize("127.0.0.1");
			DoSynchro.Synchronize("127.0.0.1");
		} finally {
			System.setProperty("user.dir", userdir);
		}
		File[] xml = new File(tmp.getRoot(), "OCSfiles/xml").listFiles();
		// Two runs for the same host must share one XML file holding both runs' dates, and its
		// .ocs twin must inflate to that same text.
		assertEquals(1, xml.length);
		String written = Files.readString(xml[0].toPath());
		assertEquals(2, SynchroTerminalInfoManager.getManager()
				.readTerminalInfoFromXML(written).getSynchroDates().length);
		File ocs = new File(tmp.getRoot(), "OCSfiles/ocs/" + xml[0].getName().replace(".xml", ".ocs"));
		try (InflaterInputStream in = new InflaterInputStream(Files.newInputStream(ocs.toPath()))) {
			assertEquals(written, new String(in.readAllBytes()));
		}
	}
}
