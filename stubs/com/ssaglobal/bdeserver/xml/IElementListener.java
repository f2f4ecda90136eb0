// Stand-in for the ERP's BDE event server (not the real library): the consumer of the events a receiver gets.
package com.ssaglobal.bdeserver.xml;

import org.w3c.dom.Element;

public interface IElementListener {
	Element dispatch(String objectName, String verb, Element element) throws ElementResultException;
}
