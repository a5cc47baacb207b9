// Stand-in for Fabric Loader's ModInitializer (stubs/: Fabric Loader is served by no registry): a "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
