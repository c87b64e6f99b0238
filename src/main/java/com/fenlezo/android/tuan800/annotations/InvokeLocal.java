/*
 * Runtime annotation on an activity class, listing comma-separated method names that
 * WebViewActivity.callHandler may invoke by reflection.
 */
package com.fenlezo.android.tuan800.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 本地接口调用注解:对于当前页面有对应的的接口处理包含的 方法，把函数名字增加到method中。格式为fun1,fun2
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InvokeLocal {
	String method();
}
