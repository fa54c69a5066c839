package org.gartatro.common.context;

/**
 * What the program knows of where it runs.
 * 
 */
public class ApplicationContext {

	/**
	 * Made once per context, so every caller of getPlateform shares the same Plateform.
	 */
	private Plateform plateform = new Plateform();

	public Plateform getPlateform() {
		return plateform;
	}
}
