/*
 * Declares an object that takes a parameter list and produces a result when invoked.
 */
package com.dallevan.platform.system.utils;

import java.util.List;

public interface MethodStr {
	void setParas(List paras);
	Object invoke();
}
