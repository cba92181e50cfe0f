/*
 * Runs a timed "magic sword" mode on the server. Tossing an Items.f_42383_ stack while off
 * cooldown consumes it. The toss spawns effects, an owner-following head anchor and 20 tagged
 * armor stands, each carrying its own tick timer. The per-level tick handler gathers those stands
 * near players and drives each one: target chase with contact damage, a V-shaped escort, or
 * staggered arrow volleys during the sneak skill. It also tracks each owner's longest remaining
 * timer. Static UUID-keyed maps are shared by every handler: a BOSS_BARS entry marks an active
 * mode and cancels attacks on its owner, and the cooldown maps hold the post-mode wait.
 */
package com.example.magicswordmod.event;

import com.example.magicswordmod.MagicSwordMod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = MagicSwordMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MagicSwordEventHandler {
    /**
     * 1200 ticks: the starting MagicSwordTimer of every stand and the denominator of the mode
     * bar's progress; for example, 600 ticks left gives progress 0.5 and a label of 30 seconds,
     * since the code divides ticks by 20.
     */
    private static final int MAGIC_SWORD_DURATION = 20 * 60; // 60秒完全保持
    /**
     * One bar per owner. Having a key here counts as being in the mode: onLivingAttack cancels
     * attacks on that player, and the removeIf in onLevelTick ends the mode once no live stand is
     * counted for the key.
     */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new HashMap<>();
    /**
     * Owners whose summon sound has already been played, so a second toss during an active mode
     * does not stack another copy; cleared when the mode ends or in cleanupPlayerEffectsAndBars.
     */
    private static final Set<UUID> SOUND_ACTIVE = new HashSet<>();

    // 解放直後の誤判定を防ぐための「召喚猶予（グレース）期間」を管理するセット
    private static final Set<UUID> SUMMON_GRACE_PERIOD = new HashSet<>();

    // クールダウン管理（制限事項の厳格な実装）
    private static final Map<UUID, Long> COOLDOWN_MAP = new HashMap<>();
    /**
     * 600 ticks added to the game time when a mode ends; the toss check and the cooldown bar both
     * compare the current game time against that stored end tick.
     */
    private static final int COOLDOWN_DURATION = 30 * 20; // 30秒間
    /**
     * One cooldown bar per owner, removed by the tick handler once its end tick has passed;
     * entries of players absent from the ticking level are kept rather than dropped.
     */
    private static final Map<UUID, ServerBossEvent> COOLDOWN_BARS = new HashMap<>();

    // =========================================================================
    // 【完全解放処理】鉄の剣を投げたときに強制発動・神罰の雷を降らせる仕様
    // =========================================================================
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        Level level = player.m_9236_();
        if (level.m_5776_()) return;

        ItemEntity itemEntity = event.getEntity();
        // Tosses of any other item pass through untouched; only the Items.f_42383_ stack starts
        // the mode or hits the cooldown check.
        if (!itemEntity.m_32055_().m_150930_(Items.f_42383_)) return;

        UUID ownerUUID = player.m_20148_();

        // クールダウン中かどうか判定
        if (COOLDOWN_MAP.containsKey(ownerUUID)) {
            // The stored value is an absolute game tick, so the cooldown keeps running while the
            // player is away or offline.
            long currentTime = level.m_46467_();
            long cooldownEnd = COOLDOWN_MAP.get(ownerUUID);
            
            // While still cooling, the tossed entity is removed and its stack handed back through
            // m_36356_, which undoes the toss without touching any mode state.
            if (currentTime < cooldownEnd) {
                // クールダウン中は解放をキャンセルし、剣をインベントリに戻す
                itemEntity.m_146870_();
                player.m_36356_(itemEntity.m_32055_());
                // The + 19 makes the integer division round up: 41 ticks left gives (41 + 19) / 20
                // = 3, so the message never shows 0 while time remains.
                long remainSec = (cooldownEnd - currentTime + 19) / 20;
                if (player instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237113_("§c✖ クールダウン中... §e" + remainSec + "§c秒後に使用可能"), true);
                }
                return;
            } else {
                // An expired entry is dropped here so later lookups skip the comparison; the
                // matching COOLDOWN_BARS entry is cleared by the tick handler on its own.
                COOLDOWN_MAP.remove(ownerUUID);
            }
        }

        // 鉄の剣を手放した瞬間にアイテム消滅
        itemEntity.m_146870_();

        // The cast relies on the m_5776_ early return above having passed.
        ServerLevel serverLevel = (ServerLevel) level;
        // The tossed entity's position centres the particles, the bolt and the ring of stands,
        // while the head anchor below is placed from the player's own position.
        Vec3 pos = itemEntity.m_20182_();

        // 周囲に神罰の雷と粒子の演出
        serverLevel.m_8767_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 2, 1.5, 1.5, 1.5, 0.0);
        serverLevel.m_8767_(ParticleTypes.f_123815_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 40, 2.5, 2.5, 2.5, 0.25);
        serverLevel.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 2.5, 2.5, 2.5, 0.35);
        serverLevel.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 3, 1.0, 1.0, 1.0, 0.0);
        serverLevel.m_8767_(ParticleTypes.f_123799_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 40, 2.0, 1.0, 2.0, 0.1);
        serverLevel.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 1.5, 0.5, 1.5, 0.15);
        serverLevel.m_8767_(ParticleTypes.f_123767_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 60, 2.0, 2.5, 2.0, 0.5);

        // m_20615_ can hand back null, in which case no bolt is spawned and the rest of the
        // activation still runs.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            serverLevel.m_7967_(bolt);
        }

        // 解放の召喚音
        if (!SOUND_ACTIVE.contains(ownerUUID)) {
            // Played at most once per activation; SOUND_ACTIVE is only cleared when the mode ends,
            // so re-tossing while active does not replay it.
            serverLevel.m_6269_(null, player, MagicSwordMod.MAGIC_SUMMON_SOUND.get(), SoundSource.RECORDS, 4.0F, 1.0F);
            SOUND_ACTIVE.add(ownerUUID);
        }

        // 透明のマーカーアーマースタンドを召喚して、頭上にレッドストーンブロックを表示させる
        ArmorStand anchor = EntityType.f_20529_.m_20615_(serverLevel);
        // The anchor carries MagicRedstoneAnchor and OwnerUUID so onLevelTick can find it, move it
        // 2.2 above the owner every tick and keep the owner's effects topped up; it is removed on
        // mode end or cleanup only if within 50 blocks of the owner.
        if (anchor != null) {
            anchor.m_7678_(player.m_20185_(), player.m_20186_() + 2.2, player.m_20189_(), 0.0F, 0.0F);
            anchor.m_6842_(true);
            anchor.m_20242_(true);
            invokeSetMarker(anchor);
            anchor.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42153_));
            CompoundTag tag = anchor.getPersistentData();
            tag.m_128379_("MagicRedstoneAnchor", true);
            tag.m_128362_("OwnerUUID", ownerUUID);
            serverLevel.m_7967_(anchor);
        }

        // タイトル・サブタイトル通知
        for (Player nearby : serverLevel.m_6907_()) {
            // Only ServerPlayers within 64 blocks of the thrower get the title packets; the
            // thrower is included at distance 0.
            if (nearby instanceof ServerPlayer sp && sp.m_20270_(player) <= 64.0F) {
                sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("§b§l✦ 覚醒・風神モード ✦")));
                sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("§e§l20本の防具立てを召喚！ §d[スニークで一斉砲撃発動]")));
                sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 20));
            }
        }

        // 召喚猶予（グレース）登録
        SUMMON_GRACE_PERIOD.add(ownerUUID);

        // ボスバー作成・登録
        if (!BOSS_BARS.containsKey(ownerUUID)) {
            // A fresh bar starts full and is shown only to the thrower. The SUMMON_GRACE_PERIOD
            // entry added just above stops the mode-end removeIf from removing this key before the
            // new stands are first counted. The sword loop drops that entry the first time it
            // counts one of the owner's stands.
            ServerBossEvent bossBar = new ServerBossEvent(
                    Component.m_237113_("§5§l★ MAGIC SWORD ★  §d残り時間: §e60秒"),
                    BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_20
            );
            bossBar.m_7003_(false);
            bossBar.m_7006_(false);
            bossBar.m_7005_(false);
            bossBar.m_142711_(1.0F);
            if (player instanceof ServerPlayer sp) bossBar.m_6543_(sp);
            BOSS_BARS.put(ownerUUID, bossBar);
        } else {
            // Re-tossing during an active mode only resets the existing bar to full; updateBossBar
            // overwrites it on the next tick from the longest remaining stand timer, which the new
            // stands put back to 1200.
            ServerBossEvent existing = BOSS_BARS.get(ownerUUID);
            existing.m_142711_(1.0F);
            existing.m_6456_(Component.m_237113_("§5§l★ MAGIC SWORD ★  §d残り時間: §e60秒"));
        }

        // 周囲20本の防具立て（アーマースタンド）を配置、鉄の剣を装備
        for (int i = 0; i < 20; i++) {
            // The 20 stands are spread at 18-degree steps (PI/10 times i), at 2.5 plus a random
            // radius and a random height from the level random; for example, i = 5 gives angle
            // PI/2, so offsetX is about 0 and the whole radius goes into offsetZ.
            ArmorStand armorStand = EntityType.f_20529_.m_20615_(serverLevel);
            if (armorStand != null) {
                double angle = (Math.PI / 10.0) * i;
                double radius = 2.5 + serverLevel.f_46441_.m_188500_();
                double offsetX = Math.cos(angle) * radius;
                double offsetY = serverLevel.f_46441_.m_188500_() * 1.5;
                double offsetZ = Math.sin(angle) * radius;

                // The stand's yaw is the same angle in degrees, e.g. i = 10 faces 180.
                armorStand.m_7678_(pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, (float) Math.toDegrees(angle), 0.0F);
                armorStand.m_6842_(true);
                armorStand.m_20242_(true);
                armorStand.m_31675_(true);
                invokeSetMarker(armorStand);
                armorStand.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));

                CompoundTag tag = armorStand.getPersistentData();
                tag.m_128379_("MagicSword", true);
                // Each stand counts its own timer down from 1200, so stands can expire at
                // different ticks once halving or range differences come into play.
                tag.m_128405_("MagicSwordTimer", MAGIC_SWORD_DURATION);
                tag.m_128362_("OwnerUUID", ownerUUID);
                // SwordIndex 0 to 19 selects the stand's share of targets (index % target count),
                // its slot in the V formation, its firing and particle stagger, and index 0 alone
                // runs the sneak-skill bookkeeping.
                tag.m_128405_("SwordIndex", i); // 総攻撃時やグループ連携パターン時に利用
                serverLevel.m_7967_(armorStand);
            }
        }

        // プレイヤーを飛行可能にする
        if (player instanceof ServerPlayer sp) {
            // This is the same flag that onLevelTick re-sets while the anchor follows, and that
            // mode end and cleanup clear again.
            sp.m_150110_().f_35936_ = true;
            sp.m_6885_();

            ResourceLocation advancementId = new ResourceLocation(MagicSwordMod.MODID, "awakening");
            // The awakening advancement is granted criterion by criterion from m_8219_; nothing
            // happens when the id is not found or m_8193_ already reports true.
            Advancement advancement = sp.f_8924_.m_129889_().m_136041_(advancementId);
            if (advancement != null) {
                AdvancementProgress advancementProgress = sp.m_8960_().m_135996_(advancement);
                if (!advancementProgress.m_8193_()) {
                    for (String criterion : advancementProgress.m_8219_()) {
                        sp.m_8960_().m_135988_(advancement, criterion);
                    }
                }
            }
        }
    }

    // =========================================================================
    // 【主要ループ処理】
    // =========================================================================
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Filtering to the END phase makes the body run once per level per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        Level level = event.level;
        if (level.m_5776_() || !(level instanceof ServerLevel serverLevel)) return;

        // The three lists are deduplicated with contains() because the search boxes of nearby
        // players overlap; that check is linear, so cost grows with the number of stands and
        // snowballs in range.
        List<ArmorStand> magicSwords = new ArrayList<>();
        List<Snowball> snowballs = new ArrayList<>();
        List<ArmorStand> redstoneAnchors = new ArrayList<>();

        // プレイヤーの周辺エンティティを探索して効率的に配列に収集
        for (Player player : serverLevel.m_6907_()) {
            // Each player's box is inflated by 35 per side. A stand outside every player's box is
            // not gathered, so its timer freezes, it does not move, and it does not count toward
            // its owner's remaining time this tick.
            AABB searchArea = player.m_20191_().m_82400_(35.0);
            List<ArmorStand> localStands = serverLevel.m_6443_(ArmorStand.class, searchArea, as -> {
                CompoundTag tag = as.getPersistentData();
                // A stand with both tags would be sorted into magicSwords only, because of the
                // else-if below.
                return tag.m_128471_("MagicSword") || tag.m_128471_("MagicRedstoneAnchor");
            });
            
            for (ArmorStand as : localStands) {
                if (as.getPersistentData().m_128471_("MagicSword")) {
                    if (!magicSwords.contains(as)) magicSwords.add(as);
                } else if (as.getPersistentData().m_128471_("MagicRedstoneAnchor")) {
                    if (!redstoneAnchors.contains(as)) redstoneAnchors.add(as);
                }
            }
            
            // Snowballs are gathered regardless of thrower; the owner match happens in the
            // snowball-follow loop near the end.
            List<Snowball> localSnowballs = serverLevel.m_45976_(Snowball.class, searchArea);
            for (Snowball sb : localSnowballs) {
                if (!snowballs.contains(sb)) snowballs.add(sb);
            }
        }

        // 透明マーカーのプレイヤーへの追従とバフ付与
        for (ArmorStand anchor : redstoneAnchors) {
            // When the owner is not in this level, m_46003_ gives null and the anchor is simply
            // left where it is.
            CompoundTag tag = anchor.getPersistentData();
            if (tag.m_128403_("OwnerUUID")) {
                UUID ownerUUID = tag.m_128342_("OwnerUUID");
                Player owner = serverLevel.m_46003_(ownerUUID);
                if (owner != null) {
                    anchor.m_7678_(owner.m_20185_(), owner.m_20186_() + 2.2, owner.m_20189_(), 0.0F, 0.0F);
                    anchor.m_20256_(Vec3.f_82478_);

                    // スピードと力をレベル5（増幅値4）で維持
                    MobEffectInstance speedEffect = owner.m_21124_(MobEffects.f_19596_);
                    // An existing effect at amplifier 4 or higher is left alone, so a stronger one
                    // is not overwritten; the 40-tick level-4 effect is re-applied on the tick
                    // after it runs out.
                    if (speedEffect == null || speedEffect.m_19564_() < 4) {
                        owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 4, false, false));
                    }
                    MobEffectInstance strengthEffect = owner.m_21124_(MobEffects.f_19600_);
                    if (strengthEffect == null || strengthEffect.m_19564_() < 4) {
                        owner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 4, false, false));
                    }

                    if (owner instanceof ServerPlayer sp) {
                        // The flag is only written, and m_6885_ only called, when it has been
                        // cleared, rather than on every tick.
                        if (!sp.m_150110_().f_35936_) {
                            sp.m_150110_().f_35936_ = true;
                            sp.m_6885_();
                        }
                        sp.m_183634_();
                    }

                    // マーカー周辺に赤い粒子を飛ばす
                    serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.2F), anchor.m_20185_(), anchor.m_20186_() + 0.5, anchor.m_20189_(), 3, 0.15, 0.15, 0.15, 0.02);
                }
            }
        }

        // 各プレイヤーのStormSkillタイマー計算と剣の処理
        Map<UUID, Integer> maxTimerPerOwner = new HashMap<>();

        // Sword pass: decrement, optional halving, expiry, owner bookkeeping, targeting, skill
        // handling, then one of three movement branches.
        for (ArmorStand armorStand : magicSwords) {
            CompoundTag tag = armorStand.getPersistentData();
            int timer = tag.m_128451_("MagicSwordTimer");
            // The decrement happens before the halving, e.g. 801 becomes 800 and then 400.
            timer--;

            UUID ownerUUID = tag.m_128403_("OwnerUUID") ? tag.m_128342_("OwnerUUID") : null;

            // 必殺技「一斉砲撃」の発動フラグが立っている場合は、残りタイマーを半分にする
            if (ownerUUID != null) {
                Player ownerPlayer = serverLevel.m_46003_(ownerUUID);
                if (ownerPlayer != null) {
                    // Read before the index-0 stand resets the flag further down. With a stable
                    // list order, each stand sees it once: those after index 0 in the tick the
                    // skill fires, and the rest, index 0 included, in the following tick.
                    if (ownerPlayer.getPersistentData().m_128471_("HalveSwordTimers")) {
                        timer /= 2;
                    }
                }
            }

            // 20本すべて独立したカウントダウンで消滅する
            if (timer <= 0) {
                // An expired stand is removed and skipped, so it never reaches maxTimerPerOwner;
                // once all of an owner's stands are gone, the owner is missing from that map and
                // the mode-end removeIf fires.
                serverLevel.m_8767_(ParticleTypes.f_123812_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123799_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 50, 0.5, 0.5, 0.5, 0.1);
                armorStand.m_146870_();
                continue;
            }
            // Only positive timers are written back; expired stands are gone before this point.
            tag.m_128405_("MagicSwordTimer", timer);

            if (ownerUUID != null) {
                // The max across an owner's stands drives the bar, e.g. stands at 300 and 900
                // ticks show 900, i.e. 45 seconds; counting a stand also ends that owner's summon
                // grace.
                maxTimerPerOwner.merge(ownerUUID, timer, Math::max);
                SUMMON_GRACE_PERIOD.remove(ownerUUID);
            }

            // A stand whose owner is absent from this level gets no target and matches none of the
            // movement branches below, so it stays put while still counting down.
            Player owner = ownerUUID != null ? serverLevel.m_46003_(ownerUUID) : null;
            LivingEntity targetForThisSword = null;

            if (owner != null) {
                // The search is the owner's box inflated by 15, a square rather than the circle
                // drawn by the ring effect below. Hostiles in its corners, up to about 21 blocks
                // away horizontally, are still picked.
                AABB searchBox = owner.m_20191_().m_82400_(15.0);
                List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, t ->
                        t instanceof Enemy && !(t instanceof Player) && !(t instanceof Villager) &&
                                !(t instanceof Animal) && !(t instanceof IronGolem) && (!(t instanceof TamableAnimal ta) || !ta.m_21824_())
                );
                
                if (!targets.isEmpty()) {
                    // With one target every stand chases it; with several, index % size spreads
                    // them, e.g. 3 targets send index 7 to entry 1. The list order comes from the
                    // query, so assignments can shift between ticks.
                    if (targets.size() == 1) {
                        targetForThisSword = targets.get(0);
                    } else {
                        // グループ攻略パターン：敵集団に剣を分散して割り当てる
                        int index = tag.m_128451_("SwordIndex");
                        int assignedIndex = index % targets.size();
                        targetForThisSword = targets.get(assignedIndex);
                    }
                }
            }

            // -----------------------------------------------------------------
            // 【総攻撃スキル：一斉砲撃】スニークで発動判定
            // -----------------------------------------------------------------
            boolean isSkillActive = false;
            // Locals are read before index 0 decrements them; activeTimer is re-read below so
            // every stand sees the post-update value.
            if (owner != null) {
                CompoundTag ownerData = owner.getPersistentData();
                int cd = ownerData.m_128451_("StormSkillCD");
                int activeTimer = ownerData.m_128451_("StormSkillActive");

                // タイマー管理と発動判定はインデックス0の剣が担当
                if (tag.m_128451_("SwordIndex") == 0) {
                    ownerData.m_128379_("HalveSwordTimers", false); // 毎ティックリセットし、インデックス0が制御権を持つ

                    // Both counters stop at 0 because they are only decremented while positive.
                    if (cd > 0) ownerData.m_128405_("StormSkillCD", cd - 1);
                    if (activeTimer > 0) ownerData.m_128405_("StormSkillActive", activeTimer - 1);

                    // 所有者の周囲に粒子演出
                    double ox = (serverLevel.f_46441_.m_188500_() - 0.5) * 3.0;
                    double oy = serverLevel.f_46441_.m_188500_() * 2.0;
                    double oz = (serverLevel.f_46441_.m_188500_() - 0.5) * 3.0;
                    serverLevel.m_8767_(ParticleTypes.f_123796_, owner.m_20185_() + ox, owner.m_20186_() + oy, owner.m_20189_() + oz, 3, 0.2, 0.2, 0.2, 0.05);

                    Vec3 look = owner.m_20154_();
                    Vec3 facePos = owner.m_146892_().m_82549_(look.m_82490_(1.2));
                    serverLevel.m_8767_(ParticleTypes.f_123759_, facePos.f_82479_, facePos.f_82480_, facePos.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);

                    // スニーク発動によるトリガー登録 (2.5秒間有効化、8秒クールダウン)
                    if (owner.m_6144_() && cd <= 0 && activeTimer <= 0) {
                        ownerData.m_128405_("StormSkillActive", 50); // 2.5秒 = 50tick
                        ownerData.m_128405_("StormSkillCD", 160);    // 8秒クールダウン
                        // Setting the local is redundant with the re-read just below but keeps the
                        // two in step.
                        activeTimer = 50;
                        ownerData.m_128379_("HalveSwordTimers", true); // 一斉砲撃中は剣のカウント半減フラグ

                        serverLevel.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 
                                SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0F, 1.6F);
                        
                        if (owner instanceof ServerPlayer sp) {
                            sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("§c§l✦ 限界突破・一斉砲撃 ✦")));
                            sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("§e§l残り時間の半分を代償に、弾幕爆撃を開始！")));
                            sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(2, 25, 5));
                        }
                    }
                }

                // 一斉砲撃のボスバー演出
                activeTimer = ownerData.m_128451_("StormSkillActive");
                isSkillActive = activeTimer > 0;
                // updateBossBar runs after this loop in the same tick and sets name, progress and
                // colour again from the remaining sword time. For example, activeTimer 30 renders
                // 1.5 here.
                if (isSkillActive && BOSS_BARS.containsKey(ownerUUID)) {
                    ServerBossEvent bar = BOSS_BARS.get(ownerUUID);
                    bar.m_6456_(Component.m_237113_("§c§l★ 限界突破・一斉砲撃中 ★  §e残り: " + (activeTimer / 20.0F) + "秒"));
                    bar.m_6451_(BossEvent.BossBarColor.RED);
                }
            }

            // -----------------------------------------------------------------
            // 【剣の挙動・ステータス反映】
            // -----------------------------------------------------------------
            if (isSkillActive && owner != null) {
                // 一斉砲撃の間は追尾を停止し、プレイヤー背後のV字陣形から矢を放つ
                int index = tag.m_128451_("SwordIndex");
                long gameTime = serverLevel.m_46467_();
                // The owner's yaw in degrees converted to radians for the direction vectors below.
                float yawRad = owner.m_146908_() * ((float)Math.PI / 180F);
                double backX = -Mth.m_14031_(yawRad);
                double backZ = Mth.m_14089_(yawRad);
                double rightX = -Mth.m_14089_(yawRad);
                double rightZ = -Mth.m_14031_(yawRad);

                // インデックスに基づいた左右位相オフセット
                double lateralOffset = (index - 9.5) * 0.18;
                double baseBackDist = 1.6;
                double vShapeOffset = Math.abs(lateralOffset) * 0.4;
                
                double tx = owner.m_20185_() + (backX * (baseBackDist + vShapeOffset)) + (rightX * lateralOffset);
                double tz = owner.m_20189_() + (backZ * (baseBackDist + vShapeOffset)) + (rightZ * lateralOffset);
                // Height is 1.2 above the owner plus a 0.12 bob; adding index to the phase puts
                // neighbouring stands out of step, and the 0.08 rate gives a period of about 78.5
                // ticks.
                double ty = owner.m_20186_() + 1.2 + Math.sin(gameTime * 0.08 + index) * 0.12;
                
                // アーマースタンドのティックごとの硬直移動
                armorStand.m_6027_(tx, ty, tz);
                armorStand.m_20256_(Vec3.f_82478_);

                if (targetForThisSword != null) {
                    // 剣先を標的の中心へ向けて狙い撃ち
                    Vec3 targetCenter = targetForThisSword.m_20182_().m_82520_(0, targetForThisSword.m_20206_() / 2.0, 0);
                    Vec3 vec = targetCenter.m_82546_(armorStand.m_20182_().m_82520_(0, 1.0, 0));
                    double hDist = vec.m_165924_();
                    float yaw = (float) (Mth.m_14136_(vec.f_82481_, vec.f_82479_) * (180.0 / Math.PI)) - 90.0F;
                    float pitch = (float) -(Mth.m_14136_(vec.f_82480_, hDist) * (180.0 / Math.PI));
                    armorStand.m_146922_(yaw);
                    armorStand.m_146926_(pitch);
                    armorStand.m_5616_(yaw);
                    armorStand.m_5618_(yaw);

                    // -----------------------------------------------------------------
                    // 【一斉砲撃の発射挙動：矢のカオス弾幕】
                    // -----------------------------------------------------------------
                    if ((gameTime + index) % 8 == 0) {
                        Vec3 startPos = armorStand.m_20182_().m_82520_(0, 1.0, 0);
                        // The unit vector toward the target centre, scaled by 1.8, gives the
                        // arrow's firing direction.
                        Vec3 shootVec = targetCenter.m_82546_(startPos).m_82541_().m_82490_(1.8);
                        
                        // 通常の矢を物理発射！
                        Arrow arrow = new Arrow(serverLevel, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
                        arrow.m_5602_(owner);
                        arrow.m_6686_(shootVec.f_82479_, shootVec.f_82480_, shootVec.f_82481_, 2.4F, 0.5F);
                        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED; // アイテムとしてドロップさせない
                        serverLevel.m_7967_(arrow);

                        // 射撃音
                        serverLevel.m_6263_(null, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 
                                SoundEvents.f_11687_, SoundSource.PLAYERS, 0.3F, 1.2F);

                        // 発射口からの魔力のキラキラ煙
                        serverLevel.m_8767_(ParticleTypes.f_123759_, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 1, 0.05, 0.05, 0.05, 0.02);
                        serverLevel.m_8767_(ParticleTypes.f_123747_, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                    }

                } else {
                    // 敵がいない場合はプレイヤーの向きに合わせる
                    float pYaw = owner.m_146908_();
                    float pPitch = owner.m_146909_();
                    armorStand.m_146922_(pYaw);
                    armorStand.m_146926_(pPitch);
                    armorStand.m_5616_(pYaw);
                    armorStand.m_5618_(pYaw);
                }
            } else if (targetForThisSword != null) {
                // -----------------------------------------------------------------
                // 【通常モード：敵へ高速追尾して攻撃】
                // -----------------------------------------------------------------
                Vec3 targetCenter = targetForThisSword.m_20182_().m_82520_(0, targetForThisSword.m_20206_() / 2.0, 0);
                Vec3 standPos = armorStand.m_20182_().m_82520_(0, 1.0, 0);
                Vec3 vec = targetCenter.m_82546_(standPos);
                double hDist = vec.m_165924_();
                
                float yaw = (float) (Mth.m_14136_(vec.f_82481_, vec.f_82479_) * (180.0 / Math.PI)) - 90.0F;
                float pitch = (float) -(Mth.m_14136_(vec.f_82480_, hDist) * (180.0 / Math.PI));
                armorStand.m_146922_(yaw);
                armorStand.m_146926_(pitch);
                armorStand.m_5616_(yaw);
                armorStand.m_5618_(yaw);

                Vec3 newPos = armorStand.m_20182_().m_82549_(vec.m_82541_().m_82490_(0.8)); // 攻撃時の追尾速度
                armorStand.m_6027_(newPos.f_82479_, newPos.f_82480_, newPos.f_82481_);
                armorStand.m_20256_(Vec3.f_82478_);

                if (armorStand.m_20270_(targetForThisSword) <= 1.8) { // 着弾判定
                    // The source names the owner when one is known, so damage is credited to that
                    // player.
                    DamageSource src = owner != null ? 
                            armorStand.m_269291_().m_269104_(armorStand, owner) :
                            armorStand.m_269291_().m_269425_();
                    targetForThisSword.m_6469_(src, 50.0F); // 固定ダメージ50

                    serverLevel.m_8767_(ParticleTypes.f_123812_, targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.0, targetForThisSword.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                    serverLevel.m_8767_(ParticleTypes.f_123767_, targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.0, targetForThisSword.m_20189_(), 20, 0.4, 0.4, 0.4, 0.4);
                }

                // 追尾中の演出
                if ((serverLevel.m_46467_() + tag.m_128451_("SwordIndex")) % 4 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123799_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 2, 0.1, 0.1, 0.1, 0.01);
                    serverLevel.m_8767_(ParticleTypes.f_123810_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 1, 0.15, 0.15, 0.15, 0.05);
                    serverLevel.m_8767_(ParticleTypes.f_123745_, armorStand.m_20185_(), armorStand.m_20186_() + 0.5, armorStand.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
                }
            } else if (owner != null) {
                // 【敵がいない待機時：背後のV字＋上下揺動の護衛配置】
                int index = tag.m_128451_("SwordIndex");
                long gameTime = serverLevel.m_46467_();

                float yawRad = owner.m_146908_() * ((float)Math.PI / 180F);
                double backX = -Mth.m_14031_(yawRad);
                double backZ = Mth.m_14089_(yawRad);
                double rightX = -Mth.m_14089_(yawRad);
                double rightZ = -Mth.m_14031_(yawRad);

                double lateralOffset = (index - 9.5) * 0.18;
                double baseBackDist = 1.6;
                double vShapeOffset = Math.abs(lateralOffset) * 0.4;
                
                double tx = owner.m_20185_() + (backX * (baseBackDist + vShapeOffset)) + (rightX * lateralOffset);
                double tz = owner.m_20189_() + (backZ * (baseBackDist + vShapeOffset)) + (rightZ * lateralOffset);
                double ty = owner.m_20186_() + 1.2 + Math.sin(gameTime * 0.08 + index) * 0.12;

                armorStand.m_6027_(tx, ty, tz);
                armorStand.m_20256_(Vec3.f_82478_);

                float pYaw = owner.m_146908_();
                float pPitch = owner.m_146909_();
                armorStand.m_146922_(pYaw);
                armorStand.m_146926_(pPitch);
                armorStand.m_5616_(pYaw);
                armorStand.m_5618_(pYaw);
            }

            // During a stand's last 100 ticks (5 seconds), extra particles every 5th tick
            // staggered by index.
            if (timer <= 100 && (serverLevel.m_46467_() + tag.m_128451_("SwordIndex")) % 5 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123744_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 2, 0.2, 0.2, 0.2, 0.05);
            }
        }

        // 索敵範囲（半径15）を示すリングエフェクト
        if (serverLevel.m_46467_() % 10 == 0) {
            for (UUID ownerUUID : maxTimerPerOwner.keySet()) {
                Player owner = serverLevel.m_46003_(ownerUUID);
                if (owner != null) {
                    double centerX = owner.m_20185_();
                    double centerY = owner.m_20186_() + 0.15;
                    double centerZ = owner.m_20189_();
                    double radius = 15.0;

                    for (int angleDeg = 0; angleDeg < 360; angleDeg += 30) {
                        double angleRad = Math.toRadians(angleDeg);
                        double px = centerX + Math.cos(angleRad) * radius;
                        double pz = centerZ + Math.sin(angleRad) * radius;
                        
                        serverLevel.m_8767_(ParticleTypes.f_123810_, px, centerY, pz, 1, 0, 0, 0, 0);
                        if (angleDeg % 60 == 0) {
                            serverLevel.m_8767_(ParticleTypes.f_123745_, px, centerY, pz, 1, 0, 0, 0, 0);
                        }
                    }
                }
            }
        }

        // ボスバー更新
        for (Map.Entry<UUID, Integer> entry : maxTimerPerOwner.entrySet()) {
            UUID ownerUUID = entry.getKey();
            int remainingTicks = entry.getValue();
            updateBossBar(serverLevel, ownerUUID, remainingTicks);
        }

        // ボスバー・飛行状態消失時のクールダウン制限付与
        BOSS_BARS.keySet().removeIf(uuid -> {
            if (SUMMON_GRACE_PERIOD.contains(uuid)) return false;
            if (serverLevel.m_46003_(uuid) == null) return false;
            
            if (!maxTimerPerOwner.containsKey(uuid)) {
                // The bar is hidden through m_7706_ before the true return drops the entry.
                ServerBossEvent bar = BOSS_BARS.get(uuid);
                if (bar != null) bar.m_7706_();
                SOUND_ACTIVE.remove(uuid);
                
                Player p = serverLevel.m_46003_(uuid);
                if (p instanceof ServerPlayer sp) {
                    // Ending the mode hands back a fresh Items.f_42383_ stack through m_36356_ and
                    // removes both effects that the anchor loop kept applying.
                    sp.m_36356_(new ItemStack(Items.f_42383_));
                    sp.m_21195_(MobEffects.f_19596_);
                    sp.m_21195_(MobEffects.f_19600_);
                    
                    // When neither m_7500_ nor m_5833_ is true, both ability flags are cleared and
                    // f_19591_ is applied for 200 ticks.
                    if (!sp.m_7500_() && !sp.m_5833_()) {
                        sp.m_150110_().f_35935_ = false;
                        sp.m_150110_().f_35936_ = false;
                        sp.m_6885_();
                        // クールダウン中の落下ダメージ保護を追加
                        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, false));
                    }
                    // 召喚音を停止
                    sp.f_8906_.m_9829_(new ClientboundStopSoundPacket(MagicSwordMod.MAGIC_SUMMON_SOUND.get().m_11660_(), SoundSource.RECORDS));
                }
                
                // Only anchors within 50 blocks of the owner with a matching OwnerUUID are
                // removed; one farther away stays in the world.
                if (p != null) {
                    AABB cleanupArea = p.m_20191_().m_82400_(50.0);
                    List<ArmorStand> anchors = serverLevel.m_6443_(ArmorStand.class, cleanupArea, anchor -> 
                        anchor.getPersistentData().m_128471_("MagicRedstoneAnchor") && 
                        anchor.getPersistentData().m_128403_("OwnerUUID") && 
                        anchor.getPersistentData().m_128342_("OwnerUUID").equals(uuid));
                    for (ArmorStand anchor : anchors) {
                        serverLevel.m_8767_(ParticleTypes.f_123762_, anchor.m_20185_(), anchor.m_20186_() + 0.5, anchor.m_20189_(), 15, 0.2, 0.2, 0.2, 0.05);
                        anchor.m_146870_();
                    }
                }

                // クールダウン発動開始（30秒間）
                long cooldownEndTick = serverLevel.m_46467_() + COOLDOWN_DURATION;
                // The end tick is absolute, e.g. game time 12000 stores 12600.
                COOLDOWN_MAP.put(uuid, cooldownEndTick);
                if (p instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("§c⏱ クールダウン開始")));
                    sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("§e30秒後に再び鉄の剣を投げることができます")));
                    sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
                }

                // クールダウン用ボスバー生成
                ServerBossEvent cdBar = new ServerBossEvent(
                        Component.m_237113_("§c⏱ クールダウン: §e30秒"),
                        BossEvent.BossBarColor.RED,
                        BossEvent.BossBarOverlay.NOTCHED_10
                );
                // The cooldown bar starts full and is shown only when the owner is a ServerPlayer.
                cdBar.m_142711_(1.0F);
                if (p instanceof ServerPlayer sp) {
                    cdBar.m_6543_(sp);
                }
                // put replaces any earlier cooldown bar entry for the same uuid.
                COOLDOWN_BARS.put(uuid, cdBar);
                // Returning true drops the BOSS_BARS key, which also stops onLivingAttack
                // cancelling attacks on this player.
                return true;
            }
            return false;
        });

        // 雪玉に剣を追従させる演出
        for (Snowball snowball : snowballs) {
            // Only snowballs whose m_19749_ is a Player pull that player's stands. This runs after
            // the sword loop, so it overrides positions set earlier in the tick; with several
            // snowballs in flight, each stand ends at the last one processed.
            if (snowball.m_19749_() instanceof Player player) {
                UUID ownerUUID = player.m_20148_();
                for (ArmorStand armorStand : magicSwords) {
                    CompoundTag tag = armorStand.getPersistentData();
                    if (tag.m_128403_("OwnerUUID") && tag.m_128342_("OwnerUUID").equals(ownerUUID)) {
                        // Each axis gets an independent offset of (r - 0.5) × 1.5, so the stands
                        // cluster around the snowball instead of stacking.
                        double ox = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                        double oy = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                        double oz = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                        armorStand.m_6021_(snowball.m_20185_() + ox, snowball.m_20186_() + oy, snowball.m_20189_() + oz);

                        Vec3 vel = snowball.m_20184_();
                        // Rotation is only updated when m_82556_ of the velocity exceeds 0.001, so
                        // a nearly still snowball leaves the stands' last facing in place.
                        if (vel.m_82556_() > 0.001) {
                            float yaw = (float) (Mth.m_14136_(vel.f_82481_, vel.f_82479_) * (180.0 / Math.PI)) - 90.0F;
                            float pitch = (float) -(Mth.m_14136_(vel.f_82480_, vel.m_165924_()) * (180.0 / Math.PI));
                            armorStand.m_146922_(yaw);
                            armorStand.m_146926_(pitch);
                        }
                        serverLevel.m_8767_(ParticleTypes.f_123815_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 6, 0.1, 0.1, 0.1, 0.1);
                    }
                }
            }
        }

        // クールダウンバーの進捗更新と回復判定
        long currentGameTime = serverLevel.m_46467_();
        // Runs after the mode-end pass, so a bar created this tick is already updated here.
        COOLDOWN_BARS.entrySet().removeIf(cdEntry -> {
            UUID cdUUID = cdEntry.getKey();
            ServerBossEvent cdBar = cdEntry.getValue();
            Player cdPlayer = serverLevel.m_46003_(cdUUID);

            // An absent player keeps the entry; since the end tick is absolute, the bar resumes or
            // finishes when they are back in this level.
            if (cdPlayer == null) return false; // ログアウト時は一旦維持

            // A null end (the map entry already gone) falls through to the finished branch, so the
            // bar is removed.
            Long cooldownEnd = COOLDOWN_MAP.get(cdUUID);
            if (cooldownEnd != null && currentGameTime < cooldownEnd) {
                long remainTicks = cooldownEnd - currentGameTime;
                // Seconds are rounded up and progress falls from 1 to 0, e.g. 590 ticks left shows
                // 30 seconds at about 0.983.
                int remainSec = (int) Math.ceil(remainTicks / 20.0);
                float progress = Math.max(0.0F, remainTicks / (float) COOLDOWN_DURATION);

                cdBar.m_6456_(Component.m_237113_("§c⏱ クールダウン: §e" + remainSec + "秒"));
                cdBar.m_142711_(progress);
                
                // The player is re-added when missing from m_8324_, as after
                // cleanupPlayerEffectsAndBars hides the bar but keeps the entry.
                if (cdPlayer instanceof ServerPlayer sp && !cdBar.m_8324_().contains(sp)) {
                    cdBar.m_6543_(sp);
                }
                return false;
            } else {
                // クールダウン終了！回復演出
                cdBar.m_7706_();
                COOLDOWN_MAP.remove(cdUUID);
                if (cdPlayer instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("§a§l✔ 準備完了！")));
                    sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("§e鉄の剣を投げて覚醒モードを発動！")));
                    sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 30, 10));
                    
                    // キラキラ回復サウンド
                    serverLevel.m_6269_(null, cdPlayer, SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.5F);
                }
                // true drops the COOLDOWN_BARS entry.
                return true;
            }
        });
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // The impact is not cancelled; it only adds effects, and applies to any player-thrown
        // snowball, not only those of players in the mode.
        Entity projectile = event.getProjectile();
        Level level = projectile.m_9236_();
        if (level.m_5776_()) return;

        if (projectile instanceof Snowball snowball) {
            if (!(snowball.m_19749_() instanceof Player)) return;

            // Three bolts land at the hit height with independent x and z offsets of up to ±1.25
            // each.
            Vec3 hitPos = event.getRayTraceResult().m_82450_();
            for (int i = 0; i < 3; i++) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    double ox = (level.f_46441_.m_188500_() - 0.5) * 2.5;
                    double oz = (level.f_46441_.m_188500_() - 0.5) * 2.5;
                    bolt.m_6027_(hitPos.f_82479_ + ox, hitPos.f_82480_, hitPos.f_82481_ + oz);
                    level.m_7967_(bolt);
                }
            }
            if (level instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123812_, hitPos.f_82479_, hitPos.f_82480_ + 1.0, hitPos.f_82481_, 3, 1.0, 1.0, 1.0, 0.0);
                sl.m_8767_(ParticleTypes.f_123747_, hitPos.f_82479_, hitPos.f_82480_ + 1.0, hitPos.f_82481_, 8, 0.5, 0.5, 0.5, 0.0);
                sl.m_8767_(ParticleTypes.f_123767_, hitPos.f_82479_, hitPos.f_82480_ + 1.0, hitPos.f_82481_, 250, 1.5, 1.5, 1.5, 0.4);
            }
        }
    }

    /**
     * The label, colour and progress come from the longest remaining stand timer of the owner.
     */
    private static void updateBossBar(ServerLevel level, UUID ownerUUID, int remainingTicks) {
        int remainSec = Mth.m_14167_(remainingTicks / 20.0F);
        // 900 ticks give 45 seconds (purple) and progress 0.75; 400 give 20 (yellow); 300 or fewer
        // give 15 or less (red).
        float progress = Math.max(0.0F, remainingTicks / (float) MAGIC_SWORD_DURATION);

        BossEvent.BossBarColor color;
        if (remainSec > 40) color = BossEvent.BossBarColor.PURPLE;
        else if (remainSec > 15) color = BossEvent.BossBarColor.YELLOW;
        else color = BossEvent.BossBarColor.RED;

        Component name = Component.m_237113_("§5§l★ MAGIC SWORD ★  §d残り時間: §e" + remainSec + "秒");
        ServerBossEvent bossBar = BOSS_BARS.get(ownerUUID);

        // A missing bar is rebuilt when stands are still counted for the owner, e.g. after
        // cleanupPlayerEffectsAndBars removed it but left distant stands. Progress is only written
        // on the following call.
        if (bossBar == null) {
            bossBar = new ServerBossEvent(name, color, BossEvent.BossBarOverlay.NOTCHED_20);
            Player player = level.m_46003_(ownerUUID);
            if (player instanceof ServerPlayer sp) bossBar.m_6543_(sp);
            BOSS_BARS.put(ownerUUID, bossBar);
        } else {
            bossBar.m_6456_(name);
            bossBar.m_142711_(progress);
            bossBar.m_6451_(color);
            Player player = level.m_46003_(ownerUUID);
            // Checking m_8324_ first adds the player only when missing, e.g. after they left the
            // bar through cleanup and came back.
            if (player instanceof ServerPlayer sp && !bossBar.m_8324_().contains(sp)) {
                bossBar.m_6543_(sp);
            }
        }
    }

    private static void cleanupAllBossBars(ServerLevel level) {
        for (ServerBossEvent bar : BOSS_BARS.values()) bar.m_7706_();
        BOSS_BARS.clear();
        SOUND_ACTIVE.clear();
    }

    /**
     * Tries m_32684_, then setMarker, then the first declared method whose lowercase name contains
     * marker and takes exactly one boolean, calling each with true. getDeclaredMethods has no
     * guaranteed order, so with several matches the pick is arbitrary. Other exceptions are
     * printed and abandoned, and no match leaves the stand unchanged.
     */
    private static void invokeSetMarker(ArmorStand armorStand) {
        try {
            Method m = ArmorStand.class.getDeclaredMethod("m_32684_", boolean.class);
            m.setAccessible(true);
            m.invoke(armorStand, true);
        } catch (NoSuchMethodException e) {
            try {
                Method m = ArmorStand.class.getDeclaredMethod("setMarker", boolean.class);
                m.setAccessible(true);
                m.invoke(armorStand, true);
            } catch (NoSuchMethodException e1) {
                try {
                    for (Method method : ArmorStand.class.getDeclaredMethods()) {
                        if (method.getName().toLowerCase().contains("marker") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == boolean.class) {
                            method.setAccessible(true);
                            method.invoke(armorStand, true);
                            break;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every attack on a player holding a BOSS_BARS key is cancelled, including during summon grace
     * and for keys kept while the player was away from the ticking level.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player) {
            UUID uuid = player.m_20148_();
            if (BOSS_BARS.containsKey(uuid)) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The executor returns 1 in every case but only runs diagnostics when the source entity is
        // a ServerPlayer, so other sources get no output.
        event.getDispatcher().register(Commands.m_82127_("kakuninn")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    Entity entity = source.m_81373_();
                    if (entity instanceof ServerPlayer player) runDiagnostics(player);
                    return 1;
                }));
    }

    /**
     * Reports to the calling player in chat whether the summon sound is present, whether a marker
     * method can be found, and the current map sizes.
     */
    private static void runDiagnostics(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("§b=== Magic Sword Mod 診断開始 ==="));
        boolean soundOk = false;
        try {
            if (MagicSwordMod.MAGIC_SUMMON_SOUND.isPresent()) {
                player.m_213846_(Component.m_237113_("§a✔ サウンド登録: 正常 (" + MagicSwordMod.MAGIC_SUMMON_SOUND.getId() + ")"));
                soundOk = true;
            } else {
                player.m_213846_(Component.m_237113_("§c✖ サウンド登録: 未登録もしくはエラー"));
            }
        } catch (Exception e) {
            player.m_213846_(Component.m_237113_("§c✖ サウンド登録エラー: " + e.getMessage()));
        }

        boolean reflectionOk = false;
        try {
            // The lookup order mirrors invokeSetMarker. The last fallback, however, accepts any
            // name containing marker without the single-boolean check, so it can report a method
            // that invokeSetMarker would pass over.
            Method m = null;
            String methodUsed = "";
            try {
                m = ArmorStand.class.getDeclaredMethod("m_32684_", boolean.class);
                methodUsed = "m_32684_ (SRG)";
            } catch (NoSuchMethodException ignored) {
                try {
                    m = ArmorStand.class.getDeclaredMethod("setMarker", boolean.class);
                    methodUsed = "setMarker (Mojang)";
                } catch (NoSuchMethodException ignored2) {
                    for (Method method : ArmorStand.class.getDeclaredMethods()) {
                        if (method.getName().toLowerCase().contains("marker")) {
                            m = method;
                            methodUsed = method.getName() + " (Auto-detected)";
                            break;
                        }
                    }
                }
            }

            if (m != null) {
                // The method is only made accessible, never invoked, so success here does not
                // exercise the call itself.
                m.setAccessible(true);
                player.m_213846_(Component.m_237113_("§a✔ リフレクション取得: 正常 (" + methodUsed + ")"));
                reflectionOk = true;
            } else {
                player.m_213846_(Component.m_237113_("§c✖ リフレクション取得: メソッドが見つかりません"));
                player.m_213846_(Component.m_237113_("§e[デバッグ] 存在するメソッド一覧："));
                // With no match, every declared method name and its parameter types go to chat.
                for (Method method : ArmorStand.class.getDeclaredMethods()) {
                    player.m_213846_(Component.m_237113_("  - " + method.getName() + " " + Arrays.toString(method.getParameterTypes())));
                }
            }
        } catch (Exception e) {
            player.m_213846_(Component.m_237113_("§c✖ リフレクションエラー: " + e.toString()));
        }

        player.m_213846_(Component.m_237113_("§e⚙ 稼働ステータス:"));
        // Sizes include entries kept for players who are offline or in another level.
        player.m_213846_(Component.m_237113_("  - アクティブな魔法剣ボスバー数: " + BOSS_BARS.size()));
        player.m_213846_(Component.m_237113_("  - クールダウン中のプレイヤー数: " + COOLDOWN_MAP.size()));
        player.m_213846_(Component.m_237113_("  - クールダウン用ボスバー数: " + COOLDOWN_BARS.size()));

        // The final line reads as fully working only when both checks passed.
        if (soundOk && reflectionOk) {
            player.m_213846_(Component.m_237113_("§a§l✔ すべての機能は正常に稼働しています！"));
        } else {
            player.m_213846_(Component.m_237113_("§c§l✖ 一部の機能で問題が検出されました。ログを確認してください。"));
        }
        player.m_213846_(Component.m_237113_("§b=============================="));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out ends the mode without starting a cooldown or returning a sword.
        if (event.getEntity() instanceof ServerPlayer sp) cleanupPlayerEffectsAndBars(sp);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(EntityTravelToDimensionEvent event) {
        // Any dimension travel by a ServerPlayer runs the same cleanup as logging out.
        if (event.getEntity() instanceof ServerPlayer sp) cleanupPlayerEffectsAndBars(sp);
    }

    /**
     * Removing the BOSS_BARS key here means the mode-end removeIf never sees this owner, so no
     * cooldown is started and no sword returned. COOLDOWN_MAP and the cooldown bar entry are kept:
     * the bar is only hidden, and the cooldown loop re-adds the player later.
     */
    private static void cleanupPlayerEffectsAndBars(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        ServerLevel level = player.m_284548_();
        
        ServerBossEvent bar = BOSS_BARS.remove(uuid);
        if (bar != null) bar.m_7706_();
        ServerBossEvent cdBar = COOLDOWN_BARS.get(uuid);
        if (cdBar != null) cdBar.m_7706_();

        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(MagicSwordMod.MAGIC_SUMMON_SOUND.get().m_11660_(), SoundSource.RECORDS));

        // The same guard as mode end: both flags are cleared unless m_7500_ or m_5833_ is true.
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }

        SOUND_ACTIVE.remove(uuid);
        
        // Only anchors and swords within 50 blocks of the player are removed. Ones farther away
        // keep their tags and timers and are picked up again once a player comes within 35. At
        // that point updateBossBar recreates the bar and re-enters the mode for their owner.
        AABB searchArea = player.m_20191_().m_82400_(50.0);
        List<ArmorStand> anchors = level.m_6443_(ArmorStand.class, searchArea, anchor -> 
            anchor.getPersistentData().m_128471_("MagicRedstoneAnchor") && 
            anchor.getPersistentData().m_128403_("OwnerUUID") && 
            anchor.getPersistentData().m_128342_("OwnerUUID").equals(uuid));
        for (ArmorStand anchor : anchors) anchor.m_146870_();

        List<ArmorStand> swords = level.m_6443_(ArmorStand.class, searchArea, as -> 
            as.getPersistentData().m_128471_("MagicSword") && 
            as.getPersistentData().m_128403_("OwnerUUID") && 
            as.getPersistentData().m_128342_("OwnerUUID").equals(uuid));
        for (ArmorStand sword : swords) sword.m_146870_();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Each ServerPlayer is told about the /kakuninn diagnostics on every login.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237113_("§b[Magic Sword Mod] §e自己診断用コマンド §a/kakuninn §eを実行してMODが正常に動作しているか確認できます。"));
        }
    }
}
