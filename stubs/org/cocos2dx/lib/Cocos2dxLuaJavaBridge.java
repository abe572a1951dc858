// Stand-in for the Cocos2d-x Lua bridge: there is no Lua VM here, so each call is written to the
// log under this class's name, as "FUNCTION VALUE", for a run or a test to see what Lua would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaGlobalFunctionWithString(String function, String value) {
		Log.i("Cocos2dxLuaJavaBridge", function + " " + value);
		return 0;
	}
}
