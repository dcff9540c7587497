/*
 * Sets up and runs a staged content update for an Android app embedded in a Unity player.
 * checkUpdate fixes a storage folder under the app's external files directory and, if needed,
 * unpacks a bundled data archive. It then fetches an update descriptor from numbered mirror URLs.
 * When the remote version is newer, a patch is downloaded (via the system DownloadManager, or by
 * direct HTTP on retry), checked against an MD5, then installed as an APK or unzipped, and
 * checkUpdate runs again; otherwise a server list is fetched. Background threads start the next
 * step themselves and share mLocalInfo, mUpdateInfo, the public progress fields and a "PatchName"
 * preference that marks an unfinished unzip; checkUpdate must run first because it sets mSavePath.
 */
package com.brimemex.updatemanager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipException;

public class UpdateManager {
    
    /**
     * Step codes stored in mCurrentState so a poller can tell which stage is running and whether
     * it finished or failed; the unzip threads write UNZIPPING and UNZIP_FINISH.
     */
    private static final int DOWNLOAD_UPDATE = 3;
    private static final int DOWNLOAD_UPDATE_FINISH = 4;
    private static final int DOWNLOAD_UPDATE_FAILED = 5;
    private static final int DOWNLOAD_PATCH = 6;
    private static final int DOWNLOAD_PATCH_FINISH = 7;
    private static final int DOWNLOAD_PATCH_FAILED = 8;
    private static final int DOWNLOAD_SERVERLIST = 9;
    private static final int DOWNLOAD_SERVERLIST_FINISH = 10;
    private static final int DOWNLOAD_SERVERLIST_FAILED = 11;
    private static final int UNZIPPING = 1;
    private static final int UNZIP_FINISH = 2;

    /**
     * Returned by checkUpdate when it did not start a bundled-data unpack: a resumed patch unzip,
     * a started network check, or a flow that ended with bUpdateState false.
     */
    public static final int NORMAL_UPDATE = 0;

    /**
     * Mirror slots tried per stage: keys with suffixes 0 through 4, such as UpdateInfoURL0 to
     * UpdateInfoURL4.
     */
    private static final int MAX_UPDATEINFO_URL = 5;

    /**
     * Set from the extracted localinfo.xml in checkUpdate; m_nUpdateVersion is set from the
     * downloaded updateinfo.xml in downloadUpdateInfo.
     */
    public int m_nCurrentVersion = 0;
    public int m_nUpdateVersion = 0;
    /**
     * Holds one of the step codes above; the worker threads overwrite it as they move between
     * stages.
     */
    public int mCurrentState = 0;
    /**
     * Byte counts copied from the DownloadManager row by QueryDownloadStatus, and used there to
     * derive mUpdateInfoProgress.
     */
    public long m_lTotalSizeBytes = 0;
    public long m_lCurrentSizeBytes = 0;

    /**
     * Appended to "local" to pick the entry read from localinfo.xml, so platform 2 reads the
     * "local2" entry.
     */
    private int mPlatformID = 0;
    /**
     * Picks the storage folder name in checkUpdate: ProjectAHD when true, ProjectA otherwise.
     */
    private boolean mIsHdVersion = false;

    /**
     * Root for extracted data, the server list and HTTP patch downloads; empty until checkUpdate
     * sets it, so paths built before then resolve to "/Data/..." at the filesystem root.
     */
    private String mSavePath = "";
    /**
     * Keys parsed from updateinfo.xml (version, tip, PatchName, PatchURL0 to PatchURL4, MD5,
     * PatchSize); null until downloadUpdateInfo parses a file.
     */
    private HashMap<String, String> mUpdateInfo;
    /**
     * Keys from the platform entry of localinfo.xml: version plus the UpdateInfoURL and
     * ServerlistURL mirror bases; null when the file is missing or fails to parse.
     */
    private HashMap<String, String> mLocalInfo;
    /**
     * Percent of the current download, 0 to 100, reset to 0 at the start of each mirror attempt.
     */
    public int mUpdateInfoProgress;
    /**
     * Text from the update descriptor's "tip" key, or empty when the key is absent.
     */
    public static String UpdateTip = "";
    /**
     * Static flag that stays true while the update flow may still be running; downloadServerlist
     * clears it at the end and failures in setup or unzip clear it early.
     */
    public static boolean bUpdateState = true;

    /**
     * Upper bound on redirect hops that GetRealURLConnection follows before it gives up.
     */
    public final int MaxRedirectCot = 100;
    
    /**
     * Returned by checkUpdate when it has started unZipRaw to extract the bundled archive.
     */
    public static final int VERSION_UNPACKED = 1;

    /**
     * Activity used for resources, storage paths, the UI thread for dialogs and starting
     * activities.
     */
    private Activity mContext;
    /**
     * Default app preferences: each download URL maps to its DownloadManager id, and "PatchName"
     * marks a patch whose unzip has begun but not finished.
     */
    private SharedPreferences prefs;
    private DownloadManager downloadManager;

