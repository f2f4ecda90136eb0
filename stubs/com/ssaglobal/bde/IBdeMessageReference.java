// Stand-in for the ERP's BDE API (not the real library): what a message refers to.
package com.ssaglobal.bde;

public interface IBdeMessageReference {
	String getMessageReferenceType();

	String getMessageReferenceInfo();
}
