/*
 * Server reply with only the status code and description from BaseResult.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

public class DeleteUserResult extends BaseResult {
}
