/*
 * Static shortcut that returns the SecurityPolicy singleton's isActiveAdmin answer.
 */
package com.lge.exchange.jni;

import com.lge.exchange.provision.SecurityPolicy;

public class SecurityPolicyUtil {
	public static boolean isActiveAdmin() {
		return SecurityPolicy.getInstance().isActiveAdmin();
	}
}
