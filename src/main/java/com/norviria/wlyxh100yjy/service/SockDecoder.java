/*
 * Decodes inbound socket data: each read's bytes become UTF-8 text that is fed to a SockString
 * buffer, which keeps partial frames between calls and cuts out complete ones. Frames that are
 * found are only logged, and nothing is written to the decoder output.
 */
package com.norviria.wlyxh100yjy.service;

import com.norviria.wlyxh100yjy.util.LogUtil;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class SockDecoder extends ProtocolDecoderAdapter {
	
	private static final String TAG = "SockDecoder";
	private SockString SString = new SockString();
	@Override
	public void decode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		LogUtil.i(TAG, "[App服务端-上行]-------------------------------------------解析开始---------------------------------------------");
		int size = in.remaining();
		if(size > 0){
			LogUtil.i(TAG, "[App服务端-上行]新来的数据长度：" + size);
			byte[] b = new byte[size];
			in.get(b);
			
			String m = new String(b, charset);
			LogUtil.i(TAG, "[App服务端-上行]新来的数据内容：" + m);
			
			SString.append(m);
			// Each append clears the previous result, so appending an empty string pulls out the
			// next complete frame already buffered; the loop stops once none is left.
			while(SString.getData() != null){
				if(SString.getData() != null){
					LogUtil.i(TAG, "处理的数据:" + SString.getData());
					LogUtil.i(TAG, "协议号:" + SString.getVersion());
				}
				//继续取出缓冲中的下一条数据
				SString.append("");
			}
		}
	}
	
	private final Charset charset = Charset.forName("UTF-8");

}
