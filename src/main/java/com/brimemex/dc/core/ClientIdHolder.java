package com.brimemex.dc.core;

/**
 * 持有个推客户端的 clientid
 */
public class ClientIdHolder {

	/**
	 * 个推 客户端id
	 */
	public static String clientId = null;

}
