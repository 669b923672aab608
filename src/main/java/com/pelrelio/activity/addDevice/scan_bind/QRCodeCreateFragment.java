/*
 * Turns the host activity's bind data into a QR code image that a device camera can scan, and
 * shows it with back and next buttons that hand control to the host's step listener.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.QRCodeUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmQRCodeBindInfo;

import logging.Logger;

public class QRCodeCreateFragment extends BaseFragment {
    /**
     * Set by onAttach(Activity). onViewCreated dereferences both, so the host must be an
     * AddDeviceActivity that also implements AddDeviceListener.
     */
    AddDeviceActivity addDeviceHost;
    AddDeviceListener stepListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_scan_qr, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(@NonNull  View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("QRCodeCreateFragmentTAG", "mIBindData:"+ addDeviceHost.getData().toString());
        XmBindInfo xmBindInfo = addDeviceHost.getData();
        // Domain, language, BSSID, user id and gateway IP go into XmQRCodeBindInfo; the SSID and
        // password are passed to createQRCodeStr on their own.
        XmQRCodeBindInfo xmQRCodeBindInfo = new XmQRCodeBindInfo(xmBindInfo.getDomain(),
                xmBindInfo.getLanguage(),
                xmBindInfo.getBssid(),
                xmBindInfo.getUserId(),
                xmBindInfo.getGateWayIp());
        String qrCodeStr = xmSystem.xmGetBinderManager().createQRCodeStr(xmBindInfo.getSsid(),xmBindInfo.getPassword() ,xmQRCodeBindInfo);
        // The encoded string is drawn at 400 by 400 pixels.
        Bitmap bitmap = QRCodeUtils.createQRCode(qrCodeStr, 400, 400);
        ImageView imageView = view.findViewById(R.id.img_qr);
        imageView.setImageBitmap(bitmap);

        ImageButton backButton = view.findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepListener.last();
            }
        });

        AutoFitTextView title = view.findViewById(R.id.tv_bar_title);
        title.setText(R.string.add_scan_qr);

        // Next only advances the host's step flow; this fragment does not check whether the device
        // has read the code.
        view.findViewById(R.id.vNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepListener.next();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the first cast throws, the second is skipped, so both fields stay null.
        try {
            addDeviceHost = (AddDeviceActivity) activity;
            stepListener = (AddDeviceListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
