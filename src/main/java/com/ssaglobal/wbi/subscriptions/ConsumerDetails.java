package com.ssaglobal.wbi.subscriptions;

import java.util.Vector;

/**
 * What the consumer of a subscription receives: the event's entity, action and language, the attributes
 * to send (all when empty) and the filter the object must pass (none when null).
 */
public class ConsumerDetails {
	public String eventEntity = null;
	public String eventAction = null;
	public String language = null;
	/**
	 * Starts empty rather than null, so SelectionAttribute values can be appended without a check;
	 * empty means all attributes are sent.
	 */
	public Vector selectionAttributes = new Vector();
	public FilterExpression filterExpression = null;
}
