/*
 * Shared constants for the app: server and client status codes, request codes, intent extra keys
 * and image selection types. getResultText turns a status code into a localized message, using the
 * Context only to resolve the string resource.
 */
package com.lanbenia.shiwu;

import android.content.Context;

public class Common {

    /**
     * Codes in the 200 range, plus 410, are listed as server replies; the 100 range and -1 are
     * listed as local or connection outcomes.
     */
    public static final int STATUS_CODE_SUCCESS = 200;
    public static final int STATUS_CODE_BAD_REQUEST = 201;
    public static final int STATUS_CODE_DOES_NOT_EXIST = 202;
    public static final int STATUS_CODE_REPEAT_REQUEST = 203;
    public static final int STATUS_CODE_TIME_SEQ_ERROR = 204;
    public static final int STATUS_CODE_SYS_NOT_INIT = 205;
    public static final int STATUS_CODE_EMPTY_PARAMS = 206;
    public static final int STATUS_CODE_INVALID_PARAMS = 207;
    public static final int STATUS_CODE_LOGIN_REQUIRED = 410;
    public static final int STATUS_CODE_UNKNOWN_ERROR = -1;
    public static final int STATUS_CODE_DATA_DISCONNECTED = 101;
    public static final int STATUS_CODE_CONNECT_ERROR = 102;
    public static final int STATUS_CODE_USER_CANCELED = 103;
    public static final int STATUS_CODE_IO_ERROR = 104;

    /**
     * Request codes, kept distinct so that result callbacks can tell the camera and list requests
     * apart.
     */
    public static final int REQUEST_CAMERA_CODE = 1;
    public static final int REQUEST_LIST_CODE = 2;

    // intent 附带的 extra 键名
    public static final String EXTRA_AI_TYPE = "EXTRA_AI_TYPE";
    // intent 附带的 extra 键名
    public static final String EXTRA_IMG_SELECT_TYPE = "EXTRA_IMG_SELECT_TYPE";
    public static final int SELECT_TYPE_PHOTO = 0;
    public static final int SELECT_TYPE_CAMERA = 1;

    /**
     * Any code without a case gets the unknown-error text. This includes STATUS_CODE_USER_CANCELED
     * (103), STATUS_CODE_IO_ERROR (104) and STATUS_CODE_UNKNOWN_ERROR (-1); for example, 104
     * returns status_code_unknown_error.
     */
    public static String getResultText(Context context, int code) {
        int resId;
        switch (code) {
            // Listing default first does not change matching: a switch checks every case label
            // before falling back to default.
            default:
                resId = R.string.status_code_unknown_error;
                break;
            case Common.STATUS_CODE_SUCCESS:
                resId = R.string.status_code_success;
                break;
            case Common.STATUS_CODE_BAD_REQUEST:
                resId = R.string.status_code_bad_request;
                break;
            case Common.STATUS_CODE_DOES_NOT_EXIST:
                resId = R.string.status_code_does_not_exist;
                break;
            case Common.STATUS_CODE_REPEAT_REQUEST:
                resId = R.string.status_code_repeat_request;
                break;
            case Common.STATUS_CODE_TIME_SEQ_ERROR:
                resId = R.string.status_code_time_seq_error;
                break;
            case Common.STATUS_CODE_SYS_NOT_INIT:
                resId = R.string.status_code_sys_not_init;
                break;
            case Common.STATUS_CODE_EMPTY_PARAMS:
                resId = R.string.status_code_empty_params;
                break;
            case Common.STATUS_CODE_INVALID_PARAMS:
                resId = R.string.status_code_invalid_params;
                break;
            case Common.STATUS_CODE_LOGIN_REQUIRED:
                // 410 maps to the login prompt string rather than a status_code_ message.
                resId = R.string.need_login;
                break;
            case Common.STATUS_CODE_DATA_DISCONNECTED:
                resId = R.string.status_code_data_disconnected;
                break;
            case Common.STATUS_CODE_CONNECT_ERROR:
                resId = R.string.status_code_connect_error;
                break;
        }
        return context.getString(resId);
    }
}
