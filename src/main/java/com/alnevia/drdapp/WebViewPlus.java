/*
 * Extends the Cordova web view so a lifted finger that the hidden state says is not moving fires a
 * short press at once, and so a slow touch during a move changes the hidden touch mode. It reads
 * and writes that state only through reflection helpers. The helpers look up declared members on
 * the direct superclass of the runtime class. Any failed lookup or call prints a stack trace and
 * yields null, and callers treat null as nothing to do.
 */
package com.alnevia.drdapp;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.cordova.CordovaWebView;

public class WebViewPlus extends CordovaWebView {
	// 优化参数
	public boolean optimizeShortPressEnabled = true;
	public boolean optimizeFlingEnabled = true;

	public WebViewPlus(Context context) {
		super(context);
		Initialize();
	}

	public WebViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize();
	}

	public WebViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initialize();
	}

	// 获取 WebView mConfirmMove 参数
	public boolean getMoving() {
		// A missing field reads as not moving.
		return Boolean.TRUE.equals(getPrivateObject("mConfirmMove"));
	}

	// 获取 WebView mPrivateHandler Handler
	public Handler getPrivateHandler() {
		return (Handler) getPrivateObject("mPrivateHandler");
	}

	public void OptimizedShortPress() {
		// 移除待处理的消息，直接触发单击
		Handler handler = getPrivateHandler();
		if (handler == null) {
			return;
		}
		// Pending messages with code 5 are removed before doShortPress runs directly.
		if (handler.hasMessages(5)) {
			handler.removeMessages(5);
		}

		// If doShortPress is not found this is null; invokeMethod then catches the resulting
		// exception and returns null, so the touch still completes.
		Method method = getPrivateMethod("doShortPress", new Class[] {});
		invokeMethod(method);
	}

	public void OptimizedFling(MotionEvent ev) {
		// 超过250ms，恢复接后的滚动
		Long lastTime = (Long) this.getPrivateObject("mLastTouchTime");
		// Example: lastTime 700 and event time 1000 give 300, which is over 250, so the mode is
		// set; a gap of 200 leaves it alone.
		if (lastTime != null && ev.getEventTime() - lastTime > 250) {
			// The int 3 is boxed to Integer; Field.set unwraps it when the field is a primitive
			// int.
			this.setPrivateObject("mTouchMode", 3);
		}
	}

	public void Initialize() {
		// 初始化
		optimizeShortPressEnabled = true;
		optimizeFlingEnabled = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 优化接后的滚动
		if (optimizeFlingEnabled && getMoving()) {
			OptimizedFling(ev);
		}
		boolean ret = super.onTouchEvent(ev);
		// 触发快速单击
		if (optimizeShortPressEnabled) {
			// getMoving is read after the superclass has handled the event, so it sees whatever
			// that handling set.
			if (ev.getAction() == MotionEvent.ACTION_UP && !getMoving()) {
				OptimizedShortPress();
			}
		}
		return ret;
	}

	// 简单的反射操作
	public Method getPrivateMethod(String name, Class[] parameterTypes) {
		return getPrivateMethod(this, name, parameterTypes);
	}

	public static Method getPrivateMethod(Object target, String name,
			Class[] parameterTypes) {
		try {
			// For a direct WebViewPlus instance this searches CordovaWebView; a further subclass
			// would search WebViewPlus instead.
			return target.getClass().getSuperclass().getDeclaredMethod(name, parameterTypes);
		} catch (Exception mE) {
			mE.printStackTrace();
			return null;
		}
	}

	public Object invokeMethod(Method method, Object[] args) {
		return invokeMethod(this, method, args);
	}

	public Object invokeMethod(Method method) {
		return invokeMethod(this, method, new Object[] {});
	}

	public Object invokeMethod(String name) {
		try {
			Method mMethod = getPrivateMethod(name, new Class[] {});
			mMethod.setAccessible(true);
			return mMethod.invoke(this);
		} catch (Exception mE) {
			mE.printStackTrace();
		}
		return null;
	}

	public static Object invokeMethod(Object target,
			Method method, Object[] args) {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (Exception mE) {
			mE.printStackTrace();
		}
		return null;
	}

	public Object getPrivateObject(String fieldName) {
		return getPrivateObject(this, fieldName);
	}

	public static Object getPrivateObject(Object target, String fieldName) {
		try {
			Field field = target.getClass().getSuperclass()
					.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception mE) {
			mE.printStackTrace();
			return null;
		}
	}

	public static void setPrivateObject(Object target, String fieldName,
			Object newValue) {
		try {
			Field field = target.getClass().getSuperclass()
					.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(target, newValue);
		} catch (Exception mE) {
			mE.printStackTrace();
		}
	}

	public void setPrivateObject(String fieldName, Object newValue) {
		setPrivateObject(this, fieldName, newValue);
	}

}
