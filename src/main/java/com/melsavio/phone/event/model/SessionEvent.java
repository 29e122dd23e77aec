/*
 * Event carrying a Session and a boolean flag, both public fields assigned by the constructor.
 */
package com.melsavio.phone.event.model;

import com.melsavio.filemanager.cloud.cloud360.model.Session;

public class SessionEvent {
    public Session session;
    public boolean flag;

    public SessionEvent(Session session, boolean flag) {
        this.session = session;
        this.flag = flag;
    }
}
