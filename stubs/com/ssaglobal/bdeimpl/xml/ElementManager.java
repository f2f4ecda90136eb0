// Stand-in for the ERP's BDE request interface (not the real library). It talks to no ERP: the entities (DOM
// elements) live in memory, one store per backend bus component, shared by every ElementManager in the JVM.
// An entity's component is its element name and its key the text of its first child element.
package com.ssaglobal.bdeimpl.xml;

import com.eibus.xml.util.NiceW3CDOMWriter;
import com.ssaglobal.bde.BdeException;
import com.ssaglobal.bde.BdeMessage;
import com.ssaglobal.bde.BdeResultException;
import com.ssaglobal.bde.IBdeFilter;
import com.ssaglobal.bde.IBdeMessage;
import com.ssaglobal.bde.IBdeMessageIterator;
import com.ssaglobal.bde.IBdeSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementManager {
	public static final int PROCESSING_SCOPE_REQUEST = 0;
	public static final int PROCESSING_SCOPE_BDE = 1;
	public static final int PROCESSING_SCOPE_BDE_COMPONENT = 2;
	public static final int PROCESSING_SCOPE_NOT_APPLICABLE = 3;

	// bus component -> component -> key -> entity
	private static final Map<String, Map<String, Map<String, Element>>> STORES = new HashMap<>();

	private Map<String, Map<String, Element>> store = null;
	private final List<IBdeMessage> information = new ArrayList<>();

	public void initialize(String busComponent) throws BdeException {
		if (busComponent == null || busComponent.isEmpty())
			throw new BdeException("No backend bus component to connect to.");
		synchronized (STORES) {
			store = STORES.computeIfAbsent(busComponent, bus -> new HashMap<>());
		}
	}

	// Every call here is a transaction of its own, whatever the scope.
	public void setProcessingScope(int processingScope) {
	}

	public void close() throws BdeException {
		store = null;
	}

	public boolean hasInformation() {
		return !information.isEmpty();
	}

	public IBdeMessageIterator getInformation() {
		Iterator<IBdeMessage> messages = new ArrayList<>(information).iterator();
		return new IBdeMessageIterator() {
			public boolean hasMoreElements() {
				return messages.hasNext();
			}

			public Object nextElement() {
				return messages.next();
			}
		};
	}

	/** Create, Change or Delete of one entity. */
	public Element executeMethod(Element entity, String verb) throws BdeException {
		information.clear();
		String component = entity.getNodeName();
		Map<String, Element> entities = entities(component);
		String key = key(entity);
		Element stored = entities.get(key);
		if (verb.equals("Create")) {
			if (stored != null)
				throw error("BdeKeyExists", component + " " + key + " exists already.");
			stored = copy(entity);
			entities.put(key, stored);
		} else if (verb.equals("Change")) {
			if (stored == null)
				throw error("BdeNotFound", component + " " + key + " does not exist.");
			change(stored, entity);
		} else if (verb.equals("Delete")) {
			if (entities.remove(key) == null)
				throw error("BdeNotFound", component + " " + key + " does not exist.");
		} else {
			throw error("BdeMethodNotSupported", "The method " + verb + " is not supported by " + component + ".");
		}
		information.add(new BdeMessage("BdeInformation", "Information", verb + " of " + component + " " + key
				+ " is done.", "ElementManager"));
		return verb.equals("Delete") ? null : copy(stored);
	}

	/** The entity whose children equal every child of keys, holding only the selected children. */
	public Element executeShow(Element keys, String verb, IBdeSelection selection, IBdeFilter filter) throws BdeException {
		information.clear();
		for (Element stored : entities(keys.getNodeName()).values()) {
			boolean matches = true;
			for (Element key : children(keys, null))
				matches &= children(stored, key.getNodeName()).stream()
						.anyMatch(child -> child.getTextContent().equals(key.getTextContent()));
			if (matches)
				return select(stored, selection);
		}
		throw error("BdeNotFound", "No " + keys.getNodeName() + " matches " + keys.getTextContent() + ".");
	}

	public IElementIterator executeList(String component, String verb, IBdeSelection selection, IBdeFilter filter)
			throws BdeException {
		information.clear();
		List<Element> results = new ArrayList<>();
		for (Element stored : entities(component).values()) {
			if (filter == null || filter.accepts(stored))
				results.add(select(stored, selection));
		}
		Iterator<Element> iterator = results.iterator();
		return new IElementIterator() {
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public Object nextElement() {
				return iterator.next();
			}
		};
	}

	/** The list subscription, which goes to the ERP: here it is printed. */
	public Element executeMethod(String component, String verb, IBdeSelection selection, IBdeFilter filter,
			Element request) throws BdeException {
		information.clear();
		System.out.println("executeMethod " + verb + " of " + component + " selection "
				+ (selection == null ? null : selection.getAttributeNames()) + " filter " + filter + "\n"
				+ new NiceW3CDOMWriter(request));
		return null;
	}

	private synchronized Map<String, Element> entities(String component) {
		return store.computeIfAbsent(component, name -> new LinkedHashMap<>());
	}

	private static String key(Element entity) {
		List<Element> children = children(entity, null);
		return children.isEmpty() ? "" : children.get(0).getTextContent();
	}

	// The stored children of each name the request holds are replaced, in place, by the request's.
	private static void change(Element stored, Element request) {
		Set<String> names = new LinkedHashSet<>();
		children(request, null).forEach(child -> names.add(child.getNodeName()));
		for (String name : names) {
			List<Element> old = children(stored, name);
			for (Element replacement : children(request, name))
				stored.insertBefore(stored.getOwnerDocument().importNode(replacement, true), old.isEmpty() ? null : old.get(0));
			old.forEach(stored::removeChild);
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (name == null || child.getNodeName().equals(name)))
				children.add((Element) child);
		}
		return children;
	}

	private static Element select(Element stored, IBdeSelection selection) {
		Element copy = copy(stored);
		if (selection != null) {
			for (Element child : children(copy, null)) {
				if (!selection.getAttributeNames().contains(child.getNodeName()))
					copy.removeChild(child);
			}
		}
		return copy;
	}

	private static Element copy(Element element) {
		Document doc = newDocument();
		return (Element) doc.appendChild(doc.importNode(element, true));
	}

	static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BdeResultException error(String code, String text) {
		return new BdeResultException(new BdeMessage(code, "Error", text, "ElementManager"));
	}
}
