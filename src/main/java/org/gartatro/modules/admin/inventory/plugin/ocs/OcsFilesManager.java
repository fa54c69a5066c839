/*
 * Uploads an existing terminal XML file to an OCS Inventory server as a plugin connector. The
 * constructor creates <base>/files/OCS/, and SendSynchroTerminalInfo compresses <filename>.xml
 * into <filename>.ocs and posts it to OCS_SERVER_ADDRESS, printing the reply. Both settings are
 * static, so their setters affect every instance. Sending takes its directories from
 * SynchroTerminalInfoManager's BASE_USER_XML_DIR rather than from the constructor argument.
 */
package org.gartatro.modules.admin.inventory.plugin.ocs;

import java.io.File;
import java.io.IOException;

import org.gartatro.common.util.exception.ServiceException;
import org.gartatro.modules.admin.inventory.data.SynchroTerminalInfo;
import org.gartatro.modules.admin.inventory.plugin.TerminalInfoPluginConnector;
import org.gartatro.modules.admin.inventory.server.SynchroTerminalInfoManager;
import org.gartatro.modules.admin.inventory.server.TerminalHttpClient;
import org.gartatro.modules.admin.inventory.util.FileUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Compresses terminal info xml files and sends them to an OCS Inventory
 * server.
 * 
 */
public class OcsFilesManager implements TerminalInfoPluginConnector {

	public static String OCS_DIR = "OCS/";
	public String BASE_USER_XML_DIR;

	/**
	 * Full upload URL passed to sendmethod; it is replaced through setOCS_SERVER_ADDRESS.
	 */
	public static String OCS_SERVER_ADDRESS = "http://192.168.0.XX/ocsinventory/";

	/**
	 * Creates the OCS files directory under the given base directory.
	 * 
	 * @param baseDirectory
	 */
	public OcsFilesManager(String baseDirectory) {
		this.BASE_USER_XML_DIR = baseDirectory;

		File dir = new File(this.BASE_USER_XML_DIR + "/files/" + OCS_DIR);
		if (!dir.exists())
			dir.mkdirs();
	}

	public void SendSynchroTerminalInfo(SynchroTerminalInfo info,
			String filename) throws ServiceException, IOException,
			XmlPullParserException {

		// The XML must already exist at <manager base>XML/<filename>.xml. The .ocs is written to
		// <manager base>OCS/, which the constructor created only if the manager base equals
		// baseDirectory + "/files/". Compression and send exceptions propagate to the caller.
		String ocsfilediradd = SynchroTerminalInfoManager.getManager().BASE_USER_XML_DIR
				+ OCS_DIR;
		String xmlfilediradd = SynchroTerminalInfoManager.getManager().BASE_USER_XML_DIR
				+ "XML/";

		String xmlfilename = filename + ".xml";
		String ocsfilename = filename + ".ocs";

		File ocsfile = new File(ocsfilediradd + ocsfilename);
		File xmlfile = new File(xmlfilediradd + xmlfilename);
		FileUtils.compress(xmlfile, ocsfile);
		TerminalHttpClient Http = new TerminalHttpClient();
		String result = Http.sendmethod(ocsfilediradd + ocsfilename,
				OCS_SERVER_ADDRESS);
		System.out.println(result);

	}

	/**
	 * @return Returns the OCS_SERVER_ADDRESS.
	 */
	public static String getOCS_SERVER_ADDRESS() {
		return OCS_SERVER_ADDRESS;
	}

	/**
	 * @param ocs_server_address
	 *            The OCS_SERVER_ADDRESS to set.
	 */
	public static void setOCS_SERVER_ADDRESS(String ocs_server_address) {
		OCS_SERVER_ADDRESS = ocs_server_address;
	}

	/**
	 * @return Returns the OCS_DIR.
	 */
	public static String getOCS_DIR() {
		return OCS_DIR;
	}

	/**
	 * @param ocs_dir
	 *            The OCS_DIR to set.
	 */
	public static void setOCS_DIR(String ocs_dir) {
		// Later sends use the new name, but the folder the constructor created keeps the old one.
		OCS_DIR = ocs_dir;
	}

}
