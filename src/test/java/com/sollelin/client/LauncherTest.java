/*
 * Runs the launcher from end to end against a JNLP file written into a temporary home folder. The
 * success test packs the nested Client class into client.jar, starts Launcher with -keepAlive and
 * polls the launcher log until the client's exit code appears. It then checks the arguments the
 * client recorded, the cached jar, the logged start line and that the dialog closed. The failure
 * test uses a JNLP without application-desc and expects the dialog to stay open with the error and
 * no jars folder.
 */
package com.sollelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

	/**
	 * The client that the tests launch: writes its arguments to the file named by the first.
	 */
	public static class Client {
		public static void main(String[] args) throws IOException {
			// The first argument is the output path; every argument, that path included, is
			// written one per line.
			Files.write(Path.of(args[0]), List.of(args));
		}
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, then checks once more so the
		// assertion fails if the condition never held.
		for (int i = 0; (i < 300) && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static LauncherDialog showingDialog() {
		for (Window window : Window.getWindows()) {
			if ((window instanceof LauncherDialog) && window.isShowing()) {
				return (LauncherDialog) window;
			}
		}
		// No visible LauncherDialog exists, for example after it was disposed.
		return null;
	}

	static Path writeJnlp(Path home, String application) throws IOException {
		// Pointing user.home here keeps the jar cache and the log inside the temporary folder.
		System.setProperty("user.home", home.toString());
		// No codebase is given, so client.jar resolves next to the JNLP file itself.
		return Files.writeString(home.resolve("client.jnlp"), "<jnlp><resources><jar href=\"client.jar\"/></resources>"
				+ application + "</jnlp>");
	}

	@Test
	void launchesTheClientThatTheJnlpDescribes(@TempDir Path home) throws Exception {
		Path record = home.resolve("arguments.txt");
		Path jnlp = writeJnlp(home, "<application-desc main-class=\"" + Client.class.getName() + "\"><argument>" + record
				+ "</argument><argument>second</argument></application-desc>");
		// The jar holds only this one class file, which is enough because Client uses only JDK
		// classes.
		String entry = Client.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(home.resolve("client.jar")));
				InputStream in = Client.class.getResourceAsStream("/" + entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}

		Launcher.main(new String[] { jnlp.toString(), "-keepAlive" });

		Path launcher = home.resolve(ClientProperties.CACHE_FOLDER).resolve(".launcher");
		Path log = launcher.resolve("logs/launcher.log");
		await(() -> {
			try {
				// Reading fails until the log file exists, which counts as not done yet.
				return Files.readString(log).contains("Client exited with code 0");
			} catch (IOException ex) {
				return false;
			}
		});
		assertEquals(List.of(record.toString(), "second"), Files.readAllLines(record));
		assertTrue(Files.exists(launcher.resolve("jars/client.jar")));
		assertTrue(Files.readString(log).contains("Starting launcher, arguments: [" + jnlp + ", -keepAlive]"));
		// The dialog is disposed once the process starts, so no LauncherDialog should remain
		// visible.
		await(() -> showingDialog() == null);
	}

	@Test
	void failureLeavesTheDialogOpenAndStartsNothing(@TempDir Path home) throws Exception {
		// An empty application string leaves the JNLP without application-desc.
		Path jnlp = writeJnlp(home, "");

		Launcher.main(new String[] { jnlp.toString() });

		await(() -> (showingDialog() != null) && showingDialog().statusLabel.getText().startsWith("Launch failed"));
		assertTrue(showingDialog().statusLabel.getText().contains("application-desc"));
		assertFalse(Files.exists(home.resolve(ClientProperties.CACHE_FOLDER).resolve(".launcher/jars")));
		// Disposed on the event thread so the open dialog does not remain for later tests.
		SwingUtilities.invokeAndWait(() -> showingDialog().dispose());
	}
}
