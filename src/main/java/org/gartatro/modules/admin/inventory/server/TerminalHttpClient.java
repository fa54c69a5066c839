package org.gartatro.modules.admin.inventory.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.InflaterInputStream;

/**
 * Posts zlib-compressed files to the inventory server.
 * 
 */
public class TerminalHttpClient {

	// Listed by server/start.sh in the server's extra_useragents.
	private static String USER_AGENT = "TerminalInventory_v1.0";

	/**
	 * Posts the compressed file to url.
	 * 
	 * @return the server's reply inflated, or null when the post fails
	 */
	public String sendmethod(String file, String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url)
					.openConnection();
			con.setRequestMethod("POST");
			// The file's bytes are sent as they are, so the file must already be compressed.
			con.setRequestProperty("Content-Type", "application/x-compress");
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(Files.readAllBytes(Paths.get(file)));
			}
			// The reply is inflated as zlib. A reply in another form fails with an IOException,
			// and the method returns null.
			try (InputStream in = new InflaterInputStream(con.getInputStream())) {
				// The reply bytes are decoded with the platform's default charset.
				return new String(in.readAllBytes());
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Posts the compressed prologue file to url.
	 * 
	 * @return the text of the reply's RESPONSE element (SEND, STOP...), or
	 *         null when the post fails
	 */
	public String SendPrologue(String file, String url) {
		String reply = sendmethod(file, url);
		if (reply == null)
			return null;
		// 10 is the length of "<RESPONSE>", so only the text between the two tags is kept.
		return reply.substring(reply.indexOf("<RESPONSE>") + 10, reply
				.indexOf("</RESPONSE>"));
	}
}
