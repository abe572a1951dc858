package com.common.custom;

/**
 * Exports of this game's channel: public static void NAME(JSONObject data, JSONObject result),
 * looked up by SdkHelper.luaCallJava after CommonExport.
 */
public final class Channel {
}
