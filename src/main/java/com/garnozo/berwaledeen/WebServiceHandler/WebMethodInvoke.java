package com.garnozo.berwaledeen.WebServiceHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a web method by name: the public method of that name and exact parameter types on the
 * named class (int.class matches int, not Integer), on a new instance of the class. Any failure,
 * in the lookup or inside the method, gives null, which the callbacks treat as no answer.
 */
public class WebMethodInvoke {
	String mClassName;
	String mMethodName;

	public WebMethodInvoke(String className, String methodName) {
		mClassName = className;
		mMethodName = methodName;
	}

	public Object invokeObject(Class[] paramTypes, Object[] values) {
		try {
			Class<?> webClass = Class.forName(mClassName);
			Method method = webClass.getMethod(mMethodName, paramTypes);
			Object target = Modifier.isStatic(method.getModifiers()) ? null : webClass.newInstance();
			return method.invoke(target, values);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
