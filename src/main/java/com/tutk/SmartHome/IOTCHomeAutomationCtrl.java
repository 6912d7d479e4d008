package com.tutk.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_4_NumOfSwitchers;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_5_SwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_6_AllSwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_9_Chat_Message;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;
import com.tutk.smarthome.dev.BluetoothUtils;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Control APIs for smart home device
 * This class can communicate with multiple devices. Connecting, reading from devices and
 * dispatching messages to the UI run on worker threads.
 */
public class IOTCHomeAutomationCtrl
{
	public static final boolean isReliableVer = false;
	
	private static final int Reliable_ChannelID = 0;
	private static final int Reliable_SEND_TIMEMSOUT = 10000;
	
    public static final String TAG = "IOTCHomeAutomationCtrl";
    //
    public short nCMD11SessionID = 1;
	/**
	 * Version triplet that selects the frame's length-field format in makeCmdData; null selects
	 * the one-byte format.
	 */
    public char [] devVer;
	//connection dictionary using uid as key
	/**
	 * Keyed by device UID. Every method dereferences it, so it must be assigned before any command
	 * is sent. An unknown UID makes the method return -1.
	 */
    public HashMap <String, SIOTCHACTRLINFO>mConnectDict = null;
    
    private static final int DEF_RDTChannelIdx = 0;
    
    private static final int RDT_WAIT_TIMEMS = 6000;
    
	/**
	 * Shared by every call to makeCmdData. A frame must fit in 1280 bytes, which leaves 1269 body
	 * bytes after the new format's 11 bytes of framing.
	 */
    private static byte [] g_CmdBuff = new byte[1280];
    public static final byte [] g_cfrmBegin = {73, 79, 84, 67};       //IOTC
    public static final byte [] g_cfrmEnd = {71, 67};                 //GC
    
	/**
	 * Static and public, so every controller and caller sees the same list. It is filled from
	 * command 11 responses.
	 */
    public static ArrayList<CMD_11_WifiInfo> c11WiFiList;
	/**
	 * Static, so one instance's add-accessory timeout replaces the reference held for all
	 * instances.
	 */
    private static Timer timerAddAccessoryItems;
    
    //-- Query device --
    public QueryDeviceObserver delegateQueryDevice;
    public String strConnectOutSSIDForQueryDevice;
    public String strPasswordForQueryDevice;
    public String strUidForQueryDevice;
    public Timer timerQueryDeviceTimeOut;
    
    //-- Flag --
    public boolean mAddAccessoryDone = false;
    //-- Worker Thread --
    public static final int MSK_Connection_Worker = 0x01;
    public static final int MSK_Session_Worker = 0x02;
    public static final int MSK_Write_Worker = 0x04;
    public static final int MSK_Read_Worker = 0x08;
    public static final int MSK_rdtFIFOConsumer_Worker = 0x10;
    //-- Device IOTC list --
    /**
     * marrIotcDevs is static and shared by all instances. The LAN search worker reads it to decide
     * which found devices are already known.
     */
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();
    private int [] mMatchClassCodeArray;
    
	/**
	 * 0 while the LAN search may run, 1 once a stop has been requested.
	 */
    private Integer isStopLANSearch = new Integer(0);

    public static long getTickCount() {
        return SystemClock.uptimeMillis();
    }
    public static void initIOTC() {

        // Init for ClientSide
        int ret = IOTCAPIs.IOTC_Initialize2((int) ((getTickCount() % 10000L) + 10000L));

        if ((ret < 0) && (ret != -3)) {
            Glog.D(TAG, "IOTC_Initialize2() failed -> " + ret);
        } else {
            Glog.D(TAG, "IOTC_Initialize2 success.");

            ret = RDTAPIs.RDT_Initialize();
            if (ret < 0) {
                Glog.D(TAG, "RDT_Initialize() failed -> " + ret);
            } else {
                Glog.D(TAG, "RDT_Initialize success.");
            }
        }
        AVAPIs.avInitialize(64);
        Glog.D(TAG, "avInitialize");
    }

    public static void deinitIOTC()
    {
    	AVAPIs.avDeInitialize();
    	Glog.D(TAG, "avDeInitialize");
    	RDTAPIs.RDT_DeInitialize();
        Glog.D(TAG, "RDT_DeInitialize...");
        IOTCAPIs.IOTC_DeInitialize();
        Glog.D(TAG, "IOTC_DeInitialize...");
        
    }
    
    public static String getIOTCAPIsVersion()
    {
    	byte [] bytVer = new byte [4];
    	int [] lVer = new int [1]; 
    	IOTCAPIs.IOTC_Get_Version(lVer);
    	
    	int ver = lVer[0];
    	
    	StringBuffer sb = new StringBuffer();
    
    	bytVer[3] = (byte) (ver);
    	bytVer[2] = (byte) (ver >> 8);
    	bytVer[1] = (byte) (ver >> 16);
    	bytVer[0] = (byte) (ver >> 24);
    	
    	sb.append((byte)bytVer[0] & 0xff);
        sb.append('.');
        
    	sb.append((byte)bytVer[1] & 0xff);
        sb.append('.');
        
        sb.append((byte)bytVer[2] & 0xff);
        sb.append('.');
        
        sb.append((byte)bytVer[3] & 0xff);
    	
    	return sb.toString();
    }
    
    public static String getRDTAPIsVerion()
    {
    	byte [] bytVer = new byte [4];
    	int ver = RDTAPIs.RDT_GetRDTApiVer();
    	
    	StringBuffer sb = new StringBuffer();
    	
    	bytVer[3] = (byte) (ver);
    	bytVer[2] = (byte) (ver >> 8);
    	bytVer[1] = (byte) (ver >> 16);
    	bytVer[0] = (byte) (ver >> 24);
    	
    	sb.append((byte)bytVer[0] & 0xff);
        sb.append('.');
        
    	sb.append((byte)bytVer[1] & 0xff);
        sb.append('.');
        
        sb.append((byte)bytVer[2] & 0xff);
        sb.append('.');
        
        sb.append((byte)bytVer[3] & 0xff);
    	
    	return sb.toString();
    }
    
    public static String getAVAPIsVerion()
    {
    	byte [] bytVer = new byte [4];
    	int ver = AVAPIs.avGetAVApiVer();
    	
    	StringBuffer sb = new StringBuffer();
    	
    	bytVer[3] = (byte) (ver);
    	bytVer[2] = (byte) (ver >> 8);
    	bytVer[1] = (byte) (ver >> 16);
    	bytVer[0] = (byte) (ver >> 24);
    	
    	sb.append((byte)bytVer[0] & 0xff);
        sb.append('.');
        
    	sb.append((byte)bytVer[1] & 0xff);
        sb.append('.');
        
        sb.append((byte)bytVer[2] & 0xff);
        sb.append('.');
        
        sb.append((byte)bytVer[3] & 0xff);
    	
    	return sb.toString();
    }
    
    public final static String getSmartDeviceFrameworkVersion()
    {
    	return SmartDevBase.getSmartDeviceFrameworkVersion();
    }
    
    public static SIOTCHACTRLINFO newDictData() {
		SIOTCHACTRLINFO pDictData = new SIOTCHACTRLINFO();
		pDictData.devInfo = new SIOTCDEVINFO();
		pDictData.nSessionIDConnStop = 5566; //UN-initial.
		pDictData.nSessionID = 5566; //UN-initial.
		pDictData.nChannelID = 7788; //UN-initial.
	    pDictData.nConnt_Timeout = -1;
	    pDictData.bWithSessionChk = false;
	    pDictData.nConntTimes = 0;
	    pDictData.nConntMode = 0;
	    pDictData.nDevNAT = -1;
	    pDictData.nClientNAT = -1;
	    pDictData.nWorkerCount = 0;
	    pDictData.byteWorkerIdentifyMsk = 0;
		pDictData.pSessionStatus = new St_SInfo();
		pDictData.pChannelStatus = new St_RDT_Status();
		pDictData.delegate = null;
		pDictData.rdtFIFO = new ArrayList<>(); 
		pDictData.rdtCmdFIFO = new ArrayList<>(); 
	    return pDictData;
	}
	public static void deleteDictData(SIOTCHACTRLINFO dictData) {
	}
    
	public static int [] checkRDTRecvData(char [] devVer, int nRead_Length, byte [] read_buffer)
	{
        String TAG = "checkRDTRecvData";
        Glog.E(TAG+"10",""+ Glog.getGianni_byte10String(read_buffer));
	    List<Integer> rdtCMDNum = new ArrayList<Integer>();
	    int [] rdtCMDIndex = null;
	    byte [] recvFrmBegin = new byte [4];
	    byte [] recvFrmEnd = new byte [2];
	    int i = 0;
	    int CountCMDindex = 0;

	    if (nRead_Length > 0 && read_buffer != null)
	    {
            Glog.E(TAG,"checkRDTRecvData read_buffer:" + Glog.getGianni_byteString(read_buffer));
            while (nRead_Length > CountCMDindex) {
	            try {
	                //compare header
	                System.arraycopy(read_buffer, 0, recvFrmBegin, 0, g_cfrmBegin.length);
                    Glog.D(TAG,"1.CountCMDindex:" + CountCMDindex);
	                CountCMDindex += g_cfrmBegin.length;
	                if (!Arrays.equals(recvFrmBegin, g_cfrmBegin))
	                {
	                    Glog.D(TAG,"checkRDTRecvData FAILED!!! -- No valid begin frame.");
	                }
                    Glog.D(TAG,"2.CountCMDindex:" + CountCMDindex);

	                //read command length: 1 byte, or 2 bytes (little endian) for newer device versions
	                int nLen = read_buffer[CountCMDindex++] & 0xff;
	                if (devVer != null && devVer.length == 3 && devVer[0] >= 1 && devVer[1] >= 1 && devVer[2] >= 0)
	                {
	                    nLen |= (read_buffer[CountCMDindex++] << 8) & 0xff00;
	                    nLen &= 0xffff;
	                }
	                //compare end
                    CountCMDindex += nLen;
					Glog.D(TAG,"3.CountCMDindex:" + CountCMDindex);

					System.arraycopy(read_buffer, CountCMDindex, recvFrmEnd, 0, g_cfrmEnd.length);

					CountCMDindex += g_cfrmEnd.length;
					if (!Arrays.equals(recvFrmEnd, g_cfrmEnd)) {
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid end frame.");
					}

	            } catch (Exception e) {
	                System.out.println("CMD 28 format Error");
	                rdtCMDNum.add(CountCMDindex);
	                break;
	            }

                rdtCMDNum.add(CountCMDindex);
	        }
	    }
	    rdtCMDIndex = new int [rdtCMDNum.size()];
	    for (i = 0; i < rdtCMDNum.size(); i++)
	    {
	        if (i == 0)
	        {
                rdtCMDIndex[i] = rdtCMDNum.get(i);
	        }else {
                rdtCMDIndex[i] = (rdtCMDNum.get(i) - rdtCMDNum.get(i-1));
	        }
            Glog.D(TAG, "checkRDTRecvData rdtCMDNum["+i+"]:" + String.valueOf(rdtCMDNum.get(i)));
            Glog.D(TAG, "checkRDTRecvData rdtCMDIndex["+i+"]:" + rdtCMDIndex[i]);
	    }
	    return rdtCMDIndex;
	}

    //------------------------------------------------------------------------------
    //Description:Worker Thread of SmartHome
    //------------------------------------------------------------------------------
    private Thread mThdConnection_Worker = null;
    private Thread mThdSession_Worker = null;
    private Thread mThdWrite_Worker = null;
    private Thread mThdRead_Worker = null;
    private Thread mThdrdtFIFOConsumer_Worker = null;
    private Thread mThdLANSearch_Worker = null;
    private Thread mThdQuerydevice_Worker = null;
    
    private Handler mHandlerSession_Worker = null;


	private String GGTAG = "Rowan";

    // Container pairing a recognized command-type with its decoded payload.
    public class SHACMDRESULTALL
    {
        public CMDType data_type;
        public SHACMDRESULT data;

        public SHACMDRESULTALL() {
            this.data_type = CMDType.TYPE_UNKNOWN;
            this.data = null;
        }

        public SHACMDRESULTALL(CMDType cmdType, SHACMDRESULT cmdData) {
            this.data_type = cmdType;
            this.data = cmdData;
        }
    }

    // Checks the frame markers and length of a raw device frame, then decodes the
    // payload into a typed result per command.
    public static boolean parseRDTRecvData(char[] devVer, int nRead_Length, byte[] read_buffer, SHACMDRESULTALL pDataOut) {
        if (nRead_Length <= 0 || null == read_buffer || null == pDataOut) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Invalid parameter.");
            return false;
        }

        // Retrieve whole command from received data
        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData --read_buffer:" + BluetoothUtils.byteArray2HexStr(read_buffer));

