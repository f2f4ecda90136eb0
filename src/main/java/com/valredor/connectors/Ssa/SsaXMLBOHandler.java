package com.valredor.connectors.Ssa;

import CxCommon.Exceptions.IllegalLocaleException;

import com.baan.b3.boi1.BoiToolkit;
import com.baan.b3.boi1.IUserInfo;
import com.baan.b3.boi1.IUserSession;
import com.baan.ow.xmlconnector.IRequestProcessor;
import com.baan.ow.xmlconnector.XMLConnectorFactory;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.io.PrintWriter;

/* Use the SSA XML connector for exchanging messages with the SSA adapter instead
 * of using a specific client program.
 */

public class SsaXMLBOHandler {
	
	/**
	 * May be null; SsaUtility skips the transaction log in that case.
	 */
	private PrintWriter								transactionLogWriter = null;		// transaction log writer
	private SsaAgentProperties						agentProperties = null;				// the agent properties itself
	private String									businessObjectName = null;			// the request business object type (AppBusinessObjectName)
	private IRequestProcessor						requestProcessor;
    private IUserSession 							userSession;
	
	/* Constructor
	 * Constructs the SSA XML BO Handler to deal with the XML document. Performs processor initialization 
	 * and creates request processor to be used to communicate with
	 * the SSA application
	 */
	public SsaXMLBOHandler(PrintWriter transactionLogWriter, SsaAgentProperties agentProperties, String businessObjectName) throws ConnectionFailureException {	
		// The processor and session are only created when backendBusComponent is set; otherwise
		// both stay null and later requests will fail in requestToSsa.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaXMLBOHandler()");

		// initialize variables using parameters
		this.transactionLogWriter = transactionLogWriter;
		this.agentProperties = agentProperties;
		this.businessObjectName = businessObjectName;
		
		// Any failure while creating the session or processor becomes a ConnectionFailureException
		// carrying the stack trace as message argument.
		try  {
			if (this.agentProperties.backendBusComponent != null && this.agentProperties.backendBusComponent.length() > 0) {
				SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50501, SsaUtility.INFO);	
		        // Without a user name no session is created and userSession stays null when passed
		        // to execute.
		        if (this.agentProperties.userName != null && this.agentProperties.userName.length() > 0) {
		            BoiToolkit boitoolkit = BoiToolkit.getDefaultToolkit();
		            IUserInfo userInfo = boitoolkit.createUserInfo();
		            userInfo.setUsername (this.agentProperties.userName);
		            userInfo.setPassword (this.agentProperties.password);
		            userSession = boitoolkit.createUserSession (userInfo);
				}
		    	
				requestProcessor = XMLConnectorFactory.getProcessor();
		    	SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50502, SsaUtility.INFO);
			}
		}
		catch(Exception e)
		 {
		    throw new ConnectionFailureException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50519, SsaUtility.ERROR, SsaUtility.stackTraceToString(e)));				
		 }	    
	}
	
	/* terminate
	 * This method closes the request processor and releases the user session
	 */
	public void terminate( ) {
		// Safe to call when no processor was created; only the start and end messages are logged
		// then.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaXMLBOHandler().terminate");
		// Failures are logged as a warning and not rethrown, so shutdown continues.
		try {
			SsaUtility.generateAndLogMessage(transactionLogWriter, 50503, SsaUtility.INFO);
			if(requestProcessor != null){
				requestProcessor.close();
				userSession = null;
				requestProcessor = null;
			}
			SsaUtility.generateAndLogMessage(transactionLogWriter, 50504, SsaUtility.INFO);
		} catch (Exception e) {
			// the exception is only logged
			SsaUtility.generateAndLogMessage(transactionLogWriter, 50505, SsaUtility.WARNING, SsaUtility.stackTraceToString(e));
		}   
	}

	/* doVerbFor 
	 * This method is to:
	 *   1.) retrieve the envelope business object
	 *   2.) extract the request from the envelope business object
	 *   3.) converts the request to XML string
	 *   4.) sends the XML string to SSA application and receives the response
	 *   5.) Updates the response business object inside the input envelope
	 */
	public int doVerbFor(CWConnectorBusObj envelopeObj) throws VerbProcessingFailedException, ConnectionFailureException {
		// Returns 1 on success; every failure is reported by exception, never by return value.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaXMLBOHandler.doVerbFor()");

		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the type of the response business object from the envelope...");
		CWConnectorBusObj responseRootObj = null;		// initialized
		String responseType = null;					// initialized
		boolean isWrappedType = false;				// initialized
		try {
			// The response type is read before clearing the attribute, since it is needed later to
			// build the response object.
			responseType = envelopeObj.getTypeName("Response");
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The type of the response business object is: " + responseType);

			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Setting Response Value to Null...");
			// Clearing the response first means a failed request leaves no stale response in the
			// envelope.
			envelopeObj.setBusObjValue("Response", null);
        				
		} catch (CWException e) {
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50505, SsaUtility.ERROR, "Response", envelopeObj.dump(), SsaUtility.stackTraceToString(e)));
		}			
		
			
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the request business object from the envelope...");
		CWConnectorBusObj requestBO = null;
		try {
			requestBO = envelopeObj.getBusObjValue("Request");

			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Setting ComponentName attribute.");
			// The component name is written into the request before conversion so it appears in
			// the XML sent.
			requestBO.setStringValue("ComponentName",agentProperties.backendBusComponent);
			
		} catch (CWException e) {
       		throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50505, SsaUtility.ERROR, "Request", envelopeObj.dump(), SsaUtility.stackTraceToString(e)));
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Show the retrieved request business object from the envelope: \n" + requestBO.dump());
		

		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Translating the request business object into a XML string document...");
		String msgString = null;		// initialized
		try {		 	
			msgString = CWConnectorUtil.boToString(requestBO, "text/xml");	// convert the BO to an XML message string
			// If the request XML already contains a Request element it is sent alone; otherwise
			// the whole envelope is serialized and sent instead.
			if (msgString.indexOf("<Request>") >= 0){
				isWrappedType = true;
			}
			if (!isWrappedType) {
				isWrappedType = false;										// reset flag
				msgString = CWConnectorUtil.boToString(envelopeObj, "text/xml");	// convert the whole envelope to an XML message string
			}			
		} catch (CWException e) {
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50507, SsaUtility.ERROR, SsaUtility.stackTraceToString(e)));
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Show the request XML document after translation: \n" + msgString);
    	
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling the RequestToSsa() method...");
		String response = null;			// initialized
		String result = "";
		// SsaRequestException carries a type string that chooses between connection failure and
		// verb failure below.
		try {
			response = requestToSsa(msgString);			// send the XML request to Ssa application and return the response			
		} catch (SsaRequestException e) {
    		// we got an exception from the RequestToSsa method. check the type.
    		// Only the exact type "ConnectionFailureException" maps to a connection failure; any
    		// other value becomes a verb processing failure.
    		if (e.getType().equals("ConnectionFailureException")) {
    			// handle connection failure exception
    			throw new ConnectionFailureException(SsaUtility.generateAndLogException(transactionLogWriter, -1, 50519, SsaUtility.ERROR, e.getErrorMessage()));
    		} else {
    			// handle verb processing failed exception
    			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(transactionLogWriter, -1, 50518, SsaUtility.ERROR, e.getErrorMessage()));
    		}
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished call to RequestToSsa() method.");
		
			
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Creating empty object for response...");				
		CWConnectorBusObj responseBO = null;		// initialized
		try { 
			// The response object type follows the request form: the envelope response type for
			// wrapped requests, otherwise businessObjectName, whose Response child is extracted
			// below.
			if (isWrappedType){
				responseBO = CWConnectorUtil.createBusObj(responseType);
			} else {
				responseBO = CWConnectorUtil.createBusObj(this.businessObjectName);
			}
		}
		catch(CWException e) {
			// This path uses status -7, unlike the -1 used elsewhere.
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -7, 50510, SsaUtility.ERROR, SsaUtility.stackTraceToString(e)));
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object definition of response business object is: \n" + responseBO.dump());
		

		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Translating the response XML document into a business object...");    	
		CWConnectorBusObj appResponseBO = null;		// initialized
		try {
			appResponseBO = CWConnectorUtil.stringToBo(responseBO, response, "text/xml");					// convert the xml response string to business object
			if (!isWrappedType){
				appResponseBO = appResponseBO.getBusObjValue("Response");
				
			}
		} catch (CWException e) {
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50511, SsaUtility.ERROR, response, SsaUtility.stackTraceToString(e)));
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Show the response BO after translation: \n" + appResponseBO.dump());
    		
		
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Setting the locale for the response business object...");
		try {
			// The response takes the envelope locale so both objects agree.
			appResponseBO.setLocale(envelopeObj.getLocale());
		} catch (IllegalLocaleException e) {
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50531, SsaUtility.ERROR, envelopeObj.getLocale(), SsaUtility.stackTraceToString(e)));				
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The BO locale is set: '" + envelopeObj.getLocale() + "'.");
		
		
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Updating the Response Busines Object in the envelope...");
		try {
			envelopeObj.setBusObjValue("Response", appResponseBO);
		} catch (CWException e) {
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50514, SsaUtility.ERROR, SsaUtility.stackTraceToString(e)));
		}
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The response business object is updated in the envelope.");

		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returning the envelope to the server.");	
		// The envelope now holds the new response and is returned in place.
		return 1;			// return the envelope
	}
    	
	/*
	 * RequestToSsa 
	 * This method sends the XML request to Ssa application and receives the response and returns the response string.
	 */
	private String requestToSsa(String xmlBO) throws SsaRequestException {
		
        // Both buffers are filled by execute; the response buffer is returned and the error buffer
        // is only inspected for status.
        StringBuffer responseBuffer = new StringBuffer();
        StringBuffer errorBuffer = new StringBuffer();
		try {
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Inserting request into SSA application...");
			requestProcessor.execute(userSession, xmlBO, responseBuffer, errorBuffer);
			
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "XML error document from SSA application is: " + errorBuffer.toString());
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "XML Response document from SSA application is: " + responseBuffer.toString());
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Inserting request.");

			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Checking error document from SSA application...");
			// check the XML error document for the result and the error level
			if (errorBuffer.toString().indexOf("<result>Success</result>") > 0) {
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Status = Success");
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished checking error document from SSA application.");
			} else {
				// Infrastructure errors are treated as connection failures, application failures
				// and unknown levels as verb failures.
				if (errorBuffer.toString().indexOf("<errorLevel>infrastructure</errorLevel>") > 0) {
					String errorMessage = SsaUtility.generateMessage(50522, SsaUtility.WARNING);
					throw new SsaRequestException("ConnectionFailureException", errorMessage, responseBuffer.toString(), errorBuffer.toString(), -1);
				}
				if (errorBuffer.toString().indexOf("<errorLevel>applicationFailure</errorLevel>") > 0) {
					String errorMessage = SsaUtility.generateMessage(50523, SsaUtility.WARNING);
					throw new SsaRequestException("VerbProcessingFailedException", errorMessage, responseBuffer.toString(), errorBuffer.toString(), -1);					
				}
				String errorMessage = SsaUtility.generateMessage(50524, SsaUtility.WARNING);
				throw new SsaRequestException("VerbProcessingFailedException", errorMessage, responseBuffer.toString(), errorBuffer.toString(), -1);									
			}
			return responseBuffer.toString();
		}
		catch (RuntimeException e) {
			String errorMessage = SsaUtility.generateMessage(50520, SsaUtility.WARNING, SsaUtility.stackTraceToString(e));
			throw new SsaRequestException("ConnectionFailureException", errorMessage, responseBuffer.toString(), errorBuffer.toString(), -1);
		}	
	}
}
