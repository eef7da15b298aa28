// Stand-in for Fetch2's com.tonyodev.fetch2.NetworkType (the library is not served here): the one network type the app asks for (the stand-in does not watch the network).
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
