/*
 * Defines what each store activity reports to the game: a store code, an app id, an edition
 * constant from 0 to 3, and how to start a purchase.
 */
package com.ixvitor.maplelive;

public interface MapleLiveStoreInfo 
{
	final static int APPTYPEVERSION_KO = 0;		// Korean version
    final static int APPTYPEVERSION_ENG = 1;	// English version
    final static int APPTYPEVERSION_JAP = 2;	// Japanese version
    final static int APPTYPEVERSION_FREE = 3;	// Free version
    
	public String getStoreInfoString();
	public String getAPPIDString();
	public int getAppTypeVersion();
	public void startPurchase(int pidindex, int candyindex);
}
