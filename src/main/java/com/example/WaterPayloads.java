/*
 * Declares seven empty custom network payloads for water abilities, each a record with no fields,
 * so a packet's arrival alone is the whole message. Every record follows the same pattern: an
 * identifier in the emove namespace, a payload Type built from that identifier, and a unit
 * StreamCodec that writes no bytes and decodes to one fixed shared instance. Networking setup
 * needs the Type and codec together to send and receive each payload.
 */
package com.example;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class WaterPayloads {
    /**
     * The record has no components, so every instance is equal and carries no data. The ability it
     * stands for is known only from its Type.
     */
    public record WaterSpikePayload() implements CustomPacketPayload {
        /**
         * ID must stay above TYPE, because static fields initialize in textual order. Moving it
         * below would build TYPE from a null identifier.
         */
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "water_spike");
        /**
         * The method reads TYPE, which is declared further down. This works because type() is only
         * called on an instance, and by then the class is fully initialized.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<WaterSpikePayload> TYPE = new Type<>(ID);
        /**
         * StreamCodec.unit encodes nothing and hands back this same instance on every decode.
         * Adding fields to the record would need a real codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WaterSpikePayload> CODEC = StreamCodec.unit(new WaterSpikePayload());
    }

    public record WaterStunPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "water_stun");
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<WaterStunPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, WaterStunPayload> CODEC = StreamCodec.unit(new WaterStunPayload());
    }

    /**
     * The identifier path is water_phase rather than a name derived from the record. Any sender or
     * handler must match on that exact string.
     */
    public record HuntersStreamPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "water_phase");
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<HuntersStreamPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, HuntersStreamPayload> CODEC = StreamCodec.unit(new HuntersStreamPayload());
    }

    /**
     * Like the others, this uses its own identifier, so each payload needs its own Type and codec
     * registered.
     */
    public record WaterHealPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "water_heal");
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<WaterHealPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, WaterHealPayload> CODEC = StreamCodec.unit(new WaterHealPayload());
    }

    /**
     * The identifier path ice_shard_storm is the only one in this class without the water_ prefix.
     */
    public record IceShardStormPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "ice_shard_storm");
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<IceShardStormPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, IceShardStormPayload> CODEC = StreamCodec.unit(new IceShardStormPayload());
    }

    public record WaterWallPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "water_wall");
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<WaterWallPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, WaterWallPayload> CODEC = StreamCodec.unit(new WaterWallPayload());
    }

    public record WaterLeapPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "water_leap");
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static final Type<WaterLeapPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, WaterLeapPayload> CODEC = StreamCodec.unit(new WaterLeapPayload());
    }
}
