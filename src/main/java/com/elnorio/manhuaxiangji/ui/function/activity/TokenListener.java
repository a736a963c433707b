package com.elnorio.manhuaxiangji.ui.function.activity;

/**
 * Callback with two outcomes, onToken and failed, neither of which receives any arguments.
 */
public interface TokenListener {

    void onToken();

    void failed();
}
