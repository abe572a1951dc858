package com.common.custom;

/**
 * Exports of this game: public static void NAME(JSONObject data, JSONObject result), looked up by
 * SdkHelper.luaCallJava after CommonExport and Channel.
 */
public final class Export {
}
