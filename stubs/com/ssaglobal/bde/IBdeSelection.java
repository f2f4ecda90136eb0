// Stand-in for the ERP's BDE API (not the real library): the attributes a request asks for.
package com.ssaglobal.bde;

import java.util.List;

public interface IBdeSelection {
	void addSelection(String attributeName);

	List<String> getAttributeNames();
}
