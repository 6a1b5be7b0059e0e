/*
 * Report builder for the daily settings check-in (product AOV, type DAILY_SETTINGS, version 1.1)
 * that accepts only the twelve setting keys listed below.
 */
package report;

public class DailySettings extends ReportBuilder {
    private static final String[] settingKeys;
    
    static {
        settingKeys = new String[]{"service_state", "monitor_status", "monitor_state", "opt_out", "retail_mode", "com_bypass", "auto_speakerphone", "call_confirm", "vpin", "gn_bypass", "not_bypass", "beep_pmpt"};
    }
    
    public DailySettings() {
        super("AOV", "DAILY_SETTINGS", "1.1", settingKeys);
    }
}
