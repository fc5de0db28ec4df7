// Stand-in for the WeChat Pay SDK (a payment service not reachable here): the answer to a request; errCode 0 means paid.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
