/*
 * Maps XML into Ssa_Typed and back with SsaBDEBOHandler's static methods under the mapping
 * configuration. The tests check conversion by attribute type, the refusal of unmappable content,
 * which attributes get written, XML kept as text in messageReferenceInfo, and how a BDE message
 * with details becomes response messages.
 */
package com.valredor.connectors.Ssa;

import static org.junit.jupiter.api.Assertions.*;

import com.eibus.xml.util.NiceW3CDOMWriter;
import com.ssaglobal.bde.BdeMessage;
import com.ssaglobal.bde.BdeResultException;
import com.ssaglobal.bde.IBdeMessageDetails;
import com.ssaglobal.bde.IBdeMessageIterator;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** SsaBDEBOHandler's mapping between ERP elements and business objects, on the test object Ssa_Typed. */
class MappingTest {
	@BeforeEach
	void useMappingConfiguration() {
		System.setProperty("connector.config", "src/test/resources/mapping.properties");
	}

	private static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
	}

	private static CWConnectorBusObj mapped(String xml) throws Exception {
		CWConnectorBusObj typed = CWConnectorUtil.createBusObj("Ssa_Typed");
		SsaBDEBOHandler.mapToBusinessObject(element(xml), typed, null);
		return typed;
	}

	@Test
	void elementsAreMappedByAttributeType() throws Exception {
		// Worked values: TRUE becomes "true" and 2.5E3 becomes "2500.0"; the actionType attribute
		// fills the attribute of that name, Unknown has no attribute and is dropped, and the two
		// Lines elements become two child objects.
		CWConnectorBusObj typed = mapped("<Typed actionType=\"update\"><Flag>TRUE</Flag><Count>7</Count><Ratio>0.5</Ratio>"
				+ "<Amount>2.5E3</Amount><Note>n</Note><Unknown>x</Unknown><Lines><Count>1</Count></Lines>"
				+ "<Lines><Count>2</Count></Lines></Typed>");
		assertEquals("true", typed.getStringValue("Flag"));
		assertEquals("7", typed.getStringValue("Count"));
		assertEquals("0.5", typed.getStringValue("Ratio"));
		assertEquals("2500.0", typed.getStringValue("Amount"));
		assertEquals("n", typed.getStringValue("Note"));
		assertEquals("update", typed.getStringValue("actionType"));
		assertEquals("2", typed.getBusObjValue("Lines", 1).getStringValue("Count"));
		CWConnectorBusObj selection = typed.getBusObjValue("ControlArea").getBusObjValue("Selection");
		Vector<String> selected = new Vector<>();
		for (int i = 0; i < selection.getObjectCount("SelectionElements"); i++)
			selected.add(selection.getBusObjValue("SelectionElements", i).getStringValue("AttributeName"));
		// The selection lists each mapped element once in element order: Unknown is missing,
		// actionType is not listed, and Lines appears once for its two elements.
		assertEquals(Arrays.asList("Flag", "Count", "Ratio", "Amount", "Note", "Lines"), selected);
	}

	@Test
	void unmappableElementsFail() throws Exception {
		// Due's type has no mapping, which fails the verb; the other two cases are ParseExceptions
		// about the element's content.
		VerbProcessingFailedException date = assertThrows(VerbProcessingFailedException.class, () -> mapped("<Typed><Due>2026-01-01</Due></Typed>"));
		assertEquals("Error 50618: The element Due has a type that cannot be mapped.", date.getMessage());
		ParseException empty = assertThrows(ParseException.class, () -> mapped("<Typed><Count/></Typed>"));
		assertEquals("Error 50641: An element holding a value is empty.", empty.getMessage());
		ParseException nested = assertThrows(ParseException.class, () -> mapped("<Typed><Flag><Value/></Flag></Typed>"));
		assertEquals("Error 50640: An element holding a value holds other nodes than text.", nested.getMessage());
	}

	@Test
	void objectsAreMappedToElements() throws Exception {
		CWConnectorBusObj typed = mapped("<Typed actionType=\"delete\"><Count>7</Count><Note>x</Note>"
				+ "<Lines><Count>1</Count></Lines></Typed>");
		// Amount is set last yet is written between Count and Note below, so output order does not
		// follow the order values were set; 1.5E2 is written as 150.
		typed.setStringValue("Amount", "1.5E2");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element all = SsaBDEBOHandler.mapFromBusinessObject(typed, null, doc, null, "Ssa_");
		// The regex removes whitespace between tags and substring(38) cuts the 38-character XML
		// declaration; unset Flag and Ratio are absent, and the Lines child is written as an
		// element named Typed.
		assertEquals("<Typed actionType=\"delete\"><Count>7</Count><Amount>150</Amount><Note>x</Note><Typed><Count>1</Count></Typed></Typed>",
				new NiceW3CDOMWriter(all).toString().replaceAll("\\s+(?=<)|(?<=>)\\s+", "").substring(38));
		// With a required list only Amount is written, while the actionType attribute stays on the
		// root.
		Element required = SsaBDEBOHandler.mapFromBusinessObject(typed, new Vector<>(Arrays.asList("Amount")), doc, null, "Ssa_");
		assertEquals("<Typed actionType=\"delete\"><Amount>150</Amount></Typed>",
				new NiceW3CDOMWriter(required).toString().replaceAll("\\s+(?=<)|(?<=>)\\s+", "").substring(38));
	}

	@Test
	void referenceInfoKeepsItsXml() throws Exception {
		CWConnectorBusObj reference = CWConnectorUtil.createBusObj("MessageReference");
		SsaBDEBOHandler.mapToBusinessObject(element("<MessageReference><messageReferenceInfo><Order><OrderId>1</OrderId>"
				+ "</Order></messageReferenceInfo></MessageReference>"), reference, null);
		// Element content of messageReferenceInfo is kept as indented XML text instead of being
		// mapped.
		assertEquals("<Order>\n    <OrderId>\n      1\n    </OrderId>\n  </Order>", reference.getLongTextValue("messageReferenceInfo"));
		// The same object is mapped again, and the plain text replaces the earlier XML unchanged.
		SsaBDEBOHandler.mapToBusinessObject(element("<MessageReference><messageReferenceInfo>plain</messageReferenceInfo>"
				+ "</MessageReference>"), reference, null);
		assertEquals("plain", reference.getLongTextValue("messageReferenceInfo"));
	}

	@Test
	void detailMessagesTakeTheTypeOfTheDetails() throws Exception {
		BdeMessage detail = new BdeMessage("BdeDetail", "Error", "The customer is blocked.", "ERP");
		// The anonymous subclass supplies the single detail message through IBdeMessageDetails,
		// written as a lambda that returns an IBdeMessageIterator over a one-element list.
		BdeMessage message = new BdeMessage("BdeNotValid", "Error", "The order is not valid.", "ERP") {
			public boolean hasMessageDetails() {
				return true;
			}

			public IBdeMessageDetails getMessageDetails() {
				Iterator<Object> details = List.<Object>of(detail).iterator();
				return () -> new IBdeMessageIterator() {
					public boolean hasMoreElements() {
						return details.hasNext();
					}

					public Object nextElement() {
						return details.next();
					}
				};
			}
		};
		CWConnectorBusObj reply = CWConnectorUtil.createBusObj("Ssa_Reply");
		// The handler is built with only its object name; the fatal error lands in reply as
		// response message 0, whose MessageDetails hold the detail as a Message object.
		new SsaBDEBOHandler(null, null, "Ssa_Reply").handleFatalProcessingError(new BdeResultException(message), reply);
		CWConnectorBusObj response = reply.getBusObjValue("ResponseMessages", 0);
		assertEquals("The order is not valid.", response.getStringValue("messageText"));
		CWConnectorBusObj detailMessage = response.getBusObjValue("MessageDetails").getBusObjValue("Message", 0);
		assertEquals("Message", detailMessage.getName());
		assertEquals("The customer is blocked.", detailMessage.getStringValue("messageText"));
	}
}
