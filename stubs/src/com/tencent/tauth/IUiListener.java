/* Stand-in for the Tencent QQ SDK's IUiListener (answers of the QQ sign-in service), which no registry serves. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
