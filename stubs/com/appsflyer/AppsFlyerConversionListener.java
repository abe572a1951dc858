// Stand-in for AppsFlyer's conversion listener (AppsFlyer 4.x is not served here).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String error);

	void onAppOpenAttribution(Map<String, String> conversionData);

	void onAttributionFailure(String error);
}
