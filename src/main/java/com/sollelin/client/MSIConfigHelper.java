/*
 * Prints to standard error an installer XML fragment with nested Directory, Component and File
 * elements that mirror a folder tree, then one ComponentRef line per generated component. Static
 * counters shared across the recursion give every element a distinct numeric id.
 */
package com.sollelin.client;

import java.io.File;
import java.util.UUID;

public class MSIConfigHelper {
	/**
	 * Each folder uses two dirID values (Directory and RemoveFolder) and one compID, and each file
	 * uses one fileID.
	 */
	private static int fileID = 10000;
	private static int dirID = 10000;
	private static int compID = 10000;

	public static void main(String[] args) {

		File folder = new File("C:\\Projects\\PatchManager\\pmclientlauncher\\target\\native\\PATCHMANAGER\\runtime");
		String indent = "     ";
		writeFolder(folder, indent, "runtime");

		for (int i = 0; i < 5; i++) {
			System.err.println();
		}

		// Covers every component id handed out, for example three folders give comp10000 to
		// comp10002.
		for (int k = 10000; k < compID; k++) {
			System.err.println("    <ComponentRef Id=\"comp" + k + "\" />");
		}
	}

	private static void writeFolder(File folder, String indent, String path) {
		System.err.println(indent + "<Directory Id=\"dirid" + (dirID++) + "\" Name=\"" + folder.getName() + "\">");
		System.err.println(indent + " <Component Id=\"comp" + (compID++) + "\" DiskId=\"1\" Guid=\"" + UUID.randomUUID()
				+ "\" Win64=\"yes\">");
		System.err.println(indent + "  <CreateFolder/>");
		System.err.println(indent + "  <RemoveFolder Id=\"RemoveDir" + (dirID++) + "\" On=\"uninstall\" />");
		// Files are listed inside the folder's component first; subfolders are then recursed with
		// one more space of indent and a backslash-joined source path.
		for (File child : folder.listFiles()) {
			if (!child.isDirectory()) {
				System.err.println(indent + "   <File Id=\"FileId" + (fileID++) + "\" Name=\"" + child.getName()
						+ "\"  Source=\"" + path + "\\" + child.getName() + "\" ProcessorArchitecture=\"x64\">");
				System.err.println(indent + "   </File>");
			}
		}
		System.err.println(indent + " </Component>");
		for (File child : folder.listFiles()) {
			if (child.isDirectory()) {
				String childPath = path + "\\" + child.getName();
				writeFolder(child, indent + " ", childPath);
			}
		}
		System.err.println(indent + "</Directory>");
	}
}
