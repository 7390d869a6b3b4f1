// Stand-in for Vuforia's State: one camera frame's state, handed to Vuforia_onUpdate (the program
// reads none of it).
package com.vuforia;

public class State {
}
