package com.admarvel.android.admarvelfacebookadapter;

/**
 * This class holds the version # of the Adapter
 * 
 */
class AdapterVersion {
	/**
	 * The version number of the Adapter.
	 */
	static String VERSION = "2.5.1";
}
