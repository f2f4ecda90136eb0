package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.eibus.xml.util.NiceW3CDOMWriter;
import com.ssaglobal.bde.BdeException;
import com.ssaglobal.bde.BdeResultException;
import com.ssaglobal.bde.BdeToolkit;
import com.ssaglobal.bde.IBdeFilter;
import com.ssaglobal.bde.IBdeFilterExpression;
import com.ssaglobal.bde.IBdeMessage;
import com.ssaglobal.bde.IBdeMessageDetails;
import com.ssaglobal.bde.IBdeMessageIterator;
import com.ssaglobal.bde.IBdeMessageReference;
import com.ssaglobal.bde.IBdeSelection;
import com.ssaglobal.bdeimpl.xml.ElementEvent;
import com.ssaglobal.bdeimpl.xml.ElementEventManager;
import com.ssaglobal.bdeimpl.xml.ElementManager;
import com.ssaglobal.bdeimpl.xml.IElementIterator;
import com.ssaglobal.wbi.subscriptions.Subscription;
import com.ssaglobal.wbi.subscriptions.SubscriptionsManager;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SsaBDEBOHandler 
{

    // Constants
    private static final String VERB_RETRIEVE_BATCH = "RetrieveBatch";

    private static final String DATA_AREA = "DataArea";

    private static final String PROCESSING_SCOPE_ATTR = "processingScope";

    private static final String VALUE_NOT_SET = "Mandatory value not set";
    
    // String constants accepted for processingScope
    private static final String STR_PROCESSING_SCOPE_REQUEST = "request";

    private static final String STR_PROCESSING_SCOPE_BDE = "business_entity";

    private static final String STR_PROCESSING_SCOPE_BDE_COMPONENT = "business_entity_component";

    private static final String STR_PROCESSING_SCOPE_NOT_APPLICABLE = "not_applicable";
    

	// Instance variables set with values from ctor parameters.
	private PrintWriter transactionLogWriter = null;
	private SsaAgentProperties agentProperties = null;
	private String businessObjectName = null;

	// BDE variables
	private ElementManager manager = null;
	private ElementEventManager elementEventManager = null;
	
	/**
	 * Default Constructor.
	 */
	public SsaBDEBOHandler(PrintWriter transactionLogWriter, SsaAgentProperties agentProperties, String businessObjectName) {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler()");

		this.transactionLogWriter = transactionLogWriter;
		this.agentProperties = agentProperties;
		this.businessObjectName = businessObjectName;
		
	}
	
	/**
	 * Makes a connection to the BDE API layer.
	 * 
	 * @throws ConnectionFailureException
	 */
	public void connect() throws ConnectionFailureException
	{
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.connect()");
		
		try {
		    SsaUtility.generateAndLogMessage(transactionLogWriter, 50601, SsaUtility.INFO);

			// instantiate the ElementManager and initialize it using the BDE bus component.
		    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Initializing the ElementManager...");
			manager = new ElementManager();
			// Both managers use the same backend bus component from the agent properties.
			manager.initialize(this.agentProperties.backendBusComponent);
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "ElementManager has been initialized.");

			// instantiate the ElementEventManager and initialize it using the BDE bus component.
		    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Initializing the ElementEventManager...");
			elementEventManager = new ElementEventManager(this.agentProperties.backendBusComponent);
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "ElementEventManager has been initialized.");

		    SsaUtility.generateAndLogMessage(transactionLogWriter, 50602, SsaUtility.INFO);
		}catch (BdeException e) {
			// A BDE failure during setup becomes a ConnectionFailureException. The manager may
			// already be initialized at that point.
			throw new ConnectionFailureException(SsaUtility.generateAndLogException(
			        transactionLogWriter, -1, 50603, SsaUtility.ERROR, 
			        SsaUtility.stackTraceToString(e)));
        }
	}
	
	/**
	 * Termination method for BDE client.
	 * Closes the BDE ElementManager and ElementEventManager.
	 */
	public void terminate() {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler().terminate");
		
		// Close the BDE ElementManager and ElementEventManager.
		try {
			SsaUtility.generateAndLogMessage(transactionLogWriter, 50604, SsaUtility.INFO);
			
			// The event manager is closed only if the manager closes without throwing, since both
			// calls share one try block.
			manager.close();
			// elementEventManager stays null when connect() failed before creating it.
			if (elementEventManager != null)
				elementEventManager.close();

			SsaUtility.generateAndLogMessage(transactionLogWriter, 50605, SsaUtility.INFO);

		} catch (BdeException e) {
			SsaUtility.generateAndLogMessage(
			        transactionLogWriter, 50606, SsaUtility.WARNING, 
			        SsaUtility.stackTraceToString(e));
		}
	}
	
	
	/**
	 * Process different Verbs and translate the Bus Object
	 * 
	 * @param busObj
	 *            the business object
	 * @return
	 */
	public int doVerbFor(CWConnectorBusObj busObj)
	{
	    try {
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.doVerbFor()");
            CWConnectorBusObj controlAreaBO= busObj.getBusObjValue("ControlArea");

            // Obtain boName
            int pLength = agentProperties.businessObjectNamePrefix.length();
            String boName = busObj.getName();
            if (boName.startsWith(agentProperties.businessObjectNamePrefix))
            	boName = boName.substring(pLength);
            
            // Set 'subcomponent' name. If the business object name contains '__',
            // then use whatever follows the first '__' as the name of the subcomponent.
            // Otherwise, just use the business object name as the subcomponent name.
            String subComponentName = substractSubComponentName(boName);

            String verb = busObj.getVerb();
            
            try {
	            // Remove all of the values from the relationship.
	            // The value will be added to the relationship individually.
            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Clearing the ResponseMessages value of the business object...");
                // Response messages from any earlier call on this object are cleared first.
                // Messages from this call are then appended from index 0.
                if (busObj.isIgnore("ResponseMessages") == false)
                    busObj.removeAllObjects("ResponseMessages");
                
                // RetrieveBatch takes no action here, but it is excluded from the generic
                // executeMethod branch below.
                if (VERB_RETRIEVE_BATCH.equals(verb))
                {

                }
                if (verb.equals("OnEvent")) {
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.doVerbFor() Handling Verb: " + verb);
                	
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.doVerbFor() Retrieving Active Subscription...");
                	String listenerName = this.agentProperties.backendBusComponent;
                	String componentName = subComponentName;
                	String eventAction = controlAreaBO.getStringValue("eventAction");
                	String providerName = controlAreaBO.getStringValue("eventSupplier");
                	// Get active subscription
					Subscription activeSubscription = SubscriptionsManager.getActiveSubscriptionUsingProducerIdentifier(this.agentProperties.activeSubscriptionsFile, listenerName, componentName, eventAction, providerName);
					if (activeSubscription == null)
					{
						throw new VerbProcessingFailedException(
						        SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50650, SsaUtility.ERROR, listenerName, componentName, eventAction, providerName));
					}
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.doVerbFor() Active Subscription Retrieved.");

	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.doVerbFor() Evaluating the Object against the Subscription Consumer-Oriented FilterExpression...");
	            	// Evaluate Consumer-Oriented FilterExpression against the Object
	                int evaluationResult = SsaSubscriptionsUtility.evaluate(activeSubscription.consumerDetails.filterExpression, busObj, componentName);
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.doVerbFor() The Evaluation of the Object against the Subscription Consumer-Oriented FilterExpression was " + SsaSubscriptionsUtility.getEvaluationResultString(evaluationResult));
	            	// The event is published only when the consumer filter evaluates to EVAL_TRUE. Any
	            	// other result is logged as not published.
	            	if (evaluationResult == SsaSubscriptionsUtility.EVAL_TRUE) {
	            		// A blank or null consumer identifier is sent as the ignore value rather
	            		// than an empty string.
	            		if ((activeSubscription.consumerIdentifier != null) && !(activeSubscription.consumerIdentifier.trim().equals("")))
	            		{
	            			controlAreaBO.setStringValue("eventConsumer", activeSubscription.consumerIdentifier);
	            		} else {
	            			controlAreaBO.setStringValue("eventConsumer", CWConnectorUtil.getIgnoreValue());
	            		}
	            		controlAreaBO.setStringValue("eventEntity", activeSubscription.consumerDetails.eventEntity);
	            		controlAreaBO.setStringValue("eventAction", activeSubscription.consumerDetails.eventAction);
	            		if ((activeSubscription.consumerDetails.language != null) && !(activeSubscription.consumerDetails.language.trim().equals("")))
	            		{
	            			controlAreaBO.setStringValue("language", activeSubscription.consumerDetails.language);
	            		} else {
	            			controlAreaBO.setStringValue("language", CWConnectorUtil.getIgnoreValue());
	            		}
	            		controlAreaBO.setStringValue("destination", activeSubscription.consumerBusComponent);
	            		
	            		// Create the XML input document for the ElementEvent.
		            	Vector dummySelectionAttributes = new Vector();
	            		Element controlAreaElement = translateBusObjToControlAreaElement(busObj, dummySelectionAttributes);
	            		Element dataAreaElement = translateBusObjToDataAreaElement(busObj, activeSubscription);
	            		// Create the ElementEvent

	    				try {
	    					ElementEvent elementEvent=new ElementEvent(dataAreaElement, controlAreaElement);
	    					
	    					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Element Event to Publish: \n\r" + elementEvent.toString());
	    				
	    	                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling eventManager.publishEvent() for: " + verb);
	    	                SsaUtility.generateAndLogMessage(transactionLogWriter, 50646, SsaUtility.INFO);

	    	                elementEventManager.publishEvent(elementEvent);

	    	                SsaUtility.generateAndLogMessage(transactionLogWriter, 50647, SsaUtility.INFO);	                
	    	                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling eventManager.publishEvent() for: " + verb);

	    				}
	    				catch(Exception ex)
	    				{
	    					// A publish failure is rethrown as a VerbProcessingFailedException
	    					// that carries both XML parts. The outer catch then records it as a
	    					// fatal error.
	    					generateVerbProcessingFailedException(controlAreaElement, dataAreaElement);
	    				}
	            	} else {
	                    SsaUtility.generateAndLogMessage(transactionLogWriter, 50642, SsaUtility.INFO);
	            	}
	                				
	            }
	            // Handle SubscribeList
				if (verb.equals("SubscribeList"))
	            {
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.doVerbFor() Handling Verb: " + verb);
	            	
	                // Create empty array for handling dynamic MAPRequired.	
	                Vector requiredSelection = new Vector();
	            	Document dummyDOM= DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	                // The request is built from the ControlArea alone. Its Selection and Filter
	                // are excluded from the XML and passed separately as BDE objects.
	                Element dummyRequest = mapFromControlAreaBusinessObject(busObj.getBusObjValue("ControlArea"), requiredSelection, dummyDOM, transactionLogWriter, agentProperties.businessObjectNamePrefix);
	            	SsaUtility.generateAndLogMessage(transactionLogWriter, 50645, SsaUtility.INFO, new NiceW3CDOMWriter(dummyRequest).toString());

	                
					//Set up Selection
					IBdeSelection selection = null;
					if (controlAreaBO != null) {
						selection = mapToBdeSelection(controlAreaBO.getBusObjValue("Selection"));
					}

					//Set up Filter
					IBdeFilter filter = null;
					if (controlAreaBO != null) {
						filter = mapToBdeFilter(controlAreaBO.getBusObjValue("Filter"));
					}
					
					// A trailing "Collection" is removed, so "OrderCollection" is called as
					// "Order".
					String componentName = subComponentName;
					if (componentName.endsWith("Collection")) {
						componentName = componentName.substring(0, componentName.length() - "Collection".length());
					}
					
					// Call manager.executeMethod
	                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling manager.executeMethod() for: " + verb);
	                SsaUtility.generateAndLogMessage(transactionLogWriter, 50611, SsaUtility.INFO);
	                
	                manager.executeMethod(componentName, verb, selection, filter, dummyRequest);
	               
	                SsaUtility.generateAndLogMessage(transactionLogWriter, 50612, SsaUtility.INFO);	                
	                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling manager.executeMethod() for: " + verb);
	            }

	            // Handle List
				if (verb.equals("List"))
	            {
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.doVerbFor() Handling Verb: " + verb);
	                
	                // Retrieve the object type of the data area (it's a multicard business object).
	                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the object type of the results business object...");
	                // The DataArea type is read before the attribute is cleared, because each
	                // result object is created with this type.
	                String objectType = busObj.getTypeName(DATA_AREA);
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object type of the results business object is: " + objectType);
				    
					// Obtain business object name without prefix
					String resultsBoName = objectType;
		            // The type name without prefix is the BDE component that is listed. The full
		            // type name is kept for createBusObj.
		            if (resultsBoName.startsWith(agentProperties.businessObjectNamePrefix))
		            	resultsBoName = resultsBoName.substring(pLength);
		            
					// Empty the DataArea attribute ( reset it to NULL ):
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Clearing the Results value of the business object...");
	                if (busObj.isIgnore(DATA_AREA) == false)
	                    busObj.removeAllObjects(DATA_AREA);
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished clearing the Results value of the business object.");
	                
	                // Set up Selection
					IBdeSelection listSelection = null;
					if (controlAreaBO != null) {
						listSelection = mapToBdeSelection(controlAreaBO.getBusObjValue("Selection"));
					}

					// Set up Filter
					IBdeFilter listFilter = null;
					if (controlAreaBO != null) {
						listFilter = mapToBdeFilter(controlAreaBO.getBusObjValue("Filter"));
					}
					
					// Call manager.execute
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling manager.executeList()...");
		            SsaUtility.generateAndLogMessage(transactionLogWriter, 50611, SsaUtility.INFO);
		                
					IElementIterator resultsList = manager.executeList(resultsBoName, verb, listSelection, listFilter);

					SsaUtility.generateAndLogMessage(transactionLogWriter, 50612, SsaUtility.INFO);	                
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling manager.executeList().");
					
					// Process each result as they are returned.
					int counter = 0;
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Iterating the results...");
				    SsaUtility.generateAndLogMessage(transactionLogWriter, 50613, SsaUtility.INFO);
		          
					while (resultsList.hasMoreElements()) {
						Element individualResult = (Element) resultsList.nextElement();

						// Log the individual result as a String.
						SsaUtility.generateAndLogMessage(
						        transactionLogWriter, 50623, SsaUtility.INFO, new NiceW3CDOMWriter(individualResult).toString());

						// Create a new business object for this individual,
						// fill it up and then add the new business object to the results array.
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Creating empty object for individual result...");
						CWConnectorBusObj individualResultBOClient = CWConnectorUtil.createBusObj(objectType);
			            
			            mapToBusinessObject(individualResult, individualResultBOClient, transactionLogWriter);

						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Adding individual result to the results array...");
						// Results are appended at consecutive indexes from 0, starting from the
						// DataArea cleared above.
						busObj.setBusObjValue(DATA_AREA, individualResultBOClient, counter++);
					}
					
					SsaUtility.generateAndLogMessage(transactionLogWriter, 50614, SsaUtility.INFO);
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished iterating the results.");
	            }

				// Check for the presence of one or more keys for Change, Show and Delete.
				if (verb.equals("Change") ||
					verb.equals("Show") ||
					verb.equals("Delete"))
	            {
	                // A key attribute left at the ignore value aborts Change, Show and Delete
	                // before any BDE call. The outer catch turns this into a fatal response
	                // message.
	                boolean keyNotFound = false;
	                
	                int topLevelAttributeCount = busObj.getAttrCount();
	                for (int i = 0; i < topLevelAttributeCount; i++) {
	                    // Get the attribute key information
	                    if (busObj.isKeyAttr(i)) {
	                        if (busObj.isIgnore(i)) {
	                            keyNotFound = true;
	                            break;
	                        }
	                    }
	                }
	                
	                if (keyNotFound) {
	                    // Throw an exception (note: don't log anything here because it will be caught in the catch clause below)
	                    throw new Exception("Missing Key Value.");
	                }
	            }

	            // Handle Show
				// Handle Delete
				if (verb.equals("Show") ||
					verb.equals("Delete"))
	            {
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.doVerbFor() Handling Verb: " + verb);
	            	
	            	Document requestDOM= DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
					Element boNameElement = requestDOM.createElement(subComponentName);
					
					// Fill up the boNameElement with the key values from the business object.
					int topLevelAttributeCount = busObj.getAttrCount();

					// Only key attributes form the request element. A key whose value cannot be
					// read is silently left out.
					for (int i = 0; i < topLevelAttributeCount; i++) {
						try {
							// Get the attribute key information
							if (busObj.isKeyAttr(i)) {
								Element newElement = (Element) boNameElement.appendChild(requestDOM.createElement(busObj.getAttrName(i)));
								Text text = requestDOM.createTextNode(busObj.getStringValue(i));
								newElement.appendChild(text);
							}
						} catch (CWException ex) {
						}
					}
		            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Generated the following boNameElement:\r\n" + new NiceW3CDOMWriter(boNameElement).toString());

					if (verb.equals("Delete")) {
						// Calling the Delete verb of the BDE API layer.
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling manager.executeMethod(Delete)...");
			            SsaUtility.generateAndLogMessage(transactionLogWriter, 50611, SsaUtility.INFO);
			            
						manager.executeMethod(boNameElement, verb);
						
						SsaUtility.generateAndLogMessage(transactionLogWriter, 50612, SsaUtility.INFO);	                
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling manager.executeMethod(Delete).");
			            
					} else if (verb.equals("Show")) {

						//Set up Selection
						IBdeSelection retrieveSelection = null;
						if (controlAreaBO != null) {
							retrieveSelection = mapToBdeSelection(controlAreaBO.getBusObjValue("Selection"));
						}

						// Calling the Show verb of the BDE API layer.
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling manager.executeShow()...");
			            SsaUtility.generateAndLogMessage(transactionLogWriter, 50611, SsaUtility.INFO);
			            
						// Show passes only a Selection; the filter is always null.
						Element retrieveResult = manager.executeShow(boNameElement, verb, retrieveSelection, null);
			            SsaUtility.generateAndLogMessage(transactionLogWriter, 50623, SsaUtility.INFO, new NiceW3CDOMWriter(retrieveResult).toString());
			            SsaUtility.generateAndLogMessage(transactionLogWriter, 50612, SsaUtility.INFO);	                
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling manager.executeShow().");
						
						// Clear contents from business object.
						busObj.prune();
						
						// Map dom to bo.
						mapToBusinessObject(retrieveResult, busObj, transactionLogWriter);
					}
	            }
	          //handle the Message Create
				if (subComponentName.equals("Message") && verb.equals("Create"))
	            {
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.doVerbFor() Handling Message::Create");
	                    
	                  Document messageDOM= DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	                  Element result = mapFromBusinessObject(busObj, null, messageDOM, transactionLogWriter, agentProperties.businessObjectNamePrefix); 
					  ElementEvent messageElement = new ElementEvent("Message", "Create");
					
					  messageElement.setData(result);
					
					  SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Element Error Event to Publish: \n\r" + messageElement.toString());
					
		               SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling eventManager.publishErrorEvent() for: " + verb);
		               SsaUtility.generateAndLogMessage(transactionLogWriter, 50646, SsaUtility.INFO);

		               elementEventManager.publishErrorEvent(messageElement);

		               SsaUtility.generateAndLogMessage(transactionLogWriter, 50647, SsaUtility.INFO);	                
		               SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling eventManager.publishErrorEvent() for: " + verb);	
					
				}


				// Every verb not handled above goes through executeMethod. This includes Change,
				// so a Change request runs both the key check and this branch.
				if ((!(VERB_RETRIEVE_BATCH.equals(verb))) &&
				    (!(verb.equalsIgnoreCase("OnEvent"))) &&
				    (!(verb.equals("SubscribeList"))) &&
					(!(verb.equals("List"))) &&
					(!(verb.equals("Show"))) &&
					(!(verb.equals("Delete"))) &&
					// Skip Message::Create verb, already handled before.
					(!(subComponentName.equals("Message") && verb.equals("Create")))
					)
				{
	            	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.doVerbFor() Handling Verb: " + verb);
					
	                // Create an empty Element that will hold the business object.
		            Document requestDOM= DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	                Element boNameElement = mapFromBusinessObject(busObj, null, requestDOM, transactionLogWriter, agentProperties.businessObjectNamePrefix);
					
					SsaUtility.generateAndLogMessage(transactionLogWriter, 50622, SsaUtility.INFO, new NiceW3CDOMWriter(boNameElement).toString());
					
					// Check if the incoming object has a valid processingScope and set processingScope
					// on ElementManager accordingly.
					int processingScope = extractProcessingScope(controlAreaBO);
					// The scope is set on the shared manager before every generic call, so one
					// request's scope does not carry over to the next.
					manager.setProcessingScope(processingScope);
						
	                // Call manager.executeMethod
	                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling manager.executeMethod() for: " + verb + " with processingScope: " + processingScope);
		            SsaUtility.generateAndLogMessage(transactionLogWriter, 50611, SsaUtility.INFO);
		                
					Element result = manager.executeMethod(boNameElement, verb);
						
					SsaUtility.generateAndLogMessage(transactionLogWriter, 50612, SsaUtility.INFO);	                
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling manager.executeMethod() for: " + verb);
		            
					SsaUtility.generateAndLogMessage(transactionLogWriter, 50623, SsaUtility.INFO, new NiceW3CDOMWriter(result).toString());
		                                
					// Must check since executeMethod can return 'null'.
					if (result != null) {
						// Clear contents from business object.
						busObj.prune();
						
						// Map dom to bo.
						mapToBusinessObject(result, busObj, transactionLogWriter);
					}
		            
				}
			} catch (BdeException e) {				
				// A BdeException still falls through to collecting non-fatal messages, so both
				// kinds can appear in ResponseMessages.
				handleFatalProcessingError(e, busObj);
			}
            
            // Handle non-fatal response messages.
			handleNonFatalProcessingError(busObj);
            
            // Return processing code indicating successful handling of the request.
			return 1;
		}
	    catch(Exception ex)
	    {
			handleFatalProcessingError(ex, busObj);

			// Return processing code indicating successful handling of the request.
			return 1;
	    }
	}

	/**
	 * Assumes that the prefix of the business object name 
	 * has already been removed. 
	 * 
	 * @param boName
	 * @return
	 */
	public static String substractSubComponentName(String boName)
	{
		String separator = SsaConnectorConstants.BDE_SUBCOMP_SEPERATOR;
        // Only the first "__" splits the name. "A__B__C" yields "B__C", and a name with no
        // separator is returned whole.
        int pLevel = boName.indexOf(separator);
        String result = boName;
        
        // If businessObjectName contains the separator '__', use 
        // the trailing portion of businessObjectName as the name of the business object 
        // and as the subcomponent name. Otherwise, just use businessObjectName.
        if (pLevel != -1) {
        	result = boName.substring(pLevel + separator.length());
        }
        
        return result;
	}
	
    /**
     * Handle the result of the transaction if some kind of non-fatal error occurred. 
     * 
     * @param busObj
     */
    private void handleNonFatalProcessingError(CWConnectorBusObj busObj) {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.handleNonFatalProcessingError()");
    	
        SsaUtility.generateAndLogMessage(transactionLogWriter, 50624, SsaUtility.INFO);
    
        try {
			// If the manager has some information, set it in the response messages array.
			if (manager.hasInformation() == true) {
				// Retrieve the object type of the response messages business object (it's a multicard business object).
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the object type of the ResponseMessages business object...");
		        String objectType = busObj.getTypeName("ResponseMessages");
		        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object type of the ResponseMessages business object is: " + objectType);
		       
		        IBdeMessageIterator responseMessages = manager.getInformation();
		        
				while (responseMessages.hasMoreElements()) {
					IBdeMessage currentMessage = (IBdeMessage) responseMessages.nextElement();
					
		            SsaUtility.generateAndLogMessage(transactionLogWriter, 50625, SsaUtility.WARNING, currentMessage.getMessageText());
			  
					// Create a new business object, fill it up and then add the
					// new business object to the response messages array.
		            CWConnectorUtil.createBusObj(objectType);
				    busObj.setBusObjValue("ResponseMessages", mapToResponseMessage(currentMessage, objectType), busObj.getObjectCount("ResponseMessages"));
				}
			} else {
			    SsaUtility.generateAndLogMessage(transactionLogWriter, 50626, SsaUtility.INFO);
			}
            
        } catch (Exception e) {
        	// The exception is only written to the connector's transaction log, then swallowed.
		    SsaUtility.generateAndLogMessage(
		            transactionLogWriter, 50627, SsaUtility.ERROR, SsaUtility.stackTraceToString(e));
        }
    }
    
    /**
     * Handle the result of the transaction if some kind of fatal error occurred. 
     * 
     * @param busObj
     */
    protected void handleFatalProcessingError(Exception ex, CWConnectorBusObj busObj) {
    	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.handleFatalProcessingError()");
            
        try {
        	// Retrieve the object type of the response messages business object (it's a multicard business object).
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the object type of the response messages business object...");
	        String objectType = busObj.getTypeName("ResponseMessages");
	        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object type of the response messages business object is: " + objectType);
			
			// Create a new business object to hold the message.
			CWConnectorBusObj newBusObj = CWConnectorUtil.createBusObj(objectType);
			
			// A BdeResultException carries a full BDE message and is mapped field by field. Any
			// other exception becomes a generic entry built from its message text.
			if (ex instanceof BdeResultException) {
				newBusObj = mapToResponseMessage(((BdeResultException)ex).getBdeMessage(), objectType);
		        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapToResponseMessage() Done and returned.");
			} else {
				// Insert all the information that is available.
				newBusObj.setStringValue("messageCode", "Fatal Processing Error");
				newBusObj.setStringValue("messageType", "Exception");
				newBusObj.setStringValue("messageText", ex.getMessage());
				newBusObj.setStringValue("messageSource", "Bde Exception");
			}
			// Add the new business object to the response messages array.
			busObj.setBusObjValue("ResponseMessages", newBusObj, busObj.getObjectCount("ResponseMessages"));	
	    } catch (CWException cwe) {
        	// The exception is only written to the connector's transaction log, then swallowed.
		    SsaUtility.generateAndLogMessage(
		            transactionLogWriter, 50628, SsaUtility.WARNING, SsaUtility.stackTraceToString(cwe));
        }
        
        // Log the fatal error message to the transaction log.
	    SsaUtility.generateAndLogMessage(
	            transactionLogWriter, 50609, SsaUtility.ERROR, SsaUtility.stackTraceToString(ex));
    
    }
    
    /**
     * Set mandatory field value given two parameters: the name of the field
     * and the corresponding object of type IBdeMessage.
     * 
     * @param fieldName
     *                Specified the name of field to be handled.
     * @param busObj
     *                Specified the business object to be modified.
     * @param bdemsg
     *                Specified the IBdeMessage object as source of data.
     */
    private CWConnectorBusObj setMandatoryField(String fieldName,
            CWConnectorBusObj busObj, IBdeMessage bdemsg) {
        // A field is set to this placeholder text when the BDE message getter throws.
        String fieldValue = VALUE_NOT_SET;
        try {

			if (fieldName.compareTo ("messageCode") ==0)
				fieldValue = bdemsg.getMessageCode();
			
			if (fieldName.compareTo ("messageType") ==0)
				fieldValue = bdemsg.getMessageType();
			
			if (fieldName.compareTo ("messageText") ==0)
				fieldValue = bdemsg.getMessageText();
			
			if (fieldName.compareTo ("messageSource") ==0)
				fieldValue = bdemsg.getMessageSource();
		}
        catch (Exception e) {
            SsaUtility.generateAndLogMessage(
		            transactionLogWriter, 50628, SsaUtility.WARNING,
							SsaUtility.stackTraceToString(e));
        }
        try {
            busObj.setStringValue(fieldName, fieldValue);        	 
        }
        catch (Exception e) {
            SsaUtility.generateAndLogMessage(
		            transactionLogWriter, 50628, SsaUtility.WARNING,
							"Can not hanle mandatory field. "+ SsaUtility.stackTraceToString(e));
        }        
        
        return busObj;
    }

    /**
     * Convert an IBdeMessage object into a CWConnectorBusObj using the connector business object infrastructure. 
     * 
     * @param bdemsg
     * @param objectType
     * @return
     */
    private CWConnectorBusObj mapToResponseMessage(IBdeMessage bdemsg, String objectType)
    {
    	CWConnectorBusObj busObj = null;
    	
    	try
        {
            busObj = CWConnectorUtil.createBusObj(objectType);
        	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapToResponseMessage()");

            busObj = setMandatoryField("messageCode", busObj, bdemsg);            	
            busObj = setMandatoryField("messageType", busObj, bdemsg);
            busObj = setMandatoryField("messageText", busObj, bdemsg);
            busObj = setMandatoryField("messageSource", busObj, bdemsg);
            
            
            if (bdemsg.hasMessageIndex() == true)
                busObj.setintValue("messageIndex", Integer.parseInt(bdemsg.getMessageIndex()));
            if (bdemsg.hasMessageCorrectiveAction() == true)
                busObj.setStringValue("messageCorrectiveAction", bdemsg.getMessageCorrectiveAction());
            if (bdemsg.hasMessageAdditionalHelpText() == true)
                busObj.setStringValue("messageAdditionalHelpText", bdemsg.getMessageAdditionalHelpText());
            if (bdemsg.hasMessageAdditionalHelpURI() == true)
                busObj.setStringValue("messageAdditionalHelpURI", bdemsg.getMessageAdditionalHelpURI());
            if (bdemsg.hasMessageReference() == true) {
                IBdeMessageReference messageRef = bdemsg.getMessageReference();
				
                String messageReferenceObjectType = busObj.getTypeName("MessageReference");
				CWConnectorBusObj messageReferenceBO = CWConnectorUtil.createBusObj(messageReferenceObjectType);
				messageReferenceBO.setStringValue("messageReferenceType",messageRef.getMessageReferenceType());
				messageReferenceBO.setLongTextValue("messageReferenceInfo",messageRef.getMessageReferenceInfo());
				busObj.setBusObjValue("MessageReference", messageReferenceBO);
            }

            if (bdemsg.hasMessageDetails() == true) {
				
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Found DetailMessages.");
            
            	// Retrieve the object type of the response MessageDetails business object.
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the object type of the response MessageDetails business object...");
		        String messageDetailsObjectType = busObj.getTypeName("MessageDetails");
		        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object type of the response MessageDetails business object is: " + messageDetailsObjectType);
		       
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Creating the response MessageDetails business object...");
				CWConnectorBusObj messageDetailsBO = CWConnectorUtil.createBusObj(messageDetailsObjectType);
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Successfully created the response MessageDetails business object...");
				
				
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving DetailMessages...");
				IBdeMessageDetails messageDetails = bdemsg.getMessageDetails();
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieved DetailMessages.");
				IBdeMessageIterator details = messageDetails.getMessages();
				
				if (details != null)
				{
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Iterating DetailMessages...");
						
					while (details.hasMoreElements() == true) {
						IBdeMessage detail = (IBdeMessage) details.nextElement();
						
						if (detail != null){
							SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the object type of the MessageDetails.Message business object...");
					        String messageObjectType = messageDetailsBO.getTypeName("Message");
					        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object type of the MessageDetails.Message business object is: " + messageObjectType);
					       
							SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Creating the MessageDetails.Message business object...");
							CWConnectorUtil.createBusObj(messageObjectType);
							SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Successfully created the MessageDetails.Message business object...");
					            
							
							// ... and add the new business object to the
							// messagedetails
							// array as sub-object.
							messageDetailsBO.setBusObjValue("Message", mapToResponseMessage(detail, messageObjectType), messageDetailsBO.getObjectCount("Message"));
						}						
					}
				}
				
				// Finally, add the new business object to the
				// response message
				// array as sub-object.
				busObj.setBusObjValue("MessageDetails", messageDetailsBO);
			}
        }
        catch (Exception e) {
            // Mapping errors are logged, and a partly filled object, or null if creation failed,
            // is returned.
            SsaUtility.generateAndLogMessage(
		            transactionLogWriter, 50628, SsaUtility.WARNING, SsaUtility.stackTraceToString(e));
        }
        
        return busObj;
    }

    /**
     * Build a FilterExpression by translating an AttributeComparisonExpression.
     * 
     * @param comparison
     * @param filter
     * @throws CWException
     */
    private IBdeFilterExpression translateAttributeComparisonExpression(CWConnectorBusObj comparison, IBdeFilter filter) throws CWException {
    	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.translateAttributeComparisonExpression()");
    	
        String leftOperand = comparison.getStringValue("LeftOperand");
        String rightOperand = comparison.getStringValue("RightOperand");
        String operator = comparison.getStringValue("Operator");

        // Both word forms and symbol forms are accepted. Any unknown operator, including "eq" or
        // "=", becomes an equality comparison.
        if (operator.equals("gt")) {
        	return filter.createAttributeComparisonGreater(leftOperand,rightOperand);
        }
        else if (operator.equals("ge")) {
        	return filter.createAttributeComparisonGreaterOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("lt")) {
        	return filter.createAttributeComparisonLess(leftOperand, rightOperand);
        }
        else if (operator.equals("le")) {
        	return filter.createAttributeComparisonLessOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("ne")) {
        	return filter.createAttributeComparisonNotEqual(leftOperand, rightOperand);
        }
        else if (operator.equals(">")) {
        	return filter.createAttributeComparisonGreater(leftOperand, rightOperand);
        }
        else if (operator.equals(">=")) {
        	return filter.createAttributeComparisonGreaterOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("<")) {
        	return filter.createAttributeComparisonLess(leftOperand, rightOperand);
        }
        else if (operator.equals("<=")) {
        	return filter.createAttributeComparisonLessOrEqual(leftOperand, rightOperand);
        }
		else if (operator.equals("!=")) {
			return filter.createAttributeComparisonNotEqual(leftOperand, rightOperand);
		}
		else if (operator.equals("<>")) {
			return filter.createAttributeComparisonNotEqual(leftOperand, rightOperand);
		}
		else {
			return filter.createAttributeComparisonEqual(leftOperand, rightOperand);
		}            
    }
    
    /**
     * Build a FilterExpression by translating a ComparisonExpression.
     * 
     * @param comparison
     * @param filter
     * @throws CWException
     */
    private IBdeFilterExpression translateComparisonExpression(CWConnectorBusObj comparison, IBdeFilter filter) throws CWException {
    	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.translateComparisonExpression()");
    	
        String leftOperand = comparison.getStringValue("LeftOperand");
        String rightOperand = comparison.getStringValue("RightOperand");
        String operator = comparison.getStringValue("Operator");
        
        // This uses the same operator table as the attribute comparison, but builds plain
        // comparisons. Unknown operators default to equality.
        if (operator.equals("gt")) {
        	return filter.createComparisonGreater(leftOperand, rightOperand);
        }
        else if (operator.equals("ge")) {
        	return filter.createComparisonGreaterOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("lt")) {
        	return filter.createComparisonLess(leftOperand, rightOperand);
        }
        else if (operator.equals("le")) {
        	return filter.createComparisonLessOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("ne")) {
        	return filter.createComparisonNotEqual(leftOperand, rightOperand);
        }
        else if (operator.equals(">")) {
        	return filter.createComparisonGreater(leftOperand, rightOperand);
        }
        else if (operator.equals(">=")) {
        	return filter.createComparisonGreaterOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("<")) {
        	return filter.createComparisonLess(leftOperand, rightOperand);
        }
        else if (operator.equals("<=")) {
        	return filter.createComparisonLessOrEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("!=")) {
        	return filter.createComparisonNotEqual(leftOperand, rightOperand);
        }
        else if (operator.equals("<>")) {
        	return filter.createComparisonNotEqual(leftOperand, rightOperand);
        }
        else {
        	return filter.createComparisonEqual(leftOperand, rightOperand);
        }
    }
    
    /**
     * Build a FilterExpression by translating a LogicalExpression
     * and its left and right sub-expressions.
     * 
     * @param logical
     * @param filter
     * @throws CWException
     */
    private IBdeFilterExpression translateLogicalExpression(CWConnectorBusObj logical, IBdeFilter filter) throws CWException {
    	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.translateLogicalExpression()");
    	
        IBdeFilterExpression lExpression = null;
        IBdeFilterExpression rExpression = null;

        String operator = logical.getStringValue("Operator");
        
        // Each side takes the first present of attribute comparison, comparison and nested logical
        // expression. A side with none stays null.
        if (!(logical.isIgnore("LeftAttributeComparisonExpression"))) {
            lExpression = translateAttributeComparisonExpression(logical.getBusObjValue("LeftAttributeComparisonExpression"), filter);
        } else if (!(logical.isIgnore("LeftComparisonExpression"))) {
            lExpression = translateComparisonExpression(logical.getBusObjValue("LeftComparisonExpression"), filter);
		} else if (!(logical.isIgnore("LeftLogicalExpression"))) {
			lExpression = translateLogicalExpression(logical.getBusObjValue("LeftLogicalExpression"), filter);
		}
        
        if (!(logical.isIgnore("RightAttributeComparisonExpression"))) {
            rExpression = translateAttributeComparisonExpression(logical.getBusObjValue("RightAttributeComparisonExpression"), filter);
		} else if (!(logical.isIgnore("RightComparisonExpression"))) {
			rExpression = translateComparisonExpression(logical.getBusObjValue("RightComparisonExpression"), filter);
		} else if (!(logical.isIgnore("RightLogicalExpression"))) {
			rExpression = translateLogicalExpression(logical.getBusObjValue("RightLogicalExpression"), filter);
		}
        
		// Only "OR" in any case gives a disjunction; every other operator gives AND.
		if (operator.equalsIgnoreCase("OR")) {
			return filter.createLogicalOr(lExpression, rExpression);
		} else {
			return filter.createLogicalAnd(lExpression, rExpression);
		}
    }
    
    
    
    /**
     * Retrieves the value of an Element as a String
     * 
     * @param element
     * @return
     */
    static String getText(Element element) throws ParseException {

		if (element == null) {
			return null;
		}

		StringBuffer buff = null;
		NodeList children = element.getChildNodes();
		int n = children.getLength();

		for (int i = 0; i < n; i++) {
			Node curr = children.item(i);
			short type = curr.getNodeType();

			// Only text and CDATA children are concatenated, and comments are skipped. Any nested
			// element or other node type raises a ParseException.
			switch (type) {
				case Node.ATTRIBUTE_NODE :
				case Node.COMMENT_NODE :
					continue;
				case Node.CDATA_SECTION_NODE :
				case Node.TEXT_NODE :
					if (buff == null) {
						buff = new StringBuffer();
					}
					buff.append(curr.getNodeValue());
					break;
				case Node.ELEMENT_NODE :
				case Node.ENTITY_REFERENCE_NODE :
				case Node.ENTITY_NODE :
				case Node.PROCESSING_INSTRUCTION_NODE :
				case Node.NOTATION_NODE :
				case Node.DOCUMENT_NODE :
				case Node.DOCUMENT_FRAGMENT_NODE :
				case Node.DOCUMENT_TYPE_NODE :
					throw new ParseException(SsaUtility.generateAndLogException(null, -1, 50640, SsaUtility.ERROR));
				default :
					throw new ParseException(SsaUtility.generateAndLogException(null, -1, 50640, SsaUtility.ERROR));
			}
		}

		// An element with no text, or only empty text, is a ParseException rather than an empty
		// string. A null element returns null.
		if (buff == null || buff.length() == 0) {
			throw new ParseException(SsaUtility.generateAndLogException(null, -1, 50641, SsaUtility.ERROR));
		} else {
			return (buff.toString());
		}
	}

    /**
     * Build a BDE Selection object from the MAPRequired business object (Selection).
     * 
     * @param selection
     * @return the generated BDE Selection object
     * @throws CWException
     */
    private IBdeSelection mapToBdeSelection(CWConnectorBusObj selection) throws CWException {
    	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapToBdeSelection()");
    	
        // Translate Selection.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Translating the selection value of the business object...");
		IBdeSelection bdeSelection = null;
		if ((selection != null) && 
			(selection.isIgnore("SelectionElements") == false)) {
        // Selection elements with an ignored or blank AttributeName are skipped. When no name
        // remains, null is returned instead of an empty selection.
        for (int i = 0; i < selection.getObjectCount("SelectionElements"); i++) {
        		CWConnectorBusObj selectionElement = selection.getBusObjValue("SelectionElements", i);
        		if ((selectionElement.isIgnore("AttributeName") == false) && 
        		    (selectionElement.isBlank("AttributeName") == false)) {
					if (bdeSelection == null)
					bdeSelection = BdeToolkit.getDefaultToolkit().createBdeSelection();
				
					bdeSelection.addSelection(selectionElement.getStringValue("AttributeName"));
				}
			}
        }
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished translating the selection value of the business object.");
			
		return bdeSelection;
    }
    
    /**
     * Build a BDE Filter object from the MAPRequired business object (Filter).
     * 
     * @param filterValue
     * @return the generated BDE Filter object
     * @throws CWException
     */
    private IBdeFilter mapToBdeFilter(CWConnectorBusObj filterValue) throws CWException {
    	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapToBdeFilter()");
    	
        // Translate filter.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Translating the filter value of the business object...");
		IBdeFilter bdeFilter = null;
        
		if (filterValue != null)
		{
    		// Only one expression kind is used: attribute comparison first, then comparison, then
    		// logical. With none present the filter stays null.
    		if (filterValue.isIgnore("AttributeComparisonExpression") == false) {
                if (bdeFilter == null)
                    bdeFilter = BdeToolkit.getDefaultToolkit().createBdeFilter();
    
                bdeFilter.setExpression(translateAttributeComparisonExpression(filterValue.getBusObjValue("AttributeComparisonExpression"), bdeFilter));
            } else if (filterValue.isIgnore("ComparisonExpression") == false) {
                if (bdeFilter == null)
                    bdeFilter = BdeToolkit.getDefaultToolkit().createBdeFilter();
    
                bdeFilter.setExpression(translateComparisonExpression(filterValue.getBusObjValue("ComparisonExpression"), bdeFilter));
    		} else if (filterValue.isIgnore("LogicalExpression") == false) {
   				if (bdeFilter == null)
   					bdeFilter = BdeToolkit.getDefaultToolkit().createBdeFilter();
   				bdeFilter.setExpression(translateLogicalExpression(filterValue.getBusObjValue("LogicalExpression"), bdeFilter));
   			}
		}
		
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished translating the filter value of the business object.");
			
		return bdeFilter;
    }

    /**
     * Maps a ControlArea CWConnectorBusObj object, composed by nested objects, into an XML element
     * according to the hierarchy contained in the CWConnectorBusObj object.
     * 
     * @param busO
     *                contains the source message to map
     * @param requiredFields
     *                The fields we require in this message. If the vector
     *                is null or empty, then all fields will be generated.
     * @param dom
     *                document used to create the elements
     * @param transactionLogWriter
     *                the transaction log
     * @param businessObjectNamePrefix
     *                prefix stripped from nested business object names
     * @return the newly created Element, or null if busO is null
     * @exception Exception
     *                    any exception encountered during the mapping
     */
    static Element mapFromControlAreaBusinessObject(CWConnectorBusObj busO, Vector requiredFields, Document dom, PrintWriter transactionLogWriter, String businessObjectNamePrefix) throws Exception {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapFromControlAreaBusinessObject()");
		
	    SsaUtility.generateAndLogMessage(transactionLogWriter, 50620, SsaUtility.INFO);
		
		// A missing ControlArea gives a null element instead of an exception.
		if (busO == null)
			return null;
		
		String boName = busO.getName();

		Element tree;
		String attribute;
		String val;

		try {
			// create a new Element with this busO name
			tree = dom.createElement(boName);

			int aCount = busO.getAttrCount();
			for (int attr = 0; attr < aCount; attr++) {
				attribute = busO.getAttrName(attr);

				boolean processThisAttribute = true;
				// The same required-field filtering as mapFromBusinessObject. Here, though, the
				// element is named by the full business object name with no prefix stripping.
				if (requiredFields != null && requiredFields.size() > 0)
					processThisAttribute = requiredFields.contains(attribute);

				// We always ignore the Control Area attribute
				if (attribute.equals("ControlArea"))
					processThisAttribute = false;

				// We always ignore the Dummy Key attribute
				if (attribute.equals("DummyKey"))
					processThisAttribute = false;

				// We always ignore the Selection attribute
				if (attribute.equals("Selection"))
					processThisAttribute = false;

				// We always ignore the Filter attribute
				if (attribute.equals("Filter"))
					processThisAttribute = false;

				// Attributes at the ignore value are never written, so they produce no element.
				if (!processThisAttribute || busO.isIgnore(attr))
					continue;

				if (busO.isObjectType(attr)) {
					if (busO.isMultipleCard(attr)) {
						int size = busO.getObjectCount(attr);
						for (int i = 0; i < size; i++) {

							// process each nested busO
							tree.appendChild(mapFromBusinessObject(busO.getBusObjValue(attr, i), requiredFields, dom, transactionLogWriter, businessObjectNamePrefix));
						}
					} else {
						Element objInfo = mapFromBusinessObject(busO.getBusObjValue(attr), requiredFields, dom, transactionLogWriter, businessObjectNamePrefix);
						tree.appendChild(objInfo);
					}

				} else {
					Element e = (Element) tree.appendChild(dom.createElement(attribute));
					val = busO.getStringValue(attr);
					Text text = dom.createTextNode(val);
					e.appendChild(text);
				}
            
			}
			 
			return tree;

		} catch (Exception ex) {
		    SsaUtility.generateAndLogMessage(transactionLogWriter, 50644, SsaUtility.ERROR, SsaUtility.stackTraceToString(ex));
			// The failure is logged here and rethrown, so callers must not log it again as the
			// same message.
			throw ex;
		}
	}
    
    

	static Element mapFromBusinessObject(CWConnectorBusObj busO, Vector requiredFields, Document dom, PrintWriter transactionLogWriter, String businessObjectNamePrefix) throws Exception {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapFromBusinessObject()");
		
	    SsaUtility.generateAndLogMessage(transactionLogWriter, 50620, SsaUtility.INFO);
		
	    int pLength = businessObjectNamePrefix.length();
        String boName = busO.getName();
        // The configured prefix is stripped, then anything up to and including the first "__". For
        // example, with prefix "X_", "X_A__Item" becomes the element name "Item".
        if (boName.startsWith(businessObjectNamePrefix))
        	boName = boName.substring(pLength);

        // Set 'subcomponent' name. If the business object name contains '__',
        // then use whatever follows the first '__' as the name of the subcomponent.
        // Otherwise, just use the business object name as the subcomponent name.
        String subComponentName = substractSubComponentName(boName);

        Element tree;
        String attribute;
        String val;

        try {
            // create a new Element with this busO name
            tree = dom.createElement(subComponentName);
			
            int aCount = busO.getAttrCount();
            for (int attr = 0; attr < aCount; attr++) {
                attribute = busO.getAttrName(attr);
				
                // The actionType attribute is written as an XML attribute of the element.
                if (attribute.equals("actionType") && (busO.isIgnore(attr) == false))
                tree.setAttribute("actionType", busO.getStringValue(attr));
                
                boolean processThisAttribute = true;
                // A null or empty requiredFields list means every attribute is mapped. Otherwise
                // only the listed names are mapped, and each nested object is filtered by the same
                // list.
                if (requiredFields != null && requiredFields.size() > 0)
                    processThisAttribute = requiredFields.contains(attribute);
                
                // We always ignore the Control Area
                if (attribute.equals("ControlArea"))
                    processThisAttribute = false;
                
                // We always ignore the Selection attribute
                if (attribute.equals("Selection"))
                    processThisAttribute = false;
                
                // We always ignore the Filter attribute
                if (attribute.equals("Filter"))
                    processThisAttribute = false;

                // We always ignore the Object Event Id attribute
                if (attribute.equals("ObjectEventId"))
                    processThisAttribute = false;

                // We always ignore the Response Messages attribute
                if (attribute.equals("ResponseMessages"))
                    processThisAttribute = false;
                
                // We always ignore the action type, as it is set as an XML attribute above
                if (attribute.equals("actionType"))
                    processThisAttribute = false;

                // We always ignore the Dummy Key attribute
                if (attribute.equals("DummyKey"))
                    processThisAttribute = false;

				if (!processThisAttribute || busO.isIgnore(attr))
					continue;

				if (busO.isObjectType(attr)) {
					if (busO.isMultipleCard(attr)) {
						int size = busO.getObjectCount(attr);
						for (int i = 0; i < size; i++) {

							// process each nested busO
                            tree.appendChild(mapFromBusinessObject(busO.getBusObjValue(attr, i), requiredFields, dom, transactionLogWriter, businessObjectNamePrefix));
						}
					} else {
                        Element objInfo = mapFromBusinessObject(busO.getBusObjValue(attr), requiredFields, dom, transactionLogWriter, businessObjectNamePrefix);
						tree.appendChild(objInfo);
					}

				} else {
                    Element e = (Element) tree.appendChild(dom.createElement(attribute));
                    val = busO.getStringValue(attr);
                    String attributeType = busO.getTypeName(attribute);

                    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapFromBusinessObject() map attribute " + attribute + " with type : " + attributeType);
                    // Translate the Business Object value to a value suitable to be set in the ElementEvent XML document.
                    if (!attributeType.equalsIgnoreCase("String")) {
                        // Only a value with an "E" after its first character is rewritten.
                        // It is sent as a plain decimal, so "1E+3" becomes "1000" and "1.5E2" becomes "150".
                        if (val != null && val.length() > 0 && val.indexOf("E") > 0) {
                            try {
                                BigDecimal bd = new BigDecimal(val);                            
                                val = bd.toPlainString();
                                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapFromBusinessObject() map attribute " + attribute + " to new value : " + bd);                                
                            }
                            catch (NumberFormatException e1) {
                            }
                        }
                    }
                    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapFromBusinessObject() map attribute " + attribute + " to string value : " + val);
					Text text = dom.createTextNode(val);
					e.appendChild(text);
				}
            
			}
			 
			return tree;

		} catch (Exception ex) {
		    SsaUtility.generateAndLogMessage(transactionLogWriter, 50621, SsaUtility.ERROR, SsaUtility.stackTraceToString(ex));
			throw ex;
		}
	}

	/**
	 * Maps an XML element to a new ControlArea CWConnectorBusObj object.
	 * 
	 * @param root
	 *                  Root of XML tree
	 * @param transactionLogWriter
	 *                  the transaction log
	 * @return the populated ControlArea business object
	 * @exception CWException
	 *                    any business obj exception encountered
	 */
	static CWConnectorBusObj mapToControlAreaBusinessObject(Element root, PrintWriter transactionLogWriter) throws CWException, BdeException {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapToControlAreaBusinessObject()");
		
	    SsaUtility.generateAndLogMessage(transactionLogWriter, 50648, SsaUtility.INFO);
	    
		// The ControlArea is filled by the general mapper, so it also gets a Selection of its own
		// child names if it has a ControlArea attribute.
		CWConnectorBusObj controlAreaObj = CWConnectorUtil.createBusObj("ControlArea");

		mapToBusinessObject(root, controlAreaObj, transactionLogWriter);
		
	    SsaUtility.generateAndLogMessage(transactionLogWriter, 50649, SsaUtility.INFO);
	    
		return controlAreaObj;
	}
    
	/**
	 * Maps an XML document to a CWConnectorBusObj object, which may be composed by
	 * nested objects, according to the hierarchy contained in the
	 * Element object.
	 * 
	 * @param root
	 *                  Root of XML tree
	 * @param busO
	 *                  business object to populate with elements of XML tree
	 * @param transactionLogWriter
	 *                  the transaction log
	 * @exception CWException
	 *                    any business obj exception encountered
	 */
	static void mapToBusinessObject(Element root, CWConnectorBusObj busO, PrintWriter transactionLogWriter) throws CWException {
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaBDEBOHandler.mapToBusinessObject() - " + busO.getName());
		
    	SsaUtility.generateAndLogMessage(transactionLogWriter, 50615, SsaUtility.INFO);
    	Vector selectionAttributeList = new Vector();
    	
    	CWConnectorBusObj selectionObj = CWConnectorUtil.createBusObj("Selection");

		// actionType travels as an XML attribute on the element. It is copied back only when the
		// business object defines an actionType attribute.
		if (root.hasAttribute("actionType") &&
		    busO.isAttrPresent("actionType")) {
				busO.setStringValue("actionType", root.getAttribute("actionType"));
            }
            
		NodeList propList = root.getChildNodes();
		int length = propList.getLength();

		//...iterate across that new group of sibling nodes 
		for (int index = 0; index < length; index++) {
			Node prop = propList.item(index);

			//if this node was not an element (e.g., a comment node) just skip it
			if (!(prop instanceof Element)) {
				continue;
			}
            
			//obtain the name of this element
			String  nodeName = prop.getNodeName();
            
			// An element with no matching attribute is only logged as a warning and skipped. It is
			// not added to the Selection.
			if (!(busO.isAttrPresent(nodeName))) {
			    SsaUtility.generateAndLogMessage(transactionLogWriter, 50619, SsaUtility.WARNING, nodeName);
			}
			else
			{
				try
				{
					// Each distinct child element name is recorded once in the Selection, even
					// when a multicard attribute appears many times.
					if (selectionAttributeList.contains(nodeName) == false) {
					// Build up the Selection
    					CWConnectorBusObj descriptorBO = CWConnectorUtil.createBusObj("SelectionElement");
						descriptorBO.setStringValue("AttributeName", nodeName);
						selectionAttributeList.add(nodeName);
    					selectionObj.setBusObjValue("SelectionElements", descriptorBO, selectionObj.getObjectCount("SelectionElements"));
				}
				
				// The type number picks the mapping. 0 is a child business object, 1 boolean, 2
				// int, 3 float, 4 double, and 5 or 7 a string. Any other number fails the whole
				// mapping with a VerbProcessingFailedException.
				switch (busO.getTypeNum(nodeName)) {
					case 0 :
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Attribute: '" + nodeName + "' will be handled as an object type.");
						
						// Retrieve the object type of the current (it might be a multicard business object).
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Retrieving the object type of the child business object(s)...");
            	        String objectType = busO.getTypeName(nodeName);
            	        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The object type of the child business object(s) is: " + objectType);
						
						Element objectNode = (Element) prop;

						// Create a new business object, fill it up and then add the
						// new business object to the results array.
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Creating empty object for individual result...");
						CWConnectorBusObj individualResultBO = CWConnectorUtil.createBusObj(objectType);
	                    
	                    mapToBusinessObject(objectNode, individualResultBO, transactionLogWriter);
	                    
						if ( busO.isMultipleCard( nodeName)) {
							SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Handling multiple cardinality object attribute...");
							busO.setBusObjValue(nodeName, individualResultBO, busO.getObjectCount(nodeName));
							SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished handling multiple cardinality object attribute...");
						}
						else {
							busO.setBusObjValue(nodeName, individualResultBO);
							SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished handling single cardinality object attribute...");
						}
						break;
					case 1:
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Attribute: '" + nodeName + "' will be handled as an boolean type.");
						String boolData = getText((Element) prop);
						// Boolean.parseBoolean yields false for any text other than "true" in any
						// case. getText has already thrown if the element is empty.
						busO.setbooleanValue(nodeName, Boolean.parseBoolean(boolData));
						break;
					case 2:
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Attribute: '" + nodeName + "' will be handled as an integer type.");
						String integerData = getText((Element) prop);
						// Integer.parseInt throws the unchecked NumberFormatException on
						// non-numeric text. That exception is not caught by the CWException
						// handler below.
						busO.setintValue(nodeName, Integer.parseInt(integerData));
						break;
					case 3:
						String floatData = "";
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Attribute: '" + nodeName + "' will be handled as a float type.");
						floatData = getText((Element) prop);
						busO.setfloatValue(nodeName, Float.parseFloat(floatData));
						break;
					case 4:
						String dblData = "";
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Attribute: '" + nodeName + "' will be handled as a double type.");
						dblData = getText((Element) prop);
						busO.setdoubleValue(nodeName, Double.parseDouble(dblData));
						break;
					case 5:
                    case 7:
						SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Attribute: '" + nodeName + "' will be handled as a String type.");
						if (busO.getName().equals("MessageReference") && nodeName.equals("messageReferenceInfo") ||
							busO.getName().equals("EventReference") && nodeName.equals("eventReferenceInfo"))
						{
							// Keep the XML content of the reference info as a string.
							String messageReferenceXml = new NiceW3CDOMWriter(prop).toString().trim();
							
							// Obtain relevant content from node
							if (messageReferenceXml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
								messageReferenceXml = messageReferenceXml.substring("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length()).trim();
							// The reference info is kept as its serialized XML with the wrapping
							// element tags stripped. A message reference and an event reference
							// are both handled by the same sequence of checks.
							if (messageReferenceXml.startsWith("<messageReferenceInfo>"))
								messageReferenceXml = messageReferenceXml.substring("<messageReferenceInfo>".length()).trim();
							if (messageReferenceXml.startsWith("<eventReferenceInfo>"))
								messageReferenceXml = messageReferenceXml.substring("<eventReferenceInfo>".length()).trim();
							if (messageReferenceXml.endsWith("</messageReferenceInfo>"))
								messageReferenceXml = messageReferenceXml.substring(0, messageReferenceXml.length() - "</messageReferenceInfo>".length()).trim();
							if (messageReferenceXml.endsWith("</eventReferenceInfo>"))
								messageReferenceXml = messageReferenceXml.substring(0, messageReferenceXml.length() - "</eventReferenceInfo>".length()).trim();
							
							//Set the string value
							busO.setStringValue(nodeName, messageReferenceXml);
						}
						else
						{
							// Only the first child node's value is taken. For an empty element the
							// attribute is set to null.
							Node node = prop.getFirstChild();
						    if (node != null)
						    	busO.setStringValue(nodeName, node.getNodeValue());
					        else
					        	busO.setStringValue(nodeName, null);
						}
						break;
					default:
						throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(transactionLogWriter, -1, 50618, SsaUtility.ERROR, nodeName));
				}
				} catch (CWException e) {
					SsaUtility.generateAndLogMessage(transactionLogWriter, 50617, SsaUtility.ERROR, nodeName, SsaUtility.stackTraceToString(e));
					throw e;
				}
			}
			
		}
		
	    // The Selection that was built is attached to the ControlArea. A ControlArea is created
	    // first when it is still at the ignore value, so the Selection is never lost.
	    if (busO.isAttrPresent("ControlArea")) {
	        if (busO.isIgnore("ControlArea")) {
	            busO.setBusObjValue("ControlArea", CWConnectorUtil.createBusObj("ControlArea"));
	        }
	        busO.getBusObjValue("ControlArea").setBusObjValue("Selection", selectionObj);
	    }
        SsaUtility.generateAndLogMessage(transactionLogWriter, 50616, SsaUtility.INFO);
    } 

	/**
	 * Maps each business object of the multicard DataArea attribute
	 * and appends the result to the given DataArea element.
	 */
	private void addDataAreaBusObjCollectionToDataAreaElement(CWConnectorBusObj busO, Vector requiredFields, Document dom, Element dataAreaElement) throws AttributeNotFoundException, WrongAttributeException, Exception {
		// DataArea is multicard here. Each entry is mapped with the subscription's selection
		// attributes and added in order.
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() DataArea has multicard");
		int size;

		size = busO.getObjectCount(DATA_AREA);
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() DataArea has " + size + " objects");
		for (int i = 0; i < size; i++) {

			// process each nested busO
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() get bus object at " + i);
			CWConnectorBusObj dataAreaBODataAreaValue = busO.getBusObjValue(DATA_AREA,i);
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() got bus object at " + i);
            

			Element dataAreaValueNode = mapFromBusinessObject(dataAreaBODataAreaValue, requiredFields, dom, this.transactionLogWriter, this.agentProperties.businessObjectNamePrefix);
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() finished mapping from bus object");

			dataAreaElement.appendChild(dataAreaValueNode);

		}

	}

	private CWConnectorBusObj getDataAreaBusObjectValue(CWConnectorBusObj busObj) {
		
		// initialize business object to return
		CWConnectorBusObj dataAreaBusObjValue = null;
		
		// get the dataAreaBusObjValue in a try..catch block as there are cases where the dataAreaBusObjValue does not exist
		try {

			// if the business object has a 'DataArea' attribute
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.getDataAreaBusObjectValue() get DataArea object");

			// A missing DataArea, or one that cannot be read as an object, yields null, and the
			// caller then maps the whole object.
			if (busObj.isAttrPresent(DATA_AREA)) {
					
				// get the dataAreaBusObjValue
				dataAreaBusObjValue = busObj.getBusObjValue(DATA_AREA);
					
			} else {
				// otherwise...
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.getDataAreaBusObjectValue(): the business object does not have DataArea attribute.");
			}
		} catch (WrongAttributeException e) {
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.getDataAreaBusObjectValue() get business object for DataArea thrown WrongAttributeException");
		} catch (AttributeNotFoundException e) {
			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.getDataAreaBusObjectValue() get business object for DataArea thrown AttributeNotFoundException");
		}

		return dataAreaBusObjValue;

	}

	public Element translateBusObjToControlAreaElement(CWConnectorBusObj busO, Vector requiredFields) throws Exception {
		//Create an Xml document from the map to create the ElementEvent.
		try
		{
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element element = null;
			
			element = mapFromControlAreaBusinessObject(busO.getBusObjValue("ControlArea"), requiredFields, dom, this.transactionLogWriter, this.agentProperties.businessObjectNamePrefix);	
			SsaUtility.generateAndLogMessage(transactionLogWriter, 50645, SsaUtility.INFO, new NiceW3CDOMWriter(element).toString());
			return element;
		} catch (Exception e) {
			// The failure is recorded in ResponseMessages and then rethrown to the caller.
			handleFatalProcessingError(e, busO);
			throw e;
		}
    
	}
	
	public Element translateBusObjToDataAreaElement(CWConnectorBusObj busO, Subscription activeSubscription) throws Exception {
    	//Create an Xml document from the map to create the ElementEvent.
		try
		{
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element dataAreaElement = dom.createElement(DATA_AREA);
			
			CWConnectorBusObj dataAreaBusObjValue = getDataAreaBusObjectValue(busO);

			if (dataAreaBusObjValue != null){
				// A multicard DataArea is mapped entry by entry. A single DataArea still maps the
				// whole business object, not just the DataArea value.
				if (busO.isMultipleCard(DATA_AREA) == true){
					//Convert each element of businessObject (collection of documents)
					
					addDataAreaBusObjCollectionToDataAreaElement(busO, activeSubscription.consumerDetails.selectionAttributes, dom, dataAreaElement);
				} else {
					//Convert businessObject (single document)
					SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() DataArea does not exist");
					dataAreaElement.appendChild(mapFromBusinessObject(busO, activeSubscription.consumerDetails.selectionAttributes, dom, transactionLogWriter, agentProperties.businessObjectNamePrefix));
				}		
			}
			else
			{
				//Convert businessObject (single document)
				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDEBOHandler.addDataAreaBusObjCollectionToDataAreaElement() DataArea does not exist");
				dataAreaElement.appendChild(mapFromBusinessObject(busO, activeSubscription.consumerDetails.selectionAttributes, dom, transactionLogWriter, agentProperties.businessObjectNamePrefix));
			}
			
		    SsaUtility.generateAndLogMessage(transactionLogWriter, 50622, SsaUtility.INFO, new NiceW3CDOMWriter(dataAreaElement).toString());
			
		    return dataAreaElement;
		} catch (Exception e) {
			handleFatalProcessingError(e, busO);
		    throw e;
		}
    
	}

	public void generateVerbProcessingFailedException(Element controlAreaElement, Element dataAreaElement) throws VerbProcessingFailedException{
		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventBDBOHandler.doVerbFor() Generating VerbProcessingFailedException...");
		
		// generate the exception
		throw new VerbProcessingFailedException(SsaUtility.generateAndLogException(this.transactionLogWriter, -1, 50610, SsaUtility.ERROR, "START_OF_BUSINESS_OBJECT [<onEventRequest>"
							  		                                                                                                                         + new NiceW3CDOMWriter(controlAreaElement).toString() + new NiceW3CDOMWriter(dataAreaElement).toString() + "</onEventRequest>" 
							  		                                                                                                                         + "] END_OF_BUSINESS_OBJECT"));
	}

    /**
     * Checks if the incoming payload has processingScope defined. 
     * Returns the corresponding value defined in ElementManager constants 
     * for the respective processing scope accordingly.
     * 
     * @param controlAreaBO
     * @return
     */
    private int extractProcessingScope(CWConnectorBusObj controlAreaBO) {
        // The request scope is the default when the ControlArea is null, when the attribute is
        // missing, or when its text matches none of the four names.
        int processingScope = manager.PROCESSING_SCOPE_REQUEST;

        if (controlAreaBO != null) {
            try {
                String scopeString = controlAreaBO.getStringValue(PROCESSING_SCOPE_ATTR);
                // Scope names are matched without regard to case.
                if (scopeString.equalsIgnoreCase(STR_PROCESSING_SCOPE_REQUEST)){
                    processingScope = manager.PROCESSING_SCOPE_REQUEST;
                }
                if (scopeString.equalsIgnoreCase(STR_PROCESSING_SCOPE_BDE)){
                    processingScope = manager.PROCESSING_SCOPE_BDE;
                }
                if (scopeString.equalsIgnoreCase(STR_PROCESSING_SCOPE_BDE_COMPONENT)){
                    processingScope = manager.PROCESSING_SCOPE_BDE_COMPONENT;
                }
                if (scopeString.equalsIgnoreCase(STR_PROCESSING_SCOPE_NOT_APPLICABLE)){
                    processingScope = manager.PROCESSING_SCOPE_NOT_APPLICABLE;
                }
            } catch (Exception e) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_5, "processingScope attribute could not be found in the ControlArea of the incoming " +
                        "business object. The default value PROCESSING_SCOPE_REQUEST will be used.");
            }
        }
        return processingScope;
    }
}
