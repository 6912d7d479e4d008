package com.tutk.SmartHome.device;

import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.SmartDevBase;

/**
 * IP camera. It does not go through the gateway controller: SmartDevFactory skips initWithDb and
 * connect for it, and the screens work with smartHomeCamera.
 */
public class HomeAutomationCamera extends SmartDevBase {

    public MyCamera smartHomeCamera;

    public HomeAutomationCamera(String strNickName, String strUid, String strUser, String strPwd) {
        smartHomeCamera = new MyCamera(strNickName, strUid, strUser, strPwd);
    }

    public MyCamera getCamera() {
        return smartHomeCamera;
    }
}
