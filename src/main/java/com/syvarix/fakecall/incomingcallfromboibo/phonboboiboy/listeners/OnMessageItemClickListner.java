/*
 * Lets a list report which message row was tapped, by its position.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.listeners;

public interface OnMessageItemClickListner {
    void onMessageClick(int pos);
}
