// Stand-in for the licensing library (not the real library). There is no licence server here, so every
// request for a licence is refused; nothing makes it accept.
package com.eibus.services.licensing;

public final class LicenseFactory {
	private LicenseFactory() {
	}

	/** Asks the licence server at port (or for the licence id) for the named licence. */
	public static ILicense createServerLicense(int port, String name) throws LicenseException {
		throw new LicenseException("The licence server refused the licence for '" + name + "'.");
	}
}
