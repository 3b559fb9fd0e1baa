/*
 * Runs an update check through CommonApi.updateCheck and returns the composed Observable of
 * AppUpdateEntity. No caller input is sent and nothing is cached between calls.
 */
package com.misaria.g08android.mvp.model

import com.misaria.g08android.api.CommonApi
import com.misaria.g08android.entity.AppUpdateEntity
import com.misaria.g08android.mvp.contracts.CommonContracts
import com.en.httputil.entity.BaseResponseEntity
import com.en.httputil.helper.RxHelper
import com.en.httputil.manager.HttpManager
import io.reactivex.Observable

class AppUpdataModel : CommonContracts.AppUpdataModel {
    override fun updateCheck(): Observable<BaseResponseEntity<AppUpdateEntity>> {
        // The id argument is a fixed string literal rather than a parameter, so every call sends
        // the same value.
        return HttpManager.instance.createApi(CommonApi::class.java).updateCheck("YOUR_APP_ID").compose(RxHelper.io_main())
    }
}
