/*
 * Adds a two-string notify call to NotificationHub's dispatch methods.
 */
package com.h.a.session;

/**
 * 通知接口
 * 继承自 NotificationHub
 */
public interface RelaySession extends NotificationHub {
    void notify(String deviceId, String msgType);
}
