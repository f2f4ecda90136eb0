// Stand-in for the connector framework (not the real library): a business object definition, read from
// <BusinessObjects><BusinessObject name appText verbs><Attribute name type key cardinality/>...
package com.valredor.cwconnectorapi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class BusObjSpec {
	// Type numbers 1 to 7; any other type name is a child business object, type number 0.
	private static final List<String> SIMPLE_TYPES = Arrays.asList("Boolean", "Integer", "Float", "Double",
			"String", "Date", "LongText");

	static final class Attr {
		final String name;
		final String type;
		final boolean key;
		final boolean multiple;

		Attr(Element element) {
			name = element.getAttribute("name");
			type = element.getAttribute("type");
			key = Boolean.parseBoolean(element.getAttribute("key"));
			multiple = "n".equals(element.getAttribute("cardinality"));
		}

		int typeNum() {
			return SIMPLE_TYPES.indexOf(type) + 1;
		}

		boolean isObject() {
			return typeNum() == 0;
		}
	}

	final String name;
	final String appText;
	final List<String> verbs = new ArrayList<>();
	final List<Attr> attrs = new ArrayList<>();

	private BusObjSpec(Element element) {
		name = element.getAttribute("name");
		appText = element.getAttribute("appText");
		for (String verb : element.getAttribute("verbs").split(","))
			verbs.add(verb.trim());
		NodeList attributes = element.getElementsByTagName("Attribute");
		for (int i = 0; i < attributes.getLength(); i++)
			attrs.add(new Attr((Element) attributes.item(i)));
	}

	static void read(File file, Map<String, BusObjSpec> specs) {
		NodeList objects;
		try {
			objects = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("BusinessObject");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the business object definitions in " + file, e);
		}
		for (int i = 0; i < objects.getLength(); i++) {
			BusObjSpec spec = new BusObjSpec((Element) objects.item(i));
			specs.put(spec.name, spec);
		}
	}

	Attr attr(String attrName) {
		for (Attr attr : attrs) {
			if (attr.name.equals(attrName))
				return attr;
		}
		return null;
	}
}
