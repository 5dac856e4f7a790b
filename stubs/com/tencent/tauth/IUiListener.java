// Stand-in for the QQ Connect SDK (com.tencent.tauth), not served by any registry: the result
// listener of a QQ share. A share here can only fail (see Tencent), so only onError is declared.
package com.tencent.tauth;

public interface IUiListener {
    void onError(UiError error);
}
