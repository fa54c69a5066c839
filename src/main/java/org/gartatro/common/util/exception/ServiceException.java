package org.gartatro.common.util.exception;

/**
 * A service, such as a terminal info plug-in, failed.
 * 
 */
public class ServiceException extends Exception {
}
