/*
 * Unity activity that bridges the game to the platform SDK and the update manager. Unity code
 * calls its public methods, which read resource settings or forward to the SDKManager singleton or
 * the UpdateManager; results come back through UnitySendMessage to "Main Camera". onCreate must
 * run first, since it sets mContext, builds the UpdateManager and starts SDK initialisation.
 * Lifecycle callbacks pass resume, destroy and activity results on to RITAIPWRDPlatform. SDK calls
 * that open UI are posted with runOnUiThread, while queries read SDK or updater state directly.
 */
package id.co.brimemex.bs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.brimemex.updatemanager.PluginInterface;
import com.brimemex.updatemanager.UpdateManager;
import com.brimemex.updatemanager.WebViewActivity;
import com.brimemex.updatemanager.ZipUtils;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import norvitor.custom.Message;

public class MainActivity extends UnityPlayerActivity implements PluginInterface
{
	private Context mContext = null;
	
	private UpdateManager mUpdateManager;
	/**
	 * Allows the announcement view once per onCreate; showAnnouncementView clears it after
	 * showing.
	 */
	private boolean isShowAnnounce = false;
	
	private String mTag = "Indonnesia";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the UpdateManager is built, because getSDKPlatform reads resources
		// through mContext.
		mContext = this;
		
		mUpdateManager = new UpdateManager(this, this.getSDKPlatform(), this.isHdVersion());
		
