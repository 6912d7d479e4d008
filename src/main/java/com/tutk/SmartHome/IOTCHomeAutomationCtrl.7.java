package com.tutk.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IOTCHomeAutomationCtrl {
	
	public  static final String TAG								= "IOTCHomeAutomationCtrl";
	public  static ArrayList<CMD_11_WifiInfo> c11WiFiList	= null; 
	public  char[] devVer= null;

	private Thread mThdRead_Worker = null;
	private Thread mThdQuerydevice_Worker = null;

	private String GGTAG = "DevLog";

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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
		 * Clears the done flag and blocks until setQueryDoneFlag notifies this node.
		 */
		public void waitForQueryDoneFlag() throws InterruptedException {
			synchronized (this)	{
				mQueryProcessDone = false;
				this.wait();
			}
		}
		
		/**
		 * Notifies only the first time after a wait resets the flag. Later calls for the same wait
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
	}
	
}
