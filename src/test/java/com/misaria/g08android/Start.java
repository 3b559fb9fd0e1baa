package com.misaria.g08android;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric (its host here): the backend stand-in and an MQTT broker on this machine, the
 * Application, the launcher activity and the activities it starts; prints the screen on top.
 * Run: mvn -q test-compile exec:java@start
 */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            AppRun app = new AppRun();
            AppRun.broker();
            app.launch();
            while (app.follow() != null) {
                // follow each screen the one on top starts
            }
            System.out.println(app.screen());
        }
    }
}
