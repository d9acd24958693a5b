/*
 * Builds a one-class OSGi bundle jar in a temp file and starts the backend with it as
 * impulse.bundle.1 and a missing jar as impulse.bundle.2. It then waits in the log for the first
 * bundle's start line and for a BundleException, and checks that the reported port takes a socket
 * connection.
 */
package de.brariro.impulse.html.backend;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/**
 * Start job: the bundle starts in Equinox, installs the bundles named by impulse.bundle.N and
 * listens on the port.
 */
class StartIT {

	@Test
	void installsNamedBundlesAndListens() throws Exception {
		// The manifest makes the jar an OSGi bundle. It sets Bundle-ManifestVersion 2, a symbolic
		// name and ExtraActivator as activator, and Import-Package makes org.osgi.framework and
		// de.brariro.toolkits.core visible to the class inside.
		Path extra = Files.createTempFile("extra", ".jar");
		Manifest manifest = new Manifest();
		Attributes a = manifest.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "test.extra");
		a.putValue("Bundle-Activator", ExtraActivator.class.getName());
		a.putValue("Import-Package", "org.osgi.framework,de.brariro.toolkits.core");
		// The entry path mirrors the class name with dots turned into slashes, and the bytes are
		// copied from the test class path, so the bundle carries the same compiled activator.
		String entry = ExtraActivator.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(extra), manifest)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(ExtraActivator.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		// The second location names a file that does not exist, so its install is expected to log
		// a BundleException, while the first bundle still starts.
		try (Backend backend = new Backend("-Dimpulse.bundle.1=" + extra.toUri(), "-Dimpulse.bundle.2=file:/no/such/bundle.jar")) {
			backend.awaitLog("Extra bundle started: test.extra");
			backend.awaitLog("BundleException");
			assertTrue(backend.port > 0);
			// Opening the socket is enough to show that the port accepts connections; nothing is
			// written to it.
			try (Socket socket = new Socket("localhost", backend.port); OutputStream out = socket.getOutputStream()) {
				assertTrue(socket.isConnected());
			}
		}
	}
}
