package com.sollelin.client;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * Lets a selection of several rows be dragged as one: a plain press on a selected row keeps the
 * selection, and a release without a drag then selects just that row, as a click does.
 */
public class MultiDragTreeUI extends BasicTreeUI {

	/**
	 * The row pressed while the selection was kept, until the release or a drag.
	 */
	private TreePath pressedPath;

	private final MouseAdapter releaseHandler = new MouseAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			pressedPath = null;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (pressedPath != null) {
				tree.setSelectionPath(pressedPath);
				pressedPath = null;
			}
		}
	};

	public static ComponentUI createUI(JComponent c) {
		return new MultiDragTreeUI();
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		tree.addMouseListener(releaseHandler);
		tree.addMouseMotionListener(releaseHandler);
	}

	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		tree.removeMouseListener(releaseHandler);
		tree.removeMouseMotionListener(releaseHandler);
	}

	@Override
	protected void selectPathForEvent(TreePath path, MouseEvent event) {
		pressedPath = null;
		// Only the left button, with no modifier key, on a row of a selection of several.
		if ((event.getModifiersEx() == InputEvent.BUTTON1_DOWN_MASK) && (tree.getSelectionCount() > 1)
				&& tree.isPathSelected(path)) {
			pressedPath = path;
			return;
		}
		super.selectPathForEvent(path, event);
	}
}
