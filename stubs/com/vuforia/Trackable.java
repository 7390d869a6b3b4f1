// Stand-in for Vuforia's Trackable: a target being tracked (the program only checks it exists).
package com.vuforia;

public class Trackable {
}
