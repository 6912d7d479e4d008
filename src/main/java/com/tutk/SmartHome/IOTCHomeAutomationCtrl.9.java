package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * marrIotcDevs is static and shared by all instances. The LAN search worker reads it to decide
 * which found devices are already known.
 */
public class IOTCHomeAutomationCtrl {

    //////////////////////////////////////////////////////////////////////////////
    //ClassVar
    //////////////////////////////////////////////////////////////////////////////
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();
    private int[] mMatchClassCodeArray;
    private Thread mThdLANSearch_Worker = null;

    /**
     * This pairs a command type with its result. The no-argument form starts as TYPE_UNKNOWN with
     * null data.
     */
    public class SHACMDRESULTALL {
        public CMDType		data_type;
        public SHACMDRESULT	data;
        public SHACMDRESULTALL() {
            this.data_type 	= CMDType.TYPE_UNKNOWN;
            this.data		= null;
        }
        public SHACMDRESULTALL(CMDType _data_type, SHACMDRESULT _data) {
            this.data_type 	= _data_type;
            this.data		= _data;
        }
    }
    //////////////////////////////////////////////////////////////////////////////
    //Class: IOTCNode for device search
    //////////////////////////////////////////////////////////////////////////////
    private class IOTCNode implements ConnectionObserver{
        //implements ConnectionObserver>>
        @Override
        public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, byte[] write_buff) {
            
        }

