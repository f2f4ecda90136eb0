/*
 * Tests SsaAgent as the framework starts it with the example configuration: start-up logging and
 * the licence refusal, a missing required property, masking of the password in trace output,
 * version, polling and termination, the version when version.txt cannot be found, and the refusals
 * of the event server and the licence handler. The configuration is chosen by the connector.config
 * system property, which some tests point at edited copies in a temporary folder.
 */
package com.valredor.connectors.Ssa;

import static com.valredor.connectors.Ssa.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent as the framework starts it, its event receiver and its licence. */
class AgentTest {
	@BeforeEach
	void useExampleConfiguration() {
		// Some tests set the property to their own copy, so each test starts again from the
		// example file.
		System.setProperty("connector.config", EXAMPLE_CONFIG);
	}

	@Test
	void startLogsTheProductAndIsRefusedByTheLicence() throws Exception {
		SsaAgent agent = new SsaAgent();
		String out = stdout(() -> {
			ConnectionFailureException e = assertThrows(ConnectionFailureException.class, agent::agentInit);
			assertEquals("Error 50012: The connector has no valid licence and cannot start.", e.getMessage());
		});
		assertTrue(out.contains("Info 50002: Product: Ssa Connector Agent, version 1.0.0, patch level 0, build 1 "
				+ "(3f0c2a6e-5d1b-4c8e-9a7f-0b1d2e3f4a5b) of 2026-12-12 by build, configuration main."), out);
		assertTrue(out.contains("Error 51004: No connector licence:"), out);
	}

	@Test
	void startWithoutARequiredPropertyFails(@TempDir Path folder) throws Exception {
		Path config = folder.resolve("connector.properties");
		// Drops every line starting with TestBackendConnection, so that required property is
		// absent from the copy.
		Files.write(config, Files.readAllLines(Paths.get(EXAMPLE_CONFIG)).stream()
				.filter(line -> !line.startsWith("TestBackendConnection")).toList());
		System.setProperty("connector.config", config.toString());
		PropertyNotSetException e = assertThrows(PropertyNotSetException.class, new SsaAgent()::agentInit);
		assertEquals("Fatal 50101: The required property TestBackendConnection is not set (PropertyNotSetException).",
				e.getMessage());
	}

	@Test
	void traceKeepsThePasswordOut(@TempDir Path folder) throws Exception {
		Path config = folder.resolve("connector.properties");
		Files.write(config, Files.readAllLines(Paths.get(EXAMPLE_CONFIG)).stream()
				.map(line -> line.replace("TraceLevel=0", "TraceLevel=1")).toList());
		System.setProperty("connector.config", config.toString());
		String out = stdout(SsaAgentProperties::new);
		assertTrue(out.contains("Config Property Name: 'UserName' Value: 'erpuser'"), out);
		assertTrue(out.contains("Config Property Name: 'Password' Value: '********'"), out);
		assertFalse(out.contains("erppassword"), out);
	}

	@Test
	void versionPollAndTerminate() throws Exception {
		SsaAgent agent = new SsaAgent();
		assertEquals("1.0.0", agent.getVersion());
		assertEquals(-1, agent.pollForEvents());
		assertTrue(stdout(() -> assertEquals(0, agent.terminate())).contains("Info 50006"));
	}

	@Test
	void versionWithoutVersionFileIsUnknown() throws Exception {
		// The connector's own classes, loaded anew by a loader that finds no version.txt.
		URL classes = SsaAgent.class.getProtectionDomain().getCodeSource().getLocation();
		// A fresh loader over the connector's own code location, with the platform loader as
		// parent, defines SsaAgent anew instead of delegating to the test's loader, and the
		// getResource override hides version.txt from it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()) {
			@Override
			public URL getResource(String name) {
				return name.equals("version.txt") ? null : super.getResource(name);
			}
		}) {
			// Reflection is needed because this class is not the SsaAgent the test was compiled
			// against; a cast would throw ClassCastException.
			Object agent = loader.loadClass(SsaAgent.class.getName()).getConstructor().newInstance();
			assertTrue(((String) agent.getClass().getMethod("getVersion").invoke(agent)).startsWith("Unknown: "));
		}
	}

	@Test
	void eventReceiverIsRefusedByTheLicenceServer() throws Exception {
		SsaEventServer server = new SsaEventServer(new SsaAgent(), exampleProperties());
		IllegalStateException e = assertThrows(IllegalStateException.class, server::start);
		assertTrue(e.getMessage().contains("The licence server refused the licence for 'C4WBI Event Server'."), e.getMessage());
		// stop runs after the refused start too, and must not throw for the test to pass.
		server.stop();
	}

	@Test
	void licenceIsInvalidWhenRefused() throws Exception {
		SsaLicenseHandler licence = new SsaLicenseHandler();
		String out = stdout(() -> {
			licence.createLicense();
			assertFalse(licence.isLicenseValid());
		});
		assertTrue(out.contains("Warning 51008: The connector licence is not valid."), out);
	}
}
