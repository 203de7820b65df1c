/*
 * Builds a TLS socket factory from optional trusted certificates and an optional BKS client key
 * store. createTrustManagers loads the certificates into an in-memory key store, and
 * createKeyManagers opens the key store with the password. Either one returns null when its input
 * is missing or fails to load. When trust managers exist, the first X509 one is wrapped in
 * CustomTrustManager. That manager checks each certificate's dates and signature along the chain,
 * then accepts the server if the platform's default trust store or the supplied certificates trust
 * it.
 */
package cn.quaderex.image.ssl;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslContextHelper {

    /**
     * ins holds the trusted certificates and certificateInputStream the client key store. Null
     * keyManagers leave the connection without a client certificate.
     */
    public static SSLSocketFactory createSslSocketFactory(InputStream[] ins, InputStream certificateInputStream, String pwd) {
        //设置证书
        try {
            TrustManager[] trustManagers = createTrustManagers(ins);
            KeyManager[] keyManagers = createKeyManagers(certificateInputStream, pwd);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 未提供证书时传入null，使用系统默认的信任管理器
            TrustManager[] selectedManagers = null;
            if (trustManagers != null) {
                // The supplied certificates act as a fallback behind the platform's default trust
                // store.
                selectedManagers = new TrustManager[]{new CustomTrustManager(findX509TrustManager(trustManagers))};
            }
            sslContext.init(keyManagers, selectedManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Checked and runtime failures alike are rethrown as AssertionError with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null when there are no streams or when any step fails, after printing the stack
     * trace, and the caller then uses the default trust managers.
     */
    private static TrustManager[] createTrustManagers(InputStream... certificates) {
        try {
            if (certificates != null && certificates.length > 0) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore;
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store for the entries below.
                keyStore.load(null);
                int i = 0;
                for (InputStream certificate : certificates) {
                    // Each certificate is stored under its index as alias (0, 1, 2 and so on),
                    // which keeps the aliases distinct. Each stream is closed once parsed, and
                    // errors from closing are ignored.
                    keyStore.setCertificateEntry(Integer.toString(i++), certificateFactory.generateCertificate(certificate));

                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                        }
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                return trustManagerFactory.getTrustManagers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs both the stream and the password, and the same password opens the store and its keys.
     */
    private static KeyManager[] createKeyManagers(InputStream certificateInputStream, String pwd) {
        try {
            if (certificateInputStream != null && pwd != null) {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(certificateInputStream, pwd.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, pwd.toCharArray());
                return keyManagerFactory.getKeyManagers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] tms) {
        for (TrustManager tm : tms) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    private static class CustomTrustManager implements X509TrustManager {

        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        public CustomTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory;
            factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store selects the platform's default trusted certificates.
            factory.init((KeyStore) null);
            systemTrustManager = findX509TrustManager(factory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @SuppressLint("NewApi")
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Walks the chain from the first certificate, checking the dates of each one before
            // its signature.
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                try {
                    cert.checkValidity();
                    // Each certificate is checked against the public key of the next one in the
                    // chain, which issued it; the last one is left to the trust managers below.
                    if (i + 1 < chain.length) {
                        PublicKey publicKey = chain[i + 1].getPublicKey();
                        cert.verify(publicKey);
                    }
                } catch (CertificateExpiredException e) {
                    // Expired and not-yet-valid certificates become CertificateException, while
                    // the signature and key failures below are thrown as RuntimeException instead.
                    throw new CertificateException("证书已过期", e);
                } catch (CertificateNotYetValidException e) {
                    throw new CertificateException("证书尚未生效", e);
                } catch (NoSuchAlgorithmException e1) {
                    throw new RuntimeException(e1);
                } catch (SignatureException e1) {
                    throw new RuntimeException(e1);
                } catch (InvalidKeyException e1) {
                    throw new RuntimeException(e1);
                } catch (NoSuchProviderException e1) {
                    throw new RuntimeException(e1);
                }
            }
            // The default trust store is tried first. The supplied certificates are consulted only
            // if it rejects the chain, and in that case their exception, if any, is the one
            // thrown.
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
