package com.valsatec.myproject.util;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface AppConstants {

    /**
     * Readiness monitors of OBD mode 01 PID 01, in the order BtOBDService fills them: entry 0 is
     * the column header, 1-8 the non-continuous monitors (bits 0-7 of bytes C/D), 9-11 the
     * continuous ones (misfire, fuel system, components), then MIL state and DTC count. These
     * names are also the JSON keys of the readiness record.
     */
    String[] MONITOR_STATUS_TESTS = {"MONITOR", "CATALYST", "HEATED_CATALYST", "EVAP",
            "SECONDARY_AIR", "AC_REFRIGERANT", "O2_SENSOR", "O2_SENSOR_HEATER", "EGR",
            "MISFIRE", "FUEL_SYSTEM", "COMPONENTS", "MIL_ON", "DTC_COUNT"};

    /**
     * Same order as MONITOR_STATUS_TESTS, so ordinal() gives the index into it.
     */
    enum MONITOR_STATUS_TESTS_ENUM {
        MONITOR, CATALYST, HEATED_CATALYST, EVAP, SECONDARY_AIR, AC_REFRIGERANT, O2_SENSOR,
        O2_SENSOR_HEATER, EGR, MISFIRE, FUEL_SYSTEM, COMPONENTS, MIL_ON, DTC_COUNT
    }
}
