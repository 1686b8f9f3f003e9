/*
 * Checks two client behaviours against a settings file in a temporary home folder. The first test
 * checks that ClientProperties stores values, reads them back in a new instance and keeps an
 * overriding host out of the file. The second test checks that a JTree under the Metal look and
 * feel gets MultiDragTreeUI and keeps a selection of two rows through a plain press, narrowing it
 * on release.
 */
package com.sollelin.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPropertiesTest {

	/**
	 * Must run before any ClientProperties is created. CACHE_FOLDER is a static field, so the
	 * change holds for every later test in the same JVM.
	 */
	static Path settingsFile(Path home) {
		System.setProperty("user.home", home.toString());
		ClientProperties.CACHE_FOLDER = "settings";
		return home.resolve("settings").resolve(ClientProperties.FILE_NAME);
	}

	@Test
	void storesValuesAndKeepsOverridesOffTheFile(@TempDir Path home) throws Exception {
		Path file = settingsFile(home);
		ClientProperties properties = new ClientProperties();
		properties.setServerHost("stored");
		properties.setProxyPort(8080);
		properties.setOverridingHost("override");
		properties.store();

		// The override wins for the plain getter, while getServerHost(true) gives the stored
		// value.
		assertEquals("override", properties.getServerHost());
		assertEquals("stored", properties.getServerHost(true));
		ClientProperties reread = new ClientProperties();
		assertEquals("stored", reread.getServerHost());
		assertEquals(8080, reread.getProxyPort());
		// The override lives only in memory and never reaches the stored file.
		assertFalse(Files.readString(file).contains("override"));
		properties.setServerHost("changed");
		// Setting the host after an override makes the plain getter return the new value instead
		// of the override.
		assertEquals("changed", properties.getServerHost());
	}

	@Test
	void treeKeepsSelectionOfSeveralRowsUntilReleaseWithoutDrag(@TempDir Path home) throws Exception {
		Path file = settingsFile(home);
		Files.createDirectories(file.getParent());
		// The file must exist before applyLookAndFeel reads it.
		Files.writeString(file, "look_and_feel=Metal\n");
		// Surefire opens the package to the tests, which hides a missing export from Swing.
		assertTrue(MultiDragTreeUI.class.getModule().isExported(MultiDragTreeUI.class.getPackageName()));
		SwingUtilities.invokeAndWait(() -> {
			new ClientProperties().applyLookAndFeel();
			JTree tree = new JTree();
			assertInstanceOf(MultiDragTreeUI.class, tree.getUI());
			// A default JTree has sample rows, so rows 1 and 2 exist.
			tree.setSelectionRows(new int[] { 1, 2 });
			Rectangle row = tree.getRowBounds(1);
			// The modifiers are exactly BUTTON1_DOWN_MASK, which is the one case where
			// MultiDragTreeUI keeps the selection; the 2-pixel offset puts the point inside row 1.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
					row.x + 2, row.y + 2, 1, false, MouseEvent.BUTTON1));
			assertArrayEquals(new int[] { 1, 2 }, tree.getSelectionRows());
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 2, row.y + 2, 1, false,
					MouseEvent.BUTTON1));
			assertArrayEquals(new int[] { 1 }, tree.getSelectionRows());
		});
	}
}
