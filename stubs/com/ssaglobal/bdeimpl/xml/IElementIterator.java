// Stand-in for the ERP's BDE API (not the real library): the entities of a list request, as DOM elements.
package com.ssaglobal.bdeimpl.xml;

import java.util.Enumeration;

public interface IElementIterator extends Enumeration<Object> {
}
