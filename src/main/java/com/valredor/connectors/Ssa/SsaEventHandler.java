/*
 * Receives element events from the bus through IElementListener.dispatch and routes them by verb:
 * unsubscribe and subscribe requests get an empty reply element, and subscribe first checks that
 * the prefixed business object name is among the connector's supported names. onEvent requests are
 * mapped into connector business objects and handed to the agent. processEvent reads the first
 * ControlArea to choose between publishing each DataArea child as its own OnEvent object or
 * gathering them into one Collection object sent with the List verb, after the agent confirms a
 * subscription for that name and verb. publishEventToWBI sets the verb and an optional
 * duplicate-elimination id, calls the agent, and turns a non-zero status into an
 * ElementResultException. When a handler throws an ElementResultException, dispatch publishes an
 * error Message event holding the request XML and then rethrows, while other failures are wrapped
 * as fatal results.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.NotSupportedException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.eibus.xml.util.NiceW3CDOMWriter;
import com.ssaglobal.bde.BdeException;
import com.ssaglobal.bdeimpl.xml.ElementEvent;
import com.ssaglobal.bdeimpl.xml.ElementEventManager;
import com.ssaglobal.bdeserver.xml.ElementResultException;
import com.ssaglobal.bdeserver.xml.IElementListener;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A class that acts as the event consumer for the agent.
 * 
 */
public class SsaEventHandler implements IElementListener {

    /** The agent for this event handler. */
    private SsaAgent      agent;

    /** Agent properties */
    private SsaAgentProperties agentProperties;

    /**
     * Create an event handler.
     */
    @SuppressWarnings("unused")
	private SsaEventHandler() {
    }


    /**
     * Compared without regard to case, so any capitalization of this verb selects the unsubscribe
     * path.
     */
    private static final String UNSUBSCRIBE_EVENT = "UnsubscribeEvent";


