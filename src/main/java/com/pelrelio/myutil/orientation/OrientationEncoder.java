/*
 * Turns an orientation reading and gyroscope rates into two scaled integer angles, or null when an
 * input array fails its length check or the device is not turning on both axes. encodeOrientation
 * wraps the azimuth, subtracts the converted gyroscope angles and clamps both results to [-90,
 * 90]. scaleAngles then shifts them into non-negative ranges and multiplies by 100.
 */
package com.pelrelio.myutil.orientation;

import com.pelrelio.myutil.ArrayChecks;

/**
 * 编码旋转角度
 */

public class OrientationEncoder {

    /**
     * @param orientation
     *      [0]若算出角度大于90，则减去360
     * @param gyroscope
     *      [0]为roll角，控制上下
     *      [1]为yaw角，控制左右
     */
    public static long[] encodeOrientation(float[] orientation, float[] gyroscope, float scale){
        if(!ArrayChecks.checkLength(orientation,2)){
            return null;
        }
        if(!ArrayChecks.checkLength(gyroscope,3)){
            return null;
        }
        float azimuth = orientation[0];                     //左右角度
        float pitch = orientation[1];                       //上下角度
        // Azimuths above 90 are wrapped to negatives: 300 becomes -60.
        if(azimuth>90){
            azimuth -= 360;
        }
        // Converts radians to degrees: 0.5 becomes about 28.6.
        float roll=(float)(gyroscope[0] * (180 / Math.PI));   //上下摇晃角度
        float yaw=(float)(gyroscope[1] * (180 / Math.PI));    //左右摇晃角度
        // The int cast truncates toward zero, so both roll and yaw need a magnitude of at least 1
        // degree; a roll of 0.9 returns null whatever the yaw.
        if(Math.abs((int)roll)!=0&&Math.abs((int)yaw)!=0){  //两个摇晃角度都不为0时才发出指令
            // Example: azimuth -60 with yaw 40 gives -100, which is clamped to -90.
            float azimuthFinal = azimuth-yaw;               //矫正
            if(azimuthFinal<-90){                           //矫正后仍然超过范围，替换为边界值
                azimuthFinal = -90;
            }
            else if(azimuthFinal>90){
                azimuthFinal = 90;
            }
            float pitchFinal = pitch-roll;
            if(pitchFinal<-90){
                pitchFinal=-90;
            }
            else if(pitchFinal>90){
                pitchFinal = 90;
            }
            return scaleAngles(new float[]{azimuthFinal,pitchFinal});
        }
        return null;
    }

    private static long[] scaleAngles(float[] angles){
        if(!ArrayChecks.checkLength(angles,2)){
            return null;
        }
        long[] result = new long[2];
        float azimuth = angles[0];
        float pitch = angles[1];
        // Negative azimuths get 360 added, so [-90, 0) maps to [270, 360).
        if(azimuth < 0)
            azimuth+=360;
        else if(azimuth > 360)
            azimuth = 360;
        if(pitch < -90 )
            pitch = -90;
        else if(pitch > 90)
            pitch = 90;
        // Example: azimuth -90 gives 27000; pitch -90 gives 9000 and pitch 90 gives 27000. The
        // long cast drops any fraction of a hundredth.
        result[0] = (long)(azimuth*100);
        result[1] = (long)((pitch+180)*100);
        return result;
    }
}
