/*
 * Checks the frames built: YXKJ, a four-digit count of the protocol character plus content ("1" +
 * "138&key" is 8), the content, then ED.
 */
package com.norviria.wlyxh100yjy.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppProtocolTest {

	@Test
	public void framesEachMessageWithLengthProtocolAndEnd() {
		assertEquals("YXKJ00010ED", AppProtocol.getHeard());
		assertEquals("YXKJ0003ahiED", AppProtocol.getChat("hi"));
		assertEquals("YXKJ00081138&keyED", AppProtocol.getAuth("138", "key"));
	}
}
