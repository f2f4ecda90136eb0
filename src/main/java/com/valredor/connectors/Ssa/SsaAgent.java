/*
 * Runs the connector agent's lifecycle. agentInit reads the configuration into one
 * SsaAgentProperties object, checks the license, optionally pings the backend bus component,
 * checks the active subscriptions file and starts an SsaEventServer; any failure throws
 * ConnectionFailureException and stops startup. getConnectorBOHandlerForBO gives out a new
 * SsaBOHandler that shares that properties object, so agentInit must run first or handlers receive
 * null. terminate stops the event server if one was started.
 */
package com.valredor.connectors.Ssa;

import com.baan.b3.boi1.BoiException;
import com.baan.b3.boi1.BoiToolkit;
import com.baan.b3.boi1.IBackend;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;
import com.ssaglobal.wbi.subscriptions.SubscriptionsManager;

public class SsaAgent extends CWConnectorAgent {
	// ==== Member Variables ==============
	private SsaAgentProperties agentProperties = null;
	/**
	 * Stays null when AgentBusComponent is empty or agentInit failed before starting it; terminate
	 * depends on that null check.
	 */
	private SsaEventServer eventServer = null;

	// ==== Constructor ===================
	public SsaAgent() {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent()");
	}

	// ==== Connector Framework Callbacks ==============
	public void agentInit() throws ConnectionFailureException,
			PropertyNotSetException {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent.agentInit()");

		SsaUtility.generateAndLogMessage(null, 50001, SsaUtility.INFO);

		// Obtain and display Product Information
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving Product Information...");
		SsaUtility.generateAndLogMessage(null, 50002,
				SsaUtility.INFO, SsaProductInfo.getProductName(),
				SsaProductInfo.getVersionString(), SsaProductInfo
						.getPatchLevelString(), SsaProductInfo
						.getBuildNumberString(), SsaProductInfo
						.getBuildGuid(), SsaProductInfo.getBuildDateString(),
				SsaProductInfo.getBuildUserName(), SsaProductInfo
						.getSourceConfiguration());

		// Obtain the agent properties
		agentProperties = new SsaAgentProperties();

		// Validate the license
		SsaLicenseHandler licenseHandler = new SsaLicenseHandler();
		// The license must be created before isLicenseValid is asked; an invalid license aborts
		// startup before any backend or subscription work.
		licenseHandler.createLicense();
		if (!licenseHandler.isLicenseValid())
			throw new ConnectionFailureException(SsaUtility
					.generateAndLogException(null, -1, 50012, 3));

		// Test the connection with the backend
		if ((agentProperties.backendBusComponent != null)
				&& (!agentProperties.backendBusComponent.equals(""))) {
			// The ping runs only when a backend component is configured and TestBackendConnection
			// is true; otherwise startup goes on without checking the backend.
			if (agentProperties.testBackendConnection) {
				if (!checkERPConnection(agentProperties.backendBusComponent))
					throw new ConnectionFailureException(SsaUtility
							.generateAndLogException(null, -1, 50003, SsaUtility.ERROR));
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1,
						"The connection with the backend is functioning.");
			}
		}

		// Retrieve Active SSA Subscriptions
		boolean activeSubscriptionsEnabled = false;
		// Only a successful call matters here, because the returned value is not kept; any
		// exception aborts startup and puts the stack trace in the logged message.
		if ((agentProperties.activeSubscriptionsFile != null)
				&& (!agentProperties.activeSubscriptionsFile.equals(""))) {
			try {
				SubscriptionsManager
						.getActiveSubscriptions(agentProperties.activeSubscriptionsFile);
				activeSubscriptionsEnabled = true;
			} catch (Exception e) {
				// An error occured with the activeSubscriptionsFile -- exit
				// with error
				throw new ConnectionFailureException(SsaUtility
						.generateAndLogException(null, -1, 50013, SsaUtility.ERROR,
								SsaUtility.stackTraceToString(e)));
			}
		}
		// The flag is set only after getActiveSubscriptions returned normally, so a configured but
		// unreadable file never reaches this point.
		if (activeSubscriptionsEnabled) {
			// The active subscriptions file is in use
			SsaUtility.generateAndLogMessage(null, 50014, SsaUtility.WARNING);
		} else {
			// The active subscriptions file is not in use
			SsaUtility.generateAndLogMessage(null, 50015, SsaUtility.INFO);
		}

