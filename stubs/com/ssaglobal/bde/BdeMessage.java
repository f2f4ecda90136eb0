// Stand-in for the ERP's BDE API (not the real library): a message with code, type, text and source; the
// optional parts (index, corrective action, help text and URI, reference, details) are absent.
package com.ssaglobal.bde;

public class BdeMessage implements IBdeMessage {
	private final String code;
	private final String type;
	private final String text;
	private final String source;

	public BdeMessage(String code, String type, String text, String source) {
		this.code = code;
		this.type = type;
		this.text = text;
		this.source = source;
	}

	public String getMessageCode() {
		return code;
	}

	public String getMessageType() {
		return type;
	}

	public String getMessageText() {
		return text;
	}

	public String getMessageSource() {
		return source;
	}

	public boolean hasMessageIndex() {
		return false;
	}

	public String getMessageIndex() {
		return null;
	}

	public boolean hasMessageCorrectiveAction() {
		return false;
	}

	public String getMessageCorrectiveAction() {
		return null;
	}

	public boolean hasMessageAdditionalHelpText() {
		return false;
	}

	public String getMessageAdditionalHelpText() {
		return null;
	}

	public boolean hasMessageAdditionalHelpURI() {
		return false;
	}

	public String getMessageAdditionalHelpURI() {
		return null;
	}

	public boolean hasMessageReference() {
		return false;
	}

	public IBdeMessageReference getMessageReference() {
		return null;
	}

	public boolean hasMessageDetails() {
		return false;
	}

	public IBdeMessageDetails getMessageDetails() {
		return null;
	}
}
