/*
 * Declares seven fire messages that carry no data. Each record's ID fixes a channel path in the
 * "emove" namespace, TYPE wraps it for registration and handler lookup, and its unit CODEC sends
 * an empty body and decodes to one shared instance, so the only information delivered is which
 * record arrived.
 */
package com.example;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class FirePayloads {
    /**
     * Public nested records, so code outside this class can reach each TYPE and CODEC.
     */
    public record FireballPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "fireball");
        public static final Type<FireballPayload> TYPE = new Type<>(ID);
        /**
         * Zero bytes on the wire; decoding returns this preallocated instance every time.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FireballPayload> CODEC = StreamCodec.unit(new FireballPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RocketJumpPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "rocket_jump");
        public static final Type<RocketJumpPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, RocketJumpPayload> CODEC = StreamCodec.unit(new RocketJumpPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record FireAoEPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "fire_aoe");
        public static final Type<FireAoEPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, FireAoEPayload> CODEC = StreamCodec.unit(new FireAoEPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record LightningStrikePayload() implements CustomPacketPayload {
        /**
         * The channel path here is fire_wall, not a name built from the record; senders and
         * receivers agree only through TYPE, so code must match on this record, and no other
         * record may reuse the fire_wall path.
         */
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "fire_wall");
        public static final Type<LightningStrikePayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, LightningStrikePayload> CODEC = StreamCodec.unit(new LightningStrikePayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * fire_random_strike is another empty trigger, told apart only by its path.
     */
    public record FireRandomStrikePayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "fire_random_strike");
        public static final Type<FireRandomStrikePayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, FireRandomStrikePayload> CODEC = StreamCodec.unit(new FireRandomStrikePayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Same three static members as above; with no components, any two instances are equal, which
     * the unit codec relies on when it encodes.
     */
    public record FlameJetPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "flame_jet");

        public static final Type<FlameJetPayload> TYPE = new Type<>(ID);

        public static final StreamCodec<RegistryFriendlyByteBuf, FlameJetPayload> CODEC = StreamCodec.unit(new FlameJetPayload());


        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record CombustionBeamPayload() implements CustomPacketPayload {
        /**
         * Split across two lines, but it still resolves to emove:combustion_beam.
         */
        public static final Identifier ID =
                Identifier.fromNamespaceAndPath("emove", "combustion_beam");

        public static final Type<CombustionBeamPayload> TYPE = new Type<>(ID);

        public static final StreamCodec<RegistryFriendlyByteBuf, CombustionBeamPayload> CODEC =
                StreamCodec.unit(new CombustionBeamPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
