/*
 * Updates the app by downloading a file and handing it to the system installer. update first
 * checks the SD card and then requests external storage read and write permission. Only when
 * permission is granted does it call downApp. downApp shows a DownDialog, saves the URL's file
 * under the app's external files "Downloader" folder, and updates the dialog's progress while the
 * file downloads. On completion it calls AppUtils.installApp; on error it shows a toast. Either
 * way it dismisses the dialog.
 */
package com.misaria.g08android.utils

import android.Manifest
import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.SDCardUtils
import com.misaria.g08android.widget.DownDialog
import com.en.libcommon.dialog.PermissionDialog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.xx.baseuilibrary.util.MyToastUitils

class UpdataAppUtils {
    companion object {
        fun update(mContext: Context, isFinish: Boolean, download_url: String) {
            // Without usable external storage, the method shows a toast and returns before any
            // permission request is made.
            if (!SDCardUtils.isSDCardEnableByEnvironment()) {
                MyToastUitils.show(mContext, "请检查SD卡是否存在", 1)
                return
            }
            PermissionDialog(mContext, "提示", "存储读取权限使用说明：\n用于浏览手机相册、文件，或者保存某些数据到手机，比如：文件、图片等", "确定", arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) { }
            // When permission is granted, the download starts. When it is denied, a toast is
            // shown, and if isFinish is true, every activity is finished and the app closes.
            PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        downApp(mContext, download_url)
                    }

                    override fun onDenied() {
                        MyToastUitils.show(mContext, "存储权限被拒绝，相关功能将无法使用", 1)
                        if (isFinish) {
                            ActivityUtils.finishAllActivities()
                        }
                    }
                })
                .rationale(object : PermissionUtils.OnRationaleListener {
                    override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                        // Whenever a rationale would be shown, this calls again(true), so the
                        // permission request goes ahead without any extra prompt.
                        shouldRequest!!.again(true)
                    }
                })
                .request()
        }

        fun downApp(mContext: Context, url: String) {
            val dialog = DownDialog(mContext)
            dialog.show()
            val filePath = mContext.getExternalFilesDir(null)?.absolutePath + "/Downloader/" + (url.substring(url.lastIndexOf("/") + 1))

            FileDownloader.getImpl().create(url).setPath(filePath)
                .setListener(object : FileDownloadListener() {
                    // pending, connected, blockComplete, paused, retry and warn are left empty;
                    // only progress, completed and error change the dialog.
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun connected(
                        task: BaseDownloadTask?,
                        etag: String?,
                        isContinue: Boolean,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        // Converts bytes to a whole percent: 512 of 2048 bytes gives 0.25 × 100 =
                        // 25.
                        dialog.setProgress(((soFarBytes.toDouble() / totalBytes) * 100).toInt())
                    }

                    override fun blockComplete(task: BaseDownloadTask?) {

                    }

                    override fun completed(task: BaseDownloadTask) {
                        // Installs from the task's saved path and then closes the progress dialog.
                        AppUtils.installApp(task.path)
                        dialog.dismiss()
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        // On failure the dialog is closed and nothing in this code restarts the
                        // download.
                        MyToastUitils.show(mContext, "下载失败", 2)
                        dialog.dismiss()
                    }

                    override fun retry(task: BaseDownloadTask?, ex: Throwable?, retryingTimes: Int, soFarBytes: Int) {
                    }

                    override fun warn(task: BaseDownloadTask) {
                    }
                }).start()
        }
    }


}
