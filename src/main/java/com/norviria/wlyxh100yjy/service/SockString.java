/*
 * Reassembles frames from a stream of text: a frame is the headFlag marker, a four-digit decimal
 * length, one version character and the payload. Appended text is searched for the marker at its
 * head and a complete frame is cut out, with the remainder staying buffered; getData and
 * getVersion report only what the latest append found.
 */
package com.norviria.wlyxh100yjy.service;

public class SockString {
	private StringBuffer sb;
	private int startIndex; //特征标记位置
	private static final String headFlag = "YXKJ";
	private static final int headLength = 9;
	/**
	 * Payload length of the frame at the head, kept so the length check skips work until enough
	 * text has arrived; 0 when no frame is pending.
	 */
	private int dataLength = 0;
	private String pushData;//通过协议版本和长度处理过的数据
	private String version;//数据版本
	/***************数据构成*********************
	 *  特征标记		4
	 *                    数据长度		4
	 *                    协议版本		1
	 * 						数据内容		变
	 **********************************************/
	private static final int version_start = 8;//版本开始位置                                      
	private static final int version_end = 9;//版本结束位置
	private static final int dataLength_start = 4;//总长度开始位置
	private static final int dataLength_end = 8;//总长度结束位置                                      
	
	/**
	 * 
	 * 追加数据
	 * **/
	public void append(String m){
		pushData = null;
		version = null;
		if(sb == null){
			sb = new StringBuffer();
		}
		synchronized (sb) {
			sb.append(m);
			System.out.println("当前所有数据:" + sb.toString());
			if(sb.length() >= dataLength +  headLength){//数据长度超过数据头长度+数据长度即有数据
				System.out.println("找数据!");
				startIndex = sb.indexOf(headFlag);//查找特征标记位置
				if(startIndex == 0){//首位置为正式开始,然后截取数据
					try{
						//截取协议版本
						version = sb.substring(version_start,version_end);
						System.out.println("版本:" + version);
						
						//截取数据总长度
						String l = sb.substring(dataLength_start,dataLength_end);
						System.out.println("长度:" + l);
						
						dataLength = Integer.parseInt(l);//获取数据长度
						// The length field counts the version character, so the payload is one
						// shorter: "YXKJ0005Aabcd" gives dataLength 4, needs 13 characters, and
						// yields "abcd" with version "A".
						dataLength--;
						
						
						if(sb.length() >= dataLength + headLength){//数据已准备好
							System.out.println("截取前:" + sb.toString());
							System.out.println("截取长度:" + dataLength);
							
							pushData = sb.substring(headLength,dataLength + headLength);//取出数据段
							sb = new StringBuffer(sb.subSequence(dataLength + headLength, sb.length()));
							dataLength = 0;
				
							System.out.println("处理数据:" + pushData);
						}
					}
					catch(NumberFormatException n){
						//若长度解析出错,删除第一标记位
						resetHeader();
						n.printStackTrace();
					}
				}
				else if(startIndex == -1){//没有特征标记,数据异常,清空数据
					reset();
				}
				else{//非首位置,移动标记位置!
					resetHeader();
				}
			}
		}
	}
	
	/**
	 * 重置数据
	 * */
	private void reset(){
		pushData = null;
		sb = null;
		version = null;
		dataLength = 0;
	}
	
	/**
	 * 移除第一特征码标记
	 * */
	private void resetHeader(){
		// Searching from index 1 skips the marker at the head and drops all text before the next
		// one; if none is found, the buffer is kept as it is.
		int moveindex = sb.indexOf(headFlag,1);//若解析数据不对,查移动特征位置
		if(moveindex > 0){
			sb = new StringBuffer(sb.substring(moveindex, sb.length()));//移出特征以前数据
		}
	}
	
	public String getVersion(){
		return version;
	}
	public String getData(){
		return pushData;
	}

}
