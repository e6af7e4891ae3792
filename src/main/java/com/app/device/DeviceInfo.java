/*
 * Reads the device's Android ID and the mobile network operator code, using the context held by
 * AnalyticsClient, and pushes them into AnalyticsClient when the object is constructed. The
 * operator code is split into MCC and MNC, and the line-1 number is passed to setAdId.
 */
package com.app.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.app.analytics.AnalyticsClient;

public final class DeviceInfo {

	private String phoneNumber;

	private String mcc;

	private String mnc;

	public DeviceInfo() {
		
		Log.i("DeviceInfo","DeviceInfo()");
		
		TelephonyManager telephonyManager = (TelephonyManager) AnalyticsClient.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telephonyManager.getNetworkOperator();
		
		//get device id
		String deviceId = Settings.Secure.getString(AnalyticsClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		AnalyticsClient.setDeviceId(deviceId);
		
		// An operator string such as "310260" splits into MCC "310" and MNC "260". When it is
		// empty, MCC, MNC and phone number are all reported as empty strings instead.
		if(!networkOperator.isEmpty()){
			
			//plmn MCC
			mcc = networkOperator.substring(0, 3);
			AnalyticsClient.setMcc(mcc);
			
			//plmn MNC
			mnc = networkOperator.substring(3);
			AnalyticsClient.setMnc(mnc);
			
			//msisdn
			phoneNumber = telephonyManager.getLine1Number();
			AnalyticsClient.setAdId(phoneNumber);
		}else{
			mcc="";
			AnalyticsClient.setMcc(mcc);
			mnc="";
			AnalyticsClient.setMnc(mnc);
			phoneNumber="";
			AnalyticsClient.setAdId(phoneNumber);
		}
	}

}
