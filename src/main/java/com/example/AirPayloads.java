/*
 * Defines four empty network messages, each pairing a fixed "emove" channel id with a codec that
 * carries no data, so the arrival of one is the whole signal. Every record follows one pattern: ID
 * names the channel, TYPE wraps ID for registration and handler lookup, CODEC turns the message
 * into bytes and back, and type() hands TYPE to the networking layer.
 */
package com.example;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class AirPayloads {
    public record AirPushPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "air_push");
        public static final Type<AirPushPayload> TYPE = new Type<>(ID);
        /**
         * StreamCodec.unit writes no bytes and decodes every packet to this one shared instance;
         * because the record has no components, any instance equals it, so encoding never rejects
         * a value.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AirPushPayload> CODEC = StreamCodec.unit(new AirPushPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record AirTornadoPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "air_tornado");
        public static final Type<AirTornadoPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, AirTornadoPayload> CODEC = StreamCodec.unit(new AirTornadoPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record VacuumShieldPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "vacuum_shield");
        public static final Type<VacuumShieldPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, VacuumShieldPayload> CODEC = StreamCodec.unit(new VacuumShieldPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Same shape as the push message; only the air_dodge path tells it apart on the wire.
     */
    public record AirDodgePayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "air_dodge");
        public static final Type<AirDodgePayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, AirDodgePayload> CODEC = StreamCodec.unit(new AirDodgePayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
