// Stand-in for the ERP's BDE event server (not the real library): an event the consumer refused, with the
// result element that goes back to the ERP. The message is the result's text, one part per child element.
package com.ssaglobal.bdeserver.xml;

import java.util.StringJoiner;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementResultException extends Exception {
	public ElementResultException(Element result) {
		super(text(result));
	}

	private static String text(Element result) {
		StringJoiner text = new StringJoiner(" - ");
		for (Node child = result.getFirstChild(); child != null; child = child.getNextSibling())
			text.add(child.getTextContent());
		return text.toString();
	}
}
