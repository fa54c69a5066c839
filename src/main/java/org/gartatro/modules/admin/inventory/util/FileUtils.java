package org.gartatro.modules.admin.inventory.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

public class FileUtils {

	/**
	 * Writes in, zlib-compressed, to out: the form the inventory server
	 * inflates.
	 */
	public static void compress(File in, File out) throws IOException {
		// The whole file is read into memory. out is created or overwritten, and closing the
		// stream finishes the zlib data.
		byte[] data = Files.readAllBytes(in.toPath());
		try (OutputStream zout = new DeflaterOutputStream(new FileOutputStream(out))) {
			zout.write(data);
		}
	}
}
