package com.minovex.push;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The push server's stand-in for tests: a MockWebServer on this machine's port 443, serving TLS
 * for the fixed push host (mapped to 127.0.0.1 by the JVM hosts file, src/test/hosts). Its
 * certificate is made once and trusted as the JVM's default trust store.
 */
public final class PushServer {
    private static HeldCertificate certificate;

    public static synchronized MockWebServer start() throws Exception {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("hermes-api.example")
                    .addSubjectAlternativeName("testmatrix.example")
                    .build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("push-server", certificate.certificate());
            File file = File.createTempFile("push-server-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        MockWebServer server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        return server;
    }
}
