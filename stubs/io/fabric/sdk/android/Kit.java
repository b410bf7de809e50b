// Stand-in for Fabric's Kit (Fabric is not served by any registry): the base of what Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}