		// Keeps the screen on while this activity's window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		isShowAnnounce = true;
		this.initSDK();
		Message.Start(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RITAIPWRDPlatform.getInstance().resumeToken(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RITAIPWRDPlatform.getInstance().destroyToken(mContext);
	}
	
	//当前Activity结束后系统回调的方法，判断所有返回值是做SDK的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK inspects the result first; only when it returns true does the result reach the
		// superclass.
		Boolean isToController = RITAIPWRDPlatform.getInstance().handleActivityResult(requestCode, resultCode, data);
		if(isToController){
			super.onActivityResult(requestCode, resultCode, data);
		}

	}	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(mContext.getResources().getIdentifier("main", "menu",mContext.getPackageName()), menu);
		return true;
	}
	
	public int getSDKPlatform() {
		// Reads the string resource "platformID" and parses it as an int.
		int ID = Constant.getInstance().getNumRes(mContext,"platformID");
		Log.i(mTag, "MainActivity getSDKPlatform : " + ID);
		return ID;
	}

	public void initSDK() {
		Log.i(mTag, "MainActivity initSDK");
		// Runs at once when already on the UI thread, as when called from onCreate; from other
		// threads it is queued to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SDKManager.GetInstance().Init(mContext);
			}
		});

	}

	public boolean isSDKFinished() {
		Log.i(mTag, "MainActivity isSDKFinished : "+SDKManager.GetInstance().IsFinishInit());
		// True only once SDKManager.Init has run to its end.
		return SDKManager.GetInstance().IsFinishInit();
	}
	
	public void login() {
		Log.i(mTag, "MainActivity login");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// login uses the SDK's fast-start flow while changeAccount uses its full login;
				// both report through the same SDKManager login callback.
				SDKManager.GetInstance().fastStartGame();
			}
		});
	}
	
	public void changeAccount(){
		Log.i(mTag, "MainActivity changeAccount");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SDKManager.GetInstance().Login();
			}
		});
	}
	
	public void setUserInfo(String userId, String userName) {
		
	}
	
	public void OnEnterWorld(String param) {
		// Expects six fields separated by "|": roleId, roleName, serverId, serverName, level and
		// vip, so "r1|Hero|s2|East|30|1" gives level 30 and vip 1. Fewer fields throw
		// ArrayIndexOutOfBoundsException, and a non-numeric level or vip throws
		// NumberFormatException.
		String[] data = param.split("\\|");
		Log.d(mTag, "onEnterWorld param = " + param);
		SDKManager.GetInstance().loginSuccess(data[0], data[1], data[2], data[3], Integer.parseInt(data[4]), Integer.parseInt(data[5]));
	}
	
	public void logout() {
		Log.i(mTag, "MainActivity logout");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SDKManager.GetInstance().Logout();
			}
		});
	}

	public void submitLoginCharacterInfo(String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName) {

	}

	public void pay(String orderId, String cash, String desc) {
		Log.i(mTag, "MainActivity pay , orderId = " + orderId + " cash = " + cash + " desc = " + desc);
		// Final copies let the anonymous Runnable capture the arguments.
		final String o = orderId;
		final String c = cash;
		final String d = desc;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SDKManager.GetInstance().Pay(o, c, d);
			}
		});		
	}

	public boolean isHdVersion() {
		return false;
	}

	public int getChannelId() {
		// Same lookup as getSDKPlatform, using the "channelID" resource.
		int ID = Constant.getInstance().getNumRes(mContext,"channelID");
		Log.i(mTag, "MainActivity getChannelId : " + ID);
		return ID;
	}

	public void checkGuestAccount() {

	}

	public void startAccountHome() {
		SDKManager.GetInstance().showUser();
	}

	public int getLoginStatus() {
		// Maps the SDK login flag to 1 when logged in and 0 otherwise.
		return SDKManager.GetInstance().GetLoginStatus() ? 1 : 0;
	}

	public long getUserId_2() {
		// Widens the int parsed from the SDK's player id; a non-numeric id makes it throw.
		return SDKManager.GetInstance().getUserId();
	}

	public String getUserStrId() {
		return null;
	}

	public long getTimeStamp() {
		return 0;
	}

	public String getUserName() {
		return SDKManager.GetInstance().getUserName();
	}

	public String getToken() {
		return SDKManager.GetInstance().getToken();
	}
	
	public void setToken(String strToken, String strDeadline) {
		SDKManager.GetInstance().setToken(strToken, strDeadline);
	}

	public void startForum() {
		SDKManager.GetInstance().showCommunityView();
	}

	public void startCustomerService(String info) {
	}

	public void showToolBar() {
		
	}

	public void hideToolBar() {
		
	}

	public void showAnnouncementView() {
		// Shows the announcement only on the first call after onCreate; later calls do nothing.
		if(isShowAnnounce){
			SDKManager.GetInstance().showAnnouncementView();
			isShowAnnounce = false;
		}
	}
	
	public void startWebView(String url) {
		// Passes the address to WebViewActivity under the extra key "url".
		Intent webViewIntent = new Intent(mContext, WebViewActivity.class);
		webViewIntent.putExtra("url", url);
		startActivity(webViewIntent);
	}

	public void openUrl(String url) {
		// A missing handler for the URL is logged and otherwise ignored, as is any other failure.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e("openUrl", "ActivityNotFoundException");
		} catch (Exception e) {
			Log.e("openUrl", e.getMessage());
		}
	}

	public void sendSMS(String number, String content) {
		// Sends one plain text message with no sent or delivery callbacks.
		SmsManager sms = SmsManager.getDefault(); 
		sms.sendTextMessage(number, null, content, null, null); 
	}
	
	public void sendWeibo(String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void sendWeChat(String content) {
		
	}
	
	public void initUpdateState() {
		mUpdateManager.initUpdateState();
	}
	
	public boolean isUpdateState() {
		return UpdateManager.bUpdateState;
	}
	
	public boolean checkVersion() {
		// A -1 from getAPNType means no active network; Unity is told with "noApnType", yet the
		// update check still starts and the method returns true.
		if(this.getAPNType() == -1) {
			//需要告诉Unity网路不通，或者网络不佳，进入游戏失败
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "noApnType");
		}
		
		mUpdateManager.checkUpdate();
		return true;
	}
	
	public int getProgress() {
		// While mCurrentState is 1 the progress comes from ZipUtils.unZipProgress, otherwise from
		// the updater's own update-info progress.
		return this.mUpdateManager.mCurrentState == 1 ? ZipUtils.unZipProgress : this.mUpdateManager.mUpdateInfoProgress;
	}
	
	public int getCurrentState(){
		return this.mUpdateManager.mCurrentState;
	}
	
	public int getCurrentVersion(){
		return this.mUpdateManager.m_nCurrentVersion;
	}
	
	public int getUpdateVersion(){
		return this.mUpdateManager.m_nUpdateVersion;
	}
	
	public String getMemInfo() {
		String sDetial = "";
		ActivityManager am = (ActivityManager)mContext.getSystemService(mContext.ACTIVITY_SERVICE); 
		// Get current application memory information 
		List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();			
		// Scans running processes for this app's pid and returns on the first match; if none
		// matches, the empty string is returned.
		for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo){ 
			if(runningAppProcessInfo.pid != android.os.Process.myPid())
				continue;
			int[] pids = new int[]{runningAppProcessInfo.pid};
			android.os.Debug.MemoryInfo[] self_mi = am.getProcessMemoryInfo(pids);
			StringBuffer strbuf = new StringBuffer();
			// Builds six lines of "name:value" memory figures, in kilobytes as Debug.MemoryInfo
			// reports them.
			strbuf.append(" dalvikPrivateDirty:").append(self_mi[0].dalvikPrivateDirty).append("\n").
			append(" dalvikPss:").append(self_mi[0].dalvikPss).append("\n")
			.append(" dalvikSharedDirty:").append(self_mi[0].dalvikSharedDirty).append("\n")
			.append(" TotalPrivateDirty:").append(self_mi[0].getTotalPrivateDirty()).append("\n")
			.append(" TotalPss:").append(self_mi[0].getTotalPss()).append("\n")
			.append(" TotalSharedDirty:").append(self_mi[0].getTotalSharedDirty());
			sDetial = strbuf.toString();
			return sDetial;
		}
		return sDetial;
	}
	
	public void onExitApp(){
		exitApp();
	}
	
	public void exitApp(){
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("onKeyDown", (new Integer(keyCode)).toString());
		// The back key opens a confirm dialog; OK logs out and then exits, Cancel just closes it.
		if(keyCode ==	KeyEvent.KEYCODE_BACK){
			Log.e("onKeyDown","Processed" + keyCode);
			new AlertDialog.Builder(this)
			.setMessage(getText(mContext.getResources().getIdentifier("sure_exit_app", "string",mContext.getPackageName())).toString())
			.setPositiveButton(mContext.getResources().getIdentifier("text_ok", "string",mContext.getPackageName()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
					exitApp();
				}
			})
			.setNegativeButton(mContext.getResources().getIdentifier("text_cancel", "string",mContext.getPackageName()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create()
			.show();
		}
		// The key event still goes to the superclass, the back key included.
		return super.onKeyDown(keyCode, event);
	}
	
	public void Release() {
		Log.d("SDKManagerRelease", "begin");
		// The null check covers a Release call made before onCreate has built the updater.
		if(this.mUpdateManager != null)
			this.mUpdateManager.Release();
	}
	
	public String getUpdateTip() {
		return UpdateManager.UpdateTip;
	}
	
	public String getExternalStorageDirectory() {
		// Returns the path of the app-specific external files directory, logged at error level.
		String filePath = mContext.getExternalFilesDir(null).getPath();
		Log.e("getExternalStorageDirectory", filePath);
		return filePath;
	}
	
	public int getAPNType(){
        // Result codes are -1 for no active network, 1 for Wi-Fi, 2 for mobile, 3 for mobile whose
        // extra info equals "cmnet" in any letter case, and 4 for any other network type.
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
        if (networkinfo == null) {
            return netType;
        }
        int nType = networkinfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkinfo.getExtraInfo();
            // The null check keeps toLowerCase from being called on missing extra info.
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;
            }
            else {
                netType = 2;
            }
        }
        else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        else
        	netType = 4;

        return netType;
    }
	
	public boolean isBox(){
		return false;
	}
}
