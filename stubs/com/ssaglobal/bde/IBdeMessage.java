// Stand-in for the ERP's BDE API (not the real library): a message of the ERP.
package com.ssaglobal.bde;

public interface IBdeMessage {
	String getMessageCode();

	String getMessageType();

	String getMessageText();

	String getMessageSource();

	boolean hasMessageIndex();

	String getMessageIndex();

	boolean hasMessageCorrectiveAction();

	String getMessageCorrectiveAction();

	boolean hasMessageAdditionalHelpText();

	String getMessageAdditionalHelpText();

	boolean hasMessageAdditionalHelpURI();

	String getMessageAdditionalHelpURI();

	boolean hasMessageReference();

	IBdeMessageReference getMessageReference();

	boolean hasMessageDetails();

	IBdeMessageDetails getMessageDetails();
}
