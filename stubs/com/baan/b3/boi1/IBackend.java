// Stand-in for the ERP's BOI toolkit (not the real library): a backend bus component.
package com.baan.b3.boi1;

public interface IBackend {
	/** The milliseconds the backend took to answer. */
	long ping();

	void close();
}
