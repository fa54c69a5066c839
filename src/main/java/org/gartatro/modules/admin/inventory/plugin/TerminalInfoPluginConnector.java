package org.gartatro.modules.admin.inventory.plugin;

import java.io.IOException;

import org.gartatro.common.util.exception.ServiceException;
import org.gartatro.modules.admin.inventory.data.SynchroTerminalInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A plug-in that sends a stored terminal info XML somewhere.
 * 
 */
public interface TerminalInfoPluginConnector {

	/**
	 * info is the terminal that the stored file named by filename describes. In the tests,
	 * filename is given without its .xml extension.
	 */
	public void SendSynchroTerminalInfo(SynchroTerminalInfo info,
			String filename) throws ServiceException, IOException,
			XmlPullParserException;
}
