// Stand-in for the licensing library (not the real library): a licence that cannot be had.
package com.eibus.services.licensing;

public class LicenseException extends Exception {
	public LicenseException(String message) {
		super(message);
	}
}
