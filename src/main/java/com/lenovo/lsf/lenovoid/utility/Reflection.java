/*
 * Calls a method by name through reflection and returns null instead of throwing when the class,
 * the method or the call fails. Both invoke methods first check hasMethod, which looks only at
 * methods declared by the class itself, and then resolve the exact public signature with
 * getMethod.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.lang.reflect.Method;

public final class Reflection
{
  public static Object invokeStatic(String className, String methodName, Class[] parameterTypes, Object... parameterValues)
  {
    Object methodInvoke = null;
    try {
      Class forNameClass = Class.forName(className);
      if (hasMethod(forNameClass, methodName)) {
        // Method.invoke ignores its target for a static method, so passing the Class object here
        // has no effect.
        methodInvoke = forNameClass.getMethod(methodName, parameterTypes).invoke(forNameClass, parameterValues);
      }

      return methodInvoke;
    }
    catch (Exception exception)
    {
    }
    return methodInvoke;
  }

  public static Object invokeInstance(Object instance, String methodName, Class[] parameterTypes, Object... parameterValues)
  {
    Object methodInvoke = null;
    try
    {
      // A public method that is only inherited fails hasMethod, so it is never called, even though
      // getMethod would find it.
      if (hasMethod(instance.getClass(), methodName)) {
        methodInvoke = instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, 
          parameterValues);
      }
    }
    catch (Exception exception)
    {
    }
    return methodInvoke;
  }

  private static boolean hasMethod(Class clazz, String methodName)
  {
    boolean hasMethod = false;
    try
    {
      Method[] methods = clazz.getDeclaredMethods();
      for (Method method : methods) {
        if (methodName.equals(method.getName()))
        {
          hasMethod = true;
          break;
        }

      }

    }
    catch (Exception exception)
    {
    }
    return hasMethod;
  }
}