		// Wrapping both construction and start means any failure keeps the ready message 50005
		// from being logged and fails agentInit instead.
		try {

			// Start the Event Server
			if ((agentProperties.agentBusComponent != null)
					&& (!agentProperties.agentBusComponent.equals(""))) {
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Starting Event Receiver...");
				eventServer = new SsaEventServer(this, agentProperties);
				eventServer.start();
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Event Receiver Started.");
			}
		} catch (Exception e) {
			throw new ConnectionFailureException(SsaUtility
					.generateAndLogException(null, -1, 50004, SsaUtility.ERROR, SsaUtility
									.stackTraceToString(e)));
		}

		// The agent is ready for use
		SsaUtility.generateAndLogMessage(null, 50005, SsaUtility.INFO);
	}

	/**
	 * Returns true only when ping succeeds and false on BoiException; other runtime exceptions
	 * propagate. The finally block closes the backend on both paths, and is skipped when
	 * createBackend itself threw and left it null.
	 */
	private boolean checkERPConnection(String backendBusComponent) {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent.checkERPConnection()");

		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Testing the backend connection...");

		IBackend backend = null;
		try {
			// ---- Creates the backend
			backend = BoiToolkit.getDefaultToolkit().createBackend(
					backendBusComponent);

			// The returned milliseconds are used only for the trace text.
			long pingResponse = backend.ping();
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1,
					"Received a ping response from bus component '"
							+ backendBusComponent + "' in " + pingResponse
							+ " milliseconds.");
			return true;
		} catch (BoiException e) {
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1,
					"Failed to receive a response from bus component '"
							+ backendBusComponent + "': " + e.toString());
			return false;
		} finally {
			if (backend != null)
				backend.close();
		}
	}

	/**
	 * Never throws: a CWException becomes the returned text "Unknown: " followed by the exception
	 * string.
	 */
	public String getVersion() {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent.getVersion()");

		// Provide the version of this Connector
		try {
			return SsaProductInfo.getVersionString();
		} catch (CWException e) {
			return "Unknown: " + e.toString();
		}
	}

	/**
	 * Creates a new handler on every call; all of them share the same agentProperties instance,
	 * which is null until agentInit has run.
	 */
	public CWConnectorBOHandler getConnectorBOHandlerForBO(String busObjName) {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent.getConnectorBOHandlerForBO()");
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returning BOHandler for BO: "
				+ busObjName + '.');

		return new SsaBOHandler(busObjName, agentProperties);
	}

	/**
	 * Returns -1 on every call, because this agent does no polling.
	 */
	public int pollForEvents() {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent.pollForEvents()");

		// Polling is not supported
		return -1;
	}

	/**
	 * Always returns 0. A failure while stopping is logged as warning 50008 instead of thrown, and
	 * message 50007 is logged only when stop returned normally.
	 */
	public int terminate() {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaAgent.terminate()");

		// Disconnect any previously allocated resources
		SsaUtility.generateAndLogMessage(null, 50006, SsaUtility.INFO);

		try {
			if (eventServer != null) {
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Stopping Event Receiver...");
				eventServer.stop();
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Stopped Event Receiver.");
				SsaUtility.generateAndLogMessage(null, 50007, SsaUtility.INFO);
			}

		} catch (Exception e) {
			SsaUtility.generateAndLogMessage(null, 50008, SsaUtility.WARNING, SsaUtility
							.stackTraceToString(e));
		}

		return 0;
	}
}
