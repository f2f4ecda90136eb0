// Stand-in for the ERP's BDE API (not the real library): the messages of an answer, as IBdeMessage elements.
package com.ssaglobal.bde;

import java.util.Enumeration;

public interface IBdeMessageIterator extends Enumeration<Object> {
}