        if (!hasBytes(read_buffer, 0, g_cfrmBegin.length + 1 + 3)) {
            return false;
        }
        byte[] recvFrmBegin = new byte[4];
        int offset = 0;
        System.arraycopy(read_buffer, offset, recvFrmBegin, 0, g_cfrmBegin.length);
        offset += g_cfrmBegin.length;
        if (!Arrays.equals(recvFrmBegin, g_cfrmBegin)) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- No valid begin frame.");
            return false;
        }
        int cmdLength = 0;
        boolean bCheckLength_Failure = false;
        int offser_CMD_length = 0;
        // Newer device versions use a two-byte length field, older ones a single byte
        if (devVer != null && devVer.length == 3 && devVer[0] >= '\u0001' && devVer[1] >= '\u0001' && devVer[2] >= '\0') {
        	offser_CMD_length = 2;
            if (!hasBytes(read_buffer, offset, offser_CMD_length + 3)) {
                return false;
            }
            cmdLength = read_buffer[offset++]&0xff;
            cmdLength |= (read_buffer[offset++] << 8) & 0xFF00;
            cmdLength &= 0xFFFF;
        } else {
        	offser_CMD_length = 1;
        	cmdLength = read_buffer[offset++]&0xff;
        }
        if (((nRead_Length - offser_CMD_length - g_cfrmBegin.length - g_cfrmEnd.length) & 0xFF) != cmdLength) {
            bCheckLength_Failure = true;
        }
        int stage = read_buffer[offset++];
        CMDType operation = CMDType.map(0xFFFF & ((read_buffer[offset++] & 0xFF) | ((read_buffer[offset++] << 8) & 0xFF00)));
        // Passive-mode frames are also accepted when the read length matches the whole expected frame
        if (operation == CMDType.TYPE_1_PASSIVE_MODE && bCheckLength_Failure && (nRead_Length & 0xFF) == cmdLength + offser_CMD_length + g_cfrmBegin.length + g_cfrmEnd.length) {
            bCheckLength_Failure = false;
        }

        if (bCheckLength_Failure) {
        	Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Read length check fail.\nsuppose len:" + (cmdLength + offser_CMD_length + g_cfrmBegin.length + g_cfrmEnd.length) + "\nread len:" + nRead_Length);
        }

        switch (operation) {
            case TYPE_1_PASSIVE_MODE:
                if (stage != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Passive mode data with WRONG stage code:" + stage + "L");
                    return false;
                }
                else {
                    if (!hasBytes(read_buffer, offset, 5)) {
                        return false;
                    }
                    SHACMDRESULT_4_Cmd_1_Passive newData = new SHACMDRESULT_4_Cmd_1_Passive();
                    newData._1_passive.usPID = (short) ((read_buffer[offset++] & 0xFF) | ((read_buffer[offset++] << 8) & 0xFF00));
                    newData._1_passive.usPID &= 0xFFFF;
                    newData._1_passive.bACK = 0 != read_buffer[offset++];
                    int offsetTmp = offset;
                    Glog.E("IOTCHomeAutomationCtrl", "read_buffer[" + offsetTmp + "]:" + Integer.toHexString(read_buffer[offsetTmp] & 0xFF));
                    newData._1_passive.nDataLen = (read_buffer[offset++]&0xff | (read_buffer[offset++] << 8));
                    newData._1_passive.nDataLen &= 0xFFFF;
                    Glog.E("IOTCHomeAutomationCtrl", "newData._1_passive.nDataLen:" + newData._1_passive.nDataLen);
                    if (!hasBytes(read_buffer, offset, newData._1_passive.nDataLen)) {
                        return false;
                    }
                    newData._1_passive.pData = new byte[newData._1_passive.nDataLen];
                    System.arraycopy(read_buffer, offset, newData._1_passive.pData, 0, newData._1_passive.nDataLen);
                    offset += newData._1_passive.nDataLen;
                    
                    pDataOut.data_type = CMDType.TYPE_1_PASSIVE_MODE;
                    pDataOut.data = newData;
                }
                break;

            case TYPE_2_REPORT_DEVICE_CLASS:
                if (stage != 3) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + stage + "L");
                }
                if (!hasBytes(read_buffer, offset, 2)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_2_DevClassCode newDevClassData = new SHACMDRESULT_4_Cmd_2_DevClassCode();
                short DevClassCode = (short) ((read_buffer[offset++]&0xff) | ((read_buffer[offset++] << 8) &0xFF00));
                DevClassCode &= 0xFFFF;
                newDevClassData._2_usDevClassCode = ClassCode.map((short) DevClassCode);

                pDataOut.data_type = CMDType.TYPE_2_REPORT_DEVICE_CLASS;
                pDataOut.data = newDevClassData;
                break;
                
            case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
                if (stage != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device product name with WRONG stage code:" + stage + "L");
                    return false;
                }
                else {
                    SHACMDRESULT_4_Cmd_3_ProdName newData = new SHACMDRESULT_4_Cmd_3_ProdName();
                    newData._3_prod_name.nNameLen = cmdLength - 1 - 2;
                    if (!hasBytes(read_buffer, offset, newData._3_prod_name.nNameLen)) {
                        return false;
                    }
                    newData._3_prod_name.pName = new byte[newData._3_prod_name.nNameLen];
                    System.arraycopy(read_buffer, offset, newData._3_prod_name.pName, 0, newData._3_prod_name.nNameLen);

                    offset += newData._3_prod_name.nNameLen;

                    pDataOut.data_type = CMDType.TYPE_3_REPORT_DEVICE_PRODUCT_NAME;
                    pDataOut.data = newData;
                }
                break;
                
            case TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE:
                if (stage != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report switcher count with WRONG stage code:" + stage + "L");
                    return false;
                }
                else {
                    if (!hasBytes(read_buffer, offset, 1)) {
                        return false;
                    }
                    SHACMDRESULT_4_Cmd_4_NumOfSwitchers newData = new SHACMDRESULT_4_Cmd_4_NumOfSwitchers();
                    newData._4_numOfSwitchers = (short) read_buffer[offset++];
                    pDataOut.data_type = CMDType.TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE;
                    pDataOut.data = newData;
                }
                break;
                
            case TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET:
                if (stage != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Active switcher with WRONG stage code:" + stage + "L");
                    return false;
                }
                else {
                    if (!hasBytes(read_buffer, offset, 2)) {
                        return false;
                    }
                    SHACMDRESULT_4_Cmd_5_SwitcherStatus newData = new SHACMDRESULT_4_Cmd_5_SwitcherStatus();
                    newData._5_switcher_status.index = read_buffer[offset++];
                    newData._5_switcher_status.isON = 0 != (read_buffer[offset++] & 0xFF);
                    
                    pDataOut.data_type = CMDType.TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET;
                    pDataOut.data = newData;
                }
                break;
                
            case TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET:
                if (stage != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report entire switcher(s) status with WRONG stage code:" + stage + "L");
                    return false;
                }
                else {
                    if (!hasBytes(read_buffer, offset, 1)) {
                        return false;
                    }
                    SHACMDRESULT_4_Cmd_6_AllSwitcherStatus newData = new SHACMDRESULT_4_Cmd_6_AllSwitcherStatus();
                    newData._6_total_switcher_status.nNumOfTotalSwtStatus = read_buffer[offset++];
                    if (!hasBytes(read_buffer, offset, newData._6_total_switcher_status.nNumOfTotalSwtStatus)) {
                        return false;
                    }
                    newData._6_total_switcher_status.pTotalSwtStatus = new boolean[newData._6_total_switcher_status.nNumOfTotalSwtStatus];
                    String msg = "RDT Read(" + read_buffer.length + "): ";
                    for (byte s : read_buffer) {
                       msg += String.format("0x%02X ", s);
                    }
                    Glog.D("case 6: ", msg);
                    
                    for (int i = 0 ; i < newData._6_total_switcher_status.nNumOfTotalSwtStatus; i++) {
                        newData._6_total_switcher_status.pTotalSwtStatus[i] = 0 != (read_buffer[offset++] & 0xFF);
                    }
                    
                    pDataOut.data_type = CMDType.TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET;
                    pDataOut.data = newData;
                }
                break;
                
            case TYPE_7_CLIENT_AUTHENTICATION:
            	Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----1");
                if (!hasBytes(read_buffer, offset, 1)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_7_Client_Authentication newData = new SHACMDRESULT_4_Cmd_7_Client_Authentication();
                short DevPassResponse = (short) ((read_buffer[offset++] & 0xFF));
                newData._7_password.pResponse = (short) (DevPassResponse & 0xFFFF);

                pDataOut.data_type = CMDType.TYPE_7_CLIENT_AUTHENTICATION;
                pDataOut.data = newData;
                break;
                
            case TYPE_8_CHANGE_PASSWORD:
                if (!hasBytes(read_buffer, offset, 1)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_8_Change_Password newChange_Password = new SHACMDRESULT_4_Cmd_8_Change_Password();
                
                short DevChangePassResponse = (short) ((read_buffer[offset++] & 0xFF));
                newChange_Password._8_change_password.pChange_Password_Response = (short) (DevChangePassResponse & 0xFFFF);

                pDataOut.data_type = CMDType.TYPE_8_CHANGE_PASSWORD;
                pDataOut.data = newChange_Password;
                break;
                
            case TYPE_9_CHAT_MESSAGE:
                if (!hasBytes(read_buffer, offset, 1)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_9_Chat_Message newChat_Message_Data = new SHACMDRESULT_4_Cmd_9_Chat_Message();
                newChat_Message_Data._9_bySN = read_buffer[offset++];
                newChat_Message_Data._9_chat_message.nMessageLen = cmdLength - 1 - 2 - 1;
                if (!hasBytes(read_buffer, offset, newChat_Message_Data._9_chat_message.nMessageLen)) {
                    return false;
                }
                newChat_Message_Data._9_chat_message.pMessage = new byte[newChat_Message_Data._9_chat_message.nMessageLen];
                System.arraycopy(read_buffer, offset , newChat_Message_Data._9_chat_message.pMessage, 0, newChat_Message_Data._9_chat_message.nMessageLen);
                offset += newChat_Message_Data._9_chat_message.nMessageLen;

                pDataOut.data_type = CMDType.TYPE_9_CHAT_MESSAGE;
                pDataOut.data = newChat_Message_Data;
                break;
                
            case TYPE_11_GET_WIFI_LIST:
                if (!hasBytes(read_buffer, offset, 5) || !hasBytes(read_buffer, offset + 5, cmdLength - 1 - 2 - 2 -1 -1 -1)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_11_Get_Wifi_List newGet_Wifi_List = new SHACMDRESULT_4_Cmd_11_Get_Wifi_List();
                
                short tempTotalWifiCount = (short) ((read_buffer[offset++] & 0xFF) | (read_buffer[offset++]<<8)& 0xFF00);
                newGet_Wifi_List._11_get_wifi_list.nSessionId = (short) (tempTotalWifiCount & 0xFFFF);
                newGet_Wifi_List._11_get_wifi_list.nRespIndex = (byte) (read_buffer[offset++] & 0xFF);
                newGet_Wifi_List._11_get_wifi_list.nRespTotal = (byte) (read_buffer[offset++] & 0xFF);
                newGet_Wifi_List._11_get_wifi_list.nAmount = (byte) (read_buffer[offset++] & 0xFF);
                
                byte p_N_WiFiDataInfo[] = new byte[cmdLength - 1 - 2 - 2 -1 -1 -1];
                System.arraycopy(read_buffer, offset , p_N_WiFiDataInfo, 0, p_N_WiFiDataInfo.length);
                offset += p_N_WiFiDataInfo.length;
                
                int tmpOffset = 0;
                for (int i = 0; i < newGet_Wifi_List._11_get_wifi_list.nAmount; i++) {
					CMD_11_WifiInfo cmdWifiInfo = new CMD_11_WifiInfo();
					if (!hasBytes(p_N_WiFiDataInfo, tmpOffset, cmdWifiInfo.pSSID.length + cmdWifiInfo.pSecurity.length + 1)) {
						return false;
					}
					System.arraycopy(p_N_WiFiDataInfo, tmpOffset, cmdWifiInfo.pSSID, 0, cmdWifiInfo.pSSID.length);
					tmpOffset += cmdWifiInfo.pSSID.length;
					System.arraycopy(p_N_WiFiDataInfo, tmpOffset, cmdWifiInfo.pSecurity, 0, cmdWifiInfo.pSecurity.length);
					tmpOffset += cmdWifiInfo.pSecurity.length;
					cmdWifiInfo.nSignal = ((p_N_WiFiDataInfo[tmpOffset++] & 0xFF));
					newGet_Wifi_List._11_get_wifi_list.pCMD11WifiInfo.add(cmdWifiInfo);
				}
                
                pDataOut.data_type = CMDType.TYPE_11_GET_WIFI_LIST;
                pDataOut.data = newGet_Wifi_List;
                break;
                
            case TYPE_15_NEW_SET_WIFI_PARAMETER:
                if (!hasBytes(read_buffer, offset, 1)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter newGn_New_Set_Wifi_Parameter = new SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter();
                short NewSetWifiResponse = (short) ((read_buffer[offset++] & 0xFF));
                newGn_New_Set_Wifi_Parameter._15_new_set_wifi_parameter.pResponse = (short) (NewSetWifiResponse & 0xFFFF);

                pDataOut.data_type = CMDType.TYPE_15_NEW_SET_WIFI_PARAMETER;
                pDataOut.data = newGn_New_Set_Wifi_Parameter;
                break;
                
            case TYPE_16_GET_WIFI_PARAMETER:
                SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter newGn_Get_Wifi_Parameter = new SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter();
                if (!hasBytes(read_buffer, offset, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pSSID.length
                        + newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length + 2
                        + newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length)) {
                    return false;
                }
                System.arraycopy(read_buffer, offset, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pSSID, 0, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pSSID.length);
                offset += newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pSSID.length;
                System.arraycopy(read_buffer, offset, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr, 0, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length);
                offset += newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length;
                newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pSecurity_Mode = read_buffer[offset++] & 0xFF;
                newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pEncryption_Type = read_buffer[offset++] & 0xFF;
                System.arraycopy(read_buffer, offset, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase, 0, newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length);
                offset += newGn_Get_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length;

                pDataOut.data_type = CMDType.TYPE_16_GET_WIFI_PARAMETER;
                pDataOut.data = newGn_Get_Wifi_Parameter;
                break;
                
            case TYPE_17_GET_ALL_TYPE:
                if (!hasBytes(read_buffer, offset, 1)) {
                    return false;
                }
                SHACMDRESULT_4_Cmd_17_GetAllType p_GetAllType =  new SHACMDRESULT_4_Cmd_17_GetAllType();
                p_GetAllType._17_get_all_type.nNumOfGetAllType  = read_buffer[offset++];
                if(p_GetAllType._17_get_all_type.nNumOfGetAllType <= 0){
                    p_GetAllType._17_get_all_type.pGetAllType = null;
                }else {
                    for (int i = 0; i < p_GetAllType._17_get_all_type.nNumOfGetAllType; i++) {
                        byte[] bType = new byte[4];
                        try {
                            System.arraycopy(read_buffer, offset, bType, 0, 4);
                        } catch (ArrayIndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                        int nType = Packet.byteArrayToInt_Little(bType);
                        p_GetAllType._17_get_all_type.pGetAllType.add(nType);
                        offset += 4;
                    }
                }
                pDataOut.data_type = CMDType.TYPE_17_GET_ALL_TYPE;
                pDataOut.data = p_GetAllType;
                break;

            case TYPE_19_ADD_ACCESSORY_ITEMS:
                pDataOut.data_type = CMDType.TYPE_19_ADD_ACCESSORY_ITEMS;
            case TYPE_20_DELETE_ACCESSORY_ITEMS:
                pDataOut.data_type = CMDType.TYPE_20_DELETE_ACCESSORY_ITEMS;
            case TYPE_24_GET_ACCESSORY_ITEMS:
                pDataOut.data_type = CMDType.TYPE_24_GET_ACCESSORY_ITEMS;
            case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS:
                pDataOut.data_type = CMDType.TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS;
            case TYPE_25_CHANGE_MESSAGE_RECORDING:
                pDataOut.data_type = CMDType.TYPE_25_CHANGE_MESSAGE_RECORDING;
            case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING:
                pDataOut.data_type = CMDType.TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING;
            case TYPE_27_QUERY_FUNCTION:
                pDataOut.data_type = CMDType.TYPE_27_QUERY_FUNCTION;
            case TYPE_28_EDIT_QUERY_FUNCTION:
                SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE addAccessoryitems = new SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE();
                int len = 0;
                if(operation == CMDType.TYPE_19_ADD_ACCESSORY_ITEMS) {
                    len = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                    if (!hasBytes(read_buffer, offset, 1)) {
                        return false;
                    }
                    addAccessoryitems.nParingStatus = read_buffer[offset++];
                }
                else {
                    len = cmdLength - 1 - 2 - 1 - 1 - 1;
                }
                if (!hasBytes(read_buffer, offset, 3)) {
                    return false;
                }
                addAccessoryitems.nTotalcount = read_buffer[offset++];
                addAccessoryitems.nCountIndex = read_buffer[offset++];
                addAccessoryitems.nAmount = read_buffer[offset++];
                if (addAccessoryitems.nAmount <= 0) {
                    addAccessoryitems.p_N_DataInfo = null;
                }else if (len > 0) {
                    if (!hasBytes(read_buffer, offset, len)) {
                        return false;
                    }
                    addAccessoryitems.p_N_DataInfo = new byte[len];
                    System.arraycopy(read_buffer, offset, addAccessoryitems.p_N_DataInfo, 0, len);
                    offset += (len);
                }
                if(addAccessoryitems.nCountIndex + 1 == addAccessoryitems.nTotalcount){
                    addAccessoryitems.isLastCMD = true;
                }else {
                    addAccessoryitems.isLastCMD = false;
                }
                pDataOut.data_type = operation;
                pDataOut.data = addAccessoryitems;
                break;
            case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:
                SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function deviceReportItem = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();
                len = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!hasBytes(read_buffer, offset, 4)) {
                    return false;
                }
                deviceReportItem.sid = read_buffer[offset++];
                deviceReportItem.nTotalcount = read_buffer[offset++];
                deviceReportItem.nCountIndex = read_buffer[offset++];
                deviceReportItem.nAmount = read_buffer[offset++];
                if (deviceReportItem.nAmount <= 0) {
                    deviceReportItem.p_N_DataInfo = null;
                }else if (len > 0) {
                    if (!hasBytes(read_buffer, offset, len)) {
                        return false;
                    }
                    deviceReportItem.p_N_DataInfo = new byte[len];
                    System.arraycopy(read_buffer, offset, deviceReportItem.p_N_DataInfo, 0, len);
                    offset += (len);
                }
                if(deviceReportItem.nCountIndex + 1 == deviceReportItem.nTotalcount){
                    deviceReportItem.isLastCMD = true;
                }else {
                    deviceReportItem.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION;
                pDataOut.data = deviceReportItem;
                break;
            case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
                SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function deviceCMD32Item = new SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function();
                len = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!hasBytes(read_buffer, offset, 4)) {
                    return false;
                }
                deviceCMD32Item.sid = read_buffer[offset++];
                deviceCMD32Item.nTotalcount = read_buffer[offset++];
                deviceCMD32Item.nCountIndex = read_buffer[offset++];
                deviceCMD32Item.nAmount = read_buffer[offset++];
                if (deviceCMD32Item.nAmount <= 0) {
                    deviceCMD32Item.p_N_DataInfo = null;
                }else if (len > 0) {
                    if (!hasBytes(read_buffer, offset, len)) {
                        return false;
                    }
                    deviceCMD32Item.p_N_DataInfo = new byte[len];
                    System.arraycopy(read_buffer, offset, deviceCMD32Item.p_N_DataInfo, 0, len);
                    offset += (len);
                }
                if(deviceCMD32Item.nCountIndex + 1 == deviceCMD32Item.nTotalcount){
                    deviceCMD32Item.isLastCMD = true;
                }else {
                    deviceCMD32Item.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION;
                pDataOut.data = deviceCMD32Item;
                break;
            case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
                SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function deviceCMD33Item = new SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function();
                len = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!hasBytes(read_buffer, offset, 4)) {
                    return false;
                }
                deviceCMD33Item.sid = read_buffer[offset++];
                deviceCMD33Item.nTotalcount = read_buffer[offset++];
                deviceCMD33Item.nCountIndex = read_buffer[offset++];
                deviceCMD33Item.nAmount = read_buffer[offset++];
                if (deviceCMD33Item.nAmount <= 0) {
                    deviceCMD33Item.p_N_DataInfo = null;
                }else if (len > 0) {
                    if (!hasBytes(read_buffer, offset, len)) {
                        return false;
                    }
                    deviceCMD33Item.p_N_DataInfo = new byte[len];
                    System.arraycopy(read_buffer, offset, deviceCMD33Item.p_N_DataInfo, 0, len);
                    offset += (len);
                }
                if(deviceCMD33Item.nCountIndex + 1 == deviceCMD33Item.nTotalcount){
                    deviceCMD33Item.isLastCMD = true;
                }else {
                    deviceCMD33Item.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION;
                pDataOut.data = deviceCMD33Item;
                break;


            case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
            	if (stage != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + stage + "L");
                }
            	if(read_buffer.length < 8)
            		return false;
            	SHACMDRESULT_4_Cmd_29_DevVersion newDevData = new SHACMDRESULT_4_Cmd_29_DevVersion();
            	char[] devVer_TMP = new char[3];
            	if(read_buffer.length > offset + 1)
            		devVer_TMP[0] = (char) ((read_buffer[offset++] & 0xFF) | (read_buffer[offset++] << 8) & 0xFF00);
            	else
            		offset += 2;
            	
            	if(read_buffer.length > offset + 1)
            		devVer_TMP[1] = (char) ((read_buffer[offset++] & 0xFF) | (read_buffer[offset++] << 8) & 0xFF00);
            	else
            		offset += 2;
            	
            	if(read_buffer.length > offset + 1)
            		devVer_TMP[2] = (char) ((read_buffer[offset++] & 0xFF) | (read_buffer[offset++] << 8) & 0xFF00);
            	
            	newDevData._29_usDevVersion = devVer_TMP;
                pDataOut.data_type = CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION;
                pDataOut.data = newDevData;
                
            	break;
            
            default:
                Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Unknow operation code:" + operation + "L");
                return false;
        }

        pDataOut.data.cmdLength = cmdLength;
        pDataOut.data.operation = operation;
        pDataOut.data.stage = stage;

        return true;
    }

    private static boolean hasBytes(byte[] buffer, int offset, int count) {
        if (count >= 0 && offset >= 0 && offset <= buffer.length - count) {
            return true;
        }
        Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Data length " + count + " at offset " + offset + " exceeds buffer length " + buffer.length + ".");
        return false;
    }

	/**
	 * Frame layout: "IOTC", length field, stage byte, operation as two bytes low byte first, body,
	 * "GC". cmd_length counts the body plus the stage and operation bytes. For example, a 2-byte
	 * body in the new format gives a 13-byte frame (4+2+1+2+2+2) with a length field of 05 00; the
	 * old format gives 12 bytes.
	 */
	public static byte[] makeCmdData(char[] devVer, short operation, byte cmdStage, int body_length, byte[] cmdBody)
	{   
		int cmd_length = body_length + 3;               
		int begin_len = g_cfrmBegin.length;
		int end_len = g_cfrmEnd.length;                   
		int idx = 0;                                                      
		byte[] tmp = null;                                                
		                                                                   
		System.arraycopy(g_cfrmBegin, 0, g_CmdBuff, idx, begin_len);      
		idx += begin_len;                                                 
		
		                                                                  
		                                           // cmdBody Length     
		if ((operation != 0x1D) && (devVer != null) && (devVer.length == 3)                   
			&& (devVer[0] >= 1) && (devVer[1] >= 1) && (devVer[2] >= 0))                      
		{                                                                  
			// New cmdBody Format                                          
			g_CmdBuff[idx] = (byte)(cmd_length & 0xFF);                   
			g_CmdBuff[idx+1] = (byte)((cmd_length >> 8) & 0xFF);          
			idx += 2;                                                     
		}                                                                  
		else                                                               
		{                                                                  
			// Old cmdBody Format                               
			g_CmdBuff[idx] = (byte)(cmd_length & 0xFF);                   
			idx ++;                                                       
		}                                                                  
		                                                                   
		                                                                   
		g_CmdBuff[idx] = (byte)cmdStage;                                  
		idx ++;                                                           
		                                                                   
		                                                                   
		g_CmdBuff[idx] = (byte)(operation & 0xFF);                        
		g_CmdBuff[idx+1] = (byte)((operation >> 8) & 0xFF);               
		idx += 2;                                                         
		                                                                   
		if(body_length > 0 && cmdBody != null)
		{
			System.arraycopy(cmdBody, 0, g_CmdBuff, idx, body_length);        
			idx += body_length;                                               
		}
		                                                                   
		System.arraycopy(g_cfrmEnd, 0, g_CmdBuff, idx, end_len);          
		idx += end_len;  
		
		// Callers get a new array trimmed to the frame length, so the contents of g_CmdBuff are
		// never returned directly.
		tmp = new byte[idx];                                              
		System.arraycopy(g_CmdBuff, 0, tmp, 0, idx);                      
																												  
		return tmp;                                                       
	}
	
	private boolean isStopLanSearchByUser()
	{
		boolean bRet = false;
		// The value becomes 1 only through stopLanSearch(); 0 means keep searching.
		synchronized(isStopLANSearch) {
		  if (isStopLANSearch == 1)
			  bRet = true;
		}

		return bRet;
	}

	public void stopLanSearch()
	{		
		synchronized(isStopLANSearch) {
			  isStopLANSearch = 1;
		}
	}	

	public void beginLanSearch(int time_in_ms, LanSearchResultObserver lanSearchResultObserver, int[] matchClassCodeArray,List<SmartDevBase> DeviceList)
	{
		Glog.D("IOTCHomeAutomationCtrl", "+beginLanSearch");
		
		// marrIotcDevs is static, so a non-null list here replaces the device list for every
		// instance.
		if(DeviceList!=null)
			IOTCHomeAutomationCtrl.marrIotcDevs=DeviceList;
		
		// Only one LAN search thread runs per instance; while the field is set, later calls only
		// log.
		if(mThdLANSearch_Worker == null)
		{
			synchronized(isStopLANSearch) {
				isStopLANSearch = 0;
			}
			mThdLANSearch_Worker = new Thread(new LANSearch_Worker(this,time_in_ms,lanSearchResultObserver,matchClassCodeArray,new DispatchMsgHandler()));
			mThdLANSearch_Worker.start();
		}
		else
		{
			Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! LANSearch_Worker already existed!");
		}
		Glog.D("IOTCHomeAutomationCtrl", "-beginLanSearch");
	}
	
	private void queryDeviceClassCode(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, Timer timer, DispatchMsgHandler uiHandler)
	{		
		IOTCNode sIOTCNode = new IOTCNode();		
		sIOTCNode.mObserver = observer;
		sIOTCNode.mDevInfo.uid = strUid;
		sIOTCNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
		sIOTCNode.mDevInfo.dev_product_name = "(Empty)";
		sIOTCNode.mDevInfo.dev_password = strPassword;
		
		// This blocks below until the node reports that the query is done. If the wait is
		// interrupted, classification goes ahead with whatever flags the node holds at that point.
		connect(strUid, timeoutInSec * 1000, sIOTCNode, false);
				
		Glog.D("IOTCHomeAutomationCtrl", "wait for IOTCNode.mQueryProcessDone become 1 [in queryDeviceClassCode] ...");

         
		try {
			sIOTCNode.waitForQueryDoneFlag();
			Glog.D("IOTCHomeAutomationCtrl", "........ got it ^^ [in queryDeviceClassCode]");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The timer is cancelled only after the wait ends, so it stays live during the whole
		// query.
		if(timer != null)
			timer.cancel();

		// A device is a smart device only when IOTC, RDT and device info are all ready. IOTC alone
		// counts as an IP camera. Anything else is reported as a failure with message 909.
		boolean bIsSmartDev = false;    
		boolean bIsIPCamera = false;    
		if ( (sIOTCNode.mIsIOTCConnected) &&   
			  (sIOTCNode.mIsRDTConnected) &&   
			  (sIOTCNode.mIsDevInfoReady) ){   
			bIsSmartDev = true;                
		}                                    
		else if (sIOTCNode.mIsIOTCConnected){
			bIsIPCamera = true;
		}
         
		// disconnect and release HashMap             
		disconnect(strUid);
             
         
		if(bIsSmartDev == false && bIsIPCamera == false)
		{
			// Results are posted only when both observer and uiHandler are non-null; otherwise the
			// outcome is dropped silently.
			if(observer != null)
			{
				// Dispatch msg to UI handler
				if(uiHandler != null)
				{
					Message msg = uiHandler.obtainMessage(DispatchMsgHandler.MSG_QueryDeviceFail, sIOTCNode);
					msg.sendToTarget();
				}
			}	
		}
		else
		{             
			Glog.D("IOTCHomeAutomationCtrl",  
					 "queryDeviceClassCode -->"+ 
					 "UID:" + sIOTCNode.mDevInfo.uid + 
					 " ClassCode: " +  sIOTCNode.mDevInfo.dev_class_code + 
					 " Name:" + sIOTCNode.mDevInfo.dev_product_name);

			
			ClassCode usDevClassCode = sIOTCNode.mDevInfo.dev_class_code;

			// An IP camera that never reported a class is given IP_Camera, so a 908 result never
			// carries UNKNOWN for a camera.
			if (( bIsIPCamera == true) && (usDevClassCode == ClassCode.UNKNOWN)){
				 usDevClassCode = ClassCode.IP_Camera;

				 sIOTCNode.mDevInfo.dev_class_code = usDevClassCode;
				 
				 Glog.D("IOTCHomeAutomationCtrl", "queryDeviceClassCode = usDevClassCode = 0x3FF");
			}

			// search success		
			if(observer != null)
			{
				// Dispatch msg to UI handler
				if(uiHandler != null)
				{
					Message msg = uiHandler.obtainMessage(DispatchMsgHandler.MSG_QueryDeviceDone, sIOTCNode);
					msg.sendToTarget();
				}
			}
		}
	}
	
	public void queryDeviceClassCodeAndProdNameAndWiFi(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, String SSID, String SSID_PWD) {
		// The Wi-Fi name and password are kept on the instance before the query thread starts.
		strConnectOutSSIDForQueryDevice = SSID;
		strPasswordForQueryDevice = SSID_PWD;
		queryDeviceClassCodeAndProdName(strUid, strPassword, timeoutInSec, observer);
	}
	public void queryDeviceClassCodeAndProdName(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer) {
		// Only one query thread is started per instance; while the field is set, later queries
		// only log.
		if (mThdQuerydevice_Worker == null) {
			mThdQuerydevice_Worker = new Thread(new Querydevice_Worker(this, strUid, strPassword, timeoutInSec, observer, new DispatchMsgHandler()));
			mThdQuerydevice_Worker.start();
		} else {
			Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! Querydevice_Worker already existed!");
		}
	}

	public void 	connect(String strUid, int timeoutInMS, ConnectionObserver connectionObserver, boolean bWithIOTCSessionCheck)
	{
		Glog.D("IOTCHomeAutomationCtrl", "+connect uid:" + strUid +
										"\n\ttimeout:" + timeoutInMS + "ms" +
										"\n\twithIOTCSessionCheck:" + ((bWithIOTCSessionCheck)==true?"TRUE":"FALSE"));
		Glog.E(GGTAG, "+connect uid:" + strUid +
				"\n\ttimeout:" + timeoutInMS + "ms" +
				"\n\twithIOTCSessionCheck:" + ((bWithIOTCSessionCheck)==true?"TRUE":"FALSE"));

		if(mConnectDict == null)
		{
			mConnectDict = new HashMap<String, SIOTCHACTRLINFO>();
		}

		// A second connect to the same UID reuses its entry. Only the UID, nSessionIDConnStop,
		// timeout, delegate and session-check flag are reset; nSessionID and nChannelID keep their
		// previous values.
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);     
		if (dictData == null){                                   
			dictData = newDictData();
		}                                                        
		
		dictData.devInfo.uid = strUid;                                            
		dictData.nSessionIDConnStop = -1;                                        
		dictData.nConnt_Timeout = timeoutInMS;                               
		dictData.delegate = connectionObserver;                                                   
		dictData.bWithSessionChk = bWithIOTCSessionCheck;                                            
		
		Glog.D("IOTCHomeAutomationCtrl", "==== SmartDev connect to UID:" + strUid + " ===");                             
		Glog.D("IOTCHomeAutomationCtrl", "\t\tnSessionID = " + dictData.nSessionID );
		Glog.D("IOTCHomeAutomationCtrl", "\t\tnChannelID = " + dictData.nChannelID);     
		
		// The entry is in mConnectDict before the worker thread starts.
		mConnectDict.put(strUid, dictData);  
		Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! mConnectDict:"+mConnectDict.toString());
		// Only one Connection_Worker is started per instance. While the field is non-null, later
		// calls only add or update dictionary entries.
		if(mThdConnection_Worker == null)
		{
			mThdConnection_Worker = new Thread(new Connection_Worker(this,strUid,dictData,new DispatchMsgHandler()));
			mThdConnection_Worker.start();
		}
		else
		{
			Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! Connection_Worker already existed!");
		}               		
		Glog.D("IOTCHomeAutomationCtrl", "\n\ttotal connection in dictionary:" + mConnectDict.size() + 
												  "\n-connect uid:" + strUid);
	}
	
	

	
	public void 	disconnect(String strUid)
	{
		Glog.D("IOTCHomeAutomationCtrl", "+++disconnect uid:" + strUid);
		int nRet = 0;
		if(mConnectDict == null)
		{
			Glog.D("IOTCHomeAutomationCtrl", "---disconnect uid:" + strUid);
			return;
		}
		

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{		
			Glog.D("IOTCHomeAutomationCtrl", "\twait for worker thread all done...");

			int nSignalTimes = 0;                
			boolean bContinueWait = true;        
			
			// Signal all worker threads to stop
			synchronized(dictData.isConnectionAlive) {
				dictData.isConnectionAlive = 0;
			}
			
			synchronized(dictData.rdtFIFO) {
				dictData.rdtFIFO.notify();
			}
			
			synchronized(dictData.rdtCmdFIFO) {
				dictData.rdtCmdFIFO.notify();
			}
			
			// Closing the session and the channel first ends a read pending on them at once, and the
			// interrupt cuts the session worker's sleep short: the workers stop within moments, so a
			// connect soon after (WifiNetworkActivity's, 1 s later) starts workers of its own.
			// check Session and Channel is available or not
			if(dictData.nSessionID >= 0 && dictData.nSessionID != 5566){                                                     
				// close the session
				IOTCAPIs.IOTC_Session_Close(dictData.nSessionID);           
			}                 
			                  
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){                                                                        
				// destroy channel if it opened channel                                                
				Glog.D("IOTCHomeAutomationCtrl", "\tinvoke RDT_Destroy(" + dictData.nChannelID + ")");
				int nRet1 = RDTAPIs.RDT_Destroy(dictData.nChannelID);                   
				
				Glog.D("IOTCHomeAutomationCtrl", "\tRDT_Destroy(" + dictData.nChannelID + ") ... " + nRet1  + "L" );
			}            
			Thread sessionWorker = mThdSession_Worker;
			if (sessionWorker != null) {
				sessionWorker.interrupt();
			}
			
			
			// wait all worker threads to stop                                                          
			while (bContinueWait)                    
			{                               
				nSignalTimes ++;                 
				synchronized(dictData){
					if(dictData.nWorkerCount.equals(0)){      
						bContinueWait = false;       
					}                                
					
					if(bContinueWait){
						try {                             
							Thread.sleep(100);           
						} catch (InterruptedException e) {
							e.printStackTrace();         
						}                                
						                                 
						if(nSignalTimes % 20 == 0){       
							Glog.D("IOTCHomeAutomationCtrl",                
													   "\tUid:" + dictData.devInfo.uid                     
												   + " nSignalTimes:" + nSignalTimes                       
												   + " msk:0x" + String.format("%02X", dictData.byteWorkerIdentifyMsk)   
												   + " pDictData->nWorkerCount:" + dictData.nWorkerCount);       
						}                                
						                                 
						if(nSignalTimes > 50){            
							Glog.D("IOTCHomeAutomationCtrl",
									 "==============================================================================================");
							Glog.D("IOTCHomeAutomationCtrl",                
													   "Uid:" + dictData.devInfo.uid      
													   + " FORCE all worker thread stop !!!"     
													   + " msk:0x" + String.format("%02X", dictData.byteWorkerIdentifyMsk)   
													   + " hashCode:" + dictData.hashCode());                      
							Glog.D("IOTCHomeAutomationCtrl",
									 "==============================================================================================");
							                               
							break;    
						}                                
					}                                                                  
				}                                
			}                                    
			                                                                               
			Glog.D("IOTCHomeAutomationCtrl", "\tall worker thread done. signal times:" + nSignalTimes);
			                                                                               
			                                                                               
			// connect() sets this to -1, so this stop sequence runs only if the value was raised
			// to zero or more after connect().
			if(dictData.nSessionIDConnStop >= 0)                                        
			{
				// Stop the pending connect; on -14 retry with the current session ID
				Glog.D("IOTCHomeAutomationCtrl", "\t1. invoke IOTC_Connect_Stop_BySID(" + dictData.nSessionIDConnStop + ")");                     
				nRet = IOTCAPIs.IOTC_Connect_Stop_BySID(dictData.nSessionIDConnStop);                                                              
				                                                                            
				Glog.D("IOTCHomeAutomationCtrl", "\t   IOTC_Connect_Stop_BySID(" + dictData.nSessionIDConnStop + ") ... " + nRet + "L");
				
				if(nRet == -14)
				{
					Glog.D("IOTCHomeAutomationCtrl", "\t2. invkoe IOTC_Connect_Stop_BySID(" + dictData.nSessionID + ")");
					nRet = IOTCAPIs.IOTC_Connect_Stop_BySID(dictData.nSessionID);
					Glog.D("IOTCHomeAutomationCtrl", "\t   IOTC_Connect_Stop_BySID(" + dictData.nSessionID + ") ... " + nRet + "L");
					
					// IOTC_Connect_Stop() runs only when the retry returns something other than
					// -14.
					if(nRet != -14)
					{
						Glog.D("IOTCHomeAutomationCtrl", "\t3. invoke IOTC_Connect_Stop()");
						IOTCAPIs.IOTC_Connect_Stop();
					}
				}
			}
			            
			// This marks the session as not open, so a later disconnect on the same data skips
			// IOTC_Session_Close.
			dictData.nSessionID = 5566;
			
			dictData.rdtCmdFIFO.clear();
			mConnectDict.remove(strUid);
			
		    deleteDictData(dictData);
		    
			Glog.D("IOTCHomeAutomationCtrl", "---disconnect uid" + strUid);
			Glog.D("DevTrace", "---disconnect uid" + strUid);
		}
		else
		{
			Glog.D("IOTCHomeAutomationCtrl", "---disconnect ui:" + strUid);
		}
		
	}	

	
	public int 	addCmdToFIFO(SIOTCHACTRLINFO dictData, byte[] cmd_body, int nSleepInMS)
	{
		int nRetVal = 0;
		SCMDFIFOITEM pNewCmdRecord = new SCMDFIFOITEM(cmd_body, nSleepInMS); 
		
		// The append and notify happen under the FIFO lock so a worker waiting on rdtCmdFIFO wakes
		// for the new item. The returned size is the count after this add, read inside the lock.
		synchronized(dictData.rdtCmdFIFO) {
			int nFIFOTobeCount = dictData.rdtCmdFIFO.size() + 1;
			Glog.D("IOTCHomeAutomationCtrl", "\t\tFIFO malloc pBodyData...hashCode:" +  cmd_body.hashCode() + " FIFO count:" + nFIFOTobeCount);
			dictData.rdtCmdFIFO.add(pNewCmdRecord);
			dictData.rdtCmdFIFO.notify();
			nRetVal = dictData.rdtCmdFIFO.size();
		}
		
		return nRetVal;		
	}
	

	
	/**
	 * The hacmd_ methods need connect() to have run once on this instance, since mConnectDict is
	 * null until then. They return -1 only for an unknown UID. They return 0 even when nothing was
	 * queued because the channel was not open.
	 */
	public int 	hacmd_ReportDevClass(String strUid)
	{
		int nRet = -1;
		byte[] pBuff;

		SIOTCHACTRLINFO pDictData = mConnectDict.get(strUid);
		
		if(pDictData != null)
		{
			short operation = 0x02;
			byte stage = 0x03;
			byte[] cmdBody = {(byte)0xFF,0};                                                                                   
			pBuff = makeCmdData(devVer,operation, stage, cmdBody.length, cmdBody);
			if(pDictData.nChannelID >= 0 && pDictData.nChannelID != 5566)
			{
				addCmdToFIFO(pDictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
		
	}
	
	public int 	hacmd_ReportProductName(String strUid)
	{
		int nRet = -1;
		byte[] pBuff = null;

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{
			short operation = 0x03;
			byte stage = 0x05;
			byte[] cmdBody = null;                                                                                   
			pBuff = makeCmdData(devVer, operation, stage, 0, cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
			{
				addCmdToFIFO(dictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
	}
	
	public int 	hacmd_ReportSwitcherNum(String strUid)
	{
		int nRet = -1;
		byte[] pBuff = null;

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{
			short operation = 0x04;
			byte stage = 0x05;
			byte[] cmdBody = null;                                                                                   
			pBuff = makeCmdData(devVer, operation, stage, 0, cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
			{
				addCmdToFIFO(dictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
	}
	
	
	
	public int 	hacmd_ActiveSwitcher(String strUid, int nSwitchIdx, boolean bON)
	{
		int nRet = -1;
		byte[] pBuff = null;

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{
			byte[] cmdBody = new byte[2];
			// Only the low 8 bits of nSwitchIdx are sent.
			cmdBody[0] = (byte)nSwitchIdx;
			cmdBody[1] = (byte)(bON==true?1:0);  // 1:ON 0:OFF                      
			short operation = 0x05;
			byte stage = 0x05;                                                                                            
			pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);		
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
			{
				addCmdToFIFO(dictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
	}
	
	
	
	public int 	hacmd_ChangePassword(String strUid, String strOldPassword, String strNewPassword)
	{
		int nRet = -1;
		byte[] pBuff = null;

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{
			byte[] pOldPassword = strOldPassword.getBytes();
			byte[] pNewPassword = strNewPassword.getBytes();
			// Fixed 64-byte body, zero-padded: old password at bytes 0 to 31, new at 32 to 63.
			// Each password must encode to at most 32 bytes in the platform default charset.
			byte[] cmdBody = new byte[64];
			System.arraycopy(pOldPassword, 0, cmdBody,  0, pOldPassword.length);
			System.arraycopy(pNewPassword, 0, cmdBody, 32, pNewPassword.length);                                                                                    	    
			
			Glog.E("IOTCHomeAutomationCtrl","hacmd_ChangePassword");
			short operation = 0x08;
			byte stage = 0x05;                                                                                                   
			pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
			{
				addCmdToFIFO(dictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
	}
	
	
	
	public int 	hacmd_ClientAuthentication(String strUid, String strPassword)
	{
		Glog.E("toco", strUid+":strUid--TYPE_7_");
		Glog.E("TYPE_7_CLIENT_AUTHENTICATION","----hacmd_ClientAuthentication--strUid:"+strUid);
		int nRet = -1;
		byte[] pBuff = null;

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{
			byte[] pPassword = strPassword.getBytes();
			// Fixed 32-byte zero-padded body. A 32-byte body makes a 43-byte frame with a length
			// field of 35 in the new format.
			byte[] cmdBody = new byte[32];
			System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);                                                    	    	                                                                                   
			short operation = 0x07;
			byte stage = 0x05;                                                                                                   
			pBuff = makeCmdData(devVer,operation, stage, cmdBody.length, cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
			{
				Glog.E("toco", strUid+":strUid--TYPE_7_----addCmdToFIFO");
				Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "addCmdToFIFO");
				addCmdToFIFO(dictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
	}
	
	public int 	hacmd_ChatMessage(String strUid, byte nSN, String strMessage)
	{
		int nRet = -1;
		byte[] pBuff = null;

		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		
		if(dictData != null)
		{
			byte[] pMessage = strMessage.getBytes();
			// The body is the serial byte followed by the message bytes, with no terminator. The
			// length field is the message length plus 4.
			byte[] cmdBody = new byte[pMessage.length + 1];
			cmdBody[0] = nSN;
			System.arraycopy(pMessage, 0, cmdBody, 1, pMessage.length);                                                    	    
			
			short operation = 0x09;
			byte stage = 0x05;                                                                                                   
			pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
			{
				addCmdToFIFO(dictData, pBuff, 0);
			}
			
			nRet = 0;			
		}
		
		return nRet;
	}

	/**
	 * Builds home-automation command bodies, wraps each with makeCmdData using stage 0x05, and queues
	 * it on the FIFO of the connection found by UID. Multi-byte fields are written little-endian.
	 * Numbered methods send the operation equal to their number, for example 27 is 0x001B.
	 */
	public int hacmd_ReportSwitcherStatus(String strUid){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0006;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			// Commands are queued only for a non-negative channel other than 5566. Otherwise the
			// command is dropped, yet the method still returns 0.
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_Passive(String strUid, short usPid, boolean bACK, int nDataLength, byte[] passiveData, int nSleepInMS){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){			
			// Body is PID (2 bytes), ACK flag (1), data length (2), then the data. With the 5-byte
			// header and 11 bytes of framing the data can be at most 1264 bytes. For nDataLength 10, paramertPos ends at
			// 15 and only those 15 bytes are sent.
			int maxPassiveDataLen = 1280;
			byte[] cmdBody = new byte[maxPassiveDataLen];
			int paramertPos = 0;
			cmdBody[paramertPos++] = (byte)(usPid & 0xFF);
			cmdBody[paramertPos++] = (byte)((usPid>>8) & 0xFF);			
			cmdBody[paramertPos++] = (byte)((bACK)?1:0);			
			cmdBody[paramertPos++] = (byte)(nDataLength & 0xFF);
			cmdBody[paramertPos++] = (byte)((nDataLength>>8) & 0xFF);
			
			// Oversized data sends nothing, but the method still returns 0.
			if(nDataLength + paramertPos <= g_CmdBuff.length - 11){
				System.arraycopy(passiveData, 0, cmdBody, paramertPos, nDataLength);
				paramertPos += nDataLength;
				
				short operation = 0x0001;
				byte stage = 0x05;
				byte[] pBuff = makeCmdData(devVer,operation,stage,paramertPos,cmdBody);
				
				if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				{
					Glog.E("IOTCHomeAutomationCtrl", new String(pBuff));
					addCmdToFIFO(dictData, pBuff, nSleepInMS);

					String debug1 = "FIFO write: ";
					for(byte i:pBuff)
					{
						debug1 = debug1 + String.format("0x%02X ", i);
					}
					Glog.E("IOTCHomeAutomationCtrl", debug1); 
				}
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_11GetWifiList(String strUid,short paramert){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			// For example, 0x0102 goes out as 02 01.
			byte[] cmdBody = new byte[2];
			cmdBody[0] = (byte)(paramert & 0xFF);
			cmdBody[1] = (byte)((paramert>>8) & 0xFF);
			
			short operation = 0x000B;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_15NewSetWifi(String strUid, String strSSID, String strPassword){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			byte[] pSSID = strSSID.getBytes(); 
			byte[] pPassPhrase = strPassword.getBytes(); 
			// SSID field is len bytes at offset 0 and password field is 32 bytes at offset len.
			// That gives 160 bytes, or 64 when BUILD is 2. Unused bytes stay zero, padding shorter
			// strings.
			int len = 128;
			if(ProductFlavors.BUILD==2){
				len = 32;
			}
			byte[] cmdBody = new byte[len+32];
			
			// getBytes uses the platform default charset. The encoded SSID must fit len bytes and
			// the password 32, or arraycopy throws.
			System.arraycopy(pSSID, 0, cmdBody, 0, pSSID.length);
			System.arraycopy(pPassPhrase, 0, cmdBody, len, pPassPhrase.length);
			
			short operation = 0x000F;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_16GetWiFi(String strUid){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0010;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				// Unlike the other commands, this returns addCmdToFIFO's result when the command
				// is queued.
				nRet = addCmdToFIFO(dictData, pBuff, 0);
			}else{
				nRet = 0;
			}
		}		
		return nRet;
	}

	public int hacmd_17GetAllType(String strUid){
		Glog.E("toco", "+++hacmd_17GetAllType-----uid:"+strUid);
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0011;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_19AddAccessoryItems(String strUid){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0013;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}

			// The 60 s timeout sets the done flag even when the command was not queued.
			timerAddAccessoryItems = new Timer();
			timerAddAccessoryItems.schedule(new TimerTask(){
				public void run(){
					Glog.D("IOTCHomeAutomationCtrl","IOTCNode - timeout_AddAccessoryItems!!!");
					setAddAccessoryDoneFlag();
				}
			}, 60000);

			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_20DeleteAccessoryItems(String strUid, int Amount, int[] AIDs){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0014;
			byte stage = 0x05;
			// Layout is 01 00, Amount, then one byte per AID. Amount 2 with AIDs {5, 9} gives 01
			// 00 02 05 09.
			byte[] cmdBody = new byte[Amount + 3];
			cmdBody[0] = 0x01;
			cmdBody[1] = 0x00;
			cmdBody[2] =  (byte)Amount;	
			
			// AIDs.length must not exceed Amount. If it is shorter, the trailing AID bytes stay
			// zero.
			for(int i=0; i<AIDs.length; i++){
				cmdBody[i+3] = (byte)AIDs[i];
			}
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_24GetAccessoryItems(String strUid,int type){
		Glog.E("toco", "+++hacmd_24GetAccessoryItems-----uid:"+strUid);
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0018;
			byte stage = 0x05;
			// Type is sent as 4 bytes, so the converted array must not be longer.
			byte[] cmdBody = new byte[4];
			byte[] bytes = Packet.intToByteArray_Little(type);
			System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_25ChangeMessageRecording(String strUid,int type){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0019;
			byte stage = 0x05;
			byte[] cmdBody = new byte[4];
			byte[] bytes = Packet.intToByteArray_Little(type);
			System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_26EditChangeMessageRecording(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x001A;
			byte stage = 0x05;
			// Each accessory takes 6 bytes (AID, 4-byte type, function amount) plus 10 per
			// function, after a 3-byte header. One accessory with one function gives 19 bytes.
			int Length=0;
			
			for(int i=0;i<nAmount;i++){
				for(int j=0;j<pDataInfo.get(i).nFunctionAmount;j++ )
				{
					Length+=1+1+8;
				}
				Length+=1+4+1;
			}
			byte[] cmdBody = new byte[Length+1+1+1];
			int nowLength=2;
			
			
			cmdBody[0] =  (byte)nTotalCount;
			cmdBody[1] =  (byte)nCountIndex;
			cmdBody[2] =  (byte)nAmount;
				for(int i=0;i<nAmount;i++){
					nowLength++;
					cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
					byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
					System.arraycopy(bytes, 0, cmdBody, nowLength+1, bytes.length);
					
					nowLength+=4+1;
					cmdBody[nowLength] =(byte) (int)pDataInfo.get(i).nFunctionAmount;
					
					for(int j=0;j<pDataInfo.get(i).nFunctionAmount;j++ )
					{
						nowLength++;
						cmdBody[nowLength] = (byte)pDataInfo.get(i).pFunction_message.get(j).nFunctionCode;
						nowLength++;
						cmdBody[nowLength] =(byte) pDataInfo.get(i).pFunction_message.get(j).nMessage;
						// Each function entry is code, message, seven zero bytes, then the low
						// byte of pLast_AlterTime at the entry's tenth byte. In the 19-byte
						// example that byte sits at index 18.
						nowLength+=8;
						cmdBody[nowLength] = (byte)(int)pDataInfo.get(i).pFunction_message.get(j).pLast_AlterTime;
						
					}	
		
				}
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_27QueryFunction(String strUid, int totalCount,int countIndex,int amount,ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x001B;
			byte stage = 0x05;
			
			int Length=0;
			
			
			// Each accessory takes 6 bytes: AID, 4-byte type and function code. With two
			// accessories the body is 15 bytes.
			for(int j=0;j<amount;j++ )
			{
			
				Length+=1+4+1;
			}
			
			byte[] cmdBody = new byte[Length+1+1+1];
			int nowLength=2;
			
			
			cmdBody[0] =  (byte)totalCount;
			cmdBody[1] =  (byte)countIndex;
			cmdBody[2] =  (byte)amount;
				for(int i=0;i<amount;i++){
					nowLength++;
					cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
					byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
					System.arraycopy(bytes, 0, cmdBody, nowLength+1, bytes.length);
					
					nowLength+=4+1;
					
					cmdBody[nowLength] =(byte) (int)pDataInfo.get(i).nFunctionCode;
					
				
		
				}
				
		
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_28EditQueryFunction(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x001C;
			byte stage = 0x05;
			int Length=0;
			
			// Each accessory takes 7 bytes (AID, type, function code, code amount) plus 2 per
			// function code. One accessory with two codes gives 3 + 7 + 4 = 14 bytes.
			for(int i=0;i<nAmount;i++){
				Length+=1+4+1+1;
				for(int j=0;j<pDataInfo.get(i).nFunctionCodeAmount;j++ )
				{
					Length+=2;
				}
			}
			byte[] cmdBody = new byte[Length+1+1+1];
			Glog.E("toco", "length:"+(Length+1+1+1));
			int nowLength=0;
		
			cmdBody[nowLength] =  (byte)nTotalCount;
			nowLength++;
			cmdBody[nowLength] =  (byte)nCountIndex;
			nowLength++;
			cmdBody[nowLength] =  (byte)nAmount;
			nowLength++;
			Glog.E("toco", "pDataInfo.get(i).nAID:"+pDataInfo.get(0).nAID);
				if(pDataInfo != null){
					for(int i=0;i<nAmount;i++){
						cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
						nowLength++;
						
						byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
						System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
						
						nowLength+=4;
						
						cmdBody[nowLength]=(byte)pDataInfo.get(i).nFunctionCode;
						nowLength++;
						cmdBody[nowLength] =(byte) pDataInfo.get(i).nFunctionCodeAmount;
						nowLength++;
			
						
						// Each function code goes out as 2 bytes, low byte first.
						for(int j=0;j<pDataInfo.get(i).nFunctionCodeAmount;j++ )
						{
							byte x = (byte) (pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue());
							cmdBody[nowLength] =x;
							nowLength++;
							byte y = (byte) ((pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue()>>8) & 0xFF);
							cmdBody[nowLength] =y;
							nowLength++;
							
						}	
					}
				}
		Glog.E("toco", "send  cdm    cmdBody:"+BluetoothUtils.byteArray2HexStr(cmdBody));
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
		Glog.E("toco", "send  cdm    pBuff:"+BluetoothUtils.byteArray2HexStr(pBuff));
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_28EditQueryFunctionForOneFunctionCodeAmount(String strUid, int nAID, int nType, int nFunctionCode,short nTransfer_Code){
		return 0;
	}
	
	
	
	public int hacmd_27QueryFunction(String strUid,_CMD_27_N_DataInfo[] data){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			// Total count 1 and index 0 send the whole list in one message.
			int nTotalCount=1;
			int nCountIndex=0;
			int nAmount= data.length;
			
			

			short operation = 0x001B;
			byte stage = 0x05;
			
			
			// Sized at 6 bytes per entry, so each toByteArray result must be at most 6 bytes.
			byte[] cmdBody = new byte[6*nAmount+1+1+1];
			
			cmdBody[0] =  (byte)nTotalCount;
			cmdBody[1] =  (byte)nCountIndex;
			cmdBody[2] =  (byte)nAmount;
			
			int nowLength=3;	
				if(data != null){
					for(int i=0;i<nAmount;i++){
						byte[]Buff=data[i].toByteArray();
						System.arraycopy(Buff, 0, cmdBody, nowLength, Buff.length);
						nowLength+=Buff.length;
					}
				}
				
		
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
	
		
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}
	public int hacmd_28EditQueryFunction(String strUid,ArrayList<Accessory>pN_Accessory){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			int nTotalCount=1;
			int nCountIndex=0;
			int nAmount= pN_Accessory.size();
			
			

			short operation = 0x001C;
			byte stage = 0x05;
			int pN_length=0;
			for(int i=0;i<nAmount;i++){
				pN_length+=1+4+1+1;
				// Only the first Function_Status of each accessory is encoded, so each accessory
				// needs at least one.
				for(int j=0;j<((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCodeAmount;j++)
				{
					pN_length+=2;
				}
			}
			byte[] cmdBody = new byte[pN_length+1+1+1];
			
			cmdBody[0] =  (byte)nTotalCount;
			cmdBody[1] =  (byte)nCountIndex;
			cmdBody[2] =  (byte)nAmount;
			
			int nowLength=3;	
				if(pN_Accessory != null){
					for(int i=0;i<nAmount;i++){
						if(nowLength>(pN_length+1+1+1))
						{
							break;
						}
						cmdBody[nowLength]=(byte)pN_Accessory.get(i).getAID();
						nowLength++;
						
						byte[] bytes = Packet.intToByteArray_Little(pN_Accessory.get(i).getType().getTypeID());
						System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
						nowLength+=4;
						cmdBody[nowLength]=(byte) ((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCode;
						
						nowLength++;
						cmdBody[nowLength]=(byte)((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCodeAmount;
					
						nowLength++;
					
						// _V_FCI is copied as is. Its length must be 2 × nFunctionCodeAmount to
						// match the size computed above.
						byte[]Buff=((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0))._V_FCI;
						System.arraycopy(Buff, 0, cmdBody, nowLength, Buff.length);
						nowLength+=Buff.length;
					}
				}
				
		
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
	
		
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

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
    public int hacmd_33DevicePushToClientFunction(String uid, int Sid, int TotalAmountOfReport, int CountOfReport, int AccessoryAMount, ArrayList<AccessoryDataInfo> AccessoryDataInfo)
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
                StageLength += (1 + 4 + 1 + 1);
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
            synchronized (mIotcHACtrlInfo) {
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
                    Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_IOTCConnTimeOut, mIotcHACtrlInfo);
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
                Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_IOTCConnectionReady, mIotcHACtrlInfo);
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
                        Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_RDTConnTimeOut, mIotcHACtrlInfo);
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
                    Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_RDTConnectionReady, mIotcHACtrlInfo);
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
            synchronized (mIotcHACtrlInfo) {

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

	/**
	 * Polls session and RDT channel status every 5 s while bWithSessionChk is set and reports both
	 * results to the UI handler.
	 */
	private class Session_Worker implements Runnable {

		private final String TAG = "Session_Worker";
		private String mUid = null;
		private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		private Timer timerSessionWorker = new Timer();
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;
		
		public Session_Worker(IOTCHomeAutomationCtrl iotcHACtrl, String uid, SIOTCHACTRLINFO iotcHACtrlInfo, final DispatchMsgHandler uiMessageHandler) {

			mIotcHACtrl = iotcHACtrl;
			mUid = uid;
			mIotcHACtrlInfo = iotcHACtrlInfo;
			mUIHandler = uiMessageHandler;

		}

		@Override
		public void run() {
			Glog.D(TAG, "\t+++" + "session_Worker" + " mUid:" + mUid);
			// Each worker sets its own bit (0x02 here, 0x04 for writing, 0x10 for the consumer)
			// and adds one to the count, and undoes both on exit, so 0x16 means all three run.
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x02;
				mIotcHACtrlInfo.nWorkerCount++;
			}

			if (mIotcHACtrlInfo.bWithSessionChk) {
				//Ready to Do Session Check!
				boolean bContinue = true;
				while (bContinue) {
					try{
						// Each check comes 5 s after the previous one, so the first comes 5 s
						// after start; an interrupt only cuts this wait short.
						Thread.sleep(5000);
					}catch(InterruptedException e){
			            	e.printStackTrace();
			        }
					
					// Both results keep this initial value when a check is skipped because its ID
					// is negative or 5566, so the handler still gets a value for each check every
					// cycle.
					int nRet1 = 268435455;
					int nRet2 = 268435455;
					if (   mIotcHACtrlInfo.nSessionID >= 0 
						&& mIotcHACtrlInfo.nSessionID != 5566) {
						// The native check runs while holding the handler's monitor, so it is
						// serialized with any other code that locks the same handler.
						synchronized (mUIHandler) {
							nRet1 = IOTCAPIs.IOTC_Session_Check(mIotcHACtrlInfo.nSessionID, mIotcHACtrlInfo.pSessionStatus);
						}
						if (nRet1 >= 0) {
							// Remote address, mode and NAT types are refreshed only on a
							// successful check; after a failure the previous values stay.
							mIotcHACtrlInfo.devInfo.ip = (new String(mIotcHACtrlInfo.pSessionStatus.RemoteIP));
							// The cast to short makes ports above 32767 negative, e.g. 40000
							// becomes -25536.
							mIotcHACtrlInfo.devInfo.port = (short) mIotcHACtrlInfo.pSessionStatus.RemotePort;
							mIotcHACtrlInfo.nConntMode = mIotcHACtrlInfo.pSessionStatus.Mode;
							mIotcHACtrlInfo.nDevNAT = mIotcHACtrlInfo.pSessionStatus.NatType;
			
							mIotcHACtrlInfo.nClientNAT = IOTCAPIs.IOTC_Get_Nat_Type();
						} else {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid
									+ " " + "IOTC_Session_Check ..." + nRet1
									);
						}
					}
					
					if (   mIotcHACtrlInfo.nChannelID >= 0 
						&& mIotcHACtrlInfo.nChannelID != 5566) {
			
						synchronized (mUIHandler) {
							nRet2 = RDTAPIs.RDT_Status_Check(mIotcHACtrlInfo.nChannelID, mIotcHACtrlInfo.pChannelStatus);
						}
						if (nRet2 < 0) {	
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid
									+ " " + "RDT_Status_Check ..." + nRet2
									);
			
						}	//RDT_Status_Check error	
					} //RDT_Status_Check
			
			
					DispatchMsgHandler.SParam4OnUpdateSessionCheck param1 = mUIHandler.new SParam4OnUpdateSessionCheck(mIotcHACtrlInfo, nRet1, nRet2);		
					Message msg1 = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_OnUpdateSessionCheck, param1);  
					msg1.sendToTarget();
			
					// The loop ends only once isConnectionAlive equals 0, tested after the sleep
					// (which disconnect() interrupts) and the report.
					synchronized (mIotcHACtrlInfo.isConnectionAlive) {
						if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
							Glog.D(TAG, "\t\t" + "----" + "session_Worker" + "----" + "get condConnectionAlive signal...");
							bContinue = false;
						}
					}
					
				}//while (bContinue)
				Glog.D(TAG, "bContinue:" + String.valueOf(bContinue));
			}//if (bWithSessionChk)
			
		//To the End 
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~0x02);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG, "\t" + "---" + "session_Worker" + " uid:"
					+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));	

			// Clears the owner's thread reference on exit.
			mIotcHACtrl.mThdSession_Worker = null;
		}

	}

	/*
	 * Write data to RDT channel ==>
	 * 	command items after remove from FIFO queue [rdtCmdFIFO]
	 */
	private class Write_Worker implements Runnable {

		private final String TAG = "Write_Worker";
		private String mUid = null;
		private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;

		public Write_Worker(IOTCHomeAutomationCtrl iotcHACtrl, String uid, SIOTCHACTRLINFO iotcHACtrlInfo, final DispatchMsgHandler uiMessageHandler) {

			mIotcHACtrl = iotcHACtrl;
			mUid = uid;
			mIotcHACtrlInfo = iotcHACtrlInfo;
			mUIHandler = uiMessageHandler;

		}

		@Override
		public void run() {
			Glog.D(TAG, "\t+++" + "write_Worker" + " mUid:" + mUid);
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.nWorkerCount++;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x04;
			}

			boolean bContinue = true;
			int last_checkCmdFIFO = 0;
			
			while (bContinue) {
				last_checkCmdFIFO = (int) getTickCount(); 
	
				//Process Write Data
				try {
					SCMDFIFOITEM rdtWriteData = null; 
					synchronized (mIotcHACtrlInfo.rdtCmdFIFO) {
						if (mIotcHACtrlInfo.rdtCmdFIFO.isEmpty() && !mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
							// Waits only when the queue is empty and the connection is alive, and a wake-up may still find it
							// empty; the size check below then leaves the item null and the loop
							// goes straight to the alive check.
							mIotcHACtrlInfo.rdtCmdFIFO.wait();
						}
		
						if (mIotcHACtrlInfo.rdtCmdFIFO.size() >= 1)
							rdtWriteData = mIotcHACtrlInfo.rdtCmdFIFO.remove(0); //Pop from Left of Array
	
					}//sync
		
					if (rdtWriteData != null) {
						String debug1 = "RDT write: ";
						for (byte _v : rdtWriteData.data) {
							debug1 += String.format("0x%02X ", _v);
						}
						debug1 += String.format("\n ---- with sleep %d(ms)", rdtWriteData.nSleepInMS);
						Glog.D(TAG, "IOTC " + debug1);
						int nRet = 0;
						Glog.E("TYPE_7_CLIENT_AUTHENTICATION",
								"------- RDT_Write ------Write_Worker "
								+ " nRet =" 
								+nRet
								+"--------------------------------------"
								);
	
						// A negative result is only logged; it is still reported to the handler
						// and the item's sleep still applies.
						nRet = RDTAPIs.RDT_Write(mIotcHACtrlInfo.nChannelID, rdtWriteData.data, rdtWriteData.data.length);  
	
						Glog.D(TAG, "---- RDT_Write ------Write_Worker "
								+ " nRet = " 
								+ nRet
								+ "--------------------------------------"
							    );
						if (nRet < 0) {	
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
							Glog.D(TAG, " Uid:" + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Write ret:" + nRet);
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
						}
						DispatchMsgHandler.SParam4WriteToRDTChannel param1 = mUIHandler.new SParam4WriteToRDTChannel(nRet, mIotcHACtrlInfo, rdtWriteData.data);
						Message msg1 = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_WriteToRDTChannel, param1);
						msg1.sendToTarget();
						//Pause a while until sleep time ended
						Thread.sleep(rdtWriteData.nSleepInMS);
					}
				}catch (InterruptedException e){
		            // An interrupt during the wait or the pacing sleep ends this cycle early, and
		            // the loop still reaches the alive check.
		            e.printStackTrace();
		        }
	
	
				synchronized (mIotcHACtrlInfo.isConnectionAlive) {
					Glog.D(TAG, "chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					// A worker blocked in wait() sees the alive flag drop to 0 only after it is
					// notified or interrupted.
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG, "\t\t" + "----" + "write_Worker" + "----" + "get condConnectionAlive signal...");
						bContinue = false;
					}
				}
				
			}

			//To the End 
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~0x04);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG, "\t" + "---" + "write_Worker" + " uid:"
					+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));	

			mIotcHACtrl.mThdWrite_Worker = null;
		}
		

	}	//Write_Worker

	/*
	 * Get data received from RDT channel ==>
	 * 	headData after remove from FIFO queue [rdtFIFO], passed on to the UI handler
	 */
	private class RdtFIFOConsumer_Worker implements Runnable {

		private final String TAG = "RdtFIFOConsumer_Worker";
		private String mUid = null;
		private	SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;
		
		public RdtFIFOConsumer_Worker(IOTCHomeAutomationCtrl iotcHACtrl, String uid, SIOTCHACTRLINFO iotcHACtrlInfo, final DispatchMsgHandler uiMessageHandler) {

			mIotcHACtrl = iotcHACtrl;
			mUid = uid;
			mIotcHACtrlInfo = iotcHACtrlInfo;
			mUIHandler = uiMessageHandler;

		}

		@Override
		public void run() {
			Glog.D(TAG, "\t+++" + "rdtFIFOConsumer_Worker" + " mUid:" + mUid);
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.nWorkerCount++;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x10;
			}

			boolean bContinue = true;
			int last_checkFIFO = 0;

			while (bContinue) {
				last_checkFIFO = (int) getTickCount();
				
				byte[] headData = null; 
				try{
					synchronized (mIotcHACtrlInfo.rdtFIFO) {
						if (mIotcHACtrlInfo.rdtFIFO.isEmpty() && !mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						
							mIotcHACtrlInfo.rdtFIFO.wait();
						}
	
						if (mIotcHACtrlInfo.rdtFIFO.size() >= 1)
							headData = mIotcHACtrlInfo.rdtFIFO.remove(0); //Pop from Left of Array
	
					}//sync		
				}catch (InterruptedException e){
					e.printStackTrace();
				}
	
	
				// Nothing is sent when the wait ended with the queue still empty.
				if (headData != null) {
					Glog.E("toco", "---" + "RdtFIFOConsumer_Worker" + "------" + "MSG_ReadFromRDTChannel" + "----headData:" + BluetoothUtils.byteArray2HexStr(headData));
					DispatchMsgHandler.SParam4ReadFromRDTChannel param = mUIHandler.new SParam4ReadFromRDTChannel(mIotcHACtrlInfo, headData);
					Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_ReadFromRDTChannel, param);  
					msg.sendToTarget();
				} //Send Message to UIHandler
	
				synchronized (mIotcHACtrlInfo.isConnectionAlive) {
					Glog.D(TAG, "chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG, "\t\t" + "----" + "rdtFIFOConsumer_Worker" + "----" + "get condConnectionAlive signal...");
						bContinue = false;
					}
				}
				
			}//while (bContinue)

			//To the End 
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~0x10);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG, "\t" + "---" + "rdtFIFOConsumer_Worker" + " uid:"
					+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
			mIotcHACtrl.mThdrdtFIFOConsumer_Worker = null;
		}

	}	//RdtFIFOConsumer_Worker

	private class Read_Worker implements Runnable {
		private final String	TAG = "Read_Worker"; 

		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo ;
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private DispatchMsgHandler mUIHandler;
		
		public Read_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler){
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler  = uiMessageHandler;
		}
		@Override
		public void run() {
			int nReadLen = 0;
			int last_readRDT = 0;
			byte rdt_read_buff[] = new byte[1280]; 
			Glog.D(TAG, "	+++read_Worker mUid:"+ mUid);
			
			boolean bContinue = true;
			// The 0x08 bit in byteWorkerIdentifyMsk marks this read worker as running. It is set
			// and cleared under the same lock as nWorkerCount, so the mask and the count change
			// together.
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x08;
				mIotcHACtrlInfo.nWorkerCount++;
			}
			// Reads happen only while both session and channel ids are non-negative and not 5566.
			// Otherwise the loop just rechecks the alive flag.
			do	{
				if (mIotcHACtrlInfo.nSessionID >= 0 && 
					mIotcHACtrlInfo.nSessionID != 5566 && 
					mIotcHACtrlInfo.nChannelID >= 0 &&
					mIotcHACtrlInfo.nChannelID != 5566)	{
					int now = (int) IOTCHomeAutomationCtrl.getTickCount();
					last_readRDT = now;
					// Blocks for up to the 6000 timeout argument, so a cleared alive flag is only
					// seen after the current read returns or times out.
					nReadLen = RDTAPIs.RDT_Read(mIotcHACtrlInfo.nChannelID, rdt_read_buff, 1280, 6000);		
					 Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "--- ------Read_Worker--  nReadLen ="+nReadLen);				
					
					if (nReadLen > 0) {
						// The 1280-byte read buffer is reused on every pass, so each record is
						// copied into an array of exactly nReadLen bytes before it is queued.
						byte[] pNewRecord = new byte[nReadLen];
						Glog.D(TAG, "		FIFO malloc pBodyData...hashCode:" + pNewRecord.hashCode());
						System.arraycopy(rdt_read_buff, 0, pNewRecord, 0, nReadLen);
						 Glog.E(GGTAG, "UID:"+mIotcHACtrlInfo.devInfo.uid+" ,"+"FIFO read: ("+Glog.getGianni_byteString(rdt_read_buff)+")");	
							  if(rdt_read_buff[6]==(byte)0x14){
								  Glog.E(GGTAG, "UID:"+mIotcHACtrlInfo.devInfo.uid+" ,"+"RDT_Read:"+Glog.getGianni_byteString(rdt_read_buff));		   
							  }
						// Adding the record and calling notify under the rdtFIFO lock wakes a
						// thread that waits on the FIFO for new data.
						synchronized (mIotcHACtrlInfo.rdtFIFO) {
							Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "--- ------mIotcHACtrlInfo.rdtFIFO.notify()");
							mIotcHACtrlInfo.rdtFIFO.add(pNewRecord);
							mIotcHACtrlInfo.rdtFIFO.notify();
						}
					}
					else {
						// -10007: read timed out, not reported as an error
						if (nReadLen != -10007)	{
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
							Glog.D(TAG, "		!!!Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Read errcode:" + nReadLen + "L");
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");						
						}
					}		
				}		

				// The loop ends only when isConnectionAlive equals 0. Any other value keeps the
				// worker reading.
				synchronized (mIotcHACtrlInfo.isConnectionAlive) {
					Glog.D(TAG, "chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0))	{
						Glog.D(TAG, "		----read_Worker----get condConnectionAlive signal...");
						bContinue = false;
					}
				}
			} while (bContinue);
			
			// This undoes the start-up step. It clears only bit 0x08 and leaves bits owned by
			// other workers unchanged.
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "	change byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x08);
				Glog.D(TAG, "	                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			
			Glog.D(TAG, "	---read_Worker uid:" + (mIotcHACtrlInfo.devInfo != null ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
			// Clears the owner's reference so the read worker is no longer recorded as running.
			mIotcHACtrl.mThdRead_Worker = null;
		}
	}
	
	/**
	 * This handler is bound to the main looper, so every delegate and observer callback below runs
	 * on the UI thread, whichever thread sent the message.
	 */
	private static class DispatchMsgHandler extends Handler	{
		public static final int MSG_IOTCConnTimeOut						= 900;
		public static final int MSG_RDTConnTimeOut							= 901;
		public static final int MSG_IOTCConnectionReady					= 902;
		public static final int MSG_RDTConnectionReady						= 903;
		public static final int MSG_ReadFromRDTChannel						= 904;
		public static final int MSG_WriteToRDTChannel						= 905;
		public static final int MSG_OnUpdateSessionCheck					= 906;
		public static final int MSG_QueryDeviceClassCodeAndProdNameTimeOut	= 907;
		public static final int MSG_QueryDeviceDone						= 908;
		public static final int MSG_QueryDeviceFail						= 909;
		public static final int MSG_LANSearchTimeOut						= 910;
		public static final int MSG_LANSearchUpdate						= 911;
		public static final int MSG_LANSearchCompleted						= 912;

		public DispatchMsgHandler() {
			super (Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message inMsg) {
			
			switch (inMsg.what)
			{
				case MSG_IOTCConnTimeOut:
				{
					SIOTCHACTRLINFO o = (SIOTCHACTRLINFO) inMsg.obj;
					if (o != null)
					{
						if (o.delegate != null)
						{
							o.delegate.timeoutIOTCConnect();
						}
					}
					break;
				}
				
				case MSG_RDTConnTimeOut:
				{
					SIOTCHACTRLINFO o = (SIOTCHACTRLINFO) inMsg.obj;
					if (o != null)
					{
						if (o.delegate != null)
						{
							o.delegate.timeoutRDTConnect();
						}
					}
					break;
				}
				
				case MSG_IOTCConnectionReady:
				{
					SIOTCHACTRLINFO o = (SIOTCHACTRLINFO) inMsg.obj;
					if (o != null)
					{
						if (o.delegate != null)
						{
							o.delegate.didFinishIOTCConnect(o.devInfo.uid, o.nSessionID);
						}
					}
					break;
				}
				
				case MSG_RDTConnectionReady:
				{
					SIOTCHACTRLINFO o = (SIOTCHACTRLINFO) inMsg.obj;
					if (o != null)
					{
						if (o.delegate != null)
						{
							o.delegate.didFinishRDTConnect(o.devInfo.uid, o.nChannelID, o.nSessionID);
						}
					}
					break;
				}
				
				case MSG_ReadFromRDTChannel:
				{
					SParam4ReadFromRDTChannel o = (SParam4ReadFromRDTChannel) inMsg.obj;
					if (o.iotcHaCtrlInfo != null && o.iotcHaCtrlInfo.delegate != null && o.read_buff != null)
					{
						Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "---hander------onReadFromRDTChannel");
						o.iotcHaCtrlInfo.delegate.onReadFromRDTChannel(
								o.iotcHaCtrlInfo.devInfo.uid, o.iotcHaCtrlInfo.nSessionID, o.iotcHaCtrlInfo.nChannelID, o.read_buff);
					}
					break;
				}
				
				case MSG_WriteToRDTChannel:
				{
					SParam4WriteToRDTChannel o = (SParam4WriteToRDTChannel) inMsg.obj;
					if (o.iotcHaCtrlInfo != null && o.iotcHaCtrlInfo.delegate != null && o.write_buff != null)
					{
						o.iotcHaCtrlInfo.delegate.onWriteToRDTChannel(o.nRDTWriteRetValue,
								o.iotcHaCtrlInfo.devInfo.uid, o.iotcHaCtrlInfo.nSessionID, o.iotcHaCtrlInfo.nChannelID, o.write_buff);
					}
					break;
				}
				
				case MSG_OnUpdateSessionCheck:
				{
					SParam4OnUpdateSessionCheck o = (SParam4OnUpdateSessionCheck) inMsg.obj;
					if (o.iotcHaCtrlInfo != null && o.iotcHaCtrlInfo.delegate != null)
					{
						o.iotcHaCtrlInfo.delegate.onUpdateSessionCheck(o.iotcHaCtrlInfo.devInfo.uid, o.iotcHaCtrlInfo.nSessionID,
									o.nRet_IOTCSessionCheck, o.nRet_RDTStatusCheck, o.iotcHaCtrlInfo);
					}
					break;
				}
				
				case MSG_QueryDeviceClassCodeAndProdNameTimeOut:
				{
					QueryDeviceObserver observer = (QueryDeviceObserver) inMsg.obj;
					if (observer != null)
					{
						observer.queryDeviceTimeOut();
					}
					break;
				}
				
				// The password callback fires only when a password was received. The Wi-Fi list
				// callback fires only when dev_pass_response is 1, and it passes the shared static
				// c11WiFiList.
				case MSG_QueryDeviceDone:
				{
					IOTCNode node = (IOTCNode) inMsg.obj;
					if (node != null)
					{
						if (node.mObserver != null)
						{
							node.mObserver.queryDeviceCompleted(node.mDevInfo.dev_product_name, node.mDevInfo.dev_class_code);
							
							if (node.mDevInfo.dev_password != null)
							{
								node.mObserver.queryDevicePasswordCompleted(node.mDevInfo.dev_password, node.mDevInfo.dev_pass_response);
							}
							
							if (node.mDevInfo.dev_pass_response == 1)
							{
								node.mObserver.queryDeviceWiFiListAndSetWiFiCompleted(c11WiFiList, node.mDevInfo.dev_new_set_wifi_response);
							}
						}
					}
					break;
				}
				
				case MSG_QueryDeviceFail:
				{
					IOTCNode node = (IOTCNode) inMsg.obj;
					if (node != null)
					{
						if (node.mObserver != null)
						{
							node.mObserver.queryDeviceFailed(node.nErrCodeMain, node.nErrCodeSub);
						}
					}
					break;
				}
				
				case MSG_LANSearchTimeOut:
				{
					LanSearchResultObserver observer = (LanSearchResultObserver) inMsg.obj;
					if (observer != null)
					{
						observer.timeoutLanSearch();
					}
					break;
				}
				
				case MSG_LANSearchUpdate:
				{
					SParam4LANSearchUpdate o = (SParam4LANSearchUpdate) inMsg.obj;
					if (o != null)
					{
						if (o.mObserver != null)
						{
							o.mObserver.lanSearchUpdate(o.mIotcDevInfo);
						}
					}
					break;
				}
				
				case MSG_LANSearchCompleted:
				{
					LanSearchResultObserver observer = (LanSearchResultObserver) inMsg.obj;
					if (observer != null)
					{
						observer.lanSearchCompleted();
					}
					break;
				}
			}
		}
		
	    public class SParam4OnUpdateSessionCheck {
	    	public int nRet_IOTCSessionCheck;
	    	public int nRet_RDTStatusCheck;
	    	public SIOTCHACTRLINFO iotcHaCtrlInfo;
	    	
	    	public SParam4OnUpdateSessionCheck(SIOTCHACTRLINFO ctrlInfo, int retIOTCSessionCheck, int retRDTStatusCheck) {
	    		nRet_IOTCSessionCheck = retIOTCSessionCheck;
	    		nRet_RDTStatusCheck = retRDTStatusCheck;
	    		iotcHaCtrlInfo = ctrlInfo;
	    	}
	    }
	    
	    public class SParam4ReadFromRDTChannel {
	    	public SIOTCHACTRLINFO iotcHaCtrlInfo;
	    	public byte[] read_buff;
	    	
	    	public SParam4ReadFromRDTChannel(SIOTCHACTRLINFO ctrlInfo, byte[] buff) {
	    		iotcHaCtrlInfo = ctrlInfo;
	    		read_buff = buff;
	    	}
	    }
	    
	    public class SParam4WriteToRDTChannel {
	    	public int nRDTWriteRetValue;
	    	public SIOTCHACTRLINFO iotcHaCtrlInfo;
	    	public byte[]	write_buff;
	    	
	    	public SParam4WriteToRDTChannel(int nAPIRetValue, SIOTCHACTRLINFO ctrlInfo, byte[] buff) {
	    		nRDTWriteRetValue = nAPIRetValue;
	    		iotcHaCtrlInfo = ctrlInfo; 
	    		write_buff = buff;
	    	}
	    }
	    
	    public class SParam4LANSearchUpdate {
			public SIOTCDEVINFO				mIotcDevInfo;
			public LanSearchResultObserver	mObserver;
			
			public SParam4LANSearchUpdate(SIOTCDEVINFO iotcDevInfo, LanSearchResultObserver observer) {
				mIotcDevInfo = iotcDevInfo;
				mObserver = observer;
			}
		}
	}
	private class Querydevice_Worker implements Runnable {
		private final String	TAG 					= "Querydevice_Worker";  
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private DispatchMsgHandler mUIHandler;
		private String strUidForQueryDevice; 
		private   String strPasswordForQueryDevice; 
		private  QueryDeviceObserver mObserver; 
		private int mTimeoutInSec;
		private Timer timerQueryDeviceTimeOut;
		
		/**
		 * The timeout timer starts here, at construction, not when run() starts. A worker built
		 * but started late has less than timeoutInSec for the query.
		 */
		public Querydevice_Worker(IOTCHomeAutomationCtrl ctl, String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, DispatchMsgHandler uiMessageHandler){

			mIotcHACtrl = ctl;
			mUIHandler  = uiMessageHandler;
			strUidForQueryDevice = strUid;
			strPasswordForQueryDevice = strPassword;
			mObserver = observer;
			mTimeoutInSec = timeoutInSec;
			timerQueryDeviceTimeOut = new Timer();
			// The delay is in milliseconds. For example, timeoutInSec 10 gives 10000 ms.
			timerQueryDeviceTimeOut.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Glog.D(TAG, "timeoutQueryDevice (in " + mTimeoutInSec + "sec)..."); 
					Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_QueryDeviceClassCodeAndProdNameTimeOut, mObserver);
					msg.sendToTarget();
					// Both the timeout and a finished query clear mThdQuerydevice_Worker,
					// whichever comes first.
					mIotcHACtrl.mThdQuerydevice_Worker = null;
				}
			}, 1000 * mTimeoutInSec);
		}

		@Override
		public void run()
		{
			queryDeviceClassCode(strUidForQueryDevice, strPasswordForQueryDevice, mTimeoutInSec, mObserver, timerQueryDeviceTimeOut, mUIHandler);
			mIotcHACtrl.mThdQuerydevice_Worker = null;
		}
	}
	
    //////////////////////////////////////////////////////////////////////////////
    //Class: IOTCNode for device search
    //////////////////////////////////////////////////////////////////////////////
	/**
	 * Observer for one RDT connection. It drives a chain of queries where each response sends the
	 * next command and arms a timeout: 29 → 2 → 3 → 7 → 15, or 11 → 15. A failed write or a
	 * finished chain ends the query through setQueryDoneFlag.
	 */
	private class IOTCNode implements com.tutk.smarthome.ConnectionObserver {
		private final String TAG = "IOTCNode";
		
		public SIOTCDEVINFO			mDevInfo = null;
		public boolean				mIsIOTCConnected = false;
		public boolean				mIsRDTConnected = false;
		public boolean				mIsDevInfoReady = false;
		public boolean				mQueryProcessDone = false;
		public int					nErrCodeMain = 0;
		public int					nErrCodeSub = 0;
		private Timer		timerQueryClassCode = null;
		private Timer		timerQueryDevName = null;
		public QueryDeviceObserver	mObserver = null;
		
		private IOTCNode() {
			mDevInfo = new SIOTCDEVINFO();
		}
		
		/**
		 * Blocks until setQueryDoneFlag has set the done flag on this node.
		 */
		public void waitForQueryDoneFlag() throws InterruptedException {
			synchronized (this)	{
				while (!mQueryProcessDone) {
					this.wait();
				}
			}
		}
		
		/**
		 * Notifies only the first time the flag is set. Later calls for the same query
		 * only log, so several failure paths can each call this.
		 */
		public void setQueryDoneFlag() {
			synchronized (this) {
				if (!mQueryProcessDone)	{
					mQueryProcessDone = true;
					Glog.D(TAG, "mQueryProcessDone set to true.");
					this.notify();
				}
				else {
					Glog.D(TAG, "!!!!!!!! mQueryProcessDone already is true.");
				}
			}
		}
		
		@Override
		public void timeoutIOTCConnect() {
			Glog.D(TAG, ">>>> timeoutIOTCConnect\n\tuid:" + mDevInfo.uid);
			mIsIOTCConnected = false;
			mIsRDTConnected = false;
			mIsDevInfoReady = false;
			setQueryDoneFlag();
		}

		@Override
		public void didFinishIOTCConnect(String strUid, int sessionID) {
			Glog.D(TAG, ">>>> didFinishIOTCConnect\n\tuid:" + strUid + "\n\tsessionID:" + sessionID);
			
			if (sessionID >= 0)	{
				mIsIOTCConnected = true;
			}
			else {
				// Main code -1 marks an IOTC connect failure, and the sub code keeps the negative
				// session id.
				nErrCodeMain = -1;
				nErrCodeSub = sessionID;
				setQueryDoneFlag();
			}
			
			Glog.D(TAG, "---- didFinishIOTCConnect --------------------------------------------");
		}

		@Override
		public void timeoutRDTConnect() {
			Glog.D(TAG, ">>>> timeoutRDTConnect\n\tuid:" + mDevInfo.uid);
			mIsRDTConnected = false;
			mIsDevInfoReady = false;
			setQueryDoneFlag();
		}

		@Override
		public void didFinishRDTConnect(String strUid, int channelID, int sessionID) {
			Glog.D(TAG, ">>>> didFinishRDTConnect\n\tuid:" + strUid + "\n\tchannelID:" + channelID );
			
			
			if (channelID < 0)	{
				// Main code -2 marks an RDT connect failure, and the sub code keeps the negative
				// channel id.
				nErrCodeMain = -2;
				nErrCodeSub = channelID;
				
				Glog.D(TAG, "!!!RDT channelID:" + channelID + "L");
				mIsRDTConnected = false;
				setQueryDoneFlag();
			}
			else	{
				mIsRDTConnected = true;
				
				// If the device gives no answer within 5 seconds, the waiter is released anyway,
				// so the query cannot block forever.
				timerQueryClassCode = new Timer();
				timerQueryClassCode.schedule(new TimerTask() {
					@Override
					public void run() {
						Glog.D(TAG, "IOTCNode - timeout_QueryClassCode!!! <raise at IOTCNode.didFinishRDTConnect>");
						setQueryDoneFlag();
					}
				}, 5 * 1000);
				
				// ask the device for its information over the RDT channel
				{
					// The request uses operation 29 at command stage 0x05 with no payload.
					short	operation	= 29;
					byte	cmdStage	= 0x05;
					byte[]	pBuff		= makeCmdData(devVer, operation, cmdStage, 0, null);	
					int		nRet		= 0;
					
					String debug1 = "RDT write: ";
					for (byte v : pBuff)
					{
						debug1 += (String.format("0x%02X ", v));
					}
					Glog.D(TAG, debug1);
					
					nRet = RDTAPIs.RDT_Write(channelID, pBuff, pBuff.length);
					Glog.D(TAG, "---- RDT_Write ------didFinishRDTConnect---------nRet = " + nRet + "-----------------------------");
					// A failed write ends the wait at once, without waiting for the 5-second
					// timer.
					if (nRet < 0)
					{
						mIsDevInfoReady = false;
						setQueryDoneFlag();
					}
				}
			}
			
			Glog.D(TAG, "---- didFinishRDTConnect --------------------------------------------");
		}

		@Override
		public void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff) {
			int nCMDNum;
			// Each entry is the byte length of one command in read_buff. Commands are cut out back
			// to back, so with lengths {12, 20} in a 32-byte buffer the slices are [0,12) and
			// [12,32).
			int[] rdtCMDIndex = checkRDTRecvData(devVer, read_buff.length, read_buff);
			int idx  = 0;
			for(nCMDNum=0 ; nCMDNum < rdtCMDIndex.length ; nCMDNum++){
				if(read_buff.length < rdtCMDIndex[nCMDNum]){
					break;
				}else{
					byte[] read_buffs = new byte[rdtCMDIndex[nCMDNum]];
					try{
						// If the copy fails, read_buffs stays zero-filled at the expected length
						// and is still handed to the parser below.
						System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[nCMDNum]);
					}catch(ArrayIndexOutOfBoundsException e1){
						e1.printStackTrace();
					}
					// idx must advance by the exact slice length, otherwise the next command
					// starts in the middle of this one.
					idx += rdtCMDIndex[nCMDNum];
					SHACMDRESULTALL pDataOut = new SHACMDRESULTALL();
					if(parseRDTRecvData(devVer, read_buffs.length, read_buffs, pDataOut) && pDataOut.data!=null){						
						// Operations not listed here are ignored without a reply or a state
						// change.
						switch (pDataOut.data.operation) {
						case TYPE_2_REPORT_DEVICE_CLASS:
							{
								Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:2 responsed.");
								// The class-code timeout has its own field and is only cancelled
								// here.
								if(timerQueryClassCode!=null){
									timerQueryClassCode.cancel();
									timerQueryClassCode = null;
								}
								SHACMDRESULT_4_Cmd_2_DevClassCode result = (SHACMDRESULT_4_Cmd_2_DevClassCode)pDataOut.data;
								// The ready flag is set as soon as the class code arrives, before
								// the name is known.
								mIsDevInfoReady = true;
								mDevInfo.dev_class_code = result._2_usDevClassCode;
								Glog.D("IOTCNode" ,"==================================================");
								Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
								Glog.D("IOTCNode" ,"^^ Device class code --> "+ mDevInfo.dev_class_code);
								Glog.D("IOTCNode" ,"==================================================");
								// A 5 s timeout for the command 3 reply. It is cancelled when that
								// reply arrives.
								timerQueryDevName = new Timer();
								timerQueryDevName.schedule(new TimerTask(){
									@Override
									public void run() {
										Glog.D("IOTCNode" ,"IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:2 responsed.>");
										setQueryDoneFlag();
									}
								}, 5000);

								short operation = 0x0003;//TYPE_3_REPORT_DEVICE_PRODUCT_NAME
								byte cmdStage = 0x05;
								byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
								String debug = "RDT write: ";
								for(byte v : pBuff)
									debug += String.format("0x%02X ", v);
								Glog.D("IOTCNode" ,debug);
								Glog.E(GGTAG, "Query read CMD 2 send CMD 3");
								int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
								Glog.D("IOTCNode" ,"---- RDT_Write ------onReadFromRDTChannel 3---------nRet="
										+nRet +"-----------------------------");
								// A negative RDT_Write result means the request never left, so the
								// query is ended now instead of waiting for the 5 s timeout.
								if(nRet < 0)
									setQueryDoneFlag();
								Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:2 ---------------------------------------");
							}
							break;
						case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
							{
								Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:3 responsed.");
								// timerQueryDevName is shared by every stage after command 2. Each
								// response cancels the previous stage's timeout before arming its
								// own, so only one is pending at a time.
								if(timerQueryDevName!=null){
									timerQueryDevName.cancel();
									timerQueryDevName = null;
								}
								SHACMDRESULT_4_Cmd_3_ProdName result = (SHACMDRESULT_4_Cmd_3_ProdName)pDataOut.data;
								// The name is decoded as UTF-8 only when the reported length is
								// positive. Otherwise dev_product_name keeps its earlier value.
								if(result._3_prod_name.nNameLen > 0){
									try {
										String strTmp = new String(result._3_prod_name.pName, "UTF-8");
										// The pattern turns a newline into a space only when at
										// least one character comes before it, that character is
										// not a dot, and the next character is not a digit. For
										// example, "Smart\nPlug" becomes "Smart Plug", while
										// "Rev.\nB" and "Model\n2" keep their newlines.
										mDevInfo.dev_product_name = strTmp.replaceAll("(.+)(?<!\\.)\n(?!\\d)", "$1 ");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
								Glog.D("IOTCNode" ,"==================================================");
								Glog.D("IOTCNode" ,"^^ Device name --> "+mDevInfo.dev_product_name);
								Glog.D("IOTCNode" ,"==================================================");
								timerQueryDevName = new Timer();
								timerQueryDevName.schedule(new TimerTask(){
									@Override
									public void run() {
										Glog.D("IOTCNode" ,"IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:3 responsed.>");
										setQueryDoneFlag();
									}
								}, 5000);

								// Authentication is attempted only when a device password is
								// known. Otherwise the query ends after the name.
								if(mDevInfo.dev_password !=null){
									Glog.E(GGTAG, "Query read CMD 3 send CMD 7");
									byte[] pPassword = mDevInfo.dev_password.getBytes();
									// The password goes in a fixed 32-byte field, zero-padded,
									// using the platform default charset. Passwords longer than 32
									// bytes make arraycopy throw.
									byte[] cmdBody = new byte[32];
									System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);
									short operation = 0x0007;
									byte cmdStage = 0x05;

									byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
									String debug = "RDT write: ";
									for(byte v : pBuff)
										debug += String.format("0x%02X ", v);
									Glog.D("IOTCNode" ,debug);
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									Glog.D("IOTCNode" ,"---- RDT_Write ------onReadFromRDTChannel 7--------------------------------------");
									if(nRet < 0)
										setQueryDoneFlag();
								}
								else
									setQueryDoneFlag();
								Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:3 ---------------------------------------");
							}
							break;						
						case TYPE_7_CLIENT_AUTHENTICATION:
							Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----2");
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:7 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_7_Client_Authentication result = (SHACMDRESULT_4_Cmd_7_Client_Authentication)pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_pass_response = result._7_password.pResponse;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							// The entered password is printed only as a fixed mask.
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							// A response of exactly 1 is the only value that continues to the
							// Wi-Fi step. Any other value ends the query here.
							if(mDevInfo.dev_pass_response == 0x00000001 && strConnectOutSSIDForQueryDevice !=null){
								Glog.E(GGTAG, "Query read CMD 7 Done And send CMD 15");
								boolean HasTheSSID = true;
								byte[] bSSID = new byte[128];
								// Sent only when the device answered the password with 1 and an
								// SSID to join is set. The SSID must fit in 128 bytes and
								// strPasswordForQueryDevice must be non-null and fit in 32 bytes.
								// The body places the SSID at 0..127 and the password at 128..159,
								// with zero padding.
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);
								
								if(HasTheSSID){
									byte[] cmdBody = new byte[160];
									System.arraycopy(bSSID, 0, cmdBody, 0, bSSID.length);
									System.arraycopy(bSSID_PWD, 0, cmdBody, 128, bSSID_PWD.length);
									short operation = 0x000f;//TYPE_15_NEW_SET_WIFI_PARAMETER
									byte cmdStage = 0x05;

									byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
									String debug = "RDT write: ";
									for(byte v : pBuff)
										debug += String.format("0x%02X ", v);
									Glog.D("IOTCNode" ,debug);
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									if(nRet < 0)
										setQueryDoneFlag();
								}
								else
									setQueryDoneFlag();
							}
							else{
								Glog.E(GGTAG, "Query read CMD 7 Done");
								setQueryDoneFlag();
							}
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:7 ---------------------------------------");
							break;
						// Command 8 only records the response. It neither touches the pending
						// timeout nor calls setQueryDoneFlag.
						case TYPE_8_CHANGE_PASSWORD:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:8 responsed.");
							SHACMDRESULT_4_Cmd_8_Change_Password result1 = (SHACMDRESULT_4_Cmd_8_Change_Password)pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_change_pass_response = result1._8_change_password.pChange_Password_Response;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Old Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Input "+ "Device New Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Change Password Response --> "+String.format("0x%04X", mDevInfo.dev_change_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:8 ---------------------------------------");
							break;							
						case TYPE_11_GET_WIFI_LIST:
							Glog.D(GGTAG, "+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_11_Get_Wifi_List result2 = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List)pDataOut.data;
							mIsDevInfoReady = true;
							// This static list is shared by every instance and is overwritten by
							// each part of the list as it arrives, so it holds only the most
							// recent part.
							c11WiFiList = result2._11_get_wifi_list.pCMD11WifiInfo;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Device "+ "Get WiFi Info Amount --> "+result2._11_get_wifi_list.nAmount);
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_GetWiFiList!!! <raise at IOTCNode.onReadFromRDTChannel with operation:11 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							
							
							Glog.E(GGTAG, "Query read CMD 11 ,nRespTotal:"+result2._11_get_wifi_list.nRespTotal+",nRespIndex:"+result2._11_get_wifi_list.nRespIndex);
							// the last part of the list has arrived
							if(result2._11_get_wifi_list.nRespTotal ==result2._11_get_wifi_list.nRespIndex+1){
								Glog.E(GGTAG, "Query read CMD 11 Done And send CMD 15");
								boolean HasTheSSID = true;
								
								// This path sends a 64-byte body with the SSID in bytes 0..31 and
								// the password in bytes 32..63. The path after command 7 uses 160
								// bytes with a 128-byte SSID field. Both strings must be non-null
								// and fit their fields, or arraycopy throws out of this callback.
								byte[] bSSID = new byte[32];
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);
								

								for(int i=0;i<result2._11_get_wifi_list.pCMD11WifiInfo.size();i++){
									if(result2._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID.equals(bSSID))
										HasTheSSID = true;
								}
								if(HasTheSSID){
									byte[] cmdBody = new byte[64];
									System.arraycopy(bSSID, 0, cmdBody, 0, bSSID.length);
									System.arraycopy(bSSID_PWD, 0, cmdBody, 32, bSSID_PWD.length);
									short operation = 0x000f;//TYPE_15_NEW_SET_WIFI_PARAMETER
									byte cmdStage = 0x05;

									byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
									String debug = "RDT write: ";
									for(byte v : pBuff)
										debug += String.format("0x%02X ", v);
									Glog.D("IOTCNode" ,debug);
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									if(nRet < 0)
										setQueryDoneFlag();
								}
								else
									setQueryDoneFlag();
							}
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:11 ---------------------------------------");
							break;	
						case TYPE_15_NEW_SET_WIFI_PARAMETER:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:15 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							Glog.E(GGTAG, "Query read CMD 15 Done");
							SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter result3 = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter)pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_new_set_wifi_response = result3._15_new_set_wifi_parameter.pResponse;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Device Set CMD_11_WifiInfo Response --> "+String.format("0x%04X", mDevInfo.dev_new_set_wifi_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_SetWifi!!! <raise at IOTCNode.onReadFromRDTChannel with operation:15 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							
							// The query is marked done right away on this response. The timer
							// armed just above stays scheduled and calls setQueryDoneFlag again
							// after 5 s unless a later response cancels it.
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:15 ---------------------------------------");
							break;	
						case TYPE_17_GET_ALL_TYPE:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:17 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_GetAllType!!! <raise at IOTCNode.onReadFromRDTChannel with operation:17 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:17 ---------------------------------------");
							break;	
						case TYPE_19_ADD_ACCESSORY_ITEMS:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:19 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_AddAccessoryItems!!! <raise at IOTCNode.onReadFromRDTChannel with operation:19 responsed.>");
									setQueryDoneFlag();
								}
							}, 60000);
							
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:19 ---------------------------------------");
							break;	
						case TYPE_24_GET_ACCESSORY_ITEMS:
							Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----TYPE_24_GET_ACCESSORY_ITEMS");
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:24 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_GetAccessoryItem_AirConditioner!!! <raise at IOTCNode.onReadFromRDTChannel with operation:24 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:24 ---------------------------------------");
							break;	
						case TYPE_25_CHANGE_MESSAGE_RECORDING:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:25 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_AirConditionerFunctionChangeMessage!!! <raise at IOTCNode.onReadFromRDTChannel with operation:25 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:25 ---------------------------------------");
							break;	
						case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:26 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_Edit Air Conditioner Function Change Message Recording!!! <raise at IOTCNode.onReadFromRDTChannel with operation:26 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:26 ---------------------------------------");
							break;	
						case TYPE_27_QUERY_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:27 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Air Conditioner Query Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:27 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:27 ---------------------------------------");
							break;	
						case TYPE_28_EDIT_QUERY_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:28 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Edit Air Conditioner Control Setting Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:28 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:28 ---------------------------------------");
							break;
						case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:32 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:32 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:32 ---------------------------------------");
							break;

						case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:33 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:33 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:33 ---------------------------------------");
							break;


						case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
							SHACMDRESULT_4_Cmd_29_DevVersion temp = (SHACMDRESULT_4_Cmd_29_DevVersion)pDataOut.data;
							// devVer is replaced here, before the command 2 frame is built. Later
							// frames in this same buffer are parsed with the new version, but the
							// buffer was already split using the old one.
							devVer =temp._29_usDevVersion;

							short operation = 0x0002;//TYPE_2_REPORT_DEVICE_CLASS
							byte cmdStage = 0x03;
							byte[] cmdBody = {(byte) -1,(byte) 0};
							byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
							String debug = "RDT write: ";
							for(byte v : pBuff)
								debug += String.format("0x%02X ", v);
							Glog.D("IOTCNode" ,debug);
							int nRet  = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
							Glog.D("IOTCNode" ,"---- RDT_Write ------didFinishRDTConnect---------nRet = " 
									+ nRet +"-----------------------------");
							// When the class-code request cannot be sent, the ready flag is
							// cleared first, so the query ends as not ready.
							if(nRet <0) {
								mIsDevInfoReady = false;
								setQueryDoneFlag();
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}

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
                                        DispatchMsgHandler.MSG_LANSearchTimeOut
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
                                                DispatchMsgHandler.MSG_LANSearchUpdate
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
                            DispatchMsgHandler.MSG_LANSearchCompleted
                            , mLANSearchResultObserver
                    ).sendToTarget();

            //Finished
            mIotcHACtrl.mThdLANSearch_Worker = null;
            Glog.D(TAG, "---"+TAG);
        }

    }

}
