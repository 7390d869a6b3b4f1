// Stand-in for Tencent XG push's XGPushShowedResult: the result of a notification XG showed (the program reads none of it).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
