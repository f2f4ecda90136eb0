package com.valredor.connectors.Ssa;

import static com.valredor.connectors.Ssa.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Objects without a consolidated type go to the ERP's XML connector. */
class XmlRequestTest {
	private SsaAgentProperties properties;

	@BeforeEach
	void readExampleProperties() throws Exception {
		properties = exampleProperties();
	}

	private CWConnectorBusObj envelope(String verb, String orderId) throws Exception {
		CWConnectorBusObj envelope = CWConnectorUtil.createBusObj("Ssa_OrderEnvelope");
		if (verb != null)
			envelope.setVerb(verb);
		CWConnectorBusObj request = CWConnectorUtil.createBusObj("Ssa_OrderRequest");
		request.setStringValue("OrderId", orderId);
		envelope.setBusObjValue("Request", request);
		return envelope;
	}

	@Test
	void requestIsAnsweredInTheResponse() throws Exception {
		CWConnectorBusObj envelope = envelope("Retrieve", "X-1");
		assertEquals(1, doVerb(properties, envelope));
		CWConnectorBusObj response = envelope.getBusObjValue("Response");
		assertEquals("Ssa_OrderResponse", response.getName());
		assertEquals("X-1", response.getStringValue("OrderId"));
		assertEquals("ssa.bde", envelope.getBusObjValue("Request").getStringValue("ComponentName"));
	}

	@Test
	void failuresEndInTheMatchingException() throws Exception {
		VerbProcessingFailedException noVerb = assertThrows(VerbProcessingFailedException.class,
				() -> doVerb(properties, envelope(null, "X-2")));
		assertTrue(noVerb.getMessage().startsWith("Error 50304: The request for Ssa_OrderEnvelope has no verb."));

		// A control character makes the request unreadable for the ERP, which answers with an application failure.
		VerbProcessingFailedException refused = assertThrows(VerbProcessingFailedException.class,
				() -> doVerb(properties, envelope("Retrieve", "X-\u0001")));
		assertTrue(refused.getMessage().startsWith("Error 50518: The ERP could not process the request:"), refused.getMessage());
		assertTrue(refused.getMessage().contains("<errorLevel>applicationFailure</errorLevel>"), refused.getMessage());

		properties.backendBusComponent = null;
		ConnectionFailureException noConnector = assertThrows(ConnectionFailureException.class,
				() -> doVerb(properties, envelope("Retrieve", "X-3")));
		assertTrue(noConnector.getMessage().startsWith("Error 50519: The connection with the ERP failed:"), noConnector.getMessage());
	}
}
