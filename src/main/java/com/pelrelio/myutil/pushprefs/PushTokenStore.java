/*
 * Stores a push login flag and three push tokens through PrefsHelper under fixed keys. Each
 * OrDefault getter replaces an empty or null token with a placeholder: "xgToken" for the XG key,
 * "androidErrorToken" for the GCM and BD keys. hasXgToken treats that XG placeholder as absent, so
 * a placeholder read by getXgTokenOrDefault and saved back with saveXgToken still counts as no
 * token.
 */
package com.pelrelio.myutil.pushprefs;

import android.content.Context;
import android.text.TextUtils;

import r7.PrefsHelper;

/**
 * 在SharedPreferences保存push token
 */

public class PushTokenStore {
    public static void markLoggedIn(Context context){
        PrefsHelper.putBoolean(context,"SP_KEY_PUSH_IS_LOGIN",true);
    }

    public static void markLoggedOut(Context context){
        PrefsHelper.putBoolean(context,"SP_KEY_PUSH_IS_LOGIN",false);
    }

    public static boolean isLoggedIn(Context context){
        return PrefsHelper.getBoolean(context,"SP_KEY_PUSH_IS_LOGIN");
    }

    public static boolean hasXgToken(Context context){
        String token = PrefsHelper.getString(context,"SP_KEY_PUSH_XG_TOKEN");
        // TextUtils.isEmpty is true for both null and "", so an unset key counts as missing.
        if(TextUtils.isEmpty(token))
            return false;
        // Rejects the placeholder that getXgTokenOrDefault returns, so a stored placeholder counts
        // as no token.
        if("xgToken".equals(token))
            return false;
        return true;
    }

    public static void saveXgToken(Context context,String token){
        PrefsHelper.putString(context,"SP_KEY_PUSH_XG_TOKEN",token);
    }


    /**
     * 可能不存在，未初始化之类的
     * @param context
     * @return
     */
    private static String readXgToken(Context context){
        return PrefsHelper.getString(context,"SP_KEY_PUSH_XG_TOKEN");
    }

    public static String getXgTokenOrDefault(Context context){
        String token = readXgToken(context);
        // Callers of this getter never receive null or "".
        return TextUtils.isEmpty(token)?"xgToken":token;
    }

    public static void saveGcmToken(Context context,String token){
        PrefsHelper.putString(context,"SP_KEY_PUSH_GCM_TOKEN",token);
    }

    private static String readGcmToken(Context context){
        return PrefsHelper.getString(context,"SP_KEY_PUSH_GCM_TOKEN");
    }

    public static String getGcmTokenOrDefault(Context context){
        String token = readGcmToken(context);
        // GCM and BD share the same placeholder, so the returned string alone does not show which
        // token was missing.
        return TextUtils.isEmpty(token)?"androidErrorToken":token;
    }

    private static String readBdToken(Context context){
        return PrefsHelper.getString(context,"SP_KEY_PUSH_BD_TOKEN");
    }

    public static String getBdTokenOrDefault(Context context){
        String token = readBdToken(context);
        return TextUtils.isEmpty(token)?"androidErrorToken":token;
    }

}