    /**
     * On a download-complete broadcast, looks the finished download up by id and, when its local
     * URI text equals its source URI, removes the download and the preference entry keyed by that
     * path; notification clicks are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BroadcastReceiver", "onReceive...");
			String strAction = intent.getAction();
			if(strAction.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{
				Log.d("BroadcastReceiver", "ACTION_DOWNLOAD_COMPLETE");
				// Falls back to id 0 when the broadcast carries no download id.
				long nID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(nID);
				downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor cursor = downloadManager.query(query);
				String strPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// Same test QueryDownloadStatus applies to a successful download: a local URI
				// equal to the source URI is not kept.
				if(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)).equals(strPath))
				{
					downloadManager.remove(nID);
					prefs.edit().remove(strPath).commit();
				}
			}
			else if(strAction.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED))
			{
				// 点击通知时不做处理
			}
		}
	};
    
    /**
     * 构造UpdateManager
     * 
     * @param context
     * @param platformID
     * @param isHdVersion
     */
    public UpdateManager(Activity context, int platformID, boolean isHdVersion) {
        mContext = context;
        mPlatformID = platformID;
        mIsHdVersion = isHdVersion;
        Log.e("UpdateManager", "isHd:" + isHdVersion + "platformID:" + platformID);
        
        // Both handles are fetched once here; DownloadFile, QueryDownloadStatus and the delete
        // helpers rely on them being set.
        downloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    /**
     * Resets the progress state and wipes every preference, including stored download ids and the
     * PatchName marker, so a later checkUpdate will not resume an interrupted patch unzip.
     */
    public void Release() {
        initUpdateState();
        ClearPrefs();		
    }

    /**
     * Restores the flag and counters to their starting values before a new update run; the static
     * bUpdateState is shared by every instance.
     */
    public void initUpdateState() {
        bUpdateState = true;
        mCurrentState = 0;
        mUpdateInfoProgress = 0;
    }
    
    /**
     * Parses mSavePath/Data/localinfo.xml and keeps the platform entry in mLocalInfo; on any
     * exception mLocalInfo stays null, which checkUpdate treats as having no local info.
     */
    public void LoadLocalInfo() {
    	mLocalInfo = null;
    	String filepath =  mSavePath + "/Data/localinfo.xml";
    	Log.d("LoadLocalInfo", "filepath:" + filepath);
    	File file = new File(filepath);
        try {
            InputStream inStream = new BufferedInputStream(new FileInputStream(file));
            Log.d("LoadLocalInfo", "open file");
            ParseXmlService service = new ParseXmlService();
            Log.d("LoadLocalInfo", "parsexml tabel local " + mPlatformID);
            // "table" and "local" + mPlatformID select which element's values ParseXmlService
            // returns, e.g. the local0 entry for platform 0.
            mLocalInfo = service.parseXml(inStream, "table", "local" + mPlatformID);
            Log.d("LoadLocalInfo", "getinfo");
            inStream.close();
            Log.d("LoadLocalInfo", "closed");
        } catch (Exception e) {
            Log.e("LoadLocalInfo", "Exception" + e);
        }
        Log.d("LoadLocalInfo", "return");
    }

    /**
     * 检测软件更新
     */
    public int checkUpdate() {
    	// Decides the first step in a fixed order: resume a pending patch unzip, redo an
    	// unfinished bundled unpack, unpack when local data is missing or older than the bundled
    	// copy, else start the network check. The root is the external files directory plus
    	// ProjectA or ProjectAHD.
    	String sdpath = mContext.getExternalFilesDir(null).getPath() + "/";
    	if(mIsHdVersion)
    	{
    		mSavePath = sdpath + "ProjectAHD";
    	}
    	else
    	{
    		mSavePath = sdpath + "ProjectA";
    	}
    	File SGfile = new File(mSavePath);
		// mkdir creates a single level, so this relies on getExternalFilesDir having created its
		// directory; the Download subfolder is made only when the root is new.
		if (!SGfile.exists()) {
			SGfile.mkdir();
			
			//up for local file storage
			String mDownloadpath = mSavePath + "/Download";
			File DownoadFile = new File(mDownloadpath);
			DownoadFile.mkdir();	
		}
    	
    	//保持解压爆包的程序原子性，在data.zip删除前永远认为需要解压SDCard缓存
    	if(!prefs.getString("PatchName", "").isEmpty())
    	{
    		// A non-empty PatchName means an earlier patch unzip began and did not finish, so it
    		// is redone before any version check; unZipPatch calls checkUpdate again once it
    		// succeeds.
    		new unZipPatch().start();
    		return NORMAL_UPDATE;
    	}
    	else
    	{
    		// unZipRaw deletes data.zip only after a successful extraction, so a leftover copy
    		// means the last unpack stopped partway and must be repeated.
    		String  rawdatapath = mSavePath + "/data.zip";
        	File rawdatafile = new File(rawdatapath);
        	if (rawdatafile.exists())
        	{
        		new unZipRaw().start();
        		return VERSION_UNPACKED;
        	}
        	else
        	{
            	// With no pending work, the extracted localinfo.xml is compared with the one
            	// bundled in the app's raw resources.
            	String filepath =  mSavePath + "/Data/localinfo.xml";
            	File file = new File(filepath);
        		boolean bUnpack = false;
                if (file.exists()) {
                	Log.d("checkUpdate", "Data/localinfo.xml exists");	    	
                	LoadLocalInfo();
                	
            		HashMap<String, String>  rawLocalInfo = null;
                    try {
                    	Log.d("LoadRawLocalInfo", "Exception");
            			// The bundled localinfo resource is looked up by name at run time; if it
            			// cannot be opened or parsed the flow ends here with bUpdateState false.
            			InputStream ins = mContext.getResources()
                    			.openRawResource(mContext.getResources().getIdentifier("localinfo", "raw", mContext.getPackageName()));
            			Log.d("LoadRawLocalInfo", "openstream");
	                	ParseXmlService serv = new ParseXmlService();
	                    rawLocalInfo = serv.parseXml(ins, "table", "local" +  mPlatformID);
            			Log.d("LoadRawLocalInfo", "parsestream");
            			ins.close();
	                    Log.d("LoadRawLocalInfo", "parsestream");
            		} catch (Exception e) {    
            			bUpdateState = false;
            			Log.e("checkUpdate", "LoadRawLocalInfo Exception" + e);
            			return NORMAL_UPDATE;
            		}
            		
	                Log.d("LoadRawLocalInfo", "finished");
	                // Both infos present: the bundled version decides, e.g. bundled 12 over
	                // extracted 10 starts unZipRaw. Extracted info unreadable but bundled present:
	                // unpack. A missing or non-numeric version makes Integer.valueOf throw
	                // NumberFormatException out of checkUpdate.
	                if(mLocalInfo != null && rawLocalInfo != null)
	                {
		                int localver = Integer.valueOf(mLocalInfo.get("version"));
		                m_nCurrentVersion = localver;
		                int tempver = Integer.valueOf(rawLocalInfo.get("version"));
		                if(tempver > localver)
		                {
		                	new unZipRaw().start();
		                	return VERSION_UNPACKED;
		                }
	                }
	                else if(mLocalInfo == null && rawLocalInfo != null)
	                {
	                	bUnpack = true;
	                }
	                else
	                {
	                	Log.e("checkUpdate", "rawLocalInfo is null!" );
	                }
                } else {
                	// No extracted localinfo.xml at all is treated as a first run, so the bundled
                	// archive is unpacked.
                	bUnpack = true;
                }
                if(bUnpack)
                {
                	Log.d("checkUpdate", "Data/localinfo.xml not exists");	
                	//copy data.zip first
        	        new unZipRaw().start();
        	        return VERSION_UNPACKED;
                }
                else
                {
                	// Up-to-date local data leads to the network check, but only when local info
                	// was parsed, since the mirror URLs come from it; otherwise the flow is marked
                	// finished.
                	if(mLocalInfo != null)
                		new downloadUpdateInfo().start();
                	else
                		bUpdateState = false;
                	return NORMAL_UPDATE;
                }
        	}
    	}
    }
    
    /**
     * Follows 301, 302 and 303 responses by hand for up to MaxRedirectCot hops and returns the
     * connection that answered 200, left open for the caller to disconnect. Any other status, an
     * exception, or running out of hops gives null.
     */
    public HttpURLConnection GetRealURLConnection(String strUrl)
    {
    	HttpURLConnection conn = null;    	
    	try {
    		Log.d("HttpURLConnection", "newurl:" + strUrl);
    		String newUrl = strUrl;
    		for(int idx = 0; idx<MaxRedirectCot; idx++)
    		{
	    		URL url = new URL(newUrl);
	            conn = (HttpURLConnection) url.openConnection();
	            // setFollowRedirects is static in HttpURLConnection and applies to every
	            // connection created afterwards in the process, not just this one.
	            HttpURLConnection.setFollowRedirects(true);
	            conn.setInstanceFollowRedirects(true);
	            conn.setConnectTimeout(10 * 1000);
	            int status = conn.getResponseCode();
	            Log.d("HttpURLConnection", "status:" + status);
	            if(status==HttpURLConnection.HTTP_MOVED_TEMP
	                    || status==HttpURLConnection.HTTP_MOVED_PERM
	                        || status==HttpURLConnection.HTTP_SEE_OTHER)
	            {
	            	// A 3xx that reaches this point is handled by reading Location, e.g. 302 to
	            	// another host makes the next loop pass open that URL.
	            	newUrl = conn.getHeaderField("Location");
	            	Log.d("HttpURLConnection", idx + "th rediect to :" + newUrl);
	            }
	            else if(status!=200)
	            {
	            	conn.disconnect();
	            	return null;
	            }
	            if(status==200)
            	{
	            	return conn;
            	}
	            // Reached only after a redirect status; that connection is closed before the next
	            // hop is opened.
	            conn.disconnect();
	            conn = null;
    		}
    		return conn;
         } catch (Exception e) {
        	 if(conn!=null)
        		 conn.disconnect();
        	 Log.d("HttpURLConnection", "Exception:" + e.toString());
        	 conn = null;
         } 
    	return conn;
    }
    
    /**
     * Makes one request and lets the built-in redirect following resolve the final address; on a
     * 200 it returns conn.getURL(), otherwise, or on any exception, it returns strUrl unchanged.
     */
    public String GetRealDownloadURL(String strUrl)
    {
    	String newURL = strUrl;
        try{
        	URL url = new URL(newURL);
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            HttpURLConnection.setFollowRedirects(true);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(5 * 1000);
            int status = conn.getResponseCode();
            Log.d("GetRealDownloadURL", "status:" + status);
            if(status==200)
         	{
            	newURL = conn.getURL().toString();
            	Log.d("GetRealDownloadURL", "newURL:" + newURL);
         	}
            conn.disconnect();
        }catch(Exception e) {
        	Log.d("GetRealDownloadURL", "Exception:" + e);
        }
        Log.d("GetRealDownloadURL", "URL:" + newURL);
        return newURL;
    }
    
    /**
     * Enqueues at most one DownloadManager job per URL: the id is stored under the URL key, so a
     * second call with the same string returns the existing id. The file lands at the root of the
     * app's external files directory under strFileName, hidden from the Downloads app. On
     * exception it returns whatever id it had, normally 0.
     */
    @TargetApi(9)
	public long DownloadFile(String strUrl, String strFileName, boolean bNotification)
    {
    	Log.d("DownloadFile", strUrl + " to " + strFileName);
    	long nID = 0;
        try{
            if(!prefs.contains(strUrl))
            {
            	if(downloadManager!=null)
            	{
	            	Uri uri = Uri.parse(strUrl);           	
	            	DownloadManager.Request request = new DownloadManager.Request(uri);  
	            	Log.d("DownloadFile", "prepare request");
	            	request.setShowRunningNotification(bNotification);
	            	request.setVisibleInDownloadsUi(false);
	            	request.setDestinationInExternalFilesDir(mContext, null, strFileName);
	            	Log.d("DownloadFile", "start request");
	            	nID = downloadManager.enqueue(request);
	            	Log.d("DownloadFile", "end request");
            	}
            	else
            	{
            		Log.e("DownloadFile", "downloadManager is null");
            	}
            	// The id is stored even when it is 0, which happens when downloadManager is null.
            	prefs.edit().putLong(strUrl, nID).commit();
            }
            else
            {
            	// A stored 0 is dropped so the next call with this URL tries to enqueue again;
            	// this call still returns 0.
            	nID = prefs.getLong(strUrl, 0);
            	if(nID==0)
            	{
            		prefs.edit().remove(strUrl).commit();
            	}
            }
        }catch(Exception e) {
            Log.e("DownloadFile", e.getMessage());
        }
        return nID;
    }

    /**
     * Clears every key in the app's default preferences, not only the download ids and PatchName
     * written here.
     */
    public void ClearPrefs(){
    	prefs.edit().clear().commit();
    }
    
    public void RemovePrefs(String strUrl){
    	prefs.edit().remove(strUrl).commit();
    }
    
    /**
     * Cancels and removes the download whose id is stored under strUrl and drops that key; does
     * nothing when no id is stored.
     */
    public void DeleteDownloadFile(String strUrl){
    	long nID = prefs.getLong(strUrl, 0);
    	if(nID!=0)
    	{
    		downloadManager.remove(nID);
    		prefs.edit().remove(strUrl).commit();	
    	}
    }
    
    /**
     * Removes a download by id without touching preferences; downloadPatch uses it after an MD5
     * mismatch, when QueryDownloadStatus has already dropped the URL key.
     */
    public void DeleteDownloadFile(long nID){
    	Log.d("DeleteDownloadFile begin", nID + "");
    	downloadManager.remove(nID);
    	Log.d("DeleteDownloadFile finished", nID + "");
    }

    /**
     * Expected patch size from the descriptor's PatchSize, used as the total when DownloadManager
     * reports none; 0 means unknown.
     */
    int currentPatchSize = 0;
    @TargetApi(11)
	public long QueryDownloadStatus(String strUrl){   	
    	long retStatus = DownloadManager.STATUS_FAILED;
    	DownloadManager.Query query = new DownloadManager.Query();
    	long nID = prefs.getLong(strUrl, 0);
    	// With no stored id the result is STATUS_FAILED, so the polling loop in downloadPatch ends
    	// after one pass for a URL that was never enqueued.
    	if(nID == 0)
    	{
    		mUpdateInfoProgress = 0;
    	}
    	else
    	{
	        try {
				query.setFilterById(nID);
				Cursor cursor = downloadManager.query(query);
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					m_lTotalSizeBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					//总大小未知时，使用更新信息中记录的补丁大小
					if(m_lTotalSizeBytes <=0 && currentPatchSize > 0)
					{
						Log.d("QueryDownloadStatus", "ChgPatch from " + m_lTotalSizeBytes + "to" + currentPatchSize);
						m_lTotalSizeBytes = currentPatchSize;
					}
					m_lCurrentSizeBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					// Float division then truncation to a percentage, e.g. 1250000 of 5000000
					// bytes gives 25.
					mUpdateInfoProgress = (int)(m_lCurrentSizeBytes * 1.0f/m_lTotalSizeBytes*100);
					switch (status)
					{
					case DownloadManager.STATUS_PAUSED:
						Log.d("QueryDownloadStatus", "STATUS_PAUSED");
						break;
					case DownloadManager.STATUS_PENDING:
						Log.d("QueryDownloadStatus", "STATUS_PENDING");
						break;
					case DownloadManager.STATUS_RUNNING:
						Log.d("QueryDownloadStatus", "STATUS_RUNNING " + m_lCurrentSizeBytes + "/" + m_lTotalSizeBytes);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						Log.d("QueryDownloadStatus", "STATUS_SUCCESSFUL");
						String strPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						// A success whose local URI text equals the requested URL is reported as a
						// failure and the job is removed, matching the broadcast receiver's check.
						if(strUrl.equals(strPath))
			            {	
							downloadManager.remove(nID);
			        		prefs.edit().remove(strUrl).commit();
			        		status = DownloadManager.STATUS_FAILED;
			            }
						else
						{
							prefs.edit().remove(strUrl).commit();
						}
						break;
					case DownloadManager.STATUS_FAILED:
						Log.d("QueryDownloadStatus", "STATUS_FAILED");
						downloadManager.remove(nID);
		        		prefs.edit().remove(strUrl).commit();
						break;
					default:
						Log.d("QueryDownloadStatus", "status" + status);
						break;
					}
					// Returns the possibly overridden status, so that special success comes back
					// as STATUS_FAILED.
					retStatus = status;
				}
				cursor.close();
			} catch (Exception e) {
				Log.e("QueryDownloadStatus", e.getMessage());
			}
    	}
    	return retStatus;
    }

