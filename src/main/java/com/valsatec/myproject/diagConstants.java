/*
 * Lookup tables for on-board diagnostic requests: one table lists service modes, and others list
 * each mode's parameter codes or counter names with a readable description. Every table is a
 * String[][] whose row 0 is a header pair and whose other rows are {code, description} pairs. Code
 * that lists entries starts at index 1, and code that finds an entry compares column 0 strings,
 * because several tables skip codes, which breaks any match between row index and code value. A
 * class that implements the interface can use these names without qualifying them.
 */
package com.valsatec.myproject;

/**
 * Interface fields are implicitly public, static and final; final fixes only each array reference,
 * so an element written by any caller changes the table for every other user.
 */
public interface diagConstants {

    /**
     * Its text equals the common prefix of the table field names below ($Modes, $Mode1, $Mode3 and
     * so on); no code in this interface joins the two.
     */
    String PN_DIAG_MODE = "$Mode";

    /**
     * The mode codes are two-digit hex strings from 01 to 0A, and row index equals mode value for
     * rows 1 to 10, so row 10 holds 0A. The last row, Console, has a code that is not hex, so any
     * code that parses column 0 as a number must handle that row apart. Detail tables follow only
     * for modes 1, 3, 4, 5 and 9.
     */
    String[][] $Modes = {
            {"Mode","Description"},
            {"01","Request Current Data"},
            {"02","Request Freeze Frame"},
            {"03","Request Stored Diagnostic Trouble Codes"},
            {"04","Clear All Stored Trouble Codes, Stored Counters and Turn Check Engine OFF"},
            {"05","Test results, oxygen sensor monitoring (non CAN only)"},
            {"06","Test results, non-continuously monitored (oxygen sensor monitoring for CAN only)"},
            {"07","Show pending Diagnostic Trouble Codes (detected during current or last driving cycle)"},
            {"08","Control operation of on-board system, components or tests"},
            {"09","Request vehicle information"},
            {"0A","Permanent Diagnostic Trouble Codes (DTCs) (Cleared DTCs)"},
            {"Console","Acme Console for Advanced OBD Professionals"}
    };

