/*
 * ServerAddressFactory pairs this builder, its default, with PublishServerAddress; every URL
 * method is inherited unchanged from BaseServerAddressBuilder.
 */
package cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddress;

public class PublishServerAddresseBuilder extends BaseServerAddressBuilder {

	public PublishServerAddresseBuilder(ServerAddress config) {
		super(config);
	}

}
