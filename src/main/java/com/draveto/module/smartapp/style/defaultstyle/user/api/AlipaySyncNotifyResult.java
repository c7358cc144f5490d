/*
 * Server reply that carries only BaseResult's status code and description.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

public class AlipaySyncNotifyResult extends BaseResult {
}
