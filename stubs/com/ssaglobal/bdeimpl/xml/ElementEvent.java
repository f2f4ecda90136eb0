// Stand-in for the ERP's BDE event (not the real library): a control and a data area, or an object name and
// verb with their data.
package com.ssaglobal.bdeimpl.xml;

import com.eibus.xml.util.NiceW3CDOMWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ElementEvent {
	private final String objectName;
	private final String verb;
	private final Element controlArea;
	private Element data;

	public ElementEvent(Element dataArea, Element controlArea) {
		this.objectName = null;
		this.verb = null;
		this.controlArea = controlArea;
		this.data = dataArea;
	}

	public ElementEvent(String objectName, String verb) {
		this.objectName = objectName;
		this.verb = verb;
		this.controlArea = null;
	}

	public void setData(Element data) {
		this.data = data;
	}

	/** The event as XML. */
	public String toString() {
		Document doc = ElementManager.newDocument();
		Element event = (Element) doc.appendChild(doc.createElement("Event"));
		if (objectName != null) {
			event.setAttribute("objectName", objectName);
			event.setAttribute("verb", verb);
		}
		if (controlArea != null)
			event.appendChild(doc.importNode(controlArea, true));
		if (data != null)
			event.appendChild(doc.importNode(data, true));
		return new NiceW3CDOMWriter(event).toString();
	}
}
