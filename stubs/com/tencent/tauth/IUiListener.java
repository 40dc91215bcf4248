// Stand-in for the QQ open SDK's result listener (the QQ app is not on this device), written for this project.
package com.tencent.tauth;

public interface IUiListener {
  void onComplete(Object response);

  void onError(UiError error);

  void onCancel();
}
