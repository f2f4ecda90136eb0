// Stand-in for the ERP's BDE API (not the real library): makes selections and filters.
package com.ssaglobal.bde;

import java.util.ArrayList;
import java.util.List;

public class BdeToolkit {
	private static final BdeToolkit DEFAULT_TOOLKIT = new BdeToolkit();

	public static BdeToolkit getDefaultToolkit() {
		return DEFAULT_TOOLKIT;
	}

	public IBdeSelection createBdeSelection() {
		return new IBdeSelection() {
			private final List<String> names = new ArrayList<>();

			public void addSelection(String attributeName) {
				names.add(attributeName);
			}

			public List<String> getAttributeNames() {
				return names;
			}
		};
	}

	public IBdeFilter createBdeFilter() {
		return new BdeFilter();
	}
}
