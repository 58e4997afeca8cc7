package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.TalkVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

/**
 * Voice messages with one watch: sent ones on the right with the user's avatar, received ones on
 * the left with the watch's. Tapping a message plays its recording; tapping while one plays stops
 * it.
 */
public class TalkAdapter extends AppAdapter<TalkVO> {

	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;

	private UserVO user;
	private MediaPlayer player;
	private String playerPath;

	public TalkAdapter(Activity activity) {
		super(activity);
		user = Setting.getInstance(activity).getUser();
	}

	@Override
	public int getItemViewType(int position) {
		return mlist.get(position).isIssend() ? TYPE_RIGHT : TYPE_LEFT;
	}

	@Override
	public int getViewTypeCount() {
		// One type per layout, so a recycled row always has the layout of its type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TalkVO vo = mlist.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					vo.isIssend() ? R.layout.item_talk_right : R.layout.item_talk_left, null);
		}
		MQuery mq = new MQuery(convertView);
		String url = user.getTouxiang() + (vo.isIssend() ? user.getTopimage() : vo.getImg());
		mq.id(R.id.iv_userhear).image(url, R.drawable.header_icon, R.drawable.header_icon);
		// Rows stored before the db kept times have none, and show no time.
		if (vo.get_addTime() > 0) {
			mq.id(R.id.chattime).visibility(View.VISIBLE);
			mq.id(R.id.chattime).text(DateUtil.dateFormat(vo.get_addTime(), "yyyy-MM-dd HH:mm"));
		} else {
			mq.id(R.id.chattime).visibility(View.GONE);
		}
		TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		content.setText("语音");
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(vo.getVideoPath());
			}
		});
		return convertView;
	}

	/**
	 * Stops what plays; starts path unless it was the one playing.
	 */
	private void play(String path) {
		boolean same = player != null && path != null && path.equals(playerPath);
		stop();
		if (same) {
			return;
		}
		player = new MediaPlayer();
		playerPath = path;
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogUtil.showlog("play failed:" + e);
			stop();
			ToastUtil.showMessage(mActivity, "播放失败");
		}
	}

	/** Stops and releases the player; its screen calls this when it is destroyed. */
	public void stop() {
		if (player != null) {
			player.release();
			player = null;
			playerPath = null;
		}
	}
}
