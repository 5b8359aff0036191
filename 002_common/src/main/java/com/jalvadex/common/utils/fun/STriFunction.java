package com.jalvadex.common.utils.fun;

import java.io.Serializable;

/**
 * @Classname STriFunction
 * @Filename STriFunction
 * @Description 可序列化三元函数
 */
public interface STriFunction<T,U,V,R> extends Serializable {
    /**
     * Because the type is Serializable, a method reference of this type can be given to
     * MethodRefReflector.
     */
    R apply(T t,U u,V v);
}
