/*
 * ServerAddressFactory pairs this builder with DevelopServerAddress; all of its URL building is
 * inherited unchanged from BaseServerAddressBuilder.
 */
package cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddress;

public class DevelopServerAddressBuilder extends BaseServerAddressBuilder {
	
	public DevelopServerAddressBuilder(ServerAddress server) {
		super(server);
	}
	
}
