// Stand-in for the connector framework (not the real library): a locale not of the form ll or ll_CC.
package CxCommon.Exceptions;

public class IllegalLocaleException extends Exception {
	public IllegalLocaleException(String message) {
		super(message);
	}
}
