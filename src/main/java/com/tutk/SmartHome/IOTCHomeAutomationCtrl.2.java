package com.tutk.smarthome;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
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
import com.tutk.smarthome.dev.BluetoothUtils;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import java.util.Arrays;

public class IOTCHomeAutomationCtrl {
    public static final byte[] g_cfrmBegin = new byte[]{(byte)'I', (byte)'O', (byte)'T', (byte)'C'};
    public static final byte[] g_cfrmEnd = new byte[]{(byte)'G', (byte)'C'};
    public char[] devVer;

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
                pDataOut.data_type = CMDType.TYPE_28_EDIT_QUERY_FUNCTION;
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
}
