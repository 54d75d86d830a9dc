/*
 * Playback states, from idl and preparing through playing and pause to complete or faild.
 */
package MyClasses;

public enum PlayerState {
    idl, preparing, playing, pause, complete, faild
}
