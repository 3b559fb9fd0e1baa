/*
 * Converts between clock times packed as integers (hhmm, such as 930) and "HH:mm" strings, and
 * checks whether one "HH:mm" time comes before another. getIntTime removes the colon, and
 * getStrTime pads the number back to four digits.
 */
package com.misaria.g08android.utils

import java.text.SimpleDateFormat
import java.util.Locale

import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils

class MqttUtils {
    companion object  {
        //格式化时间
        fun getStrTime(s_time: Int):String{
            // Each branch pads to four digits and puts a colon after the first two: 5 gives
            // "00:05", 45 gives "00:45", 930 becomes "0930" and then "09:30", and 1230 gives
            // "12:30".
            var result= when {
                s_time == 0 ->{
                    "00:00"
                }
                s_time < 10 -> {
                    "00:0" + s_time
                }
                s_time in 10..99 -> {
                    "00:" + s_time
                }
                s_time in 100..999 -> {
                    var index="0"+s_time
                    index.substring(0, 2) + ":" + index.substring(2)
                }
                else -> {
                    var index=s_time.toString()
                    index.substring(0, 2) + ":" + index.substring(2)
                }
            }
            return result
        }
        //获取Int 类型的时间精确到分钟哦亲
        fun getIntTime(s_time:String): Int {
            // "09:30" becomes "0930" and then 930; text that is not numeric throws
            // NumberFormatException.
            var  s=s_time.replace(":","")
            return s.toInt()
        }

        /**
         * 是否满足条件（缺少任一时间时也视为满足）
         * @param startTime 例如 "0:0"
         * @param endTime 例如 "1:0"
         * @return
         */
        fun isTimeRight(startTime: String?, endTime: String?): Boolean {
            if (startTime == null || endTime == null) {
                return true
            }
            // getTimeSpan returns startTime minus endTime in seconds, so a negative span means
            // start is earlier than end; equal times return false.
            if (TimeUtils.getTimeSpan(startTime, endTime, SimpleDateFormat("HH:mm",Locale.CHINA), TimeConstants.SEC)<0 )
            {
                return true
            }
           return false
        }
    }


}
