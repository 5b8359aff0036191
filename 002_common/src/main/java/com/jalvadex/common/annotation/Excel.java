package com.jalvadex.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义导出Excel数据注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Excel {
    /** 导出到Excel中的列名 */
    String name();

    /** 列宽（字符数） */
    int width() default 16;

    /** 日期格式, 如: yyyy-MM-dd */
    String dateFormat() default "";
}
