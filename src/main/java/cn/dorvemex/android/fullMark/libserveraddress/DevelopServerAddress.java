/*
 * Fills every ServerAddress field with the development environment's base URLs and socket port in
 * its constructor. The class is package-private, so ServerAddressFactory creates it inside this
 * package.
 */
package cn.dorvemex.android.fullmark.libserveraddress;

class DevelopServerAddress extends ServerAddress{

	public DevelopServerAddress() {
		//测试环境
		httpServer = "http://server.example:8043/v1";
		socketPort = 9987;
		accountHttpServer = "http://server.example:8084/v2";
		rechargeHttpServer = "http://server.example:8054/v1";
		qsServer = "http://server.example:8014/v1";
		sysNotifyServer = "http://server.example:8004/v1";
		utilyServer  = "http://server.example:8104/v1";
		
	}
}
