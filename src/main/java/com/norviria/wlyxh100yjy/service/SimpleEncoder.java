/*
 * Encodes outgoing String messages as UTF-8 bytes for a MINA session; a message of any other type
 * writes nothing.
 */
package com.norviria.wlyxh100yjy.service;

import com.norviria.wlyxh100yjy.util.LogUtil;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class SimpleEncoder implements ProtocolEncoder{
	
	private static final String TAG = "SimpleEncoder";

	@Override
	public void dispose(IoSession session) throws Exception {

	}

	@Override
	public void encode(IoSession session, Object msg, ProtocolEncoderOutput out)
			throws Exception {
		if (msg instanceof String){
			String s = (String) msg;
			LogUtil.i(TAG,"[App服务端-下行]准备下行的数据是:"+s);
			byte[] dataArray = s.getBytes();
			// The starting size comes from the default charset's byte count, and auto-expand lets
			// the UTF-8 bytes grow past it.
			IoBuffer ibf = IoBuffer.allocate(dataArray.length);
			ibf.setAutoExpand(true);
			Charset ch = Charset.forName("UTF-8");
			CharsetEncoder encoder = ch.newEncoder();
			ibf.putString(s, encoder);
			// flip sets the limit to the end of the written bytes and the position to zero, so the
			// whole string is sent.
			ibf.flip();
			LogUtil.i(TAG,"[App服务端-下行]"+ibf.toString());
			out.write(ibf);
		}
	}

}
