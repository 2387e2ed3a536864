// Stands in for the QQ open SDK's UiError (not served).
package com.tencent.tauth;

/**
 * Only a message here, unlike the SDK's UiError, which also carries errorCode and errorDetail.
 */
public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