    /**
     * Codes are two-digit upper-case hex strings in ascending order, but 5D, 95 to 97 and A7 to BF
     * are absent, so row index matches code value only up to 5C: row 92 holds 5C and row 93 holds
     * 5E. The "PIDs supported" rows sit at 20, 40, 60, 80, A0 and C0. Descriptions repeat: Oxygen
     * Sensor 1 to 8 appear under 14–1B, 24–2B and 34–3B, and 05/67, 0B/87, 75/76, 7A/7B, 81/82,
     * 90/91 and 98/99 share text. A description alone therefore does not identify a code.
     */
    String [][] $Mode1 = {
            {"PID","Description"},
            {"01","Monitor status since DTCs cleared. (Includes malfunction indicator lamp (MIL) status and number of DTCs.)"},
            {"02","Freeze DTC"},
            {"03","Fuel system status"},
            {"04","Calculated engine load"},
            {"05","Engine coolant temperature"},
            {"06","Short term fuel trim—Bank 1"},
            {"07","Long term fuel trim—Bank 1"},
            {"08","Short term fuel trim—Bank 2"},
            {"09","Long term fuel trim—Bank 2"},
            {"0A","Fuel pressure (gauge pressure)"},
            {"0B","Intake manifold absolute pressure"},
            {"0C","Engine RPM"},
            {"0D","Vehicle speed"},
            {"0E","Timing advance"},
            {"0F","Intake air temperature"},
            {"10","MAF air flow rate"},
            {"11","Throttle position"},
            {"12","Commanded secondary air status"},
            {"13","Oxygen sensors present (in 2 banks)"},
            {"14","Oxygen Sensor 1"},
            {"15","Oxygen Sensor 2"},
            {"16","Oxygen Sensor 3"},
            {"17","Oxygen Sensor 4"},
            {"18","Oxygen Sensor 5"},
            {"19","Oxygen Sensor 6"},
            {"1A","Oxygen Sensor 7"},
            {"1B","Oxygen Sensor 8"},
            {"1C","OBD standards this vehicle conforms to"},
            {"1D","Oxygen sensors present (in 4 banks)"},
            {"1E","Auxiliary input status"},
            {"1F","Run time since engine start"},
            {"20","PIDs supported [21 - 40]"},
            {"21","Distance traveled with malfunction indicator lamp (MIL) on"},
            {"22","Fuel Rail Pressure (relative to manifold vacuum)"},
            {"23","Fuel Rail Gauge Pressure (diesel, or gasoline direct injection)"},
            {"24","Oxygen Sensor 1"},
            {"25","Oxygen Sensor 2"},
            {"26","Oxygen Sensor 3"},
            {"27","Oxygen Sensor 4"},
            {"28","Oxygen Sensor 5"},
            {"29","Oxygen Sensor 6"},
            {"2A","Oxygen Sensor 7"},
            {"2B","Oxygen Sensor 8"},
            {"2C","Commanded EGR"},
            {"2D","EGR Error"},
            {"2E","Commanded evaporative purge"},
            {"2F","Fuel Tank Level Input"},
            {"30","Warm-ups since codes cleared"},
            {"31","Distance traveled since codes cleared"},
            {"32","Evap. System Vapor Pressure"},
            {"33","Absolute Barometric Pressure"},
            {"34","Oxygen Sensor 1"},
            {"35","Oxygen Sensor 2"},
            {"36","Oxygen Sensor 3"},
            {"37","Oxygen Sensor 4"},
            {"38","Oxygen Sensor 5"},
            {"39","Oxygen Sensor 6"},
            {"3A","Oxygen Sensor 7"},
            {"3B","Oxygen Sensor 8"},
            {"3C","Catalyst Temperature: Bank 1, Sensor 1"},
            {"3D","Catalyst Temperature: Bank 2, Sensor 1"},
            {"3E","Catalyst Temperature: Bank 1, Sensor 2"},
            {"3F","Catalyst Temperature: Bank 2, Sensor 2"},
            {"40","PIDs supported [41 - 60]"},
            {"41","Monitor status this drive cycle"},
            {"42","Control module voltage"},
            {"43","Absolute load value"},
            {"44","Fuel–Air commanded equivalence ratio"},
            {"45","Relative throttle position"},
            {"46","Ambient air temperature"},
            {"47","Absolute throttle position B"},
            {"48","Absolute throttle position C"},
            {"49","Absolute throttle position D"},
            {"4A","Absolute throttle position E"},
            {"4B","Absolute throttle position F"},
            {"4C","Commanded throttle actuator"},
            {"4D","Time run with MIL on"},
            {"4E","Time since trouble codes cleared"},
            {"4F","Maximum value for Fuel–Air equivalence ratio, oxygen sensor voltage, oxygen sensor current, and intake manifold absolute pressure"},
            {"50","Maximum value for air flow rate from mass air flow sensor"},
            {"51","Fuel Type"},
            {"52","Ethanol fuel %"},
            {"53","Absolute Evap system Vapor Pressure"},
            {"54","Evap system vapor pressure"},
            {"55","Short term secondary oxygen sensor trim, A: bank 1, B: bank 3"},
            {"56","Long term secondary oxygen sensor trim, A: bank 1, B: bank 3"},
            {"57","Short term secondary oxygen sensor trim, A: bank 2, B: bank 4"},
            {"58","Long term secondary oxygen sensor trim, A: bank 2, B: bank 4"},
            {"59","Fuel rail absolute pressure"},
            {"5A","Relative accelerator pedal position"},
            {"5B","Hybrid battery pack remaining life"},
            {"5C","Engine oil temperature"},
            {"5E","Engine fuel rate"},
            {"5F","Emission requirements to which vehicle is designed"},
            {"60","PIDs supported [61 - 80]"},
            {"61","Driver's demand engine - percent torque"},
            {"62","Actual engine - percent torque"},
            {"63","Engine reference torque"},
            {"64","Engine percent torque data"},
            {"65","Auxiliary input / output supported"},
            {"66","Mass air flow sensor"},
            {"67","Engine coolant temperature"},
            {"68","Intake air temperature sensor"},
            {"69","Commanded EGR and EGR Error"},
            {"6A","Commanded Diesel intake air flow control and relative intake air flow position"},
            {"6B","Exhaust gas recirculation temperature"},
            {"6C","Commanded throttle actuator control and relative throttle position"},
            {"6D","Fuel pressure control system"},
            {"6E","Injection pressure control system"},
            {"6F","Turbocharger compressor inlet pressure"},
            {"70","Boost pressure control"},
            {"71","Variable Geometry turbo (VGT) control"},
            {"72","Wastegate control"},
            {"73","Exhaust pressure"},
            {"74","Turbocharger RPM"},
            {"75","Turbocharger temperature"},
            {"76","Turbocharger temperature"},
            {"77","Charge air cooler temperature (CACT)"},
            {"78","Exhaust Gas temperature (EGT) Bank 1"},
            {"79","Exhaust Gas temperature (EGT) Bank 2"},
            {"7A","Diesel particulate filter (DPF)"},
            {"7B","Diesel particulate filter (DPF)"},
            {"7C","Diesel Particulate filter (DPF) temperature"},
            {"7D","NOx NTE (Not-To-Exceed) control area status"},
            {"7E","PM NTE (Not-To-Exceed) control area status"},
            {"7F","Engine run time"},
            {"80","PIDs supported [81 - A0]"},
            {"81","Engine run time for Auxiliary Emissions Control Device(AECD)"},
            {"82","Engine run time for Auxiliary Emissions Control Device(AECD)"},
            {"83","NOx sensor"},
            {"84","Manifold surface temperature"},
            {"85","NOx reagent system"},
            {"86","Particulate matter (PM) sensor"},
            {"87","Intake manifold absolute pressure"},
            {"88","SCR Induce System"},
            {"89","Run Time for AECD #11-#15"},
            {"8A","Run Time for AECD #16-#20"},
            {"8B","Diesel Aftertreatment"},
            {"8C","O2 Sensor (Wide Range)"},
            {"8D","Throttle Position G"},
            {"8E","Engine Friction - Percent Torque"},
            {"8F","PM Sensor Bank 1 & 2"},
            {"90","WWH-OBD Vehicle OBD System Information"},
            {"91","WWH-OBD Vehicle OBD System Information"},
            {"92","Fuel System Control"},
            {"93","WWH-OBD Vehicle OBD Counters support"},
            {"94","NOx Warning And Inducement System"},
            {"98","Exhaust Gas Temperature Sensor"},
            {"99","Exhaust Gas Temperature Sensor"},
            {"9A","Hybrid/EV Vehicle System Data, Battery, Voltage"},
            {"9B","Diesel Exhaust Fluid Sensor Data"},
            {"9C","O2 Sensor Data"},
            {"9D","Engine Fuel Rate"},
            {"9E","Engine Exhaust Flow Rate"},
            {"9F","Fuel System Percentage Use"},
            {"A0","PIDs supported [A1 - C0]"},
            {"A1","NOx Sensor Corrected Data"},
            {"A2","Cylinder Fuel Rate"},
            {"A3","Evap System Vapor Pressure"},
            {"A4","Transmission Actual Gear"},
            {"A5","Diesel Exhaust Fluid Dosing"},
            {"A6","Odometer"},
            {"C0","PIDs supported [C1 - E0]"}
    };

