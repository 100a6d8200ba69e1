/*
 * Watches the accelerometer to decide whether the device is still or moving, keeping the last
 * reading and the time stillness began in static fields shared by all instances and read through
 * static getters. start registers the listener once, and start(0) means stop; stop unregisters and
 * clears the state. markMotionTime lets other code set the still timestamp directly.
 */
package app.account;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.util.DateUtils;

public class MotionDetector implements SensorEventListener
{
    /**
     * Per-axis change below which a reading counts as unchanged.
     */
    private static final float NOISE = 0.1f;

    private static float lastX, lastY, lastZ;
    /**
     * Zero means moving or unknown; otherwise it holds the time the current still period began.
     */
    private static long lastMotionTime = 0;

    private Context context;
    private SensorManager sensorManager;
    private boolean registered;

    public MotionDetector(Context context)
    {
        this.context = context;
    }

    public static String getMotionState()
    {
        // Any nonzero timestamp means no axis has moved beyond NOISE since stillness began; zero,
        // including right after reset, reports move.
        if (lastMotionTime > 0)
            return "still";

        return "move";
    }

    public static String getLastMotionTime()
    {
        return String.valueOf(lastMotionTime);
    }

    public static String getMagnitude()
    {
        // Calculate magnitude to four decimal places.
        double value = Math.sqrt(lastX * lastX + lastY * lastY + lastZ * lastZ);
        // Rounds to four decimals: 9.80665 becomes 98066.5, then 98067, then 9.8067.
        return String.valueOf(Math.round(value * 10000) / 10000.0);
    }

    private void reset()
    {
        lastX = 0.0f;
        lastY = 0.0f;
        lastZ = 0.0f;
        lastMotionTime = 0;
    }

    public static void markMotionTime()
    {
        lastMotionTime = DateUtils.currentTimeMillis();
    }

    public void start(int minTimeMs)
    {
        // The registered flag keeps repeated start calls from registering twice; a missing
        // accelerometer leaves it false.
        if (minTimeMs == 0)
            stop();
        else if (!registered)
        {
            reset();

            sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null)
                registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop()
    {
        try {
            if (registered && sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
                registered = false;

                reset();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        int sensorsChanged = 0;

        // Each axis is compared with the previous event; for the first event after reset the
        // baseline is zero, so gravity on any axis counts as a change.
        float diffX = Math.abs(event.values[0] - lastX);
        if (diffX > NOISE)
            sensorsChanged++;

        float diffY = Math.abs(event.values[1] - lastY);
        if (diffY > NOISE)
            sensorsChanged++;

        float diffZ = Math.abs(event.values[2] - lastZ);
        if (diffZ > NOISE)
            sensorsChanged++;

        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];

        boolean motionTimeSet = (lastMotionTime > 0);
        // A change clears the timestamp, while a quiet event sets it only when unset, so it keeps
        // the moment stillness first began rather than the latest quiet event.
        if (sensorsChanged >= 1)
        {
            if (motionTimeSet)
                lastMotionTime = 0;
        }
        else
        {
            if (!motionTimeSet)
                lastMotionTime = DateUtils.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }
}
