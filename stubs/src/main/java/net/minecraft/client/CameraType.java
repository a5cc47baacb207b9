// Stand-in for Minecraft's CameraType (stubs/: Minecraft is served by no registry).
package net.minecraft.client;

public enum CameraType { FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT }
