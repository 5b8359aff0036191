/*
 * Spring component that stores the application context in a static field when the container calls
 * setApplicationContext, so static code can look up beans by type. Calls made before that happen
 * find container null and throw NullPointerException; getBeans gathers every bean of the type into
 * a new HashSet.
 */
package com.jalvadex.common.utils;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Bean Utils
 * bean 应该来自 spring容器 。这里采用编程的方式获取
 */
@Component
public class BeanProvider implements ApplicationContextAware {
    protected static ApplicationContext container;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        container = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return container.getBean(clazz);
    }


    public static <T> Set<T> getBeans(Class<T> clazz) {
        return new HashSet<>(container.getBeansOfType(clazz).values());
    }

}
