/*
 * Turns UTF-8 bytes from a MINA session into AppCommandVO messages. The bytes are read through
 * AppDecoder.readText, and text left from the previous call is put in front. Each complete frame
 * at the start is then cut off and its body split into a protocol char and content. Text kept
 * between calls lives in session attributes, so each session has its own buffer.
 */
package com.norviria.wlyxh100yjy.service;

import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.vo.AppCommandVO;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Uses the same frame format as AppDecoder. The session attributes are written only when a frame,
 * its header or a character is not yet complete.
 */
public class SimpleDecoder extends ProtocolDecoderAdapter{

	private static final String TAG = "AppconntectService";

	protected final AttributeKey CURRENT_DECODER = new AttributeKey(
			getClass(), "decoder");
	private final AttributeKey SURPLUS_BYTES = new AttributeKey(getClass(), "surplusBytes");

	private final Charset charset = Charset.forName("UTF-8");;
	
	@Override
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
			throws Exception {
		
		LogUtil.i(TAG,"[App服务端-上行]-------------------------------------------解析开始---------------------------------------------");
		LogUtil.i(TAG,"[App服务端-上行]"+in.toString());
		int size = in.remaining();
		if (size > 0){	
			LogUtil.i(TAG,"[App服务端-上行]新来的数据长度："+size);
			StringBuffer sb = new StringBuffer();
			String surplusData = (String) session.removeAttribute(CURRENT_DECODER);//历史存留下来的数据, 用过即清
			String msg = AppDecoder.readText(session, in, SURPLUS_BYTES, charset);//新来的数据内容
			LogUtil.i(TAG,"[App服务端-上行]新来的数据内容："+msg);
			if (surplusData != null && surplusData.length() > 0){
				LogUtil.i(TAG,"[App服务端-上行]历史存留的数据是："+surplusData);
				sb.append(surplusData);
				sb.append(msg);
			}else{
				sb.append(msg);
			}
			if (sb.length() > 0){
				//寻找数据结构
				while (sb.indexOf("YXKJ") == 0) {
					// endIndex is the position of the two closing chars: with "YXKJ0003ahiED", 8 +
					// 3 gives 11, and the frame needs 13 chars. With fewer than 8 chars it is -1,
					// and a length field that is not digits makes parseInt throw out of decode.
					int endIndex = sb.length() >= 8 ? 8 + Integer.parseInt(sb.substring(4, 8)) : -1;
					if (endIndex > 0 && sb.length() >= endIndex + 2) {
						String frame = sb.substring(0,endIndex+2);
						sb.delete(0, endIndex+2);
						LogUtil.i(TAG,"[App服务端-上行]一条完整的数据是："+frame);
						frame = frame.substring(4);//去掉开头
						int length = Integer.parseInt(frame.substring(0,4));
						frame = frame.substring(4);//去掉表示长度的那部分
						String body = frame.substring(0,length);
						frame = frame.substring(length);//去掉消息体
						LogUtil.i(TAG,"[App服务端-上行]消息体内容是："+body);
						LogUtil.i(TAG,"[App服务端-上行]消息体长度是："+length);
						AppCommandVO vo = getAppCommand(body, length);
						frame.substring(2);// 结尾部分
						if (vo != null){
							out.write(vo);
						}
					}else{
						// A header or frame that is not yet complete is saved whole and decode
						// returns, so it is parsed again once more bytes arrive.
						session.setAttribute(CURRENT_DECODER, sb.toString());
						return;
					}
				}
				// At this point the text does not start with "YXKJ". It is kept only when it may
				// still grow into that marker, such as "YX", and is dropped otherwise.
				if (sb.length() > 0 && "YXKJ".startsWith(sb.toString())) {
					session.setAttribute(CURRENT_DECODER, sb.toString());
				}
			}
		}
	}

	/**
	 * Splits the body at its first char: body "ahi" with length 3 gives protocol "a" and content
	 * "hi". An empty body makes substring throw, so null is returned and nothing is written.
	 */
	public AppCommandVO getAppCommand(String body, int length) {
		AppCommandVO vo = null;
		try {
			String protocolNumber = body.substring(0, 1);//获取协议类别
			body = body.substring(1);
			String content = body.substring(0, length-1);//去掉 协议类别 的一个字节后就是 消息内容了 
			vo = new AppCommandVO();
			vo.setContent(content);
			vo.setProtocolNumber(protocolNumber);
		} catch (Exception e) {
			vo = null;
			e.printStackTrace();
		}
		return vo;
	}

}
