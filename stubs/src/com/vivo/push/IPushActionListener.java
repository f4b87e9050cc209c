// Stand-in for vivo push (com.vivo.push, not served): told the state code of a push switch
// action (0: done).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
