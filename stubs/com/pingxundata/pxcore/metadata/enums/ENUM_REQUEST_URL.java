// Stand-in for the pxcore library's server address (not served by any registry); PXHttp puts pxcore.server in its place when set.
package com.pingxundata.pxcore.metadata.enums;

public final class ENUM_REQUEST_URL {

    public static final String DOMAIN = "https://203.0.113.10";
}
