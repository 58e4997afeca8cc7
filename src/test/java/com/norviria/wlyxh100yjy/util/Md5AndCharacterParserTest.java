package com.norviria.wlyxh100yjy.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5AndCharacterParserTest {

	@Test
	public void md5GivesTheKnownLowercaseDigestOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.MD5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5.MD5("中文"));
	}

	@Test
	public void characterParserSpellsFirstLevelCharactersAndKeepsTheRest() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("beijingsizhong", parser.getSelling("北京四中"));
		// The table's first and last characters, and a syllable with one character (佛 fo).
		assertEquals("azuofo", parser.getSelling("啊座佛"));
		// A character is spelled as GB2312 orders it: 长 under chang, 了 under liao.
		assertEquals("changshaliao", parser.getSelling("长沙了"));
		// Letters, digits and characters outside the first level (圳) stay as they are.
		assertEquals("A1shen圳", parser.getSelling("A1深圳"));
	}
}
