/*
 * Measures network latency by running the system ping command on a background thread and posting
 * the average round-trip time to a caller-supplied Handler. Creating the object starts the work at
 * once; the handler gets one message with what 101 and obj set to a string such as "13.47 ms", or
 * null when no reply times were parsed or ping exited with an error. ping parses each output line
 * through getTime and sums the values, while append collects the raw output into the entity's
 * buffer for logging.
 */
package com.misaria.g08android.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.misaria.g08android.entity.PingNetEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;

/**
 * 网络检测类
 */

public class PingNetUtils {
    private static final String TAG = "PingNet";
    private Handler mHandler;

    /**
     * The handler must be non-null and is used from the worker thread; the ping starts during
     * construction.
     */
    public PingNetUtils(Handler handler) {
        mHandler = handler;
        pingNet();
    }

//测试连接
    private void pingNet() {
        new Thread(() -> {
            // The target host can be overridden by the "ping.host" system property; three echoes
            // are sent with a five-second overall deadline.
            String ip = System.getProperty("ping.host", "www.baidu.com");
            int pingCount = 3;
            int pingWtime = 5;

            String result;

            PingNetEntity pingNetEntity = new PingNetEntity(ip, pingCount, pingWtime, new StringBuffer());

            result = PingNetUtils.ping(pingNetEntity).getPingTime();
            Message msg = mHandler.obtainMessage();
            msg.what = 101;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }).start();
    }

    /**
     * Fills and returns the same entity: pingTime gets the average of all parsed times, result
     * records whether ping exited with status 0, and the buffer collects every output line.
     */
    private static PingNetEntity ping(PingNetEntity pingEntity) {
        String result = null;
        Process p = null;
        BufferedReader br = null;

        // -c 是指ping的次数，-w 以秒为单位指定超时间隔
        String ping = "ping -c " + pingEntity.getPingCount() + " -w " + pingEntity.getPingWtime() + " " + pingEntity.getIp();
        try {
            p = Runtime.getRuntime().exec(ping);

            if (p == null) {
                result = "ping fail:process is null.";
                Log.e(TAG, result);

                append(pingEntity.getResultBuffer(), result);
                pingEntity.setPingTime(null);
                pingEntity.setResult(false);
                return pingEntity;
            }
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            BigDecimal total_time = new BigDecimal(0);
            int count = 0;
            // Output is read fully before waitFor so the process cannot block on a full output
            // pipe.
            while ((line = br.readLine()) != null) {
                Log.e(TAG, line);
                append(pingEntity.getResultBuffer(), line);
                BigDecimal time = getTime(line);
                if (time == null) {
                    continue;
                }
                count++;
                total_time = total_time.add(time);
            }

            if (count > 0) {
                //获取平均时间
                String avg_time = total_time.divide(new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros() //去尾0
                        .toPlainString() + " ms"; // 不要指数
                pingEntity.setPingTime(avg_time);
            } else {
                pingEntity.setPingTime(null);
            }

            // A non-zero exit status clears the average even if some replies were parsed.
            int status = p.waitFor();
            if (status == 0) {
                result = "exec cmd success:" + ping;
                Log.e(TAG, result);

                append(pingEntity.getResultBuffer(), result);
                pingEntity.setResult(true);
            } else {
                result = "exec cmd fail.";
                append(pingEntity.getResultBuffer(), result);
                pingEntity.setPingTime(null);
                pingEntity.setResult(false);
            }

            Log.e(TAG, "exec finished.");
            append(pingEntity.getResultBuffer(), "exec finished.");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            Log.e(TAG, "ping exit.");
            // The process is destroyed and the reader closed on every path, including exceptions.
            if (p != null) {
                p.destroy();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.e(TAG, pingEntity.getResultBuffer().toString());
        return pingEntity;
    }

    private static void append(StringBuffer sb, String text) {
        if (sb != null) {
            sb.append(text + "\n");
        }
    }

    /**
     * Returns the number between "time=" and "ms" in a reply line, e.g. "icmp_seq=1 ttl=55
     * time=12.3 ms" gives 12.3; lines without "time=" give null, and if several segments match,
     * the last one wins.
     */
    private static BigDecimal getTime(String msg) {
        String[] times = msg.split("\n");
        BigDecimal time = null;
        String b = null;
        for (String log : times) {
            if (log.contains("time=")) {
                String time1 = log.substring(log.indexOf("time=") + 5);//取出time=以后的数值和ms
                String time_end = time1.substring(0, time1.indexOf("ms"));//取出ms以前的字符串
                b = time_end;
                Log.e(TAG, b);
            }
        }

        if (b != null) {
            time = new BigDecimal(b.trim());
        }

        return time;
    }
}
