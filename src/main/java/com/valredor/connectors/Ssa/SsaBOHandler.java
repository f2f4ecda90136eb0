package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dispatches each verb to a BDE or XML handler by the BO's "type" application text, optionally
 * logging the transaction to its own file.
 */
public class SsaBOHandler extends CWConnectorBOHandler {

	// ==== Member Variables ==============
	private SsaAgentProperties agentProperties = null;

	// ==== Constructor ===================
	public SsaBOHandler(String busObjName, SsaAgentProperties agentProperties) {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBOHandler()");

		// Setting the name of the corresponding BODC
		setName(busObjName);

		// Saving agent properties
		this.agentProperties = agentProperties;
	}

	// ==== Connector Framework Callbacks ==============
	public int doVerbFor(CWConnectorBusObj busObj)
	throws VerbProcessingFailedException, ConnectionFailureException {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBOHandler.doVerbFor()");

		// Create transaction log file name and stream
		String logFileName = null;
		PrintWriter logWriter = null;
		// Failing to open the log file only warns; processing continues with a null logWriter.
		try {
			if (agentProperties.logByTransaction) {
				if ((agentProperties.transactionLogFolder != null)
						&& (!agentProperties.transactionLogFolder.equals(""))) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd_HH-mm-ss-SSS");
					// Millisecond timestamp plus BO name keeps file names distinct, e.g.
					// "2024-01-02_03-04-05-678_Order.log".
					String transactionTime = format.format(new Date());
					logFileName = agentProperties.transactionLogFolder
					+ File.separator + transactionTime + "_"
					+ getName() + ".log";
					FileWriter fileStream = new FileWriter(logFileName);
					logWriter = new PrintWriter(
							new BufferedWriter(fileStream));
				}
			}
		} catch (IOException e) {
			SsaUtility.generateAndLogMessage(null, 50301,
					SsaUtility.WARNING, SsaUtility
					.stackTraceToString(e));
		}
		SsaUtility.generateAndLogMessage(logWriter, 50302, SsaUtility.INFO);

		// Do handle the verb.
		try {
			// Make sure that the business object is valid
			SsaUtility
			.trace(SsaUtility.TRACE_LEVEL_1,
					"Making sure the incoming business object is not null...");
			if (busObj == null) {
				throw new VerbProcessingFailedException(
						SsaUtility.generateAndLogException(
								logWriter,
								-7,
								50303, SsaUtility.ERROR,
								getName()));
			}
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1,
					"Incoming business object is valid: " + busObj.getName());

			// Obtain the action to perform by looking at
			// verb registered dynamically
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Obtaining the active verb...");
			String operation = busObj.getVerb();
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Active verb = " + operation);

			// Make sure that the operation to be performed
			// is valid (i.e. neither null or empty)
			SsaUtility
			.trace(SsaUtility.TRACE_LEVEL_1,
					"Making sure the active verb is neither null nor empty...");
			if ((operation == null) || (operation.trim().equals(""))) {
				throw new VerbProcessingFailedException(
						SsaUtility.generateAndLogException(
								logWriter,
								-7,
								50304, SsaUtility.ERROR,
								getName()));
			}
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The active verb is OK.");

			// Obtain the locale from the business object
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Obtaining the locale from business object...");
			String locale = busObj.getLocale();
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Locale = " + locale);

			// Obtain the BOType from the busObj
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, 
				"Obtaining the BO type from the App Specific Text associated with the business object...");
			String typeString = "message";
			try {
				// Missing or unreadable type text keeps the default "message", which routes to the
				// XML handler.
				typeString = busObj.getAppText("type", ":");
			} catch (java.lang.Exception e) {
				// ignores error
			}
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The BO type = " + typeString);
			
			// Write the content of the incoming Business Object to the
			// transaction log
			SsaUtility.generateAndLogMessage(logWriter, 50305,
					SsaUtility.INFO, busObj.dump());

			// Handle different types of BOs in separate handler objects
			if (typeString.equals("consolidated")) {
				// Only "consolidated" BOs use the BDE handler; it must connect before doVerbFor
				// and is terminated whatever the outcome.
				SsaBDEBOHandler bodcHandler = new SsaBDEBOHandler(logWriter,
						agentProperties, getName());
				try {
					bodcHandler.connect();
					return bodcHandler.doVerbFor(busObj);
				} catch (com.valredor.cwconnectorapi.exceptions.ConnectionFailureException conE) {
					// On a ConnectionFailureException the failure is
					// reported back through the handler
					try {
						SsaUtility
								.trace(
										SsaUtility.TRACE_LEVEL_1,
												"SsaBDEBOHandler.doVerbFor() could not be executed. ConnectionFailureException occured: " + conE.getMessage());
						// Connection failures are reported through the handler with the BO's
						// control and data areas, and 0 is returned instead of throwing.
						bodcHandler.generateVerbProcessingFailedException(
								bodcHandler.translateBusObjToControlAreaElement(busObj, null),
								bodcHandler.translateBusObjToDataAreaElement(busObj, null));	
						return 0;
					} catch(java.lang.Exception e) {
						// Report the failure without control and data area
						bodcHandler.generateVerbProcessingFailedException(
								null, null);	
						return 0;
					}
				} finally {
					bodcHandler.terminate();
				}
			} else {
				SsaXMLBOHandler xmlHandler = new SsaXMLBOHandler(logWriter,
						agentProperties, getName());
				try {
					return xmlHandler.doVerbFor(busObj);
				} finally {
					xmlHandler.terminate();
				}
			}
		} finally {
			// Flush and close run after the handler's terminate, so its final log lines are kept.
			if (logWriter != null) {
				logWriter.flush();
				logWriter.close();
			}
		}
	}
}
