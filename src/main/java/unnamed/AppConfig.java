/*
 * Serves app settings from the property file named in the constructor, letting AbTester values
 * under fixed keys replace each local default. One shared instance is made lazily by getInstance
 * or rebuilt by init, which also applies the feature switch at once. Each interval getter reads a
 * local string, lets the A/B value override it, and turns a "n" or "min,max" string into one
 * number.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

@SuppressWarnings("ALL")
public class AppConfig extends PropertyProvider {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile AppConfig instance = null;
    public Context context;
    public AbTester abTester;

    private AppConfig(Context context) {
        super(context, "t_p_p_c.prop");
        this.context = context;
        abTester = new AbTester();
    }

    /**
     * Double-checked locking: only the first caller builds the instance, and it keeps the
     * application context, so an Activity passed in is not retained.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any existing instance unconditionally, unlike getInstance, and then applies the
     * feature switch.
     */
    public static void init(Context context) {
        synchronized (AppConfig.class) {
            instance = new AppConfig(context.getApplicationContext());
            instance.applyAbTestSwitch();
        }
    }

    public final String getStringOrDefault(String key, String defaultValue) {
        String value = this.get(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * The A/B value overrides "f.e" (default 0): positive enables and starts FeatureToggle,
     * negative disables and stops it, and 0 leaves it unchanged.
     */
    public final void applyAbTestSwitch() {
        int defaultSwitch = getInt("f.e", 0);
        int value = this.abTester.getInt(context, "bHzmUqD", defaultSwitch);
        if (value > 0) {
            FeatureToggle.setEnabled(true);
            FeatureToggle.start();
        } else if (value < 0) {
            FeatureToggle.setEnabled(false);
            FeatureToggle.stop();
        }
    }

    /**
     * One part becomes the result even if negative; two parts give a random value from min to max,
     * with a non-positive or unparsable bound replaced by defaultValue; empty input, an unparsable
     * single value or three or more parts return defaultValue.
     */
    private static int parseRandomInRange(String random, int defaultValue) {
        if (!TextUtils.isEmpty(random)) {
            String[] split = random.split(",");
            if (split.length > 0) {
                String firstValue = split[0];
                if (split.length == 1) {
                    try {
                        defaultValue = Integer.valueOf(firstValue);
                    } catch (NumberFormatException ignored) {}
                } else if (split.length == 2) {
                    String secondValue = split[1];
                    int min, max;
                    try {
                        min = Integer.valueOf(firstValue);
                        if (min <= 0) {
                            min = defaultValue;
                        }
                    } catch (NumberFormatException ignored) {
                        min = defaultValue;
                    }
                    try {
                        max = Integer.valueOf(secondValue);
                        if (max <= 0) {
                            max = defaultValue;
                        }
                    } catch (NumberFormatException ignored) {
                        max = defaultValue;
                    }
                    try {
                        Random rand = new Random();
                        // Equal bounds return that value; reversed bounds such as "360,180" are
                        // swapped to min 180 and max 360.
                        if (max <= min) {
                            if (max >= min) {
                                defaultValue = max;
                                return defaultValue;
                            }
                            // 上下限颠倒时交换
                            int temp = min;
                            min = max;
                            max = temp;
                        }
                        // For "180,360": nextInt(360) gives 0..359, % 181 gives 0..180, and adding
                        // 180 gives 180..360.
                        defaultValue = rand.nextInt(max) % (max - min + 1) + min;
                    } catch (Exception ignored) {}
                }
            }
        }
        return defaultValue;
    }

    /**
     * "180,360" applies when the property is empty; a final string that cannot be parsed, such as
     * "abc", yields 180.
     */
    public final int getTimeInterval() {
        String defaultValue = getStringOrDefault("t.i.t", "180,360");
        String value = this.abTester.getString(context, "2HhSOKT", defaultValue);
        return parseRandomInRange(value, 180);
    }

    public final int getDisplayInterval() {
        String defaultValue = getStringOrDefault("d.i.c", "360,660");
        String value = this.abTester.getString(context, "UPP29Uv", defaultValue);
        return parseRandomInRange(value, 360);
    }

    public final int getSecondaryTimeInterval() {
        String defaultValue = getStringOrDefault("s.t.i.t", "180,360");
        String value = this.abTester.getString(context, "PHPyyRP", defaultValue);
        return parseRandomInRange(value, 180);
    }

    public final int getSecondaryDisplayInterval() {
        String defaultValue = getStringOrDefault("s.d.i.c", "360,660");
        String value = this.abTester.getString(context, "gH7Rfbc", defaultValue);
        return parseRandomInRange(value, 360);
    }
}
