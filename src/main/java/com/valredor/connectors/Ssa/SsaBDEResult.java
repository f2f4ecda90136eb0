/*
 * Builds small DOM documents that describe an event result. EMPTY_RESULT holds just a Result root
 * with ct="elements" and scope="out"; the two-argument constructor adds messageCode, a messageType
 * fixed to "Error", messageText and a fixed messageSource beneath it. One static DocumentBuilder
 * creates every instance's document, and toXml hands back the root element.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class SsaBDEResult {

	// These are the SSA EventManager message codes for non-specific errors.
	static final String MC_REC_CANNOT_DELIVER = "EmRecCannotDeliver";
	static final String MC_REC_EVENT_REJECTED = "EmRecEventRejected";

	static final String MC_FATAL_EVENT_EMPTY = "EmFatalEmptyEvent";
	static final String MC_FATAL_UNKNOWN_TYPE = "EmFatalUnknownEventType";
	static final String MC_FATAL_PARSE_ERROR = "EmFatalParsingEvent";
	static final String MC_FATAL_NO_SUBSCRIPTION = "EmFatalNoSubscription";
	static final String MC_FATAL_CANNOT_MAP = "EmFatalCannotMapData";
	static final String MC_FATAL_CANNOT_DELIVER = "EmFatalCannotDeliver";
	static final String MC_FATAL_EVENT_REJECTED = "EmFatalEventRejected";
	static final String MC_FATAL_UNKNOWN = "EmFatalUnknown";

	//
	// JAXP stuff to create a new Document
	//
	private static DocumentBuilder s_documentBuilder = null;

	static {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			s_documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {

			CWConnectorExceptionObject bObj = SsaUtility.generateAndLogException(
					null, -1, 50851,
					SsaUtility.FATAL, SsaBDEResult.class.getName(), SsaUtility.stackTraceToString(e));
			// An unchecked exception escaping a static initializer surfaces as
			// ExceptionInInitializerError, leaving the class unusable.
			throw new SsaConfigurationException(bObj.getMsg());
		}
	}

	/**
	 * Static initializers run in textual order, so this must stay below the static block;
	 * otherwise s_documentBuilder would still be null here.
	 */
	static final SsaBDEResult EMPTY_RESULT = new SsaBDEResult();

	/**
	 * Field initializers run before the constructor body, so the document already exists when the
	 * private constructor adds the root.
	 */
	private final Document m_document = s_documentBuilder.newDocument();

	private SsaBDEResult() {
		Element result = m_document.createElement("Result");
		result.setAttribute("ct", "elements");
		result.setAttribute("scope", "out");
		m_document.appendChild(result);
	}

	SsaBDEResult(String messageCode, String messageText) {
		// Creates the Result root first; the children are then appended in the fixed order
		// messageCode, messageType, messageText, messageSource.
		this();
		Element rootElement = m_document.getDocumentElement();
		Element messageCodeElement = m_document.createElement("messageCode");
		messageCodeElement.appendChild(m_document
				.createTextNode(messageCode));
		rootElement.appendChild(messageCodeElement);
		Element messageTypeElement = m_document.createElement("messageType");
		messageTypeElement.appendChild(m_document
				.createTextNode("Error"));
		rootElement.appendChild(messageTypeElement);
		Element messageTextElement = m_document.createElement("messageText");
		messageTextElement.appendChild(m_document
				.createTextNode(messageText));
		rootElement.appendChild(messageTextElement);
		Element messageSourceElement = m_document
				.createElement("messageSource");
		messageSourceElement.appendChild(m_document
				.createTextNode("SsaEventHandler:ConnectorForWBI"));
		rootElement.appendChild(messageSourceElement);
	}

	/**
	 * Returns the live root node, not a copy; for EMPTY_RESULT that node is shared by every
	 * caller.
	 */
	Element toXml() {
		return m_document.getDocumentElement();
	}
}
