// Stand-in for the ERP's BDE API (not the real library): a request the ERP answered with an error message.
package com.ssaglobal.bde;

public class BdeResultException extends BdeException {
	private final IBdeMessage bdeMessage;

	public BdeResultException(IBdeMessage bdeMessage) {
		super(bdeMessage.getMessageText());
		this.bdeMessage = bdeMessage;
	}

	public IBdeMessage getBdeMessage() {
		return bdeMessage;
	}
}