    public void InstallApk(String strFile) {
    	    	
		File apkfile = new File(strFile);
		if (!apkfile.exists()) {
			return;
		}
		//跳转到新版本安装界面
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.d("Install APK", "NEW_TASK");
		// NEW_TASK lets the installer start as a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		
    }
    
    /**
     * Relaunches the app's launcher activity with CLEAR_TOP so activities above it in the task are
     * cleared.
     */
    public void RestartApk(Activity ctx) {
        Intent i = ctx.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( ctx.getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }
    
    /**
     * Shown when no DownloadManager mirror produced a verified patch; built on the UI thread
     * because worker threads call it. The positive button skips the patch and fetches the server
     * list; the negative one retries by direct HTTP. String resources are found by name, and any
     * failure while building the dialog falls back to the server list.
     */
    private void showDownloadAlert() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				try {
					new AlertDialog.Builder(mContext)
					.setMessage(mContext.getText(mContext.getResources().getIdentifier("text_download_alert", "string", mContext.getPackageName()))
							.toString())
					.setPositiveButton(
							mContext.getResources().getIdentifier("text_download_ignore", "string", mContext.getPackageName()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new downloadServerlist().start();
								}
							}
					)
					.setNegativeButton(
							mContext.getResources().getIdentifier("text_download_retry", "string", mContext.getPackageName()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new downloadPatchByHttp().start();
								}
							}).create().show();
				} catch (Exception e) {
					Log.e("showDownloadAlert", e.getMessage());
					new downloadServerlist().start();
				}
			}
		});
	}

    /**
     * Builds the text by formatting text_download_query with packSize; its buttons either start
     * downloadPatch or skip to the server list, with the same fallback on error.
     */
    private void showDownloadPatchAlert(String packSize) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String titleformat = mContext.getText(mContext.getResources().getIdentifier("text_download_query", "string", mContext.getPackageName()))
							.toString();
					String title = String.format(titleformat, packSize);
					new AlertDialog.Builder(mContext)
					.setMessage(title)
					.setPositiveButton(
							mContext.getResources().getIdentifier("text_download_ignore", "string", mContext.getPackageName()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new downloadPatch().start();
								}
							}
					)
					.setNegativeButton(
							mContext.getResources().getIdentifier("text_download", "string", mContext.getPackageName()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new downloadServerlist().start();
								}
							}).create().show();
				} catch (Exception e) {
					Log.e("showDownloadAlert", e.getMessage());
					new downloadServerlist().start();
				}
			}
		});
	}
    
    /**
     * Shown after the direct HTTP patch download fails; the user can skip to the server list or
     * quit the app, and errors while building the dialog fall back to the server list.
     */
    private void showDownloadHttpAlert() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				try {
					new AlertDialog.Builder(mContext)
					.setMessage(mContext.getText(mContext.getResources().getIdentifier("text_download_failed", "string", mContext.getPackageName()))
							.toString())
					.setPositiveButton(
							mContext.getResources().getIdentifier("text_download_ignore", "string", mContext.getPackageName()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new downloadServerlist().start();
								}
							}
					)
					.setNegativeButton(
							mContext.getResources().getIdentifier("text_download_quit", "string", mContext.getPackageName()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									//结束进程
									android.os.Process.killProcess(android.os.Process.myPid());  
									System.exit(0); 
								}
							}).create().show();
				} catch (Exception e) {
					Log.e("showDownloadAlert", e.getMessage());
					new downloadServerlist().start();
				}
			}
		});
	}
    
    
    /**
     * Worker thread that downloads the patch named in mUpdateInfo through DownloadManager, trying
     * PatchURL0 to PatchURL4 in turn. For each mirror it resolves redirects, enqueues, polls until
     * a terminal status, and checks the MD5; the first verified file is installed if it ends in
     * apk, or otherwise unzipped by unZipPatch. If every mirror fails, showDownloadAlert lets the
     * user skip or retry by HTTP.
     */
    private class downloadPatch extends Thread
    {
    	public void run()
    	{
    		Log.d("downloadPatch", "run...");
    		UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadPatchRun");
    		// Cleared first so a size from an earlier run is not applied to this patch.
    		currentPatchSize = 0;
    		if(mUpdateInfo.containsKey("PatchSize"))
    		{
    			String strPatchSize = mUpdateInfo.get("PatchSize");
    			try {
    				// A non-numeric PatchSize leaves the size at 0, meaning unknown.
    				currentPatchSize = Integer.parseInt(strPatchSize);
    				Log.d("downloadPatch", "GetPatchSize" + currentPatchSize);
				} catch (Exception e) {			
					currentPatchSize  = 0;
				}
    		}
    		Log.d("downloadPatch", "CurrentPatchSize" + currentPatchSize);
    		
    		for(int i=0; i<MAX_UPDATEINFO_URL; i++)
			{
				// State and progress are reset at the start of each mirror attempt so pollers see
				// a fresh download.
				mCurrentState = DOWNLOAD_PATCH;
				mUpdateInfoProgress = 0;
				
				String keyName = "PatchURL" + i;
				String patchName = mUpdateInfo.get("PatchName");
				String patchURL = mUpdateInfo.get(keyName);
				
				Log.d("downloadPatch", "start DownloadFile" + i + "th patchURL" + patchURL);
				Log.d("downloadPatch", "start DownloadFile" + i + "th patchName" + patchName);
				// A missing URL or patch name counts as a failed attempt and the next slot is
				// tried; if all five are missing, the alert after the loop is shown.
				if(patchURL==null || patchName==null)
				{	
					Log.e("downloadPatch", "Invalid PatchURL for:" + keyName);
					mCurrentState = DOWNLOAD_PATCH_FAILED;
					continue;
				}
				try{
					
					// Same path DownloadFile writes to; an older file with this name is removed so
					// the MD5 check reads the new download.
					String destpath = mContext.getExternalFilesDir(null).getPath() + "/" + patchName;
					File tfile = new File(destpath);  
					if(tfile.exists())  
					{  
						Log.d("downloadPatch", "rm lastdownloaded file" + tfile.getAbsolutePath());
						tfile.delete();  
					}  
					// The resolved URL is both the enqueue address and the preference key, so
					// polling must use this same string.
					String patchNewURL = GetRealDownloadURL(patchURL);
					Log.d("downloadPatch", "start DownloadFile" + i + "th patchNewURL" + patchNewURL);
					long nID = DownloadFile(patchNewURL, patchName, false);
					
		    		long status;
					Log.d("downloadPatch", "start QueryDownloadStatus...");
					// Polls in a tight loop with no delay until the job succeeds or fails; each
					// pass refreshes the public progress fields.
					do
					{
						status = QueryDownloadStatus(patchNewURL);	
					}while((status!=DownloadManager.STATUS_FAILED) && (status!=DownloadManager.STATUS_SUCCESSFUL));
					Log.d("downloadPatch", "end QueryDownloadStatus...");
					
					if(status == DownloadManager.STATUS_FAILED)
					{
						Log.d("downloadPatch", "DOWNLOAD_PATCH_FAILED " + i + "th");
						mCurrentState = DOWNLOAD_PATCH_FAILED;
					}
					else if(status == DownloadManager.STATUS_SUCCESSFUL)
					{
						Log.d("downloadPatch", "DOWNLOAD_PATCH_FINISH" + i + "th");
						mCurrentState = DOWNLOAD_PATCH_FINISH;
						
			    	    Log.d("downloadPatch", destpath); 
			    	    Log.d("downloadPatch", "CHECK_MD5");
			    	    String srcmd5 =  mUpdateInfo.get("MD5");
			    	    String dstmd5 = MD5.md5sum(destpath);
			    	    // A missing MD5 key throws NullPointerException here, which the catch
			    	    // below turns into a failed attempt; a mismatch removes the download and
			    	    // tries the next mirror.
			    	    if(srcmd5.compareToIgnoreCase(dstmd5)!=0)
			    	    {
			    	    	Log.e("downloadPatch", "MD5 NOT EQUAL!");			    	    	
			    	    	DeleteDownloadFile(nID);			    	    	
			    	    	Log.d("downloadPatch", "try the next patchURL");			    	    			
	    	    			mCurrentState = DOWNLOAD_PATCH_FAILED;
	    	    			continue;
						}
			    	    
	    	    		if(!new File(destpath).exists())
	    	    		{
	    	    	    	new downloadServerlist().start();
	    	    		}
	    	    		else
	    	    		{
	    	    			// A name ending in apk goes to the installer; anything else is treated
	    	    			// as a zip archive, which unZipPatch finds in this same external files
	    	    			// path.
	    	    			if(patchName.toLowerCase().endsWith("apk"))
	    	    			{
	    	    				InstallApk(destpath);
	    	    			}
	    	    			else
	    	    			{
	    	    				new unZipPatch().start();
	    	    			}
	    	    		}			    		
					
						Log.d("downloadPatch", "DOWNLOAD_PATCH TaskDown" + i + "th");
						// The first verified download ends the loop with the state at
						// DOWNLOAD_PATCH_FINISH, so no alert is shown.
						break;
					}
				}catch(Exception e) {  
		            Log.e("downloadPatch", e.getMessage());
		            mCurrentState = DOWNLOAD_PATCH_FAILED;
		        }
			}
    		// A success always breaks out with DOWNLOAD_PATCH_FINISH, so running through all slots
    		// leaves DOWNLOAD_PATCH_FAILED and the alert appears.
    		if(mCurrentState == DOWNLOAD_PATCH_FAILED)
    		{
    			 Log.e("downloadPatch", "all Manager downloadPatch Failed and show alert");
    			 showDownloadAlert();
    		} 
    	}
    }  
    
    /**
     * Worker thread that retries the patch by streaming it directly over HttpURLConnection into
     * mSavePath, trying the same five PatchURL slots. After a download with a matching MD5 it
     * installs an APK or starts unZipPatchHttp; an MD5 mismatch or an exception on the last slot
     * shows showDownloadHttpAlert.
     */
    private class downloadPatchByHttp extends Thread
    {
    	public void run()
    	{
    		Log.d("downloadPatchByHttp", "run...");
    		UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadPatchRun");
    		
    		for(int i=0; i<MAX_UPDATEINFO_URL; i++)
			{
    			Log.d("downloadPatchByHttp", "start for " + i + "th");
    			mCurrentState = DOWNLOAD_PATCH;
				mUpdateInfoProgress = 0;
				
				String patchName = mUpdateInfo.get("PatchName");
				String patchURL = mUpdateInfo.get("PatchURL" + i);
				
				Log.d("downloadPatchByHttp", " download info for " + i + "th" + patchName + " " + patchURL);
				if(patchName==null || patchURL==null)
				{	
					Log.d("downloadPatchByHttp", "download info is null for " + i + "th");
					mCurrentState = DOWNLOAD_PATCH_FAILED;
					// Only a gap in the last slot raises the alert; earlier gaps move on to the
					// next slot.
					if(i == MAX_UPDATEINFO_URL -1)
						showDownloadHttpAlert();
					continue;
				}
				Log.d("downloadPatchByHttp", "start download for " + i + "th");
				try{
					Log.d("downloadPatchByHttp", "start DownloadFile");
					URL url = new URL(patchURL);
					Log.d("downloadPatchByHttp", url.toString());
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                HttpURLConnection.setFollowRedirects(true);
		            conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(10 * 1000);
					Log.d("downloadPatchByHttp", "openConnection");
					conn.connect();
					Log.d("downloadPatchByHttp", "connect");
					int length = conn.getContentLength();
					Log.d("downloadPatchByHttp", "length: " + length);
					String type = conn.getContentType();
					if (type != null) {
						int count = 0;
						byte buf[] = new byte[8192];

						File patchFile = new File(mSavePath, patchName);
						// The file is created up front, but its output stream is opened only when
						// the first bytes arrive, so an empty body leaves an empty file.
						patchFile.createNewFile();

						Log.d("downloadPatchByHttp", "new file");
						FileOutputStream fos = null;
						InputStream is = conn.getInputStream();
						Log.d("downloadPatchByHttp", "getInputStream");
						int numread;
						while (true) {
							numread = is.read(buf);
							if (numread <= 0) {
								break;
							}
							if (fos == null) {
								fos = new FileOutputStream(patchFile);
							}
							count += numread;
							// Progress from bytes read over Content-Length, e.g. 4096 of 8192
							// gives 50.
							mUpdateInfoProgress = (int) (((float) count / length) * 100);
							Log.d("downloadPatchByHttp", "DOWNLOAD_PATCH"
									+ mUpdateInfoProgress);
							fos.write(buf, 0, numread);
						}
						conn.disconnect();
						if(fos!=null)
							fos.close();
						is.close();

						Log.d("downloadPatchByHttp", "DOWNLOAD_PATCH_FINISH");
						mCurrentState = DOWNLOAD_PATCH_FINISH;
						
			    	    String destpath = mSavePath + "/" + patchName;
			    	    Log.d("downloadPatchByHttp", destpath); 
			    	    Log.d("downloadPatchByHttp", "CHECK_MD5");
			    	    String srcmd5 =  mUpdateInfo.get("MD5");
			    	    String dstmd5 = MD5.md5sum(destpath);
			    	    // Unlike downloadPatch, a mismatch does not try another mirror; the user
			    	    // decides through the dialog.
			    	    if(srcmd5.compareToIgnoreCase(dstmd5)!=0)
			    	    {
			    	    	Log.e("downloadPatchByHttp", "MD5 NOT EQUAL!");
			    	    	Log.d("downloadPatchByHttp", "show alert dialog");
			    	    	showDownloadHttpAlert();
			    	    	return;
						}
			    	    
	    	    		if(!new File(destpath).exists())
	    	    		{
	    	    	    	new downloadServerlist().start();
	    	    		}
	    	    		else
	    	    		{
	    	    			if(patchName.toLowerCase().endsWith("apk"))
	    	    			{
	    	    				InstallApk(destpath);
	    	    			}
	    	    			else
	    	    			{
	    	    				// This variant unzips from mSavePath, where the HTTP download was
	    	    				// written.
	    	    				new unZipPatchHttp().start();
	    	    			}
	    	    		}			    		
					}
					return;
				}catch(Exception e) {  
		            Log.e("downloadPatchByHttp", e.getMessage());
		            mCurrentState = DOWNLOAD_PATCH_FAILED;
		            // Errors on earlier slots fall through to the next one; only the last slot's
		            // error shows the alert.
		            if(i == MAX_UPDATEINFO_URL -1)
		            {
		            	showDownloadHttpAlert();
		            }
		        } 
			}
    	}
    }
    
    /**
     * Worker thread that fetches serverlist.xml from the ServerlistURL0 to ServerlistURL4 bases in
     * mLocalInfo and writes it to Data/config/serverlist.xml under mSavePath. It is the last step
     * of every path through the flow and clears bUpdateState when done, whether or not a download
     * succeeded.
     */
    private class downloadServerlist extends Thread
    {
    	public void run()
    	{
			Log.d("downloadServerlist", "run...");
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadServerlistRun");
			
			for(int i=0; i<MAX_UPDATEINFO_URL; i++)
			{				
				mCurrentState = DOWNLOAD_SERVERLIST;
				mUpdateInfoProgress = 0;
				String keyName = "ServerlistURL"+i;
				Log.e("downloadServerlist", "ServerListURL:" + keyName);
				// Missing slots are skipped and leave the state at DOWNLOAD_SERVERLIST_FAILED
				// unless a later slot succeeds.
				if(!mLocalInfo.containsKey(keyName))
				{
					Log.e("Invialid downloadServerlist and continue", keyName);
					mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
					continue;
				}
				try{
					URL url = new URL(mLocalInfo.get(keyName) + "/serverlist.xml");
					Log.d("downloadServerlist", url.toString());
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                HttpURLConnection.setFollowRedirects(true);
		            conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(10 * 1000);
					Log.d("downloadServerlist", "openConnection");
					conn.connect();
					Log.d("downloadServerlist", "connect");
					int length = conn.getContentLength();
					Log.d("downloadServerlist", keyName + "length: " + length);
					String type = conn.getContentType();
					if (type != null) {
						int count = 0;
						byte buf[] = new byte[1024];

						// Data/config is expected to exist from the extracted data; if it does
						// not, createNewFile throws IOException and the next mirror is tried.
						File updateFile = new File(mSavePath + "/Data/config", "serverlist.xml");
						if(!updateFile.exists())
						{
							updateFile.createNewFile();
						}
						
						Log.d("downloadServerlist", keyName + "new file");
						FileOutputStream fos = null;
						InputStream is = conn.getInputStream();
						Log.d("downloadServerlist", keyName + "getInputStream");
						int numread;
						while (true) {
							numread = is.read(buf);
							if (numread <= 0) {
								break;
							}
							if (fos == null) {
								// Opening the stream truncates any earlier server list, but only
								// once the first bytes have arrived.
								fos = new FileOutputStream(updateFile);
							}
							count += numread;
							mUpdateInfoProgress = (int) (((float) count / length) * 100);
							Log.d("downloadServerlist", "DOWNLOAD_SERVERLIST"
									+ mUpdateInfoProgress);
							fos.write(buf, 0, numread);
						}

						conn.disconnect();
						if(fos!=null)
							fos.close();
						is.close();
						Log.d("downloadServerlist", "DOWNLOAD_SERVERLIST_FINISH " + i + "th for" + keyName);
						
						mCurrentState = DOWNLOAD_SERVERLIST_FINISH;
						mUpdateInfoProgress = 100;
						// The first mirror that returns a body with a content type ends the loop.
						break;
					}
				}catch(MalformedURLException e) {  
		            Log.d("downloadServerlist", "MalformedURLException");
		            mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
		        }catch(FileNotFoundException e){
		        	Log.d("downloadServerlist", "FileNotFoundException");
		        	mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
		        }catch(IOException e){
		        	Log.d("downloadServerlist", "IOException");
		        	mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
		        }
			}
			// Marks the whole update flow as finished for the host, after success or after every
			// mirror failed.
			bUpdateState = false;
	    }	    
	}
    
    /**
     * Worker thread that asks each UpdateInfoURL mirror for <base>/<local version>/updateinfo.xml,
     * e.g. <base>/10/updateinfo.xml for local version 10. It saves the reply to
     * mSavePath/updateinfo.xml, parses it into mUpdateInfo, records the remote version and tip,
     * and starts downloadPatch when the remote version is newer, or downloadServerlist otherwise.
     */
    private  class downloadUpdateInfo extends Thread
    {    	
	    public void run()
	    {
	    	Log.d("downloadUpdateInfo", "run...");
    		UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadUpdateInfoRun");
    		for(int i=0; i<MAX_UPDATEINFO_URL; i++)
			{
				String keyName = "UpdateInfoURL"+i;
				mCurrentState = DOWNLOAD_UPDATE;
				mUpdateInfoProgress = 0;
				if(!mLocalInfo.containsKey(keyName))
				{
					Log.e("downloadUpdateInfo", "DOWNLOAD_UPDATE_FAILED");
					mCurrentState = DOWNLOAD_UPDATE_FAILED;
					Log.e("downloadUpdateInfo", "NO info " + i  + "th and cot");
					continue;
				}
				Log.d("downloadUpdateInfo", "try Updateinfo " + keyName);
				try{
					// The local version is part of the request path, so each mirror answers with
					// the descriptor that applies to that version.
					HttpURLConnection conn = (HttpURLConnection) (new URL(mLocalInfo.get(keyName)+ "/" + mLocalInfo.get("version")+"/updateinfo.xml")).openConnection();						
					HttpURLConnection.setFollowRedirects(true);
		            conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(10 * 1000);
					conn.connect();
					int length = conn.getContentLength();
					if(conn.getContentType() != null)
					{
						int count = 0;
						byte buf[] = new byte[1024];

						File updateFile = new File(mSavePath, "updateinfo.xml");
						
						// The stream is opened before reading, so the previous updateinfo.xml is
						// truncated even if this download then fails.
						FileOutputStream fos = new FileOutputStream(updateFile);
						InputStream is = conn.getInputStream();					
						int numread;
						while (true) {
							numread = is.read(buf);
							if (numread <= 0) {
								break;
							}
							count += numread;
							mUpdateInfoProgress = (int) (((float) count / length) * 100);
							Log.d("downloadUpdateInfo", "DOWNLOAD_UPDATE" + mUpdateInfoProgress);
							fos.write(buf, 0, numread);
						}
												
						conn.disconnect();
						fos.close();
						is.close();
	
						Log.d("downloadUpdateInfo", "DOWNLOAD_UPDATE_FINISH");
						mCurrentState = DOWNLOAD_UPDATE_FINISH;
						mUpdateInfoProgress = 100;
						
						String filepath =  mSavePath + "/updateinfo.xml";
						
						File file = new File(filepath);
						// 是否存在更新文件
						if (file.exists()) {
							try {
								InputStream inStream = new BufferedInputStream(new FileInputStream(file));
								ParseXmlService service = new ParseXmlService();
								// Empty table and entry names make ParseXmlService parse the
								// descriptor without choosing a sub-entry.
								mUpdateInfo = service.parseXml(inStream, "", "");
								
								inStream.close();
							} catch (Exception e) {
								Log.d("downloadUpdateInfo", "Exception");
								mCurrentState = DOWNLOAD_UPDATE_FAILED;
								// A file that cannot be parsed counts as a failed mirror and the
								// next slot is tried.
								continue;
							}
						}
							
						
						// A null result ends the mirror loop; the code after it then falls back to
						// the server list.
						if(mUpdateInfo==null)
						{
							mCurrentState = DOWNLOAD_UPDATE_FAILED;
							break;
						}
						else
						{
							int localver = Integer.valueOf(mLocalInfo.get("version"));
							int updatever = Integer.valueOf(mUpdateInfo.get("version"));
							m_nUpdateVersion = updatever;
							if(mUpdateInfo.containsKey("tip"))
								UpdateTip = mUpdateInfo.get("tip");
							else
								UpdateTip = "";
							// Numeric comparison, e.g. local 10 against remote 11 starts the patch
							// download, while 10 against 10 goes straight to the server list.
							if(updatever>localver)
							{
								new downloadPatch().start();
							}
							else
							{
						    	new downloadServerlist().start();
							}
							// Returning here skips the fallback below, since a next step has just
							// been started.
							return;
						}								
					}
				}catch(MalformedURLException e) {  
		            Log.e("downloadUpdateInfo", "MalformedURLException");
		        }catch(FileNotFoundException e){
		        	Log.e("downloadUpdateInfo", "FileNotFoundException");
		        }catch(IOException e){
		        	Log.e("downloadUpdateInfo", "IOException");
		        }catch(Exception e) {  
		            Log.e("downloadUpdateInfo", e.getMessage());
		            mCurrentState = DOWNLOAD_UPDATE_FAILED;
		        }
			}

    		// Reached when no mirror gave usable update info; the flow continues to the server
    		// list instead of stopping.
    		if(mCurrentState!=DOWNLOAD_UPDATE_FINISH)
    		{
    			new downloadServerlist().start();
    		}
    	}
    }

    
    /**
     * Worker thread that copies the bundled raw "data" resource to mSavePath/data.zip, extracts it
     * into mSavePath, deletes the zip and runs checkUpdate again. On a zip or I/O error it clears
     * bUpdateState and returns before the delete, which leaves data.zip for the next checkUpdate
     * to retry.
     */
    private  class unZipRaw extends Thread
    {
    	public void run()
    	{
    		Log.d("unZipRaw", "run...");
			mCurrentState = UNZIPPING;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "unZipRawRun");
			
			InputStream ins = mContext.getResources()
        			.openRawResource(mContext.getResources().getIdentifier("data", "raw", mContext.getPackageName()));
			
            String filepath =  mSavePath + "/data.zip";
            File file = new File(filepath);
            // A stale copy from an interrupted run is removed before writing a fresh one.
            if(file.exists())
            	file.delete();
            try {
                FileOutputStream os = new FileOutputStream(file);
                int bytesRead = 0;
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read reports end of stream.
                while((bytesRead = ins.read(buffer)) > 0)
                {
                	os.write(buffer, 0, bytesRead);
                }
                os.close();
                ins.close();
                
                
                ZipUtils.unZipFile(file, mSavePath + "/");
            } catch (ZipException e) {
            	bUpdateState = false;
            	Log.e("unZipRaw", "ZipException");
            	return;
            } catch (IOException e) {
            	bUpdateState = false;
            	Log.e("unZipRaw", "IOException");
            	return;
            }
            // Deleted only after a successful extraction; checkUpdate reads a present data.zip as
            // an unpack that did not finish.
            file.delete();
                        
            Log.d("unZipPatch", "UNZIP_FINISH");
			mCurrentState = UNZIP_FINISH;
            // Runs on this worker thread; checkUpdate now reads the freshly extracted
            // localinfo.xml and unpacks again only if the bundled version is still higher.
            checkUpdate();
    	}
    }
    
    /**
     * Worker thread that extracts a downloaded patch archive into mSavePath, guarded by the
     * PatchName preference. The marker is written before extraction and removed after it ends, so
     * an interrupted unzip is redone by the next checkUpdate. After success it runs checkUpdate
     * again so several patches can follow each other, e.g. 10 to 11 and then 11 to 12.
     */
    private  class unZipPatch extends Thread
    {
    	public void run()
    	{
    		Log.d("unZipPatch", "run...");
			mCurrentState = UNZIPPING;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "unZipPatchRun");
			
			//优先读原子变量，再回退到最近版本
			String patchName = prefs.getString("PatchName", "");
			// On the resume path from checkUpdate the marker is non-empty, so mUpdateInfo, which
			// may not be loaded yet, is read only when no marker is stored.
			if(patchName.isEmpty())
				patchName =  mUpdateInfo.get("PatchName");
			String filepath =  mContext.getExternalFilesDir(null).getPath() + "/" + patchName;
			File file = new File(filepath);
			// DownloadManager saves patches in the external files root and the HTTP path saves
			// them in mSavePath, so both places are checked in that order.
			if(!file.exists())
				file = new File(mSavePath, patchName);
			
			// 是否存在更新文件
			if(file.exists())
			{
	            try {
	            	// commit writes the marker synchronously, so it is on disk before extraction
	            	// changes any files.
	            	prefs.edit().putString("PatchName", patchName).commit();
	            	Log.d("unZipPatch", "Unzip from" + file + " to " + mSavePath);
	            	ZipUtils.unZipFile(file, mSavePath + "/");
	            } catch (ZipException e) {
	            	
	            	bUpdateState = false;            	
	            	Log.e("unZipPatch", "ZipException" + e.getMessage());
	            	// A broken archive clears the marker so the next checkUpdate does not keep
	            	// retrying it.
	            	prefs.edit().remove("PatchName").commit();
	            	return;
	            } catch (IOException e) {
	            	bUpdateState = false;
	            	Log.e("unZipPatch", "IOException:" + e);
	            	prefs.edit().remove("PatchName").commit();
	            	return;
	            }

	            
				Log.d("unZipPatch", "UNZIP_FINISH");
				mCurrentState = UNZIP_FINISH;
				
				//完整执行完一次解压缩流程，清楚原子变量记录的“PatchName”
				prefs.edit().remove("PatchName").commit();
				//递归看是否还有补丁需要诶下载
				checkUpdate();
			}
			else
    		{
	    		// Without a patch file there is nothing to resume; the marker is dropped and the
	    		// flow moves on to the server list.
	    		prefs.edit().remove("PatchName").commit();
	    		new downloadServerlist().start();
    		}	
    	}
    }
    
    /**
     * Worker thread that extracts a patch fetched by downloadPatchByHttp from mSavePath, using the
     * same PatchName marker around the extraction and then running checkUpdate. If the file is
     * missing it goes straight to the server list and leaves the preferences untouched.
     */
    private  class unZipPatchHttp extends Thread
    {
    	public void run()
    	{
    		Log.d("unZipPatch", "run...");
			mCurrentState = UNZIPPING;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "unZipPatchRun");
			
			String patchName =  mUpdateInfo.get("PatchName");
			String filepath =  mSavePath + "/" + patchName;
			File file = new File(filepath);
			
			// 是否存在更新文件
			if(file.exists())
			{
	            try {
	            	// The marker lets checkUpdate resume this extraction too, through unZipPatch,
	            	// if the process stops partway.
	            	prefs.edit().putString("PatchName", patchName).commit();
	            	ZipUtils.unZipFile(file, mSavePath + "/");
	            } catch (ZipException e) {
	            	bUpdateState = false;
	            	Log.e("unZipPatch", "ZipException");
	            	prefs.edit().remove("PatchName").commit();
	            	return;
	            } catch (IOException e) {
	            	bUpdateState = false;
	            	Log.e("unZipPatch", "IOException");
	            	prefs.edit().remove("PatchName").commit();
	            	return;
	            }
				
				Log.d("unZipPatch", "UNZIP_FINISH");
				mCurrentState = UNZIP_FINISH;
				
				prefs.edit().remove("PatchName").commit();
				checkUpdate();
			}
			else
    		{
	    		new downloadServerlist().start();
    		}	
    	}
    }
}
