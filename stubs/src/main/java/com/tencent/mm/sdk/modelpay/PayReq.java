// Stand-in for the old Tencent WeChat SDK's PayReq (no registry serves com.tencent.mm.sdk): the
// fields of a payment request. The stand-in API never sends it, so no payment is made.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
