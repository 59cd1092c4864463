/*
 * Checked exception whose message is always "session timeout".
 */
package com.teltario.newaa;

public class SessionTimeOutException extends  Exception {

    public SessionTimeOutException(){
        super("session timeout");
    }
}
