/*
 * Parses the active subscriptions XML into Subscription objects and looks one up by its producer
 * side. getActiveSubscriptions parses the whole file and hands each Subscription element to
 * readSubscription. readSubscription reads the attributes, the one ConsumerDetails, its selection
 * attributes and an optional filter. readExpression turns the filter's element tree into
 * FilterExpression objects by recursion, with firstElement and nextElement stepping over text and
 * comment nodes so indentation between elements never counts as an operand. Nothing is cached:
 * every lookup reads and parses the file again.
 */
package com.ssaglobal.wbi.subscriptions;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the active subscriptions file:
 * <pre>
 * &lt;ActiveSubscriptions&gt;
 *   &lt;Subscription listener component eventAction producerIdentifier consumerIdentifier consumerBusComponent&gt;
 *     &lt;ConsumerDetails eventEntity eventAction language&gt;
 *       &lt;SelectionAttribute&gt;name&lt;/SelectionAttribute&gt; ...
 *       &lt;Filter&gt;one expression&lt;/Filter&gt; (optional)
 * </pre>
 * An expression is &lt;Comparison left operator right/&gt;, &lt;AttributeComparison left operator right/&gt;,
 * or &lt;Or&gt; / &lt;And&gt; holding two expressions.
 */
public class SubscriptionsManager {

	// The index of an operator name is the operator number SsaSubscriptionsUtility reads.
	private static final List COMPARISON_OPERATORS = Arrays.asList("eq", "gt", "ge", "lt", "le", "ne");
	private static final int OPERATOR_OR = 1;
	private static final int OPERATOR_AND = 2;

	/**
	 * Returns every subscription of the file; throws when the file is missing or does not parse.
	 */
	public static Vector getActiveSubscriptions(String activeSubscriptionsFile) throws Exception {
		Vector subscriptions = new Vector();
		// getElementsByTagName searches all descendants in document order, so a Subscription
		// element anywhere in the file counts, not only direct children of ActiveSubscriptions.
		NodeList subscriptionElements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(activeSubscriptionsFile)).getElementsByTagName("Subscription");
		for (int i = 0; i < subscriptionElements.getLength(); i++) {
			subscriptions.addElement(readSubscription((Element) subscriptionElements.item(i)));
		}
		return subscriptions;
	}

	/**
	 * Returns the first subscription whose listener, component, eventAction and producerIdentifier equal
	 * the arguments, or null when there is none.
	 */
	public static Subscription getActiveSubscriptionUsingProducerIdentifier(String activeSubscriptionsFile,
			String listener, String component, String eventAction, String producerIdentifier) throws Exception {
		// Parsing afresh on each call means edits to the file are seen by the next call; the scan
		// returns the first match in document order, so a later subscription with the same four
		// values is never reached.
		Vector subscriptions = getActiveSubscriptions(activeSubscriptionsFile);
		for (int i = 0; i < subscriptions.size(); i++) {
			Subscription subscription = (Subscription) subscriptions.elementAt(i);
			// A null argument makes equals false and so matches nothing; the fields come from
			// getAttribute, which gives an empty string rather than null for a missing attribute.
			if (subscription.listener.equals(listener) && subscription.component.equals(component)
					&& subscription.eventAction.equals(eventAction)
					&& subscription.producerIdentifier.equals(producerIdentifier)) {
				return subscription;
			}
		}
		return null;
	}

	private static Subscription readSubscription(Element element) throws SAXException {
		Subscription subscription = new Subscription();
		subscription.listener = element.getAttribute("listener");
		subscription.component = element.getAttribute("component");
		subscription.eventAction = element.getAttribute("eventAction");
		subscription.producerIdentifier = element.getAttribute("producerIdentifier");
		subscription.consumerIdentifier = element.getAttribute("consumerIdentifier");
		subscription.consumerBusComponent = element.getAttribute("consumerBusComponent");

		// This search also reaches deeper descendants; item(0) is null when there is none, and
		// that case is refused here instead of leaving consumerDetails null.
		Element detailsElement = (Element) element.getElementsByTagName("ConsumerDetails").item(0);
		if (detailsElement == null) {
			throw new SAXException("A subscription of " + subscription.component + " has no ConsumerDetails.");
		}
		ConsumerDetails details = new ConsumerDetails();
		details.eventEntity = detailsElement.getAttribute("eventEntity");
		details.eventAction = detailsElement.getAttribute("eventAction");
		details.language = detailsElement.getAttribute("language");
		// Only direct children are read and text nodes fall through both tests; selection names
		// are trimmed so indented names still match, and when several Filter children appear the
		// last one wins.
		for (Node child = detailsElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("SelectionAttribute")) {
				details.selectionAttributes.addElement(child.getTextContent().trim());
			} else if (child.getNodeName().equals("Filter")) {
				details.filterExpression = readExpression(firstElement(child));
			}
		}
		subscription.consumerDetails = details;
		return subscription;
	}

	private static FilterExpression readExpression(Element element) throws SAXException {
		// firstElement yields null for an empty Filter and, through nextElement, for an Or or And
		// with fewer than two element children, so all these cases end here.
		if (element == null) {
			throw new SAXException("A Filter holds no expression.");
		}
		String name = element.getNodeName();
		if (name.equals("Or") || name.equals("And")) {
			LogicalExpression logical = new LogicalExpression();
			logical.operator = name.equals("Or") ? OPERATOR_OR : OPERATOR_AND;
			// The left operand is the first element child and the right one the element after it;
			// any further children are ignored.
			logical.leftOperand = readExpression(firstElement(element));
			logical.rightOperand = readExpression(nextElement(firstElement(element)));
			return logical;
		}
		ComparisonExpression comparison;
		if (name.equals("Comparison")) {
			comparison = new ComparisonExpression();
		} else if (name.equals("AttributeComparison")) {
			comparison = new AttributeComparisonExpression();
		} else {
			throw new SAXException("Unknown filter expression: " + name);
		}
		comparison.leftOperand = element.getAttribute("left");
		comparison.rightOperand = element.getAttribute("right");
		// indexOf gives the position in the list, so "le" becomes 4 and "ne" 5; a name not in the
		// list, including an upper-case spelling, gives -1.
		comparison.operator = COMPARISON_OPERATORS.indexOf(element.getAttribute("operator"));
		if (comparison.operator < 0) {
			throw new SAXException("Unknown operator: " + element.getAttribute("operator"));
		}
		return comparison;
	}

	/**
	 * Returns the first child that is an element, skipping whitespace text and comments, or null
	 * when there is none.
	 */
	private static Element firstElement(Node parent) {
		Node child = parent.getFirstChild();
		while (child != null && !(child instanceof Element)) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	private static Element nextElement(Element element) {
		// Accepting null lets nextElement(firstElement(x)) return null instead of throwing when x
		// has no element child, so readExpression can report the missing operand.
		Node sibling = element == null ? null : element.getNextSibling();
		while (sibling != null && !(sibling instanceof Element)) {
			sibling = sibling.getNextSibling();
		}
		return (Element) sibling;
	}
}
