package com.elbebex.sdk.openapi;

/**
 * A login ("login") or pay ("pay") request, as mWhat says.
 */
public class WkSDKParams {

	/**
	 * Only "pay" goes to the pay activity; any other value, null included, goes to auth. sendChina
	 * sends only mWhat, mAppId, mPackageName and mParams.
	 */
	public String mWhat;
	public String mPackageName;
	public String mParams;
	public String mAppId;
	public String mAppName;
	public String mAppIcon;
	public String mScope;
	public String mOpenId;
	public String mSign;
	public String mGoodsName;
	public String mOrderAmount;
	public String mMerchantNo;
	public String mMerchantOrderNo;
	public String mNotifyUrl;
	public String mExt;
}
