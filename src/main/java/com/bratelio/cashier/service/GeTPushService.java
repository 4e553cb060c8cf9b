/*
 * Extends the push SDK's PushService without overriding or adding any members.
 */
package com.bratelio.cashier.service;

import com.igexin.sdk.PushService;

public class GeTPushService extends PushService {
}
