package com.ssaglobal.wbi.subscriptions;

/**
 * One active subscription: the producer's events it is matched on (listener, component, eventAction,
 * producerIdentifier) and the consumer they go to.
 */
public class Subscription {
	/**
	 * DOM getAttribute gives an empty string for an absent attribute, so these fields are never
	 * null once read from the file.
	 */
	public String listener = null;
	public String component = null;
	public String eventAction = null;
	public String producerIdentifier = null;
	public String consumerIdentifier = null;
	public String consumerBusComponent = null;
	public ConsumerDetails consumerDetails = null;
}
