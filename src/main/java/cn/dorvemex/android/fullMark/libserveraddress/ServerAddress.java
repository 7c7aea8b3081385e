/*
 * Holds one environment's base URLs and socket port as public fields, which subclasses set in
 * their constructors and builders read on every call.
 */
package cn.dorvemex.android.fullmark.libserveraddress;

public class ServerAddress {
	public String httpServer;
	public String accountHttpServer;
	public int socketPort;
	public String qsServer;//发问的服务器地址
	public String sysNotifyServer;//系统消息的服务器地址
	public String rechargeHttpServer;
	public String utilyServer;//帮助服务器
}
