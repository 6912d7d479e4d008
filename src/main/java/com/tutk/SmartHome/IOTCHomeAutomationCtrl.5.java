package com.tutk.smarthome;
import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Control APIs for smart home device
 * This class can communicate with multiple devices. Connecting, reading from devices and
 * dispatching messages to the UI run on worker threads.
 */
public class IOTCHomeAutomationCtrl {
	//connection dictionary using uid as key
	public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
	
	private Thread mThdConnection_Worker = null;
	private Thread mThdSession_Worker = null;
	private Thread mThdWrite_Worker = null;
	private Thread mThdRead_Worker = null;
	
	private Thread mThdrdtFIFOConsumer_Worker = null;
	public boolean mAddAccessoryDone = false;
    public char[] devVer;

    public int hacmd_29QueryDevVersion(String uid)
    {
        int status = -1;
        SIOTCHACTRLINFO s = mConnectDict.get(uid);
        if (s != null)
        {
            short operation = 29;
            byte Stage = 0x05;
            byte AmountOfFollowingCmdBody = 0x00;
            byte[] connect = makeCmdData(devVer, operation, Stage, AmountOfFollowingCmdBody, null);
            // The command is queued only when the channel ID is non-negative and not 5566. The
            // status is still 0, so -1 means only that the uid is not in mConnectDict.
            if (s.nChannelID >= 0 && s.nChannelID != 5566) {

                addCmdToFIFO(s, connect, 0);
            }

            status = 0;

        }
        return status;
    }

