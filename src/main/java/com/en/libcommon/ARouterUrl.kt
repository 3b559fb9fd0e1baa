/*
 * Central table of router path strings, grouped per feature module. Paths within one module share
 * the same first segment. NEED_LOGIN is the extra flag value the login interceptor compares
 * against a route's extra.
 */
package com.en.libcommon

object ARouterUrl {

    /**
     * Routes carrying this value in their extra are intercepted and redirected to login when the
     * user is not logged in.
     */
    const val NEED_LOGIN = 1;

    /**
     * login模块
     */
    object ModuleLogin {
        /**
         * Target of the interceptor's login redirect.
         */
        const val AROUTER_URL_LOGIN_LOGINACCONUTACTIVITY = "/login/LoginAccountActivity"
        const val AROUTER_URL_LOGIN_FORGETPASSWORDACTIVITY = "/login/ForgetPasswordActivity"
        const val AROUTER_URL_LOGIN_LOGINPHONEACTIVITY = "/login/LoginPhoneActivity"
    }

    /**
     * main模块
     */
    object ModuleMain {
        /**
         * Main-module pages reached by navigation by path.
         */
        const val AROUTER_URL_MAIN_MAINACTIVITY = "/main/mainActivity"
        const val AROUTER_URL_MAIN_CHECKING_LIST_ACTIVITY = "/main/CheckingListActivity"
        const val AROUTER_URL_MAIN_CAHT_ACTIVITY = "/main/ChatActivity"
        const val AROUTER_URL_MAIN_APPLYRECORDACTIVIT = "/main/applyRecordActivity"
        const val AROUTER_URL_MAIN_MONEYINPUTDETAILSACTIVITY = "/main/MoneyInputDetailsActivity"
        const val AROUTER_URL_MAIN_EDIT_BANKCARD_ACTIVITY = "/main/EditBankCardActivity"

        const val AROUTER_URL_MAIN_SHOP_INPUTTRADE_ACTIVITY = "/main/ShopInputTradeActivity"
        const val AROUTER_URL_MAIN_GROUP_INPUTTRADE_ACTIVITY = "/main/GroupInputTradeActivity"
        const val AROUTER_URL_MAIN_TAKEOUT_INPUTTRADE_ACTIVITY = "/main/TakeOutInputTradeActivity"
    }
}
