/*
 * Reports from system properties whether the device supports native signature verification and
 * which SPEC versions it declares. The property values are read on every call, and nothing is
 * stored.
 */
package com.pax.api.customer;

import android.os.SystemProperties;
import android.text.TextUtils;

public class LakalaManager {
	
    /**
     * 设备是否支持本地验签功能
     */
    public static boolean isSupportNativeVerification() {
        String flag = SystemProperties.get("pax.sdk.hasLKLNativeVerify");
        // Only the exact lowercase string "true" enables support; an empty or unset property gives
        // false.
        if (flag != null && flag.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * 获取SPEC协议版本号
     */
    public static String getNativeVerificationSPECVersion() {
        String result = SystemProperties.get("pax.sdk.LKLVerifySPECVer");
        // A version is returned only when the property is non-empty and support is enabled;
        // otherwise the result is null.
        if (!TextUtils.isEmpty(result) && isSupportNativeVerification()) {
            return result;
        }
        return null;
    }
   
    public static String getLKLSystemSPECVersion() {
        String lklSystemSPECVer = SystemProperties.get("pax.sdk.LKLSystemSPECVer");
        // An unset or empty property falls back to "1.0", so this method never returns null or an
        // empty string.
        if (TextUtils.isEmpty(lklSystemSPECVer)) {
            lklSystemSPECVer = "1.0";
        }
        return lklSystemSPECVer;
    }
}
