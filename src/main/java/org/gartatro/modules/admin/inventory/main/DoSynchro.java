/*
 * Runs a one-shot terminal inventory. main normalizes user.dir, reads the server address from
 * OCSfiles/conf/server.properties or writes a default one, then calls Init and Synchronize and
 * exits. Synchronize builds the terminal XML and merges synchro dates and id from any earlier XML
 * in OCSfiles/xml/. It writes the XML and a compressed .ocs copy, sends a prologue through
 * SendPrologue, and uploads the inventory only when the reply is "SEND". The static serveradd set
 * by main is the host in every URL, so main must run first, or the requests go to 127.0.0.1.
 */
package org.gartatro.modules.admin.inventory.main;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.gartatro.common.context.ApplicationContextManager;
import org.gartatro.common.context.Plateform;
import org.gartatro.modules.admin.inventory.data.SynchroTerminalInfo;
import org.gartatro.modules.admin.inventory.data.TerminalInfo;
import org.gartatro.modules.admin.inventory.server.SynchroTerminalInfoManager;
import org.gartatro.modules.admin.inventory.server.TerminalHttpClient;
import org.gartatro.modules.admin.inventory.terminal.TerminalInfoManager;
import org.gartatro.modules.admin.inventory.util.FileUtils;

/**
 * Proceed the server synchronization
 * 
 */

public final class DoSynchro {
	public String XML_DIR = "/XML/";

	public String BASE_FILE_NAME = "termadmin";

	/**
	 * Tag fragments joined with element names in SendPrologue; for example ST + "QUERY" + ET gives
	 * <QUERY> and SET + "QUERY" + ET gives </QUERY>.
	 */
	private static String ST = "<";
	private static String SET = "</";
	private static String ET = ">";
	private static String serveradd = "127.0.0.1";

	/**
	 * Main Method for OCSToGo No required parameters Return exit *
	 * 
	 * @exception IOException
	 *                if there is a problem to generate the xml or create all
	 *                required files
	 */
	
	public static void main(String[] args) throws IOException {
		Plateform plateform = ApplicationContextManager.getManager()
				.getApplicationContext().getPlateform();
		// The native library is loaded only on the "PPC" platform, and a load failure is printed
		// without stopping the run.
		if (plateform.getOS().equals("PPC")) {

			try {
				System.loadLibrary("ppcsystemapi");
			} catch (Throwable exi) {
				exi.printStackTrace();

			}
		}
		
		// Make user.dir usable as a path prefix
		String userdir = System.getProperty("user.dir");
		System.out.println("user dir = " + userdir);
		// A bare backslash user.dir becomes /OCS/, and any other value not ending in a backslash
		// gets "/" appended, because every later path is user.dir concatenated directly with names
		// such as "OCSfiles/".
		if (userdir.equals("\\")) {
			System.setProperty("user.dir", "/OCS/");
		} else {
			if (!userdir.endsWith("\\")) {

				System.setProperty("user.dir", System
						.getProperty("user.dir") + "/");
			}
		}

		System.out.println("Starting OpenmIS terminal inventory");
		System.out.println("version 1.0");
		File conffolder = new File(System.getProperty("user.dir") + "OCSfiles/"
				+ "conf/");
		// The conf folder must exist before server.properties is written, since FileOutputStream
		// does not create parent directories.
		if (!conffolder.exists()) {
			conffolder.mkdirs();
		}
		File serverpropsfile = new File(System.getProperty("user.dir")
				+ "OCSfiles/" + "conf/server.properties");
		String serveraddress = "127.0.0.1";

		if (serverpropsfile.exists()) {

			serveraddress = ReadServerProps(System.getProperty("user.dir")
					+ "OCSfiles/" + "conf/server.properties");
			serveradd = serveraddress;
		} else {
			System.out.println("Can't read server.properties file");
			serverpropsfile = new File(System.getProperty("user.dir")
					+ "OCSfiles/" + "conf/server.properties");
			if (!serverpropsfile.exists()) {
				serverpropsfile.delete();
				serverpropsfile = new File(System.getProperty("user.dir")
						+ "OCSfiles/" + "conf/server.properties");
			}
			serveradd = serveraddress;
			StringBuffer buff = new StringBuffer();
			buff.append("server.address=" + serveradd);

			FileOutputStream fout = new FileOutputStream(serverpropsfile, false);
			OutputStream xmldestt = new BufferedOutputStream(fout);

			xmldestt.write(buff.toString().getBytes());
			xmldestt.flush();
			xmldestt.close();
			System.out.println("server.properties file created ...");
		}
		System.out.println("Server address set to " + serveradd);
		System.out.println("ip server = " + serveraddress);
		// file creation if needed
		Init();
		Synchronize(serveraddress);
		// Synchronize catches every Throwable, so the process exits with 0 even when the inventory
		// failed.
		System.exit(0);
	}

