/*
 * Keeps process-wide connectivity state used to route HTTP requests. getInstance creates one
 * shared instance on its first call and takes the ConnectivityManager from that call's context
 * only; contexts passed later are ignored. updateNetworkInfo inspects the active network and
 * rewrites the shared ProxyConfig (net type, APN, proxy host and port, whether to use a proxy),
 * which callers then read through getProxyConfig. isNetworkAvailable queries the same
 * ConnectivityManager on each call.
 */
package app.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.Locale;

import com.sdk.core.app.util.Logger;

public final class NetConnectManager {
    private static NetConnectManager instance = null;
    private ProxyConfig proxyConfig;
    private ConnectivityManager connectivityManager;

    /**
     * Synchronized so that concurrent first calls build only one instance. A null context leaves
     * connectivityManager unset, after which updateNetworkInfo does nothing and isNetworkAvailable
     * returns false.
     */
    public static synchronized NetConnectManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetConnectManager();
            if (context != null) {
                instance.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            instance.proxyConfig = new ProxyConfig();
        }

        return instance;
    }

    /**
     * ProxyConfig fields are overwritten in place, not reset, so any field a branch leaves alone
     * keeps its value from an earlier call.
     */
    public final void updateNetworkInfo() {
        try {
            if (this.connectivityManager == null) {
                return;
            }
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                // Wi-Fi turns the proxy off; proxyHost, proxyPort and apn keep whatever values
                // they had.
                if ("wifi".equals(activeNetworkInfo.getTypeName().toLowerCase(Locale.US))) {
                    this.proxyConfig.netType = "wifi";
                    this.proxyConfig.useProxy = false;
                } else {
                    // known APNs decide the proxy; otherwise the system proxy settings are used
                    boolean apnMatched = false;
                    if (activeNetworkInfo.getExtraInfo() != null) {
                        String extraInfo = activeNetworkInfo.getExtraInfo().toLowerCase(Locale.US);
                        // APN names are matched by prefix on the lowercased extra info, so a name
                        // with a suffix still lands in the same branch.
                        if (extraInfo.startsWith("cmwap") || extraInfo.startsWith("uniwap") || extraInfo.startsWith("3gwap")) {
                            this.proxyConfig.useProxy = true;
                            this.proxyConfig.apn = extraInfo;
                            this.proxyConfig.proxyHost = "10.0.0.172";
                            this.proxyConfig.proxyPort = "80";
                            apnMatched = true;
                        } else if (extraInfo.startsWith("ctwap")) {
                            this.proxyConfig.useProxy = true;
                            this.proxyConfig.apn = extraInfo;
                            this.proxyConfig.proxyHost = "10.0.0.200";
                            this.proxyConfig.proxyPort = "80";
                            apnMatched = true;
                        } else if (extraInfo.startsWith("cmnet") || extraInfo.startsWith("uninet") || extraInfo.startsWith("ctnet") || extraInfo.startsWith("3gnet")) {
                            this.proxyConfig.useProxy = false;
                            this.proxyConfig.apn = extraInfo;
                            apnMatched = true;
                        }
                    }
                    // Fallback for a missing or unmatched APN: the system default proxy host
                    // decides. Either of the two fixed hosts turns the proxy on with port 80; any
                    // other non-empty host is stored but marked unused, along with the system
                    // default port.
                    if (!apnMatched) {
                        String defaultHost = Proxy.getDefaultHost();
                        int defaultPort = Proxy.getDefaultPort();
                        if (defaultHost != null && defaultHost.length() > 0) {
                            this.proxyConfig.proxyHost = defaultHost;
                            if ("10.0.0.172".equals(this.proxyConfig.proxyHost.trim())) {
                                this.proxyConfig.useProxy = true;
                                this.proxyConfig.proxyPort = "80";
                            } else if ("10.0.0.200".equals(this.proxyConfig.proxyHost.trim())) {
                                this.proxyConfig.useProxy = true;
                                this.proxyConfig.proxyPort = "80";
                            } else {
                                this.proxyConfig.useProxy = false;
                                this.proxyConfig.proxyPort = Integer.toString(defaultPort);
                            }
                        } else {
                            this.proxyConfig.useProxy = false;
                        }
                    }
                    // netType takes the apn value, which is still the apn from an earlier call
                    // when no prefix matched in this one.
                    this.proxyConfig.netType = this.proxyConfig.apn;
                }

                Logger.debug("NetConnectManager", "current net connect type is " + this.proxyConfig.netType);
            }
        } catch (Exception ex) {
            // Any exception ends the update with only a warning, and fields already written during
            // this call stay written.
            Logger.warn("NetConnectManager", "NETWORK FAILED");
        }
    }

    public final boolean isNetworkAvailable() {
        try {
            // A null connectivityManager throws here and, like any other exception, turns into
            // false.
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final ProxyConfig getProxyConfig() {
        return proxyConfig;
    }
}
