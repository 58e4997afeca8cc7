/*
 * Keeps one long-lived TCP connection, built with Apache MINA, to the server at url:port on its
 * own thread. run() holds a partial wake lock and every 30 s either connects or writes a
 * heartbeat. Each new session is authenticated with mobile and secretKey in sessionCreated, the
 * only place a live session is stored in serverSession, so the loop, sendMessage, reConnect and
 * isConecting all read what MINA's callback thread wrote. Decoded packets and send results are
 * both funneled as Message objects into dealHandler, which switches on the protocol number to post
 * data to ClassConcrete listeners or raise alarm notifications. stopConnect sets the stop flag
 * that ends the loop and refuses further sessions.
 */
package com.norviria.wlyxh100yjy.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.fragment.MessageFragment;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.service.AppConnectService;
import com.norviria.wlyxh100yjy.service.AppProtocol;
import com.norviria.wlyxh100yjy.service.SimpleDecoder;
import com.norviria.wlyxh100yjy.service.SimpleEncoder;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.SoundUtil;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.vo.AppCommandVO;
import com.norviria.wlyxh100yjy.vo.ChatReceiveVO;
import com.norviria.wlyxh100yjy.vo.FragmentMsgVO;
import com.norviria.wlyxh100yjy.vo.MsgPromptVO;
import com.norviria.wlyxh100yjy.vo.PushData;
import com.norviria.wlyxh100yjy.vo.PushLocationVO;
import com.norviria.wlyxh100yjy.vo.SendResuluVo;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketLongConnect extends Thread {

	private static final String TAG = "AppconntectService";
	private Context mcontext;
	private MQuery mq;
	private NioSocketConnector connector = null;
	private IoSession serverSession = null;
	// 是否被终止
	private volatile boolean stop;
	private String url, port, mobile, secretKey;


	// 消息处理程序
	private Handler dealHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj instanceof AppCommandVO) {
				// The counters and ids are static and filled lazily on the first command, so alarm
				// counts carry over between connections in the same process.
				if (notiMap == null || notiID == null) {
					initVar();
				}
				AppCommandVO command = (AppCommandVO) msg.obj; // 取出命令 
				String commandId = command.getProtocolNumber(); // 指令标识
				String content = command.getContent(); // 指令内容
				LogUtil.i(TAG, "[App服务端-服务]协议号：" + commandId); // 测试用内容
				LogUtil.i(TAG, "[App服务端-服务]内  容：" + content); // 测试用内容

				// 协议判断
				// 1.判断内容是否是JSON
				JSONObject contentJson = null;
				// A parse failure leaves contentJson null, so content that is not JSON is dropped
				// without reaching any branch below.
				try {
					contentJson = JSONObject.parseObject(content);
				} catch (Exception e) {
				}

				if (contentJson != null) {
					// 鉴权成功，可进行业务交互
					if ("2".equals(commandId)) {
						LogUtil.i(TAG, "鉴权成功!");
						return;
					}

					// 收到服务器心跳的返回包
					if ("0".equals(commandId)) {
						LogUtil.i(TAG, "收到返回的心跳包");
						return;
					}

					// 定位信息
					if ("3".equals(commandId)) {
						LogUtil.i(TAG, "定位信息");
						PushLocationVO vo = JSONObject.parseObject(content,PushLocationVO.class);
						// 将内容发送出去
						ClassConcrete.getInstance().postDataUpdate(SocketLongConnect.class, vo);
						return;
					}

					// 推送数据，类型取自内容中的 type
					if ("4".equals(commandId)) {
						// Parsed twice, because the push type is copied by hand from the raw JSON
						// field "type" into pushtype after the bean mapping.
						JSONObject json = JSONObject.parseObject(content);
						PushData data = JSONObject.parseObject(content,PushData.class);
						data.setPushtype(json.getString("type"));
						ClassConcrete.getInstance().postDataUpdate(SocketLongConnect.class, data);
						return;
					}

					// 单个用户管理：5.碰撞报警 6.脱落报警 7.电量不足 8.离开安全区
					if ("5".equals(commandId) || "6".equals(commandId) || "7".equals(commandId) || "8".equals(commandId)) {
						// 登录信息中的 isexit 为 false 时才会有提示
						boolean isexist = Setting.getInstance(mcontext).getLogin().isIsexit();
						String type = null;
						// When the login says isexit is true, the alarm is consumed silently: no
						// sound, no notification and, for 6, no PushData post.
						if (!isexist) {
							// 构造一个提示消息体
							MsgPromptVO vo;
							vo = JSONObject.parseObject(content,MsgPromptVO.class);
							// 获取NotificationManager示例
							NotificationManager notificationMrg = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
							// 实例化Notification
							Notification notification = new Notification(R.drawable.icon, "手表提示", System.currentTimeMillis());
							notification.defaults |= Notification.DEFAULT_VIBRATE;
							notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置点击图标后，图标自动消失

							CharSequence contentTitle = "手表提示";
							CharSequence contentText = null;

							// 碰撞报警 
							if ("5".equals(commandId)) {
								SoundUtil.playById(mcontext, R.raw.sound_tumble);
								contentText = "您的孩子跌倒了!";
								type = "pzbj";
								//脱落报警 
							} else if ("6".equals(commandId)) {
								SoundUtil.playById(mcontext, R.raw.sound_falloff);
								contentText = "您孩子的手表脱落啦!";
								type = "tlbj";
								// Only the 6 alarm also reaches listeners, as PushData with the
								// fixed type WATCH_OFF_STATIC, alongside its notification.
								PushData data = JSONObject.parseObject(content,PushData.class);
								data.setPushtype("WATCH_OFF_STATIC");
								LogUtil.showlog("手表脱落推送:" + JSONObject.toJSONString(data));
								ClassConcrete.getInstance().postDataUpdate(getClass(), data);
									// 电量不足
							} else if ("7".equals(commandId)) {
								SoundUtil.playById(mcontext, R.raw.sound_lowpower);
								contentText = "孩子手表的电量不足啦!";
								type = "dlbz";
								// 离开安全区
							} else if ("8".equals(commandId)) {
								SoundUtil.playById(mcontext, R.raw.sound_leave);
								contentText = "您的孩子走出安全区域 !";
								type = "lkzl";
							}
							// type and contentText are set here because commandId is one of 5 to 8
							// and each has a branch above.
							vo.setType(type);
							vo.setContent(content);
							vo.setTitle(contentText.toString());
							// 实例化Intent
							Intent notificationIntent = new Intent(mcontext, HomeNewActivity.class);
							notificationIntent.putExtra("data", vo);
							// Counts accumulate per type; e.g. the third 5 alarm makes pzbj 3, so
							// the title reads 手表提示(3次), while the first alarm shows no suffix.
							notiMap.put(type, notiMap.get(type) + 1);
							String s = notiMap.get(type) >= 2 ? "(" + String.valueOf(notiMap.get(type)) + "次)" : "";
							// Each alarm type uses its notification id as request code with
							// FLAG_UPDATE_CURRENT, so a new alarm replaces the "data" extra only
							// in the PendingIntent of its own type.
							PendingIntent contentIntent = PendingIntent.getActivity(mcontext, notiID.get(type), // 当前数值就是requestCode
									notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(mcontext, contentTitle + s, contentText, contentIntent);
							LogUtil.showlog("notiMap:" + JSONObject.toJSONString(notiMap));
							LogUtil.showlog("notiID:" + JSONObject.toJSONString(notiID));
							// The same id is reused per type, so a later alarm of that type
							// replaces the earlier notification instead of stacking.
							int id = notiID.get(type);
							notificationMrg.notify(id, notification);
						}
						return;
					}
					
					// 聊天消息
					if ("a".equals(commandId)) {
						ChatReceiveVO vo = JSONObject.parseObject(content, ChatReceiveVO.class); // 返回的对象
						// Chat messages are forwarded only while MessageFragment is registered
						// with ClassConcrete, otherwise dropped; no return follows, but the "b"
						// check below cannot also match.
						if (ClassConcrete.getInstance().containThisClass(MessageFragment.class)) {
							// 通知 MessageFragment进行刷新
							ClassConcrete.getInstance().postDataUpdate(getClass(), vo);
						}
					}
					

					if ("b".equals(commandId)) {
						//这里进行收到好友处理,发消息到  消息列表
						FragmentMsgVO vo = new FragmentMsgVO();
						// 返回的JSON格式
						JSONObject json = JSONObject.parseObject(content);
						vo.setTitle("新朋友");
						vo.setContant(json.getString("nickName") + " 请求加你为好友！");
						vo.setMsgType(7);
						vo.setMsgCount(1);
						vo.setCreateDate(json.getString("createDate"));
						vo.setFromUser("新朋友");
						
						// A friend request becomes a message-list entry with count 1, again
						// forwarded only when MessageFragment is registered.
						if (ClassConcrete.getInstance().containThisClass(MessageFragment.class)) {
							// 通知 MessageFragment进行刷新
							ClassConcrete.getInstance().postDataUpdate(getClass(), vo);
						}
					}
				}
			} else {
				// 发送消息的时候会把发送结果放进消息体
				if (msg.obj instanceof SendResuluVo) {
					// SendResuluVo comes from sendMessage's runInUi, not from the server.
					ClassConcrete.getInstance().postDataUpdate(getClass(), msg.obj);
				}
			}
		}
	};
	public static HashMap<String, Integer> notiMap;
	private static HashMap<String, Integer> notiID;

	/**
	 * Sets all four alarm counters to 0 and gives each type a distinct notification id, which
	 * doubles as its PendingIntent request code.
	 */
	private static void initVar() {
		notiMap = new HashMap<String, Integer>();
		notiMap.put("pzbj", 0);
		notiMap.put("dlbz", 0);
		notiMap.put("lkzl", 0);
		notiMap.put("tlbj", 0);

		notiID = new HashMap<String, Integer>();
		String[] keys = notiMap.keySet().toArray(new String[notiMap.size()]);
		for (int i = 0; i < keys.length; i++) {
			// Ids are 1000, 1003, 1006 and 1009 in HashMap iteration order, e.g. the key at index
			// 2 gets 2*3+1000 = 1006; which type gets which id follows that order.
			notiID.put(keys[i], i * 3 + 1000);
		}
	}

	/**
	 * Only stores the arguments; nothing connects until the thread is started or reConnect is
	 * called.
	 */
	public SocketLongConnect(Context context, String url, String port, String mobile, String secretKey) {
		mcontext = context;
		this.url = url;
		this.port = port;
		this.mobile = mobile;
		this.secretKey = secretKey;
	}

	/**
	 * 发送消息任务
	 */
	public void sendMessage(final String msg) {
		// The write happens off the calling thread, and the outcome is reported later as a
		// SendResuluVo through dealHandler rather than returned.
		UiThread.init(mcontext).setObject(msg).start(new UiThread.UIThreadEvent() {
			@Override
			public Object runInThread(String tag, Object obj, UiThread.Publisher publisher) {
				android.os.Message message;
				try {
					String content = AppProtocol.getChat((String) obj);
					System.out.println("组装后的内容是：" + content); // 测试用内容
					LogUtil.showlog("发送的聊天消息是:" + content);
					// serverSession is null until the first sessionCreated, which lands in the
					// NullPointerException catch below as RESULT_NOCONNECTED.
					if (!serverSession.isConnected()) {
						// serverSession 被终止
						message = android.os.Message.obtain();
						message.obj = new SendResuluVo(SendResuluVo.RESULT_DISCONNECTED, "连接已关闭");
					} else if (serverSession.isClosing()) {
						// 会话正在关闭
						message = android.os.Message.obtain();
						message.obj = new SendResuluVo(1, "发送超时");
					} else {
						// Written only when connected and not closing; RESULT_OK means MINA
						// accepted the write, not that the server received it.
						serverSession.write(content);
						message = android.os.Message.obtain();
						message.obj = new SendResuluVo(SendResuluVo.RESULT_OK, "发送成功");
					}
				} catch (NullPointerException e) {
					// 尚未建立会话
					e.printStackTrace();
					message = android.os.Message.obtain();
					message.obj = new SendResuluVo(SendResuluVo.RESULT_NOCONNECTED, "未开始连接");
				} catch (Exception e) {
					e.printStackTrace();
					message = android.os.Message.obtain();
					message.obj = new SendResuluVo(SendResuluVo.RESULT_UNKNOWERROR, "未知错误:" + e.getMessage());
				}
				return message;
			}

			@Override
			public void runInUi(String tag, Object obj, boolean ispublish, float progress) {
				// Anything other than a Message is ignored, so results reach listeners only via
				// dealHandler's SendResuluVo branch.
				if (obj instanceof Message) {
					dealHandler.sendMessage((Message) obj);
				}
			}
		});
	}

	/**
	 * 线程执行体（滚动发送心跳包）
	 */
	@Override
	public void run() {
		PowerManager pm = (PowerManager) mcontext.getSystemService(Context.POWER_SERVICE);
		// The wake lock keeps the CPU running for heartbeats and is held for the whole loop,
		// released only after stop ends it.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppConnectService.class.getName());
		wakeLock.acquire();
		LogUtil.i(TAG, "进入循环!" + this.hashCode());
		// stop is read once per iteration, so the loop ends only after the current sleep of up to
		// 30 s; stopConnect closes serverSession at once.
		while (!stop) {
			try {
				// connect() does not wait: serverSession is set later by sessionCreated, so the
				// first heartbeat goes out one sleep after a successful connect, and a failed
				// attempt leaves it null for another try next pass.
				if (serverSession == null) {
					LogUtil.i(TAG, "首次连接@");
					connect(); // 连接
				} else if (serverSession.isConnected()) {
					LogUtil.i(TAG, "发送心跳包");
					String content = AppProtocol.getHeard(); // 获取心跳包内容
					serverSession.write(content);
				} else {
					LogUtil.i(TAG, "连接已断开!");
					connect(); // 连接
				}
			} catch (Exception e) {
				LogUtil.i(TAG, "Loop出错:" + e.getMessage());
				e.printStackTrace();
			}

			// 睡眠指定时间
			LogUtil.i(TAG, "休眠开始!" + this.hashCode());
			SystemClock.sleep(30000);
			LogUtil.i(TAG, "休眠结束!" + this.hashCode());
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		LogUtil.i(TAG, "连接已关闭!");
		LogUtil.i(TAG, "停止了循环!" + this.hashCode());
	}
	
	
	/**
	 * Connects only when there is no session or it is closing or disconnected; otherwise it only
	 * logs.
	 */
	public void reConnect(){
		//重新连接
		LogUtil.i(TAG, "请求重新连接");
		if(serverSession != null && !serverSession.isClosing() && serverSession.isConnected()){
			LogUtil.i(TAG, "连接正常，无需重新连接");
		}else{
			//启线程
			UiThread.init(mcontext).start(new UiThread.UIThreadEvent() {
				
				@Override
				public Object runInThread(String tag, Object obj, UiThread.Publisher publisher) {
					try {
						// Runs in the background so the caller does not block; exceptions from
						// connect are swallowed.
						connect();
					} catch (Exception e) {
					}
					return null;
				}
				
				@Override
				public void runInUi(String tag, Object obj, boolean ispublish, float progress) {
				}
			});
		}
	}

	/**
	 * 进行连接
	 */
	private synchronized void connect() {
		//先关闭旧链接
		if(serverSession != null){
			// Synchronized with stopConnect's block so the run loop, reConnect and sessionIdle
			// cannot interleave disposing and building connectors; the old session and connector
			// go first so a reconnect does not leave the previous connection open.
			serverSession.close(true);
		}
		//重置数据!
		serverSession = null;
		if (connector != null) {
			connector.dispose();
		}
		// Checked after cleanup, so a call during or after stopConnect still releases resources
		// but opens nothing new.
		if (stop) {
			return;
		}
		
		LogUtil.i(TAG, "准备链接到服务器");
		// 创建连接实例
		String ip = url;
		// 8089 is passed to string2int as the fallback for the port string.
		Integer port = StringUtil.string2int(this.port, 8089);
		LogUtil.i(TAG, "链接的ip地址是:" + ip + "，端口是:" + port);
		// One I/O processor more than the number of available cores.
		connector = new NioSocketConnector(Runtime.getRuntime().availableProcessors() + 1);
		// 设置一些属性
		connector.getSessionConfig().setTcpNoDelay(true);
		connector.getSessionConfig().setReceiveBufferSize(32767);
		connector.getSessionConfig().setSendBufferSize(32767);
		// Strings written to the session pass through SimpleEncoder, and whatever SimpleDecoder
		// produces is what messageReceived hands to dealHandler, which acts only on AppCommandVO
		// or SendResuluVo.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SimpleEncoder(), new SimpleDecoder()));
		connector.setHandler(new ServerSessionHandler());
		connector.setDefaultRemoteAddress(new InetSocketAddress(ip, port));
		// The returned future is not awaited; success shows up later as sessionCreated.
		connector.connect(); // 进行连接
	}

	public void stopConnect() {
		LogUtil.i(TAG, "链接被手动终止!");
		// Set before closing so a session created after this point is closed at once in
		// sessionCreated and connect returns early.
		stop = true;
		// The session goes too, so nothing for the user who left arrives any more.
		if (serverSession != null) {
			serverSession.close(true);
		}
		// Locks on this like connect, so disposal cannot race a connector being built.
		synchronized (this) {
			if (connector != null) {
				connector.dispose();
			}
		}
	}
	
	//是否连接中
	public boolean isConecting(){
		// Unlike reConnect, isClosing is not checked, so a closing but still connected session
		// counts as connecting.
		if(serverSession != null && serverSession.isConnected()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Session处理
	 */
	class ServerSessionHandler extends IoHandlerAdapter {
		@Override
		public void exceptionCaught(IoSession sesion, Throwable throwable) throws Exception {
			// Errors are only logged; recovery is left to the run loop's isConnected check.
			LogUtil.i(TAG, throwable.getMessage());
		}

		@Override
		public void messageReceived(IoSession session, Object object) throws Exception {
			LogUtil.i(TAG, "[App服务端-服务]收到完整内容：" + object.toString());

			android.os.Message msg = android.os.Message.obtain(); // 获取Message体
			msg.obj = object; // 放入对象
			// Moves handling off MINA's I/O thread onto dealHandler's thread.
			dealHandler.sendMessage(msg); // 发送给处理器处理
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
			LogUtil.i(TAG, "messageSent:" + message.toString());
			super.messageSent(session, message);
		}
		
		@Override
		public void sessionClosed(IoSession session) throws Exception {
			LogUtil.i(TAG, "链接被断开");
			// serverSession is not cleared here; the run loop sees isConnected false on its next
			// pass and calls connect.
			if (session != null) {
				try {
					//关闭连接
					session.close(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			// A session completing after stopConnect is closed at once and never stored in
			// serverSession.
			if (stop) {
				session.close(true);
				return;
			}
			serverSession = session;
			// 发送鉴权包
			LogUtil.i(TAG, "连接成功，准备发送鉴权包");
			// Authentication is written first on every new session; the server's 2 reply is only
			// logged by dealHandler.
			String content = AppProtocol.getAuth(mobile, secretKey); // 获取鉴权内容
			LogUtil.i(TAG, "发送鉴权信息");
			session.write(content);
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus idleStatus) throws Exception {
			LogUtil.i(TAG, "链接超时");
			// Idle triggers a full reconnect, which closes this session and disposes its
			// connector.
			connect();
		} 
	}
}
