/*
 * Plain holder for a server's host, port, server id and table id, with a bracketed toString
 * listing all four.
 */
package com.soldazo.mobile;

final class ServerInfo
{
	String host;
	int port;
	int serverId;
	int tableId;

	public ServerInfo()
	{
		super();
	}

	public final String toString()
	{
		String result = "[";
		result += "host = " + host + ",";
		result += "port = " + port + ",";
		result += "serverId = " + serverId + ",";
		result += "tableId = " + tableId + "]";

		return result;
	}
}
