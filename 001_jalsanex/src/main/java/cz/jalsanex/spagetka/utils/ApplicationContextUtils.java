package cz.jalsanex.spagetka.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keeps a static reference to the Spring context so code that is not a bean (entity constructors,
 * JavaFX helpers) can look beans up. The reference is null until Spring has created this bean.
 */
@Component
public class ApplicationContextUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(final ApplicationContext context) throws BeansException {
        setContext(context);
    }

    private static synchronized void setContext(final ApplicationContext context) {
        applicationContext = context;
    }

    public static synchronized ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
