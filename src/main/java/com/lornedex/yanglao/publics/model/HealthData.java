/*
 * Holds the health reading types that an elder profile carries, each built from one JSON object of
 * the server reply. Blood pressure, body fat and ECG records turn their numbers or text into a
 * display label and a colour resource in the constructor. They do this through public update
 * methods that can be called again after a field changes. Oxygen and weight records only copy
 * values. Numeric fields come from optInt and optDouble, so a missing key gives 0 or NaN, and the
 * rating methods leave the default label and colour when a value falls outside every range.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.R;

import java.io.Serializable;

import org.json.JSONObject;

public class HealthData implements Serializable {
    /**
     * Plain name and phone holder; optString turns a missing key into "" but a JSON null into the
     * text "null".
     */
    public static class Contact implements Serializable {
        public String number = "";
        public String name = "";
        public String phone = "";

        public Contact() {
        }

        public Contact(JSONObject json) {
            number = json.optString("number");
            name = json.optString("name");
            phone = json.optString("phone");
        }
    }

    public static class BloodPressureRecord implements Serializable {
        public String collectDate;
        public String addDate;
        public int diastolicPressure;
        public int systolicPressure;
        public int pulse;
        public String levelLabel = "";
        /**
         * Default colour, kept until updateLevel matches a grade.
         */
        public int levelColor = R.color.font_blue_50bdeb;
        public String doctorAdvice = "";

        public BloodPressureRecord() {
        }

        public BloodPressureRecord(JSONObject json) {
            collectDate = json.optString("collectDate");
            addDate = json.optString("addDate");
            diastolicPressure = json.optInt("diastolicPressure");
            systolicPressure = json.optInt("systolicPressure");
            pulse = json.optInt("pulse");
            // Guarded so a JSON null keeps "" rather than the text "null".
            if (json.has("doctorAdvice") && !json.isNull("doctorAdvice")) {
                doctorAdvice = json.optString("doctorAdvice");
            }
            updateLevel();
        }

        /**
         * Grades systolic and diastolic pressure separately on a 1 to 6 scale with inclusive upper
         * bounds, then shows the worse grade. Example: systolic 135 gives 3 and diastolic 92 gives
         * 4, so the label is "轻度" in yellow. A value of 0 or below grades as 0; if both do, no
         * case matches and the label and colour keep their earlier values.
         */
        public void updateLevel() {
            int levelX = 0;
            int levelY = 0;
            if (systolicPressure > 0 && systolicPressure <= 120) levelX = 1;
            else if (systolicPressure > 120 && systolicPressure <= 130) levelX = 2;
            else if (systolicPressure > 130 && systolicPressure <= 140) levelX = 3;
            else if (systolicPressure > 140 && systolicPressure <= 160) levelX = 4;
            else if (systolicPressure > 160 && systolicPressure <= 180) levelX = 5;
            else if (systolicPressure > 180) levelX = 6;

            if (diastolicPressure > 0 && diastolicPressure <= 80) levelY = 1;
            else if (diastolicPressure > 80 && diastolicPressure <= 85) levelY = 2;
            else if (diastolicPressure > 85 && diastolicPressure <= 90) levelY = 3;
            else if (diastolicPressure > 90 && diastolicPressure <= 100) levelY = 4;
            else if (diastolicPressure > 100 && diastolicPressure <= 110) levelY = 5;
            else if (diastolicPressure > 110) levelY = 6;

            //取收缩压与舒张压分级中较高的一级
            int levelType = Math.max(levelX, levelY);
            switch (levelType) {
                case 1:
                    levelLabel = "最佳";
                    levelColor = R.color.font_blue_50bdeb;
                    break;
                case 2:
                    levelLabel = "正常";
                    levelColor = R.color.font_green_02cd99;
                    break;
                case 3:
                    levelLabel = "高于正常";
                    levelColor = R.color.font_green_9fd71b;
                    break;
                case 4:
                    levelLabel = "轻度";
                    levelColor = R.color.font_yellow_ffcd31;
                    break;
                case 5:
                    levelLabel = "中度";
                    levelColor = R.color.font_yellow_ff8f1b;
                    break;
                case 6:
                    levelLabel = "重度";
                    levelColor = R.color.font_red_ff3201;
                    break;
            }
        }
    }

    public static class BodyFatRecord implements Serializable {
        public String collectDate;
        public String addDate;
        public int height;
        public float weight;
        public int age;
        public String sex;
        public float fatContent;
        public float bmi;
        public int bmr;
        public String bmiResult;
        public String bodyType;

        public int bodyTypeColor = R.color.font_green_1acf9d;


        public BodyFatRecord() {
        }

        public BodyFatRecord(JSONObject json) {
            collectDate = json.optString("collectDate");
            addDate = json.optString("addDate");
            height = json.optInt("height");
            // optDouble returns NaN for a missing or non-numeric key, and the float conversion
            // keeps it NaN rather than 0.
            weight = Double.valueOf(json.optDouble("weight")).floatValue();
            age = json.optInt("age");
            sex = json.optString("sex");
            fatContent = Double.valueOf(json.optDouble("fatContent")).floatValue();
            bmi = Double.valueOf(json.optDouble("bmi")).floatValue();
            bmr = json.optInt("bmr");
            bmiResult = json.optString("bmiResult");
            bodyType = json.optString("bodyType");

            updateBodyTypeColor();
        }

        /**
         * Picks a colour by exact match on the bodyType text; calling equals on the literal keeps
         * a null bodyType from throwing. Text matching none of the five values leaves the current
         * colour, which starts as the standard green.
         */
        public void updateBodyTypeColor() {
            if ("消瘦".equals(bodyType))
                bodyTypeColor = R.color.font_blue_56bfeb;
            else if ("标准".equals(bodyType))
                bodyTypeColor = R.color.font_green_1acf9d;
            else if ("隐形".equals(bodyType))
                bodyTypeColor = R.color.font_green_a0d822;
            else if ("健壮".equals(bodyType))
                bodyTypeColor = R.color.font_green_14af40;
            else if ("肥胖".equals(bodyType))
                bodyTypeColor = R.color.font_red_ff4016;
        }
    }

    public static class EcgRecord implements Serializable {
        public String collectDate;
        public String addDate;
        public String stisNormal;
        public String isArrhythmia; //是否心律不齐
        public String waveform; //心电波形
        public String heartRate; //心率
        public String wholeWave; //整体波形
        public float avgHeartRate; //平均心率
        public String rateLabel = "";
        public int rateColor = R.color.font_blue_50bdea;

        public EcgRecord() {
        }

        public EcgRecord(JSONObject json) {
            collectDate = json.optString("collectDate");
            addDate = json.optString("addDate");
            // Source keys differ in case or spelling from the fields, such as "stisnormal" and
            // "avrHeartrate", so both sides must change together.
            stisNormal = json.optString("stisnormal");
            isArrhythmia = json.optString("isarrhythmia");
            waveform = json.optString("waveform");
            heartRate = json.optString("heartrate");
            wholeWave = json.optString("wholewave");
            avgHeartRate = Double.valueOf(json.optDouble("avrHeartrate")).floatValue();

            updateRateLabel();
        }

        /**
         * Buckets avgHeartRate with inclusive upper bounds 50, 60, 100, 120 and 170; anything
         * above 120 gets the same label and red colour in both last branches. Example: 55 falls in
         * the second bucket, "稍慢" in yellow. Zero, negatives and NaN match no branch, so rateLabel
         * stays "" and rateColor stays blue.
         */
        public void updateRateLabel() {
            //过慢/稍慢/正常/稍快/过快
            if (avgHeartRate > 0 && avgHeartRate <= 50) {
                rateColor = R.color.font_red_ff3303;
                rateLabel = "过慢";
            } else if (avgHeartRate > 50 && avgHeartRate <= 60) {
                rateColor = R.color.font_yellow_ff8e1d;
                rateLabel = "稍慢";
            } else if (avgHeartRate > 60 && avgHeartRate <= 100) {
                rateColor = R.color.font_blue_50bdea;
                rateLabel = "正常";
            } else if (avgHeartRate > 100 && avgHeartRate <= 120) {
                rateColor = R.color.font_yellow_ff8e1d;
                rateLabel = "稍快";
            } else if (avgHeartRate > 120 && avgHeartRate <= 170) {
                rateColor = R.color.font_red_ff3303;
                rateLabel = "过快";
            } else if (avgHeartRate > 170) {
                rateColor = R.color.font_red_ff3303;
                rateLabel = "过快";
            }
        }
    }

    /**
     * Copies pulse and oxygen as integers with no rating; missing keys give 0.
     */
    public static class OxygenRecord implements Serializable {
        public String collectDate;
        public String addDate;
        public int pulse;
        public int oxygen;

        public OxygenRecord() {
        }

        public OxygenRecord(JSONObject json) {
            collectDate = json.optString("collectDate");
            addDate = json.optString("addDate");
            pulse = json.optInt("pulse");
            oxygen = json.optInt("oxygen");
        }
    }

    /**
     * Weight only; a missing value becomes NaN as in BodyFatRecord.
     */
    public static class WeightRecord implements Serializable {
        public String collectDate;
        public String addDate;
        public float weight;

        public WeightRecord() {
        }

        public WeightRecord(JSONObject json) {
            collectDate = json.optString("collectDate");
            addDate = json.optString("addDate");
            weight = Double.valueOf(json.optDouble("weight")).floatValue();
        }
    }
}
