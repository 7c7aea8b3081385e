/*
 * Fills every ServerAddress field with the publish environment's base URLs and socket port;
 * ServerAddressFactory builds it for the default builder and for ServerType.Publish.
 */
package cn.dorvemex.android.fullmark.libserveraddress;

class PublishServerAddress extends ServerAddress{
    
	public PublishServerAddress() {
		httpServer = "http://server.example:8046/v1";
		socketPort = 9988;
		accountHttpServer = "http://server.example:8086/v2";
		rechargeHttpServer = "http://server.example:8056/v1";
		qsServer = "http://server.example:8016/v1";
		sysNotifyServer = "http://server.example:8006/v1";
		utilyServer = "http://server.example:8106/v1";
	}
}
