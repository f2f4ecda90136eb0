// Stand-in for the ERP's BDE event publisher (not the real library): events that would go to the bus are
// printed to standard output.
package com.ssaglobal.bdeimpl.xml;

import com.ssaglobal.bde.BdeException;

public class ElementEventManager {
	private final String busComponent;

	public ElementEventManager(String busComponent) throws BdeException {
		if (busComponent == null || busComponent.isEmpty())
			throw new BdeException("No bus component to publish events on.");
		this.busComponent = busComponent;
	}

	public void publishEvent(ElementEvent event) {
		System.out.println("publishEvent on " + busComponent + ":\n" + event);
	}

	public void publishErrorEvent(ElementEvent event) {
		System.out.println("publishErrorEvent on " + busComponent + ":\n" + event);
	}

	public void close() {
	}
}
