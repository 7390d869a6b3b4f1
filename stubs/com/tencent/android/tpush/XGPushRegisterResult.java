// Stand-in for Tencent XG push's XGPushRegisterResult: the result of a registration (the program reads none of it).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
