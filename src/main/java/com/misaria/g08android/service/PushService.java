package com.misaria.g08android.service;

import cn.jpush.android.service.JCommonService;

/**
 * 描    述：极光
 */
public class PushService extends JCommonService {


}