        @Override
        public void onUpdateSessionCheck(String strUid, int sessionID, int retVal1, int retVal2, Object pointer) {

        }

    }
    //////////////////////////////////////////////////////////////////////////////
    //Class: LANSearch_Worker
    //////////////////////////////////////////////////////////////////////////////
    private class LANSearch_Worker implements Runnable {
        private final String  TAG	= "LANSearch_Worker";
        //
        private IOTCHomeAutomationCtrl mIotcHACtrl;
        private LanSearchResultObserver mLANSearchResultObserver;
        private int nTimeInMS;
        private DispatchMsgHandler mUIHandler = null;
        //
        private int[] mMatchClassCodeArray 	= null;
        //
        private Timer	timerLANSearchTimeOut;
        /**
         * This value is the timeout passed to IOTC_Lan_Search itself and is separate from the
         * caller's overall timeout nTimeInMS.
         */
        private static final int mLanSearchTimeOutForIOTCInternalCall = 3000;

        /**
         * The observer and handler are used without null checks in run, so both must be non-null.
         */
        public LANSearch_Worker
                (  IOTCHomeAutomationCtrl _ctl
                        , int 				_time_in_ms
                        , LanSearchResultObserver	_lanSearchResultObserver
                        , int[] 			_match_class_code_array
                        , DispatchMsgHandler 		_uiMessageHandler
                ){
            this.mIotcHACtrl 	= _ctl;
            this.nTimeInMS 			= _time_in_ms;
            this.mLANSearchResultObserver = _lanSearchResultObserver;
            //
            this.mMatchClassCodeArray 	= _match_class_code_array;
            this.mUIHandler 			= _uiMessageHandler;
        }


        /**
         * Order of steps: start the timeout timer, search, post 911 per device, cancel the timer,
         * post 912, then clear the worker reference.
         */
        @Override
        public void run() {
            Glog.D(TAG, "+++"+TAG+"\n" +
                    "\tlanSearchResultObserver:"+mLANSearchResultObserver.hashCode()+"\n" +
                    "\tlansearch_timeout:"+nTimeInMS);



            {
                this.timerLANSearchTimeOut = new Timer();
                // The timer runs on its own thread. If it fires before the cancel after the
                // search, the observer gets message 910 and the worker reference is cleared from
                // the timer thread, not from this one.
                this.timerLANSearchTimeOut.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        Glog.D(TAG, "timeoutLanSearch (in "+nTimeInMS+"ms)...");
                        //
                        Message msg = mUIHandler.obtainMessage
                                (
                                        910
                                        , mLANSearchResultObserver
                                );
                        msg.sendToTarget();

                        //Finish
                        mIotcHACtrl.mThdLANSearch_Worker = null;

                        return;
                    }
                }, nTimeInMS);
            }


            boolean bContinue = true;
            bContinue = (!isStopLanSearchByUser()?true:false);
            if(bContinue){
                Glog.D(TAG, "\tlanSearch_Worker -> IOTC_Lan_Search... with timeout:"+mLanSearchTimeOutForIOTCInternalCall+"(ms)");

                // The result cap of 64 is passed to IOTC_Lan_Search wrapped in a one-element
                // array.
                int nTmpMaxLanSrchResultNum = 64;
                int[] pnMaxLanSrchResultNum = new int[]{nTmpMaxLanSrchResultNum};
                // This blocks for up to a fixed 3000 ms regardless of nTimeInMS. With a caller
                // timeout below 3000 ms, the timer can fire while this call is still waiting.
                st_LanSearchInfo[] pResult = IOTCAPIs.IOTC_Lan_Search(pnMaxLanSrchResultNum, mLanSearchTimeOutForIOTCInternalCall);
                if (pResult != null) {
                        Glog.D(TAG, "pResult:"+ new String(pResult[0].UID));
                }

                // The stop flag is checked again after the blocking search, so a stop requested
                // during the search skips every device update.
                bContinue = (!isStopLanSearchByUser()?true:false);
                if(bContinue) {
                    //Update devices>>
                    int nLanSearchResultIdx = 0;
                    Glog.D(TAG, "\t\t--[IOTC_Lan_Search]--");
                    // A null result is logged as zero devices and skips both loops.
                    Glog.D(TAG, "\t\t  total_num => " + ((pResult == null) ? 0 : pResult.length));
                    if (pResult != null) {
                        for(st_LanSearchInfo general_dev:pResult) {
                            //Dump LanSearch devices
                            try {
                                // UTF-8 is a charset every Java platform must support, so this
                                // catch is not reached in practice.
                                Glog.D(TAG, "\t\t  ["+nLanSearchResultIdx+"] UID:"+(new String(general_dev.UID, "UTF-8")));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            nLanSearchResultIdx++;
                        }
                    }
                    Glog.D(TAG, "\t\t---------------------");

                    {
                        String strDevTobeAdd_Uid = null;
                        String strDevTobeAdd_IP = null;
                        boolean bIgnoreDevAlreadyInList = false;

                        // The index restarts so the log indices here line up with the dump above.
                        nLanSearchResultIdx = 0;
                        if(pResult !=null){
                            for(st_LanSearchInfo general_dev:pResult) {
                                //<Ignore dev which is already in list>
                                //Ignore current dev which already in dev_list
                                bIgnoreDevAlreadyInList = false;
                                SmartDevBase alreadyAddDev = null;
                                strDevTobeAdd_Uid = null;
                                strDevTobeAdd_IP = null;
                                try {
                                    strDevTobeAdd_Uid = new String(general_dev.UID, "UTF-8");
                                    strDevTobeAdd_IP = new String(general_dev.IP, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // A device counts as known when its UID matches one in the shared
                                // static list. The first match wins. A UID that failed to decode
                                // stays null and matches nothing.
                                for(SmartDevBase devInList:IOTCHomeAutomationCtrl.marrIotcDevs) {
                                    if(devInList.mstrUid.equals(strDevTobeAdd_Uid)) {
                                        bIgnoreDevAlreadyInList = true;
                                        alreadyAddDev = devInList;
                                        break;
                                    }
                                }

                                IOTCNode pNode = new IOTCNode();
                                // Unknown devices get placeholder class code, name and password.
                                // Known ones copy them from the list entry so their class and
                                // product name are not queried again.
                                if(bIgnoreDevAlreadyInList ==false){
                                    pNode.mDevInfo.uid 					= strDevTobeAdd_Uid;
                                    pNode.mDevInfo.ip 					= strDevTobeAdd_IP;
                                    // The port is narrowed to short, so values above 32767 wrap.
                                    // For example, 40000 becomes -25536.
                                    pNode.mDevInfo.port 				= (short) general_dev.port;
                                    pNode.mDevInfo.dev_class_code		= ClassCode.UNKNOWN;
                                    pNode.mDevInfo.dev_product_name		= "(Empty)";
                                    pNode.mDevInfo.dev_password			= "(Empty)";
                                    pNode.mDevInfo.bAlreadyInDevList 	= false;

                                    Glog.D(TAG, "\t\t+++["+nLanSearchResultIdx+"] UID:"+ pNode.mDevInfo.uid);
                                } else {
                                    Glog.D(TAG, "\t\t+++["+nLanSearchResultIdx+"] UID:"+strDevTobeAdd_Uid+" !!!Ignore to query dev class and prodname due to already in dev list!!!");

                                    pNode.mDevInfo.uid 					= strDevTobeAdd_Uid;
                                    pNode.mDevInfo.ip 					= strDevTobeAdd_IP;
                                    pNode.mDevInfo.port 				= (short) general_dev.port;
                                    pNode.mDevInfo.dev_class_code		= alreadyAddDev.musClassCode;
                                    pNode.mDevInfo.dev_product_name		= alreadyAddDev.mstrProdName;
                                    pNode.mDevInfo.dev_password			= alreadyAddDev.mstrPwd;
                                    pNode.mDevInfo.bAlreadyInDevList 	= true;
                                }

                                Glog.D(TAG, "\t\t-->["+nLanSearchResultIdx+"] UID:"+strDevTobeAdd_Uid+" ClassCode: "+pNode.mDevInfo.dev_class_code+" Name:"+pNode.mDevInfo.dev_product_name+" Password:"+pNode.mDevInfo.dev_password);

                                //Construct Param>>
                                DispatchMsgHandler.SParam4LANSearchUpdate param = mUIHandler.new SParam4LANSearchUpdate
                                        (pNode.mDevInfo, mLANSearchResultObserver);
                                //<<Construct Param

                                //>>Update List to message queue>>
                                Message msg = mUIHandler.obtainMessage
                                        (
                                                911
                                                , param
                                        );
                                // Each result is posted as its own 911 message on the same handler
                                // that later gets 912. Queue order puts all of them ahead of the
                                // final callback.
                                msg.sendToTarget();

                                Glog.D(TAG, "\t\t---["+nLanSearchResultIdx+"] UID:"+ pNode.mDevInfo.uid);
                                nLanSearchResultIdx++;
                            }//for(st_LanSearchInfo general_dev:pResult) {
                        }//if(pResult !=null){
                    }
                }
            }

            // Cancelling here keeps message 910 from being sent after a search that finished on
            // time.
            if(this.timerLANSearchTimeOut != null){
                this.timerLANSearchTimeOut.cancel();
                this.timerLANSearchTimeOut = null;
            }

            //All lansearch-results sent to progress in message queue.
            //Callback to invoker in last.
            mUIHandler.obtainMessage
                    (
                            912
                            , mLANSearchResultObserver
                    ).sendToTarget();

            //Finished
            mIotcHACtrl.mThdLANSearch_Worker = null;
            Glog.D(TAG, "---"+TAG);
        }

    }


}
