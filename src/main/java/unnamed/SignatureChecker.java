package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A plugin must be signed as its host is (given to the constructor): verify compares the
 * certificates that sign every entry of the plugin file with the host's signatures. A file
 * whose entries are signed differently, or whose signature does not verify, fails.
 */
public final class SignatureChecker {
    private static Context host;

    public SignatureChecker(Context context) {
        host = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    public static boolean verify(File plugin) {
        Set<String> pluginCertificates = certificates(plugin);
        if (pluginCertificates == null) {
            return false;
        }
        Set<String> hostCertificates = new HashSet<>();
        try {
            Signature[] signatures = host.getPackageManager()
                    .getPackageInfo(host.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    hostCertificates.add(HexUtils.toHex(signature.toByteArray()));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return hostCertificates.equals(pluginCertificates);
    }

    /** The certificates every entry is signed with; null when they differ or don't verify. */
    private static Set<String> certificates(File file) {
        Set<String> result = null;
        byte[] buffer = new byte[8192];
        try (JarFile jar = new JarFile(file, true)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // Reading the entry to its end verifies its signature.
                    }
                }
                Set<String> signers = new HashSet<>();
                Certificate[] certificates = entry.getCertificates();
                if (certificates != null) {
                    for (Certificate certificate : certificates) {
                        signers.add(HexUtils.toHex(certificate.getEncoded()));
                    }
                }
                if (result == null) {
                    result = signers;
                } else if (!result.equals(signers)) {
                    return null;
                }
            }
        } catch (IOException | SecurityException | CertificateEncodingException e) {
            return null;
        }
        return result == null ? new HashSet<String>() : result;
    }
}
