/*
 * Singleton wrapper around RITAIPWRDPlatform that turns game requests into SDK calls and SDK
 * callbacks into Unity messages sent to OnMessage on "Main Camera". Init must come first: it
 * stores the context that every later call passes to the SDK, requests the access token, registers
 * the logout callback and sets the flag read by IsFinishInit. Login and fastStartGame share one
 * login callback, which also tracks the platform user id to detect account switches. User queries
 * read ZenriZaPwrdUserInfo directly.
 */
package id.co.brimemex.bs;

import android.content.Context;
import android.util.Log;

import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;
import com.unity3d.player.UnityPlayer;

public class SDKManager {
	private Context mContext = null;
	private static SDKManager mInstance = null;
	private boolean isInitFinish = false;
	private static final String TAG = "SDKManager";
	
	/**
	 * Player id from the last successful login; empty until then, and used to spot a switch to
	 * another account.
	 */
	private String mPlatformUserId = "";

	public static SDKManager GetInstance() 
	{
		// Created on first call and then shared by every caller.
		if (mInstance == null) 
		{
			mInstance = new SDKManager();
		}
		return mInstance;
	}
	
	public void Init(Context con)
	{	
		mContext=con;

		RITAIPWRDPlatform.getInstance().accessToken(mContext);
		
		RITAIPWRDPlatform.getInstance().loginOutCallBack(new ZenriZaPwrdCallBack.ZenriZaPwrdInterfaceLoginOutCallBack() { 
			// A logout from the platform side tells Unity "logout".
			@Override
			public void loginOut() {
				//收到平台的注销回调，需要游戏弹出游戏的注销提示并跳回游戏登录界面
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "logout");
			}
		}); 

		
		// Set last, so IsFinishInit turns true only after the token request and callback
		// registration.
		isInitFinish=true;
		
	}	
	
	
	public boolean IsFinishInit()
	{		
		return isInitFinish;
	}
	
	public void Login()
	{	
		RITAIPWRDPlatform.getInstance().login(mContext,mLoginCallback);

    };

    public void fastStartGame() {
        RITAIPWRDPlatform.getInstance().fastGame(mContext,mLoginCallback);
    }
    
    public void Logout()
	{	
		RITAIPWRDPlatform.getInstance().loginOut(mContext);
		
    };
    
    public void Pay(String orderNo, String price, String desc) {
    	
    	Log.d(TAG, "pay:orderNo=" + orderNo +"; price=" + price + "; desc=" + desc);
    	// The SDK takes the description before the price, the reverse of this method's parameter
    	// order.
    	RITAIPWRDPlatform.getInstance().payOrderForm(mContext, 
        		orderNo, 
        		desc, 
        		price, 
        		new ZenriZaPwrdCallBack.ZenriZaPwrdPayCallBack() {

					// Each payment outcome maps to one Unity message: paySuccess, payFail or
					// payCancel.
					@Override
					public void paySuccess() {
						UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "paySuccess");
					}

					@Override
					public void parError() {
						UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "payFail");
					}
					
					@Override
					public void payCancel() {
						UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "payCancel");
					}
				});

    }
	
	public void loginSuccess(String roleID, String roleName, String serverID, String serverName, int level, int vip) {
		Log.d(TAG, "onEnterWorld roleID = " + roleID + " roleName = " + roleName + " serverID = " + serverID 
					+ " serverName = " + serverName + " level = " + level + " vip = " + vip);
		RITAIPWRDPlatform.getInstance().loginSuccess(mContext, 
				roleID, 			//String roleID
				roleName, 			//String roleName
				serverID, 			//String serverID
				serverName, 		//String serverName
				level,				//int level
				vip);				//int vip

	}	

    public void showUser()
    {
    	RITAIPWRDPlatform.getInstance().showUser(mContext);
    }
    
	public void showCommunityView() {
		RITAIPWRDPlatform.getInstance().showCommunityView(mContext); 
	}
	
	public void showAnnouncementView() {
		RITAIPWRDPlatform.getInstance().showAnnouncementView(mContext);
	}

	public boolean  GetLoginStatus() 
	{	
		return ZenriZaPwrdUserInfo.getIntantce().isLogin();
	}
	
	public int getUserId() {
		Log.d(TAG, "getUserId");
		// Parses the SDK's player id string, so "10482" gives 10482; an empty or non-digit id
		// throws NumberFormatException.
		return Integer.parseInt(ZenriZaPwrdUserInfo.getIntantce().playid);
	}
	
	public String getUserName() {
		Log.d(TAG, "getUserName");
		return ZenriZaPwrdUserInfo.getIntantce().username;
	}
	
	public String getToken() {
		Log.d(TAG, "getToken");
		return ZenriZaPwrdUserInfo.getIntantce().gameToken;
	}
	
	public void setToken(String strToken, String strDeadline) {
		Log.d(TAG, "setToken:" + strDeadline);
	}
	
	/**
	 * Shared by Login and fastStartGame, so both flows report to Unity the same way.
	 */
	private ZenriZaPwrdCallBack.ZenriZaPwrdLoginCallBack mLoginCallback = new ZenriZaPwrdCallBack.ZenriZaPwrdLoginCallBack() {

		@Override
		public void fastLoginSuccess() {
			Log.d(TAG, "ZenrizaPlatform Login success");
			
			String strNewPlayerId = ZenriZaPwrdUserInfo.getIntantce().playid;
			// An empty player id counts as a failed login even though the SDK reported success.
			if (strNewPlayerId.isEmpty()) {
				Log.d(TAG, "strNewPlayerId is null");
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "loginFail");
			}else {
				// Only a switch from a known, different account sends the logout message.
				if (!mPlatformUserId.isEmpty() && !strNewPlayerId.equals(mPlatformUserId)) {
					//用户账号切换 ，SDK 登陆成功回调的UId 与游戏设置的UId 不一致，并停止游戏的其他操作，给出提示并重新登陆游戏。
					UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "logout");
				}
				//保存SDK 的UId 用以检查用户账号是否有切换
				mPlatformUserId = strNewPlayerId;
				// Sent after any logout message, so a switch from "7" to "9" yields logout then
				// loginSuccess and stores "9", while logging in with "7" again after "7" yields
				// only loginSuccess.
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "loginSuccess");
			}
		}

		@Override
		public void fastLoginFail() {
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "loginFail");
		}
	};
}
