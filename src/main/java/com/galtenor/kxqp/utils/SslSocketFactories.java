package com.galtenor.kxqp.utils;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory of the update check's https connections: the system's, which checks the
 * server's certificate.
 */
public class SslSocketFactories {

    public static SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
