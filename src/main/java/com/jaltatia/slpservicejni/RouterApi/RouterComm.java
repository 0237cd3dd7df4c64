/*
 * Exposes a native library's SLP and cloud calls to Java as instance methods of one class. Most
 * members are bare native declarations; a few Java wrappers write a debug line through Logger and
 * then forward their arguments to the matching native method. The static initializer loads
 * RouterCommJNI when the class is initialized, and System.loadLibrary throws UnsatisfiedLinkError
 * if that library cannot be found, so the class then fails to initialize. Getter-style natives
 * return wrapper entities from the RouterEntity package, while setters and control calls return
 * int codes. getLastErrorMessage is the only wrapper that changes a result, turning null into an
 * empty string.
 */
package com.jaltatia.slpservicejni.RouterApi;

import com.jaltatia.mf.util.Logger;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.LongValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpDeviceWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.StringValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.Objects;

public class RouterComm {
	/**
	 * Each construction prints to standard output directly rather than through Logger, so this
	 * line is not controlled by whatever Logger does with debug messages.
	 */
	public RouterComm() {
		System.out.println("new RouterComm");
	}

	/**
	 * Runs only when the garbage collector finalizes an instance, and the JVM gives no promise of
	 * when or whether that happens. It prints, then chains to Object.finalize so the superclass
	 * step still runs.
	 */
	protected void finalize() throws Throwable {
		System.out.println("delete RouterComm");
		super.finalize();
	}

	/**
	 * Native declarations have no Java body; the JVM links each one by name against the loaded
	 * native library on first call, so renaming a method or changing its parameter list breaks
	 * that link.
	 */
	public native int appSLPAddInstanceNative(String sName, int nDeviceObjectIndex);
	public native int appSLPCallMethodNative(String sProperty, int nDeviceObjectIndex);
	public native int appSLPCheckEmailAddressNative(String sEmailAddr);
	public native int appSLPCheckIfBroadcastOrSubnetIPNative(int nDeviceObjectIndex, int nSubnetMask);
	public native int appSLPCheckIfInSameSubnetNative(int nDeviceObjectIndex, int nSubnetMask, final int nIPAddress, final int nUserSubnet);
	public native int appSLPCloseNative();
	/**
	 * Returns a wrapper entity instead of a bare int, so the converted value comes back inside an
	 * object rather than through an int return code.
	 */
	public native IntValueWrapperEntity appSLPConvertStringToIntNative(String sBuffer);
	public native String appSLPConvertToIPAddressStringNative(int nTotalNumber);
	public native String appSLPConvertToMACAddressStringNative(long nMACAddress);
	public native int appSLPFindFirstAvailIndexNative(String sName, String sProperty, int nSubIndex);
	public native int appSLPGetCurInstanceNative();
	public native String appSLPGetLastErrorNative();
	public native IntValueWrapperEntity appSLPGetMessageFromErrorCodeNative(int nErrorCode);
	public native String appSLPGetRouterIPNative();
	public native String appSLPGetTokenNative();
	public native int appSLPHasEptManageNative();
	public native int appSLPInitNative(String appName);
	
	/**
	 * This wrapper logs the call through Logger.logDebug and returns the native result code unchanged, so
	 * callers must interpret that code themselves.
	 */
	public int slpInit(String appName) {
		Logger.logDebug("appSLPInit");
		return appSLPInitNative(appName);
	}

