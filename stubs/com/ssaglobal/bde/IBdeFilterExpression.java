// Stand-in for the ERP's BDE API (not the real library): a condition on an entity's child elements.
package com.ssaglobal.bde;

import org.w3c.dom.Element;

public interface IBdeFilterExpression {
	boolean matches(Element entity);
}
