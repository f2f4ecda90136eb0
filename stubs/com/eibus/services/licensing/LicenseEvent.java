// Stand-in for the licensing library (not the real library): a change of a licence and its reason.
package com.eibus.services.licensing;

public class LicenseEvent {
	private final ILicense license;
	private final int reason;
	private final String message;

	public LicenseEvent(ILicense license, int reason, String message) {
		this.license = license;
		this.reason = reason;
		this.message = message;
	}

	public ILicense getLicense() {
		return license;
	}

	public int getReason() {
		return reason;
	}

	public String getMessage() {
		return message;
	}
}
