/*
 * Defines four nation-related messages. OpenNationGuiPayload carries nothing but its channel;
 * ChooseNationPayload and SyncNationPayload each carry a nation name; CooldownSyncPayload carries
 * an ability key plus a duration, and on the client EasyMoveClient uses these to open the picker,
 * store the synced nation and start a HUD cooldown. StreamCodec.composite writes the listed
 * components in order and reads them back in the same order to call the record constructor.
 */
package com.example;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class NationPayloads {
    public record ChooseNationPayload(String nation) implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "choose_nation");
        public static final Type<ChooseNationPayload> TYPE = new Type<>(ID);
        /**
         * One string component; STRING_UTF8 puts a length prefix before the UTF-8 bytes, so a name
         * of any length within the codec's limit comes back intact.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChooseNationPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ChooseNationPayload::nation,
                        ChooseNationPayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record OpenNationGuiPayload() implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "open_nation_gui");
        public static final Type<OpenNationGuiPayload> TYPE = new Type<>(ID);
        /**
         * No body: receiving this channel is the whole command.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenNationGuiPayload> CODEC = StreamCodec.unit(new OpenNationGuiPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record SyncNationPayload(String nation) implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "sync_nation");
        public static final Type<SyncNationPayload> TYPE = new Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncNationPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, SyncNationPayload::nation,
                        SyncNationPayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record CooldownSyncPayload(String abilityKey, long cooldownMs) implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "cooldown_sync");
        public static final Type<CooldownSyncPayload> TYPE = new Type<>(ID);
        /**
         * Order matters: abilityKey is written first, then cooldownMs as an 8-byte long, and
         * decoding reads them in that sequence; for example, key "x" with 5000 becomes a length
         * prefix, one byte for x, then eight bytes holding 5000.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CooldownSyncPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, CooldownSyncPayload::abilityKey,
                        ByteBufCodecs.LONG, CooldownSyncPayload::cooldownMs,
                        CooldownSyncPayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