    /**
     * Only one data row, coded 00, stands for the whole mode here instead of a per-parameter list.
     */
    String [][] $Mode3 = {
            {"PID","Description"},
            {"00","DTC Codes"}
    };

    /**
     * Same shape as $Mode3: a header and one row coded 00, described as Result.
     */
    String [][] $Mode4 = {
            {"PID","Description"},
            {"00","Result"}
    };

    /**
     * Codes have four hex digits, unlike the two-digit codes elsewhere. The first pair is 01 or
     * 02, and the last pair runs 01 to 10, four sensors per bank over banks 1 to 4. For a last
     * pair n, the bank is (n-1)/4+1 and the sensor is (n-1)%4+1. For example, 010A gives n=10, so
     * (9/4)+1 is bank 3 and (9%4)+1 is sensor 2, which matches its row. Apart from 0100, each
     * description occurs twice, once under 01xx and once under 02xx.
     */
    String [][] $Mode5 = {
            {"PID","Description"},
            {"0100","OBD Monitor IDs supported ($01 – $20)"},
            {"0101","O2 Sensor Monitor Bank 1 Sensor 1"},
            {"0102","O2 Sensor Monitor Bank 1 Sensor 2"},
            {"0103","O2 Sensor Monitor Bank 1 Sensor 3"},
            {"0104","O2 Sensor Monitor Bank 1 Sensor 4"},
            {"0105","O2 Sensor Monitor Bank 2 Sensor 1"},
            {"0106","O2 Sensor Monitor Bank 2 Sensor 2"},
            {"0107","O2 Sensor Monitor Bank 2 Sensor 3"},
            {"0108","O2 Sensor Monitor Bank 2 Sensor 4"},
            {"0109","O2 Sensor Monitor Bank 3 Sensor 1"},
            {"010A","O2 Sensor Monitor Bank 3 Sensor 2"},
            {"010B","O2 Sensor Monitor Bank 3 Sensor 3"},
            {"010C","O2 Sensor Monitor Bank 3 Sensor 4"},
            {"010D","O2 Sensor Monitor Bank 4 Sensor 1"},
            {"010E","O2 Sensor Monitor Bank 4 Sensor 2"},
            {"010F","O2 Sensor Monitor Bank 4 Sensor 3"},
            {"0110","O2 Sensor Monitor Bank 4 Sensor 4"},
            {"0201","O2 Sensor Monitor Bank 1 Sensor 1"},
            {"0202","O2 Sensor Monitor Bank 1 Sensor 2"},
            {"0203","O2 Sensor Monitor Bank 1 Sensor 3"},
            {"0204","O2 Sensor Monitor Bank 1 Sensor 4"},
            {"0205","O2 Sensor Monitor Bank 2 Sensor 1"},
            {"0206","O2 Sensor Monitor Bank 2 Sensor 2"},
            {"0207","O2 Sensor Monitor Bank 2 Sensor 3"},
            {"0208","O2 Sensor Monitor Bank 2 Sensor 4"},
            {"0209","O2 Sensor Monitor Bank 3 Sensor 1"},
            {"020A","O2 Sensor Monitor Bank 3 Sensor 2"},
            {"020B","O2 Sensor Monitor Bank 3 Sensor 3"},
            {"020C","O2 Sensor Monitor Bank 3 Sensor 4"},
            {"020D","O2 Sensor Monitor Bank 4 Sensor 1"},
            {"020E","O2 Sensor Monitor Bank 4 Sensor 2"},
            {"020F","O2 Sensor Monitor Bank 4 Sensor 3"},
            {"0210","O2 Sensor Monitor Bank 4 Sensor 4"}
    };

