// Stand-in for Fetch2's com.tonyodev.fetch2.RequestInfo (the library is not served here): the settings a request carries.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

import java.util.Collections;

public class RequestInfo {
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;
    private int groupId;
    private Extras extras = new Extras(Collections.<String, String>emptyMap());

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType == null ? NetworkType.ALL : networkType;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras == null ? new Extras(Collections.<String, String>emptyMap()) : extras;
    }
}
