package com.tutk.smarthome.dev.Accessory;

/**
 * Contract for a two-outlet socket. In SocketAccessory, send methods only issue the device command
 * and set methods only store a value. Getters return the last stored value, not a live reading.
 * Outlet 1 uses codes 1/2, outlet 2 uses 17/18, and the connect status uses 3/4.
 */
public interface SocketAPI{
	
	/**@description			将要被设置的插座1 状态发送给设备						
	 * @throws 				NoSuchMethodException *********/
	public void sendChangeSocket1OpenStatus(int nOpen)
			throws NoSuchMethodException;
	
	/**@description		   设置插座1 状态						
	 * @throws 				NoSuchMethodException *********/
	public void setSocket1OpenStatus(int nOpen)
			throws NoSuchMethodException;

	/**@description			获取插座1状态					
	 * @throws 				NoSuchMethodException *********/
	public int getSocket1OpenStatus() throws NoSuchMethodException;

	/**@description			将要被设置的插座2 状态发送给设备						
	 * @throws 				NoSuchMethodException *********/
	public void sendChangeSocket2OpenStatus(int nOpen)
			throws NoSuchMethodException;

	/**@description		   设置插座2 状态							
	 * @throws 				NoSuchMethodException *********/
	public void setSocket2OpenStatus(int nOpen)
			throws NoSuchMethodException;

	/**@description			获取插座2状态							
	 * @throws 				NoSuchMethodException *********/
	public int getSocket2OpenStatus() throws NoSuchMethodException;
	
	/**@description			查询插座是否发生断电事件							
	 * @throws 				NoSuchMethodException *********/
	public void querySocketConnectStatus() throws NoSuchMethodException;
	
	/**@description		   设置断电状态							
	 * @throws 				NoSuchMethodException *********/
	public void setSocketConnectStatus(int nOpen)
			throws NoSuchMethodException;
	
	/**@description			获取断电状态							
	 * @throws 				NoSuchMethodException *********/
	public int getSocketConnectStatus() throws NoSuchMethodException;
}
