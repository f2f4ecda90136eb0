// Stand-in for the connector framework (not the real library): a business object made from a repository
// definition. Simple values are kept as strings, child objects in a list per attribute; a value never set,
// or set to the ignore value, is ignored.
package com.valredor.cwconnectorapi;

import static com.valredor.cwconnectorapi.CWConnectorUtil.fault;

import CxCommon.Exceptions.IllegalLocaleException;

import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CWConnectorBusObj {
	private final BusObjSpec spec;
	private final Map<String, Object> values = new HashMap<>();
	private String verb = null;
	private String locale = Locale.getDefault().toString();

	CWConnectorBusObj(BusObjSpec spec) {
		this.spec = spec;
	}

	public String getName() {
		return spec.name;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) throws InvalidVerbException {
		if (!spec.verbs.contains(verb))
			throw new InvalidVerbException(fault("The verb " + verb + " is not supported by " + spec.name));
		this.verb = verb;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) throws IllegalLocaleException {
		if (locale == null || !locale.matches("[a-z]{2}(_[A-Z]{2})?"))
			throw new IllegalLocaleException("Illegal locale: " + locale);
		this.locale = locale;
	}

	/** The text after key and separator in the definition's application text (entries separated by ';'). */
	public String getAppText(String key, String separator) throws CWException {
		for (String entry : spec.appText.split(";")) {
			if (entry.trim().startsWith(key + separator))
				return entry.trim().substring(key.length() + separator.length());
		}
		throw new CWException(fault(spec.name + " has no application text " + key));
	}

	// ==== Attributes ====

	private BusObjSpec.Attr attr(String name) throws AttributeNotFoundException {
		BusObjSpec.Attr attr = spec.attr(name);
		if (attr == null)
			throw new AttributeNotFoundException(fault("There is no attribute " + name + " in " + spec.name));
		return attr;
	}

	private void checkSimple(String name) throws AttributeNotFoundException, WrongAttributeException {
		if (attr(name).isObject())
			throw new WrongAttributeException(fault(spec.name + "." + name + " holds business objects"));
	}

	@SuppressWarnings("unchecked")
	private List<CWConnectorBusObj> objects(String name) throws AttributeNotFoundException, WrongAttributeException {
		if (!attr(name).isObject())
			throw new WrongAttributeException(fault(spec.name + "." + name + " holds no business objects"));
		return (List<CWConnectorBusObj>) values.computeIfAbsent(name, n -> new ArrayList<CWConnectorBusObj>());
	}

	private static boolean isIgnoreValue(Object value) {
		return value == null || CWConnectorUtil.IGNORE_VALUE.equals(value)
				|| (value instanceof List && ((List<?>) value).isEmpty());
	}

	public int getAttrCount() {
		return spec.attrs.size();
	}

	public String getAttrName(int index) {
		return spec.attrs.get(index).name;
	}

	public boolean isKeyAttr(int index) {
		return spec.attrs.get(index).key;
	}

	public boolean isObjectType(int index) {
		return spec.attrs.get(index).isObject();
	}

	public boolean isMultipleCard(int index) {
		return spec.attrs.get(index).multiple;
	}

	public boolean isMultipleCard(String name) throws AttributeNotFoundException {
		return attr(name).multiple;
	}

	public boolean isAttrPresent(String name) {
		return spec.attr(name) != null;
	}

	public String getTypeName(String name) throws AttributeNotFoundException {
		return attr(name).type;
	}

	public int getTypeNum(String name) throws AttributeNotFoundException {
		return attr(name).typeNum();
	}

	public boolean isIgnore(int index) {
		return isIgnoreValue(values.get(getAttrName(index)));
	}

	public boolean isIgnore(String name) throws AttributeNotFoundException {
		attr(name);
		return isIgnoreValue(values.get(name));
	}

	public boolean isBlank(String name) throws AttributeNotFoundException {
		attr(name);
		return "".equals(values.get(name));
	}

	// ==== Simple values ====

	public String getStringValue(int index) throws AttributeNotFoundException, WrongAttributeException {
		return getStringValue(getAttrName(index));
	}

	public String getStringValue(String name) throws AttributeNotFoundException, WrongAttributeException {
		checkSimple(name);
		Object value = values.get(name);
		return isIgnoreValue(value) ? null : (String) value;
	}

	public void setStringValue(String name, String value) throws AttributeNotFoundException, WrongAttributeException {
		checkSimple(name);
		values.put(name, value);
	}

	public String getLongTextValue(String name) throws AttributeNotFoundException, WrongAttributeException {
		return getStringValue(name);
	}

	public void setLongTextValue(String name, String value) throws AttributeNotFoundException, WrongAttributeException {
		setStringValue(name, value);
	}

	public void setbooleanValue(String name, boolean value) throws AttributeNotFoundException, WrongAttributeException {
		setStringValue(name, String.valueOf(value));
	}

	public void setintValue(String name, int value) throws AttributeNotFoundException, WrongAttributeException {
		setStringValue(name, String.valueOf(value));
	}

	public void setfloatValue(String name, float value) throws AttributeNotFoundException, WrongAttributeException {
		setStringValue(name, String.valueOf(value));
	}

	public void setdoubleValue(String name, double value) throws AttributeNotFoundException, WrongAttributeException {
		setStringValue(name, String.valueOf(value));
	}

	/** Sets ObjectEventId, the id the broker uses to drop duplicate events. */
	public void setDEEId(String id) throws AttributeNotFoundException, AttributeValueException {
		try {
			setStringValue("ObjectEventId", id);
		} catch (WrongAttributeException e) {
			throw new AttributeValueException(fault(spec.name + ".ObjectEventId cannot hold an event id"));
		}
	}

	// ==== Child objects ====

	public int getObjectCount(int index) throws AttributeNotFoundException, WrongAttributeException {
		return getObjectCount(getAttrName(index));
	}

	public int getObjectCount(String name) throws AttributeNotFoundException, WrongAttributeException {
		return objects(name).size();
	}

	public CWConnectorBusObj getBusObjValue(int index) throws AttributeNotFoundException, WrongAttributeException {
		return getBusObjValue(getAttrName(index));
	}

	public CWConnectorBusObj getBusObjValue(int index, int position) throws AttributeNotFoundException, WrongAttributeException {
		return getBusObjValue(getAttrName(index), position);
	}

	/** The object, or the first one of a multiple attribute; null when ignored. */
	public CWConnectorBusObj getBusObjValue(String name) throws AttributeNotFoundException, WrongAttributeException {
		List<CWConnectorBusObj> objects = objects(name);
		return objects.isEmpty() ? null : objects.get(0);
	}

	public CWConnectorBusObj getBusObjValue(String name, int position) throws AttributeNotFoundException, WrongAttributeException {
		return objects(name).get(position);
	}

	/** Sets the object, or with null empties the attribute. */
	public void setBusObjValue(String name, CWConnectorBusObj value) throws AttributeNotFoundException, WrongAttributeException {
		if (value == null)
			objects(name).clear();
		else
			setBusObjValue(name, value, 0);
	}

	/** Sets the object at position, appending when position is the count of objects. */
	public void setBusObjValue(String name, CWConnectorBusObj value, int position) throws AttributeNotFoundException, WrongAttributeException {
		List<CWConnectorBusObj> objects = objects(name);
		if (position == objects.size())
			objects.add(value);
		else
			objects.set(position, value);
	}

	public void removeAllObjects(String name) throws AttributeNotFoundException, WrongAttributeException {
		objects(name).clear();
	}

	public void prune() {
		values.clear();
	}

	// ==== Text forms ====

	public String dump() {
		StringBuilder out = new StringBuilder();
		dump(out, "");
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private void dump(StringBuilder out, String indent) {
		out.append(indent).append(spec.name).append(" (verb ").append(verb).append(")\n");
		for (BusObjSpec.Attr attr : spec.attrs) {
			Object value = values.get(attr.name);
			if (isIgnoreValue(value))
				continue;
			if (value instanceof List) {
				for (CWConnectorBusObj child : (List<CWConnectorBusObj>) value) {
					out.append(indent).append("  ").append(attr.name).append(":\n");
					child.dump(out, indent + "    ");
				}
			} else {
				out.append(indent).append("  ").append(attr.name).append(" = ").append(value).append('\n');
			}
		}
	}

	@SuppressWarnings("unchecked")
	Element toElement(Document doc, String tag) {
		Element element = doc.createElement(tag);
		for (BusObjSpec.Attr attr : spec.attrs) {
			Object value = values.get(attr.name);
			if (isIgnoreValue(value))
				continue;
			if (value instanceof List) {
				for (CWConnectorBusObj child : (List<CWConnectorBusObj>) value)
					element.appendChild(child.toElement(doc, attr.name));
			} else {
				element.appendChild(doc.createElement(attr.name)).appendChild(doc.createTextNode((String) value));
			}
		}
		return element;
	}

	/** Fills this object from an element written like toElement's; elements the definition lacks are skipped. */
	void fill(Element element) throws CWException {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			String name = node.getNodeName();
			if (!(node instanceof Element) || !isAttrPresent(name))
				continue;
			BusObjSpec.Attr attr = attr(name);
			if (attr.isObject()) {
				CWConnectorBusObj child = CWConnectorUtil.createBusObj(attr.type);
				child.fill((Element) node);
				setBusObjValue(name, child, attr.multiple ? getObjectCount(name) : 0);
			} else {
				setStringValue(name, node.getTextContent());
			}
		}
	}
}
