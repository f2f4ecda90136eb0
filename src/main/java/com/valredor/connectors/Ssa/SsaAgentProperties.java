package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;

/**
 * This class retrieves and encapsulates all of the agent generic properties.
 */
public class SsaAgentProperties {

	/**
	 * Boolean flags default to false and become true only when the property reads "true" ignoring
	 * case and surrounding blanks.
	 */
	boolean duplicateEventElimination = false;
	String userName = null;
	String password = null;
	boolean testBackendConnection = false;
	String businessObjectNamePrefix = null;
	String backendBusComponent = null;
	String agentBusComponent = null;
	boolean backendTransactionSupport = false;
	boolean logByTransaction = false;
	String transactionLogFolder = null;
	String activeSubscriptionsFile = null;

	/**
	 * Retrieve and initialize all of the agent properties.
	 * 
	 * @throws PropertyNotSetException
	 *             if at least one of the required configuration properties is
	 *             not set.
	 * 
	 * @see com.valredor.cwconnectorapi.exceptions.PropertyNotSetException
	 */
	public SsaAgentProperties() throws PropertyNotSetException {
		// trace
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgentProperties()");

		// Every property is read in the constructor, so a missing required one aborts construction
		// with PropertyNotSetException.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving Configuration Properties...");

		String duplicateEventEliminationAsString = getConfigPropertyValue(
				"DuplicateEventElimination", false);
		userName = getConfigPropertyValue("UserName", false);
		password = getConfigPropertyValue("Password", false);

		String testBackendConnectionAsString = getConfigPropertyValue(
				"TestBackendConnection", true);

		agentBusComponent = getConfigPropertyValue(
				"AgentBusComponent", false);

		backendBusComponent = getConfigPropertyValue(
				"BackendBusComponent", false);

		// The value is discarded; the call only enforces that DataHandlerMetaObjectName is set.
		getConfigPropertyValue("DataHandlerMetaObjectName", true);

		businessObjectNamePrefix = getConfigPropertyValue(
				"BusinessObjectNamePrefix", false);

		String backendTransactionSupportAsString = getConfigPropertyValue(
				"BackendTransactionSupport", true);

		String logByTransactionAsString = getConfigPropertyValue(
				"LogByTransaction", true);

		transactionLogFolder = getConfigPropertyValue(
				"TransactionLogFolder", false);

		activeSubscriptionsFile = getConfigPropertyValue(
				"ActiveSubscriptionsFile", false);

		// Optional properties may be null, hence the null checks before trimming; e.g. " TRUE "
		// yields true, "yes" yields false.
		if (duplicateEventEliminationAsString != null)
			duplicateEventElimination = duplicateEventEliminationAsString
					.trim().equalsIgnoreCase("true");
		if (testBackendConnectionAsString != null)
			testBackendConnection = testBackendConnectionAsString.trim()
					.equalsIgnoreCase("true");
		if (backendTransactionSupportAsString != null)
			backendTransactionSupport = backendTransactionSupportAsString
			.trim().equalsIgnoreCase("true");
		if (logByTransactionAsString != null)
			logByTransaction = logByTransactionAsString.trim()
			.equalsIgnoreCase("true");

		SsaUtility
		.trace(SsaUtility.TRACE_LEVEL_1,
				"All needed configuration properties where successfully retrieved.");
	}

	/**
	 * Retrieve the value of a specified configuration property. If the property
	 * is not set, handle the error appropriately; if the property is required
	 * then throw an exception, else log a warning and continue processing.
	 * <p>
	 * Note: The returned value is NOT trimmed; make sure to trim as needed!
	 * 
	 * @param propertyName
	 *            The name of the configuration property.
	 * @param required
	 *            The bit determining whether the property is required or not.
	 * 
	 * @throws PropertyNotSetException
	 *             if a property is required, but not set.
	 * 
	 * @return The value of the property as a string.
	 * 
	 * @see com.valredor.cwconnectorapi.exceptions.PropertyNotSetException
	 */
	private String getConfigPropertyValue(String propertyName, boolean required)
	throws PropertyNotSetException {
		// Blank counts as unset, but the untrimmed value, which may be null or whitespace, is
		// still returned for optional properties.
		String retVal = CWConnectorUtil.getConfigProp(propertyName);

		// trace, with the password masked
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Config Property Name: '" + propertyName
				+ "' Value: '" + (propertyName.equals("Password") ? "********" : retVal) + "'");

		// check required
		if (retVal == null || retVal.trim().equals("")) {
			if (required) {
				String msgStr = SsaUtility.generateAndLogMessage(null, 50101,
						SsaUtility.FATAL, propertyName,
						"PropertyNotSetException");

				CWConnectorExceptionObject bObj = new CWConnectorExceptionObject();
				bObj.setMsg(msgStr);
				bObj.setStatus(-1);
				throw new PropertyNotSetException(bObj);
			}
			// Reached only for optional properties, so a missing value logs a warning and is
			// returned as is.
			SsaUtility.generateAndLogMessage(null, 50102,
					SsaUtility.ERROR, propertyName,
					"PropertyNotSetException");
		}

		return retVal;
	}
}
