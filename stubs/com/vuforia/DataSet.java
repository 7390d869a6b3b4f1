// Stand-in for Vuforia's DataSet: a set of device targets (the program only hands one back to destroyDataSet).
package com.vuforia;

public class DataSet {
}
