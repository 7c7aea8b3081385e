/*
 * Environment choices passed to ServerAddressFactory.SetEnvironmentType to pick which addresses
 * the shared builder uses.
 */
package cn.dorvemex.android.fullmark.libserveraddress;

public enum ServerType {
	   Publish,
	   Develop,
	   Test
}
