/*
 * Starts the client: reads branding.properties next to this class, points ClientProperties at the
 * branded folder, and sends log output to the console at all levels and to a file at INFO and
 * above. It then turns the command-line arguments into an optional existing file, a server URL and
 * a keep-alive flag. On the Swing event thread it applies the saved look and feel and shows
 * LauncherDialog with these values. On OS X a file received through an open-files event takes
 * precedence over the command-line file if it has arrived by then.
 */
package com.sollelin.client;

import java.awt.Desktop;
import java.awt.desktop.OpenFilesEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Launcher {

	// Created here so that warnings before main sets up its handlers still reach the console.
	private static Logger logUtil = Logger.getLogger("app");
	/**
	 * Written by the desktop open-files handler and read once on the event thread; when one event
	 * carries several files, the last one wins.
	 */
	private static File eventFile;

	public static void info(String message) {
		logUtil.log(Level.INFO, message);
	}

	public static void warn(String message) {
		logUtil.log(Level.WARNING, message);
	}

	public static void warn(String message, Throwable thr) {
		logUtil.log(Level.WARNING, message, thr);
	}

	public static void error(String message, Throwable thr) {
		logUtil.log(Level.SEVERE, message, thr);
	}

	public static void main(String[] args) {
		Properties properties = new Properties();
		try (InputStream in = Launcher.class.getResourceAsStream("branding.properties")) {
			properties.load(in);
		} catch (IOException ex) {
			warn("Failed to read branding properties.", ex);
		}

		// Must run before ClientProperties.getSingleton is first called, so the settings file is
		// located in the branded folder.
		ClientProperties.CACHE_FOLDER = properties.getProperty("cache-folder", ".patchmanager");
		// Renders the date and time, then the level padded to seven characters, the message and
		// any throwable.
		System.setProperty("java.util.logging.SimpleFormatter.format",
				"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %4$-7s %5$s %6$s%n");
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.FINEST);
		consoleHandler.setFormatter(new SimpleFormatter());
		logUtil.setLevel(Level.FINEST);
		logUtil.addHandler(consoleHandler);
		// Keeps records from also reaching the root logger's console handler, which would print
		// them twice.
		logUtil.setUseParentHandlers(false);
		try {
			String filename = System.getProperty("user.home") + File.separator
					+ properties.getProperty("cache-folder", ".patchmanager") + File.separator + ".launcher"
					+ File.separator + "logs" + File.separator + "launcher.log";
			File file = new File(filename);
			file.getParentFile().mkdirs();
			// false truncates the log on every start instead of appending to it.
			FileHandler fileHandler = new FileHandler(filename, false);
			fileHandler.setLevel(Level.INFO);
			fileHandler.setFormatter(new SimpleFormatter());
			logUtil.addHandler(fileHandler);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "Logging set-up failed: " + ex.getMessage());
		}

		info("Starting launcher, arguments: " + Arrays.toString(args));
		info("Java version: " + System.getProperty("java.version"));

		if (System.getProperty("os.name").contains("OS X")) {
			// Registered before the dialog is scheduled so that open events delivered at startup
			// are captured.
			Desktop.getDesktop().setOpenFileHandler((OpenFilesEvent e) -> {
				e.getFiles().forEach(file -> {
					logUtil.log(Level.INFO, "Received open event for file: {0}", file.getAbsolutePath());
					eventFile = file;
				});
			});
		}

		File file = null;
		String server = null;
		boolean keepAlive = false;
		// Options start with "-" and only -keepAlive is known; an argument starting with "http"
		// becomes the server, and later ones replace earlier ones. Any other argument is kept as
		// the file only if it exists, so "a.txt missing.txt" ends with no file.
		for (String arg : args) {
			if (arg.startsWith("-")) {
				if (arg.equals("-keepAlive")) {
					keepAlive = true;
				} else {
					warn("Argument not recognized: " + arg);
				}
			} else if (arg.startsWith("http")) {
				server = arg;
			} else {
				file = new File(arg);
				if (!file.exists()) {
					file = null;
				}
			}
		}
		// Final copies are needed because the lambda below can only capture effectively final
		// locals.
		final File launchFile = file;
		final String serverUrl = server;
		final boolean keepAliveFlag = keepAlive;

		SwingUtilities.invokeLater(() -> {
			ClientProperties.getSingleton().applyLookAndFeel();

			logUtil.info("Showing dialog.");
			// Checked only when the dialog is built, so an open event arriving after this point is
			// not used.
			if (eventFile != null) {
				LauncherDialog dialog = new LauncherDialog(properties, eventFile, serverUrl, keepAliveFlag);
				dialog.setVisible(true);
			} else {
				LauncherDialog dialog = new LauncherDialog(properties, launchFile, serverUrl, keepAliveFlag);
				dialog.setVisible(true);
			}
		});
	}
}
