/*
 * Checks that a TLS peer certificate covers the host being connected to, using only subject
 * alternative names and never the subject common name. verify takes the first peer certificate and
 * hands it to matchCertificate, which sends IP literals to a case-insensitive text comparison with
 * IP entries and other hosts to matchDomain against DNS entries. Both matchers read entries
 * through getSubjectAltNamesOfType, which skips malformed ones and turns a parse failure into an
 * empty list, so such a certificate matches nothing. The class is stateless and exposed as one
 * shared instance.
 */
package tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class HostnameVerifier2 implements HostnameVerifier {
    
    public static final HostnameVerifier2 INSTANCE = new HostnameVerifier2();
    
    private HostnameVerifier2() {}
    
    // Subject alternative name types: 2 = DNS name, 7 = IP address
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        // IP entries come first in the returned list.
        List<String> ipAltNames = getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsAltNames = getSubjectAltNamesOfType(certificate, 2);
        List<String> result = new ArrayList<>(ipAltNames.size() + dnsAltNames.size());
        result.addAll(ipAltNames);
        result.addAll(dnsAltNames);
        return result;
    }
    
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();
    
        try {
            Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames == null) {
                return Collections.emptyList();
            }
    
            for (List<?> entry : altNames) {
                // Each entry is a list of a type Integer followed by its value; null or shorter
                // entries are skipped rather than failing.
                if (entry == null || entry.size() < 2) {
                    continue;
                }
    
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null || altNameType != type) {
                    continue;
                }
    
                String altName = (String) entry.get(1);
                if (altName != null) {
                    result.add(altName);
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }
    
    private boolean matchDnsAltName(String host, X509Certificate certificate) {
        // Locale.US keeps lowercasing independent of the device locale; matchDomain lowercases
        // only the pattern.
        String hostLower = host.toLowerCase(Locale.US);
        List<String> asciiDnsAltNames = getSubjectAltNamesOfType(certificate, 2);
    
        for (String altName : asciiDnsAltNames) {
            if (this.matchDomain(hostLower, altName)) {
                return true;
            }
        }
    
        return false;
    }
    
    private boolean matchIpAltName(String host, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNamesOfType(certificate, 7);
    
        for(int i = 0; i < altNames.size(); ++i) {
            // The host must be written the same way as the certificate entry, ignoring letter
            // case.
            if (host.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
    
        return false;
    }
    
    public boolean matchCertificate(String host, X509Certificate certificate) {
        return com.google.common.net.InetAddresses.isInetAddress(host) ? this.matchIpAltName(host, certificate) : this.matchDnsAltName(host, certificate);
    }
    
    // Compares as absolute names; a wildcard is only allowed as the whole leftmost label and covers one label
    public boolean matchDomain(String hostname, String pattern) {
        // Null or empty input, a leading dot or a trailing double dot on either side never
        // matches.
        if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..") && pattern != null && pattern.length() != 0 && !pattern.startsWith(".") && !pattern.endsWith("..")) {
            // Appending a dot makes example.com and example.com. compare equal.
            if (!hostname.endsWith(".")) {
                hostname = hostname + '.';
            }
            
            if (!pattern.endsWith(".")) {
                pattern = pattern + '.';
            }
            
            // The hostname is not lowercased here, so callers must pass it lowercase, as
            // matchDnsAltName does.
            pattern = pattern.toLowerCase(Locale.US);
            if (!pattern.contains("*")) {
                return hostname.equals(pattern);
            } else if (pattern.startsWith("*.") && pattern.indexOf(42, 1) == -1) {
                if (hostname.length() < pattern.length()) {
                    return false;
                } else if ("*.".equals(pattern)) {
                    return false;
                } else {
                    pattern = pattern.substring(1);
                    if (!hostname.endsWith(pattern)) {
                        return false;
                    } else {
                        int i = hostname.length() - pattern.length();
                        return i <= 0 || hostname.lastIndexOf('.', i - 1) == -1;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Index 0 is the peer's own certificate; an unverified peer throws
            // SSLPeerUnverifiedException, a subclass of SSLException, which yields false.
            X509Certificate x509 = (X509Certificate)certificates[0];
            return this.matchCertificate(host, x509);
        } catch (SSLException e) {
            return false;
        }
    }
}