    /**
     * Codes 00 to 0B are contiguous, so the row index is the code value plus one: row 3 holds 02,
     * the VIN entry. By their descriptions, several rows are message counts for a later code: 01
     * for 02, 03 for 04, 05 for 06, 07 for 08 and 0B, and 09 for 0A.
     */
    String [][] $Mode9 = {
            {"PID","Description"},
            {"00","Service supported PIDs (01 to 20)"},
            {"01","VIN Message Count"},
            {"02","Vehicle Identification Number (VIN)"},
            {"03","Calibration ID message count for PID 04"},
            {"04","Calibration ID"},
            {"05","Calibration verification numbers (CVN) message count for PID 06"},
            {"06","Calibration Verification Numbers (CVN)"},
            {"07","In-use performance tracking message count for PID 08 and 0B"},
            {"08","In-use performance tracking for spark ignition vehicles"},
            {"09","ECU name message count for PID 0A"},
            {"0A","ECU name"},
            {"0B","In-use performance tracking for compression ignition vehicles"}
    };
    /**
     * Column 0 holds counter mnemonics rather than hex codes, so its header reads Counters. There
     * are twenty rows. After OBDCOND and IGNCNTR, the counters come in COMP/COND pairs with COMP
     * first, and the bank-specific pairs end in 1 or 2. The declared order is the only ordering
     * the table carries.
     */
    String [][] $Mode9PID8 = {
            {"Counters","Description"},
            {"OBDCOND","OBD Monitoring Conditions Encountered Counts"},
            {"IGNCNTR","Ignition Counter"},
            {"CATCOMP1","Catalyst Monitor Completion Counts Bank 1"},
            {"CATCOND1","Catalyst Monitor Conditions Encountered Counts Bank 1"},
            {"CATCOMP2","Catalyst Monitor Completion Counts Bank 2"},
            {"CATCOND2","Catalyst Monitor Conditions Encountered Counts Bank 2"},
            {"O2SCOMP1","O2 Sensor Monitor Completion Counts Bank 1"},
            {"O2SCOND1","O2 Sensor Monitor Conditions Encountered Counts Bank 1"},
            {"O2SCOMP2","O2 Sensor Monitor Completion Counts Bank 2"},
            {"O2SCOND2","O2 Sensor Monitor Conditions Encountered Counts Bank 2"},
            {"EGRCOMP","EGR Monitor Completion Condition Counts"},
            {"EGRCOND","EGR Monitor Conditions Encountered Counts"},
            {"AIRCOMP","AIR Monitor Completion Condition Counts (Secondary Air)"},
            {"AIRCOND","AIR Monitor Conditions Encountered Counts (Secondary Air)"},
            {"EVAPCOMP","EVAP Monitor Completion Condition Counts"},
            {"EVAPCOND","EVAP Monitor Conditions Encountered Counts"},
            {"SO2SCOMP1","Secondary O2 Sensor Monitor Completion Counts Bank 1"},
            {"SO2SCOND1","Secondary O2 Sensor Monitor Conditions Encountered Counts Bank 1"},
            {"SO2SCOMP2","Secondary O2 Sensor Monitor Completion Counts Bank 2"},
            {"SO2SCOND2","Secondary O2 Sensor Monitor Conditions Encountered Counts Bank 2"}
    };
}
