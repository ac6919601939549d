/*
 * Checked exception with no fields or methods beyond its serial version ID.
 */
package mr.MarchasBtt.utils;

public class ConnectivityException extends Exception {

	private static final long serialVersionUID = 3948945891449427816L;
}
