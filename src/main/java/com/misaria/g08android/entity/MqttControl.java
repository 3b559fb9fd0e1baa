package com.misaria.g08android.entity;

import java.util.ArrayList;

/**
 * A seat-heating packet on closestool/{sn}/upward|downward: a header and the heat config, a timer
 * (level h, on, isR = ask the app to send its state, three time spans) and an auto mode.
 */
public class MqttControl {
    public Packet packet;
    public Config config;

    public static class Packet {
        public String src;
        public String ver;
        public long time;
    }

    public static class Config {
        public Heat heat;
    }

    public static class Heat {
        public Timer timer;
        public Auto auto;
    }

    public static class Timer {
        public boolean isOn;
        public int h;
        public boolean isR;
        public ArrayList<Time> open;
    }

    public static class Auto {
        public int h;
        public boolean isOn;
        public int keep;
    }

    /** A time span: s and e as HHmm numbers, isA = enabled, h = level. */
    public static class Time {
        public int h;
        public int s;
        public int e;
        public boolean isA;
    }
}
