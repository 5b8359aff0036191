/*
 * Spring application event that hands one SysEmulate record to listeners registered for this
 * class. The source must be non-null, as ApplicationEvent requires.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysEmulate;

import org.springframework.context.ApplicationEvent;

public class AddEmulateEvent extends ApplicationEvent {

    /**
     * The field is public and not final, so code can read it directly as well as through the
     * getter.
     */
    public SysEmulate sysEmulate;

    public AddEmulateEvent (Object source, SysEmulate sysEmulate) {
        super(source);
        this.sysEmulate=sysEmulate;
    }

    public SysEmulate getSysEmulate(){
        return this.sysEmulate;
    }
}
