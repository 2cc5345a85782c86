// Stand-in for Fabric (io.fabric.sdk.android, crash reporting); it is not that library.
package io.fabric.sdk.android;

public abstract class Kit {
}
