// Stand-in for the host: Fabric Loader's client entrypoint type.
package net.fabricmc.api;

/** A mod's start on the client. */
public interface ClientModInitializer {
    /** Called once by the loader at start. */
    void onInitializeClient();
}
