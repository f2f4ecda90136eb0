// Stand-in for an XML utility library (not the real library): a node as indented XML after the XML
// declaration, each start tag, text and closing tag on a line of its own; a null node gives "".
package com.eibus.xml.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NiceW3CDOMWriter {
	private final Node node;

	public NiceW3CDOMWriter(Node node) {
		this.node = node instanceof Document ? ((Document) node).getDocumentElement() : node;
	}

	public String toString() {
		if (node == null)
			return "";
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		write(node, "", out);
		return out.toString();
	}

	private static void write(Node node, String indent, StringBuilder out) {
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			if (!node.getNodeValue().trim().isEmpty())
				out.append(indent).append(escape(node.getNodeValue().trim())).append('\n');
			return;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return;
		out.append(indent).append('<').append(node.getNodeName());
		NamedNodeMap attributes = ((Element) node).getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			out.append(' ').append(attribute.getNodeName()).append("=\"")
					.append(escape(attribute.getNodeValue()).replace("\"", "&quot;")).append('"');
		}
		if (!node.hasChildNodes()) {
			out.append("/>\n");
			return;
		}
		out.append(">\n");
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			write(child, indent + "  ", out);
		out.append(indent).append("</").append(node.getNodeName()).append(">\n");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
