package com.tutk.SmartHome.device;

/**
 * Events of an Abocom outlet's AV channel.
 */
public interface Abocom_OutletDelegate {

    void didChangeAvChannelStatus(int channelIdx, int nChannelStatus, Outlet_Abocom reporter_Abocom_Outlet);

    void didReceiveIOCtrlWithType(int channelIdx, int avIOCtrlMsgType, byte[] data, Outlet_Abocom reporter_Abocom_Outlet);
}
