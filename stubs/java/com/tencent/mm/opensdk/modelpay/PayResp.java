// Stand-in for the WeChat open SDK's pay response: EXTRA_ERR_CODE names the intent extra that carries it.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
