/*
 * Checks that a RequestBindBase keeps its fields through a Bundle round trip and a Parcel round
 * trip, and what a Bundle holding only some keys yields.
 */
package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.pelrelio.activity.interaction.request.RequestBindBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestBindBaseTest {

    @Test
    public void requestGoesThroughBundleAndParcelUnchanged() {
        RequestBindBase req = new RequestBindBase(1, 6, 20001);
        req.setNeedNext(false);
        req.setFailedWayAtLast("Aa");
        req.setCommonIntReserve(2);
        req.setCommonStrReserve("U1");
        req.parcelReserve = 9;

        // The Bundle copy is expected to equal the original except that parcelReserve comes back
        // as 0, so that field does not travel through toBundle.
        RequestBindBase fromBundle = new RequestBindBase(req.toBundle());
        assertEquals(req.toString().replace("\"parcelReserve\":9", "\"parcelReserve\":0"), fromBundle.toString());

        Parcel parcel = Parcel.obtain();
        req.writeToParcel(parcel, 0);
        // The write left the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        assertEquals(req.toString(), RequestBindBase.CREATOR.createFromParcel(parcel).toString());
        parcel.recycle();
    }

    @Test
    public void partialBundleDoesNotKeepFieldDefaults() {
        Bundle partial = new Bundle();
        partial.putInt("deviceType", 5);
        RequestBindBase req = new RequestBindBase(partial);
        assertEquals(5, req.deviceType);
        // Keys never put in the Bundle are expected back as false and null.
        assertEquals(false, req.needNext);
        assertEquals(null, req.commonStrReserve);
    }
}
