/*
 * Stand-in for the store SDK (sign-in and billing are not rebuilt here).
 */
package com.wandoujia.mariosdk.plugin.api.model.model;

public enum LoginFinishType {
	LOGIN, CANCEL
}
