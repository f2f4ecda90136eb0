// Stand-in for the licensing library (not the real library): told when a licence changes.
package com.eibus.services.licensing;

public interface LicenseListener {
	void licenseChanged(LicenseEvent event);
}