    public int hacmd_30DeviceReporttoClientFunction(String uid, int Sid, int TotalAmountOfReport, int CountOfReport, int AccessoryAMount, ArrayList<AccessoryDataInfo> AccessoryDataInfo)
    {
        int status = -1;
        SIOTCHACTRLINFO s = mConnectDict.get(uid);
        if (s != null)
        {
            short operation = 30;
            byte Stage = 0x05;

            // Each accessory takes 7 bytes (ID 1, type 4, function code 1, function count 1) plus
            // 2 per function code. For example, accessories with 3 and 1 codes give 13 + 9 = 22
            // bytes, or 26 with the 4-byte header.
            int StageLength = 0;
            int i = 0;
            while (i < AccessoryAMount)
            {
                int j = 0;
                StageLength += (1 + 4 + 1 + 1);
                // When AccessoryAMount is above zero, the list must be non-null and hold that many
                // entries, because sizing reads it. Each nFunctionCodeAmount must also not exceed
                // the size of its pFunctionCodeInfo.
                while (j < AccessoryDataInfo.get(i).nFunctionCodeAmount)
                {
                    StageLength += 2;
                    j++;
                }
                i++;
            }
            // header: sid, total amount, count of report, amount of accessories
            byte[] connect = new byte[StageLength + 1 + 1 + 1 + 1];
            // The pointer always rests on the last byte written, so every later field moves it
            // forward before writing. The count byte sits at index 3.
            int index_ConnectPointer = 0;

            // The (byte) casts keep only the low 8 bits, so header values above 255 wrap.
            connect[index_ConnectPointer] = (byte) Sid;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) TotalAmountOfReport;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) CountOfReport;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) AccessoryAMount;



            if (AccessoryDataInfo != null)
            {
                int ac = 0;
                while (ac < AccessoryAMount)
                {
                    index_ConnectPointer++;
                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nAID;


                    byte[] accessoryID_byte = Packet.intToByteArray_Little(AccessoryDataInfo.get(ac).nAccessoryType.getTypeID());

                    // The 4-byte little-endian type ID fills the four slots after the accessory
                    // ID. The pointer then moves 5 to land on the function-code byte.
                    System.arraycopy(accessoryID_byte, 0, connect, index_ConnectPointer + 1, accessoryID_byte.length);
                    index_ConnectPointer += 4;
                    index_ConnectPointer += 1;


                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nFunctionCode;
                    index_ConnectPointer++;
                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nFunctionCodeAmount;

                    // each function code is written as a little-endian short
                    int funCNT = 0;
                    while (funCNT < AccessoryDataInfo.get(ac).nFunctionCodeAmount)
                    {
                        index_ConnectPointer++;
                        // The low byte is written before the high byte. For example, 0x1234 is
                        // sent as 0x34 then 0x12.
                        char shortLowByte = (char) (AccessoryDataInfo.get(ac).pFunctionCodeInfo.get(funCNT).shortValue() & 0x00FF);
                        connect[index_ConnectPointer] = (byte) shortLowByte;
                        index_ConnectPointer++;
                        char shortHighByte =  (char) ((AccessoryDataInfo.get(ac).pFunctionCodeInfo.get(funCNT).shortValue() >> 8) & 0xFF);
                        connect[index_ConnectPointer] = (byte) shortHighByte;
                        funCNT++;
                    }
                    ac++;
                }
            }

            // The body length passed is the whole buffer, including the 4-byte header.
            connect = makeCmdData(devVer, operation, Stage, connect.length, connect);
            if (s.nChannelID >= 0 && s.nChannelID != 5566) {

                addCmdToFIFO(s, connect, 0);
            }
            status = 0;
        }
        return status;
    }

    public int hacmd_31GetAllTypeandAccessoryItems(String uid)
    {
        int status = -1;
        SIOTCHACTRLINFO s = mConnectDict.get(uid);
        if (s != null)
        {
            short operation = 31;
            byte Stage = 0x05;
            byte AmountOfFollowingCmdBody = 0x00;


            byte[] connect = makeCmdData(devVer, operation, Stage, AmountOfFollowingCmdBody, null);

            if (s.nChannelID >= 0 && s.nChannelID != 5566) {

                addCmdToFIFO(s, connect, 0);
            }
            status = 0;
        }
        return status;
    }

    public int hacmd_32DevicePushToClientFunction(String uid, int Sid, int TotalAmountOfReport, int CountOfReport, int AccessoryAMount, ArrayList<AccessoryDataInfo> AccessoryDataInfo)
    {
        int status = -1;
        SIOTCHACTRLINFO s = mConnectDict.get(uid);
        if (s != null)
        {
            short operation = 32;
            byte Stage = 0x05;

            int StageLength = 0;
            int i = 0;
            while (i < AccessoryAMount)
            {
                // Here each accessory takes a flat 7 bytes. No function-code list follows,
                // although the count byte is still written.
                StageLength += (1+ 4 + 1 + 1);
                i++;
            }

            /*
            * Format:
            * SessionID | Total Amount | Count Of Report | Amount Of Accessory, then per accessory:
            * AccessoryID (1 byte) | AccessoryType (4 bytes) | FunctionCode (1 byte) | Amount Of Following Functions (1 byte)
            */




            byte[] connect = new byte[StageLength + 1 + 1 + 1 + 1];
            int index_ConnectPointer = 0;

            connect[index_ConnectPointer] = (byte) Sid;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) TotalAmountOfReport;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) CountOfReport;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) AccessoryAMount;



            if (AccessoryDataInfo != null)
            {
                int ac = 0;
                while (ac < AccessoryAMount)
                {
                    index_ConnectPointer++;
                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nAID;


                    byte[] accessoryID_byte = Packet.intToByteArray_Little(AccessoryDataInfo.get(ac).nAccessoryType.getTypeID());

                    System.arraycopy(accessoryID_byte, 0, connect, index_ConnectPointer + 1, accessoryID_byte.length);
                    index_ConnectPointer += 4;
                    index_ConnectPointer += 1;


                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nFunctionCode;
                    index_ConnectPointer++;
                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nFunctionCodeAmount;

                    ac++;
                }
            }
            connect = makeCmdData(devVer, operation, Stage, connect.length, connect);
            if (s.nChannelID >= 0 && s.nChannelID != 5566) {

                addCmdToFIFO(s, connect, 0);
            }
            status = 0;
        }
        return status;
    }

    /**
     * The header and queuing rules match operation 32, and the return is -1 only for an unknown
     * uid.
     */
    public int hacmd_33evicePushToClientFunction(String uid, int Sid, int TotalAmountOfReport, int CountOfReport, int AccessoryAMount, ArrayList<AccessoryDataInfo> AccessoryDataInfo)
    {
        int status = -1;
        SIOTCHACTRLINFO s = mConnectDict.get(uid);
        if (s != null)
        {
            short operation = 33;
            byte Stage = 0x05;

            int StageLength = 0;
            byte[] connect;
            int index_ConnectPointer = 0;

            int i = 0;
            while (i < AccessoryAMount)
            {
                StageLength += (1);
                StageLength += (1);
                i++;
            }
            connect = new byte[StageLength + 1 + 1 + 1 + 1];

            connect[index_ConnectPointer] = (byte) Sid;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) TotalAmountOfReport;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) CountOfReport;
            index_ConnectPointer++;

            connect[index_ConnectPointer] = (byte) AccessoryAMount;



            if (AccessoryDataInfo != null)
            {
                int ac = 0;
                while (ac < AccessoryAMount)
                {
                    index_ConnectPointer++;
                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nAID;


                    byte[] accessoryID_byte = Packet.intToByteArray_Little(AccessoryDataInfo.get(ac).nAccessoryType.getTypeID());

                    System.arraycopy(accessoryID_byte, 0, connect, index_ConnectPointer + 1, accessoryID_byte.length);
                    index_ConnectPointer += 4;
                    index_ConnectPointer += 1;


                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nFunctionCode;
                    index_ConnectPointer++;
                    connect[index_ConnectPointer] = (byte) AccessoryDataInfo.get(ac).nFunctionCodeAmount;


                    ac++;
                }
            }
            connect = makeCmdData(devVer, operation, Stage, connect.length, connect);
            if (s.nChannelID >= 0 && s.nChannelID != 5566) {

                addCmdToFIFO(s, connect, 0);
            }
            status = 0;
        }

        return status;
    }

    // blocks until setAddAccessoryDoneFlag() is called
    public void waitForAddAccessoryDoneFlag()  throws InterruptedException {
        // The flag is cleared under the lock before waiting, so a set from an earlier round is not
        // counted as this round's completion.
        synchronized (this) {
            mAddAccessoryDone  = false;
            wait();
        }
    }

    public void setAddAccessoryDoneFlag() {
        synchronized (this) {
            // Only the first set after a reset notifies, and notify wakes a single waiter.
            // Repeated calls only log.
            if(!mAddAccessoryDone) {
                mAddAccessoryDone = true;
                Glog.D("IOTCHomeAutomationCtrl","mAddAccessoryDone set to true.");
                notify();
            }
            else
            {
                Glog.D("IOTCHomeAutomationCtrl","!!!!!!!! mAddAccessoryDone already is true.");
            }

        }
    }


    /**
     * This worker opens one IOTC session and its RDT channel for a uid, reports each stage to the
     * UI handler, and starts the per-connection workers on success. Every exit path clears
     * mThdConnection_Worker.
     */
    private class Connection_Worker implements Runnable {

        private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
        private DispatchMsgHandler mUIHandler = null;
        private Timer timerCreateConnectionTimeOut;
        private final String TAG = "Connection_Worker";
        private String mUid = null;
        private IOTCHomeAutomationCtrl mIotcHACtrl = null;


        public Connection_Worker(IOTCHomeAutomationCtrl iotcHomeAutomationCtrl, String uid, SIOTCHACTRLINFO s, DispatchMsgHandler uiMessageHandler) {
            mIotcHACtrl = iotcHomeAutomationCtrl;
            mUid = uid;
            mIotcHACtrlInfo = s;
            mUIHandler = uiMessageHandler;
        }

        @Override
        public void run() {
            Glog.D(TAG,"+++connection_Worker uid:" + mUid);


            // With no connection info, the worker exits without registering, so the worker count
            // and mask are left untouched.
            if (mIotcHACtrlInfo == null) {
                Glog.D(TAG,"---connection_Worker (2) uid:" + mUid);
                mIotcHACtrl.mThdConnection_Worker = null;
                return;
            }

            //-----------------------------
            // register this worker
            //-----------------------------
            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                mIotcHACtrlInfo.nWorkerCount = Integer.valueOf(mIotcHACtrlInfo.nWorkerCount + 1);
                // Bit 0x01 marks the connection worker as active. It is cleared again in the
                // unregister block below.
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x01;
            }
            Glog.D(TAG,"\tuid:" + mUid + "\n"
                    + "\t\tsessionID4ConnStop:" + mIotcHACtrlInfo.nSessionIDConnStop + "\n"
                    + "\t\ttimeout:" + mIotcHACtrlInfo.nConnt_Timeout + "ms\n"
                    + "\t\tsid" + mIotcHACtrlInfo.nSessionID + "\n"
                    + "\t\tconnectionObserver:" + (mIotcHACtrlInfo.delegate != null ? String.valueOf(mIotcHACtrlInfo.delegate.hashCode()) : "null"));

                /* create connection time out */
            int connect_time_out = (int) getTickCount();
            timerCreateConnectionTimeOut = new Timer();

            // The timer runs on its own thread while the blocking connect call below is in
            // progress. If it fires first, the UI gets 900 and the worker reference is cleared,
            // but the connect call keeps going.
            timerCreateConnectionTimeOut.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 900: session creation timed out
                    Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
                    msg.sendToTarget();

                    mIotcHACtrl.mThdConnection_Worker = null;
                }

            }, mIotcHACtrlInfo.nConnt_Timeout);

            mIotcHACtrlInfo.nConntTimes++;
            // The session ID obtained here is handed to the parallel connect. It stays in
            // nSessionIDConnStop only while that call is in progress and is reset to -1 once it
            // returns.
            mIotcHACtrlInfo.nSessionIDConnStop = IOTCAPIs.IOTC_Get_SessionID();

            Glog.D(TAG, "invoke IOTC_Connect_ByUID_Parallel(" + mIotcHACtrlInfo.devInfo.uid + " , " + mIotcHACtrlInfo.nSessionIDConnStop + ")");
            mIotcHACtrlInfo.nSessionID = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mIotcHACtrlInfo.devInfo.uid, mIotcHACtrlInfo.nSessionIDConnStop);
            Glog.D(TAG, "\t\t--IOTC_Connect_ByUID_Parallel uid:" + mIotcHACtrlInfo.devInfo.uid + "--\n"
                        + "\t\tsid:" + mIotcHACtrlInfo.nSessionID);

            /* stop create connection time out */
            if (timerCreateConnectionTimeOut != null) {
                timerCreateConnectionTimeOut.cancel();
                timerCreateConnectionTimeOut = null;
            }


            mIotcHACtrlInfo.nSessionIDConnStop = -1;

            //-------------
            // refleshing
            //-------------
            if (mIotcHACtrlInfo.delegate != null) {
                // 902: session connection finished
                Message msg = mUIHandler.obtainMessage(902, mIotcHACtrlInfo);
                msg.sendToTarget();
            }

            /* create channel connection */
            if (mIotcHACtrlInfo.nSessionID >= 0) {

                /* create RDT time out, make sure RDT has an independent time out value to prevent from connection time out */
                int rdt_time_out = (int) getTickCount();

                // The 15-second RDT timer is separate from nConnt_Timeout and longer than the 6000
                // ms wait given to RDT_Create.
                int secondForRUDTShouldTestOut = 15000/1000;
                Glog.D(TAG, "prepare to connect RDT in " + (secondForRUDTShouldTestOut*1000) +"(ms)");

                timerCreateConnectionTimeOut = new Timer();

                timerCreateConnectionTimeOut.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // 901: RDT creation timed out
                        Message msg = mUIHandler.obtainMessage(901, mIotcHACtrlInfo);
                        msg.sendToTarget();

                        mIotcHACtrl.mThdConnection_Worker = null;
                    }

                }, (secondForRUDTShouldTestOut*1000));

                Glog.D(TAG, "invoke RDT_Create( sid:" + mIotcHACtrlInfo.nSessionID + " , wait:6000(ms) , rdt_channel_idx0)");
                // The channel is created on RDT channel index 0 with a 6000 ms wait. A negative
                // result leaves nChannelID negative, so the hacmd_* methods will not queue
                // commands.
                mIotcHACtrlInfo.nChannelID = RDTAPIs.RDT_Create(mIotcHACtrlInfo.nSessionID, 6000, 0);
                Glog.D(TAG, "\t\t--RDT_Create uid:" + mIotcHACtrlInfo.devInfo.uid + "--\n"
                        + "\t\tsid:" + mIotcHACtrlInfo.nSessionID + "\tnChannelID:" + mIotcHACtrlInfo.nChannelID);


                /* stop create RDT time out */
                if (timerCreateConnectionTimeOut != null) {
                    timerCreateConnectionTimeOut.cancel();
                    timerCreateConnectionTimeOut = null;
                }

                //-------------
                // refleshing
                //-------------
                if (mIotcHACtrlInfo.delegate != null) {
                    // 903: RDT creation finished
                    Message msg = mUIHandler.obtainMessage(903, mIotcHACtrlInfo);
                    msg.sendToTarget();
                }

                // The FIFO consumer, read and write workers start only with a valid channel. Each
                // one starts only if no thread of that kind is already recorded.
                if (mIotcHACtrlInfo.nChannelID >= 0) {

                    mIotcHACtrlInfo.isConnectionAlive = 1;
                    Glog.D(TAG, "!!!!!!!! mIotcHACtrlInfo.isConnectionAlive = 1!!!!!!");

                    if (mIotcHACtrl.mThdrdtFIFOConsumer_Worker == null)
                    {
                        mThdrdtFIFOConsumer_Worker = new  Thread(new RdtFIFOConsumer_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler));
                        mThdrdtFIFOConsumer_Worker.start();
                    }
                    else
                        Glog.D(TAG, "!!!!!!!! RdtFIFOConsumer_Worker already existed!");

                    if (mThdRead_Worker == null)
                    {
                        mThdRead_Worker = new Thread(new Read_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler));
                        mThdRead_Worker.start();
                    }
                    else
                        Glog.D(TAG, "!!!!!!!! Read_Worker already existed!");

                    if (mThdWrite_Worker == null)
                    {
                        mThdWrite_Worker = new Thread(new Write_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler));
                        mThdWrite_Worker.start();
                    }
                    else
                        Glog.D(TAG, "!!!!!!!! Write_Worker already existed!");
                }

                // The session worker depends only on bWithSessionChk and a valid session, so it
                // starts even when RDT creation failed.
                if (mIotcHACtrlInfo.bWithSessionChk) {

                    if (mThdSession_Worker == null)
                    {
                        mThdSession_Worker = new Thread(new Session_Worker(mIotcHACtrl, mUid, mIotcHACtrlInfo, mUIHandler));
                        mThdSession_Worker.start();
                    }
                    else
                        Glog.D(TAG, "!!!!!!!! Session_Worker already existed!");
                }
            }

            //-----------------------
            // unregister this worker
            //-----------------------
            synchronized (mIotcHACtrlInfo.nWorkerCount) {

                Glog.D(TAG,"\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                // The unregister step clears only this worker's bit, leaving other workers' bits
                // as they were.
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~ (0x01);
                Glog.D(TAG,"\t                             to " + String.format("0x%X",mIotcHACtrlInfo.byteWorkerIdentifyMsk));

                mIotcHACtrlInfo.nWorkerCount = Integer.valueOf(mIotcHACtrlInfo.nWorkerCount - 1);
            }
            Glog.D(TAG,"\ttotal connection in dictionary:" + mConnectDict.size());
            Glog.D(TAG,"---connection_Worker (1) uid:" + mUid);

            mIotcHACtrl.mThdConnection_Worker = null;
        }
    }

}
