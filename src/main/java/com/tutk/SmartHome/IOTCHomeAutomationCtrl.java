package com.tutk.smarthome;

import android.os.Handler;
import android.os.SystemClock;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.SmartDevBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IOTCHomeAutomationCtrl
{
	public static final boolean isReliableVer = false;
	
	private static final int Reliable_ChannelID = 0;
	private static final int Reliable_SEND_TIMEMSOUT = 10000;
	
    public static final String TAG = "IOTCHomeAutomationCtrl";
    //
    public short nCMD11SessionID = 1;
    public char [] devVer;
    public HashMap <String, SIOTCHACTRLINFO>mConnectDict = null;
    
    private static final int DEF_RDTChannelIdx = 0;
    
    private static final int RDT_WAIT_TIMEMS = 6000;
    
    private static byte [] g_CmdBuff = new byte[1280];
    public static final byte [] g_cfrmBegin = {73, 79, 84, 67};       //IOTC
    public static final byte [] g_cfrmEnd = {71, 67};                 //GC
    
    public static ArrayList<CMD_11_WifiInfo> c11WiFiList;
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
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();
    private int [] mMatchClassCodeArray;
    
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

}
