// Stand-in for Fetch2's com.tonyodev.fetch2.Priority (the library is not served here): queued downloads start highest first.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
