// Stand-in for the connector framework (not the real library). Connector properties and framework settings
// (RepositoryDirectory, MessageFileName, TraceLevel, Subscriptions) come from the properties file named by the
// system property connector.config; logging and tracing go to standard output.
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.NotSupportedException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class CWConnectorUtil {
	public static final int CONNECTOR_MESSAGE_FILE = 1;

	static final String IGNORE_VALUE = "CxIgnore";
	private static final String[] MESSAGE_TYPES = { "", "Info", "Warning", "Error", "Fatal", "Trace" };
	private static final Pattern ARGUMENT = Pattern.compile("\\{(\\d+)\\}");

	// What was read from the configuration file named configPath; read anew when the file changes.
	private static String configPath = null;
	private static Properties config = new Properties();
	private static Map<Integer, String> messages = null;
	private static Map<String, BusObjSpec> specs = null;

	private CWConnectorUtil() {
	}

	private static synchronized Properties config() {
		String path = System.getProperty("connector.config");
		if (!Objects.equals(path, configPath)) {
			Properties loaded = new Properties();
			if (path != null) {
				try (Reader in = Files.newBufferedReader(Paths.get(path))) {
					loaded.load(in);
				} catch (IOException e) {
					throw new UncheckedIOException("Cannot read the connector configuration " + path, e);
				}
			}
			config = loaded;
			configPath = path;
			messages = null;
			specs = null;
		}
		return config;
	}

	public static String getConfigProp(String name) {
		return config().getProperty(name);
	}

	public static void traceWrite(int level, String msg) {
		if (level <= Integer.parseInt(config().getProperty("TraceLevel", "0").trim()))
			System.out.println(msg);
	}

	public static void logMsg(String msg) {
		System.out.println(msg);
	}

	public static String getIgnoreValue() {
		return IGNORE_VALUE;
	}

	/** Fills {1}..{n} of the message file's entry for number with the first count arguments. */
	public static String generateMsg(int number, int type, int messageFile, int count, Vector args) {
		String text = messages().get(number);
		if (text == null)
			return MESSAGE_TYPES[type] + " " + number + ": message " + number
					+ " is not in the message file; arguments: " + args.subList(0, count);
		Matcher matcher = ARGUMENT.matcher(text);
		StringBuffer filled = new StringBuffer();
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			String value = index >= 1 && index <= count ? String.valueOf(args.get(index - 1)) : matcher.group();
			matcher.appendReplacement(filled, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(filled);
		return MESSAGE_TYPES[type] + " " + number + ": " + filled;
	}

	// An entry is a line holding only its number, followed by one line of text; # starts a comment.
	private static synchronized Map<Integer, String> messages() {
		String name = config().getProperty("MessageFileName");
		if (messages == null) {
			messages = new HashMap<>();
			InputStream in = name == null ? null : CWConnectorUtil.class.getClassLoader().getResourceAsStream(name.trim());
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					Integer number = null;
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						if (line.startsWith("#"))
							continue;
						if (number != null) {
							messages.put(number, line);
							number = null;
						} else if (line.trim().matches("\\d+")) {
							number = Integer.valueOf(line.trim());
						}
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return messages;
	}

	private static synchronized Map<String, BusObjSpec> specs() {
		String folders = config().getProperty("RepositoryDirectory", "");
		if (specs == null) {
			specs = new LinkedHashMap<>();
			for (String folder : folders.split(",")) {
				File[] files = new File(folder.trim()).listFiles((dir, file) -> file.endsWith(".xml"));
				if (files == null)
					continue;
				Arrays.sort(files);
				for (File file : files)
					BusObjSpec.read(file, specs);
			}
		}
		return specs;
	}

	public static CWConnectorBusObj createBusObj(String name) throws SpecNameNotFoundException {
		BusObjSpec spec = specs().get(name);
		if (spec == null)
			throw new SpecNameNotFoundException(fault("No business object definition named " + name));
		return new CWConnectorBusObj(spec);
	}

	public static String[] getSupportedBONames() throws NotSupportedException {
		return specs().keySet().toArray(new String[0]);
	}

	/** The object as XML: its name as root, one element per value, child objects nested the same way. */
	public static String boToString(CWConnectorBusObj busObj, String mimeType) throws CWException {
		checkMimeType(mimeType);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(busObj.toElement(doc, busObj.getName()));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new ParseException(fault("Cannot write " + busObj.getName() + " as XML: " + e));
		}
	}

	public static CWConnectorBusObj stringToBo(CWConnectorBusObj busObj, String text, String mimeType) throws CWException {
		checkMimeType(mimeType);
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		} catch (Exception e) {
			throw new ParseException(fault("The text is not XML: " + e));
		}
		busObj.fill(doc.getDocumentElement());
		return busObj;
	}

	private static void checkMimeType(String mimeType) throws NotSupportedException {
		if (!"text/xml".equals(mimeType))
			throw new NotSupportedException(fault("No data handler for " + mimeType));
	}

	static CWConnectorExceptionObject fault(String msg) {
		CWConnectorExceptionObject exceptionObject = new CWConnectorExceptionObject();
		exceptionObject.setMsg(msg);
		exceptionObject.setStatus(-1);
		return exceptionObject;
	}
}
