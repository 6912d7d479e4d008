package com.tutk.smarthome;
import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IOTCHomeAutomationCtrl {

	public static List<SmartDevBase> marrIotcDevs=new ArrayList<SmartDevBase>();
	public 	HashMap<String, SIOTCHACTRLINFO>	mConnectDict = null;
	
	/**
	 * 0 while the LAN search may run, 1 once a stop has been requested.
	 */
	private Integer isStopLANSearch = new Integer(0);
	private Thread mThdConnection_Worker = null;
	private Thread mThdLANSearch_Worker = null;
	private Thread mThdQuerydevice_Worker = null;
	
	
	/**
	 * Shared by every call to makeCmdData. A frame must fit in 1280 bytes, which leaves 1269 body
	 * bytes after the new format's 11 bytes of framing.
	 */
	private static byte g_CmdBuff[] = new byte[1280];
	public static final byte[] g_cfrmBegin = {0x49, 0x4F, 0x54, 0x43};			// "IOTC"
	public static final byte[] g_cfrmEnd =   {0x47, 0x43};						// "GC"
	/**
	 * Version triplet that selects the frame's length-field format in makeCmdData; null selects
	 * the one-byte format.
	 */
	public char[] devVer;
	public String strConnectOutSSIDForQueryDevice,strPasswordForQueryDevice;
	private String GGTAG="DevTrace";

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
					Message msg = uiHandler.obtainMessage(909, sIOTCNode);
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
					Message msg = uiHandler.obtainMessage(908, sIOTCNode);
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
			
			
			// wait all worker threads to stop                                                          
			while (bContinueWait)                    
			{                               
				nSignalTimes ++;                 
				synchronized(dictData.nWorkerCount){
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
}
