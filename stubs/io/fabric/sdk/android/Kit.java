// Stand-in for Fabric (a crash-reporting service that is not rebuilt here): a kit that Fabric
// starts. The kits here do nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
