/*
 * Reports app and game events to AppsFlyer through static methods. onEvent handles events relayed
 * by SDK_Helper: onCreateApp initialises and starts tracking with the configured app ID, and
 * onCreate sends deep-link data for SDK_Config's activity. The other methods turn game values such
 * as level, server or vip into event names and send them with the application context of
 * SDK_Config's current activity.
 */
package com.common.appsfluer;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.common.config.SDK_Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Android_AppsFluer {
    /**
     * For onCreateApp, params[0] must be the Application. Other events ignore params, and unknown
     * events do nothing. Exceptions are not caught here, so SDK_Helper logs them and moves on to
     * the next listener.
     */
    public static void onEvent(String event, Object[] params) throws Exception{
        if(event.equals("onCreateApp")){			
            Application app = (Application)params[0];
            // Conversion listener with empty callbacks; attribution data is not used
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

    		    @Override
    		    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                }
 
				@Override
                public void onInstallConversionFailure(String s) {
    		    }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {

                }

                @Override
                public void onAttributionFailure(String s) {

                }
			}; 
		    // The instance is initialised here, before startTracking is called on the next line.
		    AppsFlyerLib.getInstance().init(SDK_Config.getAppsFlyerID(), conversionListener, app.getApplicationContext());
		    AppsFlyerLib.getInstance().startTracking(app);
			Log.e("cocos", "int appsflyer ok");
			
        } else if(event.equals("onCreate")){
			AppsFlyerLib.getInstance().sendDeepLinkData(SDK_Config.getActivity());	
		}
    }
	
	

    public static void onPaySuccess(String orderId, String strPrice, String orderInfo) {
        Log.e("cocos", "trackEvent PURCHASE:" + strPrice + ", itemId=" + orderId);
        Map<String, Object> eventValue = new HashMap<String, Object>(); 
        // The price string becomes the revenue, so "4.99" gives 4.99f. A non-numeric price throws
        // NumberFormatException, which is not caught here, and then neither event is sent.
        eventValue.put("af_revenue", Float.parseFloat(strPrice)); 
        eventValue.put("af_content_type", "inapp"); 
        eventValue.put("af_content_id", orderId); 
        eventValue.put("af_currency", SDK_Config.getMoneyType());
        AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), "af_purchase", eventValue);
        
        HashMap eventValue2 = new HashMap(); 
        // A second event is named by the order ID itself and carries no values.
        AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), orderId, eventValue2);
        
    }
    public static void onLevelUp(String app_id, String ch_id, String uid, int level) 
    {
        Log.e("cocos", "trackEvent onLevelUp:" + level);
        HashMap eventValue = new HashMap(); 
        // For example, level 5 gives the event "level_5".
        String eventName = "level_" + level;
        AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), eventName, eventValue);
    }    

    public static void onCreateAccount(String app_id, String ch_id, String uid, String server) 
    {
        Log.e("cocos", "trackEvent onCreateAccount:" );
        HashMap eventValue = new HashMap(); 
        // For example, server "3" gives "create_character_3".
        String eventName = "create_character_"+server;
        AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), eventName, eventValue);
    }
    
    public static void onLoginAccount(String app_id, String ch_id, String uid) 
    {
        Log.e("cocos", "trackEvent onLoginAccount:" );
        HashMap eventValue = new HashMap(); 
        AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), "enterinstance", eventValue);
    }
    
    public static void onCustomEvent(String event, String info)    
    {
		try{
			// info must be valid JSON even for events that never read it. Malformed JSON only
			// prints a stack trace, and nothing is sent.
			JSONObject obj = new JSONObject(info);
			if(event.equals("ShowShop"))
            {
				HashMap eventValue = new HashMap(); 
				AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), "visit_shop", eventValue);
            }
            else if(event.equals("VipChange"))
            {
				// vip is read as a string and then parsed, so "3" gives "vip_3". A missing key
				// throws JSONException and is caught, but a non-numeric value throws
				// NumberFormatException, which the catch below does not handle.
				int iVip = Integer.parseInt(obj.getString("vip"));
				HashMap eventValue = new HashMap(); 
				String eventName = "vip_" + iVip;
				AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), eventName, eventValue);
            }
            else if(event.equals("LoginSDK"))
            {
				HashMap eventValue = new HashMap(); 
				// Any event name other than these three sends nothing.
				AppsFlyerLib.getInstance().trackEvent(SDK_Config.getActivity().getApplicationContext(), "login_complete", eventValue);
            }
		}
		catch(JSONException e){
			e.printStackTrace();
		}
    }
}
