/*
 * Connects a Cocos2d-x Lua game to the Facebook SDK. It covers login and logout, Graph requests
 * for the user and friends, link and photo sharing, game requests and invites, and Audience
 * Network interstitial and rewarded video ads. Each static entry point called from Lua stores its
 * handler index in the shared static luaCallBack and posts the SDK work to the UI thread through
 * sInstance, which the constructor sets, so the constructor must run before them. Results come
 * back through callbacks registered on one CallbackManager, which needs onActivityResult
 * forwarded. They are then passed to Lua on the GL thread by runNativeCallback.
 */
package com.evvelio.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookUtil {
	/**
	 * Lua handler index for the latest request. Every static entry point overwrites it, and every
	 * SDK callback reads it only when its result arrives, so a result goes to whichever handler
	 * was stored last.
	 */
	private static int luaCallBack;
	/**
	 * The handler that last got a result. A handler may get several (an interstitial's events), so
	 * it is released only once a result goes to another handler.
	 */
	private static int lastLuaCallBack;
	/**
	 * Set by the constructor. The static entry points dereference it, so the constructor must have
	 * run first.
	 */
	private static FaceBookUtil sInstance;
	private Activity mActivity;
	
	/**
	 * Publish permission that the share methods request when the share dialog cannot show and the
	 * current token lacks it.
	 */
	private static final String PERMISSION = "publish_actions";
	 
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PICTURE = "picture";
	private static final String FIELDS = "fields";
	/**
	 * Evaluates to "id,name,picture" and is sent as the fields parameter of both the me request
	 * and the friends request.
	 */
	private static final String REQUEST_FIELDS = TextUtils.join(",", new String[] {ID, NAME, PICTURE});

	/**
	 * Shared by the login, share dialog and game request dialog callbacks. None of them fire
	 * unless onActivityResult forwards the activity's results here.
	 */
	private CallbackManager mCallbackManager;
	private ShareDialog mShareDialog;
	private GameRequestDialog mRequestDialog;

	/**
	 * Graph object from the last me request, or null when there was no token.
	 */
	private JSONObject user;

	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedVideoAd;
	
	/**
	 * Built with the looper of the thread that runs the constructor; showAdWithDelay posts to it.
	 */
	private Handler mHandler = new Handler();
	
	private static final String TAG = "facebook";
	
	 /**
	  * Initialises Audience Network and registers all three SDK callbacks once, so later dialogs
	  * and logins report through luaCallBack.
	  */
	 public FaceBookUtil(Activity activity){
		 mActivity = activity;
		 sInstance = this;
		 AudienceNetworkAds.initialize(mActivity);
		 mCallbackManager = CallbackManager.Factory.create();
		 LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() 
	     {
	         @Override
	         public void onSuccess(LoginResult loginResult)
	         {
	              // A login does not report a flag. facebookUser keeps the same handler and
	              // fetches the profile, so Lua gets the user JSON, or "-1" on cancel or error.
	              facebookUser(luaCallBack);
	         }

	         @Override
	         public void onCancel()
	         {
	        	 runNativeCallback(luaCallBack,"-1");
	         }

	         @Override
	         public void onError(FacebookException exception)
	         {
	        	 runNativeCallback(luaCallBack,"-1");
	         }
	       });
		 
		 // Share dialog results go to Lua as "1" on success and "-1" on error or cancel.
		 mShareDialog = new ShareDialog(activity);
		 mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
	            @Override
	            public void onSuccess(Sharer.Result result) {
	            	 runNativeCallback(luaCallBack,"1");
	            }

	            @Override
	            public void onError(FacebookException error) {
	           	 runNativeCallback(luaCallBack,"-1");
	            }

	            @Override
	            public void onCancel() {
	            	 runNativeCallback(luaCallBack,"-1");
	            }
	        });
		 
		 mRequestDialog = new GameRequestDialog(activity);
		 mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
	            @Override
	            public void onSuccess(GameRequestDialog.Result result) {
	            	 // On success Lua gets the recipient ids as JSON array text, e.g. ids 111 and
	            	 // 222 give ["111","222"].
	            	 List<String> list = result.getRequestRecipients();
	          
	            	 Log.d(TAG, "Game Request Size: " + list.size());
	            	 for (int j = 0; j < list.size(); j++)
	            	 {
	            		 Log.d(TAG, "Game Request Result: " + list.get(j));
	                 }
	            	 runNativeCallback(luaCallBack,new JSONArray(list).toString());
	            }

	            @Override
	            public void onError(FacebookException error) {
	            	 runNativeCallback(luaCallBack,"-1");
	            }

	            @Override
	            public void onCancel() {
	            	 runNativeCallback(luaCallBack,"-1");
	            }
	        });
	 }

	 //登陆
	 public static void login(int cbFun)  
	 {
		 // The handler is stored before posting because the UI-thread runnable and the later SDK
		 // callback both read the shared field.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                sInstance.loginFb();
	            }
	        });
	 }
	 
	 //注销
	 public static void logout(int cbFun)
	 {
		 // loginOutFb reports "1" right away, since logging out needs no round trip.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                sInstance.loginOutFb();
	            }
	        });
	 }
	 
	//获取登陆用户名
	 public static void facebookUser(int cbFun)
	 {
		 // Called from Lua and also from the login success callback, which passes the handler
		 // already stored.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                sInstance.getUserInfo();
	            }
	        });
	}
	 
	//好友数据
	         public static void facebookFriends(int cbFun) 
	        {
			 // Lua gets the friends as JSON array text on success; a request error is only logged.
			 luaCallBack = cbFun;
			 sInstance.mActivity.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                sInstance.getMyFriends();
	            }
	        });
	}
	 
	//邀请好友
	        public static void inviteFriends(int cbFun, final String strAppLinkUrl, final String strImageUrl)
	        {
			Log.d(TAG, strAppLinkUrl+" |||| "+strImageUrl);
			// The invite dialog shown by inviteFbFriends has no callback registered, so this
			// handler gets no reply from that path.
			luaCallBack = cbFun;
			 sInstance.mActivity.runOnUiThread(new Runnable() 
	          {
	              @Override
	              public void run()
	              {
	                  sInstance.inviteFbFriends(strAppLinkUrl, strImageUrl);
	              }
	          });
	}
	 
	 
	    public static void sendInvitableFriends(String user_ids, String name, String title, int cbFun)
	    {
			// The reply comes from the game request dialog callback: recipient ids on success,
			// "-1" otherwise.
			luaCallBack = cbFun;
			sInstance.mActivity.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                sInstance.sendInvite(user_ids, name, title);
	            }
	        });
	    }
		 
		 
	 
	//好友邀请
	public static void sendshowInviteView(String name, String title, int cbFun)
	 { 
		 // The reply comes from the game request dialog callback, as for sendInvitableFriends.
		 luaCallBack = cbFun;
		 Log.d(TAG,"test callback is run"+luaCallBack);
		 sInstance.mActivity.runOnUiThread(new Runnable() 
         {
             @Override
             public void run()
             {
                 sInstance.showInviteView(name, title);
             }
         });
	 }
	
	//分享图片
	 public static void sharePic(int cbFun, String showImgPath)  
	 {
		 // The reply is "1" or "-1" from the share dialog or ShareApi callback, or comes through
		 // the login callback when publish permission must be requested.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                sInstance.sharePicToFb(showImgPath);
            }
        });
	 }
	 
	 //分享消息
	 public static void shareMsgToFB(String title, String desc, String linkUrl, String imageUrl, int cbFun)
	 {
		// The static overload takes the handler last and forwards to the four-argument instance
		// method of the same name.
		luaCallBack = cbFun;

		 sInstance.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                sInstance.shareMsgToFB(title, desc, linkUrl, imageUrl);
            }
        });
	 }

	//送金币
	 public static void sendCoin(int cbFun, String user_ids, String nums, String name, String title)
	 {
		 // The reply comes from the game request dialog callback with the recipient ids.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                sInstance.sendCoinToFB(user_ids, nums, name, title);
            }
        });
	 }
	 
	//token
	 public static String queryCurAccessToken()  
	 {
		 // No one logged in: an empty token.
		 AccessToken accessToken = AccessToken.getCurrentAccessToken();
		 return accessToken != null ? accessToken.getToken() : "";
	 }

	//要金币
	 public static void askForCoin(int cbFun, String strUserIds) 
	 {
		 // strUserIds is expected as JSON array text; askForCoinToFb parses it.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                sInstance.askForCoinToFb(strUserIds);
            }
        });
	 }

    /**
     * Opens a chooser for an email with the given address, subject and body. luaCallBack is not
     * touched and Lua gets no reply.
     */
    public static void sendMail(final String sendto,final String title,final String msg){
        sInstance.mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/html");
                intent.setData(Uri.parse("mailto:"+ sendto));
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                sInstance.mActivity.startActivity(Intent.createChooser(intent, "Chooser"));
            }
        });

    }


	 public void loginFb() 
	 {
		 // Requests read permissions only. The outcome arrives through the login callback
		 // registered in the constructor.
		 LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
	 }
	 
	//注销
	 public void loginOutFb()
	 {
		 LoginManager.getInstance().logOut();
		 runNativeCallback(luaCallBack,"1");
	 }
	 
	  /**
	   * Without a current token, user is cleared and Lua gets no reply.
	   */
	  public void getUserInfo()
	     {
	         AccessToken accessToken = AccessToken.getCurrentAccessToken();
	         if (accessToken != null)
	         {
	             GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
                 {

					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						user = object;
						 // A failed request gives no object: Lua gets "-1", as for a failed login.
						 runNativeCallback(luaCallBack,object != null ? object.toString() : "-1");
					}
                 	
                 });

	             Bundle parameters = new Bundle();
	             parameters.putString(FIELDS, REQUEST_FIELDS);
	             request.setParameters(parameters);
	             Log.d(TAG, "Game Request Result111111111: " + parameters);
				 // Runs the single request asynchronously; the reply is sent from onCompleted
				 // above.
				 GraphRequest.executeBatchAsync(request);

			 }
	         else
	         {
	             user = null;
	         }
	     }

	//好友数据
	 public void getMyFriends()  
	 {
	        // Asks for the same id, name and picture fields as the me request.
	        GraphRequest request = GraphRequest.newMyFriendsRequest(
	                AccessToken.getCurrentAccessToken(),
	                new GraphRequest.GraphJSONArrayCallback()
	        {
				@Override
				public void onCompleted(JSONArray objects, GraphResponse response) {
					FacebookRequestError error = response.getError();
					Log.d(TAG,String.valueOf(objects));
					if (error != null) {
					    Log.d(TAG,error.toString());
					}
					else if (response != null)
					{
						try {
							runNativeCallback(luaCallBack,objects.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				
	        });

	        Bundle parameters = new Bundle();
	        parameters.putString(FIELDS, REQUEST_FIELDS);
	        request.setParameters(parameters);
			Log.d(TAG,request.getVersion());
	        request.executeAsync();

	 }

	//好友邀请
	 public void inviteFbFriends(String strAppLinkUrl, String strImageUrl)
	 {
		 // When the invite dialog cannot show, nothing is displayed and nothing is sent to Lua.
		 if (AppInviteDialog.canShow())
	    	{
				    AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(strAppLinkUrl).setPreviewImageUrl(strImageUrl).build();
				    AppInviteDialog.show(sInstance.mActivity, content);
	    	}
	 }
	 
	//分享图片
	 public void sharePicToFb(String showImgPath)
	 {
		 Bitmap image = BitmapFactory.decodeFile(showImgPath);

		 SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
		 SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
	     // Falls back in order: the share dialog, then a direct ShareApi post if the token already
	     // holds publish_actions, else a publish permission login. In that last case Lua hears
	     // only from the login callback, i.e. the user JSON or "-1".
	     boolean canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
	    
	     if (canPresentShareDialogWithPhotos)
		 {
			 mShareDialog.show(sharePhotoContent);
	     }
		 else if (hasPermission(PERMISSION))
	     {
			  ShareApi.share(sharePhotoContent, new FacebookCallback<Sharer.Result>() {
		            @Override
		            public void onSuccess(Sharer.Result result) {
		            	 runNativeCallback(luaCallBack,"1");
		            }

		            @Override
		            public void onError(FacebookException error) {
		           	 runNativeCallback(luaCallBack,"-1");
		            }

		            @Override
		            public void onCancel() {
		            	 runNativeCallback(luaCallBack,"-1");
		            }
		        });
	     }
		 else
		 {
	            LoginManager.getInstance().logInWithPublishPermissions(
	            		mActivity,
	                    Arrays.asList(PERMISSION));
	     }
	 }

	//分享消息
	 public void shareMsgToFB(String title, String desc, String linkUrl, String imageUrl)
	 {
		 // Builds the link content with title, description, link and image, then uses the same
		 // three-way fallback as sharePicToFb.
		 ShareLinkContent linkContent = new ShareLinkContent.Builder()
				 .setContentTitle(title)
				 .setContentDescription(desc)
				 .setContentUrl(Uri.parse(linkUrl))
				 .setImageUrl(Uri.parse(imageUrl))

	             .build();
	     
		 if (ShareDialog.canShow(ShareLinkContent.class))
		 {
			 mShareDialog.show(linkContent);
	     }
		 else if (hasPermission(PERMISSION))
		 {
			 ShareApi.share(linkContent, new FacebookCallback<Sharer.Result>() {
		            @Override
		            public void onSuccess(Sharer.Result result) {
		            	 runNativeCallback(luaCallBack,"1");
		            }

		            @Override
		            public void onError(FacebookException error) {
		           	 runNativeCallback(luaCallBack,"-1");
		            }

		            @Override
		            public void onCancel() {
		            	 runNativeCallback(luaCallBack,"-1");
		            }
		        });
			}
		 else
		 {
	            LoginManager.getInstance().logInWithPublishPermissions(mActivity,Arrays.asList(PERMISSION));
	     }
	 }

	//送币
	 public void sendCoinToFB(String user_ids, String nums, String name, String title)  
	 {
		 
		 // user_ids goes to setTo as one string. The reply comes from the game request dialog
		 // callback.
		 GameRequestContent content = new GameRequestContent.Builder()
	        .setTitle(title)
	        .setMessage(name)
	        .setTo(user_ids)
	        .build();
		
		 mRequestDialog.show(content);
	 }
	 
	  public  void sendInvite(String user_ids, String name, String title)
	    {
			Log.d(TAG,user_ids);
	        // Builds the same kind of request as sendCoinToFB, aimed at user_ids.
	        GameRequestContent content = new GameRequestContent.Builder()
	        .setTitle(title)
	        .setMessage(name)
	        .setTo(user_ids)
	        .build();
			
			 mRequestDialog.show(content);
	    }

	 private void showInviteView(String name, String title) 
	 {
		 // APP_NON_USERS limits the dialog's friend picker to friends who do not use the app.
		 GameRequestContent content = new GameRequestContent.Builder()
	        .setMessage(name)
	        .setFilters(GameRequestContent.Filters.APP_NON_USERS)
	        .setTitle(title)
	        .build();
		
		 mRequestDialog.show(content);
	 }

	//请求送币
	 public void askForCoinToFb(String strUserIds)
	 {
		 // Parsing and then serialising again normalises the text, e.g. [ "1" , "2" ] becomes
		 // ["1","2"] before it is passed to setTo.
		 JSONArray jUserIds = null;
		 try {
			 jUserIds = new JSONArray(strUserIds);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }

		 // ActionType.TURN marks the request as a turn action with a fixed message.
		 GameRequestContent content = new GameRequestContent.Builder()
	        .setMessage("ask you for coin ")
	        .setTo(jUserIds.toString())
	        .setActionType(GameRequestContent.ActionType.TURN)
	        .build();
		
		 mRequestDialog.show(content);
	 }

	 
	  /**
	   * False when no one is logged in; otherwise checks the current token's granted permissions.
	   */
	  private boolean hasPermission(String strPermission)
	     {
	         AccessToken accessToken = AccessToken.getCurrentAccessToken();
	         return  (accessToken != null && accessToken.getPermissions().contains(strPermission));
	     }

	    /**
	     * Any current token counts as logged in.
	     */
	    public static boolean isLogin()
	     {

	    	 AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    	 Log.d(TAG, "isLogin()................ :"+accessToken);
	    	 return  (accessToken != null);
	     }

	/**
	 * Queues the delivery onto the GL thread so Lua runs on its own thread. For results for
	 * handlers 5, 5 and then 7, both 5s call handler 5 with nothing released; the 7 releases 5 and
	 * becomes the last handler.
	 */
	public static void runNativeCallback(final int cbIndex, final String params)
	{
		Log.d(TAG,"is run :"+cbIndex);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
		    @Override
		    public void run()
		    {
		        // Calls the global Lua functions with these names, passing the index as text and
		        // then the result.
		        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("g_luaCallbackFunIndex",""+cbIndex);
		        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("g_luaCallbackfun",params);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("g_luaCallbackfun",params);
				Log.d(TAG,params);
				// The handler called here is the one registered when the result came.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbIndex,params);
				if (cbIndex != lastLuaCallBack)
				{
					Cocos2dxLuaJavaBridge.releaseLuaFunction(lastLuaCallBack);
					lastLuaCallBack = cbIndex;
				}
		    }
		});
	}

	//回调
	 public void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 // The activity must forward its results here, or the login, share and game request
		 // callbacks never fire.
		 mCallbackManager.onActivityResult(requestCode, resultCode, data);
	 }
	
	//请求信息
	 public void goTest()  
	 {
		 // Sends an async GET to the apprequests path shown, using the current token. The callback
		 // ignores the response, so nothing reaches Lua.
		 GraphRequest request = new GraphRequest(
			 	    AccessToken.getCurrentAccessToken(),
			 	    "/{user-id}/apprequests",
			 	    null,
			 	    HttpMethod.GET,
			 	    new GraphRequest.Callback() {
			 	        public void onCompleted(GraphResponse response) {
			 	 
			 	        }
			 	    }
			 	);
			
			// 调用异步接口
			request.executeAsync();
	 }


	//创建广告
	 public static void onCreateInterstitialAd(String strAdID, int cbFun)
	 {
		 // Stores the handler that will receive every event of this interstitial.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
		 {
			 @Override
			 public void run()
			 {
				 sInstance.onCreateInterstitialAd(strAdID);
			 }
		 });
	 }
	 
	 public void onCreateInterstitialAd(String strAdID)
	 {
		 Log.d(TAG, "Interstitial ad.");
		 // Each call destroys and replaces the previous interstitial in the field. Codes sent to
		 // Lua: "node 1" loaded, "node 3" clicked, "node 4" impression, "node 5" displayed, "node 6"
		 // dismissed. Load errors are only logged.
		 if (interstitialAd != null)
		 {
			 interstitialAd.destroy();
		 }
		 interstitialAd = new InterstitialAd(mActivity, strAdID);
		 interstitialAd.setAdListener(new InterstitialAdListener() 
		 {
			 @Override
			 public void onInterstitialDisplayed(Ad ad)
			 {
				 Log.d(TAG, "Interstitial ad displayed.");
				 runNativeCallback(luaCallBack,"node 5");
			 }

			 @Override
			 public void onInterstitialDismissed(Ad ad)
			 {
				 Log.d(TAG, "Interstitial ad dismissed.");
				 runNativeCallback(luaCallBack,"node 6");
			 }

			 @Override
			 public void onError(Ad ad, AdError adError)
			 {
				 Log.d(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
			 }

			 @Override
			 public void onAdLoaded(Ad ad)
			 {
				 Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
				 runNativeCallback(luaCallBack,"node 1");
				 // The ad is shown as soon as it loads, so Lua gets "node 1" and then "node 5"
				 // once it is displayed.
				 interstitialAd.show();
			 }

			 @Override
			 public void onAdClicked(Ad ad)
			 {
				 Log.d(TAG, "Interstitial ad clicked!");
				 runNativeCallback(luaCallBack,"node 3");
			 }

			 @Override
			 public void onLoggingImpression(Ad ad)
			 {
				 Log.d(TAG, "Interstitial ad impression logged!");
				 runNativeCallback(luaCallBack,"node 4");
			 }
		});
		 interstitialAd.loadAd();
	 }
	 
	 /**
	  * Waits 60 * 1000 = 60000 ms on mHandler, then shows the interstitial only if it exists, has
	  * loaded and is not invalidated.
	  */
	 private void showAdWithDelay()
	 {
		 /**
		 * Here we are posting a delayed runnable using the mHandler.postDelayed(...) call.
		 * When the delayed runnable runs we are showing an ad.
		 * */
		 mHandler.postDelayed(new Runnable()
		 {
			 @Override
			 public void run()
			 {
					 // Check if interstitialAd has been loaded successfully
					 if(interstitialAd == null || !interstitialAd.isAdLoaded())
					 {
						 return;
					 }
			
					 // Do not show the ad if it is already expired or invalidated
					 if(interstitialAd.isAdInvalidated())
					 {
						 return;
					 }
					 interstitialAd.show();
			 }
		}, 60 * 1000);
	 }

	 public static void onsendCreateVedioAd(String strAdID, int cbFun)
	 {
		 // Stores the handler that receives "1" once the rewarded video loads.
		 luaCallBack = cbFun;
		 sInstance.mActivity.runOnUiThread(new Runnable()
		 {
			 @Override
			 public void run()
			 {
				 sInstance.onCreateVideoAd(strAdID);
			 }
		 });
	 }
	 
	 /**
	  * The loaded video is shown at once, and Lua gets "1" right after show is called. Load
	  * errors, clicks, completion and closing are only logged, so Lua is told nothing more.
	  */
	 public void onCreateVideoAd(String strAdID)
	 {
		 rewardedVideoAd = new RewardedVideoAd(mActivity, strAdID);
		 rewardedVideoAd.setAdListener(new RewardedVideoAdListener()
		 {
			 @Override
			 public void onError(Ad ad, AdError error) 
			 {
				  Log.d(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
			 }

			 @Override
			 public void onAdLoaded(Ad ad)
			 {
				 Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
				 rewardedVideoAd.show();
				 runNativeCallback(luaCallBack,"1");
			 }

			 @Override
			 public void onAdClicked(Ad ad)
			 {
				 Log.d(TAG, "Rewarded video ad clicked!");
			 }

			 @Override
			 public void onLoggingImpression(Ad ad)
			 {
				 Log.d(TAG, "Rewarded video ad impression logged!");
			 }

			 @Override
			 public void onRewardedVideoCompleted()
			 {
				 Log.d(TAG, "Rewarded video completed!");
			 }

			 @Override
			 public void onRewardedVideoClosed()
			 {
				 Log.d(TAG, "Rewarded video ad closed!");
			 }
		 });
		 rewardedVideoAd.loadAd();
	 }

	 public void onDestroy()
	 {
		 // Both ads are released here. The interstitial's field is nulled so the delayed show
		 // check skips it.
		 if (interstitialAd != null)
		 {
			 interstitialAd.destroy();
		 }
		 interstitialAd = null;
		 if (rewardedVideoAd != null)
		 {
			 rewardedVideoAd.destroy();
		 }
	 }
}
