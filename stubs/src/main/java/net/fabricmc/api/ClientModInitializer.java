// Stand-in for Fabric Loader's ClientModInitializer (stubs/: Fabric Loader is served by no registry): a "client"
// entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
