package org.gartatro.common.context;

/**
 * Gives access to the application context shared by the whole program.
 * 
 */
public class ApplicationContextManager {

	/**
	 * Created when the class loads. Every caller of getManager shares this one instance and its
	 * single context.
	 */
	private static ApplicationContextManager manager = new ApplicationContextManager();

	private ApplicationContext context = new ApplicationContext();

	public static ApplicationContextManager getManager() {
		return manager;
	}

	public ApplicationContext getApplicationContext() {
		return context;
	}
}
