// Stand-in for the ERP's BDE API (not the real library): the detail messages of a message.
package com.ssaglobal.bde;

public interface IBdeMessageDetails {
	IBdeMessageIterator getMessages();
}
