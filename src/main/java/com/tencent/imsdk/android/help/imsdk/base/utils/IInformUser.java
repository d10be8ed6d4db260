/*
 * Callback contract: implementers receive one untyped object through informUser.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

public interface IInformUser {
    
    public void informUser(Object obj);
}
