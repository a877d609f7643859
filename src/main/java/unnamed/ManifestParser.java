/*
 * Builds a PackageInfo for a plugin by reading the binary AndroidManifest.xml inside its archive
 * with the platform's XML and attribute APIs, not PackageManager. parse opens an AssetManager on
 * the plugin path and creates Resources over it. It then hands both to parsePackage, which reads
 * the manifest root and the application element and lets parseComponents walk the rest of the
 * document. Activities, receivers and services each consume their own subtree through helpers that
 * advance the single pull parser kept in a field, so the parser's position is the state every step
 * depends on. The PackageInfo is an instance field, so a second parse on the same instance writes
 * into the same object.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ManifestParser implements PluginParser {

    /**
     * Host context; its ApplicationInfo is the template copied for the plugin's application.
     */
    private Context context;
    /**
     * The manifest's package attribute, the base that resolveClassName uses for relative class
     * names.
     */
    private String packageName;
    private String pluginPath;
    /**
     * Filled in step by step by parsePackage and parseComponents, then returned to the caller.
     */
    PackageInfo packageInfo = new PackageInfo();
    /**
     * Built in parse over the plugin's AssetManager, so attribute values read through it resolve
     * against the plugin's resources, not the host's.
     */
    Resources resources = null;
    /**
     * The one pull parser for the whole manifest; parseActivity, parseReceiver and parseService
     * advance it directly, and parse closes it at the end.
     */
    XmlResourceParser parser = null;

    /**
     * Returns null when no AssetManager can be made, when adding the path gives cookie 0 so no
     * parser is opened, or when the host has no Resources. Otherwise it returns parsePackage's
     * result, which is itself null if reading the manifest throws.
     */
    @Override
    public final PackageInfo parse(Context context, PluginParser2 bundleCore) {
        this.pluginPath = bundleCore.path;
        AssetManager asset = null;
        // Stays true until the manifest parser exists; the catch block uses it to decide whether
        // to give up or go on parsing.
        boolean parserNotOpened = true;
        try {
            this.context = context;
            asset = AssetHelper.newAssetManager();
            if (asset == null) {
                return null;
            }
            // The nonzero cookie identifies the added archive, so the manifest is opened from that
            // archive and not from another asset path.
            int cookie = AssetHelper.addAssetPath(asset, this.pluginPath);
            if (cookie != 0) {
                this.parser = asset.openXmlResourceParser(cookie, "AndroidManifest.xml");
                parserNotOpened = false;
            }
            if (parserNotOpened) {
                if (asset != null) {
                    asset.close();
                }
                return null;
            }
            if (context.getResources() == null) {
                return null;
            }
            // Resources over the plugin assets, using the host's display metrics and a null
            // Configuration.
            this.resources = new Resources(asset, context.getResources().getDisplayMetrics(), null);
        } catch (Throwable e) {
            e.printStackTrace();
            if (parserNotOpened) {
                if (asset != null) {
                    asset.close();
                }
                return null;
            }
        }
        // parsePackage and parseComponents both read from this.parser, so it may be closed only
        // after they return.
        PackageInfo info = parsePackage(this.resources, this.parser);
        this.parser.close();
        return info;
    }

    /**
     * Reads versionCode and versionName from the root, then scans forward to the first application
     * element and builds its ApplicationInfo. It hands the parser, now just past that start tag,
     * to parseComponents. With no application element the loop reaches the end of the document,
     * parseComponents returns false without changes, and the PackageInfo is returned without
     * applicationInfo. Any exception yields null.
     */
    private PackageInfo parsePackage(
            Resources res, XmlResourceParser parser) {
        try {
            int type;
            // Skips ahead to the first start tag (the manifest root) or the end of the document.
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            // A null namespace reads the unprefixed package attribute. If the root lacks it,
            // intern throws on null and the method returns null.
            this.packageInfo.packageName = parser.getAttributeValue(null,
                    "package").intern();
            this.packageName = this.packageInfo.packageName;
            // Indices follow manifestAttrs: 0 is versionCode and 1 is versionName; a missing
            // versionCode gives 0.
            TypedArray sa = res.obtainAttributes(parser,
                    Styleable.Attrs.manifestAttrs);
            this.packageInfo.versionCode = sa.getInteger(0, 0);
            String value = sa.getString(1);
            if (value != null) {
                this.packageInfo.versionName = value.intern();
            }
            while (true) {
                type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                // TEXT has no name. Every element other than application is skipped.
                if (type == XmlPullParser.TEXT || !parser.getName().equals("application")) {
                    continue;
                }
                // Starts from a copy of the host's ApplicationInfo, so every field not set below,
                // including packageName and the directory paths, keeps the host's value.
                ApplicationInfo appInfo = new ApplicationInfo(
                        this.context.getApplicationInfo());
                sa = res.obtainAttributes(
                        parser, Styleable.Attrs.applicationAttrs);
                // With package a.b, android:name=".App" becomes a.b.App; an absent name clears the
                // className copied from the host.
                value = sa.getString(Styleable.Attrs.applicationName);
                if (value != null) {
                    appInfo.className = resolveClassName(this.packageName, value);
                } else {
                    appInfo.className = null;
                }
                appInfo.theme = sa.getResourceId(Styleable.Attrs.applicationTheme,
                        0);
                // parseComponents writes plugin meta-data into this bundle, so it must exist and be
                // the plugin's own: the ApplicationInfo copy shares the host's bundle.
                if (appInfo.metaData == null) {
                    appInfo.metaData = new Bundle();
                } else {
                    appInfo.metaData = new Bundle(appInfo.metaData);
                }
                this.packageInfo.applicationInfo = appInfo;
                // Only the first application element is used; the break leaves the parser right
                // after its start tag.
                break;
            }
            // Its boolean result is ignored; on failure, the arrays it had not yet set stay null.
            parseComponents(parser);
            // Recycles the application attributes, or the manifest attributes when no application
            // element was found.
            sa.recycle();
            return this.packageInfo;
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads every remaining start tag up to the end of the document. The activity, receiver and
     * service helpers consume their subtrees, so tags nested inside those elements are not seen
     * here. Provider children are not skipped, so a meta-data inside a provider is handled like
     * one under application. Returns false before any parsing when no applicationInfo was built,
     * and on XML or I/O errors.
     */
    private boolean parseComponents(XmlResourceParser parser) {
        if (this.packageInfo == null || this.packageInfo.applicationInfo == null) {
            return false;
        }
        List<ActivityInfo> activities = new ArrayList();
        List<ActivityInfo> receivers = new ArrayList();
        List<ServiceInfo> services = new ArrayList();
        List<ProviderInfo> providers = new ArrayList();
        try {
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("activity")) {
                        activities.add(parseActivity(parser));
                    } else if (name.equals("receiver")) {
                        receivers.add(parseReceiver(parser));
                    } else if (name.equals("service")) {
                        services.add(parseService(parser));
                    } else if (name.equals("provider")) {
                        ProviderInfo pi = new ProviderInfo();
                        pi.applicationInfo = this.packageInfo.applicationInfo;
                        // The copied ApplicationInfo holds the host's package name, so that is
                        // what the provider gets here.
                        pi.packageName = pi.applicationInfo.packageName;
                        TypedArray sa = this.resources.obtainAttributes(parser,
                                Styleable.Attrs.providerAttrs);
                        String cname = sa.getString(Styleable.Attrs.providerName);
                        if (cname != null) {
                            pi.name = resolveClassName(this.packageName, cname);
                        }
                        // The authorities string is stored as written, without splitting it into
                        // separate authorities.
                        String authStr = sa.getString(Styleable.Attrs.providerAuthorities);
                        if (authStr != null) {
                            pi.authority = authStr;
                        }
                        sa.recycle();
                        providers.add(pi);
                    } else if (name.equals("meta-data")) {
                        TypedArray sa = this.resources.obtainAttributes(parser,
                                Styleable.Attrs.metaDataAttrs);
                        // Index 0 is the name and 1 the value, per metaDataAttrs. Only the five
                        // keys below are copied into the plugin's own metaData bundle; any other
                        // meta-data is dropped.
                        String key = sa.getString(0);
                        if ("hummingbird_min_level".equals(key)) {
                            // A level entry without an integer value is stored as
                            // Integer.MAX_VALUE, and the max level below does the same.
                            this.packageInfo.applicationInfo.metaData.putInt("hummingbird_min_level", sa.getInt(1, Integer.MAX_VALUE));
                        } else if ("hummingbird_max_level".equals(key)) {
                            this.packageInfo.applicationInfo.metaData.putInt("hummingbird_max_level", sa.getInt(1, Integer.MAX_VALUE));
                        } else if ("hummingbird_patch".equals(key)) {
                            // Flag entries default to false and the dependency list to null when
                            // the value is missing.
                            this.packageInfo.applicationInfo.metaData.putBoolean("hummingbird_patch", sa.getBoolean(1, false));
                        } else if ("hummingbird_single_plugin".equals(key)) {
                            this.packageInfo.applicationInfo.metaData.putBoolean("hummingbird_single_plugin", sa.getBoolean(1, false));
                        } else if ("hummingbird_dependency_list".equals(key)) {
                            this.packageInfo.applicationInfo.metaData.putString("hummingbird_dependency_list", sa.getString(1));
                        }
                        sa.recycle();
                    }
                }
            }
            // Each array is assigned only when at least one component of that kind was found, so
            // PackageInfo keeps null for an absent kind; PluginLoader.register checks for that
            // null.
            if (activities.size() > 0) {
                this.packageInfo.activities = new ActivityInfo[activities.size()];
                // toArray fills the presized array and returns that same array.
                this.packageInfo.activities = activities
                        .toArray(this.packageInfo.activities);
            }
            if (receivers.size() > 0) {
                this.packageInfo.receivers = new ActivityInfo[receivers.size()];
                this.packageInfo.receivers = receivers
                        .toArray(this.packageInfo.receivers);
            }
            if (services.size() > 0) {
                this.packageInfo.services = new ServiceInfo[services.size()];
                this.packageInfo.services = services
                        .toArray(this.packageInfo.services);
            }
            if (providers.size() > 0) {
                this.packageInfo.providers = new ProviderInfo[providers.size()];
                this.packageInfo.providers = providers
                        .toArray(this.packageInfo.providers);
            }
            return true;
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Called with the parser on an activity start tag, and returns after that element's end tag so
     * the caller's loop resumes with the next sibling. At its one call site attrs is the parser
     * itself, so attribute reads refer to the current tag. Returns null on I/O or XML errors.
     */
    private ActivityInfo parseActivity(AttributeSet attrs) {
        try {
            ActivityInfo aInfo = new ActivityInfo();
            aInfo.applicationInfo = this.packageInfo.applicationInfo;
            // packageName comes from the shared applicationInfo, which was copied from the host.
            aInfo.packageName = aInfo.applicationInfo.packageName;
            TypedArray sa = this.resources.obtainAttributes(attrs,
                    Styleable.Attrs.activityAttrs);
            String clsname = sa.getString(Styleable.Attrs.activityNameIndex);
            if (clsname != null) {
                // targetActivity and name hold the same resolved class. A relative name resolves
                // against the plugin's own package, where its classes are.
                aInfo.targetActivity = resolveClassName(this.packageName, clsname);
                aInfo.name = aInfo.targetActivity;
            }
            // Missing resource attributes such as label, icon and theme read as 0.
            aInfo.labelRes = sa.getResourceId(Styleable.Attrs.activityLabel, 0);
            aInfo.icon = sa.getResourceId(Styleable.Attrs.activityIcon, 0);
            aInfo.theme = sa.getResourceId(Styleable.Attrs.activityTheme,
                    0);
            aInfo.launchMode = sa.getInteger(
                    Styleable.Attrs.activityLaunchMode,
                    ActivityInfo.LAUNCH_MULTIPLE);
            aInfo.screenOrientation = sa.getInt(
                    Styleable.Attrs.activityScreenOrientation,
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            aInfo.softInputMode = sa.getInteger(
                    Styleable.Attrs.activitySoftInputMode, 0);
            sa.recycle();
            List<IntentFilter> filters = new ArrayList();
            // Depth of the activity element itself. With outerDepth 3, a nested intent-filter ends
            // at depth 4 and is passed over, while the activity's own end tag at depth 3 stops the
            // loop.
            int outerDepth = this.parser.getDepth();
            while (true) {
                int type = this.parser.next();
                // An end tag at or above the starting depth closes this element.
                if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && this.parser.getDepth() <= outerDepth)) {
                    return aInfo;
                }
                // Only start tags have a name to test; END_TAG and TEXT events are passed over.
                if (!(type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)) {
                    if (this.parser.getName()
                            .equals("intent-filter")) {
                        IntentFilter intent = new IntentFilter();
                        // parseIntentFilter advances the shared parser through the filter's
                        // subtree; the filter is kept only if it gained at least one action.
                        parseIntentFilter(this.resources, this.parser, attrs,
                                intent);
                        if (intent.countActions() != 0) {
                            filters.add(intent);
                        }
                    }
                }
            }
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /**
     * Same walk as parseActivity, but only the class name is read from activityAttrs. The
     * receiver's subtree is consumed so parseComponents resumes after it.
     */
    private ActivityInfo parseReceiver(AttributeSet attrs) {
        try {
            ActivityInfo aInfo = new ActivityInfo();
            aInfo.applicationInfo = this.packageInfo.applicationInfo;
            aInfo.packageName = aInfo.applicationInfo.packageName;
            TypedArray sa = this.resources.obtainAttributes(attrs,
                    Styleable.Attrs.activityAttrs);
            String clsname = sa.getString(Styleable.Attrs.activityNameIndex);
            if (clsname != null) {
                // Unlike activities, targetActivity is left unset for receivers.
                aInfo.name = resolveClassName(this.packageName, clsname);
            }
            sa.recycle();
            List<IntentFilter> filters = new ArrayList();
            // outerDepth is the receiver's own depth; the loop ends at its closing tag or at the
            // end of the document.
            int outerDepth = this.parser.getDepth();
            while (true) {
                int type = this.parser.next();
                if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && this.parser.getDepth() <= outerDepth)) {
                    return aInfo;
                }
                if (!(type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)) {
                    if (this.parser.getName()
                            .equals("intent-filter")) {
                        IntentFilter intent = new IntentFilter();
                        parseIntentFilter(this.resources, this.parser, attrs,
                                intent);
                        if (intent.countActions() != 0) {
                            filters.add(intent);
                        }
                    }
                }
            }
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /**
     * Same walk as parseReceiver for a service element, producing a ServiceInfo. It reuses
     * activityAttrs because only the name at activityNameIndex is read.
     */
    private ServiceInfo parseService(AttributeSet attrs) {
        try {
            ServiceInfo aInfo = new ServiceInfo();
            aInfo.applicationInfo = this.packageInfo.applicationInfo;
            aInfo.packageName = aInfo.applicationInfo.packageName;
            TypedArray sa = this.resources.obtainAttributes(attrs,
                    Styleable.Attrs.activityAttrs);
            String clsname = sa.getString(Styleable.Attrs.activityNameIndex);
            if (clsname != null) {
                aInfo.name = resolveClassName(this.packageName, clsname);
            }
            sa.recycle();
            List<IntentFilter> filters = new ArrayList();
            int outerDepth = this.parser.getDepth();
            while (true) {
                int type = this.parser.next();
                // Returning here leaves the parser on the service's end tag, where parseComponents
                // continues.
                if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && this.parser.getDepth() <= outerDepth)) {
                    return aInfo;
                }
                if (!(type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)) {
                    if (this.parser.getName()
                            .equals("intent-filter")) {
                        IntentFilter intent = new IntentFilter();
                        parseIntentFilter(this.resources, this.parser, attrs,
                                intent);
                        if (intent.countActions() != 0) {
                            filters.add(intent);
                        }
                    }
                }
            }
        } catch (IOException e) {
            return null;
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /**
     * Turns a manifest class name into a full name against pkg and interns it. With pkg a.b,
     * ".Main" and "Main" both give a.b.Main and "c.d.Main" is returned as is. "C.d.Main" gives
     * null, because a dotted name must start with a lowercase ASCII letter. Null or empty input
     * gives null.
     */
    private static String resolveClassName(String pkg, CharSequence clsSeq) {
        if (clsSeq == null || clsSeq.length() <= 0) {
            return null;
        }
        String clsName = clsSeq.toString();
        char c = clsName.charAt(0);
        if (c == '.') {
            return (pkg + clsName).intern();
        }
        if (clsName.indexOf('.') < 0) {
            return new StringBuilder(pkg).append('.').append(clsName).toString().intern();
        }
        if (c < 'a' || c > 'z') {
            return null;
        }
        return clsName.intern();
    }

    /**
     * Consumes the intent-filter subtree from its start tag, adding action, category and data
     * entries to outInfo, and returns true at the filter's end tag or at document end. It returns
     * false, with the parser still inside the filter, in three cases: an action or category
     * without a name, any other child element, or a malformed MIME type. Callers ignore the result
     * and test countActions instead.
     */
    private static boolean parseIntentFilter(Resources res,
                                             XmlResourceParser parser, AttributeSet attrs, IntentFilter outInfo)
            throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                return true;
            }
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            } else {
                String nodeName = parser.getName();
                if (nodeName.equals("action")) {
                    // attrs is the same parser, so this reads android:name from the current action
                    // tag.
                    String value = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "name");
                    if (value == null || value.length() == 0) {
                        break;
                    }
                    outInfo.addAction(value);
                } else if (nodeName.equals("category")) {
                    String value = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "name");
                    if (value == null || value.length() == 0) {
                        break;
                    }
                    outInfo.addCategory(value);
                } else if (nodeName.equals("data")) {
                    // Each attribute of a data tag is added on its own, so a tag with both scheme
                    // and host adds one scheme and one authority.
                    TypedArray sa = res.obtainAttributes(attrs,
                            Styleable.Attrs.dataAttrs);
                    String value = sa.getString(Styleable.Attrs.dataMimeType);
                    if (value != null) {
                        try {
                            outInfo.addDataType(value);
                        } catch (IntentFilter.MalformedMimeTypeException e) {
                            sa.recycle();
                            return false;
                        }
                    }
                    value = sa.getString(Styleable.Attrs.dataScheme);
                    if (value != null) {
                        outInfo.addDataScheme(value);
                    }
                    String host = sa.getString(Styleable.Attrs.dataHost);
                    String port = sa.getString(Styleable.Attrs.dataPort);
                    if (host != null) {
                        // port may be null; the host is added only when present, so a port without
                        // a host adds nothing.
                        outInfo.addDataAuthority(host, port);
                    }
                    value = sa.getString(Styleable.Attrs.dataPath);
                    if (value != null) {
                        // path, pathPrefix and pathPattern map to literal, prefix and simple-glob
                        // matching in turn.
                        outInfo.addDataPath(value, PatternMatcher.PATTERN_LITERAL);
                    }
                    value = sa.getString(Styleable.Attrs.dataPathPrefix);
                    if (value != null) {
                        outInfo.addDataPath(value, PatternMatcher.PATTERN_PREFIX);
                    }
                    value = sa.getString(Styleable.Attrs.dataPathPattern);
                    if (value != null) {
                        outInfo.addDataPath(value, PatternMatcher.PATTERN_SIMPLE_GLOB);
                    }
                    sa.recycle();
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Attribute id arrays for obtainAttributes, with the index constants used to read each
     * TypedArray; an index must match the position of its id in the array it is used with.
     */
    static final class Styleable {

        public static final class Attrs {
            /**
             * parsePackage reads versionCode at index 0 and versionName at index 1.
             */
            public static final int[] manifestAttrs = new int[]{android.R.attr.versionCode, android.R.attr.versionName, android.R.attr.sharedUserId};
            public static int[] applicationAttrs = new int[]{android.R.attr.theme, android.R.attr.label, android.R.attr.name, android.R.attr.hardwareAccelerated};

            public static int applicationTheme = 0;
            public static int applicationLabel = 1;
            public static int applicationName = 2;
            public static int applicationHardwareAccelerated = 3;

            /**
             * Shared by activities, receivers and services; receivers and services read only
             * activityNameIndex.
             */
            public static int[] activityAttrs = new int[]{android.R.attr.theme,
                    android.R.attr.label, android.R.attr.icon,
                    android.R.attr.name, android.R.attr.launchMode,
                    android.R.attr.screenOrientation, android.R.attr.windowSoftInputMode,
                    android.R.attr.hardwareAccelerated};

            public static int activityTheme = 0;
            public static int activityLabel = 1;
            public static int activityIcon = 2;
            public static int activityNameIndex = 3;
            public static int activityLaunchMode = 4;
            public static int activityScreenOrientation = 5;
            public static int activitySoftInputMode = 6;
            public static int activityHardwareAccelerated = 7;


            public static int[] providerAttrs = new int[]{
                    android.R.attr.name, android.R.attr.authorities};

            public static int providerName = 0;
            public static int providerAuthorities = 1;


            public static int[] dataAttrs = new int[]{
                    android.R.attr.mimeType, android.R.attr.scheme,
                    android.R.attr.host, android.R.attr.port,
                    android.R.attr.path, android.R.attr.pathPrefix,
                    android.R.attr.pathPattern};

            public static int dataMimeType = 0;
            public static int dataScheme = 1;
            public static int dataHost = 2;
            public static int dataPort = 3;
            public static int dataPath = 4;
            public static int dataPathPrefix = 5;
            public static int dataPathPattern = 6;

            /**
             * Read by position: 0 is the meta-data name, 1 its value.
             */
            public static int[] metaDataAttrs = {android.R.attr.name, android.R.attr.value};
        }
    }

}