	/**
	 * Creates WEB-INF/conf/ and an empty misc.properties under user.dir on first run; an existing
	 * file is left as it is.
	 */
	private static void Init() throws IOException {

		File confrep = new File(System.getProperty("user.dir")
				+ "WEB-INF/conf/");
		if (!confrep.exists()) {
			confrep.delete();
			confrep.mkdirs();
		}
		File misc = new File(System.getProperty("user.dir")
				+ "WEB-INF/conf/misc.properties");

		if (!misc.exists()) {
			misc.delete();
			misc = new File(System.getProperty("user.dir")
					+ "WEB-INF/conf/misc.properties");
			misc.createNewFile();

			System.out.println("misc.properties file creation ...");

		}

	}

	/**
	 * Generates the terminal XML, compresses it and sends it to the server
	 * with TerminalHttpClient sendmethod when the prologue asks for it.
	 * Errors are printed, nothing is returned.
	 */
	public static void Synchronize(String serveraddress) throws IOException {
		// Every failure inside, including a null terminal info, is printed by the outer catch, and
		// the method then returns normally.
		try {

			String resultinventory = null;
			TerminalInfo ter = TerminalInfoManager.getManager()
					.getTerminalInfo();
			// A new terminal's ocsid is its machine name, a dash, and the current time formatted
			// as yyyy-MM-dd-HH-mm-ss.
			Date maDateAvecFormat = new Date();
			SimpleDateFormat dateStandard = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			String ocsiddatestd = dateStandard.format(maDateAvecFormat);

			String Filedir = System.getProperty("user.dir") + "OCSfiles/";
			String newocsid = ter.getMachinename() + "-" + ocsiddatestd;

			Date actualdate = new Date();
			// Single-element array with the current time in milliseconds, used as the synchro date
			// list when no earlier XML exists.
			Long dates[] = { actualdate.getTime() };

			// The terminal info is serialized and parsed back so that syncinfo is a
			// SynchroTerminalInfo built from that XML.
			String terminalXml = SynchroTerminalInfoManager.getManager()
					.getTerminalXml(ter, dates);
			SynchroTerminalInfo syncinfo = SynchroTerminalInfoManager
					.getManager().readTerminalInfoFromXML(terminalXml);

			// An earlier XML in OCSfiles/xml/ lets SynchroDateandIDUpdater carry its dates and id
			// forward. Otherwise the fresh dates and newocsid are set. Exceptions are swallowed,
			// leaving syncinfo with whatever the parsed XML held.
			try {
				SynchroTerminalInfo oldXML = SynchroTerminalInfoManager
						.getManager().getOldTerminalInfo(Filedir + "xml/",
								syncinfo);

				if (oldXML != null) {
					syncinfo = SynchroTerminalInfoManager.getManager()
							.SynchroDateandIDUpdater(oldXML, syncinfo);
				} else {
					syncinfo.setSynchroDates(dates);
					syncinfo.setOcsid(newocsid);
				}
			} catch (Exception e) {
			}
			
			// The device uid is set after the merge so it always comes from the current terminal,
			// and the XML is then rebuilt with the merged dates.
			syncinfo.setDeviceuid(ter.getDeviceuid());
			terminalXml = SynchroTerminalInfoManager.getManager().getTerminalXml(syncinfo, syncinfo.getSynchroDates());
			// The ocsid names both the .xml and .ocs files and is sent as DEVICEID in the
			// prologue.
			String Filename = syncinfo.getOcsid();
			byte[] xmldata = terminalXml.getBytes();

			File filefolder = new File(Filedir);
			if (!filefolder.exists()) {
				filefolder.mkdirs();

			}
			String xmlfilefolderstring = Filedir + "xml/";
			File xmlfilefolder = new File(xmlfilefolderstring);
			if (!xmlfilefolder.exists()) {
				xmlfilefolder.mkdirs();
			}
			String ocsfilefolderstring = Filedir + "ocs/";
			File ocsfilefolder = new File(ocsfilefolderstring);
			if (!ocsfilefolder.exists()) {
				ocsfilefolder.mkdirs();
			}

			String xmlfilename = Filename + ".xml";
			File xmlfile = new File(xmlfilefolderstring + xmlfilename);

			if (!xmlfile.exists()) {
				xmlfile.delete();
				xmlfile = new File(xmlfilefolderstring + xmlfilename);
			}

			// With false, an earlier file of the same name is overwritten, and finally closes the
			// stream even if the write throws.
			FileOutputStream fout = new FileOutputStream(xmlfile, false);
			OutputStream xmldest = new BufferedOutputStream(fout);

			try {
				xmldest.write(xmldata);
			} finally {
				xmldest.flush();
				xmldest.close();

			}
			String ocsfilename = Filename + ".ocs";
			File ocsfile = new File(ocsfilefolderstring + ocsfilename);
			if (!ocsfile.exists()) {
				ocsfile.delete();
				ocsfile = new File(ocsfilefolderstring + ocsfilename);
			}
			// The compressed .ocs copy is the file uploaded to the server.
			FileUtils.compress(xmlfile, ocsfile);

			TerminalHttpClient Http = new TerminalHttpClient();
			// The prologue reply decides the upload: null means failure and "STOP" means no
			// inventory wanted. Only "SEND" posts the .ocs file, and any other reply sends
			// nothing.
			String resultprologue = SendPrologue(Filename);
			if (resultprologue == null) {
				System.out.println("Probleme lors du prologue / Prolog problems");

			} else if (resultprologue.equals("STOP")) {
				System.out.println("Inventaire non requis par le serveur...\n Inventory not required by server...");
			} else if (resultprologue.equals("SEND")) {

				resultinventory = Http.sendmethod(ocsfilefolderstring + ocsfilename, "http://" + serveradd + "/ocsinventory/");

			}

			// resultinventory stays null unless sendmethod ran and returned a value, so this
			// message also prints after a "STOP" or failed prologue.
			if (resultinventory == null) {
				System.out.println("Inventaire cree...\nInventory created...");
				System.out.println("Probleme de connexion serveur\nVerifie la connexion\n Server connection problem...\nCheck if the server is online... ");
			}
		} catch (Throwable exi) {
			exi.printStackTrace();
		}
	}

