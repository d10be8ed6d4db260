/*
 * A lazily created singleton that answers metric queries by integer id, matching the id to
 * MetricType by ordinal. Readings reach it in two ways: the setters normalize and store pushed
 * values, and getMetric either returns those stored values (direct) or fetches fresh ones itself.
 * Ids with no source here return -2.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.os.Build;

import com.valneria.apm.battery.BatteryController;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.DeviceInfo2;
import com.valneria.apm.utils.Pair;

public class MetricCollector {
    private int voltage = 0;
    private int currentNow = 0;
    private boolean charging = false;
    private int batteryTemperature = 0;
    private int swap = 0;
    private int pss = 0;
    private int netSignal = 0;

    /**
     * The id is the ordinal: Pss is 1, Swap 9 and NetSignal 17, so new entries must be added only
     * at the end.
     */
    enum MetricType {
        Unknown,
        Pss,
        CurrentNow,
        Voltage,
        Status,
        BatteryTemperature,
        CpuTemperature,
        IOSThermalState,
        WifiFreqEnable5G,
        Swap,
        MonoReserved,
        CpuUsage,
        NetState,
        VpnState,
        GPURenderer,
        GPUDevice,
        GPUTiler,
        NetSignal
    }

    private MetricCollector() {
    }

    private static volatile MetricCollector instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static MetricCollector getInstance() {
        if (instance == null) {
            synchronized (MetricCollector.class){
                if (instance == null) {
                    instance = new MetricCollector();
                }
            }
        }

        return instance;
    }

    /**
     * Any id outside 0 to 17, negative ones included, maps to Unknown and so returns -2.
     */
    private MetricType toMetricType(int metricId) {
        for (MetricType type : MetricType.values()) {
            if (type.ordinal() == metricId) {
                return type;
            }
        }

        return MetricType.Unknown;
    }

    public int getMetric(Context context, int metricId, boolean direct) {
        MetricType type = toMetricType(metricId);
        switch (type) {
            case Pss:
                // Shifting right by 10 divides by 1024, so 204800 becomes 200. A fresh snapshot is
                // returned but not stored.
                return (direct ? pss : MemoryMonitor.getMemorySnapshot(context, false).pss) >> 10;
            case Swap:
                return (direct ? swap : MemoryMonitor.getMemorySnapshot(context, false).swap) >> 10;
            case CurrentNow:
                if (!direct) {
                    // The non-direct path reads the battery current and stores it through the same
                    // normalization as pushed values.
                    setCurrentNow(BatteryController.getCurrentNow(context));
                }
                return currentNow;
            case Voltage:
                return voltage;
            case Status:
                return charging ? 1 : 0;
            case BatteryTemperature:
                int temp = TApmNativeHelper.getNativeBatteryTemp();
                // A native reading of 0 is treated as no reading, and the previous stored value is
                // returned.
                if (temp != 0) {
                    setBatteryTemperature(temp);
                }
                return batteryTemperature;
            case CpuTemperature:
                break;
            case IOSThermalState:
                break;
            case WifiFreqEnable5G:
                return DeviceInfo2.is5GHzSupported(context) ? 1 : 0;
            case MonoReserved:
                break;
            case CpuUsage:
                break;
            case NetState:
                break;
            case VpnState:
                break;
            case GPUDevice:
                break;
            case GPURenderer:
                break;
            case GPUTiler:
                break;
            case NetSignal:
                Pair<Integer, Boolean> result = NetworkUtils.getNetworkState(context);
                // A state of 1 returns a live Wi-Fi level, another non-zero state returns the last
                // pushed netSignal, and 0 returns 0.
                if (result.getFirst() == 1) {
                    return NetworkUtils.getWifiSignalLevel(context);
                } else if (result.getFirst() != 0) {
                    return netSignal;
                } else {
                    return 0;
                }
            default:
                break;
        }

        // -2 marks ids that have no reading available here.
        return -2;
    }

    public void setMemoryInfo(MemoryMonitor.MemorySnapshot snapshot) {
        this.swap = snapshot.swap;
        this.pss = snapshot.pss;
    }

    /**
     * Takes the absolute value, then divides by 10 while above 100. For example, 325 gives 32, -40
     * gives 40, and 1000 gives 100.
     */
    public void setBatteryTemperature(int temperature) {
        int temp = temperature;
        if (temperature < 0) {
            temp = temp * -1;
        }

        while (temp > 100) {
            temp = temp / 10;
        }

        batteryTemperature = temp;
    }

    public int getPss() {
        return this.pss;
    }

    public void setNetSignal(int netSignal) {
        this.netSignal = netSignal;
    }

    /**
     * Same scheme, with a bound of 2000. For example, -350000 gives 350000, then 35000, 3500 and
     * 350.
     */
    public void setCurrentNow(int currentNow) {
        int temp = currentNow;
        if (currentNow < 0) {
            temp = temp * -1;
        }

        while (temp > 2000) {
            temp = temp / 10;
        }

        this.currentNow = temp;
    }

    /**
     * Before API 26 any non-zero status means charging. From API 26 on, only statuses 3 and 4 mean
     * not charging.
     */
    public void setCharging(int status) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.charging = status != 0;
        } else {
            this.charging = (status != 3) && (status != 4);
        }
    }

    /**
     * Zero or negative inputs skip the loop and are only multiplied by 1000.
     */
    public void setVoltage(int mV) {
        float voltage = mV;
        // Incase it in V or uV. we need convert to mV.
        while(voltage > 10) {
            voltage = voltage / 10;
        }

        // convert to mV
        this.voltage = (int)(voltage * 1000);
    }
}
