/*
 * Adapts a lambda that throws checked exceptions into a plain java.util.function.Function by
 * rethrowing whatever it throws as an unchecked IllegalStateException.
 */
package com.jalvadex.common.utils.fun;

import java.util.function.Function;

/**
 * @Classname LambdaExWrapper
 * @Filename LambdaExWrapper
 * @Description 通过函数式接口来对 lambda 表达式添加错误处理
 */
public class LambdaExWrapper {


    @FunctionalInterface
    public interface EFunction<T,R,E extends Exception>{
        R apply(T t) throws E;
    }


    public static <T,R,E extends Exception>
    Function<T,R> wrap(EFunction<T,R,E> eFunction,Class<E> eClass){
        return x->{
            try {
                return eFunction.apply(x);
            }catch (Exception e){
                // If the exception is an instance of eClass, only its cause is passed on; any
                // other exception is passed on itself.
                if(eClass.isAssignableFrom(e.getClass())){
                    throw new IllegalStateException(e.getCause());
                }else{
                    throw new IllegalStateException(e);
                }
            }
        };
    }


}
