package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.BluetoothUtils;
import java.util.Timer;

public class IOTCHomeAutomationCtrl {
	private Thread mThdSession_Worker = null;
	private Thread mThdWrite_Worker = null;
	private Thread mThdrdtFIFOConsumer_Worker = null;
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
					Message msg1 = mUIHandler.obtainMessage(906, param1);  
					msg1.sendToTarget();
			
					// The loop ends only once isConnectionAlive equals 0, tested after the sleep
					// and the report, so stopping can take up to one full cycle.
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
						if (mIotcHACtrlInfo.rdtCmdFIFO.isEmpty()) {
							// Waits only when the queue is empty, and a wake-up may still find it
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
						Message msg1 = mUIHandler.obtainMessage(905, param1);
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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
						if (mIotcHACtrlInfo.rdtFIFO.isEmpty()) {
						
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
					Message msg = mUIHandler.obtainMessage(904, param);  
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
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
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

}
