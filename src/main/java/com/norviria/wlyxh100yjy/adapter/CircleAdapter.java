/*
 * Binds a list of CircleVo posts into item_circle rows showing text, relative time, author avatar,
 * up to five thumbnails, liker names as clickable spans and a nested comment list. The adapter is
 * itself the click handler for row children, for the shared like/comment popup, for each row's
 * nested comment list and for the owner's comment dialog, and it routes by view id or by adapter
 * class. Views carry their CircleVo, or a DymComment, in tags so that handlers need no position.
 * Like, unlike, post delete and comment delete go through DynamicApi, and when ResultUtil accepts
 * the result the in-memory data is updated and notifyDataSetChanged redraws. Starting a comment or
 * reply is handed to the host through postDataUpdate, so the host activity must be a
 * BaseFramActivity.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.NetAccess.NetAccessListener;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.InfoUserChangeActivity;
import com.norviria.wlyxh100yjy.api.DynamicApi;
import com.norviria.wlyxh100yjy.impl.BaseFramActivity;
import com.norviria.wlyxh100yjy.subclass.LikeSpannableBuilder;
import com.norviria.wlyxh100yjy.subclass.MyNormalTextClickListener;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PopUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.StringUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.AppImageView;
import com.norviria.wlyxh100yjy.view.CircleMyDialog;
import com.norviria.wlyxh100yjy.vo.CircleCommVo;
import com.norviria.wlyxh100yjy.vo.CirclePraiseVo;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.DymComment;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter implements OnClickListener,
		OnItemClickListener {

	/**
	 * Backing rows, kept by reference and changed in place when a post is deleted; null shows zero
	 * rows.
	 */
	private List<CircleVo> list;
	private Activity mactivity;
	/**
	 * Passed unchanged to every DynamicApi call: delDynam, postLike, postDisLike and delComment.
	 */
	private boolean isClass;
	/**
	 * Snapshot taken at construction, used for ownership checks and as the URL prefixes for
	 * avatars (touxiang), thumbnails (xiaotu) and full images (datu).
	 */
	private UserVO user;
	/**
	 * Created on the first comment-button click and then reused for every row.
	 */
	private PopupWindow likePopWindow;
	/**
	 * Reused buffer that getLocationInWindow fills with the window x and y of the clicked button.
	 */
	private int[] location = new int[2];
	/**
	 * Label inside the popup; its tag holds the Boolean isLiked written when the popup opens and
	 * read by the layout_like click.
	 */
	private TextView tv_like;
	/**
	 * Created on the first click of the user's own comment and reused afterwards.
	 */
	private CircleMyDialog dialog;
	/**
	 * Read once at construction; its id becomes babyId for non-teacher likes, and null blocks
	 * liking.
	 */
	private UsedVo2 chooiceVo;

	public CircleAdapter(Activity activity, boolean isClass) {
		this.mactivity = activity;
		this.isClass = isClass;
		user = Setting.getInstance(mactivity).getUser();
		chooiceVo = Setting.getInstance(mactivity).getUsedChooice2();
	}

	public void setData(List<CircleVo> data) {
		this.list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup viewGroup) {
		// One-time setup runs only on fresh inflation; recycled views keep the square thumbnail
		// sizes and the hidden bottom layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(mactivity).inflate(
					R.layout.item_circle, null);
			AppImageView[] images = new AppImageView[] {
					(AppImageView) convertView.findViewById(R.id.image1),
					(AppImageView) convertView.findViewById(R.id.image2),
					(AppImageView) convertView.findViewById(R.id.image3),
					(AppImageView) convertView.findViewById(R.id.image4),
					(AppImageView) convertView.findViewById(R.id.image5),
					(AppImageView) convertView.findViewById(R.id.image6) };
			for (int i = 0; i < images.length; i++) {
				if (images[i] != null) {
					// Three thumbnails share the screen width minus 85dp, less 4dp each, e.g.
					// 1080px wide with 85dp = 255px and 4dp = 12px gives (1080 - 255) / 3 - 12 =
					// 263px; integer division drops any remainder.
					int myweidth = DensityUtil.getScreenSize(mactivity).widthPixels
							- DensityUtil.dip2px(mactivity, 85);
					myweidth = myweidth / 3
							- DensityUtil.dip2px(mactivity, 4);
					LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) images[i]
							.getLayoutParams();
					newParams.width = myweidth;
					newParams.height = myweidth;
					images[i].setLayoutParams(newParams);
				}
			}
			convertView.findViewById(R.id.layout_content_bottom).setVisibility(
					View.GONE);
		}
		// Safe only because getCount returns 0 while list is null, so getView is not called then.
		final CircleVo vo = list.get(index);
		TextView content = (TextView) ViewHolder.get(convertView, R.id.content);
		content.setText(vo.getContent());
		TextView time = (TextView) ViewHolder.get(convertView, R.id.time);
		time.setText(StringUtil.ago(vo.getCreateDate()));
		final View tv_del = ViewHolder.get(convertView, R.id.del);
		// The delete button is visible only on posts written by the current user.
		if (vo.getUserId() == user.getUser_id()) {
			tv_del.setVisibility(View.VISIBLE);
		} else {
			tv_del.setVisibility(View.GONE);
		}
		tv_del.setTag(vo);
		tv_del.setOnClickListener(this);

		View btn_comm = ViewHolder.get(convertView, R.id.btn_comment);
		btn_comm.setTag(vo);
		btn_comm.setOnClickListener(this);

		// This local shadows the tv_like field; the field is the popup's label, this one is the
		// row's liker list.
		final TextView tv_like = (TextView) ViewHolder.get(convertView,
				R.id.like0);
		final List<CirclePraiseVo> users = vo.getPraise();
		View likelayut = ViewHolder.get(convertView, R.id.layout_like0);
		if (users == null || users.size() == 0) {
			likelayut.setVisibility(View.GONE);
		} else {
			likelayut.setVisibility(View.VISIBLE);
		}
		// Names are collected in praise-list order so the span position pos in the callback
		// indexes users directly.
		if (users != null) {
			String[] likeNames = new String[users.size()];
			for (int i = 0; i < users.size(); i++) {
				likeNames[i] = users.get(i).getNick_name();
			}
			tv_like.setMovementMethod(LinkMovementMethod.getInstance());
			tv_like.setText(LikeSpannableBuilder.addLikeClickablePart(
					mactivity, likeNames, false, new MyNormalTextClickListener() {

						@Override
						public void onClickableTextClicked(View view, int pos) {
							// Tapping your own name opens the profile edit screen; any other name
							// opens that user's detail screen.
							CirclePraiseVo likevo = users.get(pos);
							if (Setting.getInstance(mactivity).getUser()
									.getUser_id() == likevo.getUserId()) {
								mactivity.startActivity(new Intent(mactivity,
										InfoUserChangeActivity.class));
							} else {
								WindowsUtil
										.getInstance()
										.goInfoUserDetailActivity(mactivity,
												likevo.getNick_name(),
												likevo.getUserId(), "");
							}
						}

						@Override
						public void onNormalTextClicked(View view, int pos) {
						}
					}), BufferType.SPANNABLE);
		} else {
			// Cleared so a recycled row does not keep the previous post's likers.
			tv_like.setText("");
		}

		View layoutcomm = ViewHolder.get(convertView, R.id.layout_comment0);
		final List<CircleCommVo> commVos = vo.getComment();
		if (commVos == null || commVos.size() == 0) {
			layoutcomm.setVisibility(View.GONE);
		} else {
			layoutcomm.setVisibility(View.VISIBLE);
		}
		ListView listView = (ListView) ViewHolder.get(convertView,
				R.id.listview0);
		// The nested adapter is created once per row view and kept across recycling; setData swaps
		// in this post's comments, and item clicks come back to onItemClick.
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			adapter = new CircleSimpleCommAdapter(mactivity);
		}
		if (adapter instanceof CircleSimpleCommAdapter) {
			CircleSimpleCommAdapter circleCommAdapter = (CircleSimpleCommAdapter) adapter;
			circleCommAdapter.setData(commVos);
			listView.setAdapter(circleCommAdapter);
			circleCommAdapter.setOnItemClickListener(listView, this);
		}
		// onItemClick reads the post from this tag to resolve which comment was tapped.
		listView.setTag(vo);

		ImageView head = (ImageView) ViewHolder.get(convertView, R.id.head);
		String headurl = user.getTouxiang() + vo.getTopimage();
		NetAccess.image(head, headurl, R.drawable.header_icon,
				R.drawable.header_icon);
		head.setTag(vo);
		head.setOnClickListener(this);

		TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
		name.setText(vo.getName());
		name.setTag(vo);
		name.setOnClickListener(this);

		AppImageView[] images = new AppImageView[] {
				(AppImageView) ViewHolder.get(convertView, R.id.image1),
				(AppImageView) ViewHolder.get(convertView, R.id.image2),
				(AppImageView) ViewHolder.get(convertView, R.id.image3),
				(AppImageView) ViewHolder.get(convertView, R.id.image4),
				(AppImageView) ViewHolder.get(convertView, R.id.image5),
				(AppImageView) ViewHolder.get(convertView, R.id.image6) };
		// All six thumbnails reset to INVISIBLE, then each non-empty image is shown; an empty img1
		// collapses the first three slots and an empty img4 collapses the last three, so an empty
		// row takes no space.
		for (int i = 0; i < images.length; i++) {
			images[i].setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(vo.getImg1())) {
			String url = user.getXiaotu() + vo.getImg1();
			images[0].setVisibility(View.VISIBLE);
			NetAccess.image(images[0], url);
		} else {
			images[0].setVisibility(View.GONE);
			images[1].setVisibility(View.GONE);
			images[2].setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(vo.getImg2())) {
			String url = user.getXiaotu() + vo.getImg2();
			images[1].setVisibility(View.VISIBLE);
			NetAccess.image(images[1], url);
		}
		if (!TextUtils.isEmpty(vo.getImg3())) {
			String url = user.getXiaotu() + vo.getImg3();
			images[2].setVisibility(View.VISIBLE);
			NetAccess.image(images[2], url);
		}
		if (!TextUtils.isEmpty(vo.getImg4())) {
			String url = user.getXiaotu() + vo.getImg4();
			images[3].setVisibility(View.VISIBLE);
			NetAccess.image(images[3], url);
			// img5 is loaded only inside the img4 branch, and images[5] is never given a URL here.
			if (!TextUtils.isEmpty(vo.getImg5())) {
				String url5 = user.getXiaotu() + vo.getImg5();
				images[4].setVisibility(View.VISIBLE);
				NetAccess.image(images[4], url5);
			}
		} else {
			images[3].setVisibility(View.GONE);
			images[4].setVisibility(View.GONE);
			images[5].setVisibility(View.GONE);
		}
		// Full-size URLs in img1..img5 order, skipping empty slots; the viewer receives this list
		// and the slot index of the tapped thumbnail.
		ArrayList<String> list_big = new ArrayList<String>();
		if (!TextUtils.isEmpty(vo.getImg1())) {
			String url = user.getDatu() + vo.getImg1();
			list_big.add(url);
		}
		if (!TextUtils.isEmpty(vo.getImg2())) {
			String url = user.getDatu() + vo.getImg2();
			list_big.add(url);
		}
		if (!TextUtils.isEmpty(vo.getImg3())) {
			String url = user.getDatu() + vo.getImg3();
			list_big.add(url);
		}
		if (!TextUtils.isEmpty(vo.getImg4())) {
			String url = user.getDatu() + vo.getImg4();
			list_big.add(url);
		}
		if (!TextUtils.isEmpty(vo.getImg5())) {
			String url = user.getDatu() + vo.getImg5();
			list_big.add(url);
		}

		// Every thumbnail holds the same list; onClick picks the start index from the view id.
		images[0].setOnClickListener(this);
		images[0].setMytag(list_big);
		images[1].setOnClickListener(this);
		images[1].setMytag(list_big);
		images[2].setOnClickListener(this);
		images[2].setMytag(list_big);
		images[3].setOnClickListener(this);
		images[3].setMytag(list_big);
		images[4].setOnClickListener(this);
		images[4].setMytag(list_big);

		// A tap on the row body opens the post's detail screen, fetching the post from list at
		// click time.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleVo vo = list.get(index);
				WindowsUtil.getInstance().goDynamicInfoActivity(mactivity, vo);
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// -1 means no thumbnail was clicked; the image cases only set index, and the viewer opens
		// after the switch.
		int index = -1;
		switch (view.getId()) {
		case R.id.name:
		case R.id.head:
			CircleVo mvo = (CircleVo) view.getTag();
			if (Setting.getInstance(mactivity).getUser().getUser_id() == mvo
					.getUserId()) {
				mactivity.startActivity(new Intent(mactivity,
						InfoUserChangeActivity.class));
			} else {
				WindowsUtil.getInstance().goInfoUserDetailActivity(mactivity,
						mvo.getName(), mvo.getUserId(), mvo.getTopimage());
			}
			break;
		case R.id.image1:
			index = 0;
			break;
		case R.id.image2:
			index = 1;
			break;
		case R.id.image3:
			index = 2;
			break;
		case R.id.image4:
			index = 3;
			break;
		case R.id.image5:
			index = 4;
			break;
		case R.id.del:
			CircleVo delvo = (CircleVo) view.getTag();
			// Captured by id so the callback can find the post again after the list may have
			// changed.
			final int dymid = delvo.getId();
			DialogUtil.showYNDialog(mactivity, "提示", "确认删除这条动态?",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DynamicApi.init(mactivity, "delDym",
									new NetAccessListener() {
										@Override
										public void onAccessComplete(
												boolean success, String object,
												VolleyError error, String flag) {
											// The flag must be "delDym" and the response accepted;
											// the loop has no break, so the last post with a
											// matching id is removed.
											if ("delDym".equals(flag)
													&& ResultUtil.getInstance()
															.checkResult(
																	object,
																	mactivity)) {
												CircleVo removeVo = null;
												for (CircleVo vo : list) {
													if (vo.getId() == dymid) {
														removeVo = vo;
													}
												}
												list.remove(removeVo);
												notifyDataSetChanged();
											}
										}
									}).delDynam(isClass, dymid);
						}
					}, null);
			break;
		case R.id.btn_comment:
			// The popup's like and comment buttons route back into this onClick by their ids.
			if (likePopWindow == null) {
				likePopWindow = PopUtil.getLikePop(mactivity);
				likePopWindow.getContentView().findViewById(R.id.layout_like)
						.setOnClickListener(this);
				likePopWindow.getContentView().findViewById(R.id.layout_comm)
						.setOnClickListener(this);
				tv_like = (TextView) likePopWindow.getContentView()
						.findViewById(R.id.tv_like);
			}

			// True when the current user's id appears in this post's praise list.
			boolean isLiked = false;
			final CircleVo likevo = (CircleVo) view.getTag();
			LogUtil.showlog("likevo:" + JSONObject.toJSONString(likevo));
			List<CirclePraiseVo> users = likevo.getPraise();
			if (users != null && users.size() != 0) {
				for (CirclePraiseVo likeuser : users) {
					if (likeuser.getUserId() == user.getUser_id()) {
						isLiked = true;
						break;
					}
				}
			}
			View layout_like = ViewHolder.get(likePopWindow.getContentView(),
					R.id.layout_like);
			View layout_comm = ViewHolder.get(likePopWindow.getContentView(),
					R.id.layout_comm);
			// Both buttons and the label are re-tagged on every opening so the popup always acts
			// on the post last tapped.
			layout_like.setTag(likevo);
			layout_comm.setTag(likevo);
			if (isLiked) {
				tv_like.setTextColor(Color.RED);
			} else {
				tv_like.setTextColor(Color.WHITE);
			}
			tv_like.setTag(isLiked);
			// The popup is placed at the button's top, with x = left + width - 120dp, e.g. left
			// 900px, width 60px and 120dp = 360px give x = 600.
			view.getLocationInWindow(location);
			likePopWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
					- DensityUtil.dip2px(mactivity, 120) + view.getMeasuredWidth(), location[1]);
			break;
		case R.id.layout_like:
			likePopWindow.dismiss();
			final CircleVo wlikevo = (CircleVo) view.getTag();
			// The tag is always a Boolean here because the popup is only reachable after the
			// btn_comment case has set it.
			boolean isLike = (Boolean) tv_like.getTag();
			if (isLike) {// 如果取消点赞,取消点赞Id是自己的topic点赞id
				// The id of the current user's own praise record on this post, or 0 if none is
				// found.
				int deldymid = 0;
				List<CirclePraiseVo> likevoPraise = wlikevo.getPraise();
				if (likevoPraise != null && likevoPraise.size() != 0) {
					for (CirclePraiseVo vo : likevoPraise) {
						if (vo.getUserId() == user.getUser_id()) {
							deldymid = vo.getId();
							break;
						}
					}
				}
				DynamicApi.init(mactivity, "like", new NetAccessListener() {

					@Override
					public void onAccessComplete(boolean success,
							String object, VolleyError error, String flag) {
						if (ResultUtil.getInstance()
								.checkResult(object, mactivity)) {
							// The response's "data" field holds the post's whole new praise list,
							// which replaces the old one.
							JSONObject jsStr = JSONObject.parseObject(object);
							String dataSource = jsStr.getString("data");
							List<CirclePraiseVo> likes = JSONObject
									.parseArray(dataSource,
											CirclePraiseVo.class);
							wlikevo.setPraise(likes);
							notifyDataSetChanged();
						}
					}
				}).postDisLike(deldymid, isClass);
			} else {
				// Teachers send babyId 0; others need the baby chosen at construction, and without
				// one the click ends with a toast and no request.
				int babyId = 0;
				if (!user.isTeacherVersion()) {
					if(chooiceVo==null){
						ToastUtil.showMessage(mactivity, "请选择宝贝!");
						return;
					}
					babyId = chooiceVo.getId();
				}
				DynamicApi.init(mactivity, "post",
						new NetAccessListener() {

							@Override
							public void onAccessComplete(boolean success,
									String object, VolleyError error, String flag) {
								if (ResultUtil.getInstance().checkResult(
										object, mactivity)) {
									JSONObject jsStr = JSONObject
											.parseObject(object);
									String dataSource = jsStr
											.getString("data");
									List<CirclePraiseVo> likes = JSONObject
											.parseArray(dataSource,
													CirclePraiseVo.class);
									wlikevo.setPraise(likes);
									notifyDataSetChanged();
								}
							}
						}).postLike(babyId, wlikevo.getId(),
						isClass, user.isTeacherVersion());
			}
			break;
		case R.id.layout_comm:
			// Only the post is set on the DymComment, which marks a new top-level comment for the
			// host activity.
			likePopWindow.dismiss();
			CircleVo mcirvo = (CircleVo) view.getTag();
			DymComment push2 = new DymComment();
			push2.vo = mcirvo;
			((BaseFramActivity) mactivity).postDataUpdate(push2);
			break;
		default:
			break;
		}
		// Opens the full-size image viewer at the tapped thumbnail's position in the shared URL
		// list.
		if (index != -1) {
			AppImageView img = (AppImageView) view;
			ArrayList<String> urls = (ArrayList<String>) img.getMytag();
			LogUtil.showlog(JSONObject.toJSONString(urls));
			WindowsUtil.getInstance().goPicShowActivity(mactivity, urls, index);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int index, long id) {
		// A class name ending in CircleSimpleCommAdapter means a tap in a row's comment list; any
		// other source is treated as the owner's comment dialog.
		if (adapterView.getAdapter().getClass().getName()
				.endsWith("CircleSimpleCommAdapter")) {
			final CircleVo vo = (CircleVo) adapterView.getTag();
			List<CircleCommVo> list = vo.getComment();
			if (list == null || list.size() == 0) {
				return;
			}
			final CircleCommVo commVo = list.get(index);
			// Your own comment opens the dialog, which gets this adapter as listener; its list is
			// tagged with the post and comment so the else branch can read them back.
			if (commVo.getUser_id() == user.getUser_id()) {
				if (dialog == null) {
					dialog = new CircleMyDialog(mactivity);
				}
				dialog.show(this);
				DymComment push = new DymComment();
				push.vo = vo;
				push.commVo = commVo;
				dialog.getWindow().getDecorView().findViewById(R.id.listview)
						.setTag(push);
			} else {
				// Someone else's comment starts a reply: the host gets a DymComment carrying both
				// the post and the comment.
				DymComment push = new DymComment();
				push.vo = vo;
				push.commVo = commVo;
				((BaseFramActivity) mactivity).postDataUpdate(push);
			}
		} else {
			// In the dialog, option 0 copies the comment text and option 1 deletes it; other
			// positions do nothing.
			if (dialog != null) {
				dialog.dismiss();
			}
			DymComment vo = (DymComment) adapterView.getTag();
			final CircleCommVo commVo = vo.commVo;
			final CircleVo circleVo = vo.vo;
			switch (index) {
			case 0:
				ClipboardManager clip = (ClipboardManager) mactivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(commVo.getContent());
				ToastUtil.showMessage(mactivity, "已复制!");
				break;
			case 1:
				// The callback ignores the flag; removal is by comment id from the post's own
				// list, and the redraw passes the shorter list to the nested adapter on its next
				// getView.
				DynamicApi.init(mactivity, "", new NetAccessListener() {
					@Override
					public void onAccessComplete(boolean success,
							String object, VolleyError error, String flag) {
						if (ResultUtil.getInstance().checkResult(object,
								mactivity)) {
							List<CircleCommVo> commVoList = circleVo
									.getComment();
							if (commVoList == null || commVoList.size() == 0) {
								return;
							}
							CircleCommVo delVo = null;
							for (CircleCommVo vo : commVoList) {
								if (vo.getId() == commVo.getId()) {
									delVo = vo;
								}
							}
							commVoList.remove(delVo);
							notifyDataSetChanged();
						}
					}
				}).delComment(commVo.getId(), isClass);
			}
		}
	}

}
