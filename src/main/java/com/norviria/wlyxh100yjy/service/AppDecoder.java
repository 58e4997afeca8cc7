package com.norviria.wlyxh100yjy.service;

import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.vo.AppCommandVO;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decodes frames of the form "YXKJ" + 4-digit length + body + "ED". Text left over from one read
 * is kept in a session attribute and joined to the next read.
 */
public class AppDecoder extends ProtocolDecoderAdapter{

	private final static String TAG = "AppDecoder";
	protected final AttributeKey CURRENT_DECODER = new AttributeKey(getClass(), "decoder");
	private final AttributeKey SURPLUS_BYTES = new AttributeKey(getClass(), "surplusBytes");
	private final Charset charset = Charset.forName("UTF-8");
	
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
			String msg = readText(session, in, SURPLUS_BYTES, charset);//新来的数据内容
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
					// A frame ends two chars after the body whose length is in the header. Example: "YXKJ0003ahiED" gives
					// length 3, body "ahi", and then "ED" as the last two chars.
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
						String crc = frame.substring(0, 2);// 结尾部分，暂不校验
						AppCommandVO vo = getAppCommand(body, length);
						if (vo != null){
							out.write(vo);
						}
					} else {
						// 数据不完整，等待后续数据
						break;
					}
				}
				// Unused text is saved for the next decode call only when some remains.
				if(sb.length()>0){
					session.setAttribute(CURRENT_DECODER, sb.toString());
					LogUtil.i(TAG,"[App服务端-上行]剩余的数据内容是："+sb.toString());
				}
			}
		}
	}

	/**
	 * The first char of body is the protocol type and the next length-1 chars are the content. For
	 * body "ahi" and length 3, that is "a" and "hi". Any exception returns null, and the frame is
	 * then skipped.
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

	/**
	 * The text of in's bytes after the bytes kept under key by the previous read. A UTF-8
	 * character that is not yet complete at the end is kept under key for the next read.
	 */
	static String readText(IoSession session, IoBuffer in, AttributeKey key, Charset charset) {
		byte[] surplusBytes = (byte[]) session.removeAttribute(key);//上次未解完的半个字符
		int head = surplusBytes == null ? 0 : surplusBytes.length;
		byte [] dataArray = new byte[head + in.remaining()];
		if (head > 0) {
			System.arraycopy(surplusBytes, 0, dataArray, 0, head);
		}
		in.get(dataArray, head, dataArray.length - head);//把数据保存进byte数组
		int tail = incompleteTail(dataArray);
		if (tail > 0) {
			session.setAttribute(key, Arrays.copyOfRange(dataArray, dataArray.length - tail, dataArray.length));
		}
		return new String(dataArray, 0, dataArray.length - tail, charset);
	}

	/** The number of bytes at the end of data that start a UTF-8 character not yet complete. */
	private static int incompleteTail(byte[] data) {
		for (int i = 1; i <= 3 && i <= data.length; i++) {
			int b = data[data.length - i] & 0xFF;
			if (b < 0x80) {
				return 0;
			}
			if (b >= 0xC0) {
				int need = b >= 0xF0 ? 4 : (b >= 0xE0 ? 3 : 2);
				return need > i ? i : 0;
			}
		}
		return 0;
	}
	
}
