/*
 * Declares nine data-free messages for earth abilities, all in the "emove" namespace. Each record
 * carries only its channel identity: ID is the path, TYPE is what registration and handlers match
 * on, and CODEC is a unit codec, so the packet body is empty and the receiver learns only which
 * ability was triggered. A new ability means copying one record and giving it its own path,
 * because two records with the same ID would share one channel.
 */
package com.example;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class EarthPayloads {
    /**
     * Every member is static, so the record holds no state and any two instances are equal.
     */
    public record EarthRagePayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "earth_rage");
        public static final Type<EarthRagePayload> TYPE = new Type<>(ID);
        /**
         * Decoding returns this same preallocated instance for every packet rather than building a
         * new one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EarthRagePayload> CODEC = StreamCodec.unit(new EarthRagePayload());
        /**
         * type() must return this record's own TYPE; the networking layer uses it to pick the
         * channel and codec, so returning another record's TYPE would send the message as that
         * other message.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record CobbleWallPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "cobble_wall");
        public static final Type<CobbleWallPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, CobbleWallPayload> CODEC = StreamCodec.unit(new CobbleWallPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record EarthSinkholePayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "earth_sinkhole");
        public static final Type<EarthSinkholePayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, EarthSinkholePayload> CODEC = StreamCodec.unit(new EarthSinkholePayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * The path bedrock_awakening, like the others, uses only lowercase letters and underscores,
     * characters that Identifier paths accept.
     */
    public record BedrockAwakeningPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "bedrock_awakening");
        public static final Type<BedrockAwakeningPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, BedrockAwakeningPayload> CODEC = StreamCodec.unit(new BedrockAwakeningPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record EarthDrillPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "earth_drill");
        public static final Type<EarthDrillPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, EarthDrillPayload> CODEC = StreamCodec.unit(new EarthDrillPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Nothing in the record ties void_burst to earth; the enclosing class serves only to group the
     * nested types.
     */
    public record VoidBurstPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "void_burst");
        public static final Type<VoidBurstPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, VoidBurstPayload> CODEC = StreamCodec.unit(new VoidBurstPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record EarthDripstonePayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "earth_dripstone");
        public static final Type<EarthDripstonePayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, EarthDripstonePayload> CODEC = StreamCodec.unit(new EarthDripstonePayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record EarthGrabPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "earth_grab");
        public static final Type<EarthGrabPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, EarthGrabPayload> CODEC = StreamCodec.unit(new EarthGrabPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Last of the nine; each path in this class is distinct, which keeps every TYPE on its own
     * channel.
     */
    public record SeismicSmashPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "seismic_smash");
        public static final Type<SeismicSmashPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, SeismicSmashPayload> CODEC = StreamCodec.unit(new SeismicSmashPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
