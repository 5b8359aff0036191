/*
 * Runtime-retained annotation for methods and classes that holds a DataSourceType, MASTER when
 * none is given, so it can be read by reflection at call time.
 */
package com.jalvadex.common.annotation;

import com.jalvadex.common.enums.DataSourceType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据源注解：标明方法使用的数据源
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DataSource {
    DataSourceType value() default DataSourceType.MASTER;
}