	/**
	 * Returns the server address read from the first line of the given
	 * properties file, or an empty string if it cannot be read.
	 */

	public static String ReadServerProps(String filename) {
		// Only the first line is read. Without '=', indexOf gives -1 and the whole line is kept.
		// An empty file makes ligne null, and the resulting exception is caught so "" is returned.
		String ServerAddress = "";
		try {
			InputStream ips = new FileInputStream(filename);

			InputStreamReader ipsr = new InputStreamReader(ips);

			BufferedReader br = new BufferedReader(ipsr);

			String ligne = br.readLine();
			br.close();
			
			int index = ligne.indexOf("=");
			ServerAddress = ligne.substring(index + 1, ligne.length());
		} catch (Exception e) {

		}
		return ServerAddress.trim();
	}

	// Sending the Prologue

	public static String SendPrologue(String Filename) {
		// Writes a PROLOG request carrying Filename as DEVICEID to OCSfiles/PROLOG/prolog.xml,
		// compresses it to prolog.ocs and posts it to serveradd. It returns the server reply, or
		// null if compressing or sending throws.
		String prologfolder = System.getProperty("user.dir") + "OCSfiles"
				+ "/PROLOG/";
		File prologfilefolder = new File(prologfolder);
		if (!prologfilefolder.exists()) {
			prologfilefolder.mkdirs();
		}
		File prologfile = new File(prologfolder + "prolog.xml");
		String result = null;
		if (!prologfile.exists()) {
			prologfile.delete();
			prologfile = new File(prologfolder + "prolog.xml");
		}

		// Produces the XML declaration and DOCTYPE, then <REQUEST>, <QUERY>PROLOG</QUERY>,
		// <DEVICEID>Filename</DEVICEID> and </REQUEST>, each on its own line.
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n"
				+ "<!DOCTYPE REQUEST>\r\n");
		buff.append(ST + "REQUEST" + ET + "\n");
		buff.append(ST + "QUERY" + ET);
		buff.append("PROLOG");
		buff.append(SET + "QUERY" + ET + "\n");
		buff.append(ST + "DEVICEID" + ET);
		buff.append(Filename);
		buff.append(SET + "DEVICEID" + ET + "\n");
		buff.append(SET + "REQUEST" + ET + "\n");
		TerminalHttpClient Http = new TerminalHttpClient();

		try {
			FileOutputStream foutt = new FileOutputStream(prologfile, false);
			OutputStream xmldestt = new BufferedOutputStream(foutt);

			// A write failure is ignored, so compression then works on whatever prolog.xml already
			// holds.
			xmldestt.write(buff.toString().getBytes());
			xmldestt.flush();
			xmldestt.close();

		} catch (Exception e) {

		}

		File prologocs = new File(prologfolder + "prolog.ocs");
		if (!prologocs.exists()) {
			prologocs.delete();
			prologocs = new File(prologfolder + "prolog.ocs");
		}
		try {
			FileUtils.compress(prologfile, prologocs);
			result = Http.SendPrologue(prologocs.getPath(), "http://" + serveradd
					+ "/ocsinventory/");

		} catch (Exception e) {
			System.out.println(e);
		}

		return result;
	}
}
