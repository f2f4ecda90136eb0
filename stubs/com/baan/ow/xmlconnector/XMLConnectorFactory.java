// Stand-in for the ERP's XML connector (not the real library). There is no ERP here: the answer to a request
// is the request with a Response element after its Request element, holding a copy of Request's children.
package com.baan.ow.xmlconnector;

import com.baan.b3.boi1.IUserSession;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class XMLConnectorFactory {
	private static final String ERROR_DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errorDocument>%s</errorDocument>";

	private XMLConnectorFactory() {
	}

	public static IRequestProcessor getProcessor() {
		return new IRequestProcessor() {
			public void execute(IUserSession session, String xml, StringBuffer response, StringBuffer error) {
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(xml)));
					Element request = (Element) doc.getElementsByTagName("Request").item(0);
					Element answer = doc.createElement("Response");
					for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling())
						answer.appendChild(child.cloneNode(true));
					request.getParentNode().insertBefore(answer, request.getNextSibling());
					StringWriter out = new StringWriter();
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
					response.append(out);
					error.append(String.format(ERROR_DOCUMENT, "<result>Success</result>"));
				} catch (Exception e) {
					error.append(String.format(ERROR_DOCUMENT,
							"<result>Failure</result><errorLevel>applicationFailure</errorLevel>"));
				}
			}

			public void close() {
			}
		};
	}
}
