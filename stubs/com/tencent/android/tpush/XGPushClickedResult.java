// Stand-in for Tencent XG push's XGPushClickedResult: the result of a click on a notification XG showed (the program reads none of it).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
