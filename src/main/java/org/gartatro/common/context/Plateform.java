package org.gartatro.common.context;

/**
 * The operating system the program runs on.
 * 
 */
public class Plateform {

	/**
	 * @return "PPC" on Windows CE, the JVM's os.name otherwise.
	 */
	public String getOS() {
		String os = System.getProperty("os.name");
		// Windows CE is reported as PPC. Any other name passes through unchanged.
		return os.equals("Windows CE") ? "PPC" : os;
	}
}
