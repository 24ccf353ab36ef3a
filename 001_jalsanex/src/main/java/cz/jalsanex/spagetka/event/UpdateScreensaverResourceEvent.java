/*
 * Spring application event with no payload beyond the source object it is given.
 */
package cz.jalsanex.spagetka.event;

import org.springframework.context.ApplicationEvent;

public class UpdateScreensaverResourceEvent extends ApplicationEvent {


    public UpdateScreensaverResourceEvent(Object source) {
        super(source);
    }
}
