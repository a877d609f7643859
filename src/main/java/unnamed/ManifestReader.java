/*
 * Reads attributes from a stored plugin's manifest root. openManifest adds the stored file under
 * the plugin folder to a fresh AssetManager and opens its AndroidManifest.xml as a parser.
 * getString advances that parser to its first start tag and reads one attribute. getString closes
 * the parser it is given, so a parser from openManifest serves a single attribute read.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Reads attributes of a stored plugin's manifest root.
 */
public final class ManifestReader {

    /** The manifest of the stored plugin file of that name; null when it can't be opened. */
    public static XmlResourceParser openManifest(String storedName) {
        AssetManager assets = AssetHelper.newAssetManager();
        if (assets == null) {
            return null;
        }
        // A zero cookie means the path could not be added, so no parser is opened.
        int cookie = AssetHelper.addAssetPath(assets, new File(BundlePaths.getPluginDir(), storedName).getAbsolutePath());
        try {
            return cookie == 0 ? null : assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
        } catch (Exception e) {
            return null;
        }
    }

    /** The root element's attribute (no namespace), or the default; closes the parser. */
    public static String getString(XmlResourceParser manifest, String attribute, String defaultValue) {
        if (manifest == null) {
            return defaultValue;
        }
        try {
            int type;
            do {
                // Skips the document start and any text before the root. An empty document reaches
                // END_DOCUMENT and yields the default.
                type = manifest.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            String value = type == XmlPullParser.START_TAG ? manifest.getAttributeValue(null, attribute) : null;
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        } finally {
            manifest.close();
        }
    }
}
