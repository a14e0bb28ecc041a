// Stand-in for the WeChat open SDK's response base.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
