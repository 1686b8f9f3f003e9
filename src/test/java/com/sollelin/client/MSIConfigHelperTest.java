/*
 * Builds a runtime folder with one file and a lib subfolder with one file, then captures
 * System.err while MSIConfigHelper.main runs. The test counts the Directory, Component, File and
 * ComponentRef entries in the captured text and checks that a file's Source path is given relative
 * to runtime, with backslashes.
 */
package com.sollelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MSIConfigHelperTest {

	static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so pieces minus one counts the matches, for
		// example "a<b<" split on "<" gives three pieces and so a count of 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void printsEntriesForEachFolderAndFile() throws Exception {
		// Surefire runs in target/, where this Windows path is one folder name.
		File root = new File("C:\\Projects\\PatchManager\\pmclientlauncher\\target\\native\\PATCHMANAGER\\runtime");
		File lib = new File(root, "lib");
		lib.mkdirs();
		Files.writeString(new File(root, "a.txt").toPath(), "a");
		Files.writeString(new File(lib, "b.txt").toPath(), "b");
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			MSIConfigHelper.main(new String[0]);
		} finally {
			System.setErr(err);
		}

		String xml = out.toString();
		assertEquals(2, count(xml, "<Directory "));
		assertEquals(2, count(xml, "<Component Id"));
		assertEquals(2, count(xml, "<File "));
		assertEquals(2, count(xml, "<ComponentRef "));
		assertTrue(xml.contains("Source=\"runtime\\lib\\b.txt\""));
	}
}
