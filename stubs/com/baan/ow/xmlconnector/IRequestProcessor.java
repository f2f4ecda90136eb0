// Stand-in for the ERP's XML connector (not the real library): sends an XML request to the ERP.
package com.baan.ow.xmlconnector;

import com.baan.b3.boi1.IUserSession;

public interface IRequestProcessor {
	/** Fills response with the ERP's answer and error with the error document that tells how it went. */
	void execute(IUserSession session, String xml, StringBuffer response, StringBuffer error);

	void close();
}
