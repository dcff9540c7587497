/*
 * Lets the signed-in user bind a Facebook account, or open the login screen to bind the other
 * account type, and shows whether Facebook is already bound. The Facebook path closes any old
 * session and opens a new one. It then fetches the /me profile, copies it into the shared
 * ZenriZaPwrdUserInfo singleton and the "ZenriZaPwrdSdk" preferences, broadcasts on the platform's
 * login action and calls the network route's fbLogin. A receiver on that same action refreshes the
 * bound state when a type 10005 broadcast arrives. Facebook activity results and the platform
 * token hooks are passed along from the activity lifecycle.
 */
package com.zenriza.pwrd.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.LogUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdNetWorkRoute;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;
import com.zenriza.pwrd.sdk.util.ZenrizaPwrdSharePreferencUtil;
import com.zenriza.pwrd.sdk.util.bean.FacebookUserBean;

/**
 * @Description：绑定用户界面
 */
public class ZenrizaPwrdBindView extends ZenrizaPwrdBaseActivity{
	
	private View close;
	private View fb_layout;
	private View au_layout;
	private TextView fb_text;
	private ZenriZaBroadcastReceiver zenriZaBroadcastReceiver;
	private ZenrizaPwrdHeadTitleView headView;

	@Override
	protected void creat(Bundle savedInstanceState) 
	{
		super.creat(savedInstanceState);
		// Lets the platform set up its Facebook state with the saved instance bundle, after the
		// base activity has been created.
		RITAIPWRDPlatform.getInstance().fbCreate(savedInstanceState, ZenrizaPwrdBindView.this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		setContentView(ZenriZaPwrdResourceUtil.getLayoutId(ZenrizaPwrdBindView.this, "zenriza_pwrd_bind_view"));
		close = findViewById(ZenriZaPwrdResourceUtil.getId(ZenrizaPwrdBindView.this, "img_back"));
		fb_layout = findViewById(ZenriZaPwrdResourceUtil.getId(ZenrizaPwrdBindView.this, "fb_layout"));
		au_layout = findViewById(ZenriZaPwrdResourceUtil.getId(ZenrizaPwrdBindView.this, "au_layout"));
		fb_text = (TextView) findViewById(ZenriZaPwrdResourceUtil.getId(ZenrizaPwrdBindView.this, "fb_text"));
		headView = (ZenrizaPwrdHeadTitleView) findViewById(ZenriZaPwrdResourceUtil.getId(ZenrizaPwrdBindView.this, "headView"));
	}

	@Override
	protected void initAction() {
		changeStatus();
		// Registering here sets zenriZaBroadcastReceiver; onDestroy checks that field for null
		// before it unregisters.
		addBroadcastReceiver();
		headView.setCenterText(getString(ZenriZaPwrdResourceUtil.getStringId(
				ZenrizaPwrdBindView.this, "sdk_bind_user")));
		
		/**
		 * 关闭
		 */
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * FB帐号绑定
		 */
		fb_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fbChangeAccount();
			}
		});
		
		/**
		 * AU帐号绑定
		 */
		au_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZenrizaPwrdBindView.this, ZenrizaPwrdSDKLoginView.class);
				// SINGLE_TOP reuses a login screen that is already on top of the stack instead of
				// starting another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				intent.putExtra("bind", "bind_value");
				startActivity(intent);
			}
		});
	}

	
	/**
	 * 使用FB进行登录
	 */
	private void fbChangeAccount() 
	{
		// An existing session that is still open is closed and its token cleared. With no active
		// session, a new one is made active and cleared. Either way, openActiveSession starts with
		// no cached token and may show the login UI.
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();				
			}
		} else {
			session = new Session(ZenrizaPwrdBindView.this);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
		 
		Session.openActiveSession(ZenrizaPwrdBindView.this, true,
				new Session.StatusCallback() {
					// callback when session changes state
					@Override
					public void call(Session opensession, SessionState state,
							Exception exception) {
						// This callback runs on each state change. Only an opened session goes on
						// to the /me request; closed or failed states are ignored, and no dialog
						// is shown for them.
						if (opensession.isOpened()) {
							loadingDialog.show();
							// make request to the /me API
							Request.executeMeRequestAsync(opensession,
									new Request.GraphUserCallback() {
										// callback after Graph API response with user object
										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											if (user != null) {
												// The avatar address is built from the user id, so
												// id 123 gives the graph path 123/picture with
												// type=large. It is saved both to preferences and to
												// the singleton.
												String fbicon = "http://graph.facebook.com/"+user.getId()+"/picture?type=large";
												ZenriZaPwrdUserInfo.getIntantce().fbId = user.getId();
												ZenrizaPwrdSharePreferencUtil.savaAvatar(ZenrizaPwrdBindView.this, fbicon);
												ZenriZaPwrdUserInfo.getIntantce().avatar = fbicon;
												
												LogUtil.debugLog("json String =" + response.getGraphObject().getInnerJSONObject());
												// Birthday, gender and email are read from the raw
												// profile JSON with Gson. If parsing fails, these
												// three fields keep their earlier values, while fbId
												// and avatar, already set above, are still updated.
												try {
													Gson gson = new Gson();
													String json = response.getGraphObject().getInnerJSONObject().toString();
													FacebookUserBean userb = gson.fromJson(json, FacebookUserBean.class);
													ZenriZaPwrdUserInfo.getIntantce().fbBirthday = userb.getBirthday();
													ZenriZaPwrdUserInfo.getIntantce().sex = userb.getGender();
													ZenriZaPwrdUserInfo.getIntantce().email = userb.getEmail();
												} catch (Exception e) {
													System.out.print("data error");
												}
												
												// Type "ge" sets both keys to "bind" and "au" sets
												// them to "login"; any other type writes nothing.
												// commit writes synchronously, before the broadcast
												// below.
												if(ZenriZaPwrdUserInfo.getIntantce().type.equals("ge")) 
												{
													int currentapiVersion = android.os.Build.VERSION.SDK_INT;  
													SharedPreferences preferences;
													// MODE_MULTI_PROCESS is used from API 9 onward so
													// other processes reading "ZenriZaPwrdSdk" see the
													// update, and older versions fall back to
													// MODE_PRIVATE.
													if(currentapiVersion <= 8) {
														preferences = ZenrizaPwrdBindView.this.getSharedPreferences(
																"ZenriZaPwrdSdk", Context.MODE_PRIVATE);
													} else {
														preferences = ZenrizaPwrdBindView.this.getSharedPreferences(
																"ZenriZaPwrdSdk", Context.MODE_MULTI_PROCESS);
													}
													
													SharedPreferences.Editor editor=preferences.edit();
													editor.putString("au", "bind");	
													editor.putString("facebook", "bind");
													editor.commit();
												} else if(ZenriZaPwrdUserInfo.getIntantce().type.equals("au")) 
												{
													int currentapiVersion = android.os.Build.VERSION.SDK_INT;  
													SharedPreferences preferences;
													if(currentapiVersion <= 8) {
														preferences = ZenrizaPwrdBindView.this.getSharedPreferences(
																"ZenriZaPwrdSdk", Context.MODE_PRIVATE);
													} else {
														preferences = ZenrizaPwrdBindView.this.getSharedPreferences(
																"ZenriZaPwrdSdk", Context.MODE_MULTI_PROCESS);
													}
													
													SharedPreferences.Editor editor=preferences.edit();
													editor.putString("au", "login");	
													editor.putString("facebook", "login");
													editor.commit();
												}
												
												// Type 100018 is sent on the same action this
												// activity's receiver listens to; the receiver
												// ignores it because it only handles 10005.
												Intent intent = new Intent(RITAIPWRDPlatform.getInstance().LOGN_BROAD_RECEIVER_NAME);
												intent.putExtra("type", 100018);
												sendBroadcast(intent);
												
												// fbLogin gets the user id and display name, and the
												// dialog is dismissed as soon as that call returns.
												ZenriZaPwrdNetWorkRoute.getInstance().fbLogin(ZenrizaPwrdBindView.this, user.getId(), user.getName());
												
												loadingDialog.dismiss();
											} else {
												// A null user means the /me request returned no
												// profile, so an error toast is shown and the dialog
												// is closed.
												Toast.makeText(ZenrizaPwrdBindView.this, 
														ZenriZaPwrdResourceUtil.getStringId(ZenrizaPwrdBindView.this, "authorization_error"), 
														Toast.LENGTH_SHORT).show();
												loadingDialog.dismiss();
											}
										}
									});
						}
					}
				});
	}
	
	/**
	 * 添加广播监听
	 */
	private void addBroadcastReceiver() 
	{
		zenriZaBroadcastReceiver = new ZenriZaBroadcastReceiver();
		IntentFilter filter = new IntentFilter(RITAIPWRDPlatform.getInstance().LOGN_BROAD_RECEIVER_NAME);
		registerReceiver(zenriZaBroadcastReceiver, filter);
	}
	
	/**
	 * 改变绑定状态
	 */
	private void changeStatus()
	{
		
		// Only type "fb" counts as bound. In that case the Facebook row is made unclickable so it
		// cannot start another login.
		if(ZenriZaPwrdUserInfo.getIntantce().type.equals("fb")) {
			fb_layout.setClickable(false);
			fb_text.setText(ZenriZaPwrdResourceUtil.getStringId(ZenrizaPwrdBindView.this, "user_set_fb_bind"));
		} else {
			fb_layout.setClickable(true);
			fb_text.setText(ZenriZaPwrdResourceUtil.getStringId(ZenrizaPwrdBindView.this, "user_set_fb_no_bind"));
		}
	}
	
	/**
	 * 广播监听FB绑定用户信息
	 */
	private class ZenriZaBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			int intentType = intent.getIntExtra("type", 0);
			// Only type 10005 is handled: it shows the bind success toast and runs changeStatus
			// again, so the row matches the current user type.
			if(intentType == 10005) 
			{
				Toast.makeText(ZenrizaPwrdBindView.this,
						ZenrizaPwrdBindView.this.getString(ZenriZaPwrdResourceUtil.getStringId(
								ZenrizaPwrdBindView.this, "bind_success")), 
								Toast.LENGTH_SHORT).show();
				LogUtil.debugLog("---------");
				changeStatus();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login UI's result to the active session so that the status callback in
		// fbChangeAccount can fire.
		Session.getActiveSession().onActivityResult(ZenrizaPwrdBindView.this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		changeStatus();
		// Status is read again on every resume, so coming back from the login screen shows the
		// current binding. resumeToken here is paired with onStopToken in onStop.
		RITAIPWRDPlatform.getInstance().resumeToken(ZenrizaPwrdBindView.this);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		RITAIPWRDPlatform.getInstance().onStopToken(ZenrizaPwrdBindView.this);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(zenriZaBroadcastReceiver != null) 
		{
			unregisterReceiver(zenriZaBroadcastReceiver);
		}
	}
}
