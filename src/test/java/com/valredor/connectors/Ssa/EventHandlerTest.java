/*
 * Feeds ERP event elements to SsaEventHandler.dispatch and checks what reaches the broker and what
 * is refused. Known objects get a response element named after the request. Each Order in a create
 * event becomes its own OnEvent business object, while a list event becomes one collection holding
 * all its orders. Refusals throw ElementResultException whose message starts with a code, log an
 * error and, where checked, publish an error event.
 */
package com.valredor.connectors.Ssa;

import static com.valredor.connectors.Ssa.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ssaglobal.bdeserver.xml.ElementResultException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** ERP events handed to the broker through SsaEventHandler.dispatch. */
class EventHandlerTest {
	private SsaAgentProperties properties;
	private SsaEventHandler handler;

	@BeforeEach
	void createHandler() throws Exception {
		properties = exampleProperties();
		handler = new SsaEventHandler(new SsaAgent(), properties);
	}

	private static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
	}

	private static Element event(String eventAction, String dataArea) throws Exception {
		return element("<onEvent><ControlArea><eventAction>" + eventAction + "</eventAction><eventRequestID>R-7"
				+ "</eventRequestID></ControlArea><DataArea>" + dataArea + "</DataArea></onEvent>");
	}

	// Indented as the ERP may send it: the whitespace between the orders is no order.
	private static final String ORDERS = "\n  <Order><OrderId>E-1</OrderId><Amount>12.5</Amount></Order>"
			+ "\n  <Order><OrderId>E-2</OrderId></Order>\n";

	@Test
	void eventsAreDeliveredToTheBroker() throws Exception {
		properties.duplicateEventElimination = true;
		String out = stdout(() -> assertEquals("onEventResponse", handler.dispatch("Order", "onEvent", event("create", ORDERS)).getNodeName()));
		// Splitting on the marker gives one more piece than there are occurrences, so minus 1
		// counts the events: two orders, two events.
		assertEquals(2, out.split("gotApplEvent").length - 1, out);
		// ObjectEventId is filled from eventRequestID because duplicate event elimination is on.
		assertTrue(out.contains("gotApplEvent\nSsa_Order (verb OnEvent)\n  OrderId = E-1\n  Amount = 12.5\n  ObjectEventId = R-7\n  ControlArea:\n"
				+ "    ControlArea (verb null)\n      eventAction = create\n"), out);

		properties.duplicateEventElimination = false;
		// With elimination off, the list action delivers one Ssa_OrderCollection List event whose
		// Results hold both orders.
		out = stdout(() -> handler.dispatch("Order", "onEvent", event("list", ORDERS)));
		assertTrue(out.contains("gotApplEvent\nSsa_OrderCollection (verb List)\n  ControlArea:\n"), out);
		// The parentheses are escaped because split takes a regular expression.
		assertEquals(2, out.split("\n  Results:\n    Ssa_Order \\(verb null\\)\n      OrderId = E-").length - 1, out);
	}

	@Test
	void subscribeAndUnsubscribeAnswerForKnownObjects() throws Exception {
		Element request = element("<subscribeEvent/>");
		assertEquals("subscribeEventResponse", handler.dispatch("Order", "subscribeEvent", request).getNodeName());
		// The same empty request serves both calls; the response name follows the request name's
		// spelling, including the capital U.
		assertEquals("UnsubscribeEventResponse", handler.dispatch("Order", "UnsubscribeEvent", request).getNodeName());
		String out = stdout(() -> {
			ElementResultException e = assertThrows(ElementResultException.class, () -> handler.dispatch("Invoice", "subscribeEvent", request));
			// There is no Ssa_Invoice object, so subscribing is refused and an error event is also
			// published.
			assertEquals("EmFatalNoSubscription - Error - Corresponding ASBO: Ssa_Invoice doesn't exist. - SsaEventHandler:ConnectorForWBI", e.getMessage());
		});
		assertTrue(out.contains("publishErrorEvent on ssa.bde:"), out);
	}

	private String refusal(Element event, String objectName, String messageCode) throws Exception {
		return stdout(() -> {
			// Each refusal must throw with a message that starts with the given code and " - Error
			// - "; the logged output is returned for further checks.
			ElementResultException e = assertThrows(ElementResultException.class, () -> handler.dispatch(objectName, "onEvent", event));
			assertTrue(e.getMessage().startsWith(messageCode + " - Error - "), e.getMessage());
		});
	}

	@Test
	void refusedEventsGiveTheirErrorResult() throws Exception {
		String out = refusal(event("create", "<Invoice><Id>1</Id></Invoice>"), "Invoice", "EmFatalNoSubscription");
		assertTrue(out.contains("Error 50706: processEvent: isSubscribed failed, nobody subscribed to Ssa_Invoice with OnEvent."), out);
		String errorEvent = out.substring(out.indexOf("publishErrorEvent on ssa.bde:")).replaceAll("\\s+", "");
		assertTrue(errorEvent.contains("<EventobjectName=\"Message\"verb=\"Create\"><Message><messageCode>ERROR001</messageCode>"), errorEvent);
		// The refused event's own XML travels escaped inside messageReferenceInfo.
		assertTrue(errorEvent.contains("<messageReferenceInfo>&lt;onEvent&gt;&lt;ControlArea&gt;"), errorEvent);

		// Amount holds a child element where a value is expected, so mapping the event fails.
		out = refusal(event("create", "<Order><Amount><Value>1</Value></Amount></Order>"), "Order", "EmFatalParsingEvent");
		assertTrue(out.contains("Error 50740: The event data could not be mapped:"), out);

		properties.duplicateEventElimination = true;
		// Unlike the list case in eventsAreDeliveredToTheBroker, duplicate event elimination is on
		// here, and setting ObjectEventId on the collection fails.
		out = refusal(event("list", ORDERS), "Order", "EmFatalCannotMapData");
		assertTrue(out.contains("Error 50715: publishEventToWBI: setDEEId failed for Ssa_OrderCollection.ObjectEventId"), out);
	}
}
