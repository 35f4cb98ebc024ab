/*
 * A java.security Provider that maps service names to implementation class names through its
 * key-value entries. The entries are added in the constructor, inside doPrivileged, so they are
 * set even when a security manager limits the caller.
 */
package com.web.browser.utils;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Security provider registered for the javax.mail SSL connection of EmailSender: it names the
 * Harmony JSSE implementation of older Android versions. Security.addProvider puts it last, so the
 * platform's own provider still comes first wherever it offers the same services.
 */
public final class JSSEProvider extends Provider {

    public JSSEProvider() {
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                // The values are class names only; they are loaded when a lookup asks for the
                // service, so an absent class surfaces then rather than here.
                put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
                // The alias makes a request for "TLSv1" resolve to the "TLS" entry above.
                put("Alg.Alias.SSLContext.TLSv1", "TLS");
                put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
                put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
                return null;
            }
        });
    }
}
