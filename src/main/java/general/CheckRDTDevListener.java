package general;

import com.tutk.smarthome.dev.ClassCode;

/**
 * What a device check reports for a smart-home device (RDT). A device that cannot be reached is
 * reported as getRDTCheckingErr(5566, 7788, 0).
 */
public interface CheckRDTDevListener {
	void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub, int nTimeOut);

	void getRDTDeviceCompleted(String strProdName, ClassCode usDevClassCode, short pPassResponse, int c15WiFiResponse, char[] devVer);
}
