package org.gartatro.modules.admin.inventory.server;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.gartatro.modules.admin.inventory.data.SynchroTerminalInfo;
import org.gartatro.modules.admin.inventory.data.TerminalInfo;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a terminal's inventory XML, reads it back, and keeps its id and
 * synchro dates across synchronizations.
 * 
 */
public class SynchroTerminalInfoManager {

	private static String ST = "<";
	private static String SET = "</";
	private static String ET = ">";

	/**
	 * Created when the class loads. BASE_USER_XML_DIR belongs to this instance, so a change made
	 * through getManager is seen by every caller.
	 */
	private static SynchroTerminalInfoManager manager = new SynchroTerminalInfoManager();

	/** Base folder of the terminal XML files that the plug-ins send. */
	public String BASE_USER_XML_DIR = System.getProperty("user.dir")
			+ "/files/";

	public static SynchroTerminalInfoManager getManager() {
		return manager;
	}

	/**
	 * @return the inventory XML as the server takes it, with the ocsid as
	 *         DEVICEID when info is a SynchroTerminalInfo that has one
	 */
	public String getTerminalXml(TerminalInfo info, Long[] dates) {
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n"
				+ "<!DOCTYPE REQUEST>\r\n");
		buff.append(ST + "REQUEST" + ET + "\n");
		buff.append(ST + "QUERY" + ET + "INVENTORY" + SET + "QUERY" + ET + "\n");
		// DEVICEID is written only when there is an ocsid. Without it, readTerminalInfoFromXML
		// leaves ocsid null.
		if (info instanceof SynchroTerminalInfo
				&& ((SynchroTerminalInfo) info).getOcsid() != null) {
			buff.append(ST + "DEVICEID" + ET);
			buff.append(((SynchroTerminalInfo) info).getOcsid());
			buff.append(SET + "DEVICEID" + ET + "\n");
		}
		buff.append(ST + "CONTENT" + ET + ST + "HARDWARE" + ET + "\n");
		// A null name or uid is written as the text "null" and reads back as that text, not as
		// null.
		buff.append(ST + "NAME" + ET + info.getMachinename() + SET + "NAME" + ET + "\n");
		buff.append(ST + "UUID" + ET + info.getDeviceuid() + SET + "UUID" + ET + "\n");
		// Bit mask of the sections sent: 1 is HARDWARE.
		buff.append(ST + "CHECKSUM" + ET + "1" + SET + "CHECKSUM" + ET + "\n");
		buff.append(SET + "HARDWARE" + ET + SET + "CONTENT" + ET + "\n");
		buff.append(ST + "SYNCHRODATES" + ET + "\n");
		// dates must not be null. An empty array writes an empty SYNCHRODATES, and the dates are
		// written in array order.
		for (int i = 0; i < dates.length; i++) {
			buff.append(ST + "DATE" + ET + dates[i] + SET + "DATE" + ET + "\n");
		}
		buff.append(SET + "SYNCHRODATES" + ET + "\n");
		buff.append(SET + "REQUEST" + ET + "\n");
		return buff.toString();
	}

	/**
	 * Reads an XML written by getTerminalXml.
	 */
	public SynchroTerminalInfo readTerminalInfoFromXML(String xml)
			throws XmlPullParserException, IOException {
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader(xml));
		String name = null, deviceuid = null, ocsid = null;
		List<Long> dates = new ArrayList<Long>();
		// Only start tags are looked at. Other tags, such as REQUEST or CHECKSUM, are skipped, and
		// a repeated NAME, UUID or DEVICEID keeps its last value.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String tag = parser.getName();
			if (tag.equals("NAME"))
				name = parser.nextText();
			else if (tag.equals("UUID"))
				deviceuid = parser.nextText();
			else if (tag.equals("DEVICEID"))
				ocsid = parser.nextText();
			else if (tag.equals("DATE"))
				dates.add(Long.valueOf(parser.nextText()));
		}
		// A missing NAME or UUID leaves that field null.
		SynchroTerminalInfo info = new SynchroTerminalInfo(name, deviceuid);
		info.setOcsid(ocsid);
		info.setSynchroDates(dates.toArray(new Long[0]));
		return info;
	}

	/**
	 * @return the info of the XML file in folder that has info's machine
	 *         name, or null where there is none (or no folder)
	 */
	public SynchroTerminalInfo getOldTerminalInfo(String folder,
			SynchroTerminalInfo info) throws XmlPullParserException,
			IOException {
		// listFiles gives null when folder is not a directory or cannot be read.
		File[] files = new File(folder).listFiles();
		if (files == null)
			return null;
		// Every file is parsed in the order listFiles gives, and that order is unspecified. The
		// first file whose name matches wins.
		for (int i = 0; i < files.length; i++) {
			SynchroTerminalInfo old = readTerminalInfoFromXML(new String(Files
					.readAllBytes(files[i].toPath())));
			// info's machine name must not be null. An old file without NAME never matches.
			if (info.getMachinename().equals(old.getMachinename()))
				return old;
		}
		return null;
	}

	/**
	 * @return current, carrying old's ocsid, with old's synchro dates
	 *         followed by its own
	 */
	public SynchroTerminalInfo SynchroDateandIDUpdater(SynchroTerminalInfo old,
			SynchroTerminalInfo current) {
		// old's ocsid replaces current's, even when old's is null. current itself is changed and
		// returned.
		current.setOcsid(old.getOcsid());
		// Both date arrays must be set. For example, old {1, 2} and current {3} give {1, 2, 3}.
		current.setSynchroDates(Stream.concat(
				Arrays.stream(old.getSynchroDates()),
				Arrays.stream(current.getSynchroDates())).toArray(Long[]::new));
		return current;
	}
}