	/**
	 * Logs only the call name and returns the native string as is; unlike getLastErrorMessage, a
	 * null result is not replaced here.
	 */
	public String slpGetRouterIP() {
		Logger.logDebug("appSLPGetRouterIP");
		return appSLPGetRouterIPNative();
	}
	public native int appSLPNumInstanceForPropertyInSetNative(String sName, String sProperty, String subProperty, int nDeviceObjectIndex);
	public native int appSLPNumInstanceForPropertyInGetNative(String sName, String sProperty, String subProperty, int nDeviceObjectIndex);
	public native int appSLPRemoveInstanceNative(int nDeviceObjectIndex);
	public native StringValueWrapperEntity appSLPGetInstanceIPNative(int nDeviceObjectIndex);
	public native IntValueWrapperEntity appSLPGetIntValueNative(String sName, String sProperty, String subProperty);
	public native LongValueWrapperEntity appSLPGetLongValueNative(String sName, String sProperty, String subProperty);
	public native StringValueWrapperEntity appSLPGetStringValueNative(String sName, String sProperty, String subProperty);
	public native IntValueWrapperEntity appSLPGetIntValueAtNative(String sName, String sProperty, String subProperty,
			int nIndex, int nDeviceObjectIndex);
	public native LongValueWrapperEntity appSLPGetLongValueAtNative(String sName, String sProperty, String subProperty,
			int nIndex, int nDeviceObjectIndex);
	public native StringValueWrapperEntity appSLPGetStringValueAtNative(String sName, String sProperty, String subProperty,
			int nIndex, int nDeviceObjectIndex);
	public native int appSLPGetInstanceIndexNative(String sName, String sProperty, int nIndex, int nDeviceObjectIndex);
	public native SlpPropertyWrapperEntity appSLPGetPropertyNative(String sName, String sProperty, String subProperty);
	public native int appSLPSetIntValueNative(String sName, String sProperty, String subProperty, int nValue);
	public native int appSLPSetLongValueNative(String sName, String sProperty, String subProperty, long lValue);
	public native int appSLPSetStringValueNative(String sName, String sProperty, String subProperty, String sValue);
	public native int appSLPSetIntValueAtNative(String sName, String sProperty, String subProperty, int nIndex,
			int nDeviceObjectIndex, int nValue);
	public native int appSLPSetLongValueAtNative(String sName, String sProperty, String subProperty, int nIndex,
			int nDeviceObjectIndex, long lValue);
	public native int appSLPSetStringValueAtNative(String sName, String sProperty, String subProperty, int nIndex,
			int nDeviceObjectIndex, String sValue);
	public native IntValueWrapperEntity appSLPValidateIPAddressNative(String sBuffer);
	public native LongValueWrapperEntity appSLPValidateMACAddressNative(String sBuffer);
	public native SlpDeviceWrapperEntity appSLPDiscoverDeviceNative(int nTimeout);
	public native int appSLPSetCurInstanceNative(int nDeviceObjectIndex);
	public native int appSLPSetInstanceIPNative(int nDeviceObjectIndex, String sIPStr);
    public native void appSLPSetRouterIPNative(String sIpStr);
	
	/**
	 * The native method is void, so this wrapper passes no status back to the caller.
	 */
	public void slpSetRouterIP(String sIpStr) {
		Logger.logDebug("appSLPSetRouterIP");
		appSLPSetRouterIPNative(sIpStr);
	}
	/**
	 * appSLPSetTokenNative and appSetTokenNative at the declaration below are separate native
	 * entry points; setToken calls only the latter.
	 */
	public native void appSLPSetTokenNative(String sToken);
	public native int appSLPGetValueDisplayNameIndexNative(String sName, String sProperty, String subProperty,
			String sDisplayNameStr);
	public native ValidInfoWrapperEntity appSLPGetValidInfoNative(String sName, String sProperty, int nIndex);
	
