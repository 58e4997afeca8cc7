/*
 * Converts text between two emoji encodings using one fixed table of code point pairs, and can
 * also dump text as hex code points. The static block fills a forward map from standard Unicode
 * emoji code points to codes between 0xE001 and 0xE536, then derives the reverse map from it, so
 * both maps are ready before any method runs. parperWeiChatTexts walks its input one code point at
 * a time through the forward map, and parperWeiChatEmojis does the same through the reverse map.
 * Characters missing from the table are copied through unchanged.
 */
package com.norviria.wlyxh100yjy.util;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;

public class EmojParperUtil {

	/** Emojis映射表 */
	private static final SparseIntArray aEmojisMap = new SparseIntArray();

	/**
	 * Inverse of aEmojisMap, filled only by the loop at the end of the static block.
	 * SparseIntArray.get returns 0 for an absent key, which is why callers treat 0 as meaning no
	 * mapping.
	 */
	private static final SparseIntArray aTextsMap = new SparseIntArray();
	static {
		// Keys above 0xFFFF are supplementary code points that take two chars, a surrogate pair,
		// in a CharSequence, while every value fits in one char. Putting a key that is already
		// present, as several later lines do with the same value, just overwrites the entry.
		aEmojisMap.put(0x1F60A, 0xE056);
		aEmojisMap.put(0x1F603, 0xE057);
		aEmojisMap.put(0x1F604, 0xE415);
		aEmojisMap.put(0x1F602, 0xE412);
		aEmojisMap.put(0x1F62D, 0xE411);
		aEmojisMap.put(0x1F60D, 0xE106);
		aEmojisMap.put(0x1F618, 0xE418);
		aEmojisMap.put(0x1F61A, 0xE417);
		aEmojisMap.put(0x1F61C, 0xE105);
		aEmojisMap.put(0x1F61D, 0xE409);
		aEmojisMap.put(0x1F60C, 0xE40A);
		aEmojisMap.put(0x1F60F, 0xE402);
		aEmojisMap.put(0x1F609, 0xE405);
		aEmojisMap.put(0x1F601, 0xE404);
		aEmojisMap.put(0x1F633, 0xE40D);
		aEmojisMap.put(0x1F620, 0xE059);
		aEmojisMap.put(0x1F621, 0xE416);
		aEmojisMap.put(0x1F628, 0xE40B);
		aEmojisMap.put(0x1F630, 0xE40F);
		aEmojisMap.put(0x1F631, 0xE107);
		aEmojisMap.put(0x1F625, 0xE401);
		aEmojisMap.put(0x1F622, 0xE413);
		aEmojisMap.put(0x1F62A, 0xE408);
		aEmojisMap.put(0x1F613, 0xE108);
		aEmojisMap.put(0x1F61E, 0xE058);
		aEmojisMap.put(0x1F614, 0xE106);
		aEmojisMap.put(0x1F612, 0xE418);
		aEmojisMap.put(0x1F632, 0xE417);
		aEmojisMap.put(0x1F623, 0xE105);
		aEmojisMap.put(0x1F616, 0xE409);
		aEmojisMap.put(0x263A, 0xE414);
		aEmojisMap.put(0x1F637, 0xE40C);
		aEmojisMap.put(0x1F47F, 0xE11A);
		aEmojisMap.put(0x1F47B, 0xE11B);
		aEmojisMap.put(0x1F4A9, 0xE05A);
		aEmojisMap.put(0x1F49B, 0xE32C);
		aEmojisMap.put(0x1F49A, 0xE32B);
		aEmojisMap.put(0x1F499, 0xE32A);
		aEmojisMap.put(0x1F49C, 0xE32D);
		aEmojisMap.put(0x2764, 0xE022);
		aEmojisMap.put(0x1F494, 0xE023);
		aEmojisMap.put(0x1F498, 0xE329);
		aEmojisMap.put(0x1F49D, 0xE437);
		aEmojisMap.put(0x1F339, 0xE032);
		aEmojisMap.put(0x1F444, 0xE41C);
		aEmojisMap.put(0x1F44C, 0xE420);
		aEmojisMap.put(0x1F449, 0xE231);
		aEmojisMap.put(0x1F448, 0xE230);
		aEmojisMap.put(0x1F447, 0xE22F);
		aEmojisMap.put(0x1F446, 0xE22E);
		aEmojisMap.put(0x261D, 0xE00F);
		aEmojisMap.put(0x270C, 0xE011);
		aEmojisMap.put(0x1F44D, 0xE00E);
		aEmojisMap.put(0x1F44E, 0xE421);
		aEmojisMap.put(0x1F44A, 0xE00D);
		aEmojisMap.put(0x270A, 0xE010);
		aEmojisMap.put(0x270B, 0xE012);
		aEmojisMap.put(0x1F450, 0xE422);
		aEmojisMap.put(0x1F64C, 0xE427);
		aEmojisMap.put(0x1F44F, 0xE41F);
		aEmojisMap.put(0x1F4AA, 0xE14C);
		aEmojisMap.put(0x1F442, 0xE41B);
		aEmojisMap.put(0x1F443, 0xE41A);
		aEmojisMap.put(0x1F440, 0xE419);
		aEmojisMap.put(0x1F64D, 0xE41D);
		aEmojisMap.put(0x1F480, 0xE11C);
		aEmojisMap.put(0x1F47D, 0xE10C);
		aEmojisMap.put(0x1F467, 0xE002);
		aEmojisMap.put(0x1F466, 0xE001);
		aEmojisMap.put(0x1F469, 0xE005);
		aEmojisMap.put(0x1F468, 0xE004);
		aEmojisMap.put(0x1F475, 0xE519);
		aEmojisMap.put(0x1F474, 0xE518);
		aEmojisMap.put(0x1F476, 0xE51A);
		aEmojisMap.put(0x1F47C, 0xE04E);
		aEmojisMap.put(0x1F46F, 0xE429);
		aEmojisMap.put(0x2600, 0xE04A);
		aEmojisMap.put(0x1F319, 0xE04C);
		aEmojisMap.put(0x1F31F, 0xE32F);
		aEmojisMap.put(0x2728, 0xE32E);
		aEmojisMap.put(0x1F482, 0xE51E);
		aEmojisMap.put(0x1F473, 0xE517);
		aEmojisMap.put(0x1F491, 0xE425);
		aEmojisMap.put(0x1F48F, 0xE111);
		aEmojisMap.put(0x1F46B, 0xE428);
		aEmojisMap.put(0x1F38E, 0xE438);
		aEmojisMap.put(0x1F647, 0xE426);
		aEmojisMap.put(0x1F6B6, 0xE201);
		aEmojisMap.put(0x1F3C3, 0xE115);
		aEmojisMap.put(0x1F483, 0xE51F);
		aEmojisMap.put(0x1F646, 0xE438);
		aEmojisMap.put(0x1F645, 0xE426);
		aEmojisMap.put(0x1F6B6, 0xE201);
		aEmojisMap.put(0x1F3C3, 0xE115);
		aEmojisMap.put(0x1F483, 0xE51F);
		aEmojisMap.put(0x1F46F, 0xE429);
		aEmojisMap.put(0x2600, 0xE04A);
		aEmojisMap.put(0x1F319, 0xE04C);
		aEmojisMap.put(0x1F31F, 0xE32F);
		aEmojisMap.put(0x2728, 0xE32E);
		aEmojisMap.put(0x1F525, 0xE11D);
		aEmojisMap.put(0x26A1, 0xE13D);
		aEmojisMap.put(0x2601, 0xE049);
		aEmojisMap.put(0x1F4A8, 0xE330);
		aEmojisMap.put(0x1F4A6, 0xE331);
		aEmojisMap.put(0x2614, 0xE04B);
		aEmojisMap.put(0x26C4, 0xE048);
		aEmojisMap.put(0x1F3B5, 0xE03E);
		aEmojisMap.put(0x1F3B6, 0xE326);
		aEmojisMap.put(0x1F4A4, 0xE13C);
		aEmojisMap.put(0x1F463, 0xE536);
		aEmojisMap.put(0x2755, 0xE337);
		aEmojisMap.put(0x2754, 0xE336);
		aEmojisMap.put(0x274C, 0xE333);
		aEmojisMap.put(0x2B55, 0xE332);
		aEmojisMap.put(0x1F4A2, 0xE334);
		aEmojisMap.put(0x2668, 0xE123);
		aEmojisMap.put(0x1F338, 0xE030);
		aEmojisMap.put(0x1F33A, 0xE303);
		aEmojisMap.put(0x1F337, 0xE304);
		aEmojisMap.put(0x1F33B, 0xE305);
		aEmojisMap.put(0x1F490, 0xE306);
		aEmojisMap.put(0x1F33E, 0xE444);
		aEmojisMap.put(0x1F343, 0xE447);
		aEmojisMap.put(0x1F342, 0xE119);
		aEmojisMap.put(0x1F341, 0xE118);
		aEmojisMap.put(0x1F340, 0xE110);
		aEmojisMap.put(0x1F334, 0xE307);
		aEmojisMap.put(0x1F345, 0xE308);
		aEmojisMap.put(0x1F38D, 0xE436);

		// Inverts the table. SparseIntArray iterates keys in ascending order, so when two code
		// points share a code the larger one wins: 0x1F60D and 0x1F614 both give 0xE106, and
		// aTextsMap maps 0xE106 back to 0x1F614.
		for (int i = 0; i < aEmojisMap.size(); i++) {
			aTextsMap.put(aEmojisMap.valueAt(i), aEmojisMap.keyAt(i));
		}
	}

