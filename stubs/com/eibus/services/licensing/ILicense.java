// Stand-in for the licensing library (not the real library): a licence handed out by the licence server.
package com.eibus.services.licensing;

public interface ILicense {
	int getDaysLeft();

	String getMessage();

	String getHostName();

	String getFormattedExpirationDate();

	void addLicenseListener(LicenseListener listener);

	void release();
}
