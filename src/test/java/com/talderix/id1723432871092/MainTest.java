/*
 * Robolectric tests for the Main activity: launching shows the GL window full screen and copies
 * game.rom, accelerometer readings reach the engine in g, pause and resume notify the engine and
 * switch the sensor listener, and back leaves the activity open. engineLines is shared with other
 * test classes, which see engine calls through what they print to standard output.
 */
package com.talderix.id1723432871092;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talderix.core.jzEntryController;
import com.talderix.core.jzGLWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** What the engine stand-in prints while the action runs, shown on the console as well. */
    public static String engineLines(Runnable action) {
        // The real console is kept aside so the finally block can restore it, even if the action
        // throws.
        PrintStream console = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the byte buffer as it is written.
        System.setOut(new PrintStream(lines, true));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        // The captured text is echoed to the real console so test logs still show it.
        console.print(lines);
        return lines.toString();
    }

    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void addAccelerometer() {
        // The accelerometer is added before each launch, so Main finds one to listen to.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    @Test
    public void launchShowsTheGLWindowFullScreenWithTheRomCopied() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        ViewGroup content = main.findViewById(android.R.id.content);
        // getInstance returns the stored window for the same context, so assertSame shows that
        // Main's content view is that very window.
        assertSame(jzGLWindow.getInstance(main), content.getChildAt(0));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(new File(jzEntryController.getRootPath() + "game.rom").isFile());
    }

    @Test
    public void accelerometerEventsReachTheEngineInG() {
        Robolectric.buildActivity(Main.class).setup();

        // The readings 9.8, 0 and -19.6 m/s² become 1, 0 and -2: each axis is divided by 9.8 to
        // give g, and the event's own values array is overwritten.
        SensorEvent tilt = SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, -19.6f}).build();
        String lines = engineLines(() -> sensors.sendSensorEventToListeners(tilt));
        assertArrayEquals(new float[] {1f, 0f, -2f}, tilt.values, 1e-6f);
        // The engine line prints each value with six decimals.
        assertTrue(lines, lines.contains("jniUpdateAcceleration(1.000000, 0.000000, -2.000000)"));

        // A gyroscope event with the same values reaches the listeners but sends nothing, so only
        // accelerometer events are forwarded.
        SensorEvent turn = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE),
                new float[] {9.8f, 0f, 0f}).build();
        assertFalse(engineLines(() -> sensors.sendSensorEventToListeners(turn)).contains("jniUpdateAcceleration"));
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheAccelerometerListenerOnlyWhileResumed() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();

        // Pausing notifies the engine and unregisters Main as a sensor listener; resuming does
        // both in reverse, so no acceleration is sent while paused.
        assertTrue(engineLines(controller::pause).contains("jniOnPause()"));
        assertFalse(sensors.hasListener(controller.get()));
        assertTrue(engineLines(controller::resume).contains("jniOnResume()"));
        assertTrue(sensors.hasListener(controller.get()));
    }

    @Test
    public void backLeavesTheActivityOpen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The back press does not finish the activity, unlike the default Activity behaviour.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
