/*
 * Runs SimpleDecoder and AppDecoder over the same byte reads of one connection. Each frame must
 * come out exactly once and whole, whether it arrives split over reads or shares a read with other
 * frames.
 */
package com.norviria.wlyxh100yjy.service;

import static org.junit.Assert.assertEquals;

import com.norviria.wlyxh100yjy.vo.AppCommandVO;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter.NextFilter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameDecoderTest {

	/** The frames a decoder gives for each read of the connection, as "protocol:content". */
	private static List<String> read(ProtocolDecoder decoder, String... reads) throws Exception {
		byte[][] bytes = new byte[reads.length][];
		for (int i = 0; i < reads.length; i++)
			bytes[i] = reads[i].getBytes(StandardCharsets.UTF_8);
		return read(decoder, bytes);
	}

	/**
	 * Decodes each read in turn, writing "protocol:content" for every frame and "|" after each
	 * read, so the list shows which read completed which frame.
	 */
	private static List<String> read(ProtocolDecoder decoder, byte[]... reads) throws Exception {
		final List<String> frames = new ArrayList<String>();
		ProtocolDecoderOutput out = new ProtocolDecoderOutput() {
			@Override
			public void write(Object message) {
				AppCommandVO vo = (AppCommandVO) message;
				frames.add(vo.getProtocolNumber() + ":" + vo.getContent());
			}

			@Override
			public void flush(NextFilter nextFilter, IoSession session) {
			}
		};
		// One session serves all reads, so whatever a decoder keeps for the session between reads
		// carries over.
		IoSession session = new DummySession();
		for (byte[] r : reads) {
			decoder.decode(session, IoBuffer.wrap(r), out);
			frames.add("|");
		}
		return frames;
	}

	@Test
	public void framesSplitOrJoinedAcrossReadsComeOutWholeAndOnce() throws Exception {
		for (ProtocolDecoder decoder : new ProtocolDecoder[] { new SimpleDecoder(), new AppDecoder() }) {
			// The first read stops before ED, so nothing comes out until the second read, which
			// also holds a whole protocol-0 frame with empty content. Length 0011 counts the
			// characters of a plus the JSON, not its UTF-8 bytes.
			List<String> frames = read(decoder, "YXKJ0003ahi", "EDYXKJ00010ED", "YXKJ0011a{\"k\":\"你好\"}ED");
			assertEquals(decoder.getClass().getSimpleName(), "[|, a:hi, 0:, |, a:{\"k\":\"你好\"}, |]", frames.toString());
		}
	}

	@Test
	public void aFrameEndsWhereItsLengthSaysAndACharacterSplitAcrossReadsStaysWhole() throws Exception {
		// Length 0007 covers a, N, E, E, D, 你, 好, so the ED inside NEED must not end the frame.
		byte[] frame = "YXKJ0007aNEED你好ED".getBytes(StandardCharsets.UTF_8);
		for (ProtocolDecoder decoder : new ProtocolDecoder[] { new SimpleDecoder(), new AppDecoder() }) {
			// the first read ends inside 你, whose three bytes start at 13
			List<String> frames = read(decoder, Arrays.copyOfRange(frame, 0, 14), Arrays.copyOfRange(frame, 14, frame.length));
			assertEquals(decoder.getClass().getSimpleName(), "[|, a:NEED你好, |]", frames.toString());
		}
	}
}
