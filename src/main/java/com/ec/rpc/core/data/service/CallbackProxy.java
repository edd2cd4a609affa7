package com.ec.rpc.core.data.service;

import com.ec.rpc.core.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A callback given by name: {@link #call} runs the method of that name on the target object,
 * with the result as its one argument (or with none, when the method takes none). The method is
 * looked up on the target's class and its superclasses, whatever its visibility.
 */
public class CallbackProxy {

	private final Object target;
	private final String methodName;

	public CallbackProxy(Object target, String methodName) {
		this.target = target;
		this.methodName = methodName;
	}

	public Object getTarget() {
		return target;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object call(Object result) {
		return invoke(result);
	}

	public Object call(String result) {
		return invoke(result);
	}

	public Object call(JSONObject result) {
		return invoke(result);
	}

	public Object call(JSONArray result) {
		return invoke(result);
	}

	@SuppressWarnings("rawtypes")
	public Object call(Hashtable result) {
		return invoke(result);
	}

	private Object invoke(Object argument) {
		if (target == null || methodName == null) {
			return null;
		}
		Method method = findMethod(argument);
		if (method == null) {
			Logger.error("No callback " + methodName + " on " + target.getClass().getName());
			return null;
		}
		try {
			method.setAccessible(true);
			return method.getParameterTypes().length == 0 ? method.invoke(target) : method.invoke(target, argument);
		} catch (InvocationTargetException e) {
			Logger.error("Callback " + methodName + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			Logger.error("Callback " + methodName + " not accessible", e);
		}
		return null;
	}

	/**
	 * The one-argument method whose parameter accepts the argument (any non-primitive one for
	 * null), else the method without arguments.
	 */
	private Method findMethod(Object argument) {
		Method noArgs = null;
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (!method.getName().equals(methodName)) {
					continue;
				}
				Class<?>[] params = method.getParameterTypes();
				if (params.length == 1 && (argument == null ? !params[0].isPrimitive() : params[0].isInstance(argument))) {
					return method;
				}
				if (params.length == 0 && noArgs == null) {
					noArgs = method;
				}
			}
		}
		return noArgs;
	}
}
