/*
 * Lets the user invite someone by SMS to use the app for the child record chosen in Setting.
 * initData builds the invitation text with the child's name wrapped in a red font tag, and
 * initView renders it as HTML. The share button opens the contact picker. onActivityResult reads
 * the picked contact's phone number, asks for confirmation, then sends the text with the tags
 * stripped and reports the share to the server. Any server reply closes the screen.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.SmsUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener{

	private MQuery mq;
	/**
	 * Loaded once in initData; its name goes into the text and its id goes into the share request.
	 */
	private UsedVo2 baby ;
	private String content ;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		baby = Setting.getInstance(this).getUsedChooice2();
		// The exact tag strings here must match the ones removed before sending the SMS; otherwise
		// markup would appear in the message.
		String namecolor = String.format("<font color=#ff0000>%s</font>", baby.getName());
		content = this.getString(R.string.content_share, namecolor);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		((TextView)mq.id(R.id.tv_content).getView()).setText(Html.fromHtml(content));
		mq.id(R.id.btn_share).clicked(this);
		mq.id(R.id.title_text).text("分享");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			Intent intent  = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI); 
			// Request code 1 is the only case onActivityResult handles.
			startActivityForResult(intent, 1); 
			break;
		case R.id.title_text:
			this.finish();
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {                                                                                          
			case 1: 
				// A cancelled pick leaves the screen unchanged.
				if(resultCode == RESULT_OK){ 
					try{
						Uri uri = data.getData();
						// The picked URI names one contact, so moving to the first row positions
						// the cursor on that contact for getContactPhone.
						Cursor c = managedQuery(uri,null,null,null,null);
						c.moveToFirst();
						final String num  = getContactPhone(c);
						// An empty result covers contacts without a phone and lookup errors; break
						// leaves the switch without showing the dialog.
						if(TextUtils.isEmpty(num))
						{
							ToastUtil.showMessage(ShareActivity.this, "获取联系人失败！");
							break;
						}
						  
						String tip = String.format("确认发短信给:%s 邀请TA参与使用?", num);
						DialogUtil.showYNDialog(ShareActivity.this.getActivity(), "提示", tip, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removes the font tags so the SMS carries plain text.
								SmsUtil.sendSms(ShareActivity.this.getActivity(),num, content.replace("<font color=#ff0000>","").replace("</font>", ""));
								// The share is posted and success is toasted right after sendSms
								// returns; no send result is checked here.
								postShare(num);
								ToastUtil.showMessage(ShareActivity.this.getActivity(), "发送短信成功!");
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ToastUtil.showMessage(ShareActivity.this.getActivity(), "邀请已取消!");
							}
						});

					}catch(Exception ex){
						// Catches failures such as missing result data or a failed contact query,
						// and shows a generic error.
						ToastUtil.showMessage(ShareActivity.this.getActivity(), "未知错误!");
						ex.printStackTrace();
					}
				} 
				break; 
			default: 
				break; 
			} 
	} 
	
	/**
	 * Normalizes the number before posting: null becomes empty, and spaces and hyphens are
	 * removed, so "138 1234-5678" becomes "13812345678".
	 */
	public void postShare(String phone)
	{
		if(phone == null)
		{
			phone = "";
		}
		phone = phone.replace(" ", "").replace("-", "");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("baby_id", ""+baby.getId());
		params.put("share_mobile", phone);
		params = RequestUtil.parse(this, params);
		// No tag is set; onAccessComplete does not look at the tag.
		mq.request().setParams(params).byPost("http://api.example/baby/share", this);
	}
	
	/**
	 * Returns the contact's phone number, or an empty string when HAS_PHONE_NUMBER is 0 or a query
	 * throws. The phone rows for the contact id are read in order and each overwrites number, so a
	 * contact with several numbers yields the last one.
	 */
	private String  getContactPhone(Cursor cursor) {
		String number = "";
        try{
        	int phoneIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int phoneNum = cursor.getInt(phoneIndex);
            if (phoneNum > 0) {
                // 联系人ID
                int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String contactId = cursor.getString(idIndex);

                // 根据联系人ID查询电话号码，取最后一个
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="+ contactId
                        , null, null);
                try {
                if (phones.moveToFirst()) {
                    while(!phones.isAfterLast())
                    {
                    	final int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        final int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        phones.getInt(typeindex);
                        String phoneNumber = phones.getString(index);
                        number = phoneNumber;
                        phones.moveToNext();
                    }
                    if (!phones.isClosed()) {             
                    	phones.close();
    				}
                }
                } finally {
                    // The finally block closes the phone cursor even when reading a row throws.
                    phones.close();
                }
            }
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        }
		return number;
	}

	@Override
	public void onAccessComplete(boolean result, String reponseBody,
			VolleyError error, String tag) {
		// checkResult handles the reply; the activity then finishes whether the share succeeded or
		// not.
		if(ResultUtil.getInstance().checkResult(reponseBody, this))
		{
			
		}
		this.finish();
	}


}
