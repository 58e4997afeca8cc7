/*
 * Runs the app's four-tab main screen, showing and hiding one fragment per tab inside the shared
 * container R.id.layout_fragm. Setup goes through MQuery's UiThread by flag. "init" builds the
 * fragment array, reusing any fragment the manager already holds under the tab's tag, and its UI
 * half finds the radio buttons, shows tab 0 and sets up Umeng update checks. "connect" starts
 * AppConnectService with the user's connection data and sets the JPush alias. fragmclick is the
 * single tab switch, and the currIndex it records is reused by onResume and by the delayed
 * "initFragment" pass for the message tab.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.fragment.HomeFragment;
import com.norviria.wlyxh100yjy.fragment.LinkManFragment;
import com.norviria.wlyxh100yjy.fragment.MessageFragment;
import com.norviria.wlyxh100yjy.fragment.MoreFragment;
import com.norviria.wlyxh100yjy.impl.BaseFramActivity;
import com.norviria.wlyxh100yjy.service.AppConnectService;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.Set;

public class TabHomeActivity extends BaseFramActivity implements UiThread.UIThreadEvent {


	/**
	 * tabIds, layoutIds and fragments are parallel by index: index i is tab i's button id, layout
	 * id and fragment, and String.valueOf(i) is that fragment's tag.
	 */
	private int[] tabIds = { R.id.tab_learn, R.id.tab_message, R.id.tab_friend,
			R.id.tab_more };

	private int[] layoutIds = { R.id.layout_learn, R.id.layout_msg,
			R.id.layout_friend, R.id.layout_more };

	private RadioButton[] radioBtns;
	private Fragment[] fragments;
	private FragmentManager fmanger;

	private MQuery mq;

	private UserVO uvo;
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always toast.
	 */
	private long exitTime = 0;

	/**
	 * Index of the selected tab, set only in fragmclick and read by onResume and the
	 * "initFragment" branch.
	 */
	private int currIndex;

	@Override
	public void initData() {
		mq = new MQuery(this);
	}

	@Override
	public void initView() {
		mq.uithread().setFlag("init").start(this);
		mq.uithread().setFlag("connect").start(this);
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tabhome);
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		try {
			if (flag.equals("init")) {
				uvo = Setting.getInstance(this).getUser();
				fmanger = getSupportFragmentManager();
				fragments = new Fragment[tabIds.length];

				fragments[0] = new HomeFragment();
				fragments[1] = new MessageFragment();
				fragments[2] = new LinkManFragment();
				fragments[3] = new MoreFragment();
				for (int i = 0; i < tabIds.length; i++) {
					// fragmclick adds fragment i under the tag i+"", so after the activity is
					// recreated the instance the manager still holds replaces the fresh one. For
					// example, a restored tag "2" replaces the new LinkManFragment, so the manager
					// never holds two fragments for one tab.
					Fragment restored = fmanger.findFragmentByTag(i + "");
					if (restored != null) {
						fragments[i] = restored;
					}
				}
				
				// Only the array is made here; the buttons are looked up in the "init" branch of
				// runInUi, which needs this branch to have run first.
				radioBtns=new RadioButton[tabIds.length];
			} else if(flag.equals("connect")){
				 // The long connection of the logged-in user (type 1: connect), where the login answer points.
				 UserVO u = Setting.getInstance(this).getUser();
				 startService(new Intent(this, AppConnectService.class).putExtra("type", 1).putExtra("url", u.getUrl())
						 .putExtra("port", u.getPort()).putExtra("mobile", u.getMobile()).putExtra("secretKey", u.getSecret_key()));
				 LoginVO logindata=Setting.getInstance(getApplicationContext()).getLogin();
			     // The alias is the login account; the callback only logs the result code, the
			     // alias and the tags.
			     JPushInterface.setAlias(this,logindata.getAccount(),new TagAliasCallback(){
			    	 
			         @Override
			         public void gotResult(int int1, String str1, Set<String> str2) {
			        	 LogUtil.showlog("int:"+int1+" str1:"+str1+" str2:"+str2);
			         }
			     });
			} 
			else if(flag.equals("initFragment")){
				
					FragmentTransaction framtran = fmanger.beginTransaction();
					try {
							// If the message fragment (index 1) is not added yet, it is added
							// under tag "1", the same tag fragmclick uses, and hidden unless tab 1
							// is current. If it is already added, postDataUpdate(this) runs
							// instead.
							if(!fragments[1].isAdded()){
								framtran.remove(fragments[1]);
								LogUtil.showlog("initFragment added") ;
								synchronized (fmanger) {
									framtran.add(R.id.layout_fragm, fragments[1], "1");
									if (currIndex != 1) {
										framtran.hide(fragments[1]);
									}
								}
							} else{
								postDataUpdate(this);
								LogUtil.showlog("initFragment not added");
							}
						
						// commitAllowingStateLoss does not throw when the activity's state is
						// already saved; the UI half of this flag then runs
						// executePendingTransactions.
						framtran.commitAllowingStateLoss();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			// fragments.length equals tabIds.length (4), so each button id is looked up.
			for (int i = 0; i < fragments.length; i++) {
				radioBtns[i]=(RadioButton) findViewById(tabIds[i]); 
			}
			// Returning false leaves the long press unconsumed, so the button keeps its normal
			// handling.
			radioBtns[0].setOnLongClickListener(new View.OnLongClickListener() {
			    
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
			
			
			// Passing the first button makes fragmclick match its id in tabIds and select tab 0.
			fragmclick(radioBtns[0]);
			
			
		
			//友盟升级
	        UmengUpdateAgent.setUpdateAutoPopup(false);//不自动弹出更新对话框
	        UmengUpdateAgent.setUpdateOnlyWifi(false);//非wifi情况下也检查更新
	        UmengUpdateAgent.setRichNotification(true);//通知栏显示升级提示
	        // Because the automatic popup is switched off above, the update dialog appears only
	        // through this listener, and only for status 0.
	        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	            
	            @Override
	            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
	                    switch (updateStatus) {
	                    case 0: // has update
	                    UmengUpdateAgent.showUpdateDialog(TabHomeActivity.this, updateInfo);
	                            break;
	                     default:
	                            break;
	                    }
	                    

	            }
	        });
	     
	        UmengUpdateAgent.update(this);
	        //友盟升级
		
		} else if(flag.equals("initFragment")){
			 try {
					fmanger.executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches the view's id against both tabIds and layoutIds, so a button or a layout area can
	 * call this. The matching tab's fragment is added if needed, then shown with its button
	 * checked; every other tab is hidden and unchecked. Example: an id of R.id.layout_msg gives i
	 * = 1, so MessageFragment is shown and tabs 0, 2 and 3 are hidden. An id that matches nothing
	 * hides all four tabs.
	 */
	public void fragmclick(View view) {

		int id = view.getId();

		FragmentTransaction framtran = fmanger.beginTransaction();
		
		for (int i = 0; i < tabIds.length; i++) {

			if (tabIds[i] == id || layoutIds[i] == id) {

				currIndex=i;
				
				if (!fragments[i].isAdded()) {
					framtran.remove(fragments[i]);
					try {
						synchronized (fmanger) {
							framtran.add(R.id.layout_fragm, fragments[i], i+"");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
				framtran.show(fragments[i]);
				radioBtns[i].setChecked(true);
			} else {
				framtran.hide(fragments[i]);
				radioBtns[i].setChecked(false);
			}
		}
		
		framtran.commitAllowingStateLoss();
		// Running the commit at once means isAdded() is already true the next time any caller
		// checks this tab.
		fmanger.executePendingTransactions();
	}

	public void initMsgFragment() {
		LogUtil.showlog("initFragment");
		// Runs the "initFragment" branch of runInThread after a run delay of 1000.
		mq.uithread().setRunDelay(1000).setFlag("initFragment").start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each of the four fragments gets every result, whatever tab is selected, so each one sees
		// request codes it did not send.
		for (Fragment fr :fragments) {
			fr.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	try {
            // Reselects the last tab. On a resume before "init" has filled radioBtns, this throws
            // and the exception is dropped.
            fragmclick(radioBtns[currIndex]);
		} catch (Exception e) {}
        JPushInterface.onResume(this);
        super.onResume();
    }
    @Override
    public void onBackPressed() {

        // Example: a press at time t toasts and sets exitTime = t. A second press at t+1500 gives
        // 1500 ≤ 2000 and kills the process, while a press at t+2500 toasts again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.showMessage(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
