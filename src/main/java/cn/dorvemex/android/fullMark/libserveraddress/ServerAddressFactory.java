/*
 * Keeps one process-wide address builder in a static field, starting with the publish environment,
 * and lets callers replace it by ServerType. URL-building code then calls getBuilder() to reach
 * the current base addresses. A builder that was fetched earlier keeps the environment it was
 * built with.
 */
package cn.dorvemex.android.fullmark.libserveraddress;

import cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder.BaseServerAddressBuilder;
import cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder.DevelopServerAddressBuilder;
import cn.dorvemex.android.fullmark.libserveraddress.AddressBuilder.PublishServerAddresseBuilder;

public final class ServerAddressFactory {

	/**
	 * Starts with the publish environment, so getBuilder() returns a usable builder before any
	 * SetEnvironmentType call.
	 */
	private static BaseServerAddressBuilder builder = new PublishServerAddresseBuilder(new PublishServerAddress());

	public static BaseServerAddressBuilder getBuilder() {
		return builder;
	}

	private static void setBuilder(BaseServerAddressBuilder builder) {
		ServerAddressFactory.builder = builder;
	}
	/**
	 * Test and a null type match no branch, so the current builder stays in place.
	 */
	public static void SetEnvironmentType(ServerType type){
       if(type == ServerType.Publish){        	
    	   setBuilder(new PublishServerAddresseBuilder(new PublishServerAddress()));
       }else if(type == ServerType.Develop){
    	   setBuilder(new DevelopServerAddressBuilder(new DevelopServerAddress()));
       }else if(type == ServerType.Test){
    	   //设置测试环境时，需要在这里创建build对象，并赋值
       }
    }
}
