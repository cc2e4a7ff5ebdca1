package com.quavitec.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.quavitec.common.BaseApplication;
import com.quavitec.utils.PrefsUtils;

import java.util.Map;
import java.util.UUID;

/**
 * The id that identifies this device to the server (sent as user_unionid).
 */
public final class DeviceUtil {

    private DeviceUtil() { }

    /**
     * The device's ANDROID_ID, or else a random id kept in preferences; stable and never null.
     */
    public static String getUnionId() {
        String id = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id))
            return id;
        Map<String, Object> saved = PrefsUtils.read("device_info", new String[]{"s_union_id"});
        id = (String) saved.get("s_union_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefsUtils.write("device_info", new String[]{"s_union_id"}, new Object[]{id});
        }
        return id;
    }
}
