package com.zalvafen.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads stubs/mail-server.properties, found from the working directory (the project root) upwards. */
public final class MailServerSettings {
    private static Properties properties;

    private MailServerSettings() {}

    static synchronized Properties get() {
        if (properties == null) {
            for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File file = new File(dir, "stubs/mail-server.properties");
                if (file.isFile()) {
                    Properties p = new Properties();
                    try (InputStream in = new FileInputStream(file)) {
                        p.load(in);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    properties = p;
                    return p;
                }
            }
            throw new IllegalStateException("stubs/mail-server.properties not found above " + System.getProperty("user.dir"));
        }
        return properties;
    }

    public static String host() { return get().getProperty("host"); }

    public static int port(String protocol) { return Integer.parseInt(get().getProperty(protocol + ".port")); }

    public static boolean ssl(String protocol) { return Boolean.parseBoolean(get().getProperty(protocol + ".ssl")); }

    /** Provider type of the address's domain, or 0. */
    static int typeOfAddress(String address) {
        String domain = address == null ? "" : address.substring(address.indexOf('@') + 1).toLowerCase();
        return Integer.parseInt(get().getProperty("domain." + domain, "0"));
    }
}
