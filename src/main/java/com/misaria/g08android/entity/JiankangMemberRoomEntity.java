package com.misaria.g08android.entity;

import java.util.List;

/**
 * One washroom visit with its health readings (jiankang/v1/data/index/, v3/data/batch/):
 * duration in seconds, the toilet score and one tile per sensor type.
 */
public class JiankangMemberRoomEntity {
    public String id;
    public String timestamp;
    public long duration;
    public Etscore etscore;
    public List<Datas> datas;

    public static class Etscore {
        public int score;
        public String note;
    }

    /**
     * value is as the server sends it (a number, text, or for blood pressure a Xueya object) and is
     * read through toString(); text is the display value, range [min, max] and levels the colour bands.
     */
    public static class Datas {
        public String sensorType;
        public String title;
        public String tip;
        public String unit;
        public String text;
        public Object value;
        public Status status;
        public List<Double> range;
        public Levels levels;
        public boolean isClick;
        public String batchId;
        public String timestamp;
    }

    public static class Status {
        public String value;
    }

    public static class Levels {
        public List<Double> blue;
        public List<Double> green;
        public List<Double> red;
    }

    public static class Xueya {
        public int systolic;
        public int diastolic;
    }
}
