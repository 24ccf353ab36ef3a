/*
 * Spring application event that carries only its source object.
 */
package cz.jalsanex.spagetka.event;

import org.springframework.context.ApplicationEvent;

public class DummyEvent extends ApplicationEvent {

    public DummyEvent(Object source) {
        super(source);
    }
}
