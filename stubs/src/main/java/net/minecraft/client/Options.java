// Stand-in for Minecraft's Options (stubs/: Minecraft is served by no registry): the jump key, the key mappings of
// the controls screen, the camera type and F1's hidden GUI.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, KeyMapping.Category.MOVEMENT);
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyJump));
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
