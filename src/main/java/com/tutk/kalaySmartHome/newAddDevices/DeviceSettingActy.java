/*
 * Shows and edits the settings of one gateway chosen by the "dev_uid" extra: name, password,
 * connection state and current Wi‑Fi SSID, with links to change the password, pick a Wi‑Fi
 * network, share a QR code or delete the device. init looks the gateway up in AllDeviceList,
 * installs this activity's two listeners on it, then either connects or sends the Wi‑Fi query,
 * arming a 20 s timer whose task marks the gateway disconnected if no answer comes. The connection
 * and Wi‑Fi callbacks are ignored while isActyRun is false; otherwise they update the status text,
 * show or hide the password and Wi‑Fi rows and display the SSID through runOnUiThread. Editing the
 * name or password reveals Save and Cancel; save validates the input, writes to DatabaseManager
 * and AllDeviceList, and sets RESULT_OK with extras for the caller.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.lighting.Activity_Device_WifiList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Change_Password;
import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSettingActy extends GiSherlockActivity {

    public static final int REQUESTCODE_TAKEPICTURES = 0x01;
    public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 0x02;
    /**
     * Request codes for the three screens launched from mOnClickListener; onActivityResult
     * switches on them to decide what to refresh.
     */
    private final static int REQUEST_CODE_CHANGE_PASSWORD = 3;
    private final static int REQUEST_CODE_GET_WIFI_LIST = 4;
    private final static int REQUEST_CODE_SHARE_QR = 5;

    private ImageView imageDevice;
    private EditText editDevice_name;
    private EditText editTextPassword;
    private TextView device_uid;

    private LinearLayout layout_change_pwd;
    private LinearLayout layout_wifi;
    private LinearLayout layout_delete;
    private TextView text_wifi;
    private TextView device_state;

    /**
     * UID read from the "dev_uid" extra in onCreate; init looks up both the gateway and the
     * accessory by it, and the Wi‑Fi screen receives it unchanged.
     */
    private String strUid;

    /**
     * True from onCreate and onResume until onPause; callbacks, dialogs and the connect step in
     * init check it, so nothing is updated or shown while the screen is paused.
     */
    private boolean isActyRun = false;
    /**
     * Created with the constructing thread's looper, the main thread for an activity, so
     * SendRunnable can post its timeout handling back to where the views and timer fields are
     * used.
     */
    private Handler mHandler = new Handler();

    /**
     * Delay in milliseconds before SendRunnable fires: 20000 ms, so 20 s after each connect or
     * Wi‑Fi query.
     */
    private int TIMEOUT_TIME = 20000;
    /**
     * At most one timeout is pending: every place that arms it cancels the old timer first, and
     * the Wi‑Fi reply, a non‑connected status, the timeout itself and onDestroy cancel and null
     * it.
     */
    private Timer timerSendTimeOut;

    private TUTK_Gateway mTUTK_Gateway = null;
    /**
     * Accessory sharing the gateway's UID, or null; init only hands it the gateway's mIotcHACtrl.
     */
    private Accessory mAccessory = null;
    private TextView device_share;

    private Timer timerSendDataTimeOut = null;
    private int mTimeoutInSec = 10;
    /**
     * Cleared on disconnect, so the SSID query is sent again when the connection comes back.
     */
    private boolean isCmd16GetWiFi = false;

    /**
     * Last SSID reported by the gateway; while it is null, initData leaves text_wifi untouched and
     * the Wi‑Fi screen gets no "device_ssid" extra.
     */
    private String device_ssid = null;

    /**
     * Installed as the gateway's listener by init; only connectionStatusChanged does any work
     * here.
     */
    private IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener() {

        @Override
        public void connectionStatusChanged(String strUid,
                DevConnStatus devConnStatus, int nIotcErrCode) {
            // Callbacks that arrive while paused are dropped entirely, so the stored mConnStatus
            // is not updated from them either.
            if (isActyRun == false) {
                return;
            }
            Glog.E("toco", "connectionStatusChanged---strUid:" + strUid + "    devConnStatus：" + devConnStatus);

            // contains rather than equals: the callback is handled when the reported UID is any
            // part of the gateway's UID, the full UID included.
            if (mTUTK_Gateway.mstrUid.contains(strUid)) {
                // Stored before posting so the UI runnable, and later initData, read the new
                // status.
                mTUTK_Gateway.mConnStatus = devConnStatus;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog stays up only in the connected branch, where it waits for the
                        // Wi‑Fi reply or the timeout; in the other branch it is hidden again at
                        // once.
                        showProgressDialog(true);
                        device_state.setText(getConnectionStatusString(DeviceSettingActy.this, mTUTK_Gateway.mConnStatus));

                        // Any state but DevConnected (connecting, error, wrong password,
                        // disconnected) hides the password and Wi‑Fi rows and drops the pending
                        // timeout.
                        if (mTUTK_Gateway.mConnStatus != DevConnStatus.DevConnected) {
                            showWiFiSeting(false);
                            showProgressDialog(false);

                            if (timerSendTimeOut != null) {
                                timerSendTimeOut.cancel();
                                timerSendTimeOut = null;
                            }
                            isCmd16GetWiFi = false;
                        } else {
                            showWiFiSeting(true);

                            // The query is sent once per connection; repeated DevConnected
                            // callbacks keep the pending request and its 20 s timer instead of
                            // restarting them.
                            if (isCmd16GetWiFi == false) {
                                mTUTK_Gateway.cmd16GetWiFi();
                                isCmd16GetWiFi = true;
                                if (timerSendTimeOut != null) {
                                    timerSendTimeOut.cancel();
                                }
                                timerSendTimeOut = new Timer();
                                timerSendTimeOut.schedule(new SendRunnable(mTUTK_Gateway.mstrUid), TIMEOUT_TIME);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
                int sessionID, int channelIdx, int read_length, Object val) {

        }

        @Override
        public void didCompleteReadData(String strUid, int sessionID,
                int channelIdx, int read_length, Object val) {

        }

        @Override
        public void didResponse_queryDevicePassword(String strUid,
                short usPassResponse) {

        }
    };

    /**
     * Installed as the gateway's delegate_Gateway_Wifi by init; only receivesetGetWiFi does any
     * work here.
     */
    private IRegisterGatewayWIFIListener mIRegisterGatewayWIFIListener = new IRegisterGatewayWIFIListener() {

        @Override
        public void receiveWiFilist(String uid, List<_11_Wifilist> wifilist) {

        }

        @Override
        public void receivesetWiFiResponse(String uid, int response) {

        }

        @Override
        public void receivesetGetWiFi(String uid, Gi_16_GetWifi wifiInfo) {
            if (isActyRun == false) {
                return;
            }

            // A reply ends the wait: cancelling here keeps SendRunnable from later marking the
            // gateway disconnected.
            if (timerSendTimeOut != null) {
                timerSendTimeOut.cancel();
                timerSendTimeOut = null;
            }

            Glog.E("toco", "device_ssid:" + device_ssid);
            // Kept in a field so the UI runnable, initData after a Cancel, and the extra for the
            // Wi‑Fi screen all use the latest SSID.
            device_ssid = wifiInfo.getSSID();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showProgressDialog(false);
                    text_wifi.setText(device_ssid);
                }
            });
        }
    };

    /**
     * Swaps the title bar between browsing mode (back arrow only) and editing mode (Cancel on the
     * left, Save on the right).
     */
    private void isShowSaveView(boolean show) {
        if (show) {
            setShowLeftImageButton(false);
            setShowLeftButton(true);
            setShowRightButton(true);
        } else {
            setShowLeftImageButton(true);
            setShowLeftButton(false);
            setShowRightButton(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before init runs below, because onResume comes after onCreate and init skips
        // connecting and filling the views while this is false.
        isActyRun = true;

        // Save returns to browsing mode whether or not validation in save passed.
        showRightButton(false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
                isShowSaveView(false);

            }
        }, getString(R.string.save));

        // Cancel drops edits: initData writes the gateway's name and password back, and the
        // watchers then see matching text and keep Save hidden.
        showLeftButton(false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShowSaveView(false);

                initData();

            }
        }, getString(R.string.cancel));

        // The back arrow finishes without saving; any result set earlier by save is what the
        // caller receives.
        showLeftImageButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.btn_back_selector);
        title.setText(getText(R.string.txt_Noti_settings));
        // The screen opens in browsing mode; the watchers switch to editing mode only after a
        // change.
        isShowSaveView(false);

        setContentView(R.layout.activity_device_setting);

        imageDevice = (ImageView) findViewById(R.id.image_device);

        layout_change_pwd = (LinearLayout) findViewById(R.id.layout_change_pwd);
        layout_wifi = (LinearLayout) findViewById(R.id.layout_wifi);
        layout_delete = (LinearLayout) findViewById(R.id.layout_delete);

        layout_change_pwd.setOnClickListener(mOnClickListener);
        layout_wifi.setOnClickListener(mOnClickListener);
        layout_delete.setOnClickListener(mOnClickListener);

        device_uid = (TextView) findViewById(R.id.device_uid);
        device_state = (TextView) findViewById(R.id.device_state);
        text_wifi = (TextView) findViewById(R.id.text_wifi);

        device_share = (TextView) findViewById(R.id.device_share);
        device_share.setOnClickListener(mOnClickListener);

        editDevice_name = (EditText) findViewById(R.id.device_name);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        // After each edit the trimmed name is compared with the gateway's stored name: equal hides
        // Save/Cancel, different shows them. With a stored "Hall", typing "Hall " trims to "Hall"
        // and Save stays hidden.
        editDevice_name.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;// 監聽前的文字  
            private final int charMaxNum = 10;
            private int editStart;//光標開始位置  
            private int editEnd;//光標结束位置  

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editDevice_name.getText().toString().trim().equals(
                        mTUTK_Gateway.mstrName)) {
                    Glog.E("toco", "afterTextChanged------editDevice_name=====isShowSaveView(false)");
                    isShowSaveView(false);
                } else {
                    Glog.E("toco", "afterTextChanged------editDevice_name=====isShowSaveView(true)");
                    isShowSaveView(true);
                }
            }
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private final int charMaxNum = 20;
            private final int charMinNum = 8;

            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cursor positions are read before the change so the character just before the
                // cursor can be removed below.
                editStart = editTextPassword.getSelectionStart();
                editEnd = editTextPassword.getSelectionEnd();

                // Drop the last typed character once the password exceeds the maximum length
                if (temp.length() > charMaxNum) {

                    Toast.makeText(getApplicationContext(), getString(R.string.tips_passwords_length_do_not_match), Toast.LENGTH_LONG).show();

                    // With the cursor at 21, delete(20, 21) removes the character before it and
                    // the selection is restored to 20.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart - 1;
                    // setText runs this watcher again on the shortened text, which then passes the
                    // length check.
                    editTextPassword.setText(s);
                    editTextPassword.setSelection(tempSelection);
                }

                // Same rule as the name field: a trimmed password equal to the stored one hides
                // Save/Cancel.
                if (editTextPassword.getText().toString().trim().equals(
                        mTUTK_Gateway.mstrPwd)) {
                    Glog.E("toco", "afterTextChanged------editTextPassword=====isShowSaveView(false)");
                    isShowSaveView(false);
                } else {
                    Glog.E("toco", "afterTextChanged------editTextPassword=====isShowSaveView(true)");
                    isShowSaveView(true);
                }
            }
        });

        // The caller must supply the "dev_uid" extra; init comes last because it fills the views
        // found above.
        Bundle bundle = getIntent().getExtras();
        strUid = bundle.getString("dev_uid");
        init();
    }

    /**
     * Share and change password pass the gateway's UID and password; the Wi‑Fi row passes strUid
     * and the SSID when known; delete opens a confirmation first.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            switch (v.getId()) {
                case R.id.device_share:
                    bundle.putString("dev_uid", mTUTK_Gateway.mstrUid);
                    bundle.putString("dev_password", mTUTK_Gateway.mstrPwd);
                    intent.putExtras(bundle);
                    intent = intent.setClass(DeviceSettingActy.this, ShareDeviceQRCode.class);
                    startActivityForResult(intent, REQUEST_CODE_SHARE_QR);
                    break;
                case R.id.layout_change_pwd:
                    bundle.putString("dev_uid", mTUTK_Gateway.mstrUid);
                    bundle.putString("dev_password", mTUTK_Gateway.mstrPwd);
                    intent.putExtras(bundle);
                    intent = intent.setClass(DeviceSettingActy.this, Activity_Lighting_Change_Password.class);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_PASSWORD);
                    break;

                case R.id.layout_wifi:

                    bundle.putString("dev_uid", strUid);
                    if (device_ssid != null) {
                        bundle.putString("device_ssid", device_ssid);
                    }
                    intent.putExtras(bundle);
                    intent = intent.setClass(DeviceSettingActy.this, Activity_Device_WifiList.class);
                    startActivityForResult(intent, REQUEST_CODE_GET_WIFI_LIST);

                    break;
                case R.id.layout_delete:
                    deleteDevice();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re‑enables callbacks and dialogs when the screen is visible again.
        isActyRun = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also true while a child screen is open, so results handled in onActivityResult, which
        // runs before onResume, see this as false.
        isActyRun = false;
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no timeout task is posted to a destroyed screen; SendRunnable also checks
        // isFinishing.
        if (timerSendTimeOut != null) {
            timerSendTimeOut.cancel();
            timerSendTimeOut = null;
        }
        super.onDestroy();
    }

    /**
     * Shown only while the screen is running.
     */
    private void showTipsCameraNameIsNull() {
        if (isActyRun) {
            Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(DeviceSettingActy.this, getString(R.string.tips_warning), getString(R.string.tips_camera_name), getText(R.string.ok).toString());
            dlg.setCanceledOnTouchOutside(true);
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
        }
    }

    /**
     * Checks run in order: empty name (untrimmed, so "  " passes), empty trimmed password, then
     * trimmed length outside 8..20. For example "abc" has length 3, below 8, so the length warning
     * shows and nothing is saved.
     */
    private void save() {
        if (TextUtils.isEmpty(editDevice_name.getText().toString())) {
            showTipsCameraNameIsNull();
            return;
        } else if (editTextPassword.getText().toString().trim().length() == 0) {

            if (isActyRun) {
                Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(DeviceSettingActy.this, getString(R.string.tips_warning), getText(R.string.hint_pwd_not).toString(), getText(R.string.ok).toString());
                dlg.setCanceledOnTouchOutside(true);
                Window window = dlg.getWindow();
                window.setWindowAnimations(R.style.setting_dailog_animstyle);
                dlg.show();
            }

            return;
        } else if (editTextPassword.getText().toString().trim().length() < 8 || editTextPassword.getText().toString().trim().length() > 20) {

            if (isActyRun) {
                Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(DeviceSettingActy.this, getString(R.string.tips_warning), getText(R.string.tips_passwords_length_do_not_match).toString(), getText(R.string.ok).toString());
                dlg.setCanceledOnTouchOutside(true);
                Window window = dlg.getWindow();
                window.setWindowAnimations(R.style.setting_dailog_animstyle);
                dlg.show();
            }
            return;
        }

        boolean isChangePwd = false;

        // The name is always written; the password is written only when the field text differs
        // from the stored one, compared untrimmed.
        DatabaseManager manager = new DatabaseManager(this);
        int ret = manager.updateSmartHomeDeviceNameByUID(mTUTK_Gateway.mstrUid, editDevice_name.getText().toString());

        if (!mTUTK_Gateway.mstrPwd.equals(editTextPassword.getText().toString())) {
            manager.updateDevicePasswordByDeviceUId(mTUTK_Gateway.mstrUid, editTextPassword.getText().toString());
            isChangePwd = true;
        }

        // Only a positive return from the name update refreshes AllDeviceList and sets RESULT_OK;
        // a changed password is already in the database by this point, but reaches AllDeviceList
        // and the result extras only here.
        if (ret > 0) {
            AllDeviceList.updateDeviceNameByUID(mTUTK_Gateway.mstrUid, editDevice_name.getText().toString());

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("updateDeviceName", editDevice_name.getText().toString());
            bundle.putString("uid", mTUTK_Gateway.mstrUid);

            if (isChangePwd == true) {
                AllDeviceList.updateDevicePASSwordByUID(mTUTK_Gateway.mstrUid, editTextPassword.getText().toString());
                bundle.putString("updateDevicePwd", editTextPassword.getText().toString());
            }

            intent.putExtras(bundle);
            // setResult does not close the screen; the caller receives this when the user leaves.
            setResult(RESULT_OK, intent);
        }

    }

    /**
     * Also called again after the change‑password screen returns, reinstalling the listeners; a
     * null gateway leaves every view unfilled.
     */
    private void init() {
        mTUTK_Gateway = AllDeviceList.getGatewayByUID(strUid);
        mAccessory = AllDeviceList.getAccByUID(strUid);

        if (mTUTK_Gateway != null) {
            // The accessory gets the gateway's control handle only when both it and the handle
            // exist.
            if (mTUTK_Gateway.mIotcHACtrl != null) {
                if (mAccessory != null) {
                    mAccessory.setIotcHACtrl(mTUTK_Gateway.mIotcHACtrl);
                }
            }

            // Replaces the gateway's current delegate and listener with this screen's, so its
            // events arrive here.
            mTUTK_Gateway.delegate_Gateway_Wifi = mIRegisterGatewayWIFIListener;
            mTUTK_Gateway.listener = mIRegisterSmartDevListener;
            Glog.E("toco", "---init----mTUTK_Gateway.mConnStatus:" + mTUTK_Gateway.mConnStatus);

            // From onActivityResult this is still false (see onPause), so only the lookup and
            // listener setup run then.
            if (isActyRun) {

                showProgressDialog(true);

                if (timerSendTimeOut != null) {
                    timerSendTimeOut.cancel();
                }

                timerSendTimeOut = new Timer();
                timerSendTimeOut.schedule(new SendRunnable(mTUTK_Gateway.mstrUid), TIMEOUT_TIME);

                // When not connected, connect(10) is called and the Wi‑Fi query waits for
                // DevConnected in connectionStatusChanged; when connected, the query goes out now
                // and the flag keeps that callback from sending a second one.
                if (mTUTK_Gateway.mConnStatus != DevConnStatus.DevConnected) {
                    Glog.E("toco", "---init----connect");
                    mTUTK_Gateway.connect(10);
                } else {
                    Glog.E("toco", "---init----cmd16GetWiFi");
                    mTUTK_Gateway.cmd16GetWiFi();
                    isCmd16GetWiFi = true;
                }

                initData();
            }

        }
    }

    /**
     * Fills every view from the gateway; setText on both fields triggers their watchers, which
     * hide Save because the texts match the stored values.
     */
    private void initData() {
        if (mTUTK_Gateway != null) {

            if (mTUTK_Gateway.mConnStatus != DevConnStatus.DevConnected) {
                showWiFiSeting(false);
            } else {
                showWiFiSeting(true);
            }

            device_state.setText(getConnectionStatusString(this, mTUTK_Gateway.mConnStatus));

            device_uid.setText(mTUTK_Gateway.mstrUid);
            editDevice_name.setText(mTUTK_Gateway.mstrName);
            editTextPassword.setText(mTUTK_Gateway.mstrPwd);
            // Puts the cursor after the last character of the password.
            editTextPassword.setSelection(editTextPassword.getText().length());

            if (device_ssid != null) {
                text_wifi.setText(device_ssid);
            }
        }
    }

    /**
     * The password and Wi‑Fi rows appear only while connected; the share and delete entries are
     * not touched.
     */
    private void showWiFiSeting(boolean show) {
        Glog.E("toco", "---showWiFiSeting:" + show);
        if (show) {
            layout_change_pwd.setVisibility(View.VISIBLE);
            layout_wifi.setVisibility(View.VISIBLE);
        } else {
            layout_change_pwd.setVisibility(View.GONE);
            layout_wifi.setVisibility(View.GONE);
        }
    }

    // Fires when the gateway has not answered in time: marks it disconnected and hides the progress dialog
    private class SendRunnable extends TimerTask {

        private String deviceUid;

        public SendRunnable(String strUid) {
            deviceUid = strUid;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread, so the work is posted to mHandler, where the timer
            // field and dialog are also used.
            if (!isFinishing()) {
                Log.e("toco", "TUTK_Camera  ----  SendRunnable      ");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Cancelling the Timer from its task ends its thread; nulling lets the
                        // next arm start fresh.
                        if (timerSendTimeOut != null) {
                            timerSendTimeOut.cancel();
                            timerSendTimeOut = null;
                        }

                        if (mTUTK_Gateway != null) {
                            // Only the stored status changes here; device_state keeps its text
                            // until the next status callback or initData.
                            mTUTK_Gateway.mConnStatus = DevConnStatus.DevDisconnected;
                            showProgressDialog(false);
                        }

                    }
                });
            }
        }
    }

    /**
     * Shown only while running; nothing is removed unless the user confirms.
     */
    private void deleteDevice() {
        if (isActyRun) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
            TextView view = new TextView(this);
            // Padding of 10 dp left and right and 20 dp top and bottom converted to pixels; at
            // density 2.0 that is 20 and 40 px.
            view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            // Text size 20 in the default scaled‑pixel unit.
            view.setTextSize(20);
            view.setText(getString(R.string.listView_Device_MENU_Remove));
            builder.setView(view);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The link is closed before the gateway is removed from the list.
                    if (mTUTK_Gateway.mConnStatus == DevConnStatus.DevConnected || mTUTK_Gateway.mConnStatus == DevConnStatus.DevConnecting) {
                        mTUTK_Gateway.disconnect();
                    }

                    AllDeviceList.deleGatewayByUID(mTUTK_Gateway.mstrUid);

                    DatabaseManager manager = new DatabaseManager(DeviceSettingActy.this);
                    // Accessories are read before deleteAccessoryByUID, because their database
                    // keys are needed to remove their group links first.
                    List<Accessory> list = manager.getAccessoriesByUID(mTUTK_Gateway.mstrUid);
                    for (Accessory acc : list) {
                        manager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
                    }

                    // Then groups left without members, the accessories and the device row itself
                    // are removed; "delete" = true tells the caller to drop the device.
                    manager.deleteNoUsedGroup();
                    manager.deleteAccessoryByUID(mTUTK_Gateway.mstrUid);
                    manager.deleteDeviceByDeviceUID(mTUTK_Gateway.mstrUid);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("delete", true);
                    intent.putExtras(bundle);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // A null listener just dismisses the dialog.
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        }
    }

    /**
     * Maps each connection state to its text resource; any other value shows "!".
     */
    public String getConnectionStatusString(Context ctx, DevConnStatus status) {
        String strResult;
        switch (status) {
            case DevConntPwdError:
                strResult = ctx.getString(R.string.connPwdError);
                break;
            case DevConntError:
                strResult = ctx.getString(R.string.connError);
                break;
            case DevDisconnected:
                strResult = ctx.getString(R.string.connDisconnect);
                break;
            case DevConnecting:
                strResult = ctx.getString(R.string.connConnecting);
                break;
            case DevConnected:
                strResult = ctx.getString(R.string.connConnected);
                break;
            default:
                strResult = "!";
                break;
        }
        return strResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            // Shows the chosen SSID; device_ssid keeps the last value the gateway reported.
            case REQUEST_CODE_GET_WIFI_LIST:
                if (resultCode == RESULT_OK && data != null) {
                    String wifiName = data.getExtras().getString("connectSSID");
                    Glog.E("toco", "--REQUEST_CODE_GET_WIFI_LIST---wifiName:" + wifiName);

                    text_wifi.setText(wifiName);
                }
                break;
            // Runs whatever the resultCode: reinstalls listeners and reloads the password from the
            // database, using "" as the UID when the gateway is missing. If it differs from the
            // gateway's stored password, the watcher shows Save.
            case REQUEST_CODE_CHANGE_PASSWORD:
                init();
                DatabaseManager manager = new DatabaseManager(this);
                String strDevPWD = manager.getDevicePasswordByDeviceUID(((mTUTK_Gateway != null && mTUTK_Gateway.mstrUid != null) ? mTUTK_Gateway.mstrUid : ""));

                editTextPassword.setText(strDevPWD);
                editTextPassword.setSelection(editTextPassword.getText().length());
                break;
            case REQUEST_CODE_SHARE_QR:

                break;

            default:
                break;
        }
    }

}