	/**
	 * Forwards to appSetTokenNative, not appSLPSetTokenNative, so code that switches between the
	 * two must pick the native method deliberately.
	 */
	public void setToken(String sToken) {
		Logger.logDebug("appSetToken");
		appSetTokenNative(sToken);
	}
	public native void appSetTokenNative(String sToken);
	/**
	 * Takes an int app-data argument, as appCallSLPMethodNative does further down; both return the
	 * native result without any Java wrapper.
	 */
	public native StringValueWrapperEntity appCallPassThroughNative(String sPropertyStr, int nIndex, int lAppData);
	public native void appCloudSetConnectionTypeNative(int nType);
	public native int appCloudGetConnectionTypeNative();
	public native int appCloudInitNative(String appName, String sAppID);
	public native void appCloudSetDeviceIDNative(String sDeviceID);
	public native int appCloudCallMethodNative(String sProperty, int nIndex);
	public native int appCloudCloseNative();
	public native int appCloudSetIntValueNative(String sName, String sProperty, int nValue);
	public native int appCloudSetLongValueNative(String sName, String sProperty, long lValue);
	public native int appCloudSetStringValueNative(String sName, String sProperty, String sValue);
	public native int appCloudSetIntValueAtNative(String sName, String sProperty, int nIndex, int nValue);
	public native int appCloudSetLongValueAtNative(String sName, String sProperty, int nIndex, long lValue);
	public native int appCloudSetStringValueAtNative(String sName, String sProperty, int nIndex, String sValue);
	public native int appCloudNumInstanceForPropertyInGetNative(String sName, String sProperty);
	public native IntValueWrapperEntity appCloudGetIntValueNative(String sName, String sProperty);
	public native LongValueWrapperEntity appCloudLongValueNative(String sName, String sProperty);
	public native StringValueWrapperEntity appCloudGetStringValueNative(String sName, String sProperty);
	public native IntValueWrapperEntity appCloudGetIntValueAtNative(String sName, String sProperty, int nIndex);
	public native LongValueWrapperEntity appCloudGetLongValueAtNative(String sName, String sProperty, int nIndex);
	public native StringValueWrapperEntity appCloudGetStringValueAtNative(String sName, String sProperty, int nIndex);
	public native StringValueWrapperEntity appGetMessageFromErrorCodeNative(int nErrorCode);
	public native int appCloudGetPropertyMaxNative(String sName, String sProperty);
	public native int appCloudCheckEmailAddressNative(String sEmailAddr);
	public native int appCallSLPMethodNative(String sProperty, int lAppData);
	public native void appCloudSetMethodNotificationNative();
	public native String appCloudGetDeviceIDNative();
	public native String appCloudGetLastErrorNative();
	public native String appCloudGetTokenNative();

	/**
	 * The result is always non-null, so callers can compare it or test its length without a null
	 * check; for a null native message they get "".
	 */
	public String getLastErrorMessage() {
		// A null native message becomes "" before it is logged and returned, so
		// callers never get null.
		String sLastError =Objects.toString(appGetLastErrorMessageNative(), "");
		// Unlike the other wrappers, this log line includes the message text, not just the call
		// name.
		Logger.logDebug("appGetLastErrorMessage:"+sLastError);
		return sLastError;
	}
	/**
	 * getLastErrorMessage guards this method's result against null before passing it on.
	 */
	public native String appGetLastErrorMessageNative();
	public native String appGetTokenNative();
	/**
	 * The native setter returns nothing, so the chosen type can only be read back through
	 * appCloudGetConnectionTypeNative.
	 */
	public void cloudSetConnectionType(int nType) {
		Logger.logDebug("appCloudSetConnectionType");
		appCloudSetConnectionTypeNative(nType);
	}
	/**
	 * Both names are passed straight through, and the native int code is returned unchanged for
	 * the caller to interpret.
	 */
	public int cloudInit(String appName,String sAppID) {
		Logger.logDebug("appCloudInit");
		return appCloudInitNative(appName,sAppID);
	}
	/**
	 * Void like the other cloud setters; appCloudGetDeviceIDNative is the declared way to read the
	 * value back.
	 */
	public void cloudSetDeviceID(String sDeviceID) {
		Logger.logDebug("appCloudSetDeviceID");
		appCloudSetDeviceIDNative(sDeviceID);
	}
	/**
	 * Logs only the call name, not the name, property or value, then returns the native status
	 * code unchanged.
	 */
	public int slpSetIntValue(String sName, String sProperty, String subProperty, int nValue) {
		Logger.logDebug("appSLPSetIntValue");
		return appSLPSetIntValueNative(sName,sProperty,subProperty,nValue);
	}
	/**
	 * Same pattern as slpSetIntValue, but for string values; the native code is returned as is.
	 */
	public int slpSetStringValue(String sName, String sProperty, String subProperty, String sValue) {
		Logger.logDebug("appSLPSetStringValue");
		return appSLPSetStringValueNative(sName,sProperty,subProperty,sValue);
	}
	static {
		System.loadLibrary("RouterCommJNI");
	}
}
