/*
 * Mutable holder filled in by the network manager; HttpConnection reads useProxy, proxyHost and
 * proxyPort from it.
 */
package app.net.http;

/**
 * 当前网络类型与代理设置，由 NetConnectManager 更新
 */
public final class ProxyConfig {
    public String netType;
    public boolean useProxy;
    public String apn;
    public String proxyHost;
    public String proxyPort;
}
