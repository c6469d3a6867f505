/*
 * Holds two mutable static integers shared across the process; instances carry no state.
 */
package com.camera.squrecamera.others;

public class StaticItems {

    /**
     * Both fields stay zero until some code assigns them.
     */
    public static int defDisplayW;
    public static int defDisplayH;

    public StaticItems(){

    }

}
