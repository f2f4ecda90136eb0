// Stand-in for the ERP's BDE event receiver (not the real library). Starting it asks the licence server for
// the event server's licence, which the licensing stand-in always refuses.
package com.ssaglobal.bdeserver.xml;

import com.eibus.services.licensing.LicenseException;
import com.eibus.services.licensing.LicenseFactory;

public class ElementReceiver {
	private final IElementListener listener;
	private final String busComponent;
	private int licenseId = 0;
	private String licenseServerName = null;
	private boolean started = false;

	public ElementReceiver(IElementListener listener, String busComponent) {
		this.listener = listener;
		this.busComponent = busComponent;
	}

	public void setLicenseId(int licenseId, boolean flag) {
		this.licenseId = licenseId;
	}

	public void setLicenseServerName(String licenseServerName) {
		this.licenseServerName = licenseServerName;
	}

	public void start() {
		try {
			LicenseFactory.createServerLicense(licenseId, licenseServerName);
		} catch (LicenseException e) {
			throw new IllegalStateException("The event receiver on " + busComponent + " for " + listener
					+ " cannot start: " + e.getMessage(), e);
		}
		started = true;
	}

	public void stop() {
		if (started) {
			started = false;
			System.out.println("The event receiver on " + busComponent + " stopped.");
		}
	}
}
