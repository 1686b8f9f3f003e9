/*
 * Shows a small dialog that takes the location of a JNLP file, either from a given file or from an
 * address typed into the field. A background thread then reads that XML, downloads every listed
 * jar into a cache folder under the user's home and starts the described main class in a new JVM
 * with those jars as its class path. The start button stays disabled while a launch runs and is
 * enabled again only on failure. Status text goes to the log through Launcher and to the label on
 * the event thread. After a successful start the dialog is disposed; with keepAlive the worker
 * thread also waits for the client and logs its exit code.
 */
package com.sollelin.client;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the JNLP file that describes the client application, downloads its jars and starts it as
 * a new process.
 */
public class LauncherDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * A local JNLP file; when not null it is used instead of whatever the field holds.
	 */
	private final File file;
	private final boolean keepAlive;
	private final JTextField serverField = new JTextField(30);
	private final JButton startButton = new JButton("Start");
	/**
	 * LauncherTest reads this label's text to detect a failed launch, so it is not private.
	 */
	final JLabel statusLabel = new JLabel(" ");

	/**
	 * Starts at once when a file or a server address is given.
	 */
	public LauncherDialog(Properties branding, File file, String serverUrl, boolean keepAlive) {
		// The cast picks the JDialog(Frame, String) constructor and gives a dialog with no owner;
		// branding must not be null and should hold a "title" entry.
		super((Frame) null, branding.getProperty("title"));
		this.file = file;
		this.keepAlive = keepAlive;
		if (serverUrl != null) {
			serverField.setText(serverUrl);
		}
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel("Server:"), BorderLayout.WEST);
		panel.add(serverField, BorderLayout.CENTER);
		panel.add(startButton, BorderLayout.EAST);
		panel.add(statusLabel, BorderLayout.SOUTH);
		setContentPane(panel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		startButton.addActionListener(e -> start());
		pack();
		// A null argument centres the packed dialog on the screen.
		setLocationRelativeTo(null);
		// start() runs before the constructor returns, so a launch may already be under way when
		// the caller shows the dialog.
		if ((file != null) || (serverUrl != null)) {
			start();
		}
	}

	/**
	 * The file, when given, wins over the address in the field.
	 */
	private void start() {
		final String address = serverField.getText().trim();
		// With no file and a blank field only a prompt is shown, and the button stays enabled.
		if ((file == null) && address.isEmpty()) {
			statusLabel.setText("Enter the address of the server's JNLP file.");
			return;
		}
		// Disabled so that a second click cannot start a parallel launch; launch enables it again
		// only when it fails.
		startButton.setEnabled(false);
		// A file becomes a file: URI, for example /tmp/client.jnlp gives file:/tmp/client.jnlp, so
		// both cases reach launch as a URL string.
		new Thread(() -> launch(file != null ? file.toURI().toString() : address)).start();
	}

	private void setStatus(String status) {
		Launcher.info(status);
		// Can be called from any thread, because the label is changed only on the event thread.
		SwingUtilities.invokeLater(() -> statusLabel.setText(status));
	}

	/**
	 * Runs off the event thread. With keepAlive it waits for the client, so the launcher ends with
	 * it.
	 */
	private void launch(String location) {
		try {
			setStatus("Reading " + location);
			final URL jnlpUrl = new URL(location);
			final Document jnlp;
			try (InputStream in = jnlpUrl.openStream()) {
				jnlp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			final Element root = jnlp.getDocumentElement();
			// The first application-desc anywhere in the document is used; item(0) is null when
			// there is none, which gives the IOException whose message the failure test checks.
			final Element application = (Element) root.getElementsByTagName("application-desc").item(0);
			if (application == null) {
				throw new IOException("The JNLP file has no application-desc.");
			}
			// Without a codebase, jars are resolved against the JNLP file's own location.
			final URL codebase = root.hasAttribute("codebase") ? new URL(jnlpUrl, root.getAttribute("codebase"))
					: jnlpUrl;
			// The folder is created only after the JNLP has parsed and holds an application-desc,
			// so an earlier failure leaves no jars folder.
			final File folder = new File(System.getProperty("user.home"), ClientProperties.CACHE_FOLDER
					+ File.separator + ".launcher" + File.separator + "jars");
			folder.mkdirs();
			final StringJoiner classPath = new StringJoiner(File.pathSeparator);
			final NodeList jars = root.getElementsByTagName("jar");
			for (int i = 0; i < jars.getLength(); i++) {
				// The href is resolved against the codebase, for example file:/tmp/client.jnlp
				// with href client.jar gives file:/tmp/client.jar.
				final URL jarUrl = new URL(codebase, ((Element) jars.item(i)).getAttribute("href"));
				// Only the last path segment names the cached copy, for example a URL ending in
				// lib/a.jar is saved as jars/a.jar.
				final File jar = new File(folder, new File(jarUrl.getPath()).getName());
				setStatus("Downloading " + jarUrl);
				try (InputStream in = jarUrl.openStream()) {
					// Each launch downloads the jar again and overwrites any copy from an earlier
					// run.
					Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// Entries keep the order of the jar elements and are joined with the platform's
				// path separator.
				classPath.add(jar.getPath());
			}
			// Uses the java executable of the runtime running the launcher; the JNLP arguments
			// follow the main class.
			final List<String> command = new ArrayList<>(List.of(
					System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
					classPath.toString(), application.getAttribute("main-class")));
			final NodeList arguments = application.getElementsByTagName("argument");
			for (int i = 0; i < arguments.getLength(); i++) {
				command.add(arguments.item(i).getTextContent());
			}
			setStatus("Starting " + command);
			// inheritIO sends the client's output to the launcher's console.
			final Process process = new ProcessBuilder(command).inheritIO().start();
			SwingUtilities.invokeLater(this::dispose);
			if (keepAlive) {
				// waitFor blocks only this worker thread; LauncherTest waits for this log line.
				Launcher.info("Client exited with code " + process.waitFor());
			}
		} catch (final Exception ex) {
			// Any failure, such as a bad URL, a download error, bad XML or a failed process start,
			// lands here. The dialog stays open with the message, and the button can be pressed
			// again to retry.
			Launcher.error("Launch failed.", ex);
			SwingUtilities.invokeLater(() -> {
				statusLabel.setText("Launch failed: " + ex.getMessage());
				startButton.setEnabled(true);
			});
		}
	}
}
