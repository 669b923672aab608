/*
 * Mutable, Serializable wrapper that pairs an SDK XmDevice with app-side state such as
 * connectivity, firmware versions, upgrade flags, alarm state and last-action timestamps. The full
 * constructor starts the alarm state at AlarmUnkown. The no-arg constructor leaves every field at
 * its Java default, so mAlarmState begins at 0, the same value as AlarmOpen. initWithDev
 * overwrites most of this object's state from another instance.
 */
package com.pelrelio.model;

import com.xmcamera.core.model.XmDevice;

import java.io.Serializable;

import logging.Logger;

public class MdXmDevice implements Serializable {
	
	public static final int CloudOrderNotGet = 0;
	public static final int CloudOrderNotSupport = 1;
	public static final int CloudOrderSupport = 2;

	/**
	 * Alarm codes stored in mAlarmState; -1 marks a state not yet known.
	 */
	public static final int AlarmUnkown = -1;
	public static final int AlarmOpen = 0;
	public static final int AlarmClose = 1;
	
	private XmDevice devInfo;
	private boolean	isOnline;						//是否在线
	private int	CloudCertificertStatus;
	private boolean isUpgrading; // 正在升级
	private boolean isUnRemindUpgrade;//不再提醒升级
	private boolean isUpgradeTimeOverThree;//升级超过三次

	private long	mLastAlarmstateQueryTime;             //上次远程查询报警状态的时间
	private long	mLastTfCardFormatTime;
	private String     mVersion;                  //远程查询固件版本信息。
	private String    mHaveVersion; //自己拥有的版本号
	private String     mImgPath;                  //设备图片
	private boolean isScreenBand;
	private int mAlarmState;
	private int mUseFreq;
	private long lastQuery4GTrafficTime;

	/**
	 * mHaveVersion stays null until setmHaveVersion or initWithDev sets it, and the timestamps
	 * stay 0 until their setters run.
	 */
	public MdXmDevice(XmDevice mXmDevice, boolean mIsOnline, String mVersion, String img, int useFreq,boolean isScreenBand) {
		this.devInfo = mXmDevice;
		this.isOnline = mIsOnline;
		this.mVersion = mVersion;
		mImgPath=img;
		this.mUseFreq = useFreq;
		this.isScreenBand = isScreenBand;
		this.mAlarmState = AlarmUnkown;
	}
	
	public MdXmDevice() {
		super();
	}

	public long getLastQuery4GTrafficTime() {
		return lastQuery4GTrafficTime;
	}

	public void setLastQuery4GTrafficTime(long lastQuery4GTrafficTime) {
		this.lastQuery4GTrafficTime = lastQuery4GTrafficTime;
	}

	/**
	 * setUnUpgradeRemind, isUnUpgradeRemind and isUnRemindUpgrade all act on the single
	 * isUnRemindUpgrade field, so both getters always return what the setter stored.
	 */
	public void setUnUpgradeRemind(boolean isUnUpgradeRemind) {
		this.isUnRemindUpgrade = isUnUpgradeRemind;
	}
	public boolean isUnUpgradeRemind() {
		return isUnRemindUpgrade;
	}

	public boolean isUnRemindUpgrade() {
		return isUnRemindUpgrade;
	}

    /**
     * Each call is logged, even when the value does not change.
     */
    public void setOnline(boolean isOnline) {
        Logger.info("MdXmDevice setOnline: " + isOnline);
        this.isOnline = isOnline;
    }
	public boolean isOnline() {
		return isOnline;
	}

	public String getmImgPath() {
		return mImgPath;
	}
	
	public void setmImgPath(String mImgPath) {
		this.mImgPath = mImgPath;
	}
	
	public int getmUseFreq() {
		return mUseFreq;
	}
	
	public void setmUseFreq(int mUseFreq) {
		this.mUseFreq = mUseFreq;
	}
	
	public boolean isScreenBand() {
		return isScreenBand;
	}
	
	public void setScreenBand(boolean isScreenBand) {
		this.isScreenBand = isScreenBand;
	}
	
	public long getmLastAlarmstateQueryTime() {
		return mLastAlarmstateQueryTime;
	}
	
	public void setmLastAlarmstateQueryTime(long mLastAlarmstateQueryTime) {
		this.mLastAlarmstateQueryTime = mLastAlarmstateQueryTime;
	}
	
	public XmDevice getDevInfo() {
		return devInfo;
	}
	
	public void setDevInfo(XmDevice devInfo) {
		this.devInfo = devInfo;
	}
	
	public String getmVersion() {
		return mVersion;
	}
	
	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	
	public String getmHaveVersion() {
		return mHaveVersion;
	}
	
	public void setmHaveVersion(String mHaveVersion) {
		this.mHaveVersion = mHaveVersion;
	}
	
	public int getmAlarmState() {
		return mAlarmState;
	}
	
	public long getmLastTfCardFormatTime() {
		return mLastTfCardFormatTime;
	}

	public void setmLastTfCardFormatTime(long mLastTfCardFormatTime) {
		this.mLastTfCardFormatTime = mLastTfCardFormatTime;
	}

	public void setmAlarmState(int alarmState) {
		this.mAlarmState = alarmState;
	}

	public boolean isUpgrading() {
		return isUpgrading;
	}

	public void setUpgrading(boolean upgrading) {
		isUpgrading = upgrading;
	}

	public boolean isUpgradeTimeOverThree() {
		return isUpgradeTimeOverThree;
	}

	public void setUpgradeTimeOverThree(boolean upgradeTimeOverThree) {
		isUpgradeTimeOverThree = upgradeTimeOverThree;
	}

	/**
	 * Copies field by field from mdDev, which must not be null, and devInfo ends up shared by
	 * reference, not cloned. CloudCertificertStatus and the three timestamps (alarm-state query,
	 * TF card format, 4G traffic query) are not copied, so those keep this object's own values.
	 */
	public void initWithDev(MdXmDevice mdDev) {
		this.devInfo = mdDev.devInfo;
		this.isOnline = mdDev.isOnline;
		this.isUnRemindUpgrade = mdDev.isUnRemindUpgrade;
		this.mVersion = mdDev.mVersion;
		this.mImgPath = mdDev.mImgPath;
		this.mUseFreq = mdDev.mUseFreq;
		this.mHaveVersion = mdDev.mHaveVersion;
		this.isScreenBand = mdDev.isScreenBand;
		this.isUpgrading = mdDev.isUpgrading;
		this.isUpgradeTimeOverThree = mdDev.isUpgradeTimeOverThree;
		this.mAlarmState = mdDev.mAlarmState;
	}

}
