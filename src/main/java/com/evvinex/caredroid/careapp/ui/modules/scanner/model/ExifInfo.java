/*
 * Gson model whose fields serialize under the annotated keys. It holds a fixed platform string, a
 * nested ExifScanInfo, and a version, user agent and device info that callers set.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.model;

import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.gson.annotations.SerializedName;

public class ExifInfo {

    @SerializedName("platform")
    final String        mPlatform = "android";
    @SerializedName("scan_info")
    final ExifScanInfo  mScanInfo = new ExifScanInfo();
    @SerializedName("version")
    int                 mVersion;
    @SerializedName("user_agent")
    String              mUserAgent;
    @SerializedName("device_info")
    PlatformUtils.DeviceInfo    mDeviceInfo;

    public String getPlatform() {
        return mPlatform;
    }

    public ExifScanInfo getScanInfo() {
        return mScanInfo;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public PlatformUtils.DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void setDeviceInfo(PlatformUtils.DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

}
