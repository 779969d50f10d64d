/* Stand-in for the Tencent QQ SDK's UiError (an error answer of the QQ sign-in service), which no registry serves. */
package com.tencent.tauth;

public class UiError {
}
