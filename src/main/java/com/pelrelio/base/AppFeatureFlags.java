/*
 * Chooses a text asset by the device language, runs its text through DateFormats.process and
 * returns it, and holds a set of fixed on/off answers. loadCloudConfig reads the locale from the
 * given context's configuration. The flag methods ignore any argument and return constants, so
 * changing a flag means editing its return value.
 */
package com.pelrelio.base;

import android.content.Context;

import com.pelrelio.myutil.DateFormats;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AppFeatureFlags {


    /**
     * Only the Chinese language code selects cloudmanul.txt; Japanese, Russian and every other
     * language open cloudmanul-en.txt. A missing or unreadable asset surfaces as a
     * RuntimeException wrapping the IOException, never as a null return.
     */
    public static String loadCloudConfig(Context application) {
        String type = application.getResources().getConfiguration().locale.getLanguage();
        try{
            InputStream ins;
            if(type.equals(Locale.CHINA.getLanguage())){
                ins = application.getAssets().open("cloudmanul.txt");
            }else if(type.equals(Locale.JAPAN.getLanguage())){
                ins = application.getAssets().open("cloudmanul-en.txt");
            }else  if(type.equals("ru")){
                ins = application.getAssets().open("cloudmanul-en.txt");
            }else{
                ins = application.getAssets().open("cloudmanul-en.txt");
            }
            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8 before DateFormats.process sees it.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            String res = new String(buffer, "utf-8");
            res = DateFormats.process(application,res);
            return res ;
        }catch (IOException e){
            throw new RuntimeException(e);
        }

    }

    public static boolean isFeatureOnForContext(Context application){
        return false ;
    }

    public static boolean isFeatureOn(){
            return true ;
    }

    public static boolean isOptionalFeatureOnForContext(Context application){
        return false ;
    }

    public static boolean isOptionalFeatureOn(){
        boolean result = false ;
        return result ;
    }

    public static boolean isFeatureTwoOn(){
        boolean result = true ;
        return result ;
    }

    public static boolean isFeatureThreeOn(){
        boolean result = true ;
        return result ;
    }

    public static boolean isFeatureFourOn(){
        boolean result = false ;
        return result ;
    }

    public static boolean isFeatureFiveOn(){
        boolean result = true ;
        return result ;
    }

}
