/*
 * Turns a serializable method reference back into names. It calls the lambda's private
 * writeReplace method reflectively, takes the SerializedLambda that comes back, and reads the
 * implementing class and method from it. Both methods repeat these steps and throw
 * IllegalStateException for anything that is not such a lambda.
 */
package com.jalvadex.common.utils.fun;

import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Classname MethodRefReflector
 * @Filename MethodRefReflector
 * @Description 方法引用反射器
 */
public class MethodRefReflector {


    /**
     * 将方法引用转为定位符，定位符格式为 {@code class.method}
     *
     * @param methodRef 方法引用
     * @return {@link String} 定位符
     */
    public static String getMethodLocator(Serializable methodRef) {
        try {
            // getDeclaredMethod looks only in the lambda's own class, so an ordinary Serializable
            // object without writeReplace ends up in the catch below.
            Method writeReplace = methodRef.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            Object writeResult = writeReplace.invoke(methodRef);
            if (!(writeResult instanceof SerializedLambda)) {
                throw new IllegalStateException("not a methodRef");
            }
            SerializedLambda sLambda = (SerializedLambda) writeResult;
            String methodName = sLambda.getImplMethodName();
            String className = sLambda.getImplClass();
            // getImplClass returns slash-separated internal names, so String::length gives
            // java/lang/String, and the result becomes java.lang.String.length.
            className = className.replaceAll("/", ".");
            return className + "." + methodName;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // The reflective exception is dropped, and callers see only the message.
            throw new IllegalStateException("not a methodRef");
        }
    }


    public static String methodNameOf(Serializable methodRef) {
        try {
            Method writeReplace = methodRef.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            Object writeResult = writeReplace.invoke(methodRef);
            if (!(writeResult instanceof SerializedLambda)) {
                throw new IllegalStateException("not a methodRef");
            }
            SerializedLambda sLambda = (SerializedLambda) writeResult;
            return sLambda.getImplMethodName();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("not a methodRef");
        }
    }
}
