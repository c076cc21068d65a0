/*
 * Checks how CSVTokenizer treats empty fields when it splits on a single delimiter character.
 */
package com.selverix.transform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CSVTokenizerTest {

	@Test
	public void splitsFieldsAndKeepsTrailingEmptyOne() {
		// Three semicolons in five characters give four tokens: A, the empty one between the two
		// semicolons, C, and the empty one after the last semicolon.
		CSVTokenizer t = new CSVTokenizer("A;;C;", ';');
		assertEquals("A", t.nextToken());
		assertEquals("", t.nextToken());
		assertEquals("C", t.nextToken());
		assertEquals("", t.nextToken());
		assertFalse(t.hasMoreTokens());
	}
}
