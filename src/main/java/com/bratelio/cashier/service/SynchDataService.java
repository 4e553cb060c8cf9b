package com.bratelio.cashier.service;

import cn.jpush.android.service.JCommonService;

/**
 * 同步数据服务
 */
public class SynchDataService extends JCommonService {
}