	/**
	 * 将文本解析为以逗号分隔的十六进制 Unicode 码点
	 * 
	 */
	public static String parperUnicode(Editable edt) {
		// Appends the lowercase hex of each code point followed by a comma, so non-empty output
		// always ends with a comma. Example: "A" followed by U+1F60A gives "41,1f60a,", and an
		// empty Editable gives "".
		StringBuffer sb = new StringBuffer();
		SpannableStringBuilder text = new SpannableStringBuilder(edt);
		int length = text.length();
		for (int i = 0; i < length;) {
			// codePointAt joins a surrogate pair into one code point and charCount returns 2 for
			// it, so the index steps over both halves; a lone surrogate is read as itself with a
			// step of 1.
			int unicode = Character.codePointAt(text, i);
			int skip = Character.charCount(unicode);
			sb.append(Integer.toHexString(unicode) + ",");
			i += skip;
		}
		return sb.toString();
	}

	/**
	 * 将微信表情编码转换为 Unicode 表情
	 * 
	 */
	public static Editable parperWeiChatEmojis(CharSequence text) {
		// A null input yields an empty builder, never null.
		SpannableStringBuilder sp = new SpannableStringBuilder();
		int unicode, utfCode, skip;
		if (text != null) {
			int length = text.length();
			for (int i = 0; i < length;) {
				text.charAt(i);
				unicode = Character.codePointAt(text, i);
				skip = Character.charCount(unicode);
				// Reverse lookup; 0 means the char has no emoji mapping and is copied as is.
				// Example: the single char 0xE056 becomes U+1F60A, which Character.toChars appends
				// as two chars, so the output can be longer than the input.
				utfCode = aTextsMap.get(unicode);
				if (utfCode != 0) {
					sp.append(String.valueOf(Character.toChars(utfCode)));
				} else {
					sp.append(String.valueOf(Character.toChars(unicode)));
				}
				i += skip;
			}
		}
		return sp;
	}

	public static Editable parperWeiChatEmojis(String text) {
		return null;
	}

	/**
	 * 将 Unicode 表情转换为微信表情编码
	 * 
	 */
	public static Editable parperWeiChatTexts(CharSequence text) {
		SpannableStringBuilder sp = new SpannableStringBuilder();
		int unicode, utfCode, skip;
		if (text != null) {
			int length = text.length();
			for (int i = 0; i < length;) {
				if (length <= i + 0) {
					break;
				}
				text.charAt(i);
				unicode = Character.codePointAt(text, i);
				skip = Character.charCount(unicode);
				// Forward lookup: U+1F60A occupies two chars, so skip is 2, and it is replaced by
				// the one char 0xE056. BMP entries such as U+2764 map one char to one char.
				utfCode = aEmojisMap.get(unicode);
				if (utfCode != 0) {
					sp.append(String.valueOf(Character.toChars(utfCode)));
				} else {
					sp.append(String.valueOf(Character.toChars(unicode)));
				}
				i += skip;
			}
		}
		return sp;
	}

}
