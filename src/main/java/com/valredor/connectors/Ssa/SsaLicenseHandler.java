package com.valredor.connectors.Ssa;

import com.eibus.services.licensing.ILicense;
import com.eibus.services.licensing.LicenseEvent;
import com.eibus.services.licensing.LicenseException;
import com.eibus.services.licensing.LicenseFactory;
import com.eibus.services.licensing.LicenseListener;

/**
 * Handler for tracking the current license status. Once a license expires or becomes invalid, no further action can be
 * taken by the connector.
 * 
 */
public final class SsaLicenseHandler implements LicenseListener {

    /** The current license. */
    private ILicense iLic     = null;

    /** Whether the license is currently valid. */
    private boolean  m_validLicense = false;


    /**
     * Constructor for <code>LicenseHandler</code> do nothing.
     */
    public SsaLicenseHandler() {
    }


    /**
     * Create the license.
     */
    public void createLicense() {
        SsaUtility.trace(1, "SsaLicenseHandler.createLicense()");
        try {
            // Get handle to the license
            SsaUtility.generateAndLogMessage(null, 51001, 1);
            // Any LicenseException from here on leaves the handler without a license and marked
            // invalid.
            iLic = LicenseFactory.createServerLicense(7070, "Connector for WBI");

            // A negative days-left count means the license has expired. This is raised as a
            // LicenseException so that it takes the same failure path as a license that could not
            // be obtained.
            if (iLic.getDaysLeft() < 0) {
                SsaUtility.generateAndLogMessage(null, 51002, 3, iLic.getMessage());
                throw new LicenseException(iLic.getMessage());
            }

            // Add this handler as a LicenseListener
            SsaUtility.generateAndLogMessage(null, 51003, 1, iLic.getHostName(), iLic.getFormattedExpirationDate());
            // The listener is registered only after the expiry check, so an expired license never
            // reports changes to this handler.
            iLic.addLicenseListener(this);

            // We were able to get the license and it hasn't expired
            // so continue past this point with a valid OK license
            m_validLicense = true;
        } catch (LicenseException lex) {
            SsaUtility.generateAndLogMessage(null, 51004, 3, lex.toString());
            // We were unable to obtain a license or it expired. we
            // can't proceed past this point.
            iLic = null;
            m_validLicense = false;
        }
    }


    /**
     * Determine if the license is currently valid or not.
     * 
     * @return boolean True if it is valid, false if it is not.
     */
    public boolean isLicenseValid() {
        // Besides returning the flag, every call writes log messages, at a warning level when the
        // license is invalid.
        SsaUtility.trace(1, "SsaLicenseHandler.isLicenseValid()");
        SsaUtility.generateAndLogMessage(null, 51006, 1);
        if (m_validLicense) {
            SsaUtility.generateAndLogMessage(null, 51007, 1);
        } else {
            SsaUtility.generateAndLogMessage(null, 51008, 2);
        }
        return m_validLicense;
    }


    /**
     * Release the license.
     */
    public void releaseLicense() {
        SsaUtility.trace(1, "SsaLicenseHandler.releaseLicense()");
        // The null check makes repeated release calls harmless. It also covers a license whose
        // creation failed.
        if (iLic != null) {
            SsaUtility.trace(1, "Releasing License...");
            iLic.release();
            iLic = null;
            SsaUtility.trace(1, "License Released.");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.eibus.services.licensing.LicenseListener#licenseChanged(com.eibus.services.licensing.LicenseEvent)
     */
    public void licenseChanged(LicenseEvent event) {
        SsaUtility.trace(1, "SsaLicenseHandler.licenseChanged()");
        ILicense license = event.getLicense();
        int reason = event.getReason();
        event.getMessage();

        // Only reasons 1, 2 and 4 change state. Any other reason leaves both the stored license
        // and the validity flag as they were.
        switch (reason) {
            case 1: { // The license has expired.
                SsaUtility.generateAndLogMessage(null, 51005, 2, "License Expired");
                // The stored license is replaced by the one carried in the event, so a later
                // release acts on that one.
                iLic = license;
                m_validLicense = false;
                break;
            }
            case 2: { // The license has been extended.
                SsaUtility.generateAndLogMessage(null, 51005, 1, "License Extended");
                iLic = license;
                m_validLicense = true;
                break;
            }
            case 4: { // Confirm error.
                SsaUtility.generateAndLogMessage(null, 51005, 2, "Confirm Error");
                iLic = license;
                m_validLicense = false;
                break;
            }
        }
    }
}
