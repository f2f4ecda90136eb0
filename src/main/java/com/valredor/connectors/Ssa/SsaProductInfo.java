/*
 * Reads build and product details from the classpath resource version.txt and hands each one out
 * by key through package-level getters. Every getter goes through getProperty, which loads the
 * resource into the shared static Properties on first use and reuses it afterwards. A key absent
 * from the resource yields a fixed placeholder text instead of null. An unreadable or absent
 * resource surfaces as ConnectionFailureException.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;

import java.io.InputStream;
import java.util.Properties;

final class SsaProductInfo {

    /**
     * The leading slash makes getResourceAsStream resolve the name from the classpath root rather
     * than relative to this class's package.
     */
    private static final String VERSION_PROPERTIES_RES_NAME = "/version.txt";
    /**
     * Stays null until loadProperties succeeds; getProperty treats null as the signal to load.
     */
    private static Properties m_properties = null;

    // properties
    private static final String PROP_PRODUCT_NAME = "ProductName";
    private static final String PROP_VERSION = "Version";
    private static final String PROP_PATCH_LEVEL = "PatchLevel";
    private static final String PROP_BUILD_NR = "BuildNumber";
    private static final String PROP_BUILD_GUID = "BuildGUID";
    private static final String PROP_BUILD_DATE = "BuildDate";
    private static final String PROP_BUILD_USER = "BuildUser";
    private static final String PROP_SRC_CONFIG = "ConfigSpec";

    private static final String PROPERTY_NOT_SET = "Property not set";

    private static void loadProperties() throws ConnectionFailureException {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaProductInfo.loadProperties()" );
        InputStream ris = null;
        ris = SsaProductInfo.class.getResourceAsStream(VERSION_PROPERTIES_RES_NAME);
        // A missing resource is only traced here. The null stream then makes Properties.load throw
        // NullPointerException, which the catch below turns into ConnectionFailureException.
        if (ris == null) {
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaProductInfo.loadProperties()" + " Missing Properties File: " + VERSION_PROPERTIES_RES_NAME + ".  Check classpath in start.bat." );
        }
        // Try-with-resources closes the stream once loading ends and skips closing when the
        // resource is null.
        try (InputStream in = ris) {
            // Assigned only after a complete load, so a failed load is retried by the next call.
            Properties properties = new Properties();
            properties.load(in);
            m_properties = properties;
        } catch (Exception ex) {
            throw new ConnectionFailureException( SsaUtility.generateAndLogException(null, -1, 50201, SsaUtility.ERROR,
                                                                                                SsaUtility.stackTraceToString(ex)) );
        }
        
    }
    static String getProductName() throws ConnectionFailureException, PropertyNotSetException {
        return getProperty(PROP_PRODUCT_NAME);
    }

    static String getVersionString() throws ConnectionFailureException, PropertyNotSetException {
        return getProperty(PROP_VERSION);
    }

    static String getPatchLevelString() throws ConnectionFailureException, PropertyNotSetException  {
        return getProperty(PROP_PATCH_LEVEL);
    }

    static String getBuildNumberString() throws ConnectionFailureException, PropertyNotSetException  {
        return getProperty(PROP_BUILD_NR);
    }

    static String getBuildGuid() throws ConnectionFailureException, PropertyNotSetException {
        return getProperty(PROP_BUILD_GUID);
    }

    static String getBuildDateString() throws ConnectionFailureException, PropertyNotSetException  {
        return getProperty(PROP_BUILD_DATE);
    }

    static String getBuildUserName() throws ConnectionFailureException, PropertyNotSetException  {
        return getProperty(PROP_BUILD_USER);
    }

    static String getSourceConfiguration() throws ConnectionFailureException, PropertyNotSetException  {
        return getProperty(PROP_SRC_CONFIG);
    }

    /**
     * Example: getVersionString() on a resource without a Version line returns the placeholder
     * text, not null.
     */
    private static String getProperty(String name) throws ConnectionFailureException, PropertyNotSetException {
        if (m_properties == null) {
            loadProperties();
        }
        String val = m_properties.getProperty(name);
        if (val == null) {
            val = PROPERTY_NOT_SET;
        }
        return val;
    }
}