    /**
     * Create an event handler for an agent.
     * 
     * @param agent The agent
     * @param agentProperties The agentProperties
     */
    SsaEventHandler(SsaAgent agent, SsaAgentProperties agentProperties) {
        // The agent and properties are kept for the life of the handler: translateBOName and the
        // error path read agentProperties, while processEvent and publishEventToWBI call into
        // agent for subscription checks and delivery.
        this.agent = agent;
        this.agentProperties = agentProperties;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.ssaglobal.bdeserver.xml.IElementListener#dispatch(java.lang.String, java.lang.String,
     *      org.w3c.dom.Element)
     */
    public Element dispatch(String objectName, String verb, Element element) throws ElementResultException {

        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaEventHandler.dispatch(" + objectName + ", " + verb + ")");
        SsaUtility.generateAndLogMessage(null, 50759, SsaUtility.INFO);

        // Stays null when the verb matches none of the three handled names, and that null is what
        // dispatch returns.
        Element response;
        try {
           	// Calling equalsIgnoreCase on the constant lets a null verb pass this test; the next
           	// test then throws NullPointerException, which the Throwable clause turns into a fatal
           	// unknown result.
           	if (UNSUBSCRIBE_EVENT.equalsIgnoreCase(verb)) {
           		response = this.processDummyUnSubscribeEvent(objectName, verb, element);
            }
        	else if (verb.equalsIgnoreCase("subscribeEvent")) {
        		response = this.processDummySubscribeEvent(objectName, verb, element); 
        	} else if (verb.equalsIgnoreCase("onEvent")) {
                // Only onEvent reaches business object mapping and delivery; the other two
                // branches only build a reply.
                response = this.processEvent(objectName, verb, element); 
            } else {
                response = null; 
            }
           	
        } catch (ThreadDeath td) {
            // Log in the event log that the server thread has stopped as
            // soon as possible
            SsaUtility.generateAndLogMessage(null, 50760, SsaUtility.ERROR);
            // ThreadDeath is caught ahead of the Throwable clause and rethrown unchanged, because
            // the broader clause would otherwise wrap it in an ElementResultException and the
            // thread would not stop.
            throw (td);
        }   
        catch (ElementResultException ere) {
        	
            // Any ElementResultException from a branch handler, whether a refused subscription, a
            // mapping failure or a delivery failure, is reported by publishing an error Message
            // event before the original exception is passed on.
            try {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Publishing ErrorEvent..."); 
                
                // Create empty DOM Document
                DocumentBuilderFactory dom_factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder parser = dom_factory.newDocumentBuilder();
                
                // A fresh empty document is the source for the elements built for the error event.
                Document doc = parser.newDocument();

                // Instantiate a Business Object and populate with known data
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Instantiating Business Object: Message...");
                CWConnectorBusObj boMessage = CWConnectorUtil.createBusObj("Message");
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Instantiating Business Object: Message."); 

                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Instantiating Business Object: MessageReference...");
                // The MessageReference object carries the serialized request, so the error event
                // shows what was being processed.
                CWConnectorBusObj boMessageReference = CWConnectorUtil.createBusObj("MessageReference");                
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Instantiating Business Object: MessageReference.");   
                
                // The request is serialized once here for the trace and for the declaration checks
                // below.
                String requestString = new NiceW3CDOMWriter(element).toString();

                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Error occured when processing an Event with the following structure: \n\r" + requestString); 
                
                // A leading XML declaration is cut off before the text is stored: for
                // "<?xml?><x/>" the index of "?>" is 5, so substring(7) stores "<x/>".
                if ( requestString.startsWith("<?") )
                {
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Modify the request string to for MessageReferenceInfo");
                	int nIndex = requestString.indexOf("?>");
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Index is: " + nIndex);
                	String modifiedString = requestString.substring(nIndex + 2);
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Modified the request string:" + modifiedString);
                	boMessageReference.setLongTextValue("messageReferenceInfo", modifiedString);
                	String modifiedStringSet = boMessageReference.getLongTextValue("messageReferenceInfo");
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Set modified the request string to MessageReferenceInfo:" + modifiedStringSet);
                }
                else
                {
                	// Without a declaration the whole serialized element is stored as is.
                	boMessageReference.setLongTextValue("messageReferenceInfo", new NiceW3CDOMWriter(element).toString() );
                }
                
                boMessage.setBusObjValue("MessageReference", boMessageReference);
                
                // The top-level Message is sent with verb Create and code ERROR001, and its text
                // is the caught exception's toString.
                boMessage.setVerb("Create");
                String sMessageCode = "ERROR001";
                boMessage.setStringValue("messageCode", sMessageCode);       
                boMessage.setStringValue("messageType", "error");                      
                String sMessageText = ere.toString();
                boMessage.setStringValue("messageText", sMessageText);
                String messageSourceField = "EventConsumer";
                boMessage.setStringValue("messageSource", messageSourceField);

                // Instantiate a Business Object and populate with known data
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Instantiating Business Object: MessageDetails...");
                CWConnectorBusObj boMessageDetails = CWConnectorUtil.createBusObj("MessageDetails");
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Instantiating Business Object: MessageDetails.");                
                                                
                // MessageDetails holds one nested Message at index 0 that repeats the same code,
                // type and text.
                CWConnectorBusObj boSubMessage =  CWConnectorUtil.createBusObj("Message");
                boSubMessage.setStringValue("messageCode", sMessageCode); 
                boSubMessage.setStringValue("messageType", "error");
                boSubMessage.setStringValue("messageText", sMessageText);
                boSubMessage.setStringValue("messageSource", "Eventconsumer");       
                boMessageDetails.setBusObjValue("Message", boSubMessage, 0);

                boMessage.setBusObjValue("MessageDetails", boMessageDetails);   
   
                Element elementErrorEvent = SsaBDEBOHandler.mapFromBusinessObject(boMessage, null, doc, null, agentProperties.businessObjectNamePrefix);

                // The DataArea wrapper is built from the same doc that was passed to the mapping
                // call above.
                Element dataAreaEventMessage = doc.createElement("DataArea");
                dataAreaEventMessage.appendChild(elementErrorEvent);
                
                // Publish the Error Event via ElementEventManager
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Initializing the ElementEventManager..."); 
                
                // Events go to backendBusComponent when it is set; a null or empty value falls
                // back to agentBusComponent, the component SsaEventServer creates its receiver on.
                String backendBusComponent = agentProperties.backendBusComponent;

                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "backendBusComponent..." + backendBusComponent);
                
                if ( backendBusComponent == null || backendBusComponent.length() == 0 )
                {
                	backendBusComponent = agentProperties.agentBusComponent;
                	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "using agentBusComponent..." + backendBusComponent);
                }
                
                // A new ElementEventManager is made for each reported error and is bound to the
                // chosen component.
                ElementEventManager eventManager = new ElementEventManager(backendBusComponent);            
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "ElementEventManager has been initialized."); 
                ElementEvent evt = new ElementEvent("Message", "Create");   
                // Serialized text that starts with a declaration, raw or escaped as "&lt;?", is
                // published as the bare mapped element. Any other text is wrapped in a DataArea
                // element.
                if ( requestString.startsWith("&lt;?") || requestString.startsWith("<?"))
                {
                	evt.setData(elementErrorEvent);	
                }
                else
                {
                	evt.setData(dataAreaEventMessage);	
                }
                
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Element Error Event to Publish: \n\r" + evt.toString()); 
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Calling eventManager.publishErrorEvent()..."); 
                eventManager.publishErrorEvent(evt);
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Returned from calling eventManager.publishErrorEvent().");                 
                
            } catch (Exception e) {
                // If building or publishing the error event fails, this result replaces the
                // original exception, so the caller then gets MC_FATAL_UNKNOWN instead of ere.
                String errorMessage = SsaUtility.generateAndLogMessage(null, 50761, SsaUtility.ERROR, SsaUtility.stackTraceToString(e));
                Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_UNKNOWN, errorMessage)).toXml();
                throw new ElementResultException(result);
            }
            // Reached only after the error event was published, so the caller still gets the
            // original ElementResultException. Because it is thrown from inside a catch clause,
            // the sibling Throwable clause below does not catch it.
            throw ere;
        } catch (Throwable e) {
            // Every other failure, checked or unchecked, is logged with its stack trace and
            // becomes an ElementResultException with MC_FATAL_UNKNOWN; no error event is published
            // for these.
            String errorMessage = SsaUtility.generateAndLogMessage(null, 50761, SsaUtility.ERROR, SsaUtility.stackTraceToString(e));
            Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_UNKNOWN, errorMessage)).toXml();
            throw new ElementResultException(result);
        }
 
        return response;
       }


	/**
	 * Acknowledges an unsubscribe without any check: it returns an empty element named after the
	 * verb as received and made in the request's own document, so "unsubscribeevent" yields
	 * "unsubscribeeventResponse".
	 */
	private Element processDummyUnSubscribeEvent(String objectName, String verb, Element element) {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Processing an Event with the following structure: \n\r"+new NiceW3CDOMWriter(element).toString());
        Element responseElement = element.getOwnerDocument().createElement(verb + "Response");
        return responseElement;
	}


	/**
	 * Accepts a subscription only when the translated name appears with exact case among the
	 * connector's supported business object names. Otherwise it throws an ElementResultException
	 * with MC_FATAL_NO_SUBSCRIPTION, which dispatch then reports as an error event.
	 */
	private Element processDummySubscribeEvent(String objectName, String verb, Element element)
			throws ElementResultException {
	    boolean bFound = false;
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Processing an Event with the following structure: \n\r"+new NiceW3CDOMWriter(element).toString());
        
        // The prefix is added before the comparison, so the supported names are matched in their
        // prefixed form.
        String businessObjectName = translateBOName(objectName);
        
       	String operation = "SubscribeEvent";

       	try {
        	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Processing an valid check for BO: " + businessObjectName);
        	String supportedBOs[] = CWConnectorUtil.getSupportedBONames();
        	SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Supported ASBO names" + supportedBOs);
        	// The loop stops at the first exact match; an empty array leaves bFound false and the
        	// subscription is refused.
        	for (int i=0; i < supportedBOs.length; i++) 
        	{
        		if (supportedBOs[i].equals(businessObjectName)) 
        		{
        			  bFound = true;
            		  break;
        		}
        	}
        } catch (NotSupportedException e1) {
            // If the supported names cannot be read, the subscription is refused with the same
            // no-subscription code as an unknown name.
            String errorMessage = SsaUtility.generateAndLogMessage(null, 50706, SsaUtility.ERROR, "processDummySubscribeEvent", "notSupportedICS", businessObjectName, operation);
            Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_NO_SUBSCRIPTION, errorMessage)).toXml();
            throw new ElementResultException(result);
        }      
        
        
       	if (bFound == false) {
       		Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_NO_SUBSCRIPTION, "Corresponding ASBO: " + businessObjectName + " doesn't exist.")).toXml();
       		throw new ElementResultException(result);
       	}
       	else
       	{
       		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The ASBO [" + businessObjectName + "] is supported by WBI." );
       	}
       
        
        // Reply for an accepted subscription: an empty element named after the verb, with no
        // attributes, unlike the onEvent reply.
        Element responseElement = element.getOwnerDocument().createElement(verb + "Response");
        
        return responseElement;  		
        
	}


	/**
     * Processes an event from BDE and passes it to WBI.
     * 
     * @param objectName The BO name
     * @param verb The verb
     * @param element The event element
     * @return The response
     * @throws ElementResultException
     */
    private Element processEvent(String objectName, String verb, Element element) throws ElementResultException {

        // 1. Parse the ControlArea from the Element
        // 2. Determine if this is a list or individual BO
        // 3. Get a handle to a WBI business object and collection BO
        // 4. Iterate thru the data area and set the values in the BOs
        // 5. Is this successful and have we subscribed.
        // 5.1 if yes, send to WBI
        // 6. return response
        //
        
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Processing an Event with the following structure using NiceW3CDomWriter: \n\r"+new NiceW3CDOMWriter(element).toString());
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Processing an Event with the following structure: \n\r"+element.toString());

        // The prefixed name is the type of each object made per DataArea child.
        // validationBusinessObjectName starts equal to it and gains "Collection" for list events,
        // so prefix "X_" and object "Item" give "X_Item" and "X_ItemCollection".
        String businessObjectName = translateBOName(objectName);
        String validationBusinessObjectName = businessObjectName;

        Element dataArea = null;
        CWConnectorBusObj emWbiBo = null;
        CWConnectorBusObj emWbiCollectionBo = null;

        // OnEvent is the default verb and changes only for list events; the same verb drives the
        // subscription check and the delivery.
        String verbToUse = new String("OnEvent");
        try {
            // Parse the ControlArea from the Element
            NodeList controlAreaNodes = element.getElementsByTagName("ControlArea");
            // getElementsByTagName searches all descendants in document order, so the first
            // ControlArea anywhere in the request is used and any later ones are ignored.
            Element controlArea = (Element) controlAreaNodes.item(0);
            CWConnectorBusObj emWbiControlArea = SsaBDEBOHandler.mapToControlAreaBusinessObject(controlArea, null);

            // Determine if this is a list or individual BO
            if (emWbiControlArea.getStringValue("eventAction").equalsIgnoreCase("list")) {
                // A list event is checked and delivered as the collection type, whose Results
                // attribute receives one object per DataArea child.
                validationBusinessObjectName = new String(validationBusinessObjectName + "Collection");
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Instantiating Collection Business Object: " + validationBusinessObjectName);
                emWbiCollectionBo = CWConnectorUtil.createBusObj(validationBusinessObjectName);
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Instantiating Collection Business Object: " + validationBusinessObjectName);
                verbToUse = new String("List");
            }

            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The business object type to publish is: " + validationBusinessObjectName + " and the verb is: " + verbToUse);
            // using business object and verb, check whether we have subscribed.
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Checking the Business Object and Verb Combination...");
            // The subscription check runs before any DataArea mapping, so an unsubscribed name and
            // verb pair delivers nothing, and the failure ends in dispatch's error-event path.
            if (!agent.isSubscribed(validationBusinessObjectName, verbToUse)) {
                String errorMessage = SsaUtility.generateAndLogMessage(null, 50706, SsaUtility.ERROR, "processEvent", "isSubscribed", validationBusinessObjectName, verbToUse);
                Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_NO_SUBSCRIPTION, errorMessage)).toXml();
                throw new ElementResultException(result);
            }
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Checking the Business Object and Verb Combination."); 

            // we have subscribed, do the following:
            // Iterate thru the data area and set the values in the BOs
            dataArea = (Element) element.getElementsByTagName("DataArea").item(0);
            // Only the element children of the first DataArea are mapped; text such as
            // indentation between them is skipped.
            NodeList subscribedNodes = dataArea.getChildNodes();

            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Iterating DataArea Instances...");
            for (int nodeCount = 0; nodeCount < subscribedNodes.getLength(); nodeCount++) {
                if (!(subscribedNodes.item(nodeCount) instanceof Element)) {
                    continue;
                }
                Element appData = (Element) subscribedNodes.item(nodeCount);
                
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Processing DataArea Instance: " + appData.getNodeName() + "...");

                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Instantiating Business Object: " + businessObjectName + "...");
                // A fresh object is created for every element child, so values from one child
                // never carry into the next.
                emWbiBo = CWConnectorUtil.createBusObj(businessObjectName);
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Instantiating Business Object: " + businessObjectName); 

                // In list mode objects are only gathered here and are published once after the
                // loop; otherwise each child becomes its own OnEvent delivery that carries the
                // shared ControlArea object.
                if (verbToUse.equalsIgnoreCase("List")) {
                    // map to a wbi business object
                    SsaBDEBOHandler.mapToBusinessObject(appData, emWbiBo, null);
                    // add to collection
                    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Adding Business Object to Results...");
                    // Passing the current count as the index appends at the end: with two results
                    // already present, the new one goes to index 2.
                    emWbiCollectionBo.setBusObjValue("Results", emWbiBo, emWbiCollectionBo.getObjectCount("Results"));
                    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Adding Business Object to Results."); 
                } else {
                    // create the control area for this and call publishEvent
                    emWbiBo.setBusObjValue("ControlArea", emWbiControlArea);
                    // map to a wbi business object
                    
                    
                    SsaBDEBOHandler.mapToBusinessObject(appData, emWbiBo, null);
                    
                    // decode escaped angle brackets in the message reference info, if any
                    try
                    {
                    	// Each attribute is checked with isAttrPresent before it is read, so
                    	// objects without a MessageReference are published untouched.
                    	if ( emWbiBo.isAttrPresent("MessageReference"))
                    	{
                    		SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "MessageReference exists");
                    		CWConnectorBusObj busobjValue;
                    		busobjValue = emWbiBo.getBusObjValue("MessageReference");
                    		
                    		if ( busobjValue.isAttrPresent("messageReferenceInfo"))
                    		{
                    			SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "messageReferneceInfo exists");
                    			String messageReferenceInfo = busobjValue.getLongTextValue("messageReferenceInfo");
                    			
                    			// Escaped angle brackets are decoded only when both "&lt;" and
                    			// "&gt;" occur. Any failure in this step is ignored, and the
                    			// object is published anyway.
                    			if (messageReferenceInfo != null && messageReferenceInfo.indexOf("&lt;") >= 0 && messageReferenceInfo.indexOf("&gt;") >= 0 )
                    			{
                    				SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "There is encoded char in messageReferenceInfo : " + messageReferenceInfo);
                    				// replaceAll takes a regular expression, but these patterns
                    				// contain no special characters and match literally:
                    				// "&lt;a&gt;" becomes "<a>".
                    				messageReferenceInfo = messageReferenceInfo.replaceAll("&lt;", "<");
                    				messageReferenceInfo = messageReferenceInfo.replaceAll("&gt;", ">");
                    				busobjValue.setLongTextValue( "messageReferenceInfo", messageReferenceInfo );
                    			}
                    		}        			
                    		
                    	}       		
                    } 
                    catch ( Exception ex)
                    {
                    	
                    }

                    
                    // publish BO to WBI
                    publishEventToWBI(emWbiBo, emWbiControlArea.getStringValue("eventRequestID"), verbToUse);
                }
                
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Processing DataArea Instance: " + appData.getNodeName() + "."); 
            }
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Iterating DataArea Instances."); 

            // if we have a collection, publish it to WBI
            if (verbToUse.equalsIgnoreCase("List")) {
                // The collection is published once, after all children are added, and also when
                // the DataArea had no element children, in which case Results stays empty. The
                // ControlArea is attached to the collection, not to its members.
                emWbiCollectionBo.setBusObjValue("ControlArea", emWbiControlArea);
                publishEventToWBI(emWbiCollectionBo, emWbiControlArea.getStringValue("eventRequestID"), verbToUse);
            }

            // The onEvent reply is an element named after the verb as received, made in the
            // request's document, with the ct and scope attributes set.
            Element responseElement = element.getOwnerDocument().createElement(verb + "Response");
            responseElement.setAttribute("ct", "elements");
            responseElement.setAttribute("scope", "out");

            return responseElement;
        } catch (SpecNameNotFoundException e1) {
            // Failures inside the try become MC_FATAL_PARSE_ERROR results; this case logs the
            // translated name, the serialized DataArea, the verb and the exception message.
            String errorMessage = SsaUtility.generateAndLogMessage(null, 50707, SsaUtility.ERROR, "processEvent", "CreateBusinessObject", businessObjectName, new NiceW3CDOMWriter(dataArea).toString(), verbToUse, e1.getMessage());

            Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_PARSE_ERROR, errorMessage)).toXml();
            throw new ElementResultException(result);
        } catch (CWException e3) {
            // CWException and BdeException share the same message number and result code, and they
            // log the DataArea with the stack trace but without the name or verb.
            String errorMessage = SsaUtility.generateAndLogMessage(null, 50740, SsaUtility.ERROR, new NiceW3CDOMWriter(dataArea).toString(), SsaUtility.stackTraceToString(e3));
            Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_PARSE_ERROR, errorMessage)).toXml();
            throw new ElementResultException(result);
        } catch (BdeException e3) {
            String errorMessage = SsaUtility.generateAndLogMessage(null, 50740, SsaUtility.ERROR, new NiceW3CDOMWriter(dataArea).toString(), SsaUtility.stackTraceToString(e3));
            Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_PARSE_ERROR, errorMessage)).toXml();
            throw new ElementResultException(result);
        }
    }

    /**
     * Translates the Business Object Name to be consistent with the definition in WBI.
     * @param objectName The objectname
     * @return The translated objectname
     */
    private String translateBOName(String objectName) {
        String businessObjectName;
        String businessObjectNamePrefix = agentProperties.businessObjectNamePrefix;
        // Only a null prefix is skipped; an empty prefix gives the same result through
        // concatenation. With prefix "X_", "Item" becomes "X_Item".
        if (businessObjectNamePrefix == null) {
            businessObjectName = objectName;
        } else {
            businessObjectName = businessObjectNamePrefix + objectName;
        }
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Mapped '" + objectName + "' to '" + businessObjectName + "'");
        return businessObjectName;
    }


    /**
     * Transport function to send business objects into the WBI framework.
     * 
     * @param emWbiBo The business object to publish
     * @param messageID The messageID
     * @param verb The verb
     * @throws ElementResultException
     */
    private void publishEventToWBI(CWConnectorBusObj emWbiBo, String messageID, String verb) throws ElementResultException {

        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Publishing the Event to WBI...");
        
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Setting the Active Verb for the Business Object...");
        try {
            // The verb chosen by processEvent, OnEvent or List, is applied to the object here; an
            // InvalidVerbException becomes an MC_FATAL_PARSE_ERROR result.
            emWbiBo.setVerb(verb);
        } catch (InvalidVerbException e) {
            String errorMessage = SsaUtility.generateAndLogMessage(null, 50741, SsaUtility.ERROR, verb, emWbiBo.getName(), SsaUtility.stackTraceToString(e));
            Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_PARSE_ERROR, errorMessage)).toXml();
            throw new ElementResultException(result);
        }
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The " + verb + " Verb is set as Active Verb for the Business Object.");

        // set Event ID if DEE
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Set ObjectEventId of the Business Object."); 
        // With duplicate event elimination on, the ControlArea's eventRequestID is stored as the
        // object's event id. A missing attribute maps to MC_FATAL_CANNOT_MAP and a rejected value
        // to MC_FATAL_CANNOT_DELIVER, each logged with a dump of the object. With it off, no id is
        // set, though the trace below still prints messageID.
        if (agentProperties.duplicateEventElimination) {
            try {
                emWbiBo.setDEEId(messageID);
            } catch (AttributeNotFoundException e1) {
                String errorMessage = SsaUtility.generateAndLogMessage(null, 50715, SsaUtility.ERROR, "publishEventToWBI", "setDEEId", emWbiBo.getName(), "ObjectEventId", "AttributeNotFoundException", emWbiBo.dump());

                Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_CANNOT_MAP, errorMessage)).toXml();
                throw new ElementResultException(result);
            } catch (AttributeValueException e1) {
                String errorMessage = SsaUtility.generateAndLogMessage(null, 50716, SsaUtility.ERROR, "publishEventToWBI", "setDEEId", emWbiBo.getName(), "ObjectEventId", "AttributeValueException", emWbiBo.dump());
                Element result = (new SsaBDEResult(SsaBDEResult.MC_FATAL_CANNOT_DELIVER, errorMessage)).toXml();
                throw new ElementResultException(result);
            }
        } 

        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "The ObjectEventId is set to: " + messageID); 
        // send the BO to WBI
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Sending business object to WBI server...");
        // The object is handed to the agent, and the returned status decides the outcome: 0
        // continues, -9 gives the recoverable MC_REC_CANNOT_DELIVER, -10 gives
        // MC_FATAL_NO_SUBSCRIPTION, and -1 or any other value gives MC_FATAL_CANNOT_DELIVER.
        int status = agent.gotApplEvent(emWbiBo);
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Status of gotApplEvent: " + status);
        switch (status) {
            case 0:

                break;
            case -1:
                String exceptionTxt = SsaUtility.generateAndLogMessage(null, 50708, SsaUtility.ERROR, "publishEventToWBI", "CreateRequestBO", emWbiBo.getName());
                Element exceptionElement = (new SsaBDEResult(SsaBDEResult.MC_FATAL_CANNOT_DELIVER, exceptionTxt)).toXml();
                throw new ElementResultException(exceptionElement);
            case -9:
                String exceptionTxt1 = SsaUtility.generateAndLogMessage(null, 50709, SsaUtility.ERROR, "publishEventToWBI", "CreateRequestBO", emWbiBo.getName());
                Element exceptionElement1 = (new SsaBDEResult(SsaBDEResult.MC_REC_CANNOT_DELIVER, exceptionTxt1)).toXml();
                throw new ElementResultException(exceptionElement1);
            case -10:
                String exceptionTxt2 = SsaUtility.generateAndLogMessage(null, 50706, SsaUtility.ERROR, "publishEventToWBI", "CreateRequestBO", emWbiBo.getName(), verb);
                Element exceptionElement2 = (new SsaBDEResult(SsaBDEResult.MC_FATAL_NO_SUBSCRIPTION, exceptionTxt2)).toXml();
                throw new ElementResultException(exceptionElement2);
            default: // all others
                String exceptionTxt3 = SsaUtility.generateAndLogMessage(null, 50708, SsaUtility.ERROR, "publishEventToWBI", "CreateRequestBO", emWbiBo.getName());
                Element exceptionElement3 = (new SsaBDEResult(SsaBDEResult.MC_FATAL_CANNOT_DELIVER, exceptionTxt3)).toXml();
                throw new ElementResultException(exceptionElement3);
        }
        // Reached only for status 0, since every other case throws.
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Finished Publishing the Event to WBI."); 
    }
}
