package cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddress;

/**
 * Publish server address builder.
 */
public class PublishServerAddressBuilder extends BaseServerAddressBuilder {

    /**
     * Constructs a new {@code PublishServerAddressBuilder} instance with
     * the given server address.
     *
     * @param serverAddress the given server address
     */
    public PublishServerAddressBuilder(ServerAddress serverAddress) {
        // Everything is inherited; this subclass only hands the given server address to the base
        // builder.
        super(serverAddress);
    }
}
